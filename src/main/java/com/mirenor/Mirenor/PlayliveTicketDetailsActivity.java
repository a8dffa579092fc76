/*
 * Shows the player's Play Live ticket balance, lets them spend a ticket to open the join/host
 * screen, and lets them earn tickets by watching a rewarded ad. The balance is an int kept in the
 * user-settings shared preferences, read by getTicketCount and changed by addTickets. onCreate
 * binds the views and reads any earned-ticket count passed in the intent. init sizes the layout,
 * shows the earned-ticket dialog once and refreshes the balance text. Back navigation goes through
 * an optional interstitial ad before logScreenView finishes the screen.
 */
package com.mirenor.Mirenor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.GameConstants;
import app.game2.NetworkChecker;
import com.mirenor.ads.InterstitialAdManager;
import com.mirenor.ads.RewardedAds;

public class PlayliveTicketDetailsActivity extends MainActivity {
    private TextView lexLiveText, bodySubText, subText,
            playAGameLabel, earnTicketLabel, playAGameValue, earnTicketValue;
    private ImageView ticketIcon;
    private boolean showResultDialog = true;
    private boolean isLandscape = false;
    private RelativeLayout headingLayout = null;
    private ImageView mirenorLogo = null;
    private ImageView backIcon = null, supportIcon = null;

    private NetworkChecker networkChecker = null;
    private InterstitialAdManager interstitialAdManager = null;
    private String earnedTickets = null;

    private AlertDialog.Builder alertBuilder = null;

