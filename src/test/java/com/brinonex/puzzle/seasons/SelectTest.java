/*
 * Checks the season-selection screen and the level buttons through the running activity. Each test
 * starts the app with launch(), moves between screens by clicking views, and then reads back view
 * state, the static level fields in Settings, or the arguments that FragmentGame was given.
 * Together the tests show how a level chosen on one screen reaches the game, and that the level
 * row on the camera page sets a separate personal level.
 */
package com.brinonex.puzzle.seasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinonex.puzzle.seasons.classes.Settings;

import org.junit.Test;

/** J3, J4: choosing a season, its pictures and the level. */
public class SelectTest extends AppTestBase {

	@Test
	public void eachSeasonOpensItsSixPreviewsAndBackReturns() {
		launch();
		// Tiles 0 to 3 are the four seasons; each pass ends back on the game-type screen, so the
		// next tile can be opened.
		for (int tile = 0; tile < 4; tile++) {
			openSeason(tile);
			ViewPager pager = pager("FragmentSelect");
			// One pager page and one dot: all six previews of a season fit on a single page.
			assertEquals(1, pager.getAdapter().getCount());
			assertEquals(1, ((ViewGroup) screen("FragmentSelect").findViewById(R.id.layoutDots)).getChildCount());
			ViewGroup top = (ViewGroup) pager.findViewById(R.id.layoutRowTop);
			ViewGroup bottom = (ViewGroup) pager.findViewById(R.id.layoutRowBottom);
			assertEquals(3, top.getChildCount());
			assertEquals(3, bottom.getChildCount());
			View[] previews = new View[6];
			for (int i = 0; i < 6; i++) {
				// Previews are tagged with Integer values 0 to 5 (i is autoboxed), not strings.
				previews[i] = pager.findViewWithTag(i);
				assertNotNull(((ImageView) previews[i].findViewById(R.id.image)).getDrawable());
			}
			ViewGroup select = (ViewGroup) screen("FragmentSelect");
			assertShownWhole(select, previews);
			assertShownWhole(select, select.findViewWithTag("back"), select.findViewWithTag("music"), select.findViewWithTag("sound"),
					select.findViewWithTag("easy"), select.findViewWithTag("medium"), select.findViewWithTag("hard"), select.findViewWithTag("veryhard"));
			// Back must remove FragmentSelect and leave FragmentGameType attached, or the next
			// pass could not open a tile.
			click(screen("FragmentSelect").findViewById(R.id.btnBack));
			assertNull(fragment("FragmentSelect"));
			assertFalse(fragment("FragmentGameType").isDetached());
		}
	}

	@Test
	public void levelChosenOnSelectScreenIsHandedToTheGame() {
		launch();
		openSeason(0);
		click(screen("FragmentSelect").findViewById(R.id.btnHard));
		// Levels are numbered easy 0, medium 1, hard 2, very hard 3, so Hard gives 2.
		assertEquals(2, Settings.MODE_USUAL_LEVEL);
		// Only the chosen button keeps its lit icon; the other three switch to their _off
		// drawables.
		assertEquals(R.drawable.ic_hard, drawableId((ImageView) screen("FragmentSelect").findViewById(R.id.btnHard)));
		assertEquals(R.drawable.ic_easy_off, drawableId((ImageView) screen("FragmentSelect").findViewById(R.id.btnEasy)));
		assertEquals(R.drawable.ic_medium_off, drawableId((ImageView) screen("FragmentSelect").findViewById(R.id.btnMedium)));
		assertEquals(R.drawable.ic_very_hard_off, drawableId((ImageView) screen("FragmentSelect").findViewById(R.id.btnVeryHard)));

		switchMusicAndSoundOff(screen("FragmentSelect"));

		// Tag 4 is the fifth preview of tile 0, winter, so the game gets file winter5.jpg and
		// imageIndex 5 (tag 4 plus 1).
		click(pager("FragmentSelect").findViewWithTag(4));
		Bundle game = fragment("FragmentGame").getArguments();
		assertEquals("play", game.getString("action"));
		assertEquals("winter5.jpg", game.getString("file"));
		assertEquals(5, game.getInt("imageIndex"));
		// The level handed to the game is the one Hard set on this screen.
		assertEquals(2, game.getInt("level"));
	}

	@Test
	public void levelOnCameraPageSetsThePersonalLevel() {
		launch();
		ViewPager pager = pager("FragmentGameType");
		// Page 2 is the third page of the game-type pager, the one that shows layoutComplexity.
		pager.setCurrentItem(2, false);
		flush();
		ViewGroup complexity = (ViewGroup) screen("FragmentGameType").findViewById(R.id.layoutComplexity);
		assertEquals(android.view.View.VISIBLE, complexity.getVisibility());
		ViewGroup root = (ViewGroup) screen("FragmentGameType");
		assertShownWhole(root, pager.findViewWithTag(4), pager.findViewWithTag(5));
		assertShownWhole(root, complexity.getChildAt(0), complexity.getChildAt(1), complexity.getChildAt(2), complexity.getChildAt(3));
		click(complexity.findViewById(R.id.btnVeryHard));
		assertEquals(3, Settings.MODE_PERSONAL_LEVEL);
		// Choosing a level here sets only MODE_PERSONAL_LEVEL; the usual level stays at 0.
		assertEquals(0, Settings.MODE_USUAL_LEVEL);
		assertEquals(R.drawable.ic_very_hard, drawableId((ImageView) complexity.findViewById(R.id.btnVeryHard)));
		assertEquals(R.drawable.ic_easy_off, drawableId((ImageView) complexity.findViewById(R.id.btnEasy)));
	}
}
