/*
 * Checks the game-type screen that opens at start: its pager and dots, the background music, the
 * banner, and the top buttons. It also checks that the music and sound switches survive a restart
 * of the activity, and that the share, other-game, site and close buttons start the expected
 * intents. Robolectric shadows supply the started intents and the player's data source. A second
 * configuration checks the same layout on a large portrait tablet.
 */
package com.brinonex.puzzle.seasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinonex.puzzle.seasons.classes.Settings;
import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

/** J1, J2, J17 to J20: the game-type screen. */
public class StartTest extends AppTestBase {

	@Test
	public void startShowsGameTypeScreenWithPagerDotsMusicAndBanner() throws Exception {
		// the music is the asset's own bytes, which lie at their offset inside the package
		DataSource.setFileDescriptorTransform((fd, offset) -> "package at " + offset);
		launch();
		View root = screen("FragmentGameType");
		assertNotNull(((BitmapDrawable) root.getBackground()).getBitmap());
		// Four dots, one for each of the four pager pages checked below.
		assertEquals(4, ((ViewGroup) root.findViewById(R.id.layoutDots)).getChildCount());
		assertEquals(4, pager("FragmentGameType").getAdapter().getCount());
		ImageView winter = (ImageView) pager("FragmentGameType").findViewWithTag(0);
		ImageView spring = (ImageView) pager("FragmentGameType").findViewWithTag(1);
		// The winter and spring tiles share one parent, so they sit together on the first page.
		assertEquals(winter.getParent(), spring.getParent());
		MediaPlayer music = field(Main.class, "musicPlayer");
		assertTrue(music.isPlaying());
		try (AssetFileDescriptor asset = main.getAssets().openFd("music/music.mp3")) {
			// The keys match only if the player was given the asset's descriptor at the asset's
			// own start offset.
			assertEquals("music from the asset's own offset", DataSource.toDataSource("package at " + asset.getStartOffset()), shadowOf(music).getDataSource());
		}
		// The banner is expected as the last child of the root; its loadAd sets a background, so a
		// non-null background shows it was loaded.
		AdView ad = (AdView) ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1);
		assertNotNull(ad.getBackground());
		assertTopButtonsAndTilesShownWhole(root);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port")
	public void tabletLeaderboardLeavesTopButtonsAndTilesClear() {
		launch();
		assertTopButtonsAndTilesShownWhole(screen("FragmentGameType"));
	}

	private void assertTopButtonsAndTilesShownWhole(View root) {
		assertShownWhole((ViewGroup) root, root.findViewWithTag("music"), root.findViewWithTag("sound"), root.findViewWithTag("share"),
				root.findViewWithTag("adv"), root.findViewWithTag("close"));
		assertShownWhole((ViewGroup) root, pager("FragmentGameType").findViewWithTag(0), pager("FragmentGameType").findViewWithTag(1));
	}

	@Test
	public void musicAndSoundSwitchesAreSavedAndReadAtNextStart() {
		launch();
		switchMusicAndSoundOff(screen("FragmentGameType"));

		controller.pause().stop().destroy();
		// The statics are set back to true, so reading false after the relaunch proves the
		// switches were restored from saved state, not left in memory.
		Settings.MUSIC_ENABLED = Settings.SOUND_ENABLED = true;
		launch();
		assertFalse(Settings.MUSIC_ENABLED);
		// The sound switch is checked through its icon only.
		assertEquals(R.drawable.ic_music_off, drawableId((ImageView) screen("FragmentGameType").findViewById(R.id.btnMusic)));
		assertEquals(R.drawable.ic_sound_off, drawableId((ImageView) screen("FragmentGameType").findViewById(R.id.btnSound)));
	}

	@Test
	public void shareAdvertsSiteAndClose() {
		launch();
		View root = screen("FragmentGameType");
		click(root.findViewById(R.id.btnShare));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.google), share.getStringExtra(Intent.EXTRA_TEXT));

		pager("FragmentGameType").setCurrentItem(3, false);
		flush();
		View[] games = new View[6];
		for (int i = 0; i < 6; i++) games[i] = pager("FragmentGameType").findViewWithTag("adv" + (i + 1));
		assertShownWhole((ViewGroup) root, games);
		click(pager("FragmentGameType").findViewWithTag("adv4"));
		// adv4 opens the store page of its game through a market URI.
		assertEquals("market://details?id=com.example.puzzle.cats", shadowOf(main).getNextStartedActivity().getDataString());
		// While this is on, Robolectric only starts activities that resolve; no handler resolves
		// the adv1 link, so nothing is recorded as started.
		shadowOf(main.getApplication()).checkActivities(true);
		click(pager("FragmentGameType").findViewWithTag("adv1"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Turned off again so later starts are recorded without resolution.
		shadowOf(main.getApplication()).checkActivities(false);

		click(root.findViewById(R.id.codeart));
		assertEquals(main.getString(R.string.www), shadowOf(main).getNextStartedActivity().getDataString());

		click(root.findViewById(R.id.btnClose));
		// Close finishes the activity rather than starting another one.
		assertTrue(main.isFinishing());
	}
}
