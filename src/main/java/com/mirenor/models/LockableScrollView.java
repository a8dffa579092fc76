/*
 * A ScrollView whose scrolling can be switched off at runtime through setScrollingEnabled. While
 * locked it declines to intercept touches and refuses the initial ACTION_DOWN, so no scroll
 * gesture starts, while child views still get their own touches.
 */
package com.mirenor.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

	// true if we can scroll (not locked)
	// false if we cannot scroll (locked)
	private boolean scrollingEnabled = true;

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollingEnabled(true);
	}

	public LockableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setScrollingEnabled(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!this.scrollingEnabled) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.scrollingEnabled) {
				return super.onTouchEvent(ev);
			} else {
				// Returns false, so the view does not claim the gesture and the framework sends it
				// no later MOVE or UP events; a gesture that began while unlocked still reaches
				// the superclass below.
				return this.scrollingEnabled;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setScrollingEnabled(boolean enabled) {
		this.scrollingEnabled = enabled;
	}

}
