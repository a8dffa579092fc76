/*
 * Lets the user choose a username during login. The entered text is trimmed and checked locally
 * for length and for letters or digits only, then UsernameAvailabilityTask asks the server whether
 * it is free. A loading dialog covers the request. If the name is free it is saved to prefs and
 * the session login starts; if it is taken, a hint with any server suggestions appears; if no
 * usable reply arrives, an error dialog is shown. The back key and the back button both clear the
 * stored id and name and close the screen.
 */
package com.mirenor.Mirenor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.TextView.OnEditorActionListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.common.GameConstants;
import app.game2.SessionManager;
import app.network.HttpClient;

@SuppressLint("InlinedApi")
public class SelectUserNameActivity extends MainActivity implements OnEditorActionListener {
	private RelativeLayout headingLayout = null;
	private ImageView logoImage = null;
	private ImageView backIcon = null;
	private ImageView logoIcon = null;
	private LinearLayout usernameContainer = null;
	private LinearLayout descriptionContainer = null;
	private TextView descriptionText = null;
	private EditText usernameField = null;
	private TextView hintsText = null;

	/**
	 * Cleared by onRestart, so layout sizing and screen tracking in init run only on the first
	 * start, not when the user returns from another activity.
	 */
	private boolean initPending = true;
	/**
	 * Compiled lazily on first validation and reused for every later check.
	 */
	private Pattern usernamePattern = null;

	/**
	 * Accepts only a non-empty run of ASCII letters and digits: "abc123" passes, while "abc_123"
	 * or "abc 123" fails the whole-string match.
	 */
	private boolean isValidUsername(String username) {
		if (usernamePattern == null)
		{
			usernamePattern = Pattern.compile("^[a-zA-Z0-9]+$");
		}
		Matcher matcher = usernamePattern.matcher(username);
		if (matcher.matches())
		{
			return true;
		}
		else 
		{
			return false;
		}		
	}

	/**
	 * The Thread object is only used as a Runnable posted to the UI thread and is never started.
	 * Any failure in startLogin is logged instead of thrown.
	 */
	private void completeLogin() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {		
					SessionManager.getInstance(SelectUserNameActivity.this).startLogin();
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}

