/*
 * Plays winter pictures through the puzzle engine with synthetic touches, checking the board
 * rules, strip scrolling, the hint overlay, back handling and a configuration change. Pieces are
 * read from FragmentGame's puzzles list, where fixedCol, fixedRow and angle give each piece's home
 * cell and rotation. SurfaceParam positions turn those cells into touch points. The first test
 * walks one whole game from the strip to the finished state, then checks that the music resumes
 * after it.
 */
package com.brinonex.puzzle.seasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brinonex.puzzleengine.classes.IFragmentGame;
import com.brinonex.puzzleengine.classes.ILockableScrollView;
import com.brinonex.puzzleengine.classes.Puzzle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** J5 to J8: playing a picture with the puzzle engine. */
public class GameTest extends AppTestBase {

	@Test
	public void piecesDraggedHomeAndTurnedUprightFinishTheGame() {
		startGame(0, 0);
		// Level 0 gives a grid of 4 columns by 3 rows, so 12 pieces.
		assertEquals(4, (int) field(fragment("FragmentGame"), "columns"));
		assertEquals(3, (int) field(fragment("FragmentGame"), "rows"));
		assertEquals(12, puzzles().size());
		fadeIntoStrip();
		// After the fade, every piece is off the board and only in the strip.
		for (Puzzle p : puzzles()) assertFalse(p.isVisible());
		// a locked strip stays still under a sliding finger; unlocked, it scrolls
		ILockableScrollView scroll = (ILockableScrollView) screen("FragmentGame").findViewById(R.id.scroll);
		scroll.setScrollingEnabled(false);
		slideAlongStrip();
		assertEquals(0, ((View) scroll).getScrollX());
		scroll.setScrollingEnabled(true);
		slideAlongStrip();
		assertTrue(((View) scroll).getScrollX() > 0);
		((View) scroll).scrollTo(0, 0);

		Puzzle first = puzzles().get(0);
		dragFromStrip(0, first.fixedCol, first.fixedRow);
		assertEquals(first.fixedCol, first.getColumn());
		// A placed piece's strip child is hidden rather than removed, so strip indices keep
		// matching puzzle indices.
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
				// The game must not count as finished while any piece is still tilted, and no
				// piece may need more than three taps.
				assertFalse(((IFragmentGame) fragment("FragmentGame")).isGameFinished());
				tap(p.fixedCol, p.fixedRow);
				assertTrue(++turns <= 3);
			}
		}
		assertTrue(((IFragmentGame) fragment("FragmentGame")).isGameFinished());
		// Finishing shows the vote button and hides the hint.
		assertEquals(View.VISIBLE, screen("FragmentGame").findViewById(R.id.btnVote).getVisibility());
		assertEquals(View.INVISIBLE, screen("FragmentGame").findViewById(R.id.btnHint).getVisibility());
		// touches are ignored once the game is over
		int angle = first.angle;
		tap(first.fixedCol, first.fixedRow);
		assertEquals(angle, first.angle);
		// the finish sound ends after the player has left: the music waits for the return
		controller.pause();
		// A second of looper time lets the finish sound end while paused; the music player is
		// recreated only on resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(field(Main.class, "musicPlayer"));
		controller.resume();
		assertTrue(((MediaPlayer) field(Main.class, "musicPlayer")).isPlaying());
	}

	private void slideAlongStrip() {
		View scroll = screen("FragmentGame").findViewById(R.id.scroll);
		float y = scroll.getHeight() / 2f;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// Slides from near the right edge to x = 10 at mid height, which scrolls the strip
			// when scrolling is enabled.
			scroll.dispatchTouchEvent(event(action, action == MotionEvent.ACTION_DOWN ? scroll.getWidth() - 10 : 10, y));
		}
		flush();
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
		// Hardware back on the game screen keeps the fragment and only starts the back button's
		// animation.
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
		// Level 1, preview 1 in landscape, with three pieces placed before the turn.
		startGame(1, 1);
		fadeIntoStrip();
		for (int i = 0; i < 3; i++) dragFromStrip(i, puzzles().get(i).fixedCol, puzzles().get(i).fixedRow);
		int[] angles = new int[puzzles().size()];
		for (int i = 0; i < angles.length; i++) angles[i] = puzzles().get(i).angle;

		RuntimeEnvironment.setQualifiers("port");
		// Switching qualifiers to port and passing the new configuration recreates Main, so the
		// surface has to be created again.
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		main = controller.visible().get();
		flush();
		createSurface();
		// Portrait gives orientation 0.
		assertEquals(0, surface().orientation);
		assertEquals(puzzles().size(), strip().getChildCount());
		for (int i = 0; i < angles.length; i++) {
			Puzzle p = puzzles().get(i);
			assertEquals(angles[i], p.angle);
			// Placed pieces keep their home cell and stay hidden in the strip; the rest stay only
			// in the strip; every angle is unchanged.
			assertEquals(i < 3, p.isVisible());
			if (i < 3) assertEquals(p.fixedCol, p.getColumn());
			assertEquals(i < 3 ? View.GONE : View.VISIBLE, strip().getChildAt(i).getVisibility());
		}
	}
}
