/*
 * Shows the vote notice once, after the first finished season picture. Its back button animates
 * on touch like the other buttons, plays the click through Main's static instance and closes the
 * activity.
 */
package com.brinonex.puzzle.seasons;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

public class Vote extends Activity
{
    private ImageButton	btnBack;
	private Animation	animZoomIn;
	private Animation	animZoomOut;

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
            Main.getInstance().playClick(R.raw.click2);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(buttonClick);
        btnBack.setOnTouchListener(buttonTouch);

        animZoomIn  = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
	}
}
