/*
 * Shows the game's start screen: a paged carousel of puzzle categories with a dot indicator,
 * music, sound, share and close buttons, difficulty buttons and, for non-premium users, a banner
 * ad. The hosting activity must implement OnActionListener. Picking a built-in category, asking to
 * buy, or getting back a camera or gallery photo each becomes a Bundle with an "action" key that
 * is passed to the host. One click listener dispatches on each view's tag string, where numeric
 * tags are indexes into the category list. The pager adapter is attached only after
 * onActivityCreated has built the categories and dots, and the selected page and difficulty live
 * in static Settings fields so they outlast the view.
 */
package com.brinonex.puzzle.seasons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinonex.puzzle.seasons.classes.Category;
import com.brinonex.puzzle.seasons.classes.Settings;
import com.brinonex.puzzle.seasons.util.Util;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FragmentGameType extends Fragment {
	
	/**
	 * Put into every Bundle sent to the host so it can tell which fragment sent the action.
	 */
	public static final String TAG = "FragmentGameType";
	
	/**
	 * Request codes matched in onActivityResult, where any code other than the camera one is
	 * handled as a gallery pick.
	 */
	private static final int ACTION_PHOTO_CAMERA = 0;
	private static final int ACTION_PHOTO_GALLERY = 1;
	
	private ImageButton btnMusic;
	private ImageButton btnSound;
	private ImageButton btnClose;
	private ImageButton btnAdv;
	private ImageButton btnShare;
	private ImageButton btnEasy;
	private ImageButton btnMedium;
	private ImageButton btnHard;
	private ImageButton btnVeryHard;
	
	private LinearLayout layoutDots;
	private LinearLayout layoutComplexity;
	private ViewPager mPager;
	private AdView adView;
	/**
	 * Path of the image to play, reset at the start of every activity result and left null when
	 * none could be resolved.
	 */
	private String photoPath;
	
	/**
	 * Index of the selected pager page; totalPages is both the adapter count and the number of
	 * dots added to layoutDots.
	 */
	private int currentPage;
	private int totalPages;
	
	/**
	 * File name under the external storage root that the camera is told to write to;
	 * onActivityResult rebuilds the same path, so both places must agree.
	 */
	private String captureName = "puzzle-seasons.jpg";
	private Animation animZoomIn, animZoomOut;
	private Animation animShow, animHide;
	private OnActionListener actionListener;
	/**
	 * External storage state, read once in onActivityCreated; it picks the camera and gallery
	 * icons and gates whether tapping them does anything.
	 */
	private String state;
	/**
	 * Index order matters: each category image is tagged with its index here and buttonClick looks
	 * the entry up by that index.
	 */
	private ArrayList<Category> categories;
	
	private ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			
			currentPage = position;
			// Saved so setAdapterTask can reopen the same page the next time the view is built.
			Settings.PAGE_LEVEL1 = position;
			
			// Assumes layoutDots has at least totalPages children, which onActivityCreated adds
			// before the adapter is set.
			for (int i = 0; i < totalPages; i++)
				if (i == currentPage)
					((ImageView) layoutDots.getChildAt(i)).setImageResource(R.drawable.dot_selected);
				else
					((ImageView) layoutDots.getChildAt(i)).setImageResource(R.drawable.dot);
			
			// With totalPages at 4 this is page 2, which holds categories 4 and 5 (camera and
			// gallery), so the difficulty buttons only react while the photo categories are on
			// screen; the listeners are reattached here because leaving the page strips them.
			if (currentPage == totalPages - 2) {
				layoutComplexity.setVisibility(View.VISIBLE);
				layoutComplexity.startAnimation(animShow);
				
				btnEasy.setOnClickListener(buttonClick);
				btnMedium.setOnClickListener(buttonClick);
				btnHard.setOnClickListener(buttonClick);
				
				btnEasy.setOnTouchListener(buttonTouch);
				btnMedium.setOnTouchListener(buttonTouch);
				btnHard.setOnTouchListener(buttonTouch);
				
				if (btnVeryHard != null) {
			
					btnVeryHard.setOnClickListener(buttonClick);
					btnVeryHard.setOnTouchListener(buttonTouch);
				}
			} else {
				
				// The visibility check stops animHide from replaying on every swipe between other
				// pages; the layout becomes INVISIBLE only when animHide ends.
				if (layoutComplexity.getVisibility() == View.VISIBLE) {
					
					layoutComplexity.startAnimation(animHide);
					
					// Clearing the listeners keeps the fading or hidden difficulty buttons from
					// reacting to taps.
					btnEasy.setOnClickListener(null);
					btnMedium.setOnClickListener(null);
					btnHard.setOnClickListener(null);
					
					btnEasy.setOnTouchListener(null);
					btnMedium.setOnTouchListener(null);
					btnHard.setOnTouchListener(null);
					
					if (btnVeryHard != null) {
				
						btnVeryHard.setOnClickListener(null);
						btnVeryHard.setOnTouchListener(null);
					}
				}		
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	/**
	 * Shared by the toolbar, difficulty, promotion and category views, and told apart only by
	 * their tags.
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Every view using this listener needs a tag; tags matching none of the names below
			// must be numeric category indexes.
			String tag = v.getTag().toString();
			
			if (tag.equals("music")) {
				
				// The flag is flipped before it is saved and before musicStartStop is called, so
				// both get the new value.
				Settings.MUSIC_ENABLED = !Settings.MUSIC_ENABLED;
				btnMusic.setImageResource(Settings.MUSIC_ENABLED ? R.drawable.ic_music_on : R.drawable.ic_music_off);
				Main.getInstance().saveSettings(Settings.MUSIC_SETTINGS, Settings.MUSIC_ENABLED);
				Main.getInstance().playClick(R.raw.click2);
				Main.getInstance().musicStartStop();
				
			} else if (tag.equals("sound")) {
				
				Settings.SOUND_ENABLED = !Settings.SOUND_ENABLED;
				btnSound.setImageResource(Settings.SOUND_ENABLED ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
				Main.getInstance().saveSettings(Settings.SOUND_SETTINGS, Settings.SOUND_ENABLED);
				Main.getInstance().playClick(R.raw.click2);
				
			} else if (tag.equals("adv")) {
				
				// Buying is left to the host, which gets only the action and the sender tag.
				Bundle data = new Bundle();
				data.putString("action", "buy");
				data.putString("tag", TAG);
				actionListener.OnAction(data);
				
			} else if (tag.equals("close")) {
				
				// Closes the whole hosting activity, not just this fragment.
				getActivity().finish();
				
			} else if (tag.equals("share")) {
				
				// Shares plain text built from string resources through the system chooser.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.google));
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
				Main.getInstance().playClick(R.raw.click2);
				
			} else if (tag.equals("codeart")) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.www)));
				startActivity(intent);
				Main.getInstance().playClick(R.raw.click2);

			} else if (tag.equals("adv1")) {
				
				try {
					
		            // If no app can open the market: URI, the ActivityNotFoundException is
		            // swallowed and only the click sound plays; the other promotion branches below
		            // work the same way.
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.puzzle.kids.lite"));
		            startActivity(intent);
		            
		        } catch (android.content.ActivityNotFoundException e) { }
				
				Main.getInstance().playClick(R.raw.click2);
			
			} else if (tag.equals("adv2")) {
				
				try {
					
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.puzzle.castles"));
		            startActivity(intent);
		            
		        } catch (android.content.ActivityNotFoundException e) { }
				
				Main.getInstance().playClick(R.raw.click2);
			
			} else if (tag.equals("adv3")) {
				
				try {
					
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.puzzle.nature"));
		            startActivity(intent);
		            
		        } catch (android.content.ActivityNotFoundException e) { }
				
				Main.getInstance().playClick(R.raw.click2);
			
			} else if (tag.equals("adv4")) {
				
				try {
					
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.puzzle.cats"));
		            startActivity(intent);
		            
		        } catch (android.content.ActivityNotFoundException e) { }
				
				Main.getInstance().playClick(R.raw.click2);
			
			} else if (tag.equals("adv5")) {
				
				try {
					
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.puzzle.dogs"));
		            startActivity(intent);
		            
		        } catch (android.content.ActivityNotFoundException e) { }
				
				Main.getInstance().playClick(R.raw.click2);
			
			} else if (tag.equals("adv6")) {
				
				try {
					
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.olemido"));
		            startActivity(intent);
		            
		        } catch (android.content.ActivityNotFoundException e) { }
				
				Main.getInstance().playClick(R.raw.click2);
			
			} else if (tag.equals("easy")) {
				
				// The four difficulty tags map to levels 0 to 3, which setModeLevel shows and
				// stores.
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
			
			} else {
				
				Main.getInstance().playClick(R.raw.click1);
				
				// Category tags are Integers set in the pager adapter and round-tripped through a
				// string; for example, tag 3 becomes "3", then 3, which is "fall".
				int i = Integer.parseInt(v.getTag().toString());
				
				if (categories.get(i).tag.equals("camera")) {
					
					// Capturing needs writable storage, so in the read-only state the camera tile
					// shows its off icon and a tap only plays the click.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						
		    			File file = new File(Environment.getExternalStorageDirectory() + "/" + captureName);
	    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    				// EXTRA_OUTPUT makes the camera write the image to this file, so for
	    				// camera results onActivityResult uses the file path and ignores the
	    				// returned intent.
	    				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	    				
	    				startActivityForResult(intent, ACTION_PHOTO_CAMERA);
		    		}
				
				} else if (categories.get(i).tag.equals("gallery")) {
					
					// Picking from the gallery only reads, so a read-only mount is accepted as
					// well.
					if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				
			    		Intent intent = new Intent(Intent.ACTION_PICK,
			                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			    		intent.setType("image/*");
			    		
			    		startActivityForResult(intent, ACTION_PHOTO_GALLERY);
			    	}
					
				} else {
					
					// Built-in categories go to the host by their tag string.
					Bundle data = new Bundle();
					data.putString("action", "category");
					data.putString("category", categories.get(i).tag);
					data.putString("tag", TAG);
					actionListener.OnAction(data);
					
					// Detaching the adapter removes all pages; they come back only when
					// setAdapterTask sets an adapter again.
					mPager.setAdapter(null);
				}
			}
		}
	};
	
	/**
	 * Returns false so the touch still goes on to the click listener after the zoom animation
	 * starts.
	 */
	private View.OnTouchListener buttonTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) v.startAnimation(animZoomIn);
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) v.startAnimation(animZoomOut);
			
			return false;
		}
	};
	
	/**
	 * Behaves like buttonTouch but is a separate instance used for category images.
	 */
	private View.OnTouchListener categoryTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) v.startAnimation(animZoomIn);
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) v.startAnimation(animZoomOut);
			
			return false;
		}
	};
	
	/**
	 * Receives every action Bundle; the keys depend on the "action" value, such as "category",
	 * "play" or "buy".
	 */
	public interface OnActionListener {
		
		public void OnAction(Bundle data);
	}
	
	/**
	 * Fails at once with ClassCastException if the activity does not implement OnActionListener;
	 * setRetainInstance keeps this instance, and so fields such as adView, across configuration
	 * changes while the views are still rebuilt.
	 */
	@Override
	public void onAttach(Activity activity) {
	
		super.onAttach(activity);
		
		try {
			actionListener = (OnActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Parent must implement On...SelectedListener");
		}
		
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// The root is cast to FrameLayout further down when the ad is added, so this layout's root
		// must be a FrameLayout.
		View v = inflater.inflate(R.layout.game_type, container, false);
		v.setBackgroundDrawable(Main.getInstance().getBackground());
		
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPager.setOnPageChangeListener(pageChange);
		
		layoutDots = (LinearLayout) v.findViewById(R.id.layoutDots);
		layoutComplexity = (LinearLayout) v.findViewById(R.id.layoutComplexity);
		
		btnMusic = (ImageButton) v.findViewById(R.id.btnMusic);
		btnMusic.setOnClickListener(buttonClick);
		btnMusic.setOnTouchListener(buttonTouch);
		btnMusic.setImageResource(Settings.MUSIC_ENABLED ? R.drawable.ic_music_on : R.drawable.ic_music_off);
		
		btnSound = (ImageButton) v.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(buttonClick);
		btnSound.setOnTouchListener(buttonTouch);
		btnSound.setImageResource(Settings.SOUND_ENABLED ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
		
		btnClose = (ImageButton) v.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(buttonClick);
		btnClose.setOnTouchListener(buttonTouch);
		
		btnShare = (ImageButton) v.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(buttonClick);
		btnShare.setOnTouchListener(buttonTouch);
		
		btnEasy = (ImageButton) v.findViewById(R.id.btnEasy);
		btnEasy.setOnClickListener(buttonClick);
		btnEasy.setOnTouchListener(buttonTouch);
		
		btnHard = (ImageButton) v.findViewById(R.id.btnHard);
		btnHard.setOnClickListener(buttonClick);
		btnHard.setOnTouchListener(buttonTouch);
		
		btnMedium = (ImageButton) v.findViewById(R.id.btnMedium);
		btnMedium.setOnClickListener(buttonClick);
		btnMedium.setOnTouchListener(buttonTouch);
		
		// The very hard button may be missing from some layouts, so every use of it is
		// null-checked.
		btnVeryHard = (ImageButton) v.findViewById(R.id.btnVeryHard);
		
		if (btnVeryHard != null) {
			
			btnVeryHard.setOnClickListener(buttonClick);
			btnVeryHard.setOnTouchListener(buttonTouch);
		}
		
		btnAdv = (ImageButton) v.findViewById(R.id.btnAdv);
		btnAdv.setOnClickListener(buttonClick);
		btnAdv.setOnTouchListener(buttonTouch);
		
		// Handled by the "codeart" tag branch, which opens the URL from a string resource.
		v.findViewById(R.id.codeart).setOnClickListener(buttonClick);
		
		// Premium users get no ad view and the buy button is hidden.
		if (!Settings.IS_PREMIUM) {
			
			// AdView from AdMob
			AdSize adSize = Util.isTablet(getActivity()) ? AdSize.IAB_LEADERBOARD : AdSize.BANNER;
			FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			// Because the instance is retained, an ad from an earlier view may still exist, so it
			// is destroyed before being replaced.
			if (adView != null) adView.destroy();
			adView = new AdView(getActivity(), adSize, "YOUR_AD_UNIT_ID");
			((FrameLayout) v).addView(adView, adParams);
		
		} else btnAdv.setVisibility(View.GONE);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		
		// adView exists only in the non-premium branch of onCreateView, so the same check guards
		// the load.
		if (!Settings.IS_PREMIUM) adView.loadAd(new AdRequest());
		
		animZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		animZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
		
		animShow = AnimationUtils.loadAnimation(getActivity(), R.anim.show);
		animHide = AnimationUtils.loadAnimation(getActivity(), R.anim.hide);
		// On end the layout is made INVISIBLE rather than GONE, so the page layout keeps its
		// space.
		animHide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) { layoutComplexity.setVisibility(View.INVISIBLE); }
		});
		
		state = Environment.getExternalStorageState();
		// Always six entries in the same order whatever the storage state, so indexes and the page
		// mapping stay fixed; only the icons change.
		categories = new ArrayList<Category>();
		
		categories.add(new Category(R.drawable.category_1, "winter"));
		categories.add(new Category(R.drawable.category_2, "spring"));
		categories.add(new Category(R.drawable.category_3, "summer"));
		categories.add(new Category(R.drawable.category_4, "fall"));
		
		// Mounted enables both tiles, read-only dims only the camera, and any other state dims
		// both.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			categories.add(new Category(R.drawable.category_photo, "camera"));
        	categories.add(new Category(R.drawable.category_gallery, "gallery"));
			
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			
			categories.add(new Category(R.drawable.category_photo_off, "camera"));
        	categories.add(new Category(R.drawable.category_gallery, "gallery"));
			
		} else {
			
			categories.add(new Category(R.drawable.category_photo_off, "camera"));
        	categories.add(new Category(R.drawable.category_gallery_off, "gallery"));
		}
        
        // three category pages plus one advertisement page
        totalPages = 4;
        
        for (int i = 0; i < totalPages; i++) {
			
			// Inflated without a parent; only dot 0 is marked here and onPageSelected redraws all
			// dots when the page changes.
			ImageView dot = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.item_dot, null);
			
			if (i == 0) dot.setImageResource(R.drawable.dot_selected);
			
			layoutDots.addView(dot);
		}
        
        // Restores the saved difficulty to the button images.
        setModeLevel(Settings.MODE_PERSONAL_LEVEL);
        
        // The background step does nothing; onPostExecute sets the adapter on the UI thread after
        // the current pass, once categories and dots exist.
        new setAdapterTask().execute();
        
        // Shows the update screen only before a fixed cutoff in milliseconds, only in landscape,
        // and only while the preference flag is still false; this code never sets the flag.
        if (System.currentTimeMillis() < 1377579600000L) {
			
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			
			if (metrics.widthPixels >= metrics.heightPixels) {
				
				// The preference file name is built from the package name plus "_preferences".
				SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
				boolean dialogDisplayed = preferences.getBoolean("isUpdateDisplayed_1_1", false);
				
				if (!dialogDisplayed) {
			        
					Intent intent = new Intent(getActivity(), Update.class);
			        startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
	
		super.onResume();
		// Locks landscape again on every resume.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	@Override
	public void onDestroy() {
	
		if (adView != null) adView.destroy();
		
		// Detaching the adapter removes the pager's page views before the fragment goes away.
		mPager.setAdapter(null);
		
		super.onDestroy();
	}
	
	/**
	 * Highlights one difficulty button and stores the level, which onActivityResult later sends
	 * with a photo; any value other than 0, 1 or 2 takes the last branch, so 5 highlights very
	 * hard and is stored as 5.
	 */
	private void setModeLevel(int level) {
		
		if (level == 0) {
			
			btnEasy.setImageResource(R.drawable.ic_easy);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			
			if (btnVeryHard != null) btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
		
		} else if (level == 1) {
			
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			
			if (btnVeryHard != null) btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
		
		} else if (level == 2) {
			
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard);
			
			if (btnVeryHard != null) btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
		
		} else {
			
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			
			if (btnVeryHard != null) btnVeryHard.setImageResource(R.drawable.ic_very_hard);
		}
		
		Settings.MODE_PERSONAL_LEVEL = level;
	}
	
	private class setAdapterTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void...v) { return null; }
		
		@Override
		protected void onPostExecute(Void v) {
			
			mPager.setAdapter(new CategoryPagerAdapter());
			// false jumps straight to the saved page with no scroll animation.
			mPager.setCurrentItem(Settings.PAGE_LEVEL1, false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		
		super.onActivityResult(requestCode, resultCode, returnIntent);
		
		// Reset first so a cancelled or failed result never reuses an earlier path.
		photoPath = null;
		
		if (resultCode != Activity.RESULT_OK) return;
		
		if (requestCode == ACTION_PHOTO_CAMERA) {
			
			// Relies on the camera having written to the file named in the capture intent.
			photoPath = Environment.getExternalStorageDirectory() + "/" + captureName;
    		
    	} else {
        	
    		if (returnIntent != null && returnIntent.getData() != null) {
    			
    			Uri imageURI = returnIntent.getData();
        		
        		if (imageURI != null) {
        			
        			// Asks the content resolver for the DATA column of the picked image; the path
        			// stays null if the cursor is null or has no rows.
        			Cursor cursor = getActivity().getContentResolver().query(imageURI, new String[] { MediaStore.Images.Media.DATA }, null, null, null); 
        			if (cursor != null) {
        				if (cursor.moveToFirst()) photoPath = cursor.getString(0);
        				cursor.close();
        			}
        		}
        	}
    	}
    	
    	// The host gets "play" only when a path was found, along with the currently stored
    	// difficulty level.
    	if (photoPath != null) {
    		
    		Bundle data = new Bundle();
			data.putString("action", "play");
			data.putString("file", photoPath);
			data.putInt("level", Settings.MODE_PERSONAL_LEVEL);
			data.putString("tag", TAG);
			actionListener.OnAction(data);
    	}
    }
	
	/**
	 * Builds pages on demand: the last position is the promotion page and every other position
	 * holds two category tiles.
	 */
	private class CategoryPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() { return totalPages; }
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			View v;
			
			// With totalPages at 4, position 3 is the promotion page and positions 0 to 2 are
			// category pages.
			if (position + 1 == totalPages) {
				
				v = getActivity().getLayoutInflater().inflate(R.layout.item_page_adv, null);
				v.findViewById(R.id.layoutAdv1).setOnClickListener(buttonClick);
				v.findViewById(R.id.layoutAdv2).setOnClickListener(buttonClick);
				v.findViewById(R.id.layoutAdv3).setOnClickListener(buttonClick);
				v.findViewById(R.id.layoutAdv4).setOnClickListener(buttonClick);
				v.findViewById(R.id.layoutAdv5).setOnClickListener(buttonClick);
				v.findViewById(R.id.layoutAdv6).setOnClickListener(buttonClick);
				
			} else {
				
				v = getActivity().getLayoutInflater().inflate(R.layout.item_page_category, null);
				LinearLayout layoutRow = (LinearLayout) v.findViewById(R.id.layoutRow);
				
				// Position p covers indexes 2p and 2p+1; for example, position 2 shows 4 and 5,
				// camera and gallery, and indexes past the list are skipped.
				for (int i = position * 2; i < position * 2 + 2; i++) {
					
					if (i < categories.size()) {
						
						ImageView image = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.item_category, null);
						image.setOnTouchListener(categoryTouch);
						image.setOnClickListener(buttonClick);
						// buttonClick reads this Integer back through toString and parseInt.
						image.setTag(i);
						// Decodes a fresh bitmap each time a page is instantiated.
						image.setImageBitmap(BitmapFactory.decodeResource(getResources(), categories.get(i).image));
						layoutRow.addView(image);
					}
				}
			}
			
			((ViewPager) container).addView(v, 0);
			
			// The page view itself is the key object, which isViewFromObject checks by identity
			// and destroyItem removes.
			return v;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public void finishUpdate(View container) {}
		
		@Override
		public boolean isViewFromObject(View view, Object object) { return view == object; }
		
		@Override
		public void startUpdate(View container) {}
	}
}
