/*
 * A TextView that steps through a caller-supplied list of strings on each click, optionally
 * recolouring the text from a parallel colour array, and logs an Off/On analytics event when its
 * tag is the notifications key. Callers set values with setValue, and optionally call setColor and
 * disableCycling, before init and setIndex; init applies the transparent background, font and
 * size, stores the tag and attaches the cycling listener unless cycling was disabled.
 */
package com.mirenor.models;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;

import app.common.GameConstants;
import app.common.TrackingScreen;

public class SettingsTextBtn extends TextView {

	private String[] values;

	/**
	 * Parallel to values: colors[i] is used with values[i], so when non-empty it needs at least as
	 * many entries as values.
	 */
	private int[] colors;

	private int index = 0;

	private boolean clickDisabled = false;

	private MainActivity activity = null;

	public SettingsTextBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsTextBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private final class ValueCycleListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Wraps from the last entry back to 0; with three values the index runs 0, 1, 2, 0.
			if (index == values.length - 1) {
				index = 0;
			} else {
				index++;
			}
			setText(values[index]);
			if (colors != null && colors.length != 0) {
				setTextColor(colors[index]);
			}
			String tag = (String) getTag();
			// Relies on init having set the tag; for the notifications key index 0 logs Off, index
			// 1 logs On, and any higher index logs a null label.
			if (tag.equalsIgnoreCase(GameConstants.SettingKey.NOTIFICATIONS
							.name())) {
				String label = null;
				if (index == 0) {
					label = "Off";
				} else if (index == 1) {
					label = "On";
				}
				MainActivity.logAnalyticsEvent(
						TrackingScreen.SETTING_SCREEN.getLabel(), tag, label,
						-1);
			}
		}

	}

	public void init(MainActivity activity, String tag) {
		setBackgroundColor(Color.TRANSPARENT);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				activity.scaleDensityPx(14));
		setTypeface(activity.appStorage.getFonts().regularTypeface);
		drawableStateChanged();
		// disableCycling therefore only takes effect when called before init.
		if (!clickDisabled)
			setOnClickListener(new ValueCycleListener());
		this.activity = activity;
		setTag(tag);
	}

	public int getIndex() {
		return index;
	}

	public void disableCycling() {
		this.clickDisabled = true;
	}

	public void setColor(int[] colors) {
		this.colors = colors;
	}

	/**
	 * Requires setValue first; index must lie within values, and within colors when colours are
	 * set.
	 */
	public void setIndex(int index) {
		this.index = index;
		setText(values[index]);
		if (colors != null && colors.length != 0) {
			setTextColor(colors[index]);
		}
	}

	public void setValue(String[] values) {
		this.values = values;
	}
}
