/*
 * Draws a jigsaw board on a transparent surface and turns touches into piece selection, dragging
 * and rotation. The animation work goes to Move, Rotation, Fade, ShowAll and Finish threads, which
 * share this view's SurfaceHolder, SurfaceParam and piece list. Surface creation measures the view
 * and reports SurfaceParam to the host. createGrid and loadPuzzles then need a positive tileSize.
 * The first press starts the fade, and presses pick pieces only after fadeComplete.
 * rotationComplete and moveComplete both re-check whether every piece sits at its fixed cell with
 * angle 0.
 */
package com.brinonex.puzzleengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brinonex.puzzleengine.anim.Fade;
import com.brinonex.puzzleengine.anim.Finish;
import com.brinonex.puzzleengine.anim.Move;
import com.brinonex.puzzleengine.anim.Rotation;
import com.brinonex.puzzleengine.anim.ShowAll;
import com.brinonex.puzzleengine.classes.IFragmentGame;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;

import java.io.InputStream;
import java.util.ArrayList;

public class GameView extends SurfaceView {

	/**
	 * Reference proportions for the connector art: createGrid sets gridPadding to 62/227 of a
	 * loaded connector bitmap's height.
	 */
	private static final int gridPatternWidth = 227;
	private static final int gridPatternPadding = 62;
	/**
	 * Piece list shared with the animation threads; it stays null until loadPuzzles runs with a
	 * positive tileSize, and drawing and the press handler skip their work while it is null.
	 */
	private ArrayList<Puzzle> puzzles;
	/**
	 * Connector bitmaps from grid1 to grid4, in that order; drawBackground uses 0 and 1 on
	 * vertical seams and 2 and 3 on horizontal ones.
	 */
	private ArrayList<Bitmap> grid;
	private Move moveThread;
    /**
     * Position where the current gesture began, or the parent's position after touchFromParent;
     * drag offsets are measured from here.
     */
    private float touchX, touchY;
    /**
     * isMoving is set once a drag passes the threshold. isRawXY records whether the drag began in
     * touchFromParent and is handed to the Move thread. secondTouch marks a press that arrived
     * mid-drag, so its whole gesture is ignored.
     */
    private boolean isMoving, isRawXY, secondTouch;
    private IFragmentGame fragmentGame;
    private Paint paint;
    /**
     * touchedPuzzleID indexes puzzles and is -1 while no piece is held.
     */
    private int touchedPuzzleID = -1, screenWidth, screenHeight,  gridPadding;
    private SurfaceParam surfaceParam;
    private static GameView self;
    /**
     * Each animation field is non-null while that animation is pending or running: rotation until
     * rotationComplete, fade until fadeComplete. finish is never cleared in this class, so once it
     * is set, presses do nothing.
     */
    private Rotation rotation;
    private Finish finish;
    private Fade fade;
    private SurfaceHolder holder;
	
	public GameView(Context context, AttributeSet attrs) {
        
		super(context, attrs);
        self = this;
        // Placing the surface above the window with a transparent format lets only the board and
        // pieces cover the views beneath.
        setZOrderOnTop(true);
        holder = getHolder();
        holder.addCallback(callback);
        holder.setFormat(PixelFormat.TRANSPARENT);
        surfaceParam = new SurfaceParam();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
       
	}
	
	public static GameView getInstance() {
		
		return self;
		
	}
	
	/**
	 * Call this before the surface is first drawn, because onDraw's first call uses screenWidth
	 * and screenHeight to compute top and left.
	 */
	public void setScreenParam(int sWidth, int sHeight, int columns, int rows) {
		
		screenWidth = sWidth;
		screenHeight = sHeight;
		surfaceParam.columns = columns;
		surfaceParam.rows = rows;
		// 1 = landscape, 0 = portrait
		surfaceParam.orientation = screenWidth > screenHeight ? 1 : 0;
		
	}
	
	public void setFragmentGame(IFragmentGame fragmentGame) {
		
		this.fragmentGame = fragmentGame;
		
	}
	
