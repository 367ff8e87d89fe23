package com.brinonex.puzzleengine.anim;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * ShowAll class.
 */
public class ShowAll extends Thread {

	private SurfaceHolder surfaceHolder;
	private SurfaceParam surfaceParam;

	private ArrayList<Puzzle> puzzles;

	/** Constructor for showing all puzzles. */
	public ShowAll(SurfaceHolder surfaceHolder, SurfaceParam surfaceParam, ArrayList<Puzzle> puzzles) {

		// Make references
		this.surfaceHolder = surfaceHolder;
		this.surfaceParam = surfaceParam;

		this.puzzles = puzzles;
	}

	/** Thread action. */
	public void run() {
		
		Canvas canvas = null;

		try {

			// Get a canvas
			canvas = this.surfaceHolder.lockCanvas(null);

			if (canvas != null) {

				synchronized (this.surfaceHolder) {

					// Draw background
					GameView.getInstance().drawBackground(canvas);

					// Draw the puzzles
					try {
						for (Puzzle puzzle : this.puzzles) {
							if (puzzle.isVisible()) {
								canvas.drawBitmap(puzzle.image, puzzle.x + this.surfaceParam.startX, puzzle.y + this.surfaceParam.startY, null);
							}
						}
					} catch(ConcurrentModificationException ex) {}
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
