/*
 * An ImageView used as a two-state settings switch: each click flips index, swaps the on/off
 * background, notifies an optional listener and logs an On/Off analytics event for the key stored
 * as the view's tag. The meaning of index depends on that tag: for the notifications key 1 means
 * on, for every other key 0 means on. A click on the notification button while index is above 0
 * first asks for confirmation, and only the dialog's positive button performs the toggle. init
 * must run before clicks are handled, since it attaches the click handler and supplies the
 * activity and tag.
 */
package com.mirenor.models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;
import app.common.TrackingScreen;

public class SettingsImageBtn extends ImageView {

	/**
	 * Called with the index already updated, before the analytics event is logged.
	 */
	public interface OnIndexChangedListener {
		public void onIndexChanged(int index);
	}

	private int index = 0;
	private boolean listenerAttached = false;
	private MainActivity activity = null;
	private OnIndexChangedListener listener = null;
	/**
	 * Held only while the confirmation dialog is open; both dialog buttons set it back to null.
	 */
	private AlertDialog.Builder dialogBuilder = null;

	public SettingsImageBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsImageBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A click either opens the notification confirmation, which defers toggling to the dialog, or
	 * toggles at once.
	 */
	private final class ButtonClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (!handleNotificationClick(arg0)) {
				toggle();
			}
		}
	}

	/**
	 * Worked example for a non-notification tag: at index 0 a click sets index 1, shows the off
	 * image and logs Off; the next click returns to index 0 and the on image.
	 */
	private void toggle() {
		String tag = (String) getTag();
		if (tag != null
				&& tag.equalsIgnoreCase(GameConstants.SettingKey.NOTIFICATIONS
						.getValue())) {
			if (index == 0) {
				index = 1;
				setBackgroundResource(R.drawable.settingson);
			} else {
				index = 0;
				setBackgroundResource(R.drawable.settingsoff);
			}
		}
		else 
		{
			if (index == 1) {
				index = 0;
				setBackgroundResource(R.drawable.settingson);
			} else {
				index = 1;
				setBackgroundResource(R.drawable.settingsoff);
			}
		}
		// The label follows the image: for the notifications tag index 1 is "On", otherwise index 0 is.
		String label = null;
		boolean notificationsTag = tag != null
				&& tag.equalsIgnoreCase(GameConstants.SettingKey.NOTIFICATIONS
						.getValue());
		switch (notificationsTag ? 1 - index : index) {
		case 0:
			label = "On";
			break;
		case 1:
			label = "Off";
		}
		// The listener is optional; the button still toggles and logs without one.
		if (listener != null)
			listener.onIndexChanged(index);
		
		// The tag is null until init sets it, so an uninitialised button toggles but logs nothing.
		if (tag != null && label != null) {
			MainActivity.logAnalyticsEvent(
					TrackingScreen.SETTING_SCREEN.getLabel(), tag, label, -1);
		}
	}

	/**
	 * Returns true when the click has been taken over: only for the view with id
	 * txt_notification_btn and only while index is above 0. The caller then skips toggle.
	 */
	private boolean handleNotificationClick(View v) {
		if (v.getId() == R.id.txt_notification_btn) {
			if (index > 0) {
				showNotificationOffDialog();
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancelling or the negative button leaves index unchanged. Requires init to have set
	 * activity; any failure building or showing the dialog is printed and swallowed, and the click
	 * then does nothing.
	 */
	private void showNotificationOffDialog() {
		try {

			dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder
					.setMessage(activity.getString(R.string.notificaiton_off_message))
					.setCancelable(true)
					.setPositiveButton(
							activity.getString(R.string.notificaiton_btn_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									dialogBuilder = null;
									toggle();
								}
							})
					.setNegativeButton(
							activity.getString(R.string.tutorial_dialog_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									dialogBuilder = null;
								}
							});

			AlertDialog alert = dialogBuilder.create();
			alert.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view must already have layout params, as it does once inflated into a parent. It is
	 * sized to 50 by 30 in width-scaled units, and key becomes the tag that selects the meaning of
	 * index.
	 */
	public void init(MainActivity activity, String key,
			OnIndexChangedListener listener) {
		drawableStateChanged();
		getLayoutParams().width = activity.scaleWidthPx(50);
		getLayoutParams().height = activity.scaleWidthPx(30);
		if (!listenerAttached)
			setOnClickListener(new ButtonClickHandler());
		this.activity = activity;
		setTag(key);
		this.listener = listener;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Sets the state without notifying the listener or logging; the image mapping matches
	 * toggle's, with the notifications key showing off at 0 and any other key showing off at 1.
	 */
	public void setIndex(int index) {
		this.index = index;
		String tag = (String) getTag();
		if (tag != null
				&& tag.equalsIgnoreCase(GameConstants.SettingKey.NOTIFICATIONS
						.name())) {
			if (index == 0) {
				setBackgroundResource(R.drawable.settingsoff);
			} else {
				setBackgroundResource(R.drawable.settingson);
			}
		} else {
			if (index == 1) {
				setBackgroundResource(R.drawable.settingsoff);
			} else {
				setBackgroundResource(R.drawable.settingson);
			}
		}
	}
}
