package com.brinonex.puzzleengine.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;

import java.util.ArrayList;

/**
 * Show class.
 */
public class Show extends Thread {

	private SurfaceHolder surfaceHolder;
	private SurfaceParam surfaceParam;

	private ArrayList<Puzzle> puzzles;

	private int selectedId;

	/** Constructor for showing a puzzle. */
	public Show(SurfaceHolder surfaceHolder, SurfaceParam surfaceParam, ArrayList<Puzzle> puzzles, int selectedId) {

		// Make references
		this.surfaceHolder = surfaceHolder;
		this.surfaceParam = surfaceParam;

		this.puzzles = puzzles;

		this.selectedId = selectedId;
	}

	/** Thread action. */
	public void run() {
		
		// Create a paint
		Paint paint = new Paint();
		
		for (int alpha=0; alpha<=255; alpha+=15) {
			
			Canvas canvas = null;

			paint.setAlpha(alpha);

			try {

				// Get a canvas
				canvas = this.surfaceHolder.lockCanvas(null);
				if (canvas == null) continue;

				synchronized (this.surfaceHolder) {

					// Draw background
					GameView.getInstance().drawBackground(canvas);

					// Draw the puzzles
					for (int i=0; i<this.puzzles.size(); i++) {

						if (this.puzzles.get(i).isVisible()) {
							if (i == this.selectedId) {
								canvas.drawBitmap(this.puzzles.get(i).image, this.puzzles.get(i).x + this.surfaceParam.startX, this.puzzles.get(i).y + this.surfaceParam.startY, paint);
							} else {
								canvas.drawBitmap(this.puzzles.get(i).image, this.puzzles.get(i).x + this.surfaceParam.startX, this.puzzles.get(i).y + this.surfaceParam.startY, null);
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
		}
	}
}
