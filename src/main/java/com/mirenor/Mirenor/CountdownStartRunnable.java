/*
 * Starts or restarts the wait countdown. It cancels any game timer held on the activity, then
 * sizes and shows the content layout with a click listener. It then starts a CountdownTimer for
 * the reporter's waitTime seconds, ticking once a second. The click listener and the timer both
 * keep this runnable to reach the activity and its view.
 */
package com.mirenor.Mirenor;

import android.os.CountDownTimer;
import android.view.View;

class CountdownStartRunnable implements Runnable {
	
	final MainActivity activity;
	final View view;
	final boolean resetIfZero;
	
	CountdownStartRunnable(MainActivity activity, View view, boolean resetIfZero) {
		this.activity = activity;
		this.view = view;
		this.resetIfZero = resetIfZero;
	}
	
	@Override
	public void run() {
		try {
			// Cancelling first keeps two timers from decrementing the shared waitTime at once.
			if (activity.gameTimer != null) {
				activity.gameTimer.cancel();
				activity.gameTimer = null;
			}
			
			// With no content layout, nothing is shown and no timer starts.
			if (activity.contentLayout != null) {
				activity.contentLayout.getLayoutParams().height = activity.scaleWidthPx(32);
				activity.contentLayout.getLayoutParams().width = activity.scaleWidthPx(32);
				activity.contentLayout.setVisibility(View.VISIBLE);
				activity.contentLayout.setOnClickListener(new CountdownClickListener(this));
				
				// Only with resetIfZero does a used-up wait restart at 15 seconds; otherwise a
				// zero waitTime gives a 0 ms timer.
				if (resetIfZero && activity.appStorage.getReporter().waitTime == 0) {
					activity.appStorage.getReporter().waitTime = 15;
				}
				
				activity.gameTimer = new CountdownTimer(
						this, activity.appStorage.getReporter().waitTime * 1000, 1000).start();
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
}
