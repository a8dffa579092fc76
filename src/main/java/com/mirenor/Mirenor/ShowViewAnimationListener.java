/*
 * Listens to the slide-in animation. When it ends, and the runnable asked for dimming, it sets the
 * container's dim background color, so the color appears only after the slide.
 */
package com.mirenor.Mirenor;

import android.graphics.Color;
import android.view.animation.Animation;

class ShowViewAnimationListener implements Animation.AnimationListener {

	final ShowViewRunnable runnable;
	ShowViewAnimationListener(ShowViewRunnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (runnable.dimBackground) {
			runnable.container.setBackgroundColor(Color.parseColor("#b5000000"));
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
