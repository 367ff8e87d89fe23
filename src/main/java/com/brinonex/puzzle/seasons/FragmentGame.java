/*
 * Runs one jigsaw round as a retained fragment: it reads the chosen picture's size and EXIF
 * rotation, picks a column and row count for the difficulty level, and draws a greyed copy of the
 * picture as the backdrop. When the GameView reports its surface through onSurfaceDone, a
 * background task scales and crops the picture to the grid, cuts one masked, shadowed bitmap per
 * cell, and hands the list to the GameView. The GameView then calls back through the IFragmentGame
 * methods to fill the selector strip, hide or restore strip entries and play sounds. Touches that
 * drag a piece out of the strip are forwarded to the GameView. The file value decides the source:
 * a value with a slash is read from the file system, and anything else is opened as an asset.
 */
package com.brinonex.puzzle.seasons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinonex.puzzle.seasons.classes.Grid;
import com.brinonex.puzzle.seasons.classes.Pattern;
import com.brinonex.puzzle.seasons.classes.Settings;
import com.brinonex.puzzle.seasons.util.HttpSend;
import com.brinonex.puzzle.seasons.util.Util;
import com.brinonex.puzzleengine.GameView;
import com.brinonex.puzzleengine.classes.IFragmentGame;
import com.brinonex.puzzleengine.classes.ILockableScrollView;
import com.brinonex.puzzleengine.classes.Puzzle;
import com.brinonex.puzzleengine.classes.SurfaceParam;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FragmentGame extends Fragment implements IFragmentGame {

	public final static String TAG = "FragmentGame";
	/**
	 * Static, so every instance shares it; it is built once in onActivityCreated and nulled in
	 * onDestroy so the next round rebuilds it.
	 */
	private static Drawable background;
	private Activity activity;
	private Bitmap bitmapHint;
	private GameView gameView;
	private ImageView bgView, hintImage;
	private ILockableScrollView scroll;
	private View layoutHint;
	private ProgressBar progress;
	private FrameLayout layoutIcons;
	private AdView adView;
	private LinearLayout layoutPuzzles;
	private AsyncSendVote voteTask;
	private ArrayList<Puzzle> puzzles;
	private HashMap<String, Bitmap> patterns;
	private Animation animZoomIn, animZoomOut;
	private SurfaceParam surfaceParam;
	private ImageButton btnMusic, btnSound, btnBack, btnHint, btnVote;

	private int exifRotation;
	private int patternPadding;
	private int patternWidth;
	private String file;
	private String patternPath;
	private int columns, rows;
	/**
	 * Selector index of the strip entry last pressed, read from the view tag; touchScroll passes
	 * it to the GameView when a drag leaves the strip.
	 */
	private int touchedPuzzleID;
	/**
	 * True while a drag that started in the strip is being forwarded to the GameView; it makes
	 * touchScroll consume events so the strip stops scrolling.
	 */
	private boolean isMoving;
	private boolean isGameFinished;
	/**
	 * Set when the hint overlay is closed so that the next onSurfaceDone, caused by the game view
	 * becoming visible again, is skipped instead of rebuilding the pieces.
	 */
	private boolean isSurfaceVisibilityChanged;
	/**
	 * True when a retained instance already holds pieces that have been moved, so the pieces are
	 * redrawn into the existing Puzzle objects instead of being replaced.
	 */
	private boolean isRestored;
	private int layoutTopBottomHeight;

	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		activity = _activity;
		
		// Keeps this instance and its fields, such as puzzles, surfaceParam, columns and rows,
		// across activity recreation; only the views are inflated again.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game, container, false);

		bgView = (ImageView) v.findViewById(R.id.bg);

		gameView = (GameView) v.findViewById(R.id.gameView);
		gameView.setDark();

		scroll = (ILockableScrollView) v.findViewById(R.id.scroll);
		((FrameLayout) scroll).setOnTouchListener(touchScroll);

		btnMusic = (ImageButton) v.findViewById(R.id.btnMusic);
		btnMusic.setOnClickListener(buttonClick);
		btnMusic.setOnTouchListener(buttonTouch);
		btnMusic.setImageResource(Settings.MUSIC_ENABLED ? R.drawable.ic_music_on : R.drawable.ic_music_off);

		btnSound = (ImageButton) v.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(buttonClick);
		btnSound.setOnTouchListener(buttonTouch);
		btnSound.setImageResource(Settings.SOUND_ENABLED ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);

		btnBack = (ImageButton) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(buttonClick);
		btnBack.setOnTouchListener(buttonTouch);

		btnHint = (ImageButton) v.findViewById(R.id.btnHint);
		btnHint.setOnClickListener(buttonClick);
		btnHint.setOnTouchListener(buttonTouch);

		btnVote = (ImageButton) v.findViewById(R.id.btnVote);
		btnVote.setOnClickListener(buttonClick);
		btnVote.setOnTouchListener(buttonTouch);

		hintImage = (ImageView) v.findViewById(R.id.hintImage);
		hintImage.setOnClickListener(hintImageClick);

		layoutHint = v.findViewById(R.id.layoutHint);
		layoutPuzzles = (LinearLayout) v.findViewById(R.id.layoutPuzzles);
		layoutIcons = (FrameLayout) v.findViewById(R.id.layoutIcons);

		progress = (ProgressBar) v.findViewById(R.id.progress);

		if (!Settings.IS_PREMIUM) {
			AdSize adSize;
			
			if (Util.isTablet(getActivity())) {
				adSize = AdSize.IAB_LEADERBOARD;
			}
			else {
				adSize = AdSize.BANNER;
			}
			
			// A retained instance can still hold the banner from an earlier view hierarchy, so
			// that banner is destroyed before a new one is made.
			if (adView != null) adView.destroy();
			adView = new AdView(getActivity(), adSize, "YOUR_AD_UNIT_ID");
			// The layout resource can give layoutHint a different root type, so the banner is
			// added at the top either way.
			if (layoutHint instanceof LinearLayout) {
				((LinearLayout) layoutHint).addView(adView, 0);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				((FrameLayout) layoutHint).addView(adView, params);
			}
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!Settings.IS_PREMIUM) {
			// Relies on onCreateView having created adView under the same premium check.
			adView.loadAd(new AdRequest());
		}

		animZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		animZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);

		// On recreation, any piece whose current column or row differs from its fixed one marks
		// the round as in progress. The loop cannot clear the flag again.
		if (puzzles != null) {
			for (Puzzle item : puzzles) {
				if (!(item.fixedCol == item.getColumn() && item.fixedRow == item.getRow())) {
					isRestored = true;
					break;
				}
			}
		}

		// Each Grid carries a ratio and a column and row count, which the nearest-ratio search
		// below reads; level 0 to 2 selects a list and any other level selects the last one.
		easyGrid = new ArrayList<Grid>();
		easyGrid.add(new Grid(0.75f, 4, 3));
		easyGrid.add(new Grid(0.60f, 5, 3));
		easyGrid.add(new Grid(0.80f, 5, 4));

		mediumGrid = new ArrayList<Grid>();
		mediumGrid.add(new Grid(0.66f, 6, 4));
		mediumGrid.add(new Grid(0.83f, 6, 5));
		mediumGrid.add(new Grid(0.57f, 7, 4));
		mediumGrid.add(new Grid(0.71f, 7, 5));

		hardGrid = new ArrayList<Grid>();
		hardGrid.add(new Grid(0.85f, 7, 6));
		hardGrid.add(new Grid(0.625f, 8, 5));
		hardGrid.add(new Grid(0.75f, 8, 6));

		veryHardGrid = new ArrayList<Grid>();
		veryHardGrid.add(new Grid(0.625f, 9, 7));

		file = getArguments().getString("file");
		int level = getArguments().getInt("level");

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the picture's dimensions are decoded here; no pixels are loaded.
		opts.inJustDecodeBounds = true;
		ArrayList<Grid> currentGrid;

		try {
			// EXIF orientation is read only for file-system pictures. Orientations other than the
			// three rotations leave exifRotation at 0, and an unreadable file is silently ignored.
			if (file.contains("/")) {
				ExifInterface exif;
				try {
					exif = new ExifInterface(file);
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						exifRotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						exifRotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						exifRotation = 270;
						break;
					}
				} catch (IOException e) {
				}
				BitmapFactory.decodeFile(file, opts);
			} else {
				InputStream in = getActivity().getAssets().open(file);
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
			}

			if (level == 0) {
				currentGrid = easyGrid;
			} else if (level == 1) {
				currentGrid = mediumGrid;
			} else if (level == 2) {
				currentGrid = hardGrid;				
			} else {
				currentGrid = veryHardGrid;
			}

			// The short side over the long side, so the value is at most 1 whatever the
			// orientation. For example, a 1200×900 picture gives 0.75.
			float ratio = (float) Math.min(opts.outHeight, opts.outWidth)
					/ Math.max(opts.outHeight, opts.outWidth);
			float diff = 1;
			// Keeps the entry with the smallest distance to the picture's ratio. Because a
			// strictly smaller distance is needed to replace it, a tie keeps the earlier entry. If
			// the decode failed, columns and rows keep their previous values.
			for (Grid item : currentGrid) {
				if (Math.abs(ratio - item.ratio) < diff) {
					diff = Math.abs(ratio - item.ratio);
					columns = item.columns;
					rows = item.rows;
				}
			}							
			
			// The lists describe landscape grids, so a portrait picture, or one stored sideways
			// according to EXIF, swaps columns and rows. A picture that is both taller than wide
			// and tagged 90° is swapped only once.
			if (opts.outHeight > opts.outWidth || exifRotation == 90 || exifRotation == 270) {
				int temp = rows;
				rows = columns;
				columns = temp;
			}			

		} catch (IOException e) {
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int scale = 1;
		// Large and extra-large screens double the 60dp icon bar, giving 120dp.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			scale = 2;
		}

		layoutTopBottomHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60 * scale, metrics);

		LinearLayout.LayoutParams params;
		// In landscape the icon bar and the strip become vertical columns of that width. In
		// portrait they become horizontal bars of that height.
		if (metrics.widthPixels > metrics.heightPixels) {
			params = new LinearLayout.LayoutParams(layoutTopBottomHeight, LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutTopBottomHeight);
		}

		if (background == null) {
			// Only the first instance decodes the backdrop; later calls reuse the static drawable
			// until onDestroy clears it.
			background = getImageForScreen(metrics.widthPixels, metrics.heightPixels, file);
		}

		bgView.setImageDrawable(background);

		layoutIcons.setLayoutParams(params);

		scroll.setLayoutParams(params);

		gameView.setScreenParam(metrics.widthPixels, metrics.heightPixels, columns, rows);
		gameView.setFragmentGame(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adView != null) {
			adView.destroy();
		}

		if (bitmapHint != null) {
			bitmapHint.recycle();
			bitmapHint = null;
		}

		// Detaches the backdrop bitmap from the view before the static reference is dropped.
		bgView.setImageResource(0);

		if (puzzles != null) {
			puzzles.clear();
		}

		background = null;
	}

	/**
	 * Frees the hint and every piece bitmap but keeps the Puzzle objects in the list.
	 */
	public void clearAll() {
		if (bitmapHint != null) {
			bitmapHint.recycle();
			bitmapHint = null;
		}

		bgView.setImageResource(0);

		if (puzzles != null) {
			for (Puzzle item : puzzles) {
				if (item.image != null) {
					item.image.recycle();
					item.image = null;
				}
			}
		}
	}

	@Override
	public void onSurfaceDone(SurfaceParam _surfaceParam) {
		boolean isRotated = false;

		if (surfaceParam != null && surfaceParam.orientation != _surfaceParam.orientation) {
			isRotated = true;
		}

		surfaceParam = _surfaceParam;

		// The surface event that follows closing the hint overlay only resets the flag, so the
		// pieces already in place are kept.
		if (isSurfaceVisibilityChanged) {
			isSurfaceVisibilityChanged = false;
		} else if (puzzles == null || isRestored || isRotated) {
			// A tenth of each dimension is left as margin, and the smaller fit wins. For example,
			// a 1920×1080 surface with 4 columns and 3 rows gives 432 and 324, so tileSize is 324.
			int size1 = (int) ((surfaceParam.width - surfaceParam.width / 10f) / columns);
			int size2 = (int) ((surfaceParam.height - surfaceParam.height / 10f) / rows);
			surfaceParam.tileSize = Math.min(size1, size2);

			// Picks the pattern asset folder for the tile size, together with that set's margin
			// and width in pixels. A 324-pixel tile uses the 450 set with 60 and 330.
			if (surfaceParam.tileSize <= 150) {
				patternPath = "patterns/150/";
				patternPadding = 21;
				patternWidth = 108;
			} else if (surfaceParam.tileSize <= 300) {
				patternPath = "patterns/300/";
				patternPadding = 40;
				patternWidth = 220;
			} else if (surfaceParam.tileSize <= 450) {
				patternPath = "patterns/450/";
				patternPadding = 60;
				patternWidth = 330;
			} else {
				patternPath = "patterns/600/";
				patternPadding = 80;
				patternWidth = 440;
			}

			// Clears the old strip entries; displaySelector or displaySelectorRestored fills the
			// strip again.
			layoutPuzzles.removeAllViews();

			new CreatePuzzlesTask().execute();
		}
	}

	private class CreatePuzzlesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The picture is decoded again here because the surface, and so the target size, may
			// have changed since onActivityCreated.
			opts.inJustDecodeBounds = true;
			Bitmap bitmap;
			int scaleFactor;

			try {
				if (file.contains("/")) {
					BitmapFactory.decodeFile(file, opts);
				} else {
					InputStream in = getActivity().getAssets().open(file);
					BitmapFactory.decodeStream(in, null, opts);
					in.close();
				}

				// Centres the grid on the surface. For example, (1920 - 324×4)/2 gives 312.
				surfaceParam.startX = (surfaceParam.width - surfaceParam.tileSize * columns) / 2;
				surfaceParam.startY = (surfaceParam.height - surfaceParam.tileSize * rows) / 2;

				int targetWidth = surfaceParam.tileSize * columns;
				int targetHeight = surfaceParam.tileSize * rows;

				// The decoded picture is not yet rotated, so for a rotated picture its width is
				// compared with the target height. Integer division gives 0 when the picture is
				// smaller than the target, and BitmapFactory treats that like 1.
				if (exifRotation != 0) {
					scaleFactor = Math.min(opts.outWidth / targetHeight, opts.outHeight / targetWidth);
				} else {
					scaleFactor = Math.min(opts.outWidth / targetWidth, opts.outHeight / targetHeight);
				}

				opts.inJustDecodeBounds = false;
				opts.inSampleSize = scaleFactor;
				opts.inPurgeable = true;
				if (file.contains("/")) {
					bitmap = BitmapFactory.decodeFile(file, opts);
				} else {
					InputStream in = getActivity().getAssets().open(file);
					bitmap = BitmapFactory.decodeStream(in, null, opts);
					in.close();
				}

				// Dividing by the smaller factor makes both sides at least the target size. For
				// example, 1600×1200 for a 1296×972 target gives 1.2346 on both axes, which lands
				// exactly on the target.
				float kx = (1f * bitmap.getWidth() / targetWidth);
				float ky = (1f * bitmap.getHeight() / targetHeight);
				float ratio = Math.min(kx, ky);
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);

				if (exifRotation != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(exifRotation);

					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}

				// Rounding can leave a side a pixel short, which is fixed by stretching. Larger
				// results are cropped around the centre so the grid shows the middle of the
				// picture.
				if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
					if (bitmap.getWidth() < targetWidth || bitmap.getHeight() < targetHeight) {
						bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
					} else {
						int startX = 0, startY = 0;
						if (bitmap.getWidth() != targetWidth) {
							startX = (bitmap.getWidth() - targetWidth) / 2;
						}
						if (bitmap.getHeight() != targetHeight) {
							startY = (bitmap.getHeight() - targetHeight) / 2;
						}

						bitmap = Bitmap.createBitmap(bitmap, startX, startY, targetWidth, targetHeight);
					}
				}

				// The hint must be created first; createGrid then receives the asset folder before
				// fillPuzzles hands the pieces to the GameView.
				createHintImage(bitmap);
				gameView.createGrid(getActivity(), patternPath);
				fillPuzzles(bitmap);
			} catch (Throwable e) {
				Log.e(TAG, "create puzzles error");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.setVisibility(View.GONE);

			hintImage.setImageBitmap(bitmapHint);
		}
	}

	private void createPattern(String pattern) {
		// The margin by which each pattern extends past the tile on every side, scaled from the
		// asset set's proportion. For example, 60×324/330 gives 58, so patternSize is 324 + 116 =
		// 440.
		int padding = (int) ((patternPadding * surfaceParam.tileSize) / (float) patternWidth);
		int patternSize = surfaceParam.tileSize + padding * 2;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap;
		int scaleFactor;

		try {
			InputStream in = getActivity().getAssets().open(patternPath + pattern + ".png");
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			// Subsamples by a whole factor first; the matrix below then brings the width to
			// exactly patternSize.
			scaleFactor = opts.outWidth / patternSize;

			opts.inDither = false;
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scaleFactor;
			opts.inPurgeable = true;
			in = getActivity().getAssets().open(patternPath + pattern + ".png");
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();

			float ratio = (float) patternSize / bitmap.getWidth();

			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// If anything fails, no entry is stored, and fillPuzzles's later lookup of that name
			// fails in its own way.
			patterns.put(pattern, bitmap);

		} catch (Throwable e) {
		}
	}

	private void fillPuzzles(Bitmap image) {
		int padding = (int) ((patternPadding * surfaceParam.tileSize) / (float) patternWidth);
		int patternSize = surfaceParam.tileSize + padding * 2;

		// A cache that is rebuilt on every run, so each pattern name is decoded once per run and
		// then released at the end.
		patterns = new HashMap<String, Bitmap>();
		Pattern pattern;

		if (!isRestored) {
			puzzles = new ArrayList<Puzzle>();
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_IN keeps picture pixels only where the pattern drawn first is opaque, which cuts the
		// piece outline out of the rectangular crop.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		Paint pBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
		pBitmap.setAntiAlias(true);
		pBitmap.setFilterBitmap(true);
		pBitmap.setDither(true);

		// Walks the grid column by column; the i, j pair is both the cell and the key getPuzzle
		// uses on a restored round.
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				pattern = getPattern(i, j, padding);

				if (!patterns.containsKey(pattern.patternName)) {
					createPattern(pattern.patternName);
				}

				Bitmap puzzle = Bitmap.createBitmap(patterns.get(pattern.patternName).getWidth(), patterns.get(pattern.patternName).getHeight(), Bitmap.Config.ARGB_8888);

				try {
					Canvas canvas = new Canvas(puzzle);

					// For a cell with a neighbour to the left or above, the crop starts one margin
					// earlier so the overhang shows the neighbouring picture. Border cells instead
					// shift the drawing by paddingImageX or paddingImageY so that the empty margin
					// stays outside the picture.
					int startX = surfaceParam.tileSize * i - pattern.paddingTileX;
					int startY = surfaceParam.tileSize * j - pattern.paddingTileY;
					// Clips the crop at the picture's right and bottom edges, so the last column
					// and row take only what is left.
					int width = (startX + patternSize) <= image.getWidth() ? patternSize : image.getWidth() - startX;
					int height = (startY + patternSize) <= image.getHeight() ? patternSize : image.getHeight() - startY;

					canvas.drawBitmap(patterns.get(pattern.patternName), 0, 0, pBitmap);
					canvas.drawBitmap(Bitmap.createBitmap(image, startX, startY, width, height), pattern.paddingImageX, pattern.paddingImageY, paint);

				} catch (Throwable e) {
				}

				// The outer blur of the piece's alpha, drawn at half opacity, is placed under the
				// piece, which is itself drawn 3 pixels lower and to the right, giving a drop
				// shadow.
				BlurMaskFilter blurFilter = new BlurMaskFilter(3, Blur.OUTER);
				Paint shadowPaint = new Paint();
				shadowPaint.setMaskFilter(blurFilter);

				int[] offsetXY = new int[2];
				Bitmap shadowImage = puzzle.extractAlpha(shadowPaint, offsetXY);
				Bitmap shadowBitmap = Bitmap.createBitmap(shadowImage.getWidth(), shadowImage.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas c = new Canvas(shadowBitmap);
				Paint ptemp = new Paint(Paint.ANTI_ALIAS_FLAG);
				ptemp.setAlpha(128);

				c.drawBitmap(shadowImage, 0, 0, ptemp);
				c.drawBitmap(puzzle, 3, 3, pBitmap);

				if (!isRestored) {
					Puzzle item = new Puzzle(i, j, 0, shadowBitmap);
					item.createImage(surfaceParam.tileSize, padding);
					puzzles.add(item);
				} else {
					// Reuses the Puzzle already stored for this fixed cell, so moved positions
					// survive and only the bitmap is replaced.
					Puzzle item = getPuzzle(i, j);
					item.image = shadowBitmap;
					item.createImage(surfaceParam.tileSize, padding);
				}
			} // rows
		} // columns

		patterns.clear();
		patterns = null;

		// A new round waits for the GameView to call displaySelector; a restored one rebuilds the
		// strip directly, keeping the list order.
		if (isRestored) {
			displaySelectorRestored();
		}

		// Runs on the background thread of CreatePuzzlesTask.
		gameView.loadPuzzles(puzzles, isRestored);
	}

	private void createHintImage(Bitmap image) {
		// Same size as the grid, with a light grey frame one thirtieth of its width. For example,
		// a width of 1296 gives a 43-pixel frame.
		bitmapHint = Bitmap.createBitmap(columns * surfaceParam.tileSize, rows * surfaceParam.tileSize, Bitmap.Config.ARGB_8888);
		bitmapHint.eraseColor(0xFFEEEEEE);

		int padding = bitmapHint.getWidth() / 30;

		Canvas canvas = new Canvas(bitmapHint);
		image = Bitmap.createScaledBitmap(image, bitmapHint.getWidth() - padding * 2, bitmapHint.getHeight() - padding * 2, true);
		canvas.drawBitmap(image, padding, padding, new Paint(Paint.ANTI_ALIAS_FLAG));

		int scale = 1;
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			scale = 2;
		}

		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10 * 2 * scale, getResources().getDisplayMetrics());
		float textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10 * 2 * scale, getResources().getDisplayMetrics());
		Typeface typeface = Typeface.DEFAULT_BOLD;

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xCCFFFFFF);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		textPaint.setShadowLayer(2, 1, 1, Color.BLACK);

		// Bundled asset pictures get the app name in the bottom-left corner; pictures from the
		// file system do not.
		if (!file.contains("/")) {
			canvas.drawText(getString(R.string.app_name), textPadding, bitmapHint.getHeight() - textPadding, textPaint);
		}
	}

	/**
	 * Chooses the piece shape from the cell's edge position and the parity of i and j, so
	 * neighbouring cells alternate shapes. It also records which sides get padding: image padding
	 * where no neighbour exists and tile padding where one does.
	 */
	private Pattern getPattern(int i, int j, int padding) {
		Pattern pattern = new Pattern();

		if (i == 0) { // left border
			// The inner i == 0 test is always true here, so only j decides the corner. Every
			// first-column cell is handled in this branch.
			if (i == 0 && j == 0) { // left-top corner
				pattern.patternName = "puzzle_left_top";
				pattern.paddingImageY = padding;
				pattern.paddingImageX = padding;
			} else if (j + 1 == rows) { // left-bottom corner
				pattern.patternName = j % 2 == 0 ? "puzzle_left_bottom1" : "puzzle_left_bottom2";
				pattern.paddingTileY = padding;
				pattern.paddingImageX = padding;
			} else {
				if (j % 2 == 0) {
					pattern.patternName = "puzzle_left_h";
					pattern.paddingTileY = padding;
					pattern.paddingImageX = padding;
				} else {
					pattern.patternName = "puzzle_left_v";
					pattern.paddingTileY = padding;
					pattern.paddingImageX = padding;
				}
			}
		} else if (j == 0 && i > 0 && i + 1 < columns) { // top border, not a
															// corner

			pattern.paddingImageY = padding;
			pattern.paddingTileX = padding;

			if (i % 2 == 0) {
				pattern.patternName = "puzzle_top_h";
			} else {
				pattern.patternName = "puzzle_top_v";
			}
		} else if (i + 1 == columns) { // right border

			// The first row of the last column is a corner here because the top-border branch
			// above excludes the last column.
			if (j == 0) { // right-top corner
				pattern.paddingImageY = padding;
				pattern.paddingTileX = padding;
				pattern.patternName = i % 2 == 0 ? "puzzle_right_top2" : "puzzle_right_top1";
			} else if (j + 1 == rows) { // right-bottom corner
				if (i % 2 == 0) {
					pattern.patternName = j % 2 == 0 ? "puzzle_right_bottom1" : "puzzle_right_bottom2";
				} else {
					pattern.patternName = j % 2 == 0 ? "puzzle_right_bottom2" : "puzzle_right_bottom1";
				}
				pattern.paddingTileX = padding;
				pattern.paddingTileY = padding;
			} else { // other right border
				if (i % 2 == 0) {
					pattern.paddingTileX = padding;
					pattern.paddingTileY = padding;
					pattern.patternName = j % 2 == 0 ? "puzzle_right_h" : "puzzle_right_v";
				} else {
					pattern.paddingTileX = padding;
					pattern.paddingTileY = padding;
					pattern.patternName = j % 2 == 0 ? "puzzle_right_v" : "puzzle_right_h";
				}
			}
		} else if (j + 1 == rows && i > 0 && i + 1 < columns) { // bottom
																// border

			pattern.paddingTileY = padding;
			pattern.paddingTileX = padding;

			if (j % 2 == 0) {
				pattern.patternName = i % 2 == 0 ? "puzzle_bottom_h" : "puzzle_bottom_v";
			} else {
				pattern.patternName = i % 2 == 0 ? "puzzle_bottom_v" : "puzzle_bottom_h";
			}
		} else { // center
			pattern.paddingTileY = padding;
			pattern.paddingTileX = padding;

			if (i % 2 == 0) {
				pattern.patternName = j % 2 == 0 ? "puzzle_center_h" : "puzzle_center_v";
			} else {
				pattern.patternName = j % 2 == 0 ? "puzzle_center_v" : "puzzle_center_h";
			}
		}

		return pattern;
	}

	/**
	 * Linear search by fixed cell; returns null when no piece has that cell.
	 */
	private Puzzle getPuzzle(int col, int row) {
		Puzzle res = null;

		for (Puzzle item : puzzles) {
			if (item.fixedCol == col && item.fixedRow == row) {
				res = item;
				break;
			}
		}

		return res;
	}

	@Override
	public void displaySelector() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shuffles the shared list in place, so list index, selector index, view tag and
				// strip child position all match afterwards.
				Collections.shuffle(puzzles);

				for (int i = 0; i < puzzles.size(); i++) {
					puzzles.get(i).setSelector(i);
					puzzles.get(i).rotate();

					View v = activity.getLayoutInflater().inflate(R.layout.item_puzzle_selector, null);
					((ImageView) v.findViewById(R.id.image)).setImageBitmap(puzzles.get(i).image);

					v.setOnTouchListener(touchPuzzle);
					v.setTag(i);

					layoutPuzzles.addView(v);
				}
			}
		});
	}

	private void displaySelectorRestored() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutPuzzles.removeAllViews();

				if (puzzles != null) {
					for (int i = 0; i < puzzles.size(); i++) {
						puzzles.get(i).setSelector(i);

						View v = activity.getLayoutInflater().inflate(R.layout.item_puzzle_selector, null);
						((ImageView) v.findViewById(R.id.image)).setImageBitmap(puzzles.get(i).image);
						v.setOnTouchListener(touchPuzzle);
						v.setTag(i);
						if (puzzles.get(i).isVisible()) {
							v.setVisibility(View.GONE);
						}

						layoutPuzzles.addView(v, i);
					}
				}
			}
		});
	}

	@Override
	public void hidePuzzle(int pos) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// pos is a strip child position, which matches the piece's index in puzzles as set
				// by the selector builders.
				layoutPuzzles.getChildAt(pos).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void restorePuzzle(int pos) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (layoutPuzzles.getChildCount() > 0) {
					layoutPuzzles.getChildAt(pos).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean isGameFinished() {
		return isGameFinished;
	}

	@Override
	public void puzzleComplete() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Main.getInstance().playFinish();

				isGameFinished = true;

				if (!file.contains("/")) {
					btnHint.setVisibility(View.INVISIBLE);
					btnVote.setVisibility(View.VISIBLE);

					// Reads the app's default preferences file.
					SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);

					// vote
					if (!settings.getBoolean("vote", false)) {
						SharedPreferences.Editor settingsEditor = settings.edit();
						settingsEditor.putBoolean("vote", true);
						settingsEditor.commit();

						Intent intent = new Intent(getActivity(), Vote.class);
						startActivity(intent);
					}

					// rate
					if (!settings.getBoolean("rated", false)) {
						int completed = settings.getInt("completed", 0);
						completed++;

						SharedPreferences.Editor settingsEditor = settings.edit();
						settingsEditor.putInt("completed", completed);
						settingsEditor.commit();

						// Until "rated" is set, every completion is counted. The rate screen
						// appears on the 6th, 9th, 12th and later multiples of 3 when a network is
						// available, a second after the finish sound.
						if (Util.checkNetwork(getActivity()) && (completed > 5) && (completed % 3 == 0)) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(getActivity(), Rate.class);
									startActivity(intent);
								}
							}, 1000);
						}
					}
				}
			}
		});
	}

	@Override
	public void newPosition() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Main.getInstance().playClick(R.raw.drop);
			}
		});
	}

	@Override
	public void wrongPosition() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Main.getInstance().playClick(R.raw.wrong);
			}
		});
	}

	@Override
	public void restorePosition() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Main.getInstance().playClick(R.raw.restore);
			}
		});
	}

	@Override
	public int getLayoutTopBottomHeight() {
		return layoutTopBottomHeight;
	}

	public void animateBackKey() {
		// Chains zoom-out after zoom-in once, then removes the listener so later uses of
		// animZoomIn by buttonTouch do not retrigger it.
		animZoomIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animZoomIn.setAnimationListener(null);
				btnBack.startAnimation(animZoomOut);
			}
		});

		btnBack.startAnimation(animZoomIn);
	}

	private Drawable getImageForScreen(int width, int height, String file) {
		// The backdrop is decoded at two thirds of the screen size, since it is shown faded
		// anyway.
		width = (int) (width / 1.5f);
		height = (int) (height / 1.5f);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		int scaleFactor;

		try {
			if (file.contains("/")) {
				BitmapFactory.decodeFile(file, opts);
			} else {
				InputStream in = activity.getAssets().open(file);
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
			}

			// Matches the picture's width to the screen's longer side, whichever orientation the
			// screen is in.
			if (width > height) {
				scaleFactor = Math.min(opts.outWidth / width, opts.outHeight / height);
			} else {
				scaleFactor = Math.min(opts.outWidth / height, opts.outHeight / width);
			}

			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scaleFactor;
			opts.inPurgeable = true;
			if (file.contains("/")) {
				bitmap = BitmapFactory.decodeFile(file, opts);
			} else {
				InputStream in = activity.getAssets().open(file);
				bitmap = BitmapFactory.decodeStream(in, null, opts);
				in.close();
			}

			float kx = (1f * bitmap.getWidth() / width);
			float ky = (1f * bitmap.getHeight() / height);
			// Scales by the smaller factor, as in CreatePuzzlesTask, so the result covers the
			// reduced screen size.
			float ratio = Math.min(kx, ky);
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);

			bitmap = toGrayscale(bitmap);

		} catch (Throwable e) {
			Log.e(TAG, "error: getImageForScreen");
		}

		return new BitmapDrawable(getResources(), bitmap);
	}

	public Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		// Draws the desaturated picture at alpha 55 of 255 over white, about 22 percent strength,
		// giving a pale grey image with no alpha channel.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		c.drawColor(Color.WHITE);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		paint.setAlpha(55);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	private class AsyncSendVote extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = null;
			try {
				url = String.format(getString(R.string.vote), URLEncoder.encode(Util.encrypt(
						Util.getDeviceID(getActivity(), false)), "UTF-8"), file);
			} catch (Exception e) {
			}

			HttpSend httpSend = new HttpSend(url);

			return httpSend.sendGet();
		}

		@Override
		protected void onPostExecute(String result) {
			// The request can finish after the fragment is detached, when no toast context exists.
			if (isAdded()) {
				// A null result or the reply "-1" counts as failure.
				Toast.makeText(getActivity(), (result != null && !result.equals("-1")) ? R.string.vote_ok : R.string.vote_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	private OnTouchListener touchPuzzle = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchedPuzzleID = Integer.parseInt(v.getTag().toString());
				break;
			}
			// Returning false lets the strip keep scrolling; only the index is recorded.
			return false;
		}
	};

	private OnTouchListener touchScroll = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isMoving) {
				// Recreates each event at raw screen coordinates so the GameView can place the
				// piece under the finger, whatever the strip's offset.
				MotionEvent eventNew = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, event.getAction(), event.getRawX(), event.getRawY(), 0);
				gameView.dispatchTouchEvent(eventNew);
				eventNew.recycle();
			}

			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			// The forwarding above runs before this reset, so the GameView still receives the lift
			// that ends the drag.
			case MotionEvent.ACTION_UP: {
				isMoving = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// a piece dragged out of the selector is handed over to the game view
				if ((event.getX() < 0 || event.getY() < 0) && !isMoving) {
					isMoving = true;
					gameView.touchFromParent(event.getRawX(), event.getRawY(), touchedPuzzleID);
				}
				break;
			}
			}

			return isMoving;
		}
	};

	private OnClickListener buttonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The buttons are told apart by their view tags from the layout, not by their IDs.
			String value = v.getTag().toString();

			if (value.equals("back")) {
				getActivity().onBackPressed();
			} else if (value.equals("music")) {
				Settings.MUSIC_ENABLED = !Settings.MUSIC_ENABLED;
				btnMusic.setImageResource(Settings.MUSIC_ENABLED ? R.drawable.ic_music_on : R.drawable.ic_music_off);

				Main.getInstance().saveSettings(Settings.MUSIC_SETTINGS, Settings.MUSIC_ENABLED);
				Main.getInstance().musicStartStop();
			} else if (value.equals("sound")) {
				Settings.SOUND_ENABLED = !Settings.SOUND_ENABLED;
				btnSound.setImageResource(Settings.SOUND_ENABLED ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);

				Main.getInstance().saveSettings(Settings.SOUND_SETTINGS, Settings.SOUND_ENABLED);
			} else if (value.equals("hint")) {
				gameView.setVisibility(View.INVISIBLE);
				// Hiding the game view changes its surface visibility, which is why closing the
				// overlay sets isSurfaceVisibilityChanged.
				layoutHint.setVisibility(View.VISIBLE);
			} else if (value.equals("vote")) {
				if (Util.checkNetwork(getActivity())) {
					// voteTask is only assigned here and is never cleared, so the vote is sent at
					// most once per fragment instance.
					if (voteTask == null) {
						voteTask = new AsyncSendVote();
						voteTask.execute();
					}
				} else {
					Toast.makeText(getActivity(), R.string.vote_error, Toast.LENGTH_LONG).show();
				}
			}

			// Plays for every button, including back.
			Main.getInstance().playClick(R.raw.click2);
		}
	};

	private OnTouchListener buttonTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.startAnimation(animZoomIn);
			}

			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.startAnimation(animZoomOut);
			}
			// Returning false lets the click listener still receive the tap after the zoom
			// animation starts.
			return false;
		}
	};

	private OnClickListener hintImageClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			layoutHint.setVisibility(View.GONE);
			// Must be set before the game view is shown, so the surface callback that follows
			// skips the rebuild.
			isSurfaceVisibilityChanged = true;
			gameView.setVisibility(View.VISIBLE);

			Main.getInstance().playClick(R.raw.click2);
		}
	};

	private ArrayList<Grid> easyGrid;
	private ArrayList<Grid> mediumGrid;
	private ArrayList<Grid> hardGrid;
	private ArrayList<Grid> veryHardGrid;

	public interface OnActionListener {
		public void OnAction(Bundle b);
	}
}
