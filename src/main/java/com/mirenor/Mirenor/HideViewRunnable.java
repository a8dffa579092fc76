/*
 * Posted to the UI thread when the countdown finishes; it hides the activity's content layout with
 * GONE when that layout exists.
 */
package com.mirenor.Mirenor;

import android.view.View;

class HideViewRunnable implements Runnable {

	final CountdownTimer timer;
	
	HideViewRunnable(CountdownTimer timer) {
		this.timer = timer;
	}
	
	@Override
	public void run() {
		if (timer.runnable.activity.contentLayout != null) {
			timer.runnable.activity.contentLayout.setVisibility(View.GONE);
		}
	}
}