	public void setDark() {
		
		surfaceParam.setDark();
		
	}
	
	/**
	 * Ignored while tileSize is 0 or less. ShowAll starts at once. A new game also gets a Fade
	 * that is created here but not started: the first press starts it, and it keeps isGameStarted
	 * false. A restored game skips the fade.
	 */
	public void loadPuzzles(ArrayList<Puzzle> puzzles, boolean isGameRestored) {
		
		if(surfaceParam.tileSize > 0) {
			this.puzzles = puzzles;
			ShowAll show = new ShowAll(holder, surfaceParam, puzzles);
			show.start();
			if(!isGameRestored) fade = new Fade(holder, surfaceParam, puzzles);
		}
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Every event is consumed, and none has any effect once the host reports the game
		// finished.
		if(fragmentGame.isGameFinished()) return true;
		int action = ev.getAction();
	    switch(action & MotionEvent.ACTION_MASK) {
	    
	       // A press first starts a pending fade. Otherwise, with no finish animation, no drag and
	       // no rotation under way, it hit-tests visible pieces in list order using board-relative
	       // coordinates and takes the first hit. A press during a drag only sets secondTouch.
	       case MotionEvent.ACTION_DOWN: {
	    	   if(fade != null) {
	    		   // The isAlive check keeps a running fade from being started again, so extra
	    		   // presses during it do nothing.
	    		   if(!fade.isAlive()) fade.start();
	    	   }
	    	   else {
		    	   if(finish == null) {
		    		   if(isMoving) {
		    			   secondTouch = true;
		    			   break;
		    		   }
		    		   if(rotation == null) {
		    			   touchX = ev.getX();
		    			   touchY = ev.getY();
		    			   isRawXY = false;
		    			   if(puzzles != null) {
			    	           for (int i = 0; i < puzzles.size(); i++) {
			    	        	  if(puzzles.get(i).isVisible()) {
			    	        		  if(puzzles.get(i).isTouched( ev.getX() - surfaceParam.startX, ev.getY() - surfaceParam.startY)) {
					    	        	   touchedPuzzleID = i;
					    	        	   puzzles.get(i).setOrder();
					    	        	   break;
					    	           }
			    	        	  }
			    	           }
			    		   }
			           }
		    	   }
	    	   }
	           break;
	       }
	       
	       // A release without a drag counts as a tap and rotates the held piece, unless a
	       // rotation is already running. A running Move thread is then told to stop and is
	       // joined, retrying if interrupted, so it is done with the piece before the touch state
	       // is reset.
	       case MotionEvent.ACTION_UP: {
	    	   if(secondTouch) {
	    		   secondTouch = false;
	    		   break;
	    	   }
	    	   if (!isMoving && touchedPuzzleID != -1) {
	    	       if(rotation == null) {
	    	    	   rotation = new Rotation(holder, surfaceParam, puzzles, touchedPuzzleID);
	    	    	   rotation.start();
	    	       }
	           }
	    	   if(moveThread != null) {
	    		   moveThread.setRunning(false);
		    	   boolean retry = true;
		           while (retry) {
		                try {
		                   moveThread.join();
		                   retry = false;
		                } catch (InterruptedException e) {}
		           }
		           moveThread = null;
	    	   }
	    	   isMoving = false;
		       secondTouch = false;
	           touchedPuzzleID = -1;
	           break;
	       }
	       
	       case MotionEvent.ACTION_MOVE: {
	    	   if(secondTouch) break;
	    	   // The test groups as (not moving and |dx| > 20) or |dy| > 20. From a start at
	    	   // (100,100), a move to (125,100) or to (100,125) starts the drag, but a move to
	    	   // (115,110) does not.
	    	   if ((!isMoving && Math.abs(touchX - ev.getX()) > 20) || 
	    			  Math.abs(touchY - ev.getY()) > 20) {
	    		   isMoving = true;
	    	   }
	           if (isMoving && touchedPuzzleID != -1) {
	        	   // The piece is placed at its origin plus the offset since the press, so the
	        	   // offset is applied once, not added up over moves.
	        	   puzzles.get(touchedPuzzleID).x = puzzles.get(touchedPuzzleID).origX + (ev.getX() - touchX);
	        	   puzzles.get(touchedPuzzleID).y = puzzles.get(touchedPuzzleID).origY + (ev.getY() - touchY);
	        	   // One Move thread serves the whole drag; later moves only update x and y on the
	        	   // shared piece.
	        	   if(moveThread == null) {
	        		   moveThread = new Move(holder, surfaceParam, puzzles, touchedPuzzleID, isRawXY);
	        		   moveThread.setRunning(true);
	        		   moveThread.start();
	        	   }
	           }
	           break;
	       }   
        }
		return true;
		
	}
	
