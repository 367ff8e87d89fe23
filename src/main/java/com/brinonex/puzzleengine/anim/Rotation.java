package com.brinonex.puzzleengine.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;

import java.util.ArrayList;
import java.util.Collections;

/** Rotation class */
public class Rotation extends Thread {

	public static final String TAG = "Rotation";
	private static final int rotationAngle = 6;

	private SurfaceHolder surfaceHolder;
	private SurfaceParam surfaceParam;

	private ArrayList<Puzzle> sortedPuzzles;
	private Puzzle currentPuzzle;

	private Rect rect;
	private Matrix matrix;

	/** Rotation constructor. */
	public Rotation(SurfaceHolder surfaceHolder, SurfaceParam surfaceParam, ArrayList<Puzzle> puzzles, int puzzleTouchedID) {

		// Make references
		this.surfaceHolder = surfaceHolder;
		this.surfaceParam = surfaceParam;

		// Clone list to prepare z-ordering
		this.sortedPuzzles = new ArrayList<Puzzle>();
		for (Puzzle puzzle : puzzles) {
			this.sortedPuzzles.add(puzzle);
		}

		// Set the current rotating puzzle
		this.currentPuzzle = this.sortedPuzzles.get(puzzleTouchedID);

		// Set z-ordering for draw
		Collections.sort(this.sortedPuzzles);

		// Rectangle to get only the canvas where the puzzle is draw
		this.rect = new Rect((int) (puzzles.get(puzzleTouchedID).x + this.surfaceParam.startX), (int) (puzzles.get(puzzleTouchedID).y + this.surfaceParam.startY),
							 (int) (puzzles.get(puzzleTouchedID).x + this.surfaceParam.startX + puzzles.get(puzzleTouchedID).image.getWidth()), (int) (puzzles.get(puzzleTouchedID).y + this.surfaceParam.startY + puzzles.get(puzzleTouchedID).image.getHeight()));

		// Create matrix
		this.matrix = new Matrix();
		this.matrix.postTranslate(puzzles.get(puzzleTouchedID).x + this.surfaceParam.startX, puzzles.get(puzzleTouchedID).y + this.surfaceParam.startY);
	}	

	/** Thread action. */
	public void run() {

		Canvas canvas = null;

		// Rotation animation
		for (int i=0; i<(90 / Rotation.rotationAngle); i++) {

			// Calculate rotation
			this.matrix.preRotate(Rotation.rotationAngle, this.currentPuzzle.center, this.currentPuzzle.center);

			// Draw the image
			draw(canvas, false);
		}

		this.currentPuzzle.image = Bitmap.createBitmap(this.currentPuzzle.image, 0, 0, this.currentPuzzle.image.getWidth(), this.currentPuzzle.image.getHeight(), this.matrix, true);

		// Update his angle
		this.currentPuzzle.updateAngle();

		// Redraw all puzzles
		draw(canvas, true);

		// Delete object
		this.sortedPuzzles = null;

		// Notify main thread
		GameView.getInstance().rotationComplete();
	}

	/**
	 * Draw all the game.
	 * @param canvas {@link Canvas}.
	 * @param isLast true rotation complete redraw all the game, false is partial redraw.
	 */
	private void draw(Canvas canvas, boolean isLast) {
		try {

			canvas = this.surfaceHolder.lockCanvas(rect);

			if (canvas != null) {

				synchronized (this.surfaceHolder) {

					// Draw background
					GameView.getInstance().drawBackground(canvas);

					// Draw pieces
					for (Puzzle puzzle : this.sortedPuzzles) {
						if (puzzle.isVisible()) {

							if (isLast) {
								canvas.drawBitmap(puzzle.image, puzzle.x + this.surfaceParam.startX, puzzle.y + this.surfaceParam.startY, null);
							} else {
								// Draw neighbors puzzles only
								if (puzzle.getColumn() == this.currentPuzzle.getColumn() - 1 ||
									puzzle.getColumn() == this.currentPuzzle.getColumn() + 1 ||
									puzzle.getRow() == this.currentPuzzle.getRow() - 1 ||
									puzzle.getRow() == this.currentPuzzle.getRow() + 1) {
									canvas.drawBitmap(puzzle.image, puzzle.x + this.surfaceParam.startX, puzzle.y + this.surfaceParam.startY, null);
								}
							}
						}
					}

					// Draw the selected puzzle
					if (!isLast) {
						canvas.drawBitmap(this.currentPuzzle.image, this.matrix, null);
					}
				}
			}
		} catch (NullPointerException e) {
			// Not important
		} finally {

			// Do this in a finally so that if an exception is thrown during the above, we don't leave the Surface in an inconsistent state
			if (canvas != null) {
				this.surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
