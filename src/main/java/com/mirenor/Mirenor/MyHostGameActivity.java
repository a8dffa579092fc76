/*
 * Screen for creating a hosted game. onCreate binds the heading, back button, bottom dialog and
 * create area, then builds a HostGameController from the intent's "data" and "playlive" flags.
 * init registers game callbacks and scales the header and reports the join-game screen on first
 * launch only. It then refreshes the create area from the controller and resumes any active game.
 * Back clicks and the back key go through handleBack, which asks the controller to confirm
 * deleting a hosted game instead of leaving.
 */
package com.mirenor.Mirenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirenor.ads.InterstitialAdManager;

import app.common.GameConstants;
import app.common.TrackingScreen;
import app.dialog.HostGameController;

public class MyHostGameActivity extends JoinHostGameActivity {

    private LinearLayout hostCreateLayout = null;
    private RelativeLayout headingLayout = null;
    private ImageView logoView = null;
    private ImageView backView = null;
    /**
     * Set to false by onRestart, so init skips header scaling and the screen message when the
     * activity comes back.
     */
    private boolean isFirstLaunch = true;
    private boolean hasDataExtra = false;
    private boolean playLiveExtra = false;
    private InterstitialAdManager adManager = null;

    HostGameController gameScreen = null;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myhostgame_layout);
        applyOrientationSetting();

        // A missing extra keeps the false default.
        hasDataExtra = getIntent().getBooleanExtra("data", hasDataExtra);
        playLiveExtra = getIntent().getBooleanExtra("playlive", playLiveExtra);

        headingLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
        logoView = (ImageView) findViewById(R.id.ivMirenor);
        backView = (ImageView) findViewById(R.id.ivBack);
        backView.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
        hostCreateLayout = (LinearLayout) findViewById(R.id.llHostCreate);

        gameScreen =  new HostGameController(this, hasDataExtra, playLiveExtra);

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped activity returns, so the first init still sees true.
        isFirstLaunch = false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The ad manager is obtained once, and only when ads aren't purchased and the
        // notifications flag is off.
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn && adManager == null) {
            adManager = InterstitialAdManager.getInstance(MyHostGameActivity.this);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // For request 10027 a RESULT_OK must also carry socketCon true. Otherwise the screen
        // closes and returns RESULT_OK with playliveGameOver true to its caller.
        if (requestCode == 10027) {
            if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("socketCon", false)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                setResult(Activity.RESULT_OK, new Intent().putExtra("playliveGameOver", true));
                finish();
                // The transition must be set right after finish to replace the default exit
                // animation.
                overridePendingTransition(R.anim.slideinfromleft,R.anim.slideouttoright);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click plays the sound and hides the keyboard before the id is checked.
        prefs.playSound(GameConstants.tilesLeft);
        hideKeyboard(null);
        switch (view.getId()) {
            case R.id.ivBack:
            // The back image and its larger border container both lead to handleBack.
            case R.id.backborder: {
                handleBack();
                break;
            }
            case R.id.rlBottomDialogView: {
                // While isHostGame() is true, tapping the dialog backdrop leaves the dialog open.
                if (!isHostGame()) {
                    hideViewWithAnimation(rootLayout);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first dismisses a visible bottom dialog when not hosting; in every other case
            // it acts like the back button.
            if (rootLayout.getVisibility() == View.VISIBLE && !isHostGame()) {
                hideViewWithAnimation(rootLayout);
            } else {
                handleBack();
            }
        }
    }

    @Override
    public void refreshTables() {
        refreshCreateView();
    }

    private void setupLayout() {
        // The Thread is only used as a Runnable on the UI thread and is never started.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                headingLayout.getLayoutParams().height = scaleHeightPx(44);
                // The logo height scales by width like its width, so the 126:28 shape holds on any
                // screen.
                logoView.getLayoutParams().width = scaleWidthPx(126);
                logoView.getLayoutParams().height = scaleWidthPx(28);

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.backborder);
                linearLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
                linearLayout.getLayoutParams().height = scaleWidthPx(44);
                linearLayout.getLayoutParams().width = scaleWidthPx(44);
                // The border gets its listener only here, so it takes clicks only after
                // setupLayout has run.
                linearLayout.setOnClickListener(MyHostGameActivity.this);

                backView.getLayoutParams().width = scaleWidthPx(12);
                backView.getLayoutParams().height = scaleWidthPx(20);
            }
        });
    }

    private void refreshCreateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the create area's content with a fresh controller view; the check
                // covers the null left by releaseCallbacks.
                if (hostCreateLayout != null) {
                    hostCreateLayout.removeAllViews();
                    hostCreateLayout.addView(gameScreen.refreshView());
                }
            }
        });
    }

    @Override
    public void init() {

        registerGameCallbacks();

        // Only on first launch are the header sized and the join-game screen message sent.
        if (isFirstLaunch) {
            setupLayout();
            onGameMessage(TrackingScreen.JOIN_GAME_SCREEN.getLabel());
        }

        refreshCreateView();
        resumeGameIfActive();
    }

    @Override
    public void handleBack() {
        // While a game is hosted, back asks the controller to confirm deleting it instead of
        // closing the screen.
        if (gameScreen != null && isHostGame()) {
            gameScreen.confirmDeleteGame();
        } else {
            finish();
            overridePendingTransition(R.anim.slideinfromleft,R.anim.slideouttoright);
        }
    }

    @Override
    public void releaseCallbacks() {
        // Drops the view references held by this activity.
        headingLayout = null;
        logoView = null;
        hostCreateLayout = null;
    }
}