	/**
	 * Closes this screen only when prefs already hold user credentials; otherwise the user stays
	 * here.
	 */
	private void finishIfLoggedIn() {
		if (prefs.hasUserCredentials()) {
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}

	/**
	 * Sizes are scaled from fixed values through the scale helpers. The back border is also wired
	 * to onClick here, not in onCreate.
	 */
	private void applyLayoutSizes() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				headingLayout.getLayoutParams().height = scaleHeightPx(44);
				logoImage.getLayoutParams().width = scaleWidthPx(126);
				logoImage.getLayoutParams().height = scaleWidthPx(28);
				LinearLayout linearLayout = findViewById(R.id.backborder);
				linearLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
				linearLayout.getLayoutParams().height = scaleWidthPx(44);
				linearLayout.getLayoutParams().width = scaleWidthPx(44);
				linearLayout.setOnClickListener(SelectUserNameActivity.this);
				backIcon.getLayoutParams().width = scaleWidthPx(12);
				backIcon.getLayoutParams().height = scaleWidthPx(20);
				logoIcon.getLayoutParams().width = scaleWidthPx(32);
				logoIcon.getLayoutParams().height = scaleWidthPx(32);
				logoIcon.setBackgroundResource(R.drawable.email_logo);
				usernameContainer.setPadding(scaleWidthPx(16), 0, 0, 0);
				usernameContainer.getLayoutParams().height = scaleWidthPx(64);
				usernameField.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				usernameField.setHintTextColor(Color.parseColor("#C0C0C0"));
				usernameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				usernameField.setTypeface(appStorage.getFonts().bodyTypeface);
				usernameField.setHint(getString(R.string.type_username_here));
				// The saved username is prefilled only when the session is in username login mode.
				if (SessionManager.loginMode == SessionManager.LoginMode.EN_USER_NAME)
				{
					usernameField.setText(prefs.getUserName());
				}
				descriptionContainer.setPadding(scaleWidthPx(16), scaleWidthPx(10), 0, 0);
				descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				descriptionText.setTypeface(appStorage.getFonts().bodyTypeface);
				descriptionText.setText(getString(R.string.select_username));
				hintsText.setPadding(scaleWidthPx(16), scaleWidthPx(10), 0, 0);
				hintsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				hintsText.setTypeface(appStorage.getFonts().bodyTypeface);
			}
		});
	}

	/**
	 * Clears the stored emid and username before closing, then plays the reverse slide animation.
	 */
	public void cancelAndClose() {
		prefs.setUserEmid(null);
		prefs.setUserName(null);
		hideKeyboard(usernameField);
		finish();	
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);	
	}

	/**
	 * Runs the checks in order and stops at the first failure. Example: "  abcde " trims to 5
	 * characters and gets the length error, while "abc-def" passes the length check but fails the
	 * pattern. The analytics event at the end is logged on every call, whatever the outcome.
	 */
	public void submitUsername() {
		String username = usernameField.getText().toString().trim();
		if (username.length() <= 5)//If length of user name is less than 6 characters then set an error message to usernameField.
		{
			prefs.playSound(GameConstants.moveTimeout);
			usernameField.setError(getString(R.string.username_length));
		}
		else if (isValidUsername(username) == false)//If username contains special characters then set an error message to usernameField.
		{
			prefs.playSound(GameConstants.moveTimeout);
			usernameField.setError(getString(R.string.special_characters_and_spaces_err_msg));
		}
		else//username is valid. Asks server to check if username already exists.
		{
			// Only input that passes both local checks causes a network request.
			new UsernameAvailabilityTask().execute(username);	
		}
		MainActivity.logAnalyticsEvent(TrackingScreen.LOGIN_SELECT_USERNAME_SCREEN.getLabel(), TrackingAction.USERNAME_DONE_BUTTON.getLabel(), null, -1L);
	}

	@Override
	public void init() {
		// The whole body is skipped once onRestart has run.
		if (initPending) {
			applyLayoutSizes();
			onGameMessage(TrackingScreen.LOGIN_SELECT_USERNAME_SCREEN.getLabel());
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10021 triggers the credential check; other results are passed only to
		// the superclass.
		if (requestCode == 10021) {
			finishIfLoggedIn();
		}
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for any view, even one the switch ignores.
		prefs.playSound(GameConstants.tilesLeft);
		switch (v.getId()) {
		case R.id.backborder:
		case R.id.ivBack:
			cancelAndClose();
			return;

		default:
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lex_email);
		applyOrientationSetting();
		headingLayout = findViewById(R.id.rlnewheading);
		logoImage = findViewById(R.id.ivMirenor);
		backIcon = findViewById(R.id.ivBack);
		logoIcon = findViewById(R.id.ivLogo_icon);
		usernameContainer = findViewById(R.id.llUserName);
		descriptionContainer = findViewById(R.id.llEmailDescription);			
		usernameField = findViewById(R.id.edField);
		// The field is made visible and given this activity as its editor listener, so the
		// keyboard's Done or Next key submits the name.
		usernameField.setVisibility(View.VISIBLE);
		usernameField.setOnEditorActionListener(this);
		descriptionText = findViewById(R.id.tvEmailDescription);
		this.findViewById(R.id.ivBack).setOnClickListener(this);
		hintsText = findViewById(R.id.tv_usernameHints);
		// Requests that the soft keyboard stay shown while this window is active.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both submit and consume the action. Any other action returns false, so the
		// system handles it.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
			submitUsername();
			return true;
		}
		else
		{
			return false;
		}	
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initPending = false;
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelAndClose();
			return;

		default:
			return;
		}		
	}

	/**
	 * The result is true only when the server reply starts with "true". The fields are filled in
	 * the background and read in onPostExecute, where a null response stands for a network or
	 * parse failure.
	 */
	private class UsernameAvailabilityTask extends AsyncTask<String, Integer, Boolean> {

		String username = null;
		String response = null;
		String suggestion1= null;
		String suggestion2= null;

		@Override
		protected Boolean doInBackground(String... param) {
			username = param[0];
			int attempts = 0;
			String url = "https://www.wordgame.example/ajax/availability?valid=REG&uname=" + username;
			// Tries up to three GET requests and stops at the first non-null reply.
			while (response == null && attempts < 3) {
				response = HttpClient.get(url);
				attempts++;
			}
			if (response != null) {
				// A reply starting with "true" means the name is free, and no JSON parsing
				// happens.
				if (response.startsWith("true")) {			
					return true;
				} else {
					JSONObject jobj;
					try {
						jobj = new JSONObject(response);
						String falseChk = jobj.optString("false_chk");
						// Suggestions are read only when false_chk is exactly "false"; otherwise
						// both stay null.
						if (falseChk != null && falseChk.equals("false")) {
							suggestion1 = jobj.optString("username_suggestion1");
							suggestion2 = jobj.optString("username_suggestion2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Clearing the response makes a malformed reply show the same network
						// error as no reply at all.
						response = null;
					}

				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The loading dialog is hidden before any branch runs, so it closes on success, on a
			// taken name and on an error alike.
			hideLoadingDialogOnUi();
			if (response == null) {
				prefs.playSound(GameConstants.moveTimeout);
				showErrorDialog(R.string.d_oops,
						getResources().getString(R.string.network_err_msg));
			} else if(result == false){
				// Both suggestions must be present to show them; otherwise the plain message
				// appears. In both cases the keyboard reopens so the user can edit the name.
				if (suggestion1 != null && suggestion2 != null) {
					hintsText.setVisibility(View.VISIBLE);
					hintsText.setText("The selected username is not available. You may try " + suggestion1 + " or " + suggestion2);
					showSoftKeyboard();
				} else {
					hintsText.setVisibility(View.VISIBLE);
					hintsText.setText("The selected username is not available.");
					showSoftKeyboard();
				}
			}
			else {
				hintsText.setText("");
				hintsText.setVisibility(View.GONE);
				// The name is saved before the login starts.
				prefs.setUserName(username);
				completeLogin();
			}	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}	
	}
}
