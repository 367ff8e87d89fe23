package com.brinonex.puzzle.seasons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinonex.puzzle.seasons.classes.Settings;
import com.brinonex.puzzle.seasons.util.IabHelper;
import com.brinonex.puzzle.seasons.util.IabResult;
import com.brinonex.puzzle.seasons.util.Inventory;
import com.brinonex.puzzle.seasons.util.Purchase;
import com.brinonex.puzzle.seasons.util.Util;

/**
 * In app buy fragment
 */
public class FragmentBuy extends Fragment {
	
	//User interface
	private ImageButton btnUnlock, btnBack;
	private TextView txtInfo;
	private Animation animZoomIn, animZoomOut;
	private ProgressBar progress;
	
	//Logic part
	IabHelper mHelper;
	public static final String TAG = "FragmentBuy";
	public static final String SECRET = "codeart";
	static final int RC_REQUEST = 807;
	static final String SKU_CONTENT = "puzzles_seasons";
	

	/**
	 * Main activity  triggers this method before
	 * The fragment gets created.
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    setRetainInstance(true);
	}

	/**
	 * Creates the fragment interface
	 * Finds every interface element and sets proper listeners
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.buy, container, false);
		v.setBackgroundDrawable(Main.getInstance().getBackground());

		//Find interface elements

		txtInfo = (TextView) v.findViewById(R.id.info);
		progress = (ProgressBar) v.findViewById(R.id.progress);
		
		btnUnlock = (ImageButton) v.findViewById(R.id.btnUnlock);
		btnUnlock.setOnTouchListener(buttonTouch);
		btnUnlock.setOnClickListener(buttonClick);
		
		btnBack = (ImageButton) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(buttonClick);
		btnBack.setOnTouchListener(buttonTouch);
		
		return v;
    }
	
	/**
	 * Fragment is created and inflated
	 * So now it's a safe place to initialize
	 * in app content purchase.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		animZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		animZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
		
		inAppInit();
	}

	/**
	 * Fragment is about to get destroyed.
	 * Makes sure that in app purchase is clear
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mHelper != null) mHelper.dispose(); 
        mHelper = null;
	}
	
	public IabHelper getIabHelper() {
		return mHelper;
	}

    /**
     * Initialize in app purchase
     */
	private void inAppInit() {
		//TODO: Insert your public key here
		String base64EncodedPublicKey =
				"YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					displayMessage(R.string.inapp_error);
				}
				else {
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (Exception e) {
						displayMessage(R.string.inapp_error);
					}
				}
			}
		});
	}

	/**
	 * Check if user already paid for the content
	 */
	IabHelper.QueryInventoryFinishedListener
	mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if ( result.isFailure() ) {
				displayMessage(R.string.inapp_error);
			}
			else {
				if ( inventory.hasPurchase(SKU_CONTENT) ) {
					Settings.IS_PREMIUM = true;
					displayMessage(R.string.inapp_restored);
					saveKeys();
				}
				else {
					displayMessage(R.string.inapp_unlock);
					btnUnlock.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Save encrypted keys into the application preferences
	 */
	private void saveKeys() {
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String value1;
        String value2;
		try {
			value1 = Util.encrypt(getActivity().getPackageName()+SECRET+Util.getDeviceID(getActivity(), false));
			value2 = Util.encrypt(getActivity().getPackageName()+SECRET+Util.getDeviceID(getActivity(), true));
			SharedPreferences.Editor edit = prefs.edit();
	        edit.putString("key1", value1);
	        edit.putString("key2", value2);
	        edit.commit();
		} catch(Exception e) {}
	}

	/**
	 * Call this method to start purchase sequence
	 */
	public void buyContent() {
		mHelper.launchPurchaseFlow(getActivity(), SKU_CONTENT, RC_REQUEST, mPurchaseFinishedListener);
	}

	/**
	 * Callback which gets triggered once the purchase is finished
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				displayMessage(R.string.inapp_purchase_error);
			}
			else if(purchase.getSku().equals(SKU_CONTENT) ) {
				displayMessage(R.string.inapp_purchase_successful);
				btnUnlock.setVisibility(View.GONE);
				Settings.IS_PREMIUM = true;
				saveKeys();
			}
		}
	};

	/**
	 * Displays the message on the screen instead of progress bar
	 * Call this method after in app was initialized.
	 * @param resourceID resource ID of the message string
	 */
	private void displayMessage(int resourceID) {
		progress.setVisibility(View.GONE);
		txtInfo.setVisibility(View.VISIBLE);
		txtInfo.setText(resourceID);
	}

	/**
	 * Handle click events of the fragment buttons
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = v.getTag().toString();
			if(tag.equals("back")) {
				Main.getInstance().playClick(R.raw.click2);
				getActivity().onBackPressed();
	    	}
	    	else if(tag.equals("unlock")) {
	    		Main.getInstance().playClick(R.raw.click1);
	    		buyContent();
	    	}
		}
	};

	/**
	 * Animation to improve user experience when pressing the button
	 */
	private View.OnTouchListener buttonTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) v.startAnimation(animZoomIn);
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) v.startAnimation(animZoomOut);
			return false;
		}
	};
	
}
