/*
 * Lets the player type an opponent's username and start a game with them. A non-empty name is
 * wrapped in a ChatMessage targeted at STC_EG and sent through createGameOnServer; an empty one
 * shows an error dialog instead. The Enter key in the field submits, guarded by the enterPending
 * flag so one press submits once. ensureGameManager opens the game board with requestCode. When
 * that board returns, onActivityResult reports RESULT_OK with new_game_status 1 to this screen's
 * caller and finishes. init applies sizing, shows the keyboard and sends the screen label only on
 * first run, and registers callbacks every time.
 */
package com.mirenor.Mirenor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.game2.ChatMessage;

/**
 * @class UsernameActivity
 *        <p>
 *        This is the user interface class and it's callbacks for the username
 *        screen is implemented in this class with business logic
 *        </p>
 */
public class UsernameActivity extends MainActivity implements View.OnKeyListener {

    private RelativeLayout headingLayout = null;
    private ImageView logoImage = null;
    private ImageView backImage = null;
    private ImageView usernameIcon = null;
    private LinearLayout usernameLayout = null;
    private LinearLayout descriptionLayout = null;
    private TextView descriptionText = null;
    private EditText usernameField = null;
    /**
     * Used both to launch the game board and to recognise its result; it shares its name with the
     * onActivityResult parameter, so that method compares against this.requestCode.
     */
    private final int requestCode = 10005;
    /**
     * Cleared by onRestart so the keyboard, sizing and screen-label steps in init run once per
     * instance.
     */
    private boolean firstRun = true;
    /**
     * True while an Enter press may submit; onKey clears it after a submit and sets it again on
     * any other key event.
     */
    private boolean enterPending = true;


    /**
     * Opens the game board screen
     */

