/*
 * Asks for the password after the email or user-name step and hands it to a SessionManager loader
 * for checking. It inflates the same lex_email layout as the email screen: the user-name row holds
 * the password field, the description text holds a welcome message, and the forgot-password row is
 * made visible. On first start, init sizes the views and registers an auth callback whose success
 * closes the screen; onRestart clears isFirstStart, so neither step repeats. Enter submits through
 * an onKey listener guarded by enterArmed. Back or the back icon clears the stored password and
 * leaves.
 */
package com.mirenor.Mirenor;

import android.content.Intent;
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

public class LoginPasswdActivity extends MainActivity implements View.OnKeyListener  {
    private RelativeLayout headerLayout = null;
    private ImageView logoMirenor = null;
    private ImageView backIcon = null;
    private ImageView logoIcon = null;
    private LinearLayout passwordLayout = null;
    private LinearLayout welcomeLayout = null;
    private LinearLayout forgotPasswordLayout = null;
    private TextView welcomeText = null;
    private TextView forgotPasswordText = null;
    private EditText passwordField = null;
    /**
     * Cleared by onRestart; when it is false, init skips both the layout setup and the callback
     * registration.
     */
    private boolean isFirstStart = true;
    /**
     * True when the next Enter key down may submit; any other key event sets it back to true.
     */
    private boolean enterArmed = true;

    /**
     * Uses the same scaled design sizes as the email screen, with the password logo in place of
     * the email logo.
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
                backBorder.setOnClickListener(LoginPasswdActivity.this);

                backIcon.getLayoutParams().width = scaleWidthPx(12);
                backIcon.getLayoutParams().height = scaleWidthPx(20);

                logoIcon.getLayoutParams().width = scaleWidthPx(32);
                logoIcon.getLayoutParams().height = scaleWidthPx(32);
                logoIcon.setBackgroundResource(R.drawable.password_logo);

                passwordLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
                passwordLayout.getLayoutParams().height = scaleWidthPx(64);

                passwordField.setPadding(scaleWidthPx(10), 0, 0, 0);
                passwordField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                passwordField.setTypeface(appStorage.getFonts().primaryFont);
                passwordField.setHint(getString(R.string.lex_pwd));
                passwordField.setHintTextColor(Color.parseColor("#C0C0C0"));
                passwordField.setTypeface(appStorage.getFonts().secondaryFont);

                welcomeLayout.setPadding(scaleWidthPx(16), scaleWidthPx(10), 0, 0);
                welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                welcomeText.setTypeface(appStorage.getFonts().secondaryFont);
                // Always built from the stored user name, even in email login mode, with the
                // password prompt placed on a second line.
                welcomeText.setText(getString(R.string.welcome_back, prefs.getUserName()) + " \n" + getString(R.string.type_your_pwd));

                forgotPasswordLayout.setPadding(scaleWidthPx(16), scaleWidthPx(10), 0, 0);
                forgotPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                forgotPasswordText.setTypeface(appStorage.getFonts().secondaryFont);
                forgotPasswordText.setText(getString(R.string.forgot_password));
            }
        });
    }

    /**
     * Clears any stored password before finishing, so it is not kept after the user backs out. The
     * back-button event is logged after the finish call.
     */
    private void goBack() {
        prefs.setUserPwd(null);
        hideKeyboard(passwordField);
		finish();
		overridePendingTransition(R.anim.slideinfromleft,R.anim.slideouttoright);
		logAnalyticsEvent(TrackingScreen.LOGIN_PASSWORD_SCREEN.getLabel(),TrackingAction.PASSWORD_BACK_BUTTON.getLabel(),null,-1L);

    }

    /**
     * A blank password is not sent, yet the done-button event is logged every time; for example "
     * " trims to empty, so only the event fires.
     */
    private void submitPassword() {
        String password = passwordField.getText().toString().trim();
        if (password.length() > 0) {
            SessionManager mgr = SessionManager.getInstance(this);
            mgr.createLoader().checkPassword(password);
        }
        logAnalyticsEvent(TrackingScreen.LOGIN_PASSWORD_SCREEN.getLabel(),TrackingAction.PASSWORD_DONE_BUTTON.getLabel(),null,-1L);
    }

    @Override
    public void init() {
        if (isFirstStart) {
            setupLayout();

            SessionManager mgr = SessionManager.getInstance(this);
            // On success the screen sets a dimension and closes with a slide transition; a failure
            // leaves the screen open with no action here.
            mgr.setAuthCallback(new SessionManager.AuthCallback() {
                @Override
                public void onSuccess() {
                    setScreenDimension(3, "Yes");
                    finish();
                    overridePendingTransition(R.anim.slideinfromleft,R.anim.slideouttoright);
                }

                @Override
                public void onFailure() {
                }
            });
            onGameMessage(TrackingScreen.LOGIN_PASSWORD_SCREEN.getLabel());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 10016 brings the soft keyboard back for the password field.
            case 10016:
                showSoftKeyboard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The sound plays before dispatch, for any clicked view.
        prefs.playSound(GameConstants.tilesLeft);
        switch (v.getId()) {
            case R.id.backborder:
            case R.id.ivBack:
                goBack();
                break;
            // Both the text and its row have this listener, so a tap on either sends the reset
            // request after hiding the keyboard.
            case R.id.tvForgotPasswordDescription:
            case R.id.llForgotPassword:
                hideKeyboard(passwordField);
                // Email mode sends the stored email with true; any other mode sends the stored
                // user name with false.
                if (SessionManager.loginMode == SessionManager.LoginMode.EN_EMAIL) {
                    SessionManager mgr = SessionManager.getInstance(this);
                    mgr.createLoader().sendForgotPassword(prefs.getUserEmid(), true);
                } else {
                    SessionManager mgr = SessionManager.getInstance(this);
                    mgr.createLoader().sendForgotPassword(prefs.getUserName(), false);
                }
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
        // IDs come from the shared layout: llUserName holds the password row, and
        // tvEmailDescription holds the welcome text.
        passwordLayout = (LinearLayout) findViewById(R.id.llUserName);
        welcomeLayout = (LinearLayout) findViewById(R.id.llEmailDescription);
        forgotPasswordLayout = (LinearLayout) findViewById(R.id.llForgotPassword);
        forgotPasswordText = (TextView) findViewById(R.id.tvForgotPasswordDescription);
        forgotPasswordLayout.setVisibility(View.VISIBLE);
        forgotPasswordLayout.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        passwordField = (EditText) findViewById(R.id.edPassField);
        passwordField.setOnKeyListener(this);
        passwordField.setVisibility(View.VISIBLE);
        welcomeText = (TextView) findViewById(R.id.tvEmailDescription);

        findViewById(R.id.ivBack).setOnClickListener(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isFirstStart = false;
    }

    @Override
    public boolean onKey(View v, int keyCode,KeyEvent event) {
        // the listener sees key down, repeats and key up, so submit only on the first key down
        if (enterArmed && keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // Disarms after submitting, so the next event, such as the key up, rearms the flag
            // without submitting again.
            submitPassword();
            enterArmed = false;
        } else {
            enterArmed = true;
        }
        // Returning false lets the field still handle every key, including Enter.
        return false;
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
