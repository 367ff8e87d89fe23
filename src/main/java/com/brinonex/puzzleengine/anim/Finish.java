package com.brinonex.puzzleengine.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;

import java.util.ArrayList;

/**
 * Finish class.
 */
public class Finish extends Thread {

	private SurfaceHolder surfaceHolder;
	private SurfaceParam surfaceParam;

	private ArrayList<Puzzle> puzzles;

	private Paint paint;

	// Values
	private int[] alphaArr;

	/** Constructor for finish puzzles. */
	public Finish(SurfaceHolder surfaceHolder, SurfaceParam surfaceParam, ArrayList<Puzzle> puzzles) {

		// Make references
		this.surfaceHolder = surfaceHolder;
		this.surfaceParam = surfaceParam;

		this.puzzles = puzzles;

		this.paint = new Paint();
	}

	/** Thread action. */
	@Override
	public void run() {

		// Initialize and populate the alpha values array
		this.alphaArr = new int[this.puzzles.size()];
		boolean[] fadeArr = new boolean[this.puzzles.size()];
		for (int i=0; i<this.alphaArr.length; i++) {
			this.alphaArr[i] = 255;
			fadeArr[i] = true;
		}

		// Set values
		int count = 0;

		while (true) {

			// Draw puzzles
			draw(null);

			// Iterate alphas list
			for (int i=0; i<count; i++) {

				if (fadeArr[i]) {
					this.alphaArr[i] -= 45;
				} else {
					this.alphaArr[i] += 45;
				}

				// Min and max value check
				if (this.alphaArr[i] < 0) {
					this.alphaArr[i] = 0;
					fadeArr[i] = false;
				}
				if (this.alphaArr[i] > 255) {
					this.alphaArr[i] = 255;
				}
			}

			// Increase count
			if (count + 1 <= this.puzzles.size()) {
				count++;
			}

			// Check if finish
			if (!fadeArr[this.puzzles.size()-1] && this.alphaArr[this.puzzles.size()-1] == 255) {

				// Set the last alpha to fully opaque
				this.alphaArr[this.puzzles.size()-1] = 255;

				// Draw finish
				draw(null);

				break;
			}

		} // End of iterations
	}

	/**
	 * Draw all the game.
	 * @param canvas {@link Canvas}.
	 */
	private void draw(Canvas canvas) {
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
						this.paint.setAlpha(this.alphaArr[i]);
						canvas.drawBitmap(this.puzzles.get(i).image, this.puzzles.get(i).x + this.surfaceParam.startX, this.puzzles.get(i).y + this.surfaceParam.startY, this.paint);
					}
				}
			}
		} finally {

			// Do this in a finally so that if an exception is thrown during the above, we don't leave the Surface in an inconsistent state
			if (canvas != null) {
				this.surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
