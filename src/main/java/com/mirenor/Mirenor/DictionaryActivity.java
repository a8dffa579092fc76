/*
 * A dictionary screen where the player types a word and sees whether it is valid, with meanings
 * when the server supplies them. In normal modes a search goes to the server through ServerApi on
 * a background thread, with an HTTP fallback. Results return to the UI through reportValidation
 * and showResult. In robot and tutorial modes the word is checked only against the local
 * Dictionary through showValidity. Layout sizing, ads, orientation, the back gesture and keys, and
 * the ActivityRouter registration are handled around that flow.
 */
package com.mirenor.Mirenor;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import com.mirenor.ads.BannerAdManager;
import com.mirenor.ads.InterstitialAdManager;

import app.common.GameConstants;
import app.common.GameConstants.OrientationMode;
import app.common.GameConstants.ScreenTarget;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.game.Dictionary;
import app.game2.ActivityRouter;
import app.game2.ListTagHandler;

import app.network.HttpClient;
import app.network.ServerApi;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictionaryActivity extends MainActivity implements View.OnKeyListener {
    private RelativeLayout headerLayout = null;
    private RelativeLayout searchBar = null;
    private RelativeLayout rootLayout2 = null;
    private ImageView logoImage = null;
    private ImageView backIcon = null;
    private ImageView validityIcon = null;
    private ImageView rackImage = null;
    private ImageView boardImage = null;
    private LinearLayout descriptionHolder = null;
    private LinearLayout meaningHolder = null;
    private LinearLayout descriptionContainer = null;
    private LinearLayout headingContainer = null;
    private TextView hintText = null;
    private EditText wordField = null;
    private String dictionaryCode = null;
    private String region = null;
    LinearLayout adContainer = null;
    /**
     * Cleared by onRestart, so init does its one-time setup (ads, region, layout, focus, keyboard)
     * only on the first start and not when the activity comes back from being stopped.
     */
    private boolean initPending = true;
    private BannerAdManager bannerAd = null;
    private ViewTreeObserver layoutObserver = null;
    private boolean loadingFlag = false;
    private String currentWord = null;
    /**
     * Set by showValidity and showResult, and read by onClick, so the validity icon toggles the
     * description only after a valid result.
     */
    boolean wordValid = false;
    /**
     * Meanings for the current search. They are added on the server callback thread and read on
     * the UI thread in showResult, and searchWord empties the list before each new search.
     */
    private Vector<String> meanings = new Vector<String>();
    /**
     * Arms the Enter key in onKey so that a single press starts only one search.
     */
    private boolean enterReleased = true;
    private InterstitialAdManager interstitialAd = null;
    /*
     * 0 - not showing
     * 1 - showing
     */
    int descriptionShown=0;

    // Fetches the word's validity and meanings from the server
    private void lookupWord(final String word) {

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                showLoadingDialog();
                try {
                    final JSONObject params = new JSONObject();
                    params.put("mobile", "y");
                    params.put("meaning", "y");
                    // The dictionary code comes from init, which copies it from the downloader;
                    // the server answers for that dictionary.
                    params.put("dic", dictionaryCode);
                    params.put("word", word);

                    ServerApi.get(DictionaryActivity.this).send(ServerApi.ApiAction.WORD_DEFINITION.getPath(), params, new ServerApi.ApiCallback() {
                        @Override
                        public void onResult(boolean viaApi, JSONObject resp) {
                            try {
                                // When ServerApi has already answered, resp is used as given;
                                // otherwise the same params are posted to the fallback endpoint.
                                if (viaApi) {
                                    // response handled
                                } else {
                                    // attempt using old api as fallback
                                    String url = "https://dictionary.example/engine/dictionary_search.php";
                                    // The fallback posts up to three times and stops at the first
                                    // non-null response. If all three return null, resp stays null
                                    // and the network error path below runs.
                                    int numberOfTries = 0;
                                    do {
                                        resp = HttpClient.post(false, url, params);
                                        numberOfTries++;
                                    } while (numberOfTries < 3 && resp == null);
                                }

                                if (resp != null) {
                                    String err = resp.optString("err");
                                    // err "0" means a valid word: each non-empty description in
                                    // meaning[word] is collected. The array is looked up under the
                                    // word exactly as sent, which is the trimmed text from
                                    // searchWord.
                                    if (err.equalsIgnoreCase("0")) {
                                        if (resp.optJSONObject("meaning") != null) {
                                            JSONArray ja = resp.optJSONObject("meaning").optJSONArray(word);
                                            if (ja != null && ja.length() >= 1) {
                                                for (int i = 0; i < ja.length(); i++) {
                                                    String str = ja.optJSONObject(i).optString("description");
                                                    if (str.length() > 0) {
                                                        meanings.add(str);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else if (err.equalsIgnoreCase("1"))
                                    {

                                    } else {
                                        // A missing err gives an empty string from optString, so
                                        // it lands here with any other unknown code and is shown
                                        // as a network error.
                                        prefs.playSound(GameConstants.moveTimeout);
                                        showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                                    }
                                    // Runs after the meanings are collected, so showResult, queued
                                    // from here, renders the full list.
                                    reportValidation(err);
                                } else {
                                    prefs.playSound(GameConstants.moveTimeout);
                                    showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                            // Queued to the UI thread after the result or error handling, whether
                            // or not an exception was caught.
                            hideLoadingDialogOnUi();
                        }
                    });

                } catch (Exception e) {
                    hideLoadingDialogOnUi();
                    logException(e);
                }
            }
        }).start();
    }

    /**
     * Scales every header, search bar and description dimension to the screen, and fills the rack
     * and board area. It runs on the UI thread because it touches views.
     */
    private void updateLayout() {
        runOnUiThread(new Thread() {
            public void run() {
                headerLayout.getLayoutParams().height = scaleHeightPx(44);
                logoImage.getLayoutParams().width = scaleWidthPx(126);
                logoImage.getLayoutParams().height = scaleWidthPx(28);
                LinearLayout ll=(LinearLayout)findViewById(R.id.backborder);
                ll.setPadding(scaleWidthPx(16),0,0,0);
                ll.getLayoutParams().height = scaleWidthPx(44);
                ll.getLayoutParams().width = scaleWidthPx(44);
                ll.setOnClickListener(DictionaryActivity.this);
                backIcon.getLayoutParams().width = scaleWidthPx(12);
                backIcon.getLayoutParams().height = scaleWidthPx(20);
                validityIcon.getLayoutParams().width = scaleWidthPx(100);
                validityIcon.getLayoutParams().height = scaleWidthPx(32);
                searchBar.setPadding(scaleWidthPx(16), 0, scaleWidthPx(16), 0);
                searchBar.getLayoutParams().height = scaleWidthPx(64);
                wordField.setPadding(scaleWidthPx(10), 0, 0, 0);
                // Text sizes use scaleDensityPx as raw pixels, while paddings and boxes use
                // scaleWidthPx.
                wordField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(18));
                wordField.setTypeface(appStorage.getFonts().light);
                wordField.setHint(getString(R.string.type_word_here));
                wordField.setTypeface(appStorage.getFonts().regular);
                descriptionHolder.setPadding(0, scaleWidthPx(10), 0, 0);
                hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                hintText.setTypeface(appStorage.getFonts().regular);
                hintText.setText(getString(R.string.check_valid_word));

                TextView mailDescription = (TextView) findViewById(R.id.tvEmailDescription2);
                mailDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                mailDescription.setTypeface(appStorage.getFonts().regular);
                meaningHolder.setPadding(scaleWidthPx(16), scaleWidthPx(16), scaleWidthPx(16), 0);
                // In maintenance mode the hints and description panels are hidden and replaced by
                // rack and board pictures. Those pictures are read from files in the app's files
                // directory, which releaseCallbacks deletes afterwards.
                if (GameConstants.isMaintenanceMode) {
                    hintText.setVisibility(View.GONE);
                    mailDescription.setVisibility(View.GONE);
                    headingContainer.setVisibility(View.GONE);
                    descriptionContainer.setVisibility(View.GONE);
                    rackImage.setVisibility(View.VISIBLE);
                    boardImage.setVisibility(View.VISIBLE);

                    rackImage.getLayoutParams().width = scaleWidthPx(250);
                    rackImage.getLayoutParams().height = scaleWidthPx(40);

                    // If a file is missing or unreadable, the exception is ignored and that image
                    // view is left without a bitmap.
                    try (FileInputStream in = new FileInputStream(new File(getFilesDir(), "rack.jpg"))) {
                        rackImage.setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (Exception e) {
                    }

                    boardImage.getLayoutParams().width = scaleWidthPx(250);
                    boardImage.getLayoutParams().height = scaleWidthPx(250);

                    try (FileInputStream in = new FileInputStream(new File(getFilesDir(), "board.jpg"))) {
                        boardImage.setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (Exception e) {
                    }
                } else {
                    rackImage.setVisibility(View.GONE);
                    boardImage.setVisibility(View.GONE);
                    mailDescription.setVisibility(View.VISIBLE);
                    mailDescription.setVisibility(View.VISIBLE);
                    // The rack letters are shown only when a downloader exists, and they are
                    // upper-cased for display.
                    if (appStorage.getDownloader() != null) {
                        String currentPlayerRack = appStorage.getDownloader().myRack;
                        mailDescription.setText(getString(R.string.letters_in_your_rack) + currentPlayerRack.toUpperCase());
                    }
                }
            }
        });
    }

    /**
     * Banners are attached only when ads have not been purchased and the notifications flag is
     * off. The manager is fetched only if onCreate has not already set it.
     */
    private void loadBannerAd() {
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
            if (bannerAd == null) {
                bannerAd = BannerAdManager.getInstance(this);
            }
            bannerAd.attachTo(adContainer);
        }
    }

    // To Show Validity Icon
    private void showValidity() {

        // Local check used in robot and tutorial modes. It adds one heading view per call, so
        // callers clear headingContainer first, as searchWord does.
        runOnUiThread(new Thread() {
            public void run() {
                try {
                    // The state comes from getValidityState: 1 for a dictionary word, 0 for a
                    // non-word, and 2 for empty input, which hides the icon and leaves a blank
                    // heading.
                    int validity = getValidityState();

                    meaningHolder.setVisibility(View.VISIBLE);
                    TextView showHeading = new TextView(DictionaryActivity.this);
                    showHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
                    showHeading.setTypeface(appStorage.getFonts().light);
                    headingContainer.addView(showHeading);
                    String str = wordField.getText().toString().trim();
                    if (validity == 1) {
                        wordValid = true;
                        validityIcon.setVisibility(View.VISIBLE);
                        validityIcon.setBackgroundResource(R.drawable.is_valid);
                        showHeading.setText(getString(R.string.is_valid_word, str));
                        showHeading.setTextColor(Color.parseColor("#25af64"));

                    } else if (validity == 0) {
                        wordValid = false;
                        validityIcon.setVisibility(View.VISIBLE);
                        validityIcon.setBackgroundResource(R.drawable.not_valid);
                        showHeading.setText(getString(R.string.not_valid_word, str));
                        showHeading.setTextColor(Color.parseColor("#f40537"));

                    } else if (validity == 2) {
                        wordValid = false;
                        validityIcon.setVisibility(View.GONE);
                        showHeading.setText("");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Renders a server result: a heading in the valid or invalid colour, the validity icon, and
     * one bulleted line per collected meaning.
     */
    private void showResult(boolean valid) {
        runOnUiThread(new Thread() {
            public void run() {
                wordValid = valid;
                meaningHolder.setVisibility(View.VISIBLE);
                TextView showHeading = new TextView(DictionaryActivity.this);
                showHeading.setTextColor(Color.parseColor(valid ? "#25af64" : "#f40537"));
                showHeading.setText(valid ? getString(R.string.is_valid_word, currentWord) : getString(R.string.not_valid_word, currentWord));
                showHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
                showHeading.setPadding(0, 0, 0, scaleWidthPx(10));
                showHeading.setTypeface(appStorage.getFonts().light);
                headingContainer.addView(showHeading);
                validityIcon.setVisibility(View.VISIBLE);
                if (valid) {
                    // A valid server result uses the define variant of the icon, while the local
                    // check in showValidity uses the plain valid icon.
                    validityIcon.setBackgroundResource(R.drawable.is_valid_define);
                } else {
                    validityIcon.setBackgroundResource(R.drawable.not_valid);
                }
                for (int i = 0; i < meanings.size(); i++) {
                    TextView descriptionText = new TextView(DictionaryActivity.this);
                    descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
                    descriptionText.setTypeface(appStorage.getFonts().regular);
                    descriptionText.setTextColor(Color.parseColor("#6d6d72"));
                    // Each meaning is wrapped in a one-item list and parsed by Html.fromHtml.
                    // ListTagHandler receives the list tags, so each meaning shows as its own
                    // bullet.
                    String d = "<ul><li>" + meanings.get(i) + "</li></ul>";
                    descriptionText.setText(Html.fromHtml(d, null, new ListTagHandler()));
                    descriptionContainer.addView(descriptionText);
                }
            }
        });
    }

    /**
     * Turns a server err code into a result on the UI thread. Code 0 counts as valid and any other
     * number as invalid, and either result is logged as an analytics event.
     */
    private void reportValidation(final String m) {
        runOnUiThread(new Thread() {
            public void run() {
                // An empty code means there is nothing to show or log.
                if (!m.equalsIgnoreCase("")) {
                    int code = Integer.parseInt(m);
                    showResult(code == 0);
                    logAnalyticsEvent(TrackingScreen.DICTIONARY_SCREEN.getLabel(),
                            TrackingAction.WORD_VALIDATED.getLabel(),
                            code == 0 ? "Valid Word" : "Invalid Word", -1L);
                }
            }
        });
    }

    /**
     * Flips between the hint panel and the meanings panel. descriptionShown records which one is
     * visible, so two calls restore the original state.
     */
    private void toggleDescription() {
        if (descriptionShown == 0) {
            descriptionShown = 1;
            descriptionHolder.setVisibility(View.GONE);
            descriptionContainer.setVisibility(View.VISIBLE);
        } else if (descriptionShown == 1) {
            descriptionShown = 0;
            descriptionHolder.setVisibility(View.VISIBLE);
            descriptionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only "goPreviousScreen" does anything: it closes the screen with a slide-out-to-the-right
     * animation; every other action is ignored.
     */
    @Override
    public void logScreenView(final String action) {
        switch (action) {

            case "goPreviousScreen":
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;

            default:
                break;
        }
    }

    /**
     * userName is compared with the current game's id, so a message for the game in progress is
     * treated differently from one about any other game. The work runs on a new thread and any
     * exception is swallowed.
     */
    public void showMessageSnackbar(final String userName, final boolean isValid, final String isValidMsg, final String notValidMsg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean show = (appStorage.getStcMode() == ScreenTarget.STC_ROBOT_MAIN || appStorage.getStcMode() == ScreenTarget.STC_ROBOT_LIST || appStorage.getStcMode() == ScreenTarget.STC_TUTORIAL);
                    // Robot and tutorial screens, a missing game list or current game, and a
                    // message for another game all get the not-valid message with no sound. Only
                    // the current game's own message uses isValid.
                    if (show || appStorage.getDataStore() == null || appStorage.getDataStore().currentGame == null ||
                            !userName.equalsIgnoreCase(appStorage.getDataStore().currentGame.gameId)) {
                        ActivityRouter.getInstance().setResumed(true);
                        Snackbar.make(rootLayout2, notValidMsg, Snackbar.LENGTH_LONG).show();
                    } else {
                        if (isValid) {
                            Snackbar.make(rootLayout2, isValidMsg, Snackbar.LENGTH_LONG).show();
                        } else {
                            prefs.playSound(GameConstants.moveTimeout);
                            Snackbar.make(rootLayout2, notValidMsg, Snackbar.LENGTH_LONG).show();
                        }
                        ActivityRouter.getInstance().setVisible(true);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Shared exit path for the back icon, the back key and a right swipe. It hides the keyboard,
     * counts the exit toward interstitials when ads apply, then finishes.
     */
    public void goBack() {
        hideKeyboard(wordField);

        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {

            if (interstitialAd == null) {
                interstitialAd = InterstitialAdManager.getInstance(this);
            }

            if (interstitialAd != null) {
                interstitialAd.incrementCounter();
            }
        }
        logScreenView("goPreviousScreen");
    }

    /**
     * Landscape is forced only on non-Arc devices; portrait is forced whenever chosen, and any
     * other setting leaves orientation to the system. Missing prefs fall through to unspecified.
     */
    @Override
    public void applyOrientationSetting() {
        try {
            if (prefs != null && prefs.getDisplayMode().equalsIgnoreCase(OrientationMode.LAND.name()) && !isArcDevice()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (prefs != null && prefs.getDisplayMode().equalsIgnoreCase(OrientationMode.PORT.name())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onSwipeRight() {
        goBack();
    }

    /**
     * Clears the previous heading, meanings and panel before every search, so results from one
     * word never mix with the next.
     */
    public void searchWord() {
        try {
            hideKeyboard(wordField);
            reportValidation("");
            meaningHolder.setVisibility(View.GONE);
            descriptionContainer.removeAllViews();
            headingContainer.removeAllViews();
            meanings.removeAllElements();

            boolean preview = appStorage.getStcMode() == ScreenTarget.STC_ROBOT_MAIN || appStorage.getStcMode() == ScreenTarget.STC_ROBOT_LIST;
            preview = preview || appStorage.getStcMode() == ScreenTarget.STC_TUTORIAL;

            // Robot and tutorial modes check only the local dictionary and never reach the server.
            if (preview) {
                refreshValidity();
            } else {
                // The trimmed text is kept in currentWord, which showResult later uses for its
                // heading. Whitespace-only input becomes empty and starts no lookup.
                currentWord = wordField.getText().toString().trim();

                if (currentWord != null && currentWord.length() > 0) {
                    lookupWord(currentWord);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void releaseCallbacks() {
        // Deletes the rack and board pictures that updateLayout reads in maintenance mode;
        // deletion failures are ignored.
        if (GameConstants.isMaintenanceMode) {
            try {
                File f = new File(getFilesDir().toString(), "board.jpg");
                f.delete();

                f = new File(getFilesDir().toString(), "rack.jpg");
                f.delete();
            } catch (Exception e) {
            }
        }

        if (bannerAd != null) {
            bannerAd = null;
        }
    }

    public void refreshValidity() {
        showValidity();
    }

    /**
     * The gesture detector sees each touch first, so a recognised gesture such as a right swipe to
     * goBack is consumed and never reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        GestureDetector detector = gestureDetector;
        if (detector != null) {
            if (detector.onTouchEvent(e)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void init() {
        if (initPending) {
            loadBannerAd();
            if (appStorage.getDownloader() != null) {
                dictionaryCode = appStorage.getDownloader().getDictionary();
                if (dictionaryCode.equalsIgnoreCase("twl")) {
                    region = "US";
                } else if (dictionaryCode.equalsIgnoreCase("sow")) {
                    region = "UK";
                } else if (dictionaryCode.equalsIgnoreCase("it")) {
                    region = "IT";
                } else {
                    region = "FR";
                }
            }

            updateLayout();

            wordField.requestFocus();
            showSoftKeyboard();

            onGameMessage(TrackingScreen.DICTIONARY_SCREEN.getLabel());
        }

        registerGameCallbacks();
    }

    /**
     * Example: "  Cat " is trimmed to "Cat" and checked as "cat". It returns 1 if Dictionary knows
     * the word, 0 if not, and 2 if the trimmed text is empty.
     */
    public int getValidityState() {
        int state = 2;
        String str = wordField.getText().toString().trim();
        if (str != null && str.length() > 0) {
            state = 1;
            boolean foundAt = Dictionary.isWord(str.toLowerCase());
            if (!foundAt) {
                state = 0;
            }
        }
        return state;
    }

    @Override
    public void onClick(View v) {
        prefs.playSound(GameConstants.tilesLeft);
        switch (v.getId()) {
            case R.id.ivBack:
            case R.id.backborder:
                goBack();
                break;
            case R.id.ivLogo_icon:
                // The validity icon opens the meanings only in maintenance mode and only after a
                // valid result.
                if (wordValid && GameConstants.isMaintenanceMode) {
                    toggleDescription();
                }
                break;
            case R.id.rlBottomDialogView:
                hideViewWithAnimation(rootLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the saved orientation choice before the configuration change is passed on, so
        // a rotation cannot override a forced orientation.
        applyOrientationSetting();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated. The orientation is then applied, and
        // the views are looked up next, because every later method reads these fields.
        super.onCreate(savedInstanceState);

        applyThemeSetting();
        setContentView(R.layout.dictionary);

        applyOrientationSetting();

        headerLayout = (RelativeLayout) findViewById(R.id.rlnewheading);

        logoImage = (ImageView) findViewById(R.id.ivMirenor);
        backIcon = (ImageView) findViewById(R.id.ivBack);
        validityIcon = (ImageView) findViewById(R.id.ivLogo_icon);
        validityIcon.setOnClickListener(this);
        searchBar = (RelativeLayout) findViewById(R.id.llUserName);
        descriptionHolder = (LinearLayout) findViewById(R.id.llEmailDescription);
        wordField = (EditText) findViewById(R.id.edField);
        wordField.setOnKeyListener(this);
        // Any edit hides the stale validity icon through WordWatcher.
        wordField.addTextChangedListener(new WordWatcher());
        hintText = (TextView) findViewById(R.id.tvEmailDescription);
        findViewById(R.id.ivBack).setOnClickListener(this);
        meaningHolder = (LinearLayout) findViewById(R.id.llMeaningHolder);
        descriptionContainer = (LinearLayout) findViewById(R.id.llDescription);
        headingContainer = (LinearLayout) findViewById(R.id.llDescriptionHeading);
        adContainer = (LinearLayout) findViewById(R.id.llGameBoardAdTab);
        rackImage = (ImageView) findViewById(R.id.ivRackTiles);
        boardImage = (ImageView) findViewById(R.id.ivGameBoard);

        rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(DictionaryActivity.this);

        contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
        rootLayout2 = (RelativeLayout) findViewById(R.id.activityRoot);
        // Tracks soft-keyboard visibility from layout height.
        rootLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Example: a root view height of 2000 and an activity height of 1300 give 700,
                    // which is above 500, so the keyboard counts as open and the banner is hidden.
                    int heightDiff = rootLayout2.getRootView().getHeight() - rootLayout2.getHeight();
                    if (heightDiff > 500) {
                        // Keyboard visible, hide the ad
                        adContainer.setVisibility(View.GONE);
                    } else {
                        // Keyboard hidden, show the ad
                        adContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
        bannerAd = BannerAdManager.getInstance(this);
    }


    @Override
    public boolean onKey(View v, int keyCode, final KeyEvent event) {

        // onKey fires for the press, its repeats and the release of a key, so one Enter press
        // starts only one search, on its first press; any later key event re-arms the next Enter.
        if (enterReleased && keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            prefs.playSound(GameConstants.tilesLeft);
            searchWord();
            enterReleased = false;
        } else {
            enterReleased = true;
        }

        // Returns false so the EditText still receives every key, including Enter.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityRouter.getInstance().setActivity(null);
    }

    @Override
    protected void onRestart() {
        initPending = false;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen with the router again each time it returns to the foreground, and
        // fetches the interstitial manager if ads apply.
        ActivityRouter.getInstance().setActivity(this);
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
            if (interstitialAd == null) {
                interstitialAd = InterstitialAdManager.getInstance(this);
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        prefs.playSound(GameConstants.tilesLeft);
        // The back key first closes the bottom dialog if it is showing, and leaves the screen only
        // when it is not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootLayout.getVisibility() == View.VISIBLE) {
                hideViewWithAnimation(rootLayout);
            } else {
                goBack();
            }
        }
    }

    /**
     * Reacts to edits of the word field so that the icon and description from an earlier word are
     * never shown against new text.
     */
    private class WordWatcher implements TextWatcher
    {
        public void afterTextChanged(final Editable s)
        {
        }
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
        {
        }

        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
            // The icon is hidden on every change. If the meanings panel is open, toggling returns
            // to the hint panel and resets descriptionShown to 0.
            validityIcon.setVisibility(View.GONE);
            if(descriptionShown == 1)
            {
                toggleDescription();
            }
        }

    }
}
