/*
 * Click handler for the countdown view: each click passes the activity's root layout, the
 * runnable's view and false to the activity's replaceViewOnUi.
 */
package com.mirenor.Mirenor;

import android.view.View;

class CountdownClickListener implements android.view.View.OnClickListener {
	
	final CountdownStartRunnable runnable;
	
	CountdownClickListener(CountdownStartRunnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public void onClick(View view) {
		runnable.activity.replaceViewOnUi(runnable.activity.rootLayout, runnable.view, false);
	}
}