    @Override
    public void ensureGameManager() {
        // Posting to the UI thread lets this be called from any thread; a failure to start the
        // board is logged rather than thrown.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    GameConstants.settingsActivityClass = GameBoardActivity.class;
                    launchIntent = new Intent(UsernameActivity.this,
                            GameConstants.settingsActivityClass);
                    // REORDER_TO_FRONT reuses a game board already in the task instead of creating
                    // another.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(launchIntent, requestCode);
                    overridePendingTransition(R.anim.slideinfromright,
                            R.anim.slideouttoleft);
                } catch (Exception e1) {
                    logException(e1);
                }
            }
        });
    }

    /**
     * This method call required initialization methods
     */
    @Override
    public void init() {
        if (firstRun) {
            applyLayoutSizes();
            // The soft keyboard is raised only on first run, not when the screen returns from the
            // game board or another activity.
            showSoftKeyboard();
            onGameMessage(TrackingScreen.USERNAME_SCREEN.getLabel());
        }
        // Registration happens on every init, outside the first-run check.
        registerGameCallbacks();
    }

    /**
     * This method defines the looks and feel of UI widgets used in
     * this class
     */
    private void applyLayoutSizes() {

        runOnUiThread(new Thread() {
            @Override
            public void run() {
                headingLayout.getLayoutParams().height = scaleHeightPx(44);
                logoImage.getLayoutParams().width = scaleWidthPx(126);
                logoImage.getLayoutParams().height = scaleWidthPx(28);

                LinearLayout backBorder = (LinearLayout) findViewById(R.id.backborder);
                backBorder.setPadding(scaleWidthPx(16),0,0,0);
                backBorder.getLayoutParams().height = scaleWidthPx(44);
                backBorder.getLayoutParams().width = scaleWidthPx(44);
                backBorder.setOnClickListener(UsernameActivity.this);

                backImage.getLayoutParams().width = scaleWidthPx(12);
                backImage.getLayoutParams().height = scaleWidthPx(20);

                usernameIcon.getLayoutParams().width = scaleWidthPx(32);
                usernameIcon.getLayoutParams().height = scaleWidthPx(32);
                usernameIcon.setBackgroundResource(R.drawable.username_icon);

                usernameLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
                usernameLayout.getLayoutParams().height = scaleWidthPx(64);

                // The hint is drawn in light grey, set in code rather than by the layout.
                usernameField.setHintTextColor(Color.parseColor("#C0C0C0"));
                usernameField.setPadding(scaleWidthPx(10), 0, 0, 0);
                usernameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                // Fonts come from appStorage, so appStorage must already be set when this posted
                // block runs.
                usernameField.setTypeface(appStorage.getFonts().secondary);
                usernameField.setHint(getString(R.string.type_mirenor_username));

                descriptionLayout.setPadding(scaleWidthPx(16), scaleWidthPx(10), scaleWidthPx(16), 0);
                descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                descriptionText.setTypeface(appStorage.getFonts().secondary);
                descriptionText.setText(getString(R.string.type_opponent_username));
            }
        });
    }
    /**
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying this request code closes the screen, whatever its resultCode. For
        // example, a board returning RESULT_CANCELED still yields RESULT_OK with new_game_status 1
        // to the caller.
        if (requestCode == this.requestCode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("new_game_status", 1);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The click sound plays before dispatch, for every view id.
        prefs.playSound(GameConstants.tilesLeft);
        switch (view.getId()) {
            case R.id.ivBack:
            case R.id.backborder:
                goBack();
                break;
            case R.id.rlBottomDialogView:
                hideViewWithAnimation(rootLayout);
                break;
        }
    }

    /**
     * onCreate Instantiate all UI widgets
     *
     * @param savedInstanceState
     * @see com.mirenor.Mirenor.MainActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it takes effect before the layout is inflated.
        applyThemeSetting();
        setContentView(R.layout.lex_email);
        applyOrientationSetting();
        headingLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
        logoImage = (ImageView) findViewById(R.id.ivMirenor);
        backImage = (ImageView) findViewById(R.id.ivBack);
        usernameIcon = (ImageView) findViewById(R.id.ivLogo_icon);
        usernameLayout = (LinearLayout) findViewById(R.id.llUserName);
        descriptionLayout = (LinearLayout) findViewById(R.id.llEmailDescription);
        usernameField = (EditText) findViewById(R.id.edField);
        usernameField.setVisibility(View.VISIBLE);
        // Routes hardware key events from the field, including Enter, to onKey.
        usernameField.setOnKeyListener(this);
        descriptionText = (TextView) findViewById(R.id.tvEmailDescription);
        findViewById(R.id.ivBack).setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
    }

    /**
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Trace: Enter down with repeat count 0 while pending submits once and clears the flag.
        // The following Enter up takes the else branch and re-arms it, and auto-repeats of a held
        // key also only re-arm. Returning false lets the field handle every key normally.
        if (enterPending && keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            submitUsername();
            enterPending = false;
        } else {
            enterPending = true;
        }
        return false;
    }

    /**
     * onRestart skips the first-run setup when the screen is shown again
     *
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        firstRun = false;
    }


    /**
     * onKeyPressed its overwritten to handle back key
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootLayout.getVisibility() == View.VISIBLE) {
                hideViewWithAnimation(rootLayout);
            } else {
                goBack();
            }
        }
    }

    /**
     * Submits the entered name to start a game against that opponent
     */
    public void submitUsername() {
        hideKeyboard(usernameField);
        String name = usernameField.getText().toString();
        // The length check does not trim, so a name of a single space (length 1) is submitted to
        // the server.
        if (name.length() > 0) {
            ChatMessage cm = new ChatMessage(name,
                    GameConstants.ScreenTarget.STC_EG);
            createGameOnServer(cm, null);
        } else {
            showErrorDialog(R.string.d_message, getString(R.string.please_enter_username_email));
        }
        // The analytics event is logged for both outcomes, including the empty-name error.
        logAnalyticsEvent(TrackingScreen.USERNAME_SCREEN.getLabel(), TrackingAction.USERNAME_STARTGAME_BUTTON.getLabel(), null, -1L);
    }

    /**
     * This method closes this screen
     */
    public void goBack() {
        // The keyboard is hidden before finishing so it does not stay over the previous screen.
        hideKeyboard(usernameField);
        finish();
        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
    }
}
