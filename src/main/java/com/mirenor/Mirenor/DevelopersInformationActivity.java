/*
 * Shows a support screen that displays device and account identifiers, posts those identifiers to
 * a developer-info endpoint, and validates and posts a contact message to a contact-mail endpoint.
 * onCreate binds the views and opens the prefs2 settings file. On its first call only, init sizes
 * and fills the views through layoutViews and then restores any saved email and message draft.
 * Both senders run on new background threads, try the POST up to three times, and push success
 * changes back to the UI thread. purchaseStatus is static: layoutViews sets it, and both senders
 * read it.
 */
package com.mirenor.Mirenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.common.MessageEncoder;
import app.game2.SessionManager;

import com.mirenor.models.SettingsTextBtn;
import com.mirenor.playlive.LockableScrollView;

import org.json.JSONObject;

import app.network.HttpClient;

public class DevelopersInformationActivity extends MainActivity implements
		TextView.OnEditorActionListener {

	/**
	 * The view fields are bound once in onCreate. layoutViews sizes, fills or hides them.
	 */
	private RelativeLayout headingLayout, sendInfoButtonLayout;
	private LockableScrollView settingsScrollView;
	private ImageView mirenorLogo, backImage;
	SharedPreferences prefs2;
	private View facebookDivider, facebookUidDivider;
	private RelativeLayout purchaseAdBodyLayout, deviceIdLayout, emailLayout,
			facebookLayout, facebookUidLayout;
	private TextView purchaseAdText, deviceIdLabel, deviceIdValue, emailLabel,
			emailValue, facebookIdValue, facebookLabel, sendButtonText,
			facebookUidLabel, facebookUidValue, sendStatusText, emailHeaderText,
			commentsHeaderText, helpHeaderText, helpDescText,
			contactHeaderText, contactDescText;
	private LinearLayout purchaseAdArrowLayout, deviceIdNumberLayout,
			emailUsernameLayout, facebookIdLayout, backBorderLayout,
			facebookUidContainer;
	private EditText emailInput, messageInput;
	private Button sendButton, helpButton;
	private SettingsTextBtn purchaseAdButton;
	/**
	 * True until the first init call. This keeps layoutViews and restoreDraft to one run per
	 * activity instance, while registerGameCallbacks runs on every init.
	 */
	private boolean initialized = true;
	/**
	 * Loaded from R.array.activeinactive only when ads are supported. Index 1 is the active label
	 * and index 0 the inactive label.
	 */
	String[] activeInactiveLabels = null;
	/**
	 * Static, so it is shared across instances and outlives this screen. It stays null until
	 * layoutViews runs with ad support. When it is null, JSONObject.put drops the "purchase" key
	 * and string concatenation writes "null".
	 */
	private static String purchaseStatus = null;

	/**
	 * All sizing, visibility and text setup runs inside runOnUiThread. That method runs the body
	 * at once when called on the UI thread and otherwise posts it there. Sizes are passed through
	 * the base class scaleHeightPx, scaleWidthPx and scaleDensityPx helpers.
	 */
	private void layoutViews() {
		runOnUiThread(new Thread() {
			public void run() {
				headingLayout.getLayoutParams().height = scaleHeightPx(44);

				LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pParams.setMargins(0, scaleWidthPx(8), 0, scaleWidthPx(8));
				findViewById(R.id.ll_body2).setLayoutParams(pParams);

				mirenorLogo.getLayoutParams().width = scaleWidthPx(126);
				mirenorLogo.getLayoutParams().height = scaleWidthPx(28);

				backBorderLayout = (LinearLayout) findViewById(R.id.backborder);
				backBorderLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
				backBorderLayout.getLayoutParams().height = scaleWidthPx(44);
				backBorderLayout.getLayoutParams().width = scaleWidthPx(44);

				// Routes back-border taps to onClick, where the backborder case hides the keyboard
				// and closes the screen.
				backBorderLayout.setOnClickListener(DevelopersInformationActivity.this);

				backImage.getLayoutParams().width = scaleWidthPx(12);
				backImage.getLayoutParams().height = scaleWidthPx(20);

				settingsScrollView.setPadding(0, 0, 0, scaleHeightPx(10));
				if (supportsAds()) {
					purchaseAdBodyLayout.setVisibility(View.VISIBLE);
					purchaseAdBodyLayout.setPadding(scaleWidthPx(10), 0,
							scaleWidthPx(10), 0);
					purchaseAdBodyLayout.getLayoutParams().height = scaleHeightPx(44);
					purchaseAdText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
					purchaseAdText.setTypeface(appStorage.getFonts().defaultTypeface);
					purchaseAdArrowLayout.getLayoutParams().width = scaleWidthPx(77);
					purchaseAdArrowLayout.getLayoutParams().height = scaleHeightPx(20);
					activeInactiveLabels = getResources().getStringArray(R.array.activeinactive);
					// Either an ad purchase or the GameConstants.isNotificationsOn flag counts as
					// ACTIVE. The same string is later sent as the purchase status by both
					// senders.
					if (prefs.isAdPurchased()||GameConstants.isNotificationsOn) {
						purchaseStatus = "ACTIVE";
						purchaseAdButton.setText(activeInactiveLabels[1]);
					}else {
						purchaseStatus = "INACTIVE";
						purchaseAdButton.setText(activeInactiveLabels[0]);
					}
					purchaseAdButton.disableCycling();
					// The colours are passed in this order: red, then green.
					purchaseAdButton.setColor(new int[]{
							getResources().getColor(R.color.google_red),
							getResources().getColor(R.color.green) });
					// Binds the button to the GO_PRO_REMOVE_ADS setting key by its enum name
					// string.
					purchaseAdButton.init(DevelopersInformationActivity.this,
							GameConstants.SettingKey.GO_PRO_REMOVE_ADS.name());
				} else
					purchaseAdBodyLayout.setVisibility(View.GONE);

				deviceIdLayout.setPadding(scaleWidthPx(10), 0,
						scaleWidthPx(10), 0);
				deviceIdLayout.getLayoutParams().height = scaleHeightPx(44);
				deviceIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
				deviceIdLabel.setTypeface(appStorage.getFonts().defaultTypeface);
				deviceIdValue.setVisibility(View.VISIBLE);
				deviceIdValue.getLayoutParams().height = scaleHeightPx(44);
				deviceIdValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
				// Shows Settings.Secure.ANDROID_ID. sendDeveloperInfo and sendContactMail send
				// this same value as the device ID.
				deviceIdValue.setText(Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID));

				// A non-null profile name decides whether both profile rows and their dividers
				// appear. sendDeveloperInfo tests the same condition to add the fb_ fields.
				if (SessionManager.getInstance(DevelopersInformationActivity.this).getUser()
						.getProfileName() != null) {
					facebookLayout.setPadding(scaleWidthPx(10), 0,
							scaleWidthPx(10), 0);
					facebookLayout.getLayoutParams().height = scaleHeightPx(44);
					facebookLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
					facebookLabel.setTypeface(appStorage.getFonts().defaultTypeface);
					facebookIdValue.setVisibility(View.VISIBLE);
					facebookIdValue.getLayoutParams().height = scaleHeightPx(44);
					facebookIdValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
					facebookIdValue.setText(SessionManager.getInstance(DevelopersInformationActivity.this).getUser().getProfileName());

					facebookUidLayout.setPadding(scaleWidthPx(10), 0,
							scaleWidthPx(10), 0);
					facebookUidLayout.getLayoutParams().height = scaleHeightPx(44);
					facebookUidLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
					facebookUidLabel.setTypeface(appStorage.getFonts().defaultTypeface);
					facebookUidValue.setVisibility(View.VISIBLE);
					facebookUidValue.getLayoutParams().height = scaleHeightPx(44);
					facebookUidValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
					facebookUidValue.setText(SessionManager.getInstance(
									DevelopersInformationActivity.this).getUser()
									.getUserId());
				} else {
					facebookDivider.setVisibility(View.GONE);
					facebookUidDivider.setVisibility(View.GONE);
					facebookLayout.setVisibility(View.GONE);
					facebookUidLayout.setVisibility(View.GONE);
				}

				// A stored user name shows the email row. sendDeveloperInfo tests the same
				// condition to add the authuser fields.
				if (prefs.getUserName() != null) {
					emailLayout.setPadding(scaleWidthPx(10), 0,
							scaleWidthPx(10), 0);
					emailLayout.getLayoutParams().height = scaleHeightPx(44);
					emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
					emailLabel.setTypeface(appStorage.getFonts().defaultTypeface);
					emailValue.setVisibility(View.VISIBLE);
					emailValue.getLayoutParams().height = scaleHeightPx(44);
					emailValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
					emailValue.setText(prefs.getUserName());
				} else {
					emailLayout.setVisibility(View.GONE);
				}

				sendButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleDensityPx(14));
				sendButtonText.setTextColor(Color.rgb(255, 255, 255));
				sendInfoButtonLayout.getLayoutParams().height = scaleHeightPx(44);
				// Sends developer info right away, with no validation and no confirmation step.
				sendInfoButtonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendDeveloperInfo();
					}
				});

				helpHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
				helpDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
				contactHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
				contactDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
				emailHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
				emailHeaderText.setTypeface(appStorage.getFonts().defaultTypeface);
				commentsHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
				commentsHeaderText.setTypeface(appStorage.getFonts().defaultTypeface);
				sendStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
				sendStatusText.setTypeface(appStorage.getFonts().defaultTypeface);

			}
		});
	}

	/**
	 * The slide animation is set right after finish so that the closing transition uses it.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}

	/**
	 * Pattern.matcher throws on null input. The only caller passes a trimmed, non-null string.
	 */
	public static boolean isValidEmail(String target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Writes the trimmed fields under the keys "email" and "message" on a new thread. apply()
	 * queues the write without blocking, and any exception is swallowed so the caller is never
	 * disturbed.
	 */
	private void saveDraft() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (prefs2 != null) {
						SharedPreferences.Editor editor = prefs2.edit();
						editor.putString("email", emailInput.getText().toString().trim());
						editor.putString("message", messageInput.getText().toString().trim());
						editor.apply();
					}
				} catch (Exception e) {
						// Catch this exception and continue
				}
			}
		}).start();
	}

	/**
	 * The email is checked first, so when both fields are bad only the email error shows. For
	 * example, an empty email with any message puts focus and the error on emailInput. A valid
	 * email with message "   " trims to length 0, so the error goes on messageInput.
	 */
	private void validateAndSendContact() {
		try {
			String email = emailInput.getText().toString().trim();
			String message = messageInput.getText().toString().trim();
			if (!isValidEmail(email)) {
				messageInput.clearFocus();
				emailInput.requestFocus();
				emailInput.setError("Please enter your email");
			} else if (message.length() == 0) {
				emailInput.clearFocus();
				messageInput.requestFocus();
				messageInput.setError("Please enter your message");
			} else {
				hideKeyboard(null);
				sendContactMail();
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The default is "", so a missing or empty draft value never overwrites text already in the
	 * field.
	 */
	private void restoreDraft() {
		if (prefs2 != null) {
			String email = prefs2.getString("email", "");
			String message = prefs2.getString("message", "");
			if (email.length() > 0) {
			emailInput.setText(email);
			}
			if (message.length() > 0) {
			messageInput.setText(message);
			}
		}
	}

	/**
	 * Builds a JSON body with the purchase status and ANDROID_ID, plus profile fields and stored
	 * credentials when present, and posts it on a new thread. On a SUCCESS reply the button text
	 * changes and the layout is disabled, so the info cannot be sent twice from this screen.
	 */
	public void sendDeveloperInfo() {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				showLoadingDialog();
				JSONObject fbRequestData, response = null;
				try {
					fbRequestData = new JSONObject();
					fbRequestData.put("purchase", purchaseStatus);
					fbRequestData.put("device_id", Settings.Secure.getString(getContentResolver(),
									Settings.Secure.ANDROID_ID));
					if (SessionManager.getInstance(DevelopersInformationActivity.this).getUser().getProfileName() != null) {
						fbRequestData.put("type", "FB");
						fbRequestData.put("fb_userid", SessionManager.getInstance(DevelopersInformationActivity.this).getUser().getUserId());
						fbRequestData.put("fb_sig_session_key", SessionManager.getInstance(DevelopersInformationActivity.this).getUser().getSessionKey());
						fbRequestData.put("facebook_username", SessionManager.getInstance(DevelopersInformationActivity.this).getUser().getProfileName());
					}
					if (prefs.getUserName() != null) {
						// When both a profile name and a user name exist, "type" is overwritten
						// from "FB" to "EG", but the fb_ fields stay in the body.
						fbRequestData.put("type", "EG");
						fbRequestData.put("authuser", prefs.getUserName());
						fbRequestData.put("authsecret", prefs.getUserPwd());
					}
					// up to three attempts until a response arrives
					for (byte i = 0; i < 3; i++) {
						response = HttpClient.postJson(false, "https://emailgame.wordgame.example/new/emailgame/devinfo", fbRequestData);
						if (response != null)
							break;
					}
					// If all three attempts return null, nothing on screen changes. optString
					// returns "" for a missing "check" key, so the comparison cannot throw.
					if (response != null
							&& response.optString("check").equalsIgnoreCase("SUCCESS")) {
						runOnUiThread(new Thread() {
							public void run() {
								try {
									sendButtonText.setText(getString(R.string.sent_developers_info));
									sendInfoButtonLayout.setEnabled(false);
								} catch (Exception e) {
									logException(e);
								}
							}
						});
						hideLoadingDialogOnUi();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit, including exceptions, so the loading dialog shown at the
					// start is always dismissed.
					hideLoadingDialogOnUi();
				}
			}
		});
		th.start();
	}

	/**
	 * Appends a diagnostic footer to the user's message before encoding it. For example, message
	 * "Hi", a session key, and user id 42 give "Hi\n\n FB ID: 42", followed by the device line,
	 * optional user email, ad purchase, device ID and version lines.
	 */
	public void sendContactMail() {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				showLoadingDialog();
				try {
					String fbId = "";
					// This checks the session key, not the profile name that layoutViews and
					// sendDeveloperInfo test. A user with a key but no profile name still gets the
					// FB ID line.
					if (SessionManager.getInstance(DevelopersInformationActivity.this).getUser().getSessionKey() != null) {
						fbId = "\n FB ID: " + SessionManager.getInstance(DevelopersInformationActivity.this).getUser().getUserId();
					}
					if ("google".equalsIgnoreCase(GameConstants.StoreType.GOOGLE.getValue())){
						fbId = fbId + "\n Device: AP";
					}else if ("google".equalsIgnoreCase(GameConstants.StoreType.AMAZON.getValue())){
						fbId = fbId + "\n Device: AZ";
					}

					// The User Email line is added only when stored credentials exist, and it uses
					// getUserEmid rather than the name shown on screen.
					if(prefs.hasUserCredentials()){
						fbId =  fbId + "\n User Email: " + prefs.getUserEmid();
					}

					fbId = fbId + "\n Ad purchase: "
							+ purchaseStatus + "\n Device ID: "
							+ Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);

					// The Version label carries GameConstants.defaultScoreText as it stands.
					fbId = fbId + "\n Version: "
							+ GameConstants.defaultScoreText;

					String encodedMsg = "";
					encodedMsg = MessageEncoder.encode(messageInput.getText()
							.toString().trim() + "\n" + fbId);
					JSONObject response = null;
					JSONObject data = new JSONObject();
					// The reply address is the email field as typed, which validateAndSendContact
					// has already checked.
					data.put("useremail", emailInput.getText().toString().trim());
					data.put("subject", "WordGame Android Support Request");
					data.put("message", encodedMsg);
					// up to three attempts until a response arrives
					for (byte i = 0; i < 3; i++) {
						response = HttpClient.postJson(false, "https://emailgame.wordgame.example/new/emailgame/sendcontactmail/?ver=AND_4_0&json=", data);
						if (response != null)
							break;
					}
					// On success, the current fields are saved as the draft, the send button is
					// removed and a reply-time notice replaces it. On failure, the form stays as
					// it was so the user can retry.
					if (response != null && response.optString("check").equalsIgnoreCase("SUCCESS")) {

						runOnUiThread(new Thread() {
							public void run() {
								try {
									saveDraft();
									sendButton.setVisibility(View.GONE);
									sendStatusText.setVisibility(View.VISIBLE);
									sendStatusText.setText("Expect a reply within 24-48 hours.");
								} catch (Exception e) {
									logException(e);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					hideLoadingDialogOnUi();
				}
			}
		});
		th.start();
	}

	/**
	 * Nothing in this class calls init. It is an override of the base activity.
	 */
	@Override
	public void init() {
		if (initialized) {
			initialized = false;
			layoutViews();
			restoreDraft();
		}
		registerGameCallbacks();
	}

	@Override
	public void onClick(View view) {
		// The backborder and ivBack cases fall through to the same close path. Other views
		// registered in onCreate with this listener, such as the purchase arrow and the ID rows,
		// match no case and do nothing here.
		switch (view.getId()) {
			case R.id.backborder:
			case R.id.ivBack:
				hideKeyboard(null);
				closeActivity();
				break;
			case R.id.btnSend:
				validateAndSendContact();
				break;
			case R.id.btnHelp:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forum.wordgame.example")));
				break;
			case R.id.rlBottomDialogView:
				// Tapping the overlay's root layout dismisses it with the base class animation.
				hideViewWithAnimation(rootLayout);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme setting is applied before the layout is inflated, and the orientation setting
		// after it.
		applyThemeSetting();
		setContentView(R.layout.developers_info);
		applyOrientationSetting();

		headingLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
		mirenorLogo = (ImageView) findViewById(R.id.ivMirenor);
		backImage = (ImageView) findViewById(R.id.ivBack);
		backBorderLayout = (LinearLayout) findViewById(R.id.backborder);
		backImage.setOnClickListener(this);
		settingsScrollView = (LockableScrollView) findViewById(R.id.svSettings);

		purchaseAdBodyLayout = (RelativeLayout) findViewById(R.id.ll_purchase_one_year_ad_body);
		purchaseAdText = (TextView) findViewById(R.id.txt_purchase_one_year_ad);
		purchaseAdArrowLayout = (LinearLayout) findViewById(R.id.ll_purchase_one_year_ad_arrow);
		purchaseAdArrowLayout.setOnClickListener(this);
		purchaseAdButton = (SettingsTextBtn) findViewById(R.id.txt_purchase_one_year_ad_btn);
		deviceIdLayout = (RelativeLayout) findViewById(R.id.ll_device_id);
		deviceIdLabel = (TextView) findViewById(R.id.device_id);
		deviceIdValue = (TextView) findViewById(R.id.device_id_no);
		deviceIdNumberLayout = (LinearLayout) findViewById(R.id.ll_device_id_number);
		deviceIdNumberLayout.setOnClickListener(this);
		facebookDivider = (View) findViewById(R.id.viewFacebook);
		facebookLayout = (RelativeLayout) findViewById(R.id.ll_facebook);
		facebookLabel = (TextView) findViewById(R.id.txt_facebook);
		facebookIdValue = (TextView) findViewById(R.id.txt_facebook_id);
		facebookIdLayout = (LinearLayout) findViewById(R.id.ll_facebook_id);
		facebookIdLayout.setOnClickListener(this);
		facebookUidDivider = (View) findViewById(R.id.viewFacebookUid);
		facebookUidLayout = (RelativeLayout) findViewById(R.id.rl_facebook_uid);
		facebookUidLabel = (TextView) findViewById(R.id.txt_facebook_uid_header);
		facebookUidValue = (TextView) findViewById(R.id.txt_facebook_uid);
		facebookUidContainer = (LinearLayout) findViewById(R.id.ll_facebook_uid);
		facebookIdLayout.setOnClickListener(this);
		emailLayout = (RelativeLayout) findViewById(R.id.ll_email);
		emailLabel = (TextView) findViewById(R.id.txt_email);
		emailValue = (TextView) findViewById(R.id.txt_email_username);
		emailUsernameLayout = (LinearLayout) findViewById(R.id.ll_email_username);
		emailUsernameLayout.setOnClickListener(this);
		sendInfoButtonLayout = (RelativeLayout) findViewById(R.id.ll_send_info_btn);
		sendButtonText = (TextView) findViewById(R.id.txt_send);
		helpHeaderText = (TextView) findViewById(R.id.tvHelp);
		helpDescText = (TextView) findViewById(R.id.tvHelpDesc);
		contactHeaderText = (TextView) findViewById(R.id.tvContact);
		contactDescText = (TextView) findViewById(R.id.tvContactDesc);
		emailHeaderText = (TextView) findViewById(R.id.tvEmail);
		commentsHeaderText = (TextView) findViewById(R.id.tvComments);
		sendStatusText = (TextView) findViewById(R.id.tvSend);
		emailInput = (EditText) findViewById(R.id.etEmail);
		emailInput.setOnEditorActionListener(this);
		messageInput = (EditText) findViewById(R.id.etComments);
		sendButton = (Button) findViewById(R.id.btnSend);
		sendButton.setOnClickListener(this);
		helpButton = (Button) findViewById(R.id.btnHelp);
		helpButton.setOnClickListener(this);
		// rootLayout and contentLayout are base class fields. onClick and onKeyPressed rely on
		// rootLayout being bound here.
		rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
		rootLayout.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
		// Drafts are stored in a private preferences file named after the USER_SETTINGS_FILE_NAME
		// enum constant. saveDraft and restoreDraft skip their work if this is null.
		prefs2 = DevelopersInformationActivity.this.getSharedPreferences(GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(), DevelopersInformationActivity.MODE_PRIVATE);
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		// Back first dismisses the overlay when it is visible. Only a second press closes the
		// screen. Other keys are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rootLayout.getVisibility() == View.VISIBLE) {
				hideViewWithAnimation(rootLayout);
			} else {
			closeActivity();
			}
		}
	}

	/**
	 * Only emailInput registers this listener, so Next or Done on the email keyboard starts the
	 * full validate-and-send flow. Returning true consumes every action, including ones it does
	 * not handle.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
			validateAndSendContact();
		}
		return true;
	}
}
