/*
 * Stand-in for the ad SDK's AdView (an outside service that is not rebuilt here): a plain view of
 * the banner's size. Nothing is fetched; loadAd paints the banner's place grey, destroy clears it.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(0xFF808080);
	}

	public void destroy() {
		setBackgroundDrawable(null);
	}
}
