package com.mirenor.playlive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that can be locked. While scrollingEnabled is false, child views receive the touches
 * instead of the scroll.
 */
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
		// if we can scroll pass the event to the superclass
		if (!this.scrollingEnabled) {
			return false;
		} else {

			return super.onInterceptTouchEvent(ev);

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Locked: decline ACTION_DOWN so this view does not take the gesture. Every other action
		// still goes to ScrollView.
		case MotionEvent.ACTION_DOWN:
			if (this.scrollingEnabled) {
				return super.onTouchEvent(ev);
			} else {
				return this.scrollingEnabled;
			}

		default:
			return super.onTouchEvent(ev);
		}
	}

	public void setScrollingEnabled(boolean enabled) {
		this.scrollingEnabled = enabled;
	}

}
