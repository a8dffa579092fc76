/*
 * Runs the app's main menu screen. onCreate binds the header views, sets up the ad, sign-in and
 * network helpers, and starts the menu controller. init() then does one of three things: it opens
 * the games list directly, builds a login menu, or builds a fallback menu with a connect or
 * maintenance item and an offline item. Menu taps reach MenuItemView listeners, which start the
 * Facebook, Google or email sign-in flows, offline play or leaderboards. Most navigation goes
 * through logScreenView(action). When ads apply, the same action name is first handed to
 * InterstitialAdManager. Google sign-in results pass through the shared fields accessToken,
 * googleId, googleName, authResult and pendingEmail.
 */
package com.mirenor.Mirenor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.services.Analytics;
import app.common.GameConstants;
import app.common.GameConstants.MessageType;
import app.common.GameConstants.ScreenTarget;
import app.common.GameConstants.StoreType;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.common.TrackingSection;
import app.dialog.ContextHolder;
import app.game2.GooglePinSync;
import app.game2.MenuItemView;
import app.game2.NetworkChecker;
import app.game2.SessionManager;
import app.menu.MenuController;
import app.network.HttpClient;
import app.settings.GameSettings;
import app.setup.AppSetup;
import app.signin.SignInManager;
import billing.BillingManager;
import com.mirenor.ads.AdNetworkInitializer;
import com.mirenor.ads.BannerAdManager;
import com.mirenor.ads.InterstitialAdManager;
import com.mirenor.ads.RewardedAds;

@SuppressLint("InlinedApi")
public class MainMenuActivity extends MainActivity implements SessionManager.NavigationTarget {
    /**
     * Rebuilt by each menu build. Its listener decides what every item in mainBodyLayout does, so
     * the basic and login menus can give the same message type different behaviour.
     */
    private MenuItemView menuButtonFactory;
    private LinearLayout mainBodyLayout;
    /**
     * Created in onCreate and asked isOnline before each sign-in path. buildLoginMenu recreates it
     * if it is null. The retry dialog and the first branch of init treat a null value as offline.
     */
    private NetworkChecker loginGate;

    /**
     * Started at the end of onCreate and stopped and released in releaseCallbacks.
     */
    private MenuController menuController;
    /**
     * True from construction until onRestart. Gates the one-time layout sizing, crash-report user
     * and analytics setup in init.
     */
    private boolean firstRun;

    private RelativeLayout headingLayout;
    private LinearLayout tutorialHelpLayout;
    private LinearLayout settingsLayout;
    private LinearLayout termsPrivacyLayout;
    public SharedPreferences preferences;
    boolean pendingFlag;
    /**
     * Email the server returns when Google registration reports "failure". An empty string means
     * no email came back, which selects the error dialog rather than the username screen.
     */
    private String pendingEmail;
    private ImageView logoImage;
    private ImageView tutorialHelpImage;
    private ImageView settingsImage;
    /**
     * accessToken, googleId and googleName are filled by the sign-in listener of the M_GOOGLE item
     * and read by GoogleLoginTask and its retry dialog.
     */
    private String accessToken;
    private String googleId;
    /**
     * Result of the last Google registration: "success", "failure", or null when no usable answer
     * arrived. onPostExecute branches on it.
     */
    private String authResult;
    private String googleName;
    private TextView termsPrivacyText;
    /**
     * Interstitial controller created in onCreate. While it is null, the ad-gated navigation
     * helpers skip the counting or interstitial step.
     */
    private InterstitialAdManager adController2;
    ContextHolder assetCache;

