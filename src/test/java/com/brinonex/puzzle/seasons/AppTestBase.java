/*
 * Shared base for the app's Robolectric tests: it resets the static Settings flags before each
 * test, routes AsyncTasks through a paused executor so background work runs only when a test asks
 * for it, and destroys the launched Main afterwards. Each UI helper ends with flush or waitEngine,
 * so assertions right after a click see a settled state. Screens are found by fragment tag and
 * private fields are read by reflection. Touch helpers turn board cells into coordinates from the
 * game view's SurfaceParam, and startGame and finishGame chain these into a full launch, picture
 * choice and solve.
 */
package com.brinonex.puzzle.seasons;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinonex.puzzle.seasons.classes.Settings;
import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;
import com.google.ads.AdView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Launches Main as the launcher does and walks the app's own screens by clicks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Holds AsyncTask work until flush runs it; resetApp installs it as the AsyncTask executor.
	 */
	protected PausedExecutorService background;
	protected ActivityController<Main> controller;
	protected Main main;

	@Before
	public void resetApp() {
		// Settings fields are static and outlive a test, so each one is set back before the next
		// test.
		Settings.MUSIC_ENABLED = true;
		Settings.SOUND_ENABLED = true;
		Settings.PAGE_LEVEL1 = Settings.PAGE_LEVEL2 = 0;
		Settings.MODE_USUAL_LEVEL = Settings.MODE_PERSONAL_LEVEL = 0;
		Settings.IS_PREMIUM = false;
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Gives every media source a length of 100 ms and no preparation delay, so media players
		// prepare right away.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void closeApp() {
		// Runs only when a test launched Main, ending it through pause, stop and destroy in
		// lifecycle order.
		if (controller != null) controller.pause().stop().destroy();
	}

	protected Main launch() {
		// setup takes the activity through create, start, resume and visible, as a launcher start
		// would.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		flush();
		return main;
	}

	/** Runs the queued AsyncTasks and the main looper until both are empty. */
	protected void flush() {
		// Background tasks may post results to the main looper, and idling the looper may queue
		// new tasks, so the loop repeats until runAll finds nothing left to run.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	protected void waitUntil(BooleanSupplier condition) {
		// Uses real time because the engine's animation threads are real threads; after 20 seconds
		// the wait fails.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Each 5 ms pause is followed by a flush, so results those threads post are handled
			// before the next check.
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
		// Matches the wrapper by simple class name; any other view is returned unchanged.
		return v.getClass().getSimpleName().equals("NoSaveStateFrameLayout") ? ((ViewGroup) v).getChildAt(0) : v;
	}

	protected ViewPager pager(String tag) {
		return (ViewPager) screen(tag).findViewById(R.id.pager);
	}

	/** Opens a season from the game-type screen. */
	protected void openSeason(int tile) {
		ViewPager pager = pager("FragmentGameType");
		// Tiles sit two to a pager page, so tile 5 is on page 2; that page is made current before
		// the tile is found by tag.
		pager.setCurrentItem(tile / 2, false);
		flush();
		click(pager.findViewWithTag(tile));
	}

	/** Opens a winter picture at the given level; the test plays the device's part and creates the surface. */
	protected void startGame(int level, int preview) {
		launch();
		openSeason(0);
		// Levels 0 to 3 pick the difficulty button by tag, from easy to veryhard.
		click(screen("FragmentSelect").findViewWithTag(new String[] {"easy", "medium", "hard", "veryhard"}[level]));
		click(pager("FragmentSelect").findViewWithTag(preview));
		createSurface();
	}

	protected void createSurface() {
		ShadowSurfaceView surface = Shadow.extract(screen("FragmentGame").findViewById(R.id.gameView));
		// Calls surfaceCreated on every registered callback with the fake holder, as a device
		// would when the surface appears.
		for (SurfaceHolder.Callback cb : surface.getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getFakeSurfaceHolder());
		flush();
	}

	/** Waits for the engine's animation threads (fade, move, rotation, finish) to end. */
	protected void waitEngine() {
		// Matches threads by class-name prefix, so any live thread from that engine package keeps
		// the wait going.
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
		// musicPlayer is a static field of Main, so it is read with the class as owner.
		assertNull(field(Main.class, "musicPlayer"));
		assertFalse(prefs().getBoolean("music", true));
		assertFalse(prefs().getBoolean("sound", true));
	}

	protected GameView gameView() {
		return (GameView) screen("FragmentGame").findViewById(R.id.gameView);
	}

	protected ArrayList<Puzzle> puzzles() {
		return field(fragment("FragmentGame"), "puzzles");
	}

	protected SurfaceParam surface() {
		return field(gameView(), "surfaceParam");
	}

	protected ViewGroup strip() {
		return (ViewGroup) screen("FragmentGame").findViewById(R.id.layoutPuzzles);
	}

	protected static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** A touch on the board at the centre of a cell. */
	protected void tap(int column, int row) {
		SurfaceParam sp = surface();
		// Centre of a cell: with startX 10, tileSize 100 and column 2, x = 10 + 200 + 50 = 260.
		float x = sp.startX + column * sp.tileSize + sp.tileSize / 2f, y = sp.startY + row * sp.tileSize + sp.tileSize / 2f;
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
		waitEngine();
	}

	/** Drags a placed piece on the board by whole cells. */
	protected void dragOnBoard(int column, int row, int dColumns) {
		SurfaceParam sp = surface();
		float x = sp.startX + column * sp.tileSize + sp.tileSize / 2f, y = sp.startY + row * sp.tileSize + sp.tileSize / 2f;
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		// The move and the release are dColumns tiles to the side on the same row; a negative
		// dColumns moves left.
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + dColumns * sp.tileSize, y));
		gameView().dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + dColumns * sp.tileSize, y));
		waitEngine();
	}

	/** Drags the strip's piece i out of the strip and drops it where the finger holds it over the cell. */
	protected void dragFromStrip(int i, int column, int row) {
		SurfaceParam sp = surface();
		Puzzle piece = puzzles().get(i);
		int padding = field(piece, "padding");
		// The finger holds the piece half a tile plus a fifth from its corner; with tileSize 100
		// that is 50 + 20 = 70.
		int hold = sp.tileSize / 2 + sp.tileSize / 5;
		// Raw screen x of the drop is the cell corner minus the piece's padding, plus 3 and the
		// hold offset; in orientation 1 the board's left offset is added as well.
		float rawX = sp.startX + column * sp.tileSize - padding + 3 + hold + (sp.orientation == 1 ? sp.left : 0);
		// y always adds the board's top offset.
		float rawY = sp.top + sp.startY + row * sp.tileSize - padding + 3 + hold;
		View scroll = screen("FragmentGame").findViewById(R.id.scroll);
		int[] at = new int[2];
		scroll.getLocationOnScreen(at);
		// The down event goes to the strip child at its own point (1, 1); the later events go to
		// the scroll view.
		strip().getChildAt(i).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			MotionEvent e = event(action, rawX, rawY);
			// Shifts the raw screen point by the scroll view's screen position, so the event
			// arrives in the scroll view's local coordinates.
			e.offsetLocation(-at[0], -at[1]);
			scroll.dispatchTouchEvent(e);
		}
		waitEngine();
	}

	protected void fadeIntoStrip() {
		// A tap on the board starts the pieces fading into the strip; the wait ends once every
		// piece has a strip child.
		tap(0, 0);
		waitUntil(() -> strip().getChildCount() == puzzles().size());
	}

	/** Drags every piece home from the strip and turns it upright. */
	protected void finishGame() {
		fadeIntoStrip();
		for (int i = 0; i < puzzles().size(); i++) {
			Puzzle p = puzzles().get(i);
			// The taps that follow repeat until the piece's angle is 0.
			dragFromStrip(i, p.fixedCol, p.fixedRow);
			while (p.angle != 0) tap(p.fixedCol, p.fixedRow);
		}
	}

	/** Each view lies whole in the window, clear of the screen's ad banner, and all of them are as wide as the first. */
	protected void assertShownWhole(ViewGroup screen, View... views) {
		View decor = main.getWindow().getDecorView();
		Rect window = new Rect(0, 0, decor.getWidth(), decor.getHeight()), ad = new Rect();
		// Takes the last AdView child as the banner; with none, the empty rect meets no view
		// inside the window.
		for (int i = 0; i < screen.getChildCount(); i++) if (screen.getChildAt(i) instanceof AdView) ad = onScreen(screen.getChildAt(i));
		for (View v : views) {
			Rect r = onScreen(v);
			assertTrue(v.getTag() + " lies at " + r, window.contains(r) && !Rect.intersects(r, ad));
			// Each width is compared with views[0], so the first view sets the expected width.
			assertEquals(v.getTag() + " width", views[0].getWidth(), v.getWidth());
		}
	}

	private static Rect onScreen(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	protected SharedPreferences prefs() {
		// The default shared preferences file is named after the package plus _preferences.
		return main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	protected static int drawableId(ImageView v) {
		// Reads back the resource id Robolectric recorded when the drawable was loaded.
		return ((ShadowDrawable) Shadow.extract(v.getDrawable())).getCreatedFromResId();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			// A Class owner means a static field read with a null instance; for any other owner,
			// only fields declared on its exact runtime class are found, not inherited ones.
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become assertion failures, so tests need not declare them.
			throw new AssertionError(e);
		}
	}
}
