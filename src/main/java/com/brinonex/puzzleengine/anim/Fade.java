package com.brinonex.puzzleengine.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;

import java.util.ArrayList;

/**
 * Fade class.
 */
public class Fade extends Thread {

	private SurfaceHolder surfaceHolder;
	private SurfaceParam surfaceParam;

	private ArrayList<Puzzle> puzzles;

	/** Constructor for fade puzzles. */
	public Fade(SurfaceHolder surfaceHolder, SurfaceParam surfaceParam, ArrayList<Puzzle> puzzles) {

		// Make references
		this.surfaceHolder = surfaceHolder;
		this.surfaceParam = surfaceParam;

		this.puzzles = puzzles;
	}

	/** Thread action. */
	@Override
	public void run() {
		
		// Initialize and populate the alpha values array
		int[] alphas = new int[this.puzzles.size()];
		for (int i=0; i<alphas.length; i++) {
			alphas[i] = 255;
		}

		// Create a paint
		Paint paint = new Paint();

		int step = 0;
		
		// Last puzzle alpha iteration
		while (alphas[alphas.length - 1] >= -25) {

			Canvas canvas = null;

			try {

				// Get a canvas
				canvas = this.surfaceHolder.lockCanvas(null);
				if (canvas != null) {

					synchronized (this.surfaceHolder) {

						// Draw background
						GameView.getInstance().drawBackground(canvas);

						// Draw the puzzles
						for (int i=0; i<this.puzzles.size(); i++) {

							// Draw
							if (alphas[i] > 0) {
								paint.setAlpha(alphas[i]);
								canvas.drawBitmap(this.puzzles.get(i).image, this.puzzles.get(i).x + this.surfaceParam.startX, this.puzzles.get(i).y + this.surfaceParam.startY, paint);
							}
						}
					}
				}
			} finally {

				// Do this in a finally so that if an exception is thrown during the above, we don't leave the Surface in an inconsistent state
				if (canvas != null) {
					this.surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

			// Iterate alphas list
			for (int k=0; k<step; k++) {
				alphas[k] -= 40;
			}

			// Increase iterator
			if (step + 1 <= this.puzzles.size()) {
				step++;
			}

		} // End of iterations

		// Reset puzzle positions
		for (Puzzle puzzle : this.puzzles) {
			puzzle.resetPosition();
		}

		// Notify main thread
		GameView.getInstance().fadeComplete();
	}
}
