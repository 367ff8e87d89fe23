/*
 * Shows a one-time notice and records the "isUpdateDisplayed_1_1" flag in the shared preferences
 * file as soon as it is created, whichever button is then pressed. The back button and the advert
 * text share one click handler: the "adv1" tag opens a store page, and every click closes the
 * activity.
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
import android.widget.ImageButton;

public class Update extends Activity
{
    private ImageButton	btnBack;
	private Animation	animZoomIn;
	private Animation	animZoomOut;
	
	/**
	 * Returns false so the zoom animation plays without consuming the touch, and the click
	 * listener still fires.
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
            // Plays the click through Main's static instance, so Main must already have been
            // created.
            Main.getInstance().playClick(R.raw.click2);
            String 	tag 	= v.getTag().toString();
			if (tag.equals("adv1"))
			{
				try 
				{ 
					// A missing store app is ignored, and the notice still closes below.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.olemido")); 
					startActivity(intent);
				} 
				catch (ActivityNotFoundException ex) {}
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(buttonClick);
        btnBack.setOnTouchListener(buttonTouch);
        
        View advText1 = findViewById(R.id.advText1);
        advText1.setOnClickListener(buttonClick);
        
        animZoomIn  = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        
        // Called during onCreate, so the flag is stored even if the user leaves without pressing
        // anything.
        disableDialog();
	}
	
	private void disableDialog()
	{
        SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putBoolean("isUpdateDisplayed_1_1", true);
        settingsEditor.commit();
	}
}
