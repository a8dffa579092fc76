/*
 * Counts the reporter's waitTime down by one on each tick. When it finishes, it hides the content
 * layout on the UI thread and clears the activity's timer slot.
 */
package com.mirenor.Mirenor;

import android.os.CountDownTimer;

class CountdownTimer extends CountDownTimer {

	final CountdownStartRunnable runnable;
	
	CountdownTimer(CountdownStartRunnable runnable, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.runnable = runnable;
	}
	
	@Override
	public void onFinish() {
		runnable.activity.runOnUiThread(new HideViewRunnable(this));
		if (runnable.activity.gameTimer != null) {
			runnable.activity.gameTimer.cancel();
			runnable.activity.gameTimer = null;
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Decrementing the shared field lets a later restart resume from the seconds still left.
		runnable.activity.appStorage.getReporter().waitTime--;
	}
}
