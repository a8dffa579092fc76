/*
 * Lets the player pick one of four word-list dictionaries and marks the chosen row with a check
 * icon. setupViews sizes every row and sends its clicks to onClick. onClick writes the shared
 * SettingsActivity.dictionaryIndex and a local preference, refreshes the icons through
 * updateFlagVisibility, then calls saveDictionary, which sends the same choice to the server on a
 * background thread. The four icon fields are filled by setupViews and read by
 * updateFlagVisibility, so setupViews must run before any icon refresh; firstRun limits that setup
 * to the activity's first start.
 */
package com.mirenor.Mirenor;

import android.view.KeyEvent;
import android.widget.TextView;

import org.json.JSONObject;

import app.common.GameConstants;
import app.common.TrackingScreen;
import app.game2.NetworkChecker;
import app.network.HttpClient;

public class DictionarySelectionActivity extends MainActivity {
    /**
     * Check icons for the four rows. setupViews assigns them and updateFlagVisibility toggles
     * them, so a refresh before setup would dereference null.
     */
    private android.widget.ImageView usIcon = null;
    private android.widget.ImageView ukIcon = null;
    private android.widget.ImageView itIcon = null;
    private android.widget.ImageView frIcon = null;

    /**
     * Cleared in onRestart, so init builds the views only on the first start of this instance and
     * not again after each return to the screen.
     */
    private boolean firstRun = true;

    /**
     * Created lazily on the worker thread in saveDictionary and reused by later saves.
     */
    NetworkChecker networkChecker = null;

    private void setupViews() {
        // All sizing runs on the UI thread, where views may be changed. Sizes go through the scale
        // helpers, so they follow the screen size rather than fixed pixels.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.widget.RelativeLayout headingLayout =
                        (android.widget.RelativeLayout) findViewById(R.id.rlnewheading);
                headingLayout.getLayoutParams().height = scaleHeightPx(44);
                headingLayout.setPadding(0, 0, scaleWidthPx(16), 0);

                android.widget.RelativeLayout.LayoutParams params =
                        new android.widget.RelativeLayout.LayoutParams(
                                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The top margin uses the width scale, as most sizes below do; only the heading
                // and row heights use the height scale.
                params.setMargins(0, scaleWidthPx(8), 0, 0);
                findViewById(R.id.ll_body).setLayoutParams(params);

                android.widget.ImageView mirenorImage =
                        (android.widget.ImageView) findViewById(R.id.ivMirenor);
                mirenorImage.getLayoutParams().width = scaleWidthPx(126);
                mirenorImage.getLayoutParams().height = scaleWidthPx(28);

                android.widget.LinearLayout backBorder =
                        (android.widget.LinearLayout) findViewById(R.id.backborder);
                backBorder.setPadding(scaleWidthPx(16), 0, 0, 0);
                // Height and width both use scaleWidthPx, so the back tap target stays square at
                // 44 scaled units on any aspect ratio.
                backBorder.getLayoutParams().height = scaleWidthPx(44);
                backBorder.getLayoutParams().width = scaleWidthPx(44);
                backBorder.setOnClickListener(DictionarySelectionActivity.this);

                android.widget.ImageView backIcon =
                        (android.widget.ImageView) findViewById(R.id.ivBack);
                backIcon.getLayoutParams().width = scaleWidthPx(12);
                backIcon.getLayoutParams().height = scaleWidthPx(20);
                backIcon.setOnClickListener(DictionarySelectionActivity.this);

                // Each row registers its layout, label and icon as click targets, so a tap
                // anywhere on the row reaches the same case in onClick. The US, UK, IT and FR
                // blocks are identical apart from their ids.
                android.widget.RelativeLayout usLayout =
                        (android.widget.RelativeLayout) findViewById(R.id.rl_us_body);
                usLayout.setOnClickListener(DictionarySelectionActivity.this);
                usLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
                usLayout.getLayoutParams().height = scaleHeightPx(44);
                TextView usText =
                        (TextView) findViewById(R.id.txt_us);
                usText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        scaleDensityPx(14));
                usText.setTypeface(appStorage.getFonts().regular);
                usText.setOnClickListener(DictionarySelectionActivity.this);
                usIcon = (android.widget.ImageView) findViewById(R.id.iv_us_btn);
                usIcon.getLayoutParams().width = scaleWidthPx(15);
                usIcon.getLayoutParams().height = scaleWidthPx(12);
                usIcon.setOnClickListener(DictionarySelectionActivity.this);

                android.widget.RelativeLayout ukLayout =
                        (android.widget.RelativeLayout) findViewById(R.id.rl_uk_body);
                ukLayout.setOnClickListener(DictionarySelectionActivity.this);
                ukLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
                ukLayout.getLayoutParams().height = scaleHeightPx(44);
                TextView ukText =
                        (TextView) findViewById(R.id.txt_uk);
                ukText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        scaleDensityPx(14));
                ukText.setTypeface(appStorage.getFonts().regular);
                ukText.setOnClickListener(DictionarySelectionActivity.this);
                ukIcon = (android.widget.ImageView) findViewById(R.id.iv_uk_btn);
                ukIcon.getLayoutParams().width = scaleWidthPx(15);
                ukIcon.getLayoutParams().height = scaleWidthPx(12);
                ukIcon.setOnClickListener(DictionarySelectionActivity.this);

