/*
 * Covers puzzles made from the player's own photos, which tiles 4 and 5 of the game-type pager
 * open. MediaStoreRows is registered under the MediaStore authority before each test, so the app's
 * media-store queries and calls reach it. A query for image 7 returns the shared path, and a call
 * records its argument as the scanned path and answers with a fixed content URI. capture then acts
 * as the camera: it copies a resource photo to that path, optionally writes an EXIF orientation,
 * and returns RESULT_OK, after which the game grid is checked.
 */
package com.brinonex.puzzle.seasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;

import com.brinonex.puzzle.seasons.classes.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** J13, J14: a puzzle from the camera or the gallery. */
public class PhotoTest extends AppTestBase {

	/** The media store's part: image 7's row gives its path; a scanned file gets a content URI. */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Returned by every call; the camera intent must carry it as its output.
		 */
		static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");
		/**
		 * Static, so the test and the provider instance share them: each test sets path, and call
		 * writes scanned.
		 */
		static String path, scanned;

		@Override public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			// Only image 7 yields a row; any other id gives an empty cursor with the requested
			// columns.
			if (uri.getLastPathSegment().equals("7")) rows.addRow(new Object[] {path});
			return rows;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The argument is kept as the file path the camera later writes to.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void mediaStore() {
		Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
	}

	private static void copy(String photo, File to) throws Exception {
		// Photos come from the test classpath under /photos; an existing file is overwritten.
		try (InputStream in = PhotoTest.class.getResourceAsStream("/photos/" + photo)) {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The camera's part: it writes the capture where the intent says and answers OK. */
	private void capture(String photo, int exifOrientation) throws Exception {
		openSeason(4);
		// Opening tile 4 asks for a result from the camera intent.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(MediaStoreRows.SCANNED, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File file = new File(MediaStoreRows.scanned);
		// The capture path is puzzle-seasons.jpg at the top of external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "puzzle-seasons.jpg"), file);
		copy(photo, file);
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
			// Writes the orientation tag into the copied file before the result arrives.
			exif.saveAttributes();
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		flush();
		assertEquals(file.getPath(), fragment("FragmentGame").getArguments().getString("file"));
		// The game is played at the personal level set on the game-type screen.
		assertEquals(Settings.MODE_PERSONAL_LEVEL, fragment("FragmentGame").getArguments().getInt("level"));
	}

	private void assertGrid(int columns, int rows) {
		assertEquals(columns, (int) field(fragment("FragmentGame"), "columns"));
		assertEquals(rows, (int) field(fragment("FragmentGame"), "rows"));
		// Leaves the game, so the next capture starts from the game-type screen.
		click(screen("FragmentGame").findViewById(R.id.btnBack));
	}

	@Test
	public void cameraCaptureIsPlayedAtThePersonalLevel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		pager("FragmentGameType").setCurrentItem(2, false);
		flush();
		// btnMedium sets the personal level to 1.
		click(screen("FragmentGameType").findViewById(R.id.btnMedium));
		assertEquals(1, Settings.MODE_PERSONAL_LEVEL);
		capture("landscape.jpg", 0);
		// At level 1 a landscape photo gives 7 by 5 and a portrait one 5 by 7; a landscape photo
		// tagged as rotated 90 degrees counts as portrait.
		assertGrid(7, 5);
		capture("portrait.jpg", 0);
		assertGrid(5, 7);
		capture("landscape.jpg", ExifInterface.ORIENTATION_ROTATE_90);
		assertGrid(5, 7);

		openSeason(4);
		// A cancelled capture opens no game.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		flush();
		assertNull(fragment("FragmentGame"));
	}

	@Test
	public void galleryPickIsPlayedFromItsMediaStorePath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picked file lives in external storage, and its path is what the row for image 7
		// returns.
		MediaStoreRows.path = new File(Environment.getExternalStorageDirectory(), "picked.jpg").getPath();
		copy("portrait.jpg", new File(MediaStoreRows.path));
		launch();
		openSeason(5);
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// an image that the media store has no row for starts nothing
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		flush();
		assertNull(fragment("FragmentGame"));
		openSeason(5);
		gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		flush();
		assertEquals(MediaStoreRows.path, fragment("FragmentGame").getArguments().getString("file"));
		// The portrait photo at personal level 0, as reset before each test, gives 3 by 4.
		assertGrid(3, 4);
	}

	@Test
	public void withoutStorageTheCameraAndGalleryTilesDoNothing() {
		launch();
		openSeason(4);
		openSeason(5);
		// The mounted state is not set here, so neither tile asks for an activity result.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void finishedPhotoHasNoVoteNorRatePrompt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		// completed is 5, so this finish is the sixth, yet a photo game starts neither the vote
		// nor the rate screen.
		prefs().edit().putInt("completed", 5).commit();
		capture("landscape.jpg", 0);
		// Drops the recorded camera intent and anything else, so the final check sees only what
		// the finish starts.
		shadowOf(main).clearNextStartedActivities();
		// capture does not create the game surface, so it is created here before playing.
		createSurface();
		finishGame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, screen("FragmentGame").findViewById(R.id.btnVote).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
