package com.brinonex.puzzleengine.anim;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Move class.
 */
public class Move extends Thread {

	private SurfaceHolder surfaceHolder;
	private SurfaceParam surfaceParam;

	private ArrayList<Puzzle> sortedPuzzles;
	private Puzzle currentPuzzle;

	private volatile boolean isRunning;
	private boolean isRawXY;

	/** Move constructor. */
	public Move(SurfaceHolder surfaceHolder, SurfaceParam surfaceParam, ArrayList<Puzzle> puzzles, int puzzleTouchedID, boolean isRawXY) {

		// Make references
		this.surfaceHolder = surfaceHolder;
		this.surfaceParam = surfaceParam;
		this.isRawXY = isRawXY;

		// Clone list to prepare z-ordering
		this.sortedPuzzles = new ArrayList<Puzzle>();
		for (Puzzle puzzle : puzzles) {
			this.sortedPuzzles.add(puzzle);
		}

		// Set the current moving puzzle
		this.currentPuzzle = this.sortedPuzzles.get(puzzleTouchedID);

		// Set z-ordering for draw
		Collections.sort(this.sortedPuzzles);
	}

	/**
	 * Set thread running status.
	 * @param isRunning true for run and false for stop thread.
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/** Thread action. */
	@Override
	public void run() {

		Canvas canvas = null;

		// Animation running
		while (this.isRunning) {

			// Draw the image
			draw(canvas, false);

			try {
				sleep(10);
			} catch (Exception e) {}
		}

		// Snap puzzle
		this.currentPuzzle.snapToGrid(this.surfaceParam, this.isRawXY);

		// Reset raw XY value
		this.isRawXY = false;

		// Draw snap puzzle to canvas
		draw(canvas, false);

		// Delete object
		this.sortedPuzzles = null;

		// Notify main thread
		GameView.getInstance().moveComplete();
	}

	/**
	 * Draw all the game.
	 * @param canvas {@link Canvas}.
	 * @param isSetNull not used.
	 */
	private void draw(Canvas canvas, boolean isSetNull) {
		try {

			// Get a canvas
			canvas = this.surfaceHolder.lockCanvas(null);

			synchronized (this.surfaceHolder) {

				// Draw background
				GameView.getInstance().drawBackground(canvas);

				// Draw others pieces
				for (Puzzle puzzle : this.sortedPuzzles) {
					if (puzzle != this.currentPuzzle) {
						if (puzzle.isVisible()) {
							canvas.drawBitmap(puzzle.image, puzzle.x + this.surfaceParam.startX, puzzle.y + this.surfaceParam.startY, null);
						}
					}
				}

				// Draw the selected image
				if (this.currentPuzzle.x != 0 && this.currentPuzzle.y != 0) {

					// Pass puzzle
					if (this.isRawXY) {
						canvas.drawBitmap(this.currentPuzzle.image, this.currentPuzzle.x, this.currentPuzzle.y - this.surfaceParam.top, null);
					} else {
						canvas.drawBitmap(this.currentPuzzle.image, this.currentPuzzle.x + this.surfaceParam.startX, this.currentPuzzle.y + this.surfaceParam.startY, null);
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
