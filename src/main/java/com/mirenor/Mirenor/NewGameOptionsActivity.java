/*
 * Screen that offers the ways to start a new game: an optional global-id game, Facebook, Google or
 * Mirenor.com depending on the stored login type, and offline play. onCreate binds the views and
 * loads the two choice lists. On the first run, init sets the login type, builds the cards and,
 * when opened with param "fromService", starts a session. Card taps open a choice dialog or launch
 * a child activity with a request code, and onActivityResult maps those codes back to leaving the
 * screen. Unless ads are purchased or GameConstants.isNotificationsOn is set, each exit goes
 * through InterstitialAdManager.showInterstitialOrProceed with a target string. Otherwise that
 * target goes straight to logScreenView.
 */
package com.mirenor.Mirenor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Vector;

import app.common.GameConstants;
import app.common.GameConstants.LoginProvider;
import app.common.GameConstants.MessageType;
import app.common.GameConstants.ScreenTarget;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.game2.ConfigLoader;
import app.game2.GameRepository;
import app.game2.MenuItemView;
import app.game2.SessionManager;
import app.signin.SignInManager;
import com.mirenor.ads.InterstitialAdManager;

@SuppressLint("InlinedApi")
public class NewGameOptionsActivity extends MainActivity implements SessionManager.NavigationTarget {

    /**
     * Cleared in onRestart, so init's first-run block (login reset, card build, intent check) runs
     * only before the first restart.
     */
    private boolean firstRun = true;
    private RelativeLayout headingLayout = null;
    private LinearLayout mainBody = null;
    private ImageView logoImage = null;
    private ImageView backImage = null;
    private MenuItemView optionAdapter = null;
    /**
     * These placeholder arrays are replaced in onCreate by the string arrays m_fb and m_lex.
     */
    CharSequence[] facebookItems = new CharSequence[3], mirenorItems = new CharSequence[4];
    /**
     * Row 0 holds the Facebook options and row 1 the Mirenor options. ChoiceDialogThread indexes
     * it by its choiceIndex, so only 0 and 1 are valid.
     */
    CharSequence[][] choiceItems = new CharSequence[2][];
    /**
     * ChoiceDialogThread sets this false and ChoiceDismissListener sets it true again, so taps on
     * a card while a choice dialog is open are ignored.
     */
    boolean canShowDialog = true;
    private final int modeFacebook = 0, modeGoogle = 1, modeMirenor = 2, modePlayOffline = 3;
    /**
     * Set to 1, 2 or 3 to name a screen to open once request 10013 returns with a Mirenor login.
     * It is reset to 0 afterwards.
     */
    private int pendingAction = 0;
    private String pendingParam = "", lastLoginType = null, lastLoginName = null, lastLoginId = null, lastLoginToken = null;
    private boolean cancelledByUser = false;
    /**
     * When true, both exit targets in logScreenView start GamesListActivity with param
     * "fromNewGame" before this screen finishes.
     */
    public boolean fromService = false;
    private View facebookCard = null;
    /**
     * Null except while a choice dialog is showing: ChoiceDialogThread fills it and the dismiss
     * listener empties and nulls it.
     */
    Vector<String> dialogItems = null;
    /**
     * emailListOnly and joinHostFlag are recorded by the overrides below and read back by
     * logScreenView as intent extras for the friend list and join/host screens.
     */
    boolean emailListOnly = false, joinHostFlag = false, secondaryFlag = false;
    /**
     * Fetched lazily, and only when ads apply, so it stays null for users who bought ad removal.
     */
    private InterstitialAdManager adManager = null;

    public NewGameOptionsActivity() {
        super();
    }

