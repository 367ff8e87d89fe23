/*
 * Shows a paged grid of puzzle thumbnails for one season, chosen by the "category" argument, with
 * difficulty buttons, music and sound toggles, a back button and an ad banner for non-premium
 * users. onAttach binds the host activity as the action listener. onCreateView wires the buttons.
 * onActivityCreated sizes the previews, fills the puzzle list, adds one dot per page and then
 * attaches the pager adapter. The current page, difficulty and audio flags live in static Settings
 * fields, so they carry over between visits. Tapping a thumbnail passes a Bundle describing the
 * game to the listener.
 */
package com.brinonex.puzzle.seasons;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinonex.puzzle.seasons.classes.Puzzle;
import com.brinonex.puzzle.seasons.classes.Settings;
import com.brinonex.puzzle.seasons.util.Util;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class FragmentSelect extends Fragment {

	public static final String TAG = "FragmentSelect";
	private OnActionListener actionListener;
	private AdView adView;
	private Animation animZoomIn;
	private Animation animZoomOut;
	private ViewPager mPager;
	private ArrayList<Puzzle> puzzles;
	private LinearLayout layoutDots;
	/**
	 * Number of pager pages, at six thumbnails per page. Set in onActivityCreated and read by the
	 * adapter and the dot loop, so it must be set before the adapter is attached.
	 */
	private int totalPages;
	/**
	 * Index of the page now shown; only onPageSelected updates it.
	 */
	private int currentPage;
	/**
	 * Edge length in pixels passed to Util.getPreview for each thumbnail: one third of the
	 * screen's shorter side.
	 */
	private int previewSize;
	private int padding; // Space between preview of level at select screen
	private ImageButton btnEasy;
	private ImageButton btnMedium;
	private ImageButton btnHard;
	private ImageButton btnVeryHard;
	private ImageButton btnMusic;
	private ImageButton btnSound;
	private ImageButton btnBack;

	// Page change listener ---------------------------------------------------
	private ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Saves the page in Settings.PAGE_LEVEL2 as well as in the field, so setAdapterTask can
		// reopen the same page when the adapter is next set.
		public void onPageSelected(int num) {
			currentPage = num;
			Settings.PAGE_LEVEL2 = num;

			// Dot child i stands for page i, so layoutDots must hold exactly totalPages ImageViews
			// in page order; a missing child would make getChildAt return null and the cast call
			// fail.
			for (int i = 0; i < totalPages; i++) {
				if (i == currentPage) {
					((ImageView) layoutDots.getChildAt(i))
							.setImageResource(R.drawable.dot_selected);
				} else {
					((ImageView) layoutDots.getChildAt(i))
							.setImageResource(R.drawable.dot);
				}
			}
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	// Set adapter asynchronously on create fragment ---------------------------
	private class setAdapterTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		/**
		 * onPostExecute runs later on the UI thread, so the adapter is attached only after
		 * onActivityCreated has set totalPages, puzzles, previewSize and padding. The saved page
		 * is then selected without a scroll animation.
		 */
		protected void onPostExecute(Void unused) {
			mPager.setAdapter(new PuzzlePagerAdapter());
			mPager.setCurrentItem(Settings.PAGE_LEVEL2, false);
		}
	}

	// Adapter class for view pager -------------------------------------------
	private class PuzzlePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Must match the dot count built in onActivityCreated, since both come from
			// totalPages.
			return totalPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself as its key, so an identity check is
			// enough.
			return view == object;
		}
		
		// Create page preview with images ------------------------------------
		@Override
		public Object instantiateItem(View collection, int position) {

			// Each page is a fresh item_page layout with a top and a bottom row. Every thumbnail
			// gets the same wrap-content params with half the padding on each side, so neighbours
			// end up a full padding apart.
			LinearLayout view = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.item_page, null);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llParams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
			
			LinearLayout layoutRowTop = (LinearLayout)view.findViewById(R.id.layoutRowTop);
			LinearLayout layoutRowBottom = (LinearLayout)view.findViewById(R.id.layoutRowBottom);
			
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Page n covers puzzle indexes 6n to 6n+5. For example, position 1 starts at index 6.
			int startIndex = position * 6;
			int puzzlesCount = 6;

			// The loop runs three times. Index i goes into the top row and i+3 into the bottom
			// row, so page 0 shows 0,1,2 above 3,4,5. With 7 puzzles, page 1 shows only index 6,
			// because 7, 8 and the bottom-row indexes 9 to 11 fail the size checks.
			for (int i = startIndex; i < startIndex + puzzlesCount / 2; i++) {

				// Add a thumbnail to the top row
				if (i < puzzles.size()) {
					View item = getActivity().getLayoutInflater().inflate(R.layout.item_image, null);
					item.setOnTouchListener(puzzleTouch);
					item.setOnClickListener(buttonClick);
					// The Integer tag is the puzzle's index in the list. buttonClick matches none
					// of the string tags for it, so it reaches the numeric branch.
					item.setTag(i);
					ImageView image = (ImageView)item.findViewById(R.id.image);
					image.setImageBitmap(Util.getPreview(getActivity(), puzzles.get(i).preview, previewSize));

					layoutRowTop.addView(item, llParams);
				}

				// Add a thumbnail to the bottom row
				if (i + puzzlesCount / 2 < puzzles.size()) {
					View item = getActivity().getLayoutInflater().inflate(R.layout.item_image, null);
					item.setOnTouchListener(puzzleTouch);
					item.setOnClickListener(buttonClick);
					item.setTag(i + puzzlesCount / 2);
					ImageView image = (ImageView)item.findViewById(R.id.image);
					image.setImageBitmap(Util.getPreview(getActivity(), puzzles.get(i + puzzlesCount / 2).preview, previewSize));

					layoutRowBottom.addView(item, llParams);
				}

			}

			((ViewPager)collection).addView(view, 0);
			// The page was inserted at index 0 of the pager, and the same view is returned as the
			// key that isViewFromObject compares.
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public void finishUpdate(View collection) {
		}

		@Override
		public void startUpdate(View collection) {
		}
	}

	// Buttons click processing -----------------------------------------------
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Difficulty, audio and back buttons are told apart by their string tags. Any other
			// tag is taken to be a thumbnail index.
			String tag = v.getTag().toString();

			if (tag.equals("easy")) {
				setModeLevel(0);
				Main.getInstance().playClick(R.raw.click2);

			} else if (tag.equals("medium")) {
				setModeLevel(1);
				Main.getInstance().playClick(R.raw.click2);

			} else if (tag.equals("hard")) {
				setModeLevel(2);
				Main.getInstance().playClick(R.raw.click2);

			} else if (tag.equals("veryhard")) {
				setModeLevel(3);
				Main.getInstance().playClick(R.raw.click2);

			} else if (tag.equals("music")) {
				// Toggles the flag, updates the icon and saves the new value. The click sound
				// plays before musicStartStop, so it follows the new sound state, not the music
				// state.
				Settings.MUSIC_ENABLED = !Settings.MUSIC_ENABLED;
				btnMusic.setImageResource(Settings.MUSIC_ENABLED ? R.drawable.ic_music_on : R.drawable.ic_music_off);
				// Save music setting
				Main.getInstance().saveSettings(Settings.MUSIC_SETTINGS, Settings.MUSIC_ENABLED);
				Main.getInstance().playClick(R.raw.click2);
				Main.getInstance().musicStartStop();

			} else if (tag.equals("sound")) {
				Settings.SOUND_ENABLED = !Settings.SOUND_ENABLED;
				btnSound.setImageResource(Settings.SOUND_ENABLED ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
				// Save sound settings
				Main.getInstance().saveSettings(Settings.SOUND_SETTINGS, Settings.SOUND_ENABLED);
				Main.getInstance().playClick(R.raw.click2);

			} else if (tag.equals("back")) {
				Main.getInstance().playClick(R.raw.click2);
				getActivity().onBackPressed();

			} else {
				// Thumbnails play a different click sound from the control buttons.
				Main.getInstance().playClick(R.raw.click1);
				
				// A tag that is neither a known string nor an integer would throw
				// NumberFormatException here.
				int puzzleId = Integer.parseInt(v.getTag().toString());
				
				Bundle extras = new Bundle();
				extras.putString("action", "play");
				extras.putString("file", puzzles.get(puzzleId).image);
				// The puzzle index is 0-based, while imageIndex is sent 1-based: index 0 is sent
				// as 1. The level is the difficulty last stored by setModeLevel.
				extras.putInt("imageIndex", puzzleId + 1);
				extras.putInt("level", Settings.MODE_USUAL_LEVEL);
				extras.putString("tag", FragmentSelect.TAG);
				actionListener.OnAction(extras);
				
				// Release pager objects
				mPager.setAdapter(null);
			}
		}
	};

	// Buttons click animation ------------------------------------------------
	private View.OnTouchListener buttonTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The zoom-in and zoom-out animation objects are shared by all buttons and are loaded
			// in onActivityCreated.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.startAnimation(animZoomIn);

			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				v.startAnimation(animZoomOut);

			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the animation starts.
			return false;
		}
	};

	// Puzzle click animation -------------------------------------------------
	private View.OnTouchListener puzzleTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.startAnimation(animZoomIn);

			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				v.startAnimation(animZoomOut);

			return false;
		}
	};

	// --------------------------------------------------------------------------
	// Main overrides
	// --------------------------------------------------------------------------
	public interface OnActionListener {
		public void OnAction(Bundle extras);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement OnActionListener; otherwise attaching fails with a
			// ClassCastException.
			actionListener = (OnActionListener) activity; // callback argument
		} catch (ClassCastException e) {
			throw new ClassCastException("Parent must implement On...SelectedListener");
		}

		// The fragment instance, with its fields such as adView, survives activity re-creation,
		// while its views are rebuilt through onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.select, container, false);
		v.setBackgroundDrawable(Main.getInstance().getBackground());

		mPager = (ViewPager)v.findViewById(R.id.pager);
		mPager.setOnPageChangeListener(pageChange);
		layoutDots = (LinearLayout)v.findViewById(R.id.layoutDots);

		btnEasy = (ImageButton)v.findViewById(R.id.btnEasy);
		btnEasy.setOnClickListener(buttonClick);
		btnEasy.setOnTouchListener(buttonTouch);
		btnHard = (ImageButton)v.findViewById(R.id.btnHard);
		btnHard.setOnClickListener(buttonClick);
		btnHard.setOnTouchListener(buttonTouch);
		btnMedium = (ImageButton)v.findViewById(R.id.btnMedium);
		btnMedium.setOnClickListener(buttonClick);
		btnMedium.setOnTouchListener(buttonTouch);
		btnVeryHard = (ImageButton)v.findViewById(R.id.btnVeryHard);
		// Some layouts may lack the very hard button, so every use of it is null-checked.
		if (btnVeryHard != null) {
			btnVeryHard.setOnClickListener(buttonClick);
			btnVeryHard.setOnTouchListener(buttonTouch);
		}

		btnMusic = (ImageButton)v.findViewById(R.id.btnMusic);
		btnMusic.setOnClickListener(buttonClick);
		btnMusic.setOnTouchListener(buttonTouch);
		btnMusic.setImageResource(Settings.MUSIC_ENABLED ? R.drawable.ic_music_on : R.drawable.ic_music_off);
		btnSound = (ImageButton)v.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(buttonClick);
		btnSound.setOnTouchListener(buttonTouch);
		btnSound.setImageResource(Settings.SOUND_ENABLED ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
		btnBack = (ImageButton)v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(buttonClick);
		btnBack.setOnTouchListener(buttonTouch);

		// Create AdMob adView
		if (!Settings.IS_PREMIUM) {
			// Tablets get the leaderboard size; other devices get the standard banner.
			AdSize size = Util.isTablet(getActivity()) ? AdSize.IAB_LEADERBOARD : AdSize.BANNER;
			// With the instance retained, an earlier banner may still exist when the view is
			// rebuilt, so it is destroyed before being replaced.
			if (adView != null) adView.destroy();
			adView = new AdView(getActivity(), size, "YOUR_ADMOB_PUBLISHER_ID");
			((LinearLayout)v.findViewById(R.id.layoutContent)).addView(adView, 0);
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This relies on onCreateView having already created adView under the same premium check.
		if (!Settings.IS_PREMIUM) {
			// Initiate AdMob request
			adView.loadAd(new AdRequest());
		}
		
		// Inflate animations
		animZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		animZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);

		// Set default active mode
		setModeLevel(Settings.MODE_USUAL_LEVEL);
		
		// Calculate layout params ---------------------------------------------
		int scale = 1;
		// Large and extra large screens double the spacing scale.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			scale = 2;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Extra large screens that are 1024 pixels wide keep the normal scale
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE 
				&& metrics.widthPixels == 1024) {
			// An extra large screen exactly 1024 pixels wide drops back to scale 1 after the check
			// above.
			scale = 1;
		}
		
		// Determine preview size
		int shortestSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		// For example, a 1280x800 display gives 800 / 3 = 266 pixels. The padding below is 20 dp
		// times the scale, so at density 1.5 and scale 1 it is 30 pixels.
		previewSize = shortestSide / 3;
		// Determine the space between previews
		padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20 * scale, getResources().getDisplayMetrics());
				
		// The arguments must hold a "category" string, since a missing one would fail at equals.
		String category = getArguments().getString("category");

		puzzles = new ArrayList<Puzzle>();

		if (category.equals("winter")) {
			puzzles.add(new Puzzle("winter_preview1.jpg", "winter1.jpg", true));
			puzzles.add(new Puzzle("winter_preview2.jpg", "winter2.jpg", true));
			puzzles.add(new Puzzle("winter_preview3.jpg", "winter3.jpg", true));
			puzzles.add(new Puzzle("winter_preview4.jpg", "winter4.jpg", true));
			puzzles.add(new Puzzle("winter_preview5.jpg", "winter5.jpg", true));
			puzzles.add(new Puzzle("winter_preview6.jpg", "winter6.jpg", true));
			
		} else if (category.equals("spring")) {
			puzzles.add(new Puzzle("spring_preview1.jpg", "spring1.jpg", true));
			puzzles.add(new Puzzle("spring_preview2.jpg", "spring2.jpg", true));
			puzzles.add(new Puzzle("spring_preview3.jpg", "spring3.jpg", true));
			puzzles.add(new Puzzle("spring_preview4.jpg", "spring4.jpg", true));
			puzzles.add(new Puzzle("spring_preview5.jpg", "spring5.jpg", true));
			puzzles.add(new Puzzle("spring_preview6.jpg", "spring6.jpg", true));
			
		} else if (category.equals("summer")) {
			puzzles.add(new Puzzle("summer_preview1.jpg", "summer1.jpg", true));
			puzzles.add(new Puzzle("summer_preview2.jpg", "summer2.jpg", true));
			puzzles.add(new Puzzle("summer_preview3.jpg", "summer3.jpg", true));
			puzzles.add(new Puzzle("summer_preview4.jpg", "summer4.jpg", true));
			puzzles.add(new Puzzle("summer_preview5.jpg", "summer5.jpg", true));
			puzzles.add(new Puzzle("summer_preview6.jpg", "summer6.jpg", true));
			
		} else { // fall
			// Any category other than winter, spring or summer gets the fall set.
			puzzles.add(new Puzzle("fall_preview1.jpg", "fall1.jpg", true));
			puzzles.add(new Puzzle("fall_preview2.jpg", "fall2.jpg", true));
			puzzles.add(new Puzzle("fall_preview3.jpg", "fall3.jpg", true));
			puzzles.add(new Puzzle("fall_preview4.jpg", "fall4.jpg", true));
			puzzles.add(new Puzzle("fall_preview5.jpg", "fall5.jpg", true));
			puzzles.add(new Puzzle("fall_preview6.jpg", "fall6.jpg", true));
		}

		// Count how many pages are required
		totalPages = (puzzles.size() % 6 == 0) ? puzzles.size() / 6 : (puzzles.size() / 6) + 1;

		// One dot a page
		for (int i = 0; i < totalPages; i++) {
			// Each category has 6 puzzles, so 6 % 6 == 0 gives one page and one dot; 7 puzzles
			// would give 7 / 6 + 1 = 2. Only the first dot starts selected, to match the default
			// page.
			ImageView dot = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.item_dot, null);
			if (i == 0) dot.setImageResource(R.drawable.dot_selected);
			layoutDots.addView(dot);
		}

		// Set adapter through an AsyncTask
		new setAdapterTask().execute();
	}

	@Override
	public void onResume() {
		// Each time the fragment resumes, the activity is set to landscape.
		super.onResume();
		// Turn on landscape mode
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onDestroy() {
		// Destroy adView	
		if (adView != null) {
			// The banner is released before the fragment finishes its own teardown.
			adView.destroy();
		}
		super.onDestroy();
	}

	// --------------------------------------------------------------------------
	// Helpers
	// --------------------------------------------------------------------------
	private void setModeLevel(int level) {
		// Exactly one difficulty icon is shown as active and the rest as off. For example, level 1
		// lights medium only.
		if (level == 0) {
			btnEasy.setImageResource(R.drawable.ic_easy);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			if (btnVeryHard != null) {
				btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
			}
		} else if (level == 1) {
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			if (btnVeryHard != null) {
				btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
			}
		} else if (level == 2) {
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard);
			if (btnVeryHard != null) {
				btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
			}
		} else {
			// Any level other than 0, 1 or 2 lights very hard. If that button is absent, every
			// shown icon stays off.
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			if (btnVeryHard != null) {
				btnVeryHard.setImageResource(R.drawable.ic_very_hard);
			}
		}

		// The stored level is what a thumbnail click sends as "level", and it is restored the next
		// time onActivityCreated runs.
		Settings.MODE_USUAL_LEVEL = level;
	}
}
