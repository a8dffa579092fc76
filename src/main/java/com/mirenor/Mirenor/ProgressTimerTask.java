/*
 * Timer task that, while holding the activity's lock, posts a ProgressUpdateRunnable to the UI
 * thread to move the progress bar one step.
 */
package com.mirenor.Mirenor;

import android.widget.ProgressBar;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
	
	final MainActivity activity;
	final ProgressBar progressBar;
	
	ProgressTimerTask(MainActivity activity, ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}
	
	public void run() {
		synchronized (activity.lock) {
			activity.runOnUiThread(new ProgressUpdateRunnable(this));
		}

	}
}
