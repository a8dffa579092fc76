/*
 * A dialog that collects an email address and a message and posts them as a support request. The
 * constructor builds and sizes the views and prefills the email from the saved draft or, failing
 * that, the signed-in user's email. Send, or Done or Next on the email field, validates both
 * fields, and sendFeedback then posts JSON on a background thread with up to three attempts. Only
 * a success reply saves the email and comments to preferences and dismisses the dialog; a loading
 * dialog is shown throughout the post.
 */
package com.mirenor.playlive;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;
import app.common.MessageEncoder;

import app.network.HttpClient;

import org.json.JSONObject;

public class FeedbackDialog extends Dialog implements android.view.View.OnClickListener, TextView.OnEditorActionListener{	
	EditText emailInput = null;
	EditText commentsInput = null;
	MainActivity activity;
	SharedPreferences prefs;

	public FeedbackDialog(MainActivity activity) {
		super(activity);		
		this.activity = activity;
		requestWindowFeature(1);
		setContentView(R.layout.feedback_live);
		getWindow().setLayout(this.activity.scaleWidthPx(300), this.activity.scaleHeightPx(300));
		// Drafts live in this private preferences file, which both loadSavedFields and saveDraft
		// use.
		prefs = this.activity.getSharedPreferences(GameConstants.PreferenceKey.PLAY_LIVE_SETTINGS.name(), Context.MODE_PRIVATE);
		setupViews();
	}
	
	private void setupViews() {
		RelativeLayout newTileTitleLayout = (RelativeLayout)findViewById(R.id.rlnewheading);
		newTileTitleLayout.getLayoutParams().height = activity.scaleHeightPx(35);
		TextView iv_mirenor = (TextView) findViewById(R.id.ivMirenor);
		iv_mirenor.setTypeface(activity.appStorage.getFonts().regularTypeface);
		iv_mirenor.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		
		activity.appStorage.getReporter().getCountryCode();
		TextView tv_email = (TextView) findViewById(R.id.tvEmail);
		TextView tv_comments = (TextView) findViewById(R.id.tvComments);
		TextView tv_send = (TextView) findViewById(R.id.tvSend);
		TextView tv_close = (TextView) findViewById(R.id.tvClose);
		emailInput = (EditText) findViewById(R.id.etEmail);
		emailInput.setOnEditorActionListener(this);
		commentsInput = (EditText) findViewById(R.id.etComments);
		LinearLayout llClose = (LinearLayout) findViewById(R.id.llClose);
		LinearLayout llSend = (LinearLayout) findViewById(R.id.llSend);

		llClose.setOnClickListener(this);
		llSend.setOnClickListener(this);

		tv_email.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				activity.scaleDensityPx(12));
		tv_email.setTypeface(activity.appStorage.getFonts().regularTypeface);