    /**
     * Sets the Facebook card heading to the download queue size plus the friends string, for
     * example 3 gives "3 " followed by R.string.friends, or to the plain Facebook string when the
     * queue is empty. Any exception, including a null facebookCard, is only logged.
     */
    private void updateFriendHeading() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    int fc = appStorage.getDownloadQueue().size();
                    TextView header = (TextView) facebookCard.findViewById(R.id.tvHeading);
                    header.setText((fc > 0) ? fc + " " + getString(R.string.friends) : getString(R.string.facebook));
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * mode 0 shows the Facebook options and 1 the Mirenor options. The Google card also uses 1.
     */
    private void showChoiceDialog(int mode) {
        // The Runnable goes to runOnUiThread and is not started as a thread, so the dialog is
        // built on the UI thread.
        runOnUiThread(new ChoiceDialogThread(this, mode));
    }

    /**
     * Leaves the screen after a new game was set up. If getInstance returns null, neither branch
     * acts and the screen stays open.
     */
    private void finishWithAd() {
        if (prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
            logScreenView("doFinish");
        } else {
            if (adManager == null) {
                adManager = InterstitialAdManager.getInstance(this);
            }
            if (adManager != null) {
                adManager.showInterstitialOrProceed("doFinish");
            }
        }
    }

    /**
     * Appends cards to mainBody without clearing it, so a rebuild must remove the old views first,
     * as resetLoginOptions does. The order is: global game (only with a pending target), Facebook,
     * the login-dependent cards, then offline.
     */
    private void setupViews() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                // heading part
                headingLayout.getLayoutParams().height = scaleHeightPx(44);
                LinearLayout mainback = (LinearLayout) findViewById(R.id.backborder);
                mainback.setPadding(scaleWidthPx(16), 0, 0, 0);
                // The back touch area is a square, with both sides scaled by width.
                mainback.getLayoutParams().height = scaleWidthPx(44);
                mainback.getLayoutParams().width = scaleWidthPx(44);
                mainback.setOnClickListener(NewGameOptionsActivity.this);
                backImage.getLayoutParams().width = scaleWidthPx(12);
                backImage.getLayoutParams().height = scaleWidthPx(20);

