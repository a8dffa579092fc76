/*
 * Shows a view inside a container. It replaces the container's children with the view and makes
 * the container visible. The first time a view with a given tag is shown, it records the tag in
 * the activity's hiddenTags and slides the container in from the bottom, dimming when the
 * animation ends. Later showings of that tag skip the animation and set the dim color at once when
 * requested.
 */
package com.mirenor.Mirenor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ShowViewRunnable implements Runnable {

	final MainActivity activity;
	final ViewGroup container;
	final View view;
	final boolean dimBackground;
	
	ShowViewRunnable(MainActivity activity, ViewGroup container, View view, boolean dimBackground) {
		this.activity = activity;
		this.container = container;
		this.view = view;
		this.dimBackground = dimBackground;
	}
	
	@Override
	public void run() {
		try {
			container.removeAllViews();
			container.addView(view);
			Animation animation = AnimationUtils.loadAnimation(
					activity.getApplicationContext(), R.anim.slideinfrombottom);
			animation.setAnimationListener(new ShowViewAnimationListener(this));
			container.setVisibility(View.VISIBLE);
			// The view needs a tag; a null tag throws, which is logged after the container is
			// already visible.
			String tag = view.getTag().toString();
			if (!activity.hiddenTags.contains(tag)){
				activity.hiddenTags.add(tag);
				container.startAnimation(animation);
			} else if (dimBackground) {
				container.setBackgroundColor(Color.parseColor("#b5000000"));
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
		
	}
}
