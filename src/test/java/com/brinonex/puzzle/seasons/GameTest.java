package com.brinonex.puzzle.seasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.IFragmentGame;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** J5 to J8: playing a picture with the puzzle engine. */
public class GameTest extends AppTestBase {

	private GameView gameView() {
		return (GameView) screen("FragmentGame").findViewById(R.id.gameView);
	}

	private ArrayList<Puzzle> puzzles() {
		return field(fragment("FragmentGame"), "puzzles");
	}

	private SurfaceParam surface() {
		return field(gameView(), "surfaceParam");
	}

	private ViewGroup strip() {
		return (ViewGroup) screen("FragmentGame").findViewById(R.id.layoutPuzzles);
	}

	private static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** A touch on the board at the centre of a cell. */
	private void tap(int column, int row) {
		SurfaceParam sp = surface();
		float x = sp.startX + column * sp.tileSize + sp.tileSize / 2f, y = sp.startY + row * sp.tileSize + sp.tileSize / 2f;
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
		waitEngine();
	}

	/** Drags a placed piece on the board by whole cells. */
	private void dragOnBoard(int column, int row, int dColumns) {
		SurfaceParam sp = surface();
		float x = sp.startX + column * sp.tileSize + sp.tileSize / 2f, y = sp.startY + row * sp.tileSize + sp.tileSize / 2f;
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + dColumns * sp.tileSize, y));
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + dColumns * sp.tileSize, y));
		waitEngine();
	}

	/** Drags the strip's piece i out of the strip and drops it where the finger holds it over the cell. */
	private void dragFromStrip(int i, int column, int row) {
		SurfaceParam sp = surface();
		Puzzle piece = puzzles().get(i);
		int padding = field(piece, "padding");
		int hold = sp.tileSize / 2 + sp.tileSize / 5;
		float rawX = sp.startX + column * sp.tileSize - padding + 3 + hold + (sp.orientation == 1 ? sp.left : 0);
		float rawY = sp.top + sp.startY + row * sp.tileSize - padding + 3 + hold;
		View scroll = screen("FragmentGame").findViewById(R.id.scroll);
		int[] at = new int[2];
		scroll.getLocationOnScreen(at);
		strip().getChildAt(i).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			MotionEvent e = event(action, rawX, rawY);
			e.offsetLocation(-at[0], -at[1]);
			scroll.dispatchTouchEvent(e);
		}
		waitEngine();
	}

	private void fadeIntoStrip() {
		tap(0, 0);
		waitUntil(() -> strip().getChildCount() == puzzles().size());
	}

	@Test
	public void piecesDraggedHomeAndTurnedUprightFinishTheGame() {
		startGame(0, 0);
		assertEquals(4, (int) field(fragment("FragmentGame"), "columns"));
		assertEquals(3, (int) field(fragment("FragmentGame"), "rows"));
		assertEquals(12, puzzles().size());
		fadeIntoStrip();
		for (Puzzle p : puzzles()) assertFalse(p.isVisible());

		Puzzle first = puzzles().get(0);
		dragFromStrip(0, first.fixedCol, first.fixedRow);
		assertEquals(first.fixedCol, first.getColumn());
		assertEquals(View.GONE, strip().getChildAt(0).getVisibility());

		// onto a taken cell: refused, back to the strip
		dragFromStrip(1, first.fixedCol, first.fixedRow);
		assertFalse(puzzles().get(1).isVisible());
		assertEquals(View.VISIBLE, strip().getChildAt(1).getVisibility());
		// off the board: back to the strip
		dragFromStrip(1, 0, -3);
		assertFalse(puzzles().get(1).isVisible());

		// a placed piece moves to another cell and back
		int step = first.fixedCol == 0 ? 1 : -1;
		dragOnBoard(first.fixedCol, first.fixedRow, step);
		assertEquals(first.fixedCol + step, first.getColumn());
		dragOnBoard(first.fixedCol + step, first.fixedRow, -step);
		assertEquals(first.fixedCol, first.getColumn());

		for (int i = 0; i < puzzles().size(); i++) {
			Puzzle p = puzzles().get(i);
			if (!p.isVisible()) dragFromStrip(i, p.fixedCol, p.fixedRow);
			int turns = 0;
			while (p.angle != 0) {
				assertFalse(((IFragmentGame) fragment("FragmentGame")).isGameFinished());
				tap(p.fixedCol, p.fixedRow);
				assertTrue(++turns <= 3);
			}
		}
		assertTrue(((IFragmentGame) fragment("FragmentGame")).isGameFinished());
		assertEquals(View.VISIBLE, screen("FragmentGame").findViewById(R.id.btnVote).getVisibility());
		assertEquals(View.INVISIBLE, screen("FragmentGame").findViewById(R.id.btnHint).getVisibility());
		// touches are ignored once the game is over
		int angle = first.angle;
		tap(first.fixedCol, first.fixedRow);
		assertEquals(angle, first.angle);
	}

	@Test
	public void switchesAndHintOnTheGameScreen() {
		startGame(0, 0);
		switchMusicAndSoundOff(screen("FragmentGame"));
		click(screen("FragmentGame").findViewById(R.id.btnHint));
		View hint = screen("FragmentGame").findViewById(R.id.layoutHint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(View.INVISIBLE, gameView().getVisibility());
		ImageView image = (ImageView) hint.findViewById(R.id.hintImage);
		assertNotNull(image.getDrawable());
		click(image);
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(View.VISIBLE, gameView().getVisibility());
	}

	@Test
	public void backButtonLeavesTheGameAndHardwareBackOnlyAnimates() {
		startGame(0, 0);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		flush();
		assertNotNull(fragment("FragmentGame"));
		assertNotNull(screen("FragmentGame").findViewById(R.id.btnBack).getAnimation());
		click(screen("FragmentGame").findViewById(R.id.btnBack));
		assertNull(fragment("FragmentGame"));
		assertFalse(fragment("FragmentSelect").isDetached());
	}

	@Test
	@Config(qualifiers = "land")
	public void turningTheDeviceKeepsPlacedPiecesAndTheStrip() {
		startGame(1, 1);
		fadeIntoStrip();
		for (int i = 0; i < 3; i++) dragFromStrip(i, puzzles().get(i).fixedCol, puzzles().get(i).fixedRow);
		int[] angles = new int[puzzles().size()];
		for (int i = 0; i < angles.length; i++) angles[i] = puzzles().get(i).angle;

		RuntimeEnvironment.setQualifiers("port");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		main = controller.visible().get();
		flush();
		createSurface();
		assertEquals(0, surface().orientation);
		assertEquals(puzzles().size(), strip().getChildCount());
		for (int i = 0; i < angles.length; i++) {
			Puzzle p = puzzles().get(i);
			assertEquals(angles[i], p.angle);
			assertEquals(i < 3, p.isVisible());
			if (i < 3) assertEquals(p.fixedCol, p.getColumn());
			assertEquals(i < 3 ? View.GONE : View.VISIBLE, strip().getChildAt(i).getVisibility());
		}
	}
}
