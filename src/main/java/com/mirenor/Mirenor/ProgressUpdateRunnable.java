/*
 * Advances the activity's shared progress value by one on the UI thread and wraps 100 to 0, so the
 * bar cycles through 1 to 99, then 0.
 */
package com.mirenor.Mirenor;

class ProgressUpdateRunnable implements Runnable {

	final ProgressTimerTask task;
	
	ProgressUpdateRunnable(ProgressTimerTask task) {
		this.task = task;	
	}
	
	@Override
	public void run() {
		try {
			if(++task.activity.progressValue == 100) {
				task.activity.progressValue = 0;
			}
			task.progressBar.setProgress(task.activity.progressValue);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
