/*
 * Shows the ad-free subscription screen: with no recorded ad purchase it offers monthly and yearly
 * products, with prices fetched through appStorage.getAdListener(). Otherwise it shows the current
 * subscription text and a button that opens that subscription in the Play Store. onCreate binds
 * the views, init registers this activity and a purchase callback with that billing object, and
 * onResume calls refreshPurchaseOptions to choose which panel to show. Purchase clicks hand off to
 * the billing object, and its success callback shows a dialog whose OK button refreshes the panels
 * again. Price, status and success callbacks change views through runOnUiThread.
 */
package com.mirenor.Mirenor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingSection;
import app.game2.NetworkChecker;
import billing.BillingManager;

public class PurchaseDetailsActivity extends MainActivity {

    /**
     * shouldInit gates the one-time setup in init and is cleared in onRestart; isLandscape is
     * recomputed in applyOrientationSetting and selects the smaller landscape sizes in
     * applyLayoutSizes.
     */
    private boolean shouldInit = true, isLandscape = false;
    private RelativeLayout headingLayout = null, oneMonthPurchaseBtn, oneYearPurchaseBtn;
    private ImageView logo = null, backImage = null, supportImage = null, icon;
    private TextView lexProText, bodySubText, oneMonthLabel, oneMonthValue, oneYearLabel, oneYearValue, subscriptionDetails;

    /**
     * Created lazily, by loadPrices or by a purchase click, the first time a connectivity check is
     * needed, then reused.
     */
    private NetworkChecker purchaseHelper = null;
    private LinearLayout purchaseViewContainer, adSubsOptions, purchasedCancelContainer;
    /**
     * Holds the success dialog's builder while that dialog is up; the OK handler resets it to
     * null.
     */
    private AlertDialog.Builder dialogBuilder = null;