		tv_comments.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				activity.scaleDensityPx(12));
		tv_comments.setTypeface(activity.appStorage.getFonts().regularTypeface);

		tv_close.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				activity.scaleDensityPx(12));
		tv_close.setTypeface(activity.appStorage.getFonts().regularTypeface);

		tv_send.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				activity.scaleDensityPx(12));
		tv_send.setTypeface(activity.appStorage.getFonts().regularTypeface);

		emailInput.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				activity.scaleDensityPx(12));

		commentsInput.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				activity.scaleDensityPx(12));

		final android.view.ViewGroup.LayoutParams closebackBtnlayoutParams = llClose
				.getLayoutParams();
		closebackBtnlayoutParams.width = activity
				.scaleWidthPx(50);
		closebackBtnlayoutParams.height = activity
				.scaleWidthPx(30);
		
		final android.view.ViewGroup.LayoutParams sendbackBtnlayoutParams = llSend
				.getLayoutParams();
		sendbackBtnlayoutParams.width = activity
				.scaleWidthPx(50);
		sendbackBtnlayoutParams.height = activity
				.scaleWidthPx(30);
		loadSavedFields();
	}

	/**
	 * The saved email takes priority, and the account email is used only when none was saved. The
	 * saved message is read but not put back into the comments field.
	 */
	private void loadSavedFields() {
		if (prefs != null) {
			String email = prefs.getString(
					GameConstants.PreferenceKey.PLAY_LIVE_EMAIL.name(), "");
			prefs.getString(
					GameConstants.PreferenceKey.PLAY_LIVE_MESSAGE.name(), "");
			if (email.length() > 0) {
				emailInput.setText(email);
			} else {
				if (activity.prefs.hasUserCredentials()) {
					emailInput.setText(activity.prefs.getUserEmid());
				}
			}
		}
	}
	
	/**
	 * Uses Android's built-in address pattern, which rejects an empty string; target must not be
	 * null.
	 */
	public static boolean isValidEmail(String target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * apply already writes to disk in the background; this thread also keeps the edit itself off
	 * the caller's thread.
	 */
	private void saveDraft(final String email, final String comments) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (prefs != null) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(GameConstants.PreferenceKey.PLAY_LIVE_EMAIL.name(), email);
						editor.putString(GameConstants.PreferenceKey.PLAY_LIVE_MESSAGE.name(), comments);
						editor.apply();
					}
				} catch(Exception e) {}
			}
		});
		thread.start();
	}
	
	/**
	 * The email is checked first, so when both fields are bad only the email error shows, and
	 * focus moves to the field at fault. The keyboard is hidden before sending.
	 */
	private void validateAndSend() {
		try {
			String email = emailInput.getText().toString().trim();
			String comments = commentsInput.getText().toString().trim();
			if (isValidEmail(email) == false) {
				commentsInput.clearFocus();
				emailInput.requestFocus();
				emailInput.setError("Please enter your email");
			} else if(comments.length() == 0) {
				emailInput.clearFocus();
				commentsInput.requestFocus();
				commentsInput.setError("Please enter your message");
			} else {
				activity.hideKeyboard(null);
				sendFeedback(email, comments);
			}
		}
		catch(Exception e)
		{
			MainActivity.logException(e);
		}
	}
	
	/**
	 * Runs on a new thread. Device and account details are appended to the comments before
	 * encoding, so the server receives them as one message.
	 */
	public void sendFeedback(final String email, final String comments) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					activity.showLoadingDialog();
					String myInfo = "";
					myInfo += "\n GUID: " + GameConstants.pendingTarget;
					myInfo += "\n Ad purchase: " + (activity.prefs.isAdPurchased() ? 
							"ACTIVE" : "INACTIVE");
					myInfo += "\n Device ID: " + activity.getPin();
					myInfo += "\n Version: " + GameConstants.defaultScoreText;
					String encodedMessage = MessageEncoder
							.encode(comments + "\n" + myInfo);
					int retries = 0;
					
					JSONObject postData = new JSONObject();
					postData.put("action", PlayLiveConnection.Action.FEEDBACK.getValue());
					postData.put("channel", "lxls");
					postData.put("useremail", email);
					postData.put("subject","Mirenor Android Support Request");
					postData.put("msg",encodedMessage);
					JSONObject jsonResponse = null;
					// Retries only while postJson returns null, with at most three calls; a
					// non-null reply whose check is not success is not retried. Two nulls followed
					// by a reply make three calls.
					do {
						jsonResponse = HttpClient
								.postJson("https://api.wordgame.example/api/feedback?",
										postData);
						retries++;
					} while (retries < 3
							&& jsonResponse == null);

					// On any failure the dialog stays open with both fields intact, so the user
					// can send again.
					if (jsonResponse != null
							&& jsonResponse.optString("check")
							.equalsIgnoreCase("success")) {
						saveDraft(email, comments);
						dismiss();
					}

				} catch (Exception e) {
					MainActivity.logException(e);
				}

				// Reached after success, failure or an exception, so the loading dialog shown
				// above is always hidden.
				activity.hideLoadingDialogOnUi();
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.llSend) {
			validateAndSend();
		} else if (id == R.id.llClose) {
			dismiss();
		}
	}

	/**
	 * Returns true for every action, so the editor's own handling of any IME action on the email
	 * field is suppressed; only Done and Next trigger a send attempt.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
			validateAndSend();
			return true;
		} else {
			return true;
		}
	}

}
