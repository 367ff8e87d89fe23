/*
 * Shows a rating prompt whose buttons animate on touch and share one click handler that chooses
 * the action from the view's tag. The "rate" tag opens the app's store page, and both "rate" and
 * "no" record a "rated" flag in the preferences file Main also uses. Every click closes the
 * activity, so "later", back and the info text just dismiss it.
 */
package com.brinonex.puzzle.seasons;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class Rate extends Activity
{
    private ImageButton	btnBack;
    private Button		btnRate;
    private Button		btnLater;
    private Button		btnNo;
	private Animation	animZoomIn;
	private Animation	animZoomOut;
	
	/**
	 * Returns false so the touch is not consumed and the click listener still fires after the zoom
	 * animation starts.
	 */
	private OnTouchListener buttonTouch = new OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
        	if (event.getAction() == MotionEvent.ACTION_DOWN)					v.startAnimation(animZoomIn);
        	if (event.getAction() == MotionEvent.ACTION_UP ||
        		event.getAction() == MotionEvent.ACTION_CANCEL)					v.startAnimation(animZoomOut);
    		return false;
        }
    };
	private OnClickListener buttonClick = new OnClickListener()
	{
		public void onClick(View v) 
		{
            // Relies on Main having been created, since the click sound is played through its
            // static instance.
            Main.getInstance().playClick(R.raw.click2);
            String 	tag 	= v.getTag().toString();
			if (tag.equals("rate"))
			{
				try 
				{ 
					// If no app can handle the store link, the exception is ignored and the prompt
					// still records the rating and closes.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.puzzle.seasons")); 
					startActivity(intent);
				} 
				catch (ActivityNotFoundException ex) { }
				disableRateDialog();
			}
			else if (tag.equals("no"))
			{
				disableRateDialog();
			}
			// Runs for every tag, including ones with no branch above, so any listed control
			// dismisses the prompt.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(buttonClick);
        btnBack.setOnTouchListener(buttonTouch);

        btnRate = (Button)findViewById(R.id.btnRate);
        btnRate.setOnClickListener(buttonClick);
        btnRate.setOnTouchListener(buttonTouch);

        btnLater = (Button)findViewById(R.id.btnLater);
        btnLater.setOnClickListener(buttonClick);
        btnLater.setOnTouchListener(buttonTouch);

        btnNo = (Button)findViewById(R.id.btnNo);
        btnNo.setOnClickListener(buttonClick);
        btnNo.setOnTouchListener(buttonTouch);

        TextView info = (TextView) findViewById(R.id.info);
        info.setOnClickListener(buttonClick);

        // The animations are loaded after the listeners are attached; the touch listener reads
        // these fields only when a touch arrives.
        animZoomIn  = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
	}
	
	private void disableRateDialog()
	{
        SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        // Written to the same preferences file that Main opens, and committed synchronously.
        settingsEditor.putBoolean("rated", true);
        settingsEditor.commit();
	}
}
