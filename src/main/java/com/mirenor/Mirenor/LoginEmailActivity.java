/*
 * Collects an email address or user name, depending on SessionManager.loginMode, and passes it to
 * a SessionManager loader for checking. init registers an auth callback: success bumps the
 * interstitial ad counter and opens the password screen, and failure opens user-name selection.
 * releaseCallbacks clears that callback. The overridden logScreenView dispatches the action
 * strings "doLoginPassword" and "goPreviousScreen" into navigation. The layout is sized and filled
 * only on the first start, because onRestart clears isFirstStart.
 */
package com.mirenor.Mirenor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.game2.SessionManager;
import com.mirenor.ads.InterstitialAdManager;

/**
 * 
 * @file LoginEmailActivity.java
 * @brief This class is responsible for getting an email id (or user name) from
 *        the user and sending it to the server to log in.
 * 
 */
@SuppressLint("InlinedApi")
public class LoginEmailActivity extends MainActivity implements
		TextView.OnEditorActionListener {

	private RelativeLayout headerLayout = null;
	private ImageView logoMirenor = null;
	private ImageView backIcon = null;
	private ImageView logoIcon = null;
	private LinearLayout userNameLayout = null;
	private LinearLayout emailDescriptionLayout = null;
	private TextView emailDescription = null;
	private EditText emailField = null;
	/**
	 * Cleared by onRestart, so init scales and fills the views only once per activity instance and
	 * does not overwrite typed text when the user returns.
	 */
	private boolean isFirstStart = true;
	/**
	 * Created lazily in onResume, goBack or proceedToPassword, and only while ads are not
	 * purchased and GameConstants.isNotificationsOn is false; otherwise it stays null.
	 */
	private InterstitialAdManager adHelper = null;

	/**
	 * Failure path of the auth callback; it runs on the UI thread, and any exception from opening
	 * the user-name screen is logged rather than rethrown.
	 */
	private void showLoginError() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					SessionManager mgr = SessionManager.getInstance(LoginEmailActivity.this);
					mgr.openSelectUserName();
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}

	/**
	 * Leaves the screen only when prefs already holds user credentials; otherwise the screen stays
	 * open.
	 */
	private void closeScreen() {
		if (prefs.hasUserCredentials()) {
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}
	
	/**
	 * Sizes are design values scaled to the device. The header height 44 goes through
	 * scaleHeightPx, while most other sizes use scaleWidthPx for both dimensions, so the 32 by 32
	 * logo stays square.
	 */
	private void setupLayout() {
		
		runOnUiThread(new Thread() {
			@Override
			public void run() {

				headerLayout.getLayoutParams().height = scaleHeightPx(44);
				logoMirenor.getLayoutParams().width = scaleWidthPx(136);
				logoMirenor.getLayoutParams().height = scaleWidthPx(28);

				LinearLayout backBorder = (LinearLayout) findViewById(R.id.backborder);
				backBorder.setPadding(scaleWidthPx(16), 0, 0, 0);
				backBorder.getLayoutParams().height = scaleWidthPx(44);
				backBorder.getLayoutParams().width = scaleWidthPx(44);
				backBorder.setOnClickListener(LoginEmailActivity.this);

				backIcon.getLayoutParams().width = scaleWidthPx(12);
				backIcon.getLayoutParams().height = scaleWidthPx(20);

				logoIcon.getLayoutParams().width = scaleWidthPx(32);
				logoIcon.getLayoutParams().height = scaleWidthPx(32);
				logoIcon.setBackgroundResource(R.drawable.email_logo);

				userNameLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
				userNameLayout.getLayoutParams().height = scaleWidthPx(64);

				emailField.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				emailField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleDensityPx(14));
				emailField.setTypeface(appStorage.getFonts().secondaryFont);
				emailField.setHintTextColor(Color.parseColor("#C0C0C0"));
				emailField.setHint(getString(R.string.type_your_email_here));
				// Prefills the stored email or user name to match the login mode; in any other
				// mode the field keeps its current text.
				if (SessionManager.loginMode == SessionManager.LoginMode.EN_EMAIL)
					emailField.setText(prefs.getUserEmid());
				else if (SessionManager.loginMode == SessionManager.LoginMode.EN_USER_NAME)
					emailField.setText(prefs.getUserName());
				

				emailDescriptionLayout.setPadding(scaleWidthPx(16), scaleWidthPx(10), 0, 0);
				emailDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleDensityPx(14));
				emailDescription.setTypeface(appStorage.getFonts().secondaryFont);
				emailDescription
						.setText(getString(R.string.email_of_mirenor_account));

			}
		});
	}

	/**
	 * Rejects only embedded spaces, because callers trim first: "a b@x" fails with a field error,
	 * while " ab@x " arrives as "ab@x" and passes.
	 */
	private boolean validateEmail(final String email) {
		if (email.contains(" ")) {
			emailField.setError("Blank space is not allowed");
			return false;
		}
		return true;
	}

	/**
	 * Success path of the auth callback: it bumps the ad counter under the same conditions as
	 * goBack, then opens the password screen through logScreenView. Exceptions are logged.
	 */
	private void proceedToPassword() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
						if (adHelper == null)
							adHelper = InterstitialAdManager.getInstance(LoginEmailActivity.this);
						if (adHelper != null)
							adHelper.incrementCounter();
					}
					logScreenView("doLoginPassword");
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}
	
	public void goBack() {
		// Clears the stored email before leaving, so setupLayout has nothing to prefill next time
		// in email mode.
		prefs.setUserEmid(null);
		hideKeyboard(emailField);
		
		if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
			if (adHelper == null)
				adHelper = InterstitialAdManager.getInstance(LoginEmailActivity.this);
			
			if (adHelper != null)
				adHelper.incrementCounter();
		}
		
		logScreenView("goPreviousScreen");
	}

	/**
	 * Acts as a navigation dispatcher, not tracking; any unknown action string does nothing.
	 */
	@Override
	public void logScreenView(String action) {
		switch (action) {
		case "doLoginPassword":
			SessionManager.getInstance(this).openLoginPassword();
			break;
		case "goPreviousScreen":
			finish();
			overridePendingTransition(R.anim.slideinfromleft,R.anim.slideouttoright);
			break;
		default:
			break;
		}
	}
	
	/**
	 * An empty or space-containing entry sends nothing, but the OK-button analytics event is
	 * logged in every case.
	 */
	public void submitEmail() {
		String email = emailField.getText().toString().trim();
		if (email.length() > 0) {
			if (validateEmail(email)) {
				SessionManager mgr = SessionManager.getInstance(this);
				mgr.createLoader().checkEmail(email);
			}
		}
		logAnalyticsEvent(TrackingScreen.LOGIN_EMAIL_SCREEN.getLabel(),TrackingAction.EMAIL_OK_BUTTON.getLabel(),null,-1L);
	}

	@Override
	public void init() {
		// Registered on every init, unlike the layout setup, so a restarted screen still receives
		// login results.
		SessionManager mgr = SessionManager.getInstance(this);
		mgr.setAuthCallback(new SessionManager.AuthCallback() {
			@Override
			public void onSuccess() {
				proceedToPassword();
			}
			@Override
			public void onFailure() {
				showLoginError();
			}
		});
		
		if (isFirstStart) {
			setupLayout();
			onGameMessage(TrackingScreen.LOGIN_EMAIL_SCREEN.getLabel());
		}
	}

	@Override
	public void releaseCallbacks() {
		SessionManager.getInstance(this).setAuthCallback(null);
	}

	/**
	 * Request codes 10014 and 10015 close the screen only when credentials exist, and in either
	 * case they clear the matching GameConstants activity class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10014:
			closeScreen();
			GameConstants.archiveActivityClass = null;
			break;
		case 10015:
			closeScreen();
			GameConstants.playLiveActivityClass = null;
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for any view, even one not handled below.
		prefs.playSound(GameConstants.tilesLeft);
		int id = v.getId();
		switch (id) {
		case R.id.backborder:
		case R.id.ivBack:
			goBack();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyThemeSetting();
		setContentView(R.layout.lex_email);
		applyOrientationSetting();
		
		headerLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
		logoMirenor = (ImageView) findViewById(R.id.ivMirenor);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		logoIcon = (ImageView) findViewById(R.id.ivLogo_icon);
		userNameLayout = (LinearLayout) findViewById(R.id.llUserName);
		emailDescriptionLayout = (LinearLayout) findViewById(R.id.llEmailDescription);
		emailField = (EditText) findViewById(R.id.edField);
		emailField.setVisibility(View.VISIBLE);
		emailField.setOnEditorActionListener(this);
		emailDescription = (TextView) findViewById(R.id.tvEmailDescription);

		findViewById(R.id.ivBack).setOnClickListener(this);
		// Asks for the soft keyboard to be visible when the window takes focus, so typing can
		// start at once.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
		// NEXT and DONE both submit, and returning true consumes the action; any other action
		// falls through to default handling.
		if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
			submitEmail();
			return true;
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isFirstStart = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same purchase and notification check as goBack; the helper is fetched once and
		// kept.
		if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
			if (adHelper == null) {
				adHelper = InterstitialAdManager.getInstance(this);
			}
		}
	}

	/**
	 * The hardware back key behaves like the back icon.
	 */
	@Override
	public void onKeyPressed(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		default:
			break;
		}
	}
}