                android.widget.RelativeLayout itLayout =
                        (android.widget.RelativeLayout) findViewById(R.id.rl_it_body);
                itLayout.setOnClickListener(DictionarySelectionActivity.this);
                itLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
                itLayout.getLayoutParams().height = scaleHeightPx(44);
                TextView itText =
                        (TextView) findViewById(R.id.txt_it);
                itText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        scaleDensityPx(14));
                itText.setTypeface(appStorage.getFonts().regular);
                itText.setOnClickListener(DictionarySelectionActivity.this);
                itIcon = (android.widget.ImageView) findViewById(R.id.iv_it_btn);
                itIcon.getLayoutParams().width = scaleWidthPx(15);
                itIcon.getLayoutParams().height = scaleWidthPx(12);
                itIcon.setOnClickListener(DictionarySelectionActivity.this);

                android.widget.RelativeLayout frLayout =
                        (android.widget.RelativeLayout) findViewById(R.id.rl_fr_body);
                frLayout.setOnClickListener(DictionarySelectionActivity.this);
                frLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
                frLayout.getLayoutParams().height = scaleHeightPx(44);
                TextView frText =
                        (TextView) findViewById(R.id.txt_fr);
                frText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        scaleDensityPx(14));
                frText.setTypeface(appStorage.getFonts().regular);
                frText.setOnClickListener(DictionarySelectionActivity.this);
                frIcon = (android.widget.ImageView) findViewById(R.id.iv_fr_btn);
                frIcon.getLayoutParams().width = scaleWidthPx(15);
                frIcon.getLayoutParams().height = scaleWidthPx(12);
                frIcon.setOnClickListener(DictionarySelectionActivity.this);

                // Runs last because it reads the four icon fields assigned above.
                updateFlagVisibility();
            }
        });
    }

    /**
     * Shows exactly one check icon, chosen by SettingsActivity.dictionaryIndex: 0 US, 1 UK, 2 FR,
     * 3 IT. Any other index matches no case and leaves the icons as they were.
     */
    private void updateFlagVisibility() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch(SettingsActivity.dictionaryIndex) {
                    case 0:
                        usIcon.setVisibility(android.view.View.VISIBLE);
                        ukIcon.setVisibility(android.view.View.GONE);
                        frIcon.setVisibility(android.view.View.GONE);
                        itIcon.setVisibility(android.view.View.GONE);
                        break;

                    case 1:
                        usIcon.setVisibility(android.view.View.GONE);
                        ukIcon.setVisibility(android.view.View.VISIBLE);
                        frIcon.setVisibility(android.view.View.GONE);
                        itIcon.setVisibility(android.view.View.GONE);
                        break;

                    case 2:
                        usIcon.setVisibility(android.view.View.GONE);
                        ukIcon.setVisibility(android.view.View.GONE);
                        frIcon.setVisibility(android.view.View.VISIBLE);
                        itIcon.setVisibility(android.view.View.GONE);
                        break;

                    case 3:
                        usIcon.setVisibility(android.view.View.GONE);
                        ukIcon.setVisibility(android.view.View.GONE);
                        frIcon.setVisibility(android.view.View.GONE);
                        itIcon.setVisibility(android.view.View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public void init() {

        // Skipped once onRestart has cleared firstRun, so a returning user keeps the existing
        // layout and no second screen-tracking message is sent.
        if (firstRun) {
            setupViews();
            onGameMessage(TrackingScreen.DICTIONARY_SCREEN.getLabel());
        }
    }

    @Override
    public void onClick(android.view.View v) {

        // The sound plays on every click, including ids that match no case below.
        prefs.playSound(GameConstants.tilesLeft);

        switch(v.getId())
        {
            case R.id.backborder:
            case R.id.ivBack:
                closeScreen();
                break;

            case R.id.iv_us_btn:
            case R.id.rl_us_body:
            case R.id.txt_us:
                // The steps run in this order: the shared index and icons change first so the
                // screen reacts at once; the local preference then keeps the choice even if the
                // server call fails; saveDictionary only syncs it. The codes per row are US "twl",
                // UK "sow", FR "fr" and IT "it".
                SettingsActivity.dictionaryIndex = 0;
                updateFlagVisibility();
                prefs.setSettingByKey(GameConstants.PreferenceKey
                        .LEXPRO_FLG_DICTIONARY.name(), "twl");
                saveDictionary("twl");
                break;

            case R.id.iv_uk_btn:
            case R.id.rl_uk_body:
            case R.id.txt_uk:
                SettingsActivity.dictionaryIndex = 1;
                updateFlagVisibility();
                prefs.setSettingByKey(GameConstants.PreferenceKey
                        .LEXPRO_FLG_DICTIONARY.name(), "sow");
                saveDictionary("sow");
                break;

            case R.id.iv_fr_btn:
            case R.id.rl_fr_body:
            case R.id.txt_fr:
                SettingsActivity.dictionaryIndex = 2;
                updateFlagVisibility();
                prefs.setSettingByKey(GameConstants.PreferenceKey
                        .LEXPRO_FLG_DICTIONARY.name(), "fr");
                saveDictionary("fr");
                break;

            case R.id.iv_it_btn:
            case R.id.rl_it_body:
            case R.id.txt_it:
                SettingsActivity.dictionaryIndex = 3;
                updateFlagVisibility();
                prefs.setSettingByKey(GameConstants.PreferenceKey
                        .LEXPRO_FLG_DICTIONARY.name(), "it");
                saveDictionary("it");
                break;
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        applyOrientationSetting();

        setContentView(R.layout.dictionaryselection);
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Marks every later start, so init skips its one-time setup.
        firstRun = false;
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent keyEvent) {

        switch(keyCode)
        {
            // The back key leaves the screen the same way as the on-screen back button.
            case KeyEvent.KEYCODE_BACK:
                closeScreen();
                break;
        }
    }

    /**
     * Sends the chosen dictionary code to the server off the UI thread. It returns quietly when
     * the device is offline or either pending id is null; then no dialog is shown and the choice
     * stays only local.
     */
    public void saveDictionary(final String dictionaryType) {
        Thread t = new Thread(new Runnable() {
            public void run() {

                try {

                    if (null == networkChecker)
                        networkChecker = new NetworkChecker();

                    if (!networkChecker.isOnline(DictionarySelectionActivity.this)) {
                        return;
                    }

                    // Both ids go into the request body, so the call is skipped rather than sent
                    // with a missing value.
                    if ((null == GameConstants.pendingTarget) || (null == GameConstants.pendingMessage))
                        return;
                    showLoadingDialog();
                    JSONObject response;

                    // Body shape:
                    // {"action":"setusersettings","uuid":pendingMessage,"guid":pendingTarget,"channel":"lxls","settings":{"us_gamestart":{"gs_prefdic":code}}}.
                    JSONObject gs_prefdic = new JSONObject();
                    gs_prefdic.put("gs_prefdic", dictionaryType);
                    JSONObject settings = new JSONObject();
                    settings.put("us_gamestart", gs_prefdic);
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("action", "setusersettings");
                    jsonobj.put("uuid", GameConstants.pendingMessage);
                    jsonobj.put("guid", GameConstants.pendingTarget);
                    jsonobj.put("channel", "lxls");
                    jsonobj.put("settings", settings);

                    // The count starts at zero and rises after each post. If every post returns
                    // null, the loop runs for n = 0, 1 and 2 and stops at 3, so it makes at most
                    // three requests.
                    byte n = 0;

                    // up to three attempts while no response arrives
                    do {
                        response = HttpClient.postJson("https://api.mirenor.com/api/user?", jsonobj);

                        n++;

                    } while(n < 3 && (null == response));

                    // The generic network error appears if no response arrived after all tries, or
                    // if the "check" field equals "Failure" in any letter case. optString yields
                    // an empty string when the field is absent, so a response without it counts as
                    // success.
                    if(null == response) {
                        showErrorDialog(0, getString(R.string.network_err_msg));
                    }else if(response.optString("check").equalsIgnoreCase("Failure")) {
                        showErrorDialog(0, getString(R.string.network_err_msg));
                    }

                } catch (Exception e) {

                    // Failures while building the JSON or posting are only logged; the user sees
                    // no dialog for them.
                    logException(e);

                } finally {
                    // Runs on every exit, including the early returns that happen before the
                    // loading dialog is shown.
                    hideLoadingDialogOnUi();
                }
            }
        });
        t.start();
    }

    /**
     * finish comes first, and the slide pair then replaces the default exit animation with a move
     * back to the left.
     */
    public void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
    }
}