                findViewById(R.id.rlStartNewGameTag).getLayoutParams().height = scaleHeightPx(30);
                findViewById(R.id.rlStartNewGameTag).setPadding(scaleWidthPx(16), 0, 0, 0);
                TextView newGameTitle = (TextView) findViewById(R.id.txtStartNewGameTag);
                newGameTitle.setTypeface(appStorage.getFonts().primary);
                newGameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));

                logoImage.getLayoutParams().width = scaleWidthPx(126);
                logoImage.getLayoutParams().height = scaleWidthPx(28);

                // The adapter is kept across rebuilds, but the listener is set again on each call.
                if (optionAdapter == null) {
                    optionAdapter = new MenuItemView(NewGameOptionsActivity.this);
                }
                optionAdapter.setListener(new MenuItemView.MenuItemListener() {
                    @Override
                    public void onItemSelected(MessageType id) {
                        switch (id) {
                            case M_PLAY_OFFLINE:
                                // Marks offline mode, which later makes loadGameBoardFRomMain use
                                // request 10010 instead of 10007.
                                appStorage.setStcMode(ScreenTarget.STC_ROBOT_LIST);
                                promptResumeGame(TrackingScreen.NEW_GAME_OPTION_SCREEN.getLabel());
                                logAnalyticsEvent(TrackingScreen.NEW_GAME_OPTION_SCREEN.getLabel(), TrackingAction.NEWGAME_QUICKPLAY_TAB.getLabel(), null, -1L);
                                break;
                            case M_GOOGLE:
                                // Without a stored Google login the tap does nothing.
                                if (prefs.hasGoogleLogin()) {
                                    appStorage.setStcMode(ScreenTarget.STC_NULL);
                                    // Google uses the Mirenor choice list (index 1), not a list
                                    // of its own.
                                    showChoiceDialog(1);
                                }
                                break;

                            case M_FACEBOOK:
                                appStorage.setStcMode(ScreenTarget.STC_NULL);
                                // The dialog opens only with a live session, but the analytics
                                // event is logged on every tap.
                                if (SessionManager.isLoggedIn()) {
                                    showChoiceDialog(0);
                                }
                                logAnalyticsEvent(TrackingScreen.NEW_GAME_OPTION_SCREEN.getLabel(), TrackingAction.NEWGAME_FACEBOOK_TAB.getLabel(), null, -1L);
                                break;
                            case M_MIRENOR:
                                if (prefs.hasUserCredentials()) {
                                    appStorage.setStcMode(ScreenTarget.STC_NULL);
                                    showChoiceDialog(1);
                                }
                                break;
                            case M_MIRENOR_SHARE_VIA_CONTACTS:
                                runOnUiThread(new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The class is held in
                                            // GameConstants.statsActivityClass until request 11001
                                            // returns, and onActivityResult then clears it.
                                            GameConstants.statsActivityClass = ContactsActivity.class;
                                            startActivityForResult(new Intent(NewGameOptionsActivity.this, GameConstants.statsActivityClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION),
                                                    11001);
                                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                                        } catch (Exception e) {
                                            logException(e);
                                        }
                                    }
                                });
                                break;
                            case M_PLAY_GLOBAL_ID_GAME:
                                // Request 10029 has no case in onActivityResult, so its result
                                // reaches only the superclass.
                                startActivityForResult(new Intent(NewGameOptionsActivity.this, StartGlobalGameActivity.class), 10029);
                                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                                break;
                            default:
                                break;
                        }
                    }
                });

                if (GameConstants.pendingTarget != null) {
                    mainBody.addView(optionAdapter.createView(MessageType.M_PLAY_GLOBAL_ID_GAME, getString(R.string.play_global_game_title), buildGlobalGameSubtitle(), R.drawable.img_global_game));
                }

                facebookCard = optionAdapter.createView(MessageType.M_FACEBOOK, getString(R.string.facebook), getString(R.string.quickest_way), R.drawable.facebook_logo_big);
                mainBody.addView(facebookCard);

                // With a Google login type only the Google card is shown, and with MIRENOR_DOT_COM
                // only the Mirenor card. With no type both are shown, and with any other non-null
                // type neither.
                if (prefs.getLoginType() != null) {
                    if (prefs.getLoginType().equalsIgnoreCase(LoginProvider.GOOGLE.name())) {
                        // The subtitle gets " as <name>" only when a Google display name is
                        // stored.
                        mainBody.addView(optionAdapter.createView(MessageType.M_GOOGLE, getString(R.string.google), getString(R.string.you_are_logged_in) + ((prefs.getGoogleDisplayName() != null) ? " as " + prefs.getGoogleDisplayName() : ""), R.drawable.google_logo));
                    } else if (prefs.getLoginType().equalsIgnoreCase(LoginProvider.MIRENOR_DOT_COM.name())) {
                        mainBody.addView(optionAdapter.createView(MessageType.M_MIRENOR, "Mirenor.com", getString(R.string.match_friends_or_random), R.drawable.email_logo));
                    }
                } else {
                    mainBody.addView(optionAdapter.createView(MessageType.M_GOOGLE, getString(R.string.google), getString(R.string.quick_start_your_login), R.drawable.google_logo));
                    mainBody.addView(optionAdapter.createView(MessageType.M_MIRENOR, "Mirenor.com", getString(R.string.match_friends_or_random), R.drawable.email_logo));
                }
                mainBody.addView(optionAdapter.createView(MessageType.M_PLAY_OFFLINE, getString(R.string.play_offline), getString(R.string.ai_mode), R.drawable.offline));
            }

        });
    }

    /**
     * Builds the global game subtitle with the pending target shown as a zero-padded, dashed id.
     * Any exception is logged, and the method then returns null.
     */
    private SpannableString buildGlobalGameSubtitle() {
        SpannableString gameLabel = null;
        try {
            // Pads to 12 characters. For a target of "12345", l1 = 7 and the label becomes
            // "000000012345". A target longer than 12 gives a negative l1, so no padding is added.
            int l1 = 12 - GameConstants.pendingTarget.length();
            String lable = "";
            for (int i = 0; i < l1; i++) {
                lable += "0";
            }
            lable += GameConstants.pendingTarget;
            // Splits as 4-4-rest: "000000012345" becomes "0000-0001-2345". A 14-character target
            // keeps its last 6 characters in the third group, and a target that is too short to
            // split throws into the catch.
            lable = lable.substring(0, 4) + "-" + lable.substring(4, 8) + "-" + lable.substring(8);
            String gameId = lable;
            lable = getString(R.string.play_global_game_subtitle) + ": " + lable;
            gameLabel = new SpannableString(lable);
            // highlight the formatted game id at the end of the subtitle
            gameLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.google_red)), lable.length() - gameId.length(), lable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            logException(e);
        }
        return gameLabel;
    }

    private void clearViewRefs() {
        headingLayout = null;
        logoImage = null;
        backImage = null;
    }

    /**
     * Stores the login type from the saved credentials. Google wins when both a Google login and
     * Mirenor credentials exist, and with neither the type becomes null. The type must be set
     * before setupViews, which reads it to choose the cards.
     */
    private void resetLoginOptions() {
        if (!prefs.hasGoogleLogin() && !prefs.hasUserCredentials()) {
            prefs.setLoginType(null);
        } else {
            if (prefs.hasGoogleLogin()) {
                prefs.setLoginType(LoginProvider.GOOGLE.name());
            } else {
                prefs.setLoginType(LoginProvider.MIRENOR_DOT_COM.name());
            }
        }
        // Clears the old cards so that setupViews does not append duplicates.
        mainBody.removeAllViews();
        setupViews();
    }

    @Override
    public void logScreenView(String target) {
        switch (target) {
            case "doFinish":
                if (fromService) {
                    launchIntent = new Intent(NewGameOptionsActivity.this, GamesListActivity.class);
                    launchIntent.putExtra("param", "fromNewGame");
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(launchIntent);
                }
                // doFinish runs the transition before finish, while goGameListScreen below runs
                // finish first. Otherwise the two are the same.
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                this.finish();
                break;
            case "goGameListScreen":
                if (fromService) {
                    launchIntent = new Intent(NewGameOptionsActivity.this, GamesListActivity.class);
                    launchIntent.putExtra("param", "fromNewGame");
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(launchIntent);
                }
                this.finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;
            case "goEmailLoginScreen":
                SessionManager.getInstance(this).openLoginEmail();
                break;
            case "goSelectUserNameScreen":
                SessionManager.getInstance(this).openSelectUserName();
                break;
            case "loadGameBoardFRomMain": {
                GameConstants.settingsActivityClass = GameBoardActivity.class;
                launchIntent = new Intent(NewGameOptionsActivity.this, GameConstants.settingsActivityClass);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The request code records the mode. Offline (STC_ROBOT_LIST) uses 10010, and
                // every other mode uses 10007. Both finish this screen on return.
                startActivityForResult(launchIntent, appStorage.getStcMode() == ScreenTarget.STC_ROBOT_LIST ? 10010 : 10007);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                logGameStartEvent();
            }
            break;
            case "goPlayWithUserNameScreen": {
                launchIntent = new Intent(NewGameOptionsActivity.this, UsernameActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(launchIntent, 10009);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }
            break;
            case "goFriendListScreen": {
                GameConstants.achievementActivityClass = FriendActivity.class;
                launchIntent = new Intent(NewGameOptionsActivity.this, GameConstants.achievementActivityClass);
                // Set by openFriendListScreen just before the superclass routes here.
                launchIntent.putExtra("isEmailFrdList", emailListOnly);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(launchIntent, 10006);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }
            break;
            case "goJoinHostGameScreen":
                GameConstants.feedbackActivityClass = JoinHostGameActivity.class;
                launchIntent = new Intent(this, GameConstants.feedbackActivityClass);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Set by openJoinHostScreen. It is true for the Mirenor list (choiceIndex 1) and
                // false for Facebook.
                launchIntent.putExtra("data", joinHostFlag);
                startActivityForResult(launchIntent, 10020);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
            case "goGameBoardScreen":
                launchIntent = new Intent(NewGameOptionsActivity.this, GameBoardActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(launchIntent, 10005);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void ensureGameManager() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    if (prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
                        logScreenView("loadGameBoardFRomMain");
                    } else {
                        if (adManager == null) {
                            adManager = InterstitialAdManager.getInstance(NewGameOptionsActivity.this);
                        }
                        if (adManager != null) {
                            adManager.showInterstitialOrProceed("loadGameBoardFRomMain");
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Builds a fresh GameRepository and publishes it through appStorage. Games, and the archive
     * when isArchiveList is set, are loaded with true when Mirenor credentials exist and with
     * false when a session is logged in. Both loads can run on one repository.
     */
    public void saveNotificationSettings() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    GameRepository appDb = new GameRepository(NewGameOptionsActivity.this);
                    if (prefs.hasUserCredentials()) {
                        appDb.loadGames(true);
                        if (prefs.isArchiveList()) {
                            appDb.loadArchive(true);
                        }
                    }
                    if (SessionManager.isLoggedIn()) {
                        appDb.loadGames(false);
                        if (prefs.isArchiveList()) {
                            appDb.loadArchive(false);
                        }
                    }
                    appStorage.setDataStore(appDb);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Runs on a background thread. The loading dialog is hidden only by the status listener, when
     * the status changes.
     */
    protected void startSession() {
        new Thread() {
            public void run() {
                showLoadingDialog();
                try {
                    new ConfigLoader(NewGameOptionsActivity.this);
                    // The listener is registered before refresh so that a status change caused by
                    // the refresh reaches it. On a change it updates the friend heading, reloads
                    // the games and hides the dialog.
                    SessionManager.getInstance(NewGameOptionsActivity.this).setStatusListener(new SessionManager.StatusListener() {
                        public void onStatusChanged(boolean connected) {
                            updateFriendHeading();
                            saveNotificationSettings();
                            hideLoadingDialogOnUi();
                        }

                        public void onCancel() {
                        }
                    });
                    SessionManager.getInstance(NewGameOptionsActivity.this).getGameManager().refresh();
                } catch (Exception e) {
                    logException(e);
                }
            }
        }.start();
    }

    /**
     * Exit toward the games list, reached from the back button, the back border and the back key.
     */
    void goToGameList() {
        if (prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
            logScreenView("goGameListScreen");
        } else {
            if (adManager == null) {
                adManager = InterstitialAdManager.getInstance(this);
            }
            if (adManager != null) {
                adManager.showInterstitialOrProceed("goGameListScreen");
            }
        }
    }

    @Override
    public void releaseCallbacks() {
        if (mainBody != null) {
            mainBody.removeAllViews();
            mainBody = null;
        }
        optionAdapter = null;
        choiceItems = null;
        facebookCard = null;
        clearViewRefs();
    }

    @Override
    public void init() {
        // Registered on every call, because init can run again after a restart when firstRun is
        // false.
        SessionManager.getInstance(this).setNavigationTarget(this);
        if (firstRun) {
            resetLoginOptions();
            // Only the exact param "fromService", ignoring case, starts a session. Every other
            // start just refreshes the friend heading.
            if (getIntent().getStringExtra("param") != null && getIntent().getStringExtra("param").equalsIgnoreCase("fromService")) {
                fromService = true;
                startSession();
            } else {
                updateFriendHeading();
            }
            onGameMessage(TrackingScreen.NEW_GAME_OPTION_SCREEN.getLabel());
        }
        // Runs on every call, outside the first-run block.
        registerGameCallbacks();
    }

    @Override
    void openFriendListScreen(boolean isEmailList) {
        // Recorded before the superclass call so that logScreenView can put it into the
        // friend-list intent.
        emailListOnly = isEmailList;
        super.openFriendListScreen(isEmailList);
    }

    @Override
    void openJoinHostScreen(boolean isPrimary, boolean fromHallomenu) {
        // Both flags are stored before the superclass call. Of the two, only joinHostFlag is read
        // in this class.
        joinHostFlag = isPrimary;
        secondaryFlag = fromHallomenu;
        super.openJoinHostScreen(isPrimary, fromHallomenu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10006:
                if (resultCode == RESULT_OK) {
                    if (data.getIntExtra("new_game_status", 0) == 1) {
                        finishWithAd();
                    }
                }
                GameConstants.achievementActivityClass = null;
                break;
            case 11001:
                finishWithAd();
                GameConstants.statsActivityClass = null;
                break;
            case 10005:
            case 10007:
            case 10010:
                finishWithAd();
                GameConstants.settingsActivityClass = null;
                break;
            case 10020:
                if (resultCode == RESULT_OK) {
                    if (data.getIntExtra("new_game_status", 0) == 1) {
                        finishWithAd();
                    }
                }
                GameConstants.feedbackActivityClass = null;
                break;
            case 10009:
                if (resultCode == RESULT_OK) {
                    if (data.getIntExtra("new_game_status", 0) == 1) {
                        finishWithAd();
                    }
                }
                GameConstants.homeActivityClass = null;
                break;
            case 30015:
            case 64206:
                // Both codes are forwarded to the user's callback manager, which handles the login
                // result.
                SessionManager.getInstance(this).getUser().getCallbackManager().onActivityResult(requestCode, resultCode, data);
                break;
            case 10015:
                if (prefs.hasGoogleLogin()) {
                    updateGameRecords(false, false);
                }
                GameConstants.playLiveActivityClass = null;
                break;
            // After a Mirenor login succeeds, the action that was waiting for the login is
            // replayed once.
            case 10013:
                if (prefs.hasUserCredentials()) {
                    updateGameRecords(false, false);
                    switch (pendingAction) {
                        case 1:
                            openFriendListScreen(true);
                            break;
                        case 2:
                            openPlayWithUserScreen();
                            break;
                        case 3:
                            openJoinHostScreen(true, false);
                            break;
                    }
                    // Cleared only after a successful login, so a failed login keeps the action
                    // for the next 10013 result. A successful one replays it at most once.
                    pendingAction = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click plays the sound first, including ids the switch ignores.
        prefs.playSound(GameConstants.tilesLeft);
        final int id = v.getId();
        switch (id) {
            case R.id.backborder:
            case R.id.ivBack:
                // Marks a user cancel, then leaves through the ad gate.
                cancelledByUser = true;
                goToGameList();
                break;
            case R.id.rlBottomDialogView:
                // Tapping the bottom dialog's root layout hides it.
                hideViewWithAnimation(rootLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The theme is applied before setContentView so that it affects the inflated layout.
        applyThemeSetting();
        setContentView(R.layout.newgame_option_layout);
        applyOrientationSetting();
        rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
        headingLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
        logoImage = (ImageView) findViewById(R.id.ivMirenor);
        mainBody = (LinearLayout) findViewById(R.id.llMainBodyTag);
        backImage = (ImageView) findViewById(R.id.ivBack);
        backImage.setOnClickListener(this);
        // Row 0 is Facebook (m_fb) and row 1 is Mirenor (m_lex). In both arrays the first entry
        // must be random game and the second join/host, to match ChoiceClickListener's item
        // indexes.
        facebookItems = getResources().getStringArray(R.array.m_fb);
        mirenorItems = getResources().getStringArray(R.array.m_lex);
        choiceItems[0] = new CharSequence[facebookItems.length];
        choiceItems[1] = new CharSequence[mirenorItems.length];
        choiceItems[0] = facebookItems;
        choiceItems[1] = mirenorItems;
        SessionManager.getInstance(this).getStorage().handleAction(SignInManager.Action.initialize);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // From now on init skips the first-run block, so the cards built at first start are kept.
        firstRun = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prepares the ad manager ahead of time whenever ads apply, so the exit paths find it
        // ready.
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
            if (adManager == null) {
                adManager = InterstitialAdManager.getInstance(NewGameOptionsActivity.this);
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        // Back first closes the bottom dialog if it is visible. Otherwise it acts like the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootLayout.getVisibility() == View.VISIBLE) {
                hideViewWithAnimation(rootLayout);
            } else {
                cancelledByUser = true;
                goToGameList();
            }
        }
    }

}