    /**
     * Returns the stored ticket count, or 5 when no count has been saved yet, so a new install
     * starts with five tickets.
     */
    public static int getTicketCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(),
                Context.MODE_PRIVATE);
        int ticketCount = preferences.getInt(GameConstants.PreferenceKey.PLAY_LIVE_TICKET_COUNT.name(),
                5);
        return ticketCount;
    }

    /**
     * Adds addCount to the current balance, which is read through getTicketCount, so the first
     * award on a fresh install saves 5 + 5 = 10. A negative addCount lowers the balance. commit
     * writes synchronously, so a getTicketCount call right after sees the new value. Any exception
     * is logged and the balance is left unchanged.
     */
    public static void addTickets(Context context, int addCount) {
        SharedPreferences.Editor editor = null;
        try {
            final SharedPreferences preferences = context.getSharedPreferences(
                    GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(),
                    Context.MODE_PRIVATE);
            editor = preferences.edit();
            editor.putInt(GameConstants.PreferenceKey.PLAY_LIVE_TICKET_COUNT.name(),
                    PlayliveTicketDetailsActivity.getTicketCount(context) + addCount);
            editor.commit();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Scales the header, icons and text to the screen on the UI thread, using smaller icon and
     * heading sizes when isLandscape is set. One try block covers every view, so the first null
     * view stops the sizing of all the views after it.
     */
    private void updateLayoutSizes() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    int padding = 0;
                    mirenorLogo.getLayoutParams().width = scaleWidthPx(126);
                    mirenorLogo.getLayoutParams().height = scaleWidthPx(28);

                    headingLayout.getLayoutParams().height = scaleHeightPx(44);
                    backIcon.getLayoutParams().width = scaleWidthPx(12);
                    backIcon.getLayoutParams().height = scaleWidthPx(20);
                    // The back area gets its click listener here rather than in onCreate, so it
                    // only responds once this method has run.
                    LinearLayout relativeBack = findViewById(R.id.backborder);
                    relativeBack.setPadding(scaleWidthPx(16), 0, 0, 0);
                    relativeBack.getLayoutParams().height = scaleWidthPx(44);
                    relativeBack.getLayoutParams().width = scaleWidthPx(44);
                    relativeBack.setOnClickListener(PlayliveTicketDetailsActivity.this);

                    LinearLayout relativeMore = findViewById(R.id.moreborder);
                    relativeMore.setPadding(padding, 0, scaleWidthPx(10), 0);
                    relativeMore.getLayoutParams().width = scaleWidthPx(80);
                    relativeMore.getLayoutParams().height = scaleWidthPx(44);

                    supportIcon.getLayoutParams().width = scaleWidthPx(32);
                    supportIcon.getLayoutParams().height = scaleWidthPx(32);

                    // The ticket icon is 50 scaled px in landscape and 70 in portrait.
                    ticketIcon.getLayoutParams().width = scaleWidthPx(isLandscape ? 50 : 70);
                    ticketIcon.getLayoutParams().height = scaleWidthPx(isLandscape ? 50 : 70);

                    lexLiveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(isLandscape ? 16 : 19));
                    bodySubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(isLandscape ? 14 : 15));
                    subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(isLandscape ? 14 : 15));
                    subText.setPadding(scaleWidthPx(5), padding, scaleWidthPx(5), padding);

                    playAGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    earnTicketLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    playAGameValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    earnTicketValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));

                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    /**
     * Acts as the navigation router for route strings. Any route other than the two below does
     * nothing.
     */
    @Override
    public void logScreenView(String routeString) {
        switch (routeString) {
            case "goJoinHostGameScreen":
                // Sets the shared static activity class before building the intent from it, so
                // other code reading feedbackActivityClass sees JoinHostGameActivity.
                GameConstants.feedbackActivityClass = JoinHostGameActivity.class;
                launchIntent = new Intent(this, GameConstants.feedbackActivityClass);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchIntent.putExtra("data", false);
                launchIntent.putExtra("playlive", true);
                startActivityForResult(launchIntent, 10020);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                return;
            case "goPreviousScreen":
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                return;
        }
    }

    /**
     * Goes back straight away when ads were purchased or isNotificationsOn is set. Otherwise it
     * hands the same "goPreviousScreen" route to the interstitial manager, creating the manager
     * lazily the first time.
     */
    private void navigateBack() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    if (prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
                        logScreenView("goPreviousScreen");
                    } else {
                        if (interstitialAdManager == null) {
                            interstitialAdManager = InterstitialAdManager
                                    .getInstance(PlayliveTicketDetailsActivity.this);
                        }

                        if (interstitialAdManager != null) {
                            interstitialAdManager.showInterstitialOrProceed("goPreviousScreen");
                        }
                    }
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    /**
     * Posts the balance text update to the UI thread. The interstitial manager is fetched on the
     * calling thread, and only when ads can be shown, so it is ready before the user navigates
     * back.
     */
    private void refreshTicketDisplay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bodySubText.setText(getResources().getString(R.string.you_have_tickets, Integer.toString(getTicketCount(PlayliveTicketDetailsActivity.this))));
            }
        });
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
            if (interstitialAdManager == null) {
                interstitialAdManager = InterstitialAdManager
                        .getInstance(PlayliveTicketDetailsActivity.this);
            }
        }
    }

    /**
     * Builds and shows a cancelable message dialog on the UI thread. The builder is kept in a
     * field until OK is pressed. The dialog is not shown while the activity is finishing, and any
     * exception is silently dropped.
     */
    public void showMessageDialog(final String title, final String msg) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    alertBuilder = new AlertDialog.Builder(PlayliveTicketDetailsActivity.this);
                    alertBuilder
                            .setTitle(title)
                            .setMessage(msg)
                            .setCancelable(true)
                            .setPositiveButton(
                                    getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            alertBuilder = null;
                                        }
                                    });
                    AlertDialog alert = alertBuilder.create();
                    if (!PlayliveTicketDetailsActivity.this.isFinishing()) {
                        alert.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Recomputes isLandscape from the current configuration after the base orientation handling.
     * updateLayoutSizes reads this flag.
     */
    @Override
    public void applyOrientationSetting() {
        super.applyOrientationSetting();

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
    }

    /**
     * Layout sizing and the earned-ticket dialog run only while showResultDialog is true, which
     * onRestart clears. Setting earnedTickets to null means the dialog appears at most once per
     * intent. The balance refresh and callback registration run on every call.
     */
    @Override
    public void init() {
        if (showResultDialog) {
            updateLayoutSizes();
            if (earnedTickets != null) {
                showMessageDialog(getString(R.string.excellent), getString(R.string.you_have_earned_tickets_txt, earnedTickets));
                earnedTickets = null;
            }
        }
        refreshTicketDisplay();
        registerGameCallbacks();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Orientation must be updated before the sizes are recalculated, otherwise the portrait or
     * landscape sizes of the previous configuration would be applied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationSetting();
        updateLayoutSizes();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // A ticket is required to play. This branch only checks that the balance is above
                // zero and does not deduct a ticket itself. With a balance of 0 an error dialog is
                // shown instead.
                case R.id.rlPlayAGameBtn:
                    if (getTicketCount(this) > 0) {
                        openJoinHostScreen(false, false);
                    } else {
                        showErrorDialog(0, getString(R.string.insufficient_ticket_txt));
                    }
                    break;
                case R.id.rlEarnTicketBtn:
                    // The network checker is created on first use and reused after that.
                    if (networkChecker == null) networkChecker = new NetworkChecker();

                    if (networkChecker.isOnline(this)) {
                        // The reward is granted when the rewarded ad is dismissed and its id
                        // matches the reward unit. The player then gets a dialog, 5 tickets added
                        // to the balance and an updated balance text.
                        RewardedAds.RewardCallback callback = new RewardedAds.RewardCallback() {
                            @Override
                            public void onDismissed(String id) {
                                if (getResources().getString(R.string.reward_ad_unit_id).equalsIgnoreCase(id)) {
                                    showMessageDialog(getString(R.string.excellent), getString(R.string.you_have_earned_tickets_txt, "5"));
                                    addTickets(PlayliveTicketDetailsActivity.this, 5);
                                    refreshTicketDisplay();
                                }
                            }

                        };

                        // A preloaded ad is shown at once. Otherwise a loading dialog covers the
                        // load, and the result is handled only for the matching ad unit id.
                        if (RewardedAds.isAdReady(getResources().getString(R.string.reward_ad_unit_id))) {
                            RewardedAds.showRewardedAd(getResources().getString(R.string.reward_ad_unit_id), callback);

                        } else {
                            showLoadingDialog();
                            RewardedAds.loadAd(getResources().getString(R.string.reward_ad_unit_id), this, new RewardedAds.LoadCallback() {
                                @Override
                                public void onLoadResult(String id, boolean isAdLoaded) {

                                    if (id.equalsIgnoreCase(getResources().getString(R.string.reward_ad_unit_id))) {
                                        hideLoadingDialogOnUi();
                                        // A failed load plays the timeout sound and shows the same
                                        // network error as the offline case.
                                        if (isAdLoaded) {
                                            RewardedAds.showRewardedAd(getResources().getString(R.string.reward_ad_unit_id), callback);
                                        } else {
                                            prefs.playSound(GameConstants.moveTimeout);
                                            showErrorDialog(R.string.d_oops,
                                                    getResources().getString(R.string.network_err_msg));
                                        }
                                    }

                                }
                            });
                        }
                    } else {
                        // When offline, no ad request is made at all.
                        prefs.playSound(GameConstants.moveTimeout);
                        showErrorDialog(R.string.d_oops,
                                getResources().getString(R.string.network_err_msg));
                    }
                    break;
                // Tapping the bottom dialog's background closes it with an animation.
                case R.id.rlBottomDialogView:
                    hideViewWithAnimation(rootLayout);
                    break;
                // The back container and the back icon share the same handler.
                case R.id.backborder:
                case R.id.ivBack:
                    navigateBack();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Inflates the layout, reads the optional "tckt" extra for the post-launch dialog, sets the
     * orientation flag and binds the views. Sizing is left to init and updateLayoutSizes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* set the layout */
        setContentView(R.layout.playlive_ticket_details);
        // A null result means no tickets were passed in, and init then skips the earned-ticket
        // dialog.
        earnedTickets = getIntent().getStringExtra("tckt");
        applyOrientationSetting();

        ((RelativeLayout) findViewById(R.id.rlPlayAGameBtn)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rlEarnTicketBtn)).setOnClickListener(this);

        headingLayout = findViewById(R.id.rlnewheading);
        lexLiveText = findViewById(R.id.tvLexLiveTxt);
        bodySubText = findViewById(R.id.tvBodySubTxt);
        subText = findViewById(R.id.tvSubText);
        playAGameLabel = findViewById(R.id.tvPlayAGameLbl);
        earnTicketLabel = findViewById(R.id.tvEarnTicketLbl);
        playAGameValue = findViewById(R.id.tvPlayAGameVal);
        earnTicketValue = findViewById(R.id.tvEarnTicketVal);

        mirenorLogo = findViewById(R.id.ivMirenor);
        backIcon = findViewById(R.id.ivBack);
        backIcon.setOnClickListener(this);
        ticketIcon = findViewById(R.id.ivIcon);
        supportIcon = findViewById(R.id.ivSupport);
        supportIcon.setOnClickListener(this);
        // mutate gives this drawable its own state, so the color filter does not change other uses
        // of the help_tab resource.
        Drawable mDrawable = ContextCompat.getDrawable(this, R.drawable.help_tab);
        // The lighting filter multiplies each channel by 0 (black) and adds 255 (white). Every
        // pixel becomes white while its alpha is kept.
        android.graphics.LightingColorFilter mColorFilter = new
                android.graphics.LightingColorFilter(Color.parseColor("#FF000000"),
                Color.WHITE);
        mDrawable.mutate();
        mDrawable.setColorFilter(mColorFilter);
        supportIcon.setImageDrawable(mDrawable);

        // rootLayout and contentLayout are inherited fields. rootLayout is the bottom dialog that
        // onClick and onKeyPressed hide.
        rootLayout = findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
        contentLayout = findViewById(R.id.llAcceptRmchNotification);
    }

    /**
     * Returning to this activity from another screen turns off the one-time sizing and
     * earned-ticket dialog in init.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        showResultDialog = false;
    }

    /**
     * The back key first closes a visible bottom dialog. Only when that dialog is not visible does
     * it go back, possibly through an interstitial ad.
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootLayout.getVisibility() == View.VISIBLE) {
                hideViewWithAnimation(rootLayout);
            } else {
                navigateBack();
            }
        }
    }
}