	public boolean isGameStarted() {
		
		// True once fadeComplete has run, or when no fade was created, as for a restored game.
		return fade == null;
		
	}
	
	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		
		public void surfaceDestroyed(SurfaceHolder holder) {}
		
		// Draws one frame at once so onDraw's first call fills in width, height, top and left, and
		// only then hands surfaceParam to the host.
		@SuppressLint("WrongCall") public void surfaceCreated(SurfaceHolder holder) {
			
			Canvas canvas = holder.lockCanvas(null);
			onDraw(canvas);
			holder.unlockCanvasAndPost(canvas);
			fragmentGame.onSurfaceDone(surfaceParam);
			
		}
		
		public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {}
		
	};
	
	public void rotationComplete() {
		
		// Clearing rotation lets taps rotate pieces again.
		rotation = null;
		checkIfPuzzleComplete();
		
	}
	
	public void fadeComplete() {
		
		// Clearing fade lets presses select pieces and makes isGameStarted true.
		fade = null;
		fragmentGame.displaySelector();
	    
	}
	
	public void moveComplete() {
		checkIfPuzzleComplete();
	}
	
	/**
	 * The board is solved when every piece reports the column and row equal to its fixedCol and
	 * fixedRow and has angle 0; the first mismatch stops the scan, and an empty list counts as
	 * solved. On success the host is told and the Finish animation starts.
	 */
	private void checkIfPuzzleComplete() {
		
		boolean isComplete = true;
		for(Puzzle item : puzzles) {
			if(item.getColumn() != item.fixedCol || 
					item.getRow() != item.fixedRow || 
						item.angle != 0) {
				isComplete = false;
				break;
			}
		}
		if(isComplete) {
			fragmentGame.puzzleComplete();
			finish = new Finish(holder, surfaceParam, puzzles);
			finish.start();
		}
		
	}
	
	/**
	 * This and the next four methods only forward to the host, which must already be set with
	 * setFragmentGame.
	 */
	public void restorePuzzle(int id) {
		
		fragmentGame.restorePuzzle(id);
		
	}
	
	public void hidePuzzle(int id) {
		
		fragmentGame.hidePuzzle(id);
		
	}
	
	public void wrongPosition() {
		
		fragmentGame.wrongPosition();
		
	}
	
	public void newPosition() {
		
		fragmentGame.newPosition();
		
	}
	
	public void restorePosition() {
		
		fragmentGame.restorePosition();
		
	}
	
	/**
	 * Starts a drag of piece id from a position supplied by the parent, skipping the 20-pixel
	 * threshold. The piece's position and origin put its image tileSize/2 + tileSize/5 above and
	 * left of the finger; with integer division, tileSize 100 gives 50 + 20 = 70. In landscape, x
	 * also subtracts the surface's left offset. With isMoving now true, a press on this view
	 * before release counts as a second touch.
	 */
	public void touchFromParent(float x, float y, int id) {
		if(puzzles != null) {
			isMoving = true;
			touchX = x;
			touchY = y;
			touchedPuzzleID = id;
			if(surfaceParam.orientation == 1) {
				puzzles.get(touchedPuzzleID).x = puzzles.get(touchedPuzzleID).origX = x - 
						surfaceParam.tileSize / 2 - surfaceParam.tileSize / 5 - surfaceParam.left;
				puzzles.get(touchedPuzzleID).y = puzzles.get(touchedPuzzleID).origY = y - 
						surfaceParam.tileSize / 2 - surfaceParam.tileSize / 5;
			}
			else {
				puzzles.get(touchedPuzzleID).x = puzzles.get(touchedPuzzleID).origX = x - 
						surfaceParam.tileSize / 2 - surfaceParam.tileSize / 5;
				puzzles.get(touchedPuzzleID).y = puzzles.get(touchedPuzzleID).origY = y - 
						surfaceParam.tileSize / 2 - surfaceParam.tileSize / 5;
			}
			isRawXY = true;
		}
	}
	
	@SuppressLint("DrawAllocation") protected void onDraw(Canvas canvas) {
		
		// The first call, while width is still 0, measures the surface and places it on screen.
		// left centres it, so a 1080-wide screen and a 900-wide surface give 90. top puts its
		// bottom at the screen's bottom, and in portrait it also sits above the host's top and
		// bottom layout height.
		if(surfaceParam.width == 0) {
			surfaceParam.width = getWidth();
			surfaceParam.height = getHeight();
			if(surfaceParam.width > surfaceParam.height) surfaceParam.top = screenHeight - surfaceParam.height;
			else surfaceParam.top = screenHeight - surfaceParam.height - fragmentGame.getLayoutTopBottomHeight();
			surfaceParam.left = (screenWidth - surfaceParam.width)/2;
		}
		drawBackground(canvas);
		if(puzzles != null) {
			for(Puzzle item : puzzles) {	
	        	  if(item.isVisible()) {
	        		  canvas.drawBitmap(item.image, item.x + surfaceParam.startX, 
			        		  item.y + surfaceParam.startY, paint);
	        	  }
	        }
		}
		
	}
	
	public void drawBackground(Canvas canvas) {
		// Nothing is drawn until a canvas, the pieces and at least one connector bitmap exist. The
		// surface is cleared, the board rectangle is filled, and connectors go on each inner seam.
		// The bitmap is chosen by the parity of column plus row, so neighbouring seams alternate.
		if(canvas == null || puzzles == null || grid == null || grid.size() == 0) return;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);  
 		canvas.drawRect(surfaceParam.startX, surfaceParam.startY, surfaceParam.startX + surfaceParam.tileSize * 
 				surfaceParam.columns, surfaceParam.startY + surfaceParam.tileSize * 
 				surfaceParam.rows,
 				surfaceParam.paintRect);
 		int row = 0, column = 0, gridItem, value;
 		try {
	 		// Vertical seams lie between column-1 and column. Bitmap 0 is shifted left by its
	 		// width minus gridPadding, so it ends gridPadding right of the seam; bitmap 1 starts
	 		// gridPadding left of it. With tileSize 100, gridPadding 27 and a 100-wide bitmap 0,
	 		// column 1 gives x = startX + 100 - 73.
	 		for(column = 1; column < surfaceParam.columns; column++) {
	 			for(row = 0; row < surfaceParam.rows; row++) {
	 				if(column % 2 == 0) {
	 					if(row % 2 == 0) {
	 						gridItem = 0;
		 					value = grid.get(gridItem).getWidth() - gridPadding;
	 					}
		 				else {
		 					gridItem = 1;
		 					value = gridPadding;
		 				}
		 			}
		 			else {
		 				if(row % 2 == 0) {
		 					gridItem = 1;
		 					value = gridPadding;
	 					}
		 				else {
		 					gridItem = 0;
		 					value = grid.get(gridItem).getWidth() - gridPadding;
		 				}
		 			}
	 				if(gridItem < grid.size()) canvas.drawBitmap(grid.get(gridItem), 
	 						surfaceParam.startX + surfaceParam.tileSize * column - value, surfaceParam.startY 
		 						+ surfaceParam.tileSize * row, 
		 						surfaceParam.paintGrid);
	 			}
	 		}
	 		// Horizontal seams lie below each row except the last; bitmap 2 ends gridPadding below
	 		// the seam, and bitmap 3 starts gridPadding above it.
	 		for(column = 0; column < surfaceParam.columns; column++) {
	 			for(row = 0; row < surfaceParam.rows - 1; row++) {
	 				if(column % 2 == 0) {
	 					if(row % 2 == 0) {
	 						gridItem = 2;
	 						// With fewer than three bitmaps loaded, this lookup throws, and the
	 						// catch skips all remaining drawing.
	 						value = surfaceParam.tileSize - grid.get(gridItem).getHeight() + gridPadding;
	 					}
		 				else {
		 					gridItem = 3;
		 					value = surfaceParam.tileSize - gridPadding;
		 				}
		 			}
		 			else {
		 				if(row % 2 == 0) {
		 					gridItem = 3;
		 					value = surfaceParam.tileSize - gridPadding;
	 					}
		 				else {
		 					gridItem = 2;
		 					value = surfaceParam.tileSize - grid.get(gridItem).getHeight() + gridPadding;
		 				}
		 			}
	 				if(gridItem < grid.size()) canvas.drawBitmap(grid.get(gridItem), surfaceParam.startX 
		 					+ surfaceParam.tileSize * column, 
		 						surfaceParam.startY + surfaceParam.tileSize * row + value, surfaceParam.paintGrid);
	 			}
	 		}	
 		}
 		catch(IndexOutOfBoundsException e) { }
	}
	
	/**
	 * A linear scan that returns true when no piece reports this column and row, as with an empty
	 * list.
	 */
	public boolean checkIfCellEmpty(int column, int row) {
		
		boolean res = true;
		for(Puzzle item : puzzles) {
			if(item.getColumn() == column && 
					item.getRow() == row) {
				res = false;
				break;
			}
		}
		return res;
		
	}
	
	/**
	 * Loads grid1.png to grid4.png from assets by appending the names to path, so path must carry
	 * its own trailing separator. One set of options and one matrix, both worked out from grid1,
	 * are reused for all four. Any failure is swallowed, leaving grid with the bitmaps added so
	 * far and gridPadding unchanged.
	 */
	public void createGrid(Context ctx, String path) {
		
		grid = new ArrayList<Bitmap>();
		Bitmap bmp;
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
		try {
	        InputStream in = ctx.getAssets().open(path + "grid1.png");
	        BitmapFactory.decodeStream(in, null, options);
	        in.close();
	        // This is integer division: a 454-pixel-wide grid1 with tileSize 100 gives 4, and
	        // tileSize 0 throws here, leaving grid empty.
	        int sampleSize = options.outWidth / surfaceParam.tileSize;
	        options.inJustDecodeBounds = false;
	        options.inSampleSize = sampleSize;
	        options.inPurgeable = true;
	        options.inDither = false;
	        options.inScaled = false;
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    in = ctx.getAssets().open(path + "grid1.png");
		    bmp = BitmapFactory.decodeStream(in, null, options);
		    in.close();
			// The scale makes grid1's height equal tileSize, and the other three bitmaps get the
			// same factor rather than their own.
			float scale = (float)surfaceParam.tileSize / bmp.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			grid.add(bmp);
			in = ctx.getAssets().open(path + "grid2.png");
			bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			grid.add(bmp);
			in = ctx.getAssets().open(path + "grid3.png");
			bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			grid.add(bmp);
			in = ctx.getAssets().open(path + "grid4.png");
			bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			grid.add(bmp);
			// This uses the last bitmap's height: height 100 gives 62 * 100 / 227 = 27.3, cut to
			// 27.
			gridPadding = (int) ((float) gridPatternPadding * bmp.getHeight() / gridPatternWidth);
		}
		catch(Throwable t) {}
		
	}
	
	
	
}
