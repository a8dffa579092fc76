/*
 * Shows the word-of-the-day page in a WebView with JavaScript and zoom enabled, for the word
 * passed in the "data" extra. onCreate builds the address and shows a loading dialog, which the
 * WebViewClient hides when a page finishes; init loads the page only on first run. The back key
 * and both back views call goBack. That goes through returnToPrevious, which picks the destination
 * from fromLoading and whether the player is signed in by stored credentials or a session.
 */
package com.mirenor.Mirenor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.common.TrackingScreen;
import app.game2.SessionManager;

/**
 * @class WordOfDayActivity
 *        <p>
 *        This is the user interface class and it's callbacks for the word of
 *        the day screen is implemented in this class with business logic
 *        </p>
 */
@SuppressLint("InlinedApi")
public class WordOfDayActivity extends MainActivity {

    private RelativeLayout headingLayout = null;
    private RelativeLayout bodyTagLayout = null;
    private ImageView logoImage = null;
    private ImageView backImage = null;

    private WebView webView = null;
    /**
     * Built in onCreate from a fixed address plus the "data" extra; a missing extra leaves the
     * word parameter empty.
     */
    private String wordUrl = null;

    private boolean firstRun = true;
    /**
     * Read from the "isLoding" extra and defaults to false; it tells returnToPrevious to simply
     * finish when a signed-in player came from the loading path.
     */
    private boolean fromLoading = false;

    private WebSettings webSettings = null;

    /**
     * This will set the looks and feel of UI widgets used in this class
     */
    private void applyLayoutSizes() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                headingLayout.getLayoutParams().height = scaleHeightPx(44);
                headingLayout.setPadding(0, 0, scaleWidthPx(16), 0);

                logoImage.getLayoutParams().width = scaleWidthPx(126);
                logoImage.getLayoutParams().height = scaleWidthPx(28);

                bodyTagLayout.setPadding(scaleWidthPx(6), 0, scaleWidthPx(6), scaleHeightPx(2));

                LinearLayout backBorder = (LinearLayout) findViewById(R.id.backborder);
                backBorder.setPadding(scaleWidthPx(16), 0, 0, 0);
                backBorder.getLayoutParams().height = scaleWidthPx(44);
                backBorder.getLayoutParams().width = scaleWidthPx(44);
                backBorder.setOnClickListener(WordOfDayActivity.this);

                backImage.getLayoutParams().width = scaleWidthPx(37);
                backImage.getLayoutParams().height =  scaleHeightPx(32);
            }
        });
    }

    /**
     * This will return to the games list, the main menu or the previous screen
     */
    private void returnToPrevious() {
        // Three outcomes. Signed in and not fromLoading: open the games list. Signed in and
        // fromLoading: just finish. Not signed in: open the main menu. For example, fromLoading
        // true with no credentials and no session leads to the main menu.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                if (!fromLoading && (prefs.hasUserCredentials() || SessionManager.isLoggedIn())) {
                    launchIntent = new Intent(WordOfDayActivity.this, GamesListActivity.class);
                    // CLEAR_TOP removes activities above an existing games list, and NO_ANIMATION
                    // suppresses the default launch animation in favour of the slide set just
                    // after.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(launchIntent);
                    overridePendingTransition(R.anim.slideinfromleft,
                            R.anim.slideouttoright);
                    finish();

                } else if (prefs.hasUserCredentials() || SessionManager.isLoggedIn()) {
                    finish();
                    overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                } else {
                    launchIntent = new Intent(WordOfDayActivity.this, MainMenuActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(launchIntent);
                    overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                    finish();
                }
            }
        });
    }

    /**
     * This method calls required initialization methods
     */
    @Override
    public void init() {
        if (firstRun) {
            applyLayoutSizes();
            // The page is loaded only on first run; after a restart the WebView keeps the page it
            // already shows.
            webView.loadUrl(wordUrl);
            onGameMessage(TrackingScreen.WORD_OF_DAY_SCREEN.getLabel());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backborder:
            case R.id.ivWordofdayBack:
                goBack();
                break;
        }
    }

    /**
     * onCreate Instantiate all UI widgets
     *
     * @param savedInstanceState
     * @see com.mirenor.Mirenor.MainActivity#onCreate(android.os.Bundle)
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientationSetting();
        setContentView(R.layout.wordofday_layout);
        headingLayout = (RelativeLayout) findViewById(R.id.rlHeading);
        logoImage = (ImageView) findViewById(R.id.ivMirenor);
        bodyTagLayout = (RelativeLayout) findViewById(R.id.rlBodyTag);
        backImage = (ImageView) findViewById(R.id.ivWordofdayBack);
        backImage.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        String extra = getIntent().getStringExtra("data");
        wordUrl = "https://www.wordgame.example/wordoftheday?word=" +
                (extra == null ? "" : extra);
        // The current field value is passed as the default, so a missing extra keeps false.
        fromLoading = getIntent().getBooleanExtra("isLoding", fromLoading);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // The dialog is shown here before any page starts loading; it is hidden in onPageFinished.
        showLoadingDialog();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView, and returning true stops the system
                // from opening it elsewhere.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires for each finished page, including followed links, so the dialog is
                // hidden after each one.
                hideLoadingDialogOnUi();
            }
        });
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
            goBack();
        }
        // The base handler is called for every key, including back after goBack has already
        // started leaving the screen.
        super.onKeyPressed(keyCode, event);
    }

    /**
     * This method responds to back key
     */
    public void goBack() {
        returnToPrevious();
    }
}
