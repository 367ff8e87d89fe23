package com.brinonex.puzzle.seasons;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinonex.puzzle.seasons.classes.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Launches Main as the launcher does and walks the app's own screens by clicks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected PausedExecutorService background;
	protected ActivityController<Main> controller;
	protected Main main;

	@Before
	public void resetApp() {
		Settings.MUSIC_ENABLED = true;
		Settings.SOUND_ENABLED = true;
		Settings.PAGE_LEVEL1 = Settings.PAGE_LEVEL2 = 0;
		Settings.MODE_USUAL_LEVEL = Settings.MODE_PERSONAL_LEVEL = 0;
		Settings.IS_PREMIUM = false;
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void closeApp() {
		if (controller != null) controller.pause().stop().destroy();
	}

	protected Main launch() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		flush();
		return main;
	}

	/** Runs the queued AsyncTasks and the main looper until both are empty. */
	protected void flush() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
			flush();
		}
	}

	protected void click(View v) {
		v.performClick();
		flush();
	}

	protected Fragment fragment(String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The view that the fragment's onCreateView made (the support library may wrap it). */
	protected View screen(String tag) {
		View v = fragment(tag).getView();
		return v.getClass().getSimpleName().equals("NoSaveStateFrameLayout") ? ((ViewGroup) v).getChildAt(0) : v;
	}

	protected ViewPager pager(String tag) {
		return (ViewPager) screen(tag).findViewById(R.id.pager);
	}

	/** Opens a season from the game-type screen. */
	protected void openSeason(int tile) {
		ViewPager pager = pager("FragmentGameType");
		pager.setCurrentItem(tile / 2, false);
		flush();
		click(pager.findViewWithTag(tile));
	}

	/** Opens a winter picture at the given level; the test plays the device's part and creates the surface. */
	protected void startGame(int level, int preview) {
		launch();
		openSeason(0);
		click(screen("FragmentSelect").findViewWithTag(new String[] {"easy", "medium", "hard", "veryhard"}[level]));
		click(pager("FragmentSelect").findViewWithTag(preview));
		createSurface();
	}

	protected void createSurface() {
		ShadowSurfaceView surface = Shadow.extract(screen("FragmentGame").findViewById(R.id.gameView));
		for (SurfaceHolder.Callback cb : surface.getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getFakeSurfaceHolder());
		flush();
	}

	/** Waits for the engine's animation threads (fade, move, rotation, finish) to end. */
	protected void waitEngine() {
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && t.getClass().getName().startsWith("com.brinonex.puzzleengine.anim")));
		flush();
	}

	/** J2 on any screen: music and sound flip, their icons follow, the flags are saved, music stops. */
	protected void switchMusicAndSoundOff(View screen) {
		click(screen.findViewById(R.id.btnMusic));
		click(screen.findViewById(R.id.btnSound));
		assertFalse(Settings.MUSIC_ENABLED);
		assertFalse(Settings.SOUND_ENABLED);
		assertEquals(R.drawable.ic_music_off, drawableId((ImageView) screen.findViewById(R.id.btnMusic)));
		assertEquals(R.drawable.ic_sound_off, drawableId((ImageView) screen.findViewById(R.id.btnSound)));
		assertNull(field(Main.class, "musicPlayer"));
		assertFalse(prefs().getBoolean("music", true));
		assertFalse(prefs().getBoolean("sound", true));
	}

	protected SharedPreferences prefs() {
		return main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	protected static int drawableId(ImageView v) {
		return ((ShadowDrawable) Shadow.extract(v.getDrawable())).getCreatedFromResId();
	}

	protected static Bundle args(String tag, Main main) {
		return main.getSupportFragmentManager().findFragmentByTag(tag).getArguments();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
