/*
 * Handles the password step of a login flow: the user types a password and presses Enter to submit
 * it. submitPassword accepts a trimmed length of 6 to 14 characters, stores the password in prefs
 * and starts a SessionManager loader. On success, the auth callback registered in init closes the
 * screen with a slide transition. Back, by key or by button, clears the stored user name and
 * password and leaves the screen.
 */
package com.mirenor.Mirenor;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.game2.SessionManager;

public class SelectPasswordActivity extends MainActivity implements View.OnKeyListener {

    /**
     * shouldInit gates the setup in init and is cleared in onRestart; enterPending lets one Enter
     * press submit only once, as described in onKey.
     */
    private boolean shouldInit = true, enterPending = true;
    private RelativeLayout headingLayout = null;
    private ImageView logo = null, backImage = null, logoIcon = null;
    private LinearLayout userNameLayout = null, emailDescriptionLayout = null;
    private TextView emailDescriptionText = null;
    private EditText passwordField = null;

    @Override
    public void onClick(View v) {
        // Every click plays the GameConstants.tilesLeft sound before the view id is checked.
        prefs.playSound(GameConstants.tilesLeft);
        switch (v.getId()) {
            case R.id.backborder:
            case R.id.ivBack:
                goBack();
                break;

        }
    }

    /**
     * Every size is a design value passed through the scale helpers. The back area also gets its
     * click listener here, so the backborder case in onClick responds only after init has run.
     */
    private void applyLayoutSizes() {

        runOnUiThread(new Thread() {
            public void run() {

                headingLayout.getLayoutParams().height = scaleHeightPx(44);

                logo.getLayoutParams().width = scaleWidthPx(126);
                logo.getLayoutParams().height = scaleWidthPx(28);

                LinearLayout backborderlayout = (LinearLayout) findViewById(R.id.backborder);
                backborderlayout.setPadding(scaleWidthPx(16), 0, 0, 0);
                backborderlayout.getLayoutParams().height = scaleWidthPx(44);
                backborderlayout.getLayoutParams().width = scaleWidthPx(44);
                backborderlayout.setOnClickListener(SelectPasswordActivity.this);

                backImage.getLayoutParams().width = scaleWidthPx(12);
                backImage.getLayoutParams().height = scaleWidthPx(20);

                logoIcon.getLayoutParams().width = scaleWidthPx(32);
                logoIcon.getLayoutParams().height = scaleWidthPx(32);
                logoIcon.setBackgroundResource(R.drawable.password_logo);
                userNameLayout.setPadding(scaleWidthPx(16), 0, 0, 0);

                userNameLayout.getLayoutParams().height = scaleWidthPx(64);

                passwordField.setPadding(scaleWidthPx(10), 0, 0, 0);
                passwordField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                passwordField.setTypeface(appStorage.getFonts().primary);

                passwordField.setHintTextColor(Color.parseColor("#C0C0C0"));
                passwordField.setHint(getString(R.string.your_mirenor_pwd));
                passwordField.setTypeface(appStorage.getFonts().secondary);

                emailDescriptionLayout.setPadding(scaleWidthPx(16), scaleWidthPx(10), 0, 0);
                emailDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                emailDescriptionText.setTypeface(appStorage.getFonts().secondary);
                emailDescriptionText.setText(getString(R.string.select_pwd));

            }
        });
    }

    @Override
    public void init() {

        // The body runs only while shouldInit is true; the callback set here is later replaced
        // with null by releaseCallbacks.
        if (shouldInit) {
            applyLayoutSizes();

            // On successful authentication the screen closes with the reverse slide animation; a
            // failure does nothing here, so the user stays on this screen.
            SessionManager.getInstance(this).setAuthCallback(new SessionManager.AuthCallback() {
                @Override
                public void onSuccess() {
                    setScreenDimension(3, "Yes");
                    finish();
                    overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                }

                @Override public void onFailure() {

                }
            });

            onGameMessage(TrackingScreen.LOGIN_SELECT_PASSWORD_SCREEN.getLabel());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        applyThemeSetting();
        setContentView(R.layout.lex_email);
        applyOrientationSetting();

        headingLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
        logo = (ImageView) findViewById(R.id.ivMirenor);
        backImage = (ImageView) findViewById(R.id.ivBack);

        logoIcon = (ImageView) findViewById(R.id.ivLogo_icon);
        userNameLayout = (LinearLayout) findViewById(R.id.llUserName);
        emailDescriptionLayout = (LinearLayout) findViewById(R.id.llEmailDescription);
        passwordField = (EditText) findViewById(R.id.edPassField);
        passwordField.setVisibility(View.VISIBLE);
        passwordField.setOnKeyListener(this);
        emailDescriptionText = (TextView) findViewById(R.id.tvEmailDescription);
        findViewById(R.id.ivBack).setOnClickListener(this);

        // always show the soft keyboard when this screen is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // onKey fires for the down event of a key, its repeats and the up event. An ENTER only
        // submits on its first down event, when the previous key event did not submit, so one
        // ENTER press produces a single submit. Any other key event arms the flag.
        if (enterPending && keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            submitPassword();
            enterPending = false;
        } else {
            enterPending = true;
        }
        // Returning false leaves the key event unconsumed, so the field still handles every key,
        // including Enter.
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        shouldInit = false;
    }

    /**
     * Removes the callback set in init so the SessionManager instance holds no reference back to
     * this activity.
     */
    @Override
    public void releaseCallbacks() {
        SessionManager.getInstance(this).setAuthCallback(null);
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();

        }
    }

    // Go back to previous screen
    public void goBack() {
        // Clearing the stored name and password drops the partly entered login, and the keyboard
        // is hidden before the screen finishes.
        prefs.setUserPwd(null);
        prefs.setUserName(null);
        hideKeyboard(passwordField);
        finish();
        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
    }

    public void submitPassword() {
        String password = passwordField.getText().toString().trim();
        int pwdLength = password.length();
        // The trimmed length must be 6 to 14. "abc12" (5 characters) and any 15-character password
        // get the length error, while "  abc123 " trims to 6 characters and is stored.
        if (pwdLength <= 5 || pwdLength >= 15) {
            prefs.playSound(GameConstants.moveTimeout);
            showErrorDialog(R.string.d_message, getString(R.string.pwd_length));
        } else {
            prefs.setUserPwd(password);
            SessionManager.getInstance(this).createLoader().load();
        }

        // The done-button event is logged for both accepted and rejected input.
        logAnalyticsEvent(TrackingScreen.LOGIN_SELECT_PASSWORD_SCREEN.getLabel(), TrackingAction.USERNAME_DONE_BUTTON.getLabel(), null, -1L);
    }

}
