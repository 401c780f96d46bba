/*
 * Finishes the host activity when a touch moves mainly rightwards between ACTION_DOWN and
 * ACTION_UP, measured in raw screen coordinates.
 */
package com.peldevo.xreader.ui;

import android.view.MotionEvent;
import android.view.View;

public class RightFlickOutListener implements View.OnTouchListener {

	
	private BaseActivity mActivity;
	private float startX;
	private float startY;
	
	public RightFlickOutListener(BaseActivity activity) {
		this.mActivity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	startX = event.getRawX();
	    	startY = event.getRawY();
	    }
	    
		if(event.getAction() == MotionEvent.ACTION_UP) {
			float endX = event.getRawX();
			float endY = event.getRawY();
			float spaceX = endX - startX;
			float spaceY = endY - startY;

			// Example: 150 px right and 100 px down passes, since 150 > 110 and 150 > 120; 130 px
			// down fails, since 150 < 156.
			if (spaceX > 110.0f) {
				if (spaceX > Math.abs(spaceY) * 1.2){
					mActivity.finishActivity();
				}
			}
		}
		// Returning false lets the view still handle the touch.
		return false;
	}
}