    /**
     * Shows the buy options, hides the cancel panel and requests prices only when no ad purchase
     * is recorded and GameConstants.isNotificationsOn is false. In every other case the buy
     * options are hidden and loadSubscriptionStatus decides whether the cancel panel appears,
     * which happens only when an ad purchase is recorded.
     */
    private void refreshPurchaseOptions() {
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
            adSubsOptions.setVisibility(View.VISIBLE);
            purchasedCancelContainer.setVisibility(View.GONE);
            loadPrices();
        } else {
            adSubsOptions.setVisibility(View.GONE);
            loadSubscriptionStatus();
        }
    }

    /**
     * Fetches the subscription prices and shows them on the purchase option
     * buttons once they are available.
     */
    private void loadPrices() {

        try {
            if (purchaseHelper == null) {
                purchaseHelper = new NetworkChecker();
            }
            // When offline no request is made, and the value labels keep whatever text they
            // already have.
            if (purchaseHelper.isOnline(this)) {
                // Both product ids go into one request; the HashSet would hold a single entry if
                // the two ids were equal.
                Set<String> productIds = new HashSet<>();
                productIds.add(appStorage.getAdListener().noAdsMonthlyId);
                productIds.add(appStorage.getAdListener().adFreeYearlyId);

                appStorage.getAdListener().fetchSkuDetails(
                        productIds,
                        new BillingManager.PriceCallback() {
                            @Override
                            public void onPricesLoaded(HashMap<String, JSONObject> prices) {

                                // The update is posted with runOnUiThread so the TextViews change
                                // on the UI thread, whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A null or empty map leaves both labels unchanged.
                                            // Each label is filled only if its own product id is a
                                            // key, with the JSONObject's price field inserted into
                                            // the amount string resource; optString yields an
                                            // empty string when that field is missing.
                                            if (prices != null && prices.size() > 0) {
                                                if (prices.containsKey(appStorage.getAdListener().noAdsMonthlyId)) {
                                                    oneMonthValue.setText(getResources().getString(R.string.one_month_amount, prices.get(appStorage.getAdListener().noAdsMonthlyId).optString("price")));
                                                }
                                                if (prices.containsKey(appStorage.getAdListener().adFreeYearlyId)) {
                                                    oneYearValue.setText(getResources().getString(R.string.one_year_amount, prices.get(appStorage.getAdListener().adFreeYearlyId).optString("price")));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Every size is a design value passed through scaleWidthPx, scaleHeightPx or scaleDensityPx.
     * Text sizes use COMPLEX_UNIT_PX so the returned value is applied as pixels with no further
     * density conversion. isLandscape is read here, so applyOrientationSetting has to run first,
     * as onConfigurationChanged arranges.
     */
    private void applyLayoutSizes() {

        runOnUiThread(new Runnable() {
            public void run() {
                try {

                    logo.getLayoutParams().width = scaleWidthPx(126);
                    logo.getLayoutParams().height = scaleWidthPx(28);
                    headingLayout.getLayoutParams().height = scaleHeightPx(44);
                    backImage.getLayoutParams().width = scaleWidthPx(12);
                    backImage.getLayoutParams().height = scaleWidthPx(20);

                    LinearLayout backborderlayout = (LinearLayout) findViewById(R.id.backborder);
                    backborderlayout.setPadding(scaleWidthPx(16), 0, 0, 0);
                    backborderlayout.getLayoutParams().height = scaleWidthPx(44);
                    backborderlayout.getLayoutParams().width = scaleWidthPx(44);
                    // The enlarged back area gets the activity as click listener here, so the
                    // backborder case in onClick responds only after this has run.
                    backborderlayout.setOnClickListener(PurchaseDetailsActivity.this);

                    LinearLayout moreBorderlayout = (LinearLayout) findViewById(R.id.moreborder);
                    moreBorderlayout.setPadding(0, 0, scaleWidthPx(10), 0);
                    moreBorderlayout.getLayoutParams().width = scaleWidthPx(80);
                    moreBorderlayout.getLayoutParams().height = scaleWidthPx(44);

                    supportImage.getLayoutParams().width = scaleWidthPx(32);
                    supportImage.getLayoutParams().height = scaleWidthPx(32);

                    // Landscape uses smaller values: for example the icon is 50 design units
                    // instead of 70, the heading text 16 instead of 19 and the body text 14
                    // instead of 15.
                    icon.getLayoutParams().width = scaleWidthPx(isLandscape ? 50 : 70);
                    icon.getLayoutParams().height = scaleWidthPx(isLandscape ? 50 : 70);
                    lexProText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(isLandscape ? 16 : 19));
                    bodySubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(isLandscape ? 14 : 15));
                    oneMonthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    oneMonthValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    oneYearLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    oneYearValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    subscriptionDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));

                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /* ─────────────────────────────────────────────────────────────────────────
       SUBSCRIPTION STATUS
       Fetches the active subscription details and displays them.
    ───────────────────────────────────────────────────────────────────────── */
    private void loadSubscriptionStatus() {
        try {
            // When no ad purchase is recorded nothing is requested and the cancel panel keeps its
            // current visibility. Otherwise the callback's display text and product id are passed
            // to showSubscriptionStatus.
            if (prefs.isAdPurchased()) {
                appStorage.getAdListener().fetchSubscriptionInfo(new BillingManager.SubscriptionInfoCallback() {
                    @Override
                    public void onInfoLoaded(String displayText, String productId) {
                        showSubscriptionStatus(displayText, productId);
                    }
                });
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Built and shown on the UI thread. The dialog is not cancelable, so the user must press OK,
     * which calls refreshPurchaseOptions so the panels follow the stored purchase state, and then
     * clears dialogBuilder.
     */
    private void showSuccessDialog(String message) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    dialogBuilder = new AlertDialog.Builder(PurchaseDetailsActivity.this);
                    dialogBuilder.setTitle(getString(R.string.d_congratulations)).setMessage(message).setMessage(message)
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    refreshPurchaseOptions();
                                    dialog.cancel();
                                    dialogBuilder = null;
                                }
                            }).setCancelable(false);

                    AlertDialog aD = dialogBuilder.create();
                    // The dialog is not shown while the activity is finishing.
                    if (!isFinishing())
                        aD.show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Runs on the UI thread: it shows the cancel panel with the given text, styles the manage
     * button and shows that button only when a product id is available.
     */
    private void showSubscriptionStatus(String displayText, final String productId) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    purchasedCancelContainer.setVisibility(View.VISIBLE);
                    subscriptionDetails.setText(displayText);

                    Button cancelSubscription = (Button) findViewById(R.id.btnCancelSubs);
                    cancelSubscription.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));

                    // mutate() gives this button its own background drawable state, so the SRC
                    // filter, which paints the drawable's pixels in the given colour, does not
                    // reach other views that share the drawable.
                    cancelSubscription
                            .getBackground()
                            .mutate()
                            .setColorFilter(
                                    new PorterDuffColorFilter(getResources().getColor(R.color.background_edit_text_dictionary), PorterDuff.Mode.SRC));

                    // Hidden first so that a null product id leaves no button. With an id, the
                    // button opens the Play Store subscription page for that product and this
                    // app's package through an ACTION_VIEW intent.
                    cancelSubscription.setVisibility(View.GONE);
                    if (productId != null) {
                        cancelSubscription.setVisibility(View.VISIBLE);
                        final String url = "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + getPackageName();
                        cancelSubscription.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            }
                        });
                    }

                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Runs the inherited orientation handling, then records whether the current configuration is
     * landscape for applyLayoutSizes.
     */
    @Override
    public void applyOrientationSetting() {
        super.applyOrientationSetting();
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * The body runs only while shouldInit is true, and onRestart clears it. When a billing object
     * exists it receives this activity and a purchase callback; the layout is then sized.
     */
    @Override
    public void init() {

        if (shouldInit) {
            // Give BillingManager our Activity reference.
            if(appStorage.getAdListener() != null) {
                appStorage.getAdListener().setActivity(PurchaseDetailsActivity.this);
                appStorage.getAdListener().setListener(new BillingManager.PurchaseCallback() {
                    @Override
                    public void onSuccess(String productId) {

                        // Product ids are matched ignoring case. The yearly id shows the yearly
                        // message and logs ADV_ONE_YEAR_PURCHASE. The monthly id shows the pro
                        // account message with "1 month" and logs ADV_HALF_YEAR_PURCHASE. Any
                        // other id does nothing.
                        if (productId.equalsIgnoreCase(appStorage.getAdListener().adFreeYearlyId)) {
                            showSuccessDialog(getString(R.string.lex_one_yr_acc));
                            logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_ONE_YEAR_PURCHASE.name(), null, -1L);

                        } else if (productId.equalsIgnoreCase(appStorage.getAdListener().noAdsMonthlyId)) {
                            showSuccessDialog(getString(R.string.pro_account, "1 month"));
                            logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_HALF_YEAR_PURCHASE.name(), null, -1L);
                        }
                    }

                    // A failed purchase plays the timeout sound and shows the network error
                    // dialog.
                    @Override
                    public void onFailure() {
                        prefs.playSound(GameConstants.moveTimeout);
                        showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                    }
                });
            }

            applyLayoutSizes();

        } // end-if shouldInit
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Any exception thrown while handling a click is logged rather than rethrown.
     */
    @Override
    public void onClick(View view) {
        try {

            switch (view.getId()) {

                case R.id.backborder:
                case R.id.ivBack: {
                    closeScreen();
                }
                break;

                case R.id.ivSupport: {
                    startActivity(new Intent(PurchaseDetailsActivity.this, InAppPurchasePolicyActivity.class));
                }
                break;

                // Tapping the bottom dialog's root layout hides it with an animation.
                case R.id.rlBottomDialogView: {
                    hideViewWithAnimation(rootLayout);
                }
                break;

                // Both purchase buttons check connectivity first; when offline, a click does
                // nothing and shows no message.
                case R.id.rlOneMonthPurchaseBtn: {
                    if (purchaseHelper == null) {
                        purchaseHelper = new NetworkChecker();
                    }
                    if (purchaseHelper.isOnline(PurchaseDetailsActivity.this)) {
                        // Hand off to BillingManager.
                        appStorage.getAdListener().purchaseNoAdsMonthly();
                    }
                }
                break;

                case R.id.rlOneYearPurchaseBtn: {
                    if (purchaseHelper == null) {
                        purchaseHelper = new NetworkChecker();
                    }
                    if (purchaseHelper.isOnline(PurchaseDetailsActivity.this)) {
                        // Hand off to BillingManager.
                        appStorage.getAdListener().purchaseAdFreeYearly();
                    }
                }
                break;

            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * applyOrientationSetting runs before applyLayoutSizes so that the sizes for the new
     * orientation are used.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyOrientationSetting();
        applyLayoutSizes();
    }

    /**
     * setContentView must come before the findViewById calls, and applyOrientationSetting runs
     * early so isLandscape is set before any layout sizing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_details);
        applyOrientationSetting();
        headingLayout = (RelativeLayout) findViewById(R.id.rlnewheading);

        oneMonthPurchaseBtn = (RelativeLayout) findViewById(R.id.rlOneMonthPurchaseBtn);
        oneMonthPurchaseBtn.setOnClickListener(this);
        oneYearPurchaseBtn = (RelativeLayout) findViewById(R.id.rlOneYearPurchaseBtn);
        oneYearPurchaseBtn.setOnClickListener(this);
        purchaseViewContainer = (LinearLayout) findViewById(R.id.llPurchaseViewContainer);
        adSubsOptions = (LinearLayout) findViewById(R.id.llAdSubsOptions);
        purchasedCancelContainer = (LinearLayout) findViewById(R.id.llPurchasedCancelContainer);
        lexProText = (TextView) findViewById(R.id.tvLexProTxt);
        bodySubText = (TextView) findViewById(R.id.tvBodySubTxt);
        oneMonthLabel = (TextView) findViewById(R.id.tvOneMonthLbl);
        oneMonthValue = (TextView) findViewById(R.id.tvOneMonthVal);
        oneYearLabel = (TextView) findViewById(R.id.tvOneYearLbl);
        oneYearValue = (TextView) findViewById(R.id.tvOneYearVal);
        subscriptionDetails = (TextView) findViewById(R.id.tvSubscriptionDetails);

        logo = (ImageView) findViewById(R.id.ivMirenor);
        backImage = (ImageView) findViewById(R.id.ivBack);
        backImage.setOnClickListener(this);

        icon = findViewById(R.id.ivIcon);
        supportImage = (ImageView) findViewById(R.id.ivSupport);
        // The help icon is mutated before filtering so the shared drawable is left unchanged. The
        // LightingColorFilter multiplies the colour by black and adds white, drawing every visible
        // pixel white while keeping alpha.
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.help_tab);
        LightingColorFilter filter = new LightingColorFilter(Color.parseColor("#FF000000"), Color.WHITE);
        drawable.mutate();
        drawable.setColorFilter(filter);
        supportImage.setImageDrawable(drawable);

        supportImage.setOnClickListener(this);
        // rootLayout and contentLayout are inherited fields; rootLayout also takes clicks, so
        // tapping it hides the bottom dialog.
        rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
    }

    /**
     * Clearing shouldInit makes later init calls skip the callback registration and layout sizing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        shouldInit = false;
    }

    /**
     * Panels and prices are rechecked each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the displayed purchase options on every resume.
        refreshPurchaseOptions();
    }

    /**
     * Back closes the bottom dialog first if it is visible; only when it is hidden does Back close
     * the screen.
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootLayout.getVisibility() == View.VISIBLE) {
                hideViewWithAnimation(rootLayout);
            } else {

                closeScreen();
            }
        }
    }
}