    /**
     * Registers a Google access token with the game server off the UI thread. onPostExecute then
     * stores the identity and routes to the games list, the username screen or an error dialog.
     */
    private class GoogleLoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Resets the shared result fields first, so an answer left from an earlier attempt
            // cannot steer this run's onPostExecute.
            MainMenuActivity.this.authResult = null;
            MainMenuActivity.this.pendingEmail = "";
            try {
                // Counts POST attempts. The loop stops at the first non-null answer or after the
                // third call. Example: null, null, null brings count to 3, so the loop breaks,
                // null is returned and authResult stays null.
                byte count = (byte) 0;
                JSONObject data = new JSONObject();
                data.put("accesstoken", MainMenuActivity.this.accessToken);
                data.put("platform", "ap");
                String url = "https://www.tileplay.example/googleAppsRegister.php";
                JSONObject googleRetObj;
                // Retry up to three times while the server gives no answer
                do {
                    googleRetObj = HttpClient.postJson(false, url, data);
                    count = (byte) (count + 1);
                    if (count >= (byte) 3) {
                        break;
                    }
                } while (googleRetObj == null);
                if (googleRetObj == null) {
                    return null;
                }
                // A "success" check saves the server's email, username and password as the user's
                // credentials, then syncs the Google pin and account ids while still on the
                // background thread.
                if (googleRetObj.optString("check").equalsIgnoreCase("success")) {
                    MainMenuActivity.this.authResult = "success";
                    MainMenuActivity.this.prefs.setUserEmid(googleRetObj.optString("email"));
                    MainMenuActivity.this.prefs.setUserName(googleRetObj.optString("username"));
                    MainMenuActivity.this.prefs.setUserPwd(googleRetObj.optString("password"));
                    MainMenuActivity.this.prefs.saveUserCredentials();
                    new GooglePinSync(MainMenuActivity.this).syncGooglePin(true, true, SessionManager.isLoggedIn(), false);
                    MainMenuActivity.this.syncAccountIds();
                } else if (googleRetObj.optString("check").equalsIgnoreCase("failure")) {
                    MainMenuActivity.this.authResult = "failure";
                    MainMenuActivity.this.pendingEmail = googleRetObj.optString("email");
                }
            } catch (JSONException e) {
                MainMenuActivity.this.hideLoadingDialogOnUi();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // The loading dialog shown in onPreExecute is hidden on every outcome before any
            // branch runs.
            MainMenuActivity.this.hideLoadingDialogOnUi();
            if (MainMenuActivity.this.authResult != null) {
                AlertDialog.Builder alertDialogBuilder;
                // Only success persists the Google token, id and name before leaving for the games
                // list. goGamesListScreen also finishes this activity.
                if (MainMenuActivity.this.authResult.equalsIgnoreCase("success")) {
                    MainMenuActivity.this.prefs.setGoogleUserToken(MainMenuActivity.this.accessToken);
                    MainMenuActivity.this.prefs.setGoogleUserId(MainMenuActivity.this.googleId);
                    MainMenuActivity.this.prefs.setGoogleUserName(MainMenuActivity.this.googleName);
                    MainMenuActivity.this.goGamesListScreen(false);
                } else if (MainMenuActivity.this.pendingEmail.equalsIgnoreCase("")) {
                    MainMenuActivity.this.prefs.setGoogleUserToken(null);
                    MainMenuActivity.this.prefs.setGoogleUserId(null);
                    MainMenuActivity.this.prefs.setGoogleUserName(null);
                    alertDialogBuilder = new AlertDialog.Builder(MainMenuActivity.this);
                    alertDialogBuilder.setMessage("Some error occurred! Please try sign in again.");
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (MainMenuActivity.this.pendingEmail.length() > 0) {
                    MainMenuActivity.this.prefs.setGoogleUserToken(MainMenuActivity.this.accessToken);
                    MainMenuActivity.this.prefs.setGoogleUserId(MainMenuActivity.this.googleId);
                    MainMenuActivity.this.prefs.setGoogleUserName(MainMenuActivity.this.googleName);
                    MainMenuActivity.this.prefs.setUserEmid(MainMenuActivity.this.pendingEmail);
                    MainMenuActivity.this.showUserNameScreen();
                }
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainMenuActivity.this);
                alertDialogBuilder.setMessage("There was an error in authentication.");
                alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A retry needs both the token and the name from the last sign-in.
                        // AsyncTask instances run only once, so the retry creates a new
                        // GoogleLoginTask.
                        if (MainMenuActivity.this.accessToken != null && MainMenuActivity.this.googleName != null) {
                            if (MainMenuActivity.this.loginGate == null || !MainMenuActivity.this.loginGate.isOnline(MainMenuActivity.this)) {
                                MainMenuActivity.this.showErrorDialog(R.string.d_oops, MainMenuActivity.this.getString(R.string.network_err_msg));
                            } else {
                                new GoogleLoginTask().execute(new String[0]);
                            }
                        }
                    }
                });
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Sets the starting state: first run is on, no Google identity, no auth result, an empty
     * pending email and no interstitial controller until onCreate.
     */
    public MainMenuActivity() {
        this.firstRun = true;
        this.headingLayout = null;
        this.mainBodyLayout = null;
        this.logoImage = null;
        this.preferences = null;
        this.pendingFlag = false;
        this.pendingEmail = "";
        this.accessToken = null;
        this.googleId = null;
        this.authResult = null;
        this.googleName = null;
        this.termsPrivacyText = null;
        this.adController2 = null;

    }

    /**
     * Scales the header, logo, the two 44-unit square buttons, their 22-unit icons and the terms
     * text. runOnUiThread only calls run() on the UI thread. The Thread object is never started,
     * so no new thread exists.
     */
    private void applyLayoutSizes() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                MainMenuActivity.this.headingLayout.getLayoutParams().height = MainMenuActivity.this.scaleHeightPx(44);
                MainMenuActivity.this.logoImage.getLayoutParams().width = MainMenuActivity.this.scaleWidthPx(126);
                MainMenuActivity.this.logoImage.getLayoutParams().height = MainMenuActivity.this.scaleWidthPx(28);
                MainMenuActivity.this.tutorialHelpLayout.setPadding(MainMenuActivity.this.scaleWidthPx(16), 0, 0, 0);
                MainMenuActivity.this.tutorialHelpLayout.getLayoutParams().width = MainMenuActivity.this.scaleWidthPx(44);
                MainMenuActivity.this.tutorialHelpLayout.getLayoutParams().height = MainMenuActivity.this.scaleWidthPx(44);
                // The button containers get their click listeners here, while the images inside
                // them get theirs in onCreate. Both ids are handled in onClick.
                MainMenuActivity.this.tutorialHelpLayout.setOnClickListener(MainMenuActivity.this);
                MainMenuActivity.this.settingsLayout.setPadding(0, 0, MainMenuActivity.this.scaleWidthPx(16), 0);
                MainMenuActivity.this.settingsLayout.getLayoutParams().width = MainMenuActivity.this.scaleWidthPx(44);
                MainMenuActivity.this.settingsLayout.getLayoutParams().height = MainMenuActivity.this.scaleWidthPx(44);
                MainMenuActivity.this.settingsLayout.setOnClickListener(MainMenuActivity.this);
                MainMenuActivity.this.tutorialHelpImage.getLayoutParams().width = MainMenuActivity.this.scaleWidthPx(22);
                MainMenuActivity.this.tutorialHelpImage.getLayoutParams().height = MainMenuActivity.this.scaleWidthPx(22);
                MainMenuActivity.this.settingsImage.getLayoutParams().width = MainMenuActivity.this.scaleWidthPx(22);
                MainMenuActivity.this.settingsImage.getLayoutParams().height = MainMenuActivity.this.scaleWidthPx(22);
                MainMenuActivity.this.termsPrivacyLayout.setPadding(0, 0, 0, MainMenuActivity.this.scaleWidthPx(16));
                // Sets the text size in raw pixels, using the value scaleDensityPx already
                // computed rather than a scaled unit.
                MainMenuActivity.this.termsPrivacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainMenuActivity.this.scaleDensityPx(8));
            }
        });
    }

    /**
     * Builds the fallback menu for offline, maintenance or already-signed-in-but-unreachable
     * states. It always has two items: maintenance or tap-to-connect first, then play offline.
     */
    private void buildBasicMenu() {
        this.mainBodyLayout.removeAllViews();
        this.menuButtonFactory = new MenuItemView(this);
        this.menuButtonFactory.setListener(new MenuItemView.MenuItemListener() {
            @Override
            public void onItemSelected(MessageType message) {
                // Any tap on this menu first clears a pending version-upgrade flag.
                if (MainMenuActivity.this.prefs.isVersionUpgrade()) {
                    MainMenuActivity.this.prefs.disableAppUpdate();
                }
                switch (message) {
                    case M_TAP_TO_CONNECT:
                        // Calling init again rechecks login state and connectivity, so a tap after
                        // the network returns can open the login menu or the games list.
                        MainMenuActivity.this.init();
                        MainActivity.logAnalyticsEvent(TrackingScreen.MAIN_MENU_SCREEN.getLabel(), TrackingAction.MAINMENU_TAP_TO_CONNECT.getLabel(), null, -1);
                        return;
                    case M_MAINTENANCE:
                        // Taps do nothing while isAdsDisabled is true. scheduleMaintenanceReset
                        // clears the flag 60000 ms, one minute, after the maintenance item is
                        // built. A tap after that clears isUpdateRequired and reruns init.
                        if (!GameConstants.isAdsDisabled) {
                            GameConstants.isUpdateRequired = false;
                            MainMenuActivity.this.init();
                            MainActivity.logAnalyticsEvent(TrackingScreen.MAIN_MENU_SCREEN.getLabel(), TrackingAction.MAINMENU_MAINTENANCE_BUTTON.getLabel(), null, -1);
                            return;
                        }
                        return;
                    case M_PLAY_OFFLINE:
                        // The robot screen mode must be set before promptResumeGame, because that
                        // mode records which flow the resumed or new game belongs to.
                        MainMenuActivity.this.appStorage.setStcMode(ScreenTarget.STC_ROBOT_MAIN);
                        MainMenuActivity.this.promptResumeGame(TrackingScreen.MAIN_MENU_SCREEN.getLabel());
                        MainActivity.logAnalyticsEvent(TrackingScreen.MAIN_MENU_SCREEN.getLabel(), TrackingAction.MAINMENU_QUICKPLAY_BUTTON.getLabel(), null, -1);
                        return;
                    default:
                        return;
                }
            }
        });
        // A required update shows the server-supplied site-down and retry texts and starts the
        // one-minute reset timer. Otherwise the connect prompt is shown.
        if (GameConstants.isUpdateRequired) {
            scheduleMaintenanceReset();
            this.mainBodyLayout.addView(this.menuButtonFactory.createView(MessageType.M_MAINTENANCE, GameConstants.siteDownMessage, GameConstants.retryMessage, R.drawable.maintenance));
        } else {
            this.mainBodyLayout.addView(this.menuButtonFactory.createView(MessageType.M_TAP_TO_CONNECT, getString(R.string.tap_to_connect_header), getString(R.string.tap_to_connect_sub_header), R.drawable.warning));
        }
        this.mainBodyLayout.addView(this.menuButtonFactory.createView(MessageType.M_PLAY_OFFLINE, getString(R.string.play_offline), getString(R.string.ai_mode), R.drawable.offline));
    }

    /**
     * Builds the signed-out menu on the UI thread. It adds views without clearing first, so
     * callers must empty mainBodyLayout beforehand, as init does.
     */
    private void buildLoginMenu() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                MainMenuActivity.this.menuButtonFactory = new MenuItemView(MainMenuActivity.this);
                MainMenuActivity.this.menuButtonFactory.setListener(new MenuItemView.MenuItemListener() {
                    @Override
                    public void onItemSelected(MessageType message) {
                        // Every handler below calls loginGate.isOnline, so a released checker is
                        // recreated before the switch.
                        if (MainMenuActivity.this.loginGate == null) {
                            MainMenuActivity.this.loginGate = new NetworkChecker();
                        }
                        if (MainMenuActivity.this.prefs.isVersionUpgrade()) {
                            MainMenuActivity.this.prefs.disableAppUpdate();
                        }
                        switch (message) {
                            case M_PLAY_LIVE:
                                MainMenuActivity.this.openJoinHostScreen(false, true);
                                return;
                            case M_PLAY_OFFLINE:
                                MainMenuActivity.this.appStorage.setStcMode(ScreenTarget.STC_ROBOT_MAIN);
                                MainMenuActivity.this.promptResumeGame(TrackingScreen.MAIN_MENU_SCREEN.getLabel());
                                MainActivity.logAnalyticsEvent(TrackingScreen.MAIN_MENU_SCREEN.getLabel(), TrackingAction.MAINMENU_QUICKPLAY_BUTTON.getLabel(), null, -1);
                                return;
                            case M_GOOGLE_PLAY_GAME:
                                MainMenuActivity.this.startActivity(new Intent(MainMenuActivity.this, LeaderBoardsActivity.class));
                                MainMenuActivity.this.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                                return;
                            case M_MIRENOR:
                                // Without saved credentials, leftover Google identity and email
                                // are wiped, so the email flow starts clean. Online users with
                                // credentials skip straight to the games list. The analytics event
                                // is logged whether or not the device is online.
                                if (!MainMenuActivity.this.prefs.hasUserCredentials()) {
                                    MainMenuActivity.this.prefs.setGoogleUserToken(null);
                                    MainMenuActivity.this.prefs.setGoogleUserId(null);
                                    MainMenuActivity.this.prefs.setGoogleUserName(null);
                                    MainMenuActivity.this.prefs.setUserEmid(null);
                                }
                                MainMenuActivity.this.appStorage.setStcMode(ScreenTarget.STC_NULL);
                                if (MainMenuActivity.this.loginGate.isOnline(MainMenuActivity.this)) {
                                    GameSettings gameSettingsHolder = MainMenuActivity.this.prefs;
                                    if (gameSettingsHolder == null || !gameSettingsHolder.hasUserCredentials()) {
                                        MainMenuActivity.this.showEmailLogin();
                                    } else {
                                        MainMenuActivity.this.goGamesListScreen(false);
                                    }
                                } else {
                                    MainMenuActivity.this.showErrorDialog(R.string.d_oops, MainMenuActivity.this.getString(R.string.network_err_msg));
                                }
                                MainActivity.logAnalyticsEvent(TrackingScreen.MAIN_MENU_SCREEN.getLabel(), TrackingAction.MAINMENU_EMAIL_BUTTON.getLabel(), null, -1);
                                return;
                            case M_GOOGLE:
                                MainMenuActivity.this.appStorage.setStcMode(ScreenTarget.STC_NULL);
                                if (MainMenuActivity.this.loginGate.isOnline(MainMenuActivity.this)) {
                                    // Clearing the token and name means a retry dialog from an
                                    // older task cannot reuse this attempt's values before the new
                                    // sign-in reports back.
                                    MainMenuActivity.this.accessToken = null;
                                    MainMenuActivity.this.googleName = null;
                                    // The listener is registered before handleAction(signIn) so
                                    // the result is not missed. When it fires, it copies token, id
                                    // and name into the shared fields and starts GoogleLoginTask.
                                    SessionManager.getInstance(MainMenuActivity.this).getStorage().setOnSignInListener(new SignInManager.OnSignInListener() {
                                        @Override
                                        public void onSignIn(JSONObject result) {
                                            MainMenuActivity.this.accessToken = result.optString("token");
                                            MainMenuActivity.this.googleId = result.optString("id");
                                            MainMenuActivity.this.googleName = result.optString("name");
                                            new GoogleLoginTask().execute(new String[0]);
                                            MainMenuActivity.this.setScreenDimension(3, "Yes");
                                        }
                                    });
                                    SessionManager.getInstance(MainMenuActivity.this).getStorage().handleAction(SignInManager.Action.signIn);
                                } else {
                                    MainMenuActivity.this.showErrorDialog(R.string.d_oops, MainMenuActivity.this.getString(R.string.network_err_msg));
                                }
                                MainActivity.logAnalyticsEvent(TrackingScreen.MAIN_MENU_SCREEN.getLabel(), TrackingAction.MAINMENU_GOOGLE_BUTTON.getLabel(), null, -1);
                                return;
                            case M_FACEBOOK:
                                MainMenuActivity.this.appStorage.setStcMode(ScreenTarget.STC_NULL);
                                if (MainMenuActivity.this.loginGate.isOnline(MainMenuActivity.this)) {
                                    // prepareLogin runs and the refresh callback is set before
                                    // login(true, false) starts. The loading dialog is shown only
                                    // after the callback exists, and both callback branches hide
                                    // it.
                                    SessionManager.getInstance(MainMenuActivity.this).getUser().prepareLogin();
                                    SessionManager.getInstance(MainMenuActivity.this).setRefreshCallback(new SessionManager.RefreshCallback() {
                                        @Override
                                        public void onRefresh() {
                                            // On refresh, the account ids are synced before the
                                            // games list opens, because goGamesListScreen finishes
                                            // this activity.
                                            MainMenuActivity.this.syncAccountIds();
                                            MainMenuActivity.this.goGamesListScreen(false);
                                            MainMenuActivity.this.setScreenDimension(2, "Yes");
                                            MainMenuActivity.this.hideLoadingDialogOnUi();
                                        }

                                        @Override
                                        public void onFailure() {
                                            MainMenuActivity.this.hideLoadingDialogOnUi();
                                        }
                                    });
                                    MainMenuActivity.this.showLoadingDialog();
                                    SessionManager.getInstance(MainMenuActivity.this).getUser().login(true, false);
                                } else {
                                    MainMenuActivity.this.showErrorDialog(R.string.d_oops, MainMenuActivity.this.getString(R.string.network_err_msg));
                                }
                                MainActivity.logAnalyticsEvent(TrackingScreen.MAIN_MENU_SCREEN.getLabel(), TrackingAction.MAINMENU_FACEBOOK_BUTTON.getLabel(), null, -1);
                                return;
                            default:
                                return;
                        }
                    }
                });
                String facebookHeader = MainMenuActivity.this.getString(R.string.connect_facebook);
                String facebookSubHeader = MainMenuActivity.this.getString(R.string.quickest_way);
                // When the Facebook token has expired, the Facebook item says the user was logged
                // out instead of showing the normal connect texts.
                if (MainMenuActivity.this.prefs.isFbTokenExpireAction()) {
                    facebookHeader = "You have been logged out";
                    facebookSubHeader = "Tap to login & access your games";
                }
                MainMenuActivity.this.mainBodyLayout.addView(MainMenuActivity.this.menuButtonFactory.createView(MessageType.M_FACEBOOK, facebookHeader, facebookSubHeader, R.drawable.facebook_logo_big));
                // Items are added in this order: Facebook, Google (only if the store value equals
                // "google" ignoring case), email, play offline, then the Play Games leaderboard
                // item under the same store check.
                StoreType storeType = StoreType.GOOGLE;
                if ("google".equalsIgnoreCase(storeType.getValue())) {
                    MainMenuActivity.this.mainBodyLayout.addView(MainMenuActivity.this.menuButtonFactory.createView(MessageType.M_GOOGLE, MainMenuActivity.this.getString(R.string.sign_in_with_google), MainMenuActivity.this.getString(R.string.quick_start_your_login), R.drawable.google_logo));
                }
                MainMenuActivity.this.mainBodyLayout.addView(MainMenuActivity.this.menuButtonFactory.createView(MessageType.M_MIRENOR, MainMenuActivity.this.getString(R.string.sign_in_email), MainMenuActivity.this.getString(R.string.create_mirenor_account), R.drawable.email_logo));
                MainMenuActivity.this.mainBodyLayout.addView(MainMenuActivity.this.menuButtonFactory.createView(MessageType.M_PLAY_OFFLINE, MainMenuActivity.this.getString(R.string.play_offline), MainMenuActivity.this.getString(R.string.ai_mode), R.drawable.offline));
                if ("google".equalsIgnoreCase(storeType.getValue())) {
                    MainMenuActivity.this.mainBodyLayout.addView(MainMenuActivity.this.menuButtonFactory.createView(MessageType.M_GOOGLE_PLAY_GAME, MainMenuActivity.this.getString(R.string.google_play_game_header), MainMenuActivity.this.getString(R.string.google_play_game_sub_header), R.drawable.google_play_game_icon));
                }
            }
        });
    }

    /**
     * Opens the games list for request 10017 and finishes this menu so it leaves the back stack.
     * True slides in from the left, false from the right. Any exception is logged and the menu
     * stays open.
     */
    private void goGamesListScreen(boolean shouldTriggerAd) {
        try {
            GameConstants.profileActivityClass = GamesListActivity.class;
            this.launchIntent = new Intent(this, GameConstants.profileActivityClass);
            // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, which reuses an existing games list
            // instance, and 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION.
            this.launchIntent.addFlags(131072);
            this.launchIntent.addFlags(65536);
            this.launchIntent.putExtra("mainmenu", true);
            startActivityForResult(this.launchIntent, 10017);
            if (shouldTriggerAd) {
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
            } else {
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }
            this.prefs.isAdPurchased();
            finish();
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Ad-free or notification-mode users go straight to username selection. Otherwise the
     * interstitial counter is bumped first. Both paths end in
     * logScreenView("goSelectUserNameScreen").
     */
    private void showUserNameScreen() {
        try {
            if (this.prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
                logScreenView("goSelectUserNameScreen");
                return;
            }
            // getInstance is reached only when the field is already non-null. A null controller
            // stays null and the counter step is skipped.
            if (this.adController2 != null) {
                this.adController2 = InterstitialAdManager.getInstance(this);
            }
            if (this.adController2 != null) {
                this.adController2.incrementCounter();
            }
            logScreenView("goSelectUserNameScreen");
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Unlike the username path, the ad path hands "goSettingsScreen" to showInterstitialOrProceed
     * instead of calling logScreenView. When adController2 is null, this method starts no
     * navigation.
     */
    private void showSettingsScreen() {
        try {
            if (this.prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
                logScreenView("goSettingsScreen");
                return;
            }
            if (this.adController2 != null) {
                this.adController2 = InterstitialAdManager.getInstance(this);
            }
            if (this.adController2 != null) {
                this.adController2.showInterstitialOrProceed("goSettingsScreen");
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Follows the same gate as showSettingsScreen: direct navigation when ad-free, otherwise
     * "goTutorialScreen" is passed to the interstitial controller.
     */
    private void showTutorialScreen() {
        try {
            if (this.prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
                logScreenView("goTutorialScreen");
                return;
            }
            if (this.adController2 != null) {
                this.adController2 = InterstitialAdManager.getInstance(this);
            }
            if (this.adController2 != null) {
                this.adController2.showInterstitialOrProceed("goTutorialScreen");
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread. The runnable re-enables maintenance
     * taps after 60000 ms, so retries cannot fire during that first minute.
     */
    private void scheduleMaintenanceReset() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GameConstants.isAdsDisabled = false;
            }
        }, 60000);
    }

    /**
     * Drops the references to the header views during release. The other views stay referenced.
     */
    private void clearViews() {
        this.headingLayout = null;
        this.logoImage = null;
        this.tutorialHelpImage = null;
    }

    /**
     * Central navigation switch keyed by action name. Each screen case records its target class in
     * a GameConstants field and starts it for a result with its own request code. Unknown names do
     * nothing.
     */
    @Override
    public void logScreenView(String action) {
        switch (action) {
            // The game board is only reordered to front, without the no-animation flag, and the
            // game start event is logged after launch.
            case "loadGameBoardFRomMain":
                GameConstants.settingsActivityClass = GameBoardActivity.class;
                this.launchIntent = new Intent(this, GameConstants.settingsActivityClass);
                this.launchIntent.addFlags(131072);
                startActivityForResult(this.launchIntent, 10005);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                logGameStartEvent();
                break;
            case "goTutorialScreen":
                GameConstants.rackActivityClass = TutorialActivity.class;
                this.launchIntent = new Intent(this, GameConstants.rackActivityClass);
                this.launchIntent.addFlags(131072);
                this.launchIntent.addFlags(65536);
                startActivityForResult(this.launchIntent, 10018);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
            case "Back":
                // Back finishes the menu. Only users who see ads get AppExitActivity afterwards.
                finish();
                if (!this.prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
                    startActivity(new Intent(this, AppExitActivity.class));
                }
                break;
            case "goSettingsScreen":
                GameConstants.hostActivityClass = SettingsActivity.class;
                this.launchIntent = new Intent(this, GameConstants.hostActivityClass);
                this.launchIntent.putExtra("isLoggedin", false);
                this.launchIntent.addFlags(131072);
                this.launchIntent.addFlags(65536);
                startActivityForResult(this.launchIntent, 10003);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                MainActivity.logAnalyticsEvent(TrackingScreen.MAIN_MENU_SCREEN.getLabel(), TrackingAction.MAINMENU_SETTINGS_BUTTON.getLabel(), null, -1);
                break;
            // Username and email screens are opened by SessionManager instead of by an intent from
            // this class.
            case "goSelectUserNameScreen":
                SessionManager.getInstance(this).openSelectUserName();
                break;
            case "goEmailLoginScreen":
                SessionManager.getInstance(this).openLoginEmail();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a game from the menu on the UI thread under the same gate: ad-free users go straight
     * to the board, others go through showInterstitialOrProceed with the board action.
     */
    @Override
    public void ensureGameManager() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    if (MainMenuActivity.this.prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
                        MainMenuActivity.this.logScreenView("loadGameBoardFRomMain");
                        return;
                    }
                    if (MainMenuActivity.this.adController2 != null) {
                        MainMenuActivity.this.adController2 = InterstitialAdManager.getInstance(MainMenuActivity.this);
                    }
                    if (MainMenuActivity.this.adController2 != null) {
                        MainMenuActivity.this.adController2.showInterstitialOrProceed("loadGameBoardFRomMain");
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }

    /**
     * Tears down the menu: empties and drops the body layout, stops the menu controller, forgets
     * the item factory, clears the game board class and drops the header views.
     */
    @Override
    public void releaseCallbacks() {
        if (this.mainBodyLayout != null) {
            this.mainBodyLayout.removeAllViews();
            this.mainBodyLayout = null;
        }
        if (this.menuController != null) {
            this.menuController.stop();
            this.menuController = null;
        }
        this.menuButtonFactory = null;
        GameConstants.gameBoardActivityClass = null;
        clearViews();
    }

    /**
     * Follows the same pattern as showUserNameScreen: counts an interstitial impression when ads
     * apply, then always opens email login through logScreenView.
     */
    void showEmailLogin() {
        try {
            if (this.prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
                logScreenView("goEmailLoginScreen");
                return;
            }
            if (this.adController2 != null) {
                this.adController2 = InterstitialAdManager.getInstance(this);
            }
            if (this.adController2 != null) {
                this.adController2.incrementCounter();
            }
            logScreenView("goEmailLoginScreen");
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Picks the menu for the current state. Example: signed in, online, no update required → games
     * list and this activity finishes. Not signed in, online, no update → login menu. Any other
     * case → basic menu.
     */
    @Override
    public void init() {
        SessionManager.getInstance(this).setNavigationTarget(this);
        // Layout scaling, the crash-report user, the screen message and analytics setup run only
        // until onRestart clears firstRun.
        if (this.firstRun) {
            applyLayoutSizes();
            setCrashlyticsUser();
            onGameMessage(TrackingScreen.MAIN_MENU_SCREEN.getLabel());
            Analytics.initialize(this);
        }
        // Binds the billing listener to this activity when ads are supported. A success logs which
        // ad-free product was bought, matched by id. A failure plays the timeout sound and shows a
        // network error.
        if (supportsAds() && this.appStorage.getAdListener() != null) {
            this.appStorage.getAdListener().setActivity(this);
            this.appStorage.getAdListener().setListener(new BillingManager.PurchaseCallback() {
                @Override
                public void onSuccess(String purchaseId) {
                    if (purchaseId.equalsIgnoreCase(MainMenuActivity.this.appStorage.getAdListener().adFreeYearlyId)) {
                        MainActivity.logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_ONE_YEAR_PURCHASE.name(), null, -1);
                    } else if (purchaseId.equalsIgnoreCase(MainMenuActivity.this.appStorage.getAdListener().noAdsMonthlyId)) {
                        MainActivity.logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_HALF_YEAR_PURCHASE.name(), null, -1);
                    }
                }

                @Override
                public void onFailure() {
                    MainMenuActivity.this.prefs.playSound(GameConstants.moveTimeout);
                    MainMenuActivity.this.showErrorDialog(R.string.d_oops, MainMenuActivity.this.getResources().getString(R.string.network_err_msg));
                }
            });
        }
        // Any of Facebook session, Google login or saved credentials counts as signed in.
        // Signed-in users only skip the menu when the checker exists, reports online and no update
        // is required.
        if (SessionManager.isLoggedIn() || this.prefs.hasGoogleLogin() || this.prefs.hasUserCredentials()) {
            if (this.loginGate == null || !this.loginGate.isOnline(this) || GameConstants.isUpdateRequired) {
                buildBasicMenu();
            } else {
                goGamesListScreen(false);
            }
        } else if (this.loginGate.isOnline(this) && !GameConstants.isUpdateRequired) {
            this.mainBodyLayout.removeAllViews();
            buildLoginMenu();
        } else {
            buildBasicMenu();
        }
    }

    /**
     * Routes returning results. 10013 with saved credentials opens the games list. 10015 with a
     * Google login syncs ids first. 30015 and 64206 are forwarded to the user's callback manager,
     * and any exception there is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10013:
                if (this.prefs.hasUserCredentials()) {
                    goGamesListScreen(false);
                }
                GameConstants.friendsActivityClass = null;
                return;
            case 10015:
                if (this.prefs.hasGoogleLogin()) {
                    syncAccountIds();
                    goGamesListScreen(false);
                }
                GameConstants.playLiveActivityClass = null;
                return;
            case 30015:
            case 64206:
                try {
                    SessionManager.getInstance(this).getUser().getCallbackManager().onActivityResult(requestCode, resultCode, data);
                    return;
                } catch (Exception localException) {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The click sound plays first, then each button's container and image ids share one action, so
     * taps anywhere on a button act the same.
     */
    @Override
    public void onClick(View v) {
        this.prefs.playSound(GameConstants.tilesLeft);
        switch (v.getId()) {
            case R.id.llTutorialHelp:
            case R.id.ivTutorialHelp:
                showTutorialScreen();
                return;
            case R.id.tvTermsPrivacy:
                openPrivacyPolicy(TrackingScreen.MAIN_MENU_SCREEN.getLabel());
                return;
            case R.id.ll_SettingsButton:
            case R.id.iv_SettingsButton:
                showSettingsScreen();
                return;
            default:
                return;
        }
    }

    /**
     * The theme must be applied before setContentView and orientation after it. Ads, view lookups,
     * sign-in initialisation, the network checker and the menu controller follow in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyThemeSetting();
        setContentView(R.layout.mainmenulayout);
        applyOrientationSetting();
        AppSetup.initialize(this);
        initAds();
        // The interstitial controller is created only once per instance, so later onCreate logic
        // and onResume reuse it.
        if (this.adController2 == null) {
            this.adController2 = InterstitialAdManager.createInstance(this, "https://www.campaigns.example/index.php");
        }
        // Once the ad network reports ready, consent is requested and a rewarded ad is loaded.
        // Interstitial and banner ads load only for users who still see ads.
        AdNetworkInitializer.getInstance().initialize2(this, new AdNetworkInitializer.OnInitializedListener() {
            @Override
            public void onInitialized() {
                AdNetworkInitializer.getInstance().showConsentIfNeeded(MainMenuActivity.this);
                RewardedAds.loadAd(MainMenuActivity.this.getResources().getString(R.string.reward_ad_unit_id), MainMenuActivity.this, null);
                if (!MainMenuActivity.this.prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
                    if (MainMenuActivity.this.adController2 != null) {
                        MainMenuActivity.this.adController2.loadInterstitial();
                    }
                    BannerAdManager.getInstance(MainMenuActivity.this).loadBannerAd();
                }
            }
        });
        this.tutorialHelpLayout = (LinearLayout) findViewById(R.id.llTutorialHelp);
        this.settingsLayout = (LinearLayout) findViewById(R.id.ll_SettingsButton);
        this.termsPrivacyLayout = (LinearLayout) findViewById(R.id.llTermsPrivacy);
        this.headingLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
        this.logoImage = (ImageView) findViewById(R.id.ivMirenor);
        this.tutorialHelpImage = (ImageView) findViewById(R.id.ivTutorialHelp);
        // The icon images get click listeners here, while their containers get theirs in
        // applyLayoutSizes. onClick maps both to the same screen.
        this.tutorialHelpImage.setOnClickListener(this);
        this.settingsImage = (ImageView) findViewById(R.id.iv_SettingsButton);
        this.settingsImage.setOnClickListener(this);
        this.termsPrivacyText = (TextView) findViewById(R.id.tvTermsPrivacy);
        this.termsPrivacyText.setOnClickListener(this);
        this.mainBodyLayout = (LinearLayout) findViewById(R.id.llMainBodyTag);
        this.assetCache = new ContextHolder(getApplicationContext());
        // Sign-in storage is initialised at creation. The M_GOOGLE handler later uses the same
        // storage to start the signIn action.
        SessionManager.getInstance(this).getStorage().handleAction(SignInManager.Action.initialize);
        this.loginGate = new NetworkChecker();
        this.menuController = new MenuController(this);
        this.menuController.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returning from a stopped state clears firstRun, so the next init skips the one-time layout
     * and analytics setup.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.firstRun = false;
    }

    /**
     * When ads apply and the controller was released, it is fetched again so the ad-gated
     * navigation helpers have one to use.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.prefs.isAdPurchased() && !GameConstants.isNotificationsOn && this.adController2 == null) {
            this.adController2 = InterstitialAdManager.getInstance(this);
        }
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        // The Back key takes the same "Back" path used in logScreenView; other keys are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ad-free or notification-mode users finish at once, and the "Back" case then skips
            // AppExitActivity. Other users sync the counter and let the interstitial controller
            // handle "Back".
            if (this.prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
                logScreenView("Back");
                return;
            }
            this.adController2.syncCounter();
            if (this.adController2 != null) {
                this.adController2 = InterstitialAdManager.getInstance(this);
            }
            if (this.adController2 != null) {
                this.adController2.showInterstitialOrProceed("Back");
            }
        }
    }
}
