/*
 * Ties the app-wide state in ApplicationStorage and GameSettings to account sign-in, server
 * requests and the dialogs that start word games. onStart sets up shared singletons once and picks
 * the start screen, onDestroy tears them down, and empty hooks such as init, onGameStart and
 * onStatsLoaded run at fixed points. Network work runs on new background threads. Most requests
 * are retried up to three times, results are stored in appStorage or prefs, and dialogs, progress
 * bars and view swaps go back to the main thread through runOnUiThread. Offline games pass through
 * chained choice dialogs (mode, then robot level, then dictionary), which end by loading a word
 * list and making sure a GameRepository exists. Online games pass through fetchFriendNames,
 * createGameOnServer and startGame, and live play uses the PlayLiveConnection socket, whose events
 * reach the listener that registerGameCallbacks installs.
 */
package com.mirenor.Mirenor;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mirenor.ads.BannerAdManager;
import com.mirenor.ads.InterstitialAdManager;
import com.mirenor.playlive.ChatSocketListener;
import com.mirenor.playlive.GameBoardLiveActivity;
import com.mirenor.playlive.GameState;
import com.mirenor.playlive.PlayLiveConnection;
import com.mirenor.support.ApplicationStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.BillingManager;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingSection;
import app.game.Dictionary;
import app.game2.BingoRecord;
import app.game2.ChatMessage;
import app.game2.DictionaryDownloadTask;
import app.game2.FacebookPhotoTask;
import app.game2.FontHolder;
import app.game2.FriendManager;
import app.game2.GameData;
import app.game2.GameData2;
import app.game2.GameRepository;
import app.game2.GameStats;
import app.game2.NetworkChecker;
import app.game2.PhotoEntry;
import app.game2.PlayerConfig;
import app.game2.PushNotifier;
import app.game2.SessionManager;
import app.network.HttpClient;
import app.network.ServerApi;
import app.settings.GameSettings;
import app.dialog.HostGameJoinView;
import app.dialog.LoadingDialog;
import app.dialog.PushNotificationHelper;
import app.dialog.ReviewPrompt;
import app.dialog.StatsLoader;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so one builder and its custom dimensions are shared by every instance of this
     * activity; setScreenDimension creates it on first use.
     */
    private static HitBuilders.ScreenViewBuilder screenViewBuilder;
    /**
     * Static list shared across instances; onDestroy empties it only when storage reports enabled.
     */
    public static ArrayList<String> pendingNames = new ArrayList<String>();
    public GestureDetector gestureDetector;
    /**
     * Reused by launchMainMenu and startGlobalGame; each call overwrites it with a new intent.
     */
    public Intent launchIntent = null;
    public ApplicationStorage appStorage = null;
    public GameSettings prefs = null;
    private LoadingDialog loadingDialog = null;
    private String pendingGameName = null;
    /**
     * Set by the resume button in promptResumeGame and read once by logGameStartEvent, which
     * clears it after logging a resume event instead of a new-game event.
     */
    private boolean gameResumePending = false;
    /**
     * Set by isAppInForeground when the process is not in front; onStart then refreshes active
     * games if an account is present and the device is online.
     */
    private boolean reconnectPending = false;
    public ReviewPrompt sessionTracker = null;
    public RelativeLayout rootLayout = null;
    public LinearLayout contentLayout = null;
    public StatsLoader liveGameListView = null;
    private InputMethodManager inputMethodManager = null;
    private AlertDialog.Builder messageDialogBuilder = null;
    /**
     * True while a fresh game is being set up through the mode and difficulty dialogs; both
     * buttons of the resume prompt set it false.
     */
    public boolean newGameFlag = true;
    public AlertDialog.Builder resumeDialogBuilder = null;
    private Vector<String> gameModeOptions = null;
    private Vector<String> difficultyOptions = null;
    private Vector<String> dictionaryOptions = null;
    private AlertDialog.Builder choiceDialogBuilder = null;
    private AlertDialog choiceDialog = null;
    private NetworkChecker networkChecker = null;
    private DictionaryDownloadTask dictionaryDownloadTask = null;
    /**
     * URL for the direct-request fallback in startGame; it is set before the server call and
     * cleared when that call's callback finishes, so the fallback reads it while it is still set.
     */
    String gameFeedUrl = null;
    private AlertDialog.Builder alertDialogBuilder = null;
    private Vector<String> optionLabels = null;
    public boolean adsShown = false;
    private InterstitialAdManager adController = null;
    /**
     * At most one wait dialog is held: showWaitDialog creates it only when this is null, and
     * dismissWaitDialog clears it.
     */
    app.playlive.board.LoadingDialog waitDialog = null;
    /**
     * Fired once by onLoginComplete after the ids are known, then cleared.
     */
    public GameEndCallback gameEndCallback = null;
    HostGameJoinView gameLobbyView = null;
    /**
     * When false, the next continueSavedGame goes straight to the board and resets this to true;
     * acceptRematch sets it false.
     */
    public boolean returnToMenu = true;
    public ArrayList<String> hiddenTags = new ArrayList<String>();
    /**
     * Tags of frames that hideViewWithAnimation has already animated. Only that method adds to the
     * list and nothing in this class removes entries, so each tag animates once per activity
     * instance.
     */
    public ArrayList<String> animatingTags = new ArrayList<String>();
    AlertDialog errorDialog = null;
    /**
     * Its finish logic is run directly by onStop, the play-now click handlers and the live start
     * callback.
     */
    CountDownTimer gameTimer = null;
    /**
     * At most one timer runs: startProgressBar cancels the previous one before scheduling a new
     * one, and stopProgressBar cancels it.
     */
    Timer progressTimer = null;
    Object lock = new Object();
    /**
     * Reset to 0 by startProgressBar before the timer task is scheduled.
     */
    int progressValue = 0;
    private AlertDialog.Builder settingsDialogBuilder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // HttpClient and the settings object are set up here and again in onStart, so prefs is
        // usable whichever step runs first. A new GameSettings is created only when storage holds
        // none, and it is stored back so other screens share it.
        HttpClient.initialize(this);
            appStorage = ApplicationStorage.getInstance();
            prefs = appStorage.getConfig();
            if (prefs == null) {
                prefs = new GameSettings(MainActivity.this);
                appStorage.setConfig(prefs);
            }

    }

    /**
     * Picks the screen the push notifier opens. The games list is used only when some account is
     * present (a session, a Google login or stored credentials) and the device is online; for
     * example, a stored login with no network still opens the main menu.
     */
    private void openStartScreen() {
        if (networkChecker == null) {
            networkChecker = new NetworkChecker();
        }
        Class<?> cls = MainMenuActivity.class;
        if (SessionManager.isLoggedIn() || prefs.hasGoogleLogin() || prefs.hasUserCredentials()) {
            if (networkChecker.isOnline(this)) {
                cls = GamesListActivity.class;
            }

        }
        // The notifier is built and not kept. Its listener opens a popup URL in a viewer and
        // reports tracking ids as analytics events.
        new PushNotifier(this, cls, new PushNotifier.NotificationListener() {
            @Override
            public void onPopupAction(String actionUrl) {
                // Invalid or empty URLs are ignored, so no intent is fired for them.
                if (URLUtil.isValidUrl(actionUrl)) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(actionUrl));
                    startActivity(intent);
                }
            }

            @Override
            public void onTrackingId(String trackingId) {
                logAnalyticsEvent(TrackingSection.PUSH_NOTIFICATION.name(), TrackingAction.ACTION_PUSH_NOTIFICATION.name() + " " + trackingId, null, -1);
            }
        });
    }

    /**
     * Sends one analytics event whose name is the action and whose single "value" parameter is the
     * section, with spaces turned into underscores in both. For example, action
     * "ACTION_PUSH_NOTIFICATION 42" logs the event "ACTION_PUSH_NOTIFICATION_42". A null section
     * or action throws inside the try and is only recorded, so callers never see the failure.
     */
    public static void logAnalyticsEvent(String section, String action, String label, long value)
    {
        try {
            Bundle params = new Bundle();
            params.putString("value", section.replace(" ","_"));
            ApplicationStorage.getInstance().getAnalytics()
                    .logEvent(action.replace(" ", "_"), params);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }


    /**
     * Flattens the settings map into "key,value" pairs joined by "|"; {a=1, b=2} becomes "a,1|b,2"
     * in the map's iteration order. The string is stored and saved through prefs, and an empty map
     * saves an empty string. A null key or value throws before anything is stored, and the
     * exception is only recorded.
     */
    private void saveSettingsMap() {
        try {
            String data = "";
            for (Map.Entry<?, ?> entry: appStorage.getSettingsMap().entrySet())
            {
                if (data.length()>0)
                {
                    data += "|";
                }
                data += entry.getKey().toString() + "," + entry.getValue().toString();
            }
            prefs.setGameChatInfo(data);
            prefs.saveGameChatInfo();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Builds the play-now view for a resumable live game. A click opens the live board, hides the
     * root overlay, zeroes the reporter's wait time so resumeGameIfActive no longer treats the
     * game as waiting, and runs the countdown's finish logic.
     */
    private View createGameLobbyView() {
        View.OnClickListener startGameClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                startGameBoardActivity();
                hideViewWithAnimation(rootLayout);
                appStorage.getReporter().waitTime = 0;
                if (gameTimer != null) {
                    gameTimer.onFinish();
                }

            }
        };
        return new HostGameJoinView(MainActivity.this).showPlayNowOrFirstMove(startGameClickListener, false);
    }



    /**
     * Second step of the offline flow. Positions 0 to 4 map to the five robot levels in the order
     * they are added, and each opens the dictionary dialog for a computer game. Position 5
     * (Cancel) returns to the mode dialog. Adding or reordering labels means changing the switch
     * cases to match.
     */
    private void showComputerDifficultyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        difficultyOptions = new Vector<String>();
        difficultyOptions.addElement(getString(R.string.newbie));
        difficultyOptions.addElement(getString(R.string.amateur));
        difficultyOptions.addElement(getString(R.string.intermediate));
        difficultyOptions.addElement(getString(R.string.expert));
        difficultyOptions.addElement(getString(R.string.champion));
        difficultyOptions.addElement(getString(R.string.CANCEL));
        CharSequence s[] = difficultyOptions.toArray(new CharSequence[difficultyOptions.size()]);
        builder.setItems(s, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        setPlayerOpponent("LEX Robot", GameConstants.RobotLevel.ROBOT_NEWBIE);
                        showDictionaryDialog(GameConstants.GameMode.COMPUTER.name());
                        break;
                    case 1:
                        setPlayerOpponent("LEX Robot", GameConstants.RobotLevel.ROBOT_AMATEUR);
                        showDictionaryDialog(GameConstants.GameMode.COMPUTER.name());
                        break;
                    case 2:
                        setPlayerOpponent("LEX Robot", GameConstants.RobotLevel.ROBOT_INTERMEDIATE);
                        showDictionaryDialog(GameConstants.GameMode.COMPUTER.name());
                        break;
                    case 3:
                        setPlayerOpponent("LEX Robot", GameConstants.RobotLevel.ROBOT_EXPERT);
                        showDictionaryDialog(GameConstants.GameMode.COMPUTER.name());
                        break;
                    case 4:
                        setPlayerOpponent("LEX Robot", GameConstants.RobotLevel.ROBOT_CHAMPION);
                        showDictionaryDialog(GameConstants.GameMode.COMPUTER.name());
                        break;
                    case 5:
                        showGameModeDialog();
                        break;
                }
                // Set after any choice, Cancel included, so the flow still counts as a new game.
                newGameFlag = true;

            }
        });
        AlertDialog dialog = builder.create();
        // The options vector lives only as long as the dialog; dismissing it drops the list.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (difficultyOptions != null) {
                    difficultyOptions.removeAllElements();
                    difficultyOptions = null;

                }

            }
        });
        // Back or a touch outside cancels the dialog, which also returns to the mode dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                showGameModeDialog();

            }
        });
        dialog.show();
    }

    /**
     * Linear search of delayMillisOptions for an exact match, returning the first matching index
     * or -1. With options {a, b, c}, passing b returns 1 and any value not in the array returns
     * -1; syncUserSettings turns -1 into the lowest or highest index.
     */
    private static int indexOfRatingValue(int rating) {
        for (int i = 0; i < GameConstants.delayMillisOptions.length; i++) {
            if (GameConstants.delayMillisOptions[i] == rating) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Launches the live board for a result and applies the slide-in-from-right transition; the
     * start call is made from a newly created thread rather than the caller's.
     */
    private void startGameBoardActivity() {
        new Thread(new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivity.this, GameBoardLiveActivity.class);
                intent.addFlags(131072);
                intent.addFlags(65536);
                startActivityForResult(intent, 10027);
                MainActivity.this.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }
        }).start();
    }

    /**
     * Prints the stack trace and records it as a non-fatal exception in Crashlytics; this is the
     * shared handler for the catch blocks in this class.
     */
    public static void logException(Throwable e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Creates the download task for the named dictionary, shows its progress dialog and starts it
     * with the URL as its only argument. The task is kept in a field so it stays referenced while
     * it runs.
     */
    private void downloadDictionary(String url, String fileName, int wordCount) {
        dictionaryDownloadTask = new DictionaryDownloadTask(MainActivity.this, fileName, wordCount);
        dictionaryDownloadTask.showProgressDialog();
        dictionaryDownloadTask.execute(new String[]{url});
    }

    /**
     * True when the package manager lists the "org.chromium.arc.device_management" feature;
     * applyOrientationSetting uses this to skip the landscape lock.
     */
    public boolean isArcDevice() {
        if (getApplicationContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            return true;

        }
        return false;

    }

    /**
     * Switches to the main menu. Ads are turned off globally, the board-class global is pointed at
     * MainMenuActivity, the menu is started with clear-top and new-task, and this activity
     * finishes. The work is posted to the main thread, so callers on background threads can use
     * it.
     */
    public void launchMainMenu() {
        try{
            GameConstants.isAdsDisabled = true;
            final MainActivity me = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    GameConstants.gameBoardActivityClass = MainMenuActivity.class;
                    launchIntent = new Intent(me, GameConstants.gameBoardActivityClass);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.addFlags(65536);
                    startActivity(launchIntent);
                    MainActivity.this.overridePendingTransition(R.anim.slideouttoleft, R.anim.slideinfromright);
                    finish();
                }
            });
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * Runs on every start. The storage block runs only while storage is not ready, capturing
     * screen size, version name and fonts once; the rest runs each time and ends by choosing the
     * start screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        appStorage = ApplicationStorage.getInstance();
        gestureDetector = new GestureDetector(MainActivity.this, new SwipeGestureListener());

        HttpClient.initialize(this);
        // setReady(true) at the end of this block keeps later starts from repeating it.
        if (!appStorage.isReady()) {

            appStorage.onCreate();
            loadAppVersionName();
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

            // The thumbnail size is the full display size in pixels, stored portrait-first. For
            // example, a 2400x1080 display held in landscape gives width 1080 and height 2400;
            // scaleWidthPx and scaleHeightPx scale against these values.
            GameConstants.thumbnailWidth = metrics.widthPixels;
            GameConstants.thumbnailHeight = metrics.heightPixels;

            // keep width as the shorter side
            if (GameConstants.thumbnailWidth > GameConstants.thumbnailHeight) {
                int temp = GameConstants.thumbnailWidth;
                GameConstants.thumbnailWidth = GameConstants.thumbnailHeight;
                GameConstants.thumbnailHeight = temp;
            }

            appStorage.setConnector(new FontHolder(MainActivity.this));
            appStorage.setReady(true);
        }

        prefs = appStorage.getConfig();
        if (prefs == null) {
            prefs = new GameSettings(this);
            appStorage.setConfig(prefs);
        }

        if (sessionTracker==null) {
            sessionTracker = new ReviewPrompt(this);
        }

        getWindow().setFlags(16777216, 16777216);
        // A BillingManager is stored as the ad listener only the first time; later starts reuse
        // it.
        if (appStorage.getAdListener() == null) {
            BillingManager billingManager = new BillingManager(MainActivity.this);
            appStorage.setAdListener(billingManager);
        }

        // init does nothing in this class and runs after prefs, sessionTracker and the billing
        // manager are in place.
        this.init();

        // A pending reconnect is used up only when an account is present. Even if the device is
        // offline, the flag is cleared, so a start without network does not retry on the next
        // start.
        if (reconnectPending) {
            if (prefs.hasUserCredentials() || SessionManager.isLoggedIn()) {
                reconnectPending = false;
                if (networkChecker == null) {
                    networkChecker = new NetworkChecker();
                }
                if (networkChecker.isOnline(this)) {
                    refreshActiveGames(false);
                }
            }
        }
        openStartScreen();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The countdown's finish logic runs on every stop, then the reference is dropped so it is
        // not finished again by onStop or a click handler.
        if (gameTimer != null) {
            gameTimer.onFinish();
        }
        gameTimer = null;
    }

    @Override
    public void onDestroy() {
        releaseCallbacks();
        // Shared teardown runs only when storage reports enabled. Settings are saved first because
        // saveSettingsMap needs both appStorage and prefs, bitmaps and sounds are released before
        // the config and storage are cleared, and appStorage is null from this point on.
        if (appStorage.isEnabled()) {
            GameConstants.isShowMeanings = false;
            GameConstants.isIncomingChatOn = false;
            GameConstants.isFirstRun = false;
            GameConstants.isAutoTileOn = false;
            saveSettingsMap();

            if (appStorage.getHandler()!=null) {
                appStorage.getHandler().recycleBitmaps();
                appStorage.setHandler(null);
            }
            prefs.releaseSoundPool();
            appStorage.setConfig(null);
            appStorage.onTerminate();
            appStorage = null;
            if (pendingNames.size() > 0) {
                pendingNames.clear();
            }

            GameConstants.isUpdateRequired = false;
            GameConstants.isAdsDisabled = false;
            SessionManager.getInstance(MainActivity.this).reset();
            PlayLiveConnection.getInstance(MainActivity.this).reset();
            BannerAdManager.getInstance(MainActivity.this).destroy();
            InterstitialAdManager.getInstance(MainActivity.this).release();
            // Deletes the whole cache directory, the directory itself included.
            clearCacheDir(this);

        }

        // These are cleared whether or not storage was enabled.
        loadingDialog = null;
        inputMethodManager = null;
        messageDialogBuilder = null;
        System.gc();
        super.onDestroy();

    }

    /**
     * Volume keys keep their default handling. Every other key goes to the onKeyPressed hook and
     * is reported as not handled, without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        onKeyPressed(keyCode, event);
        return false;
    }



    public boolean supportsAds() {
        return true;
    }

    /**
     * Empty, so registering this activity as a click listener has no effect.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Fetches the input method service on first use and toggles the keyboard with SHOW_FORCED; a
     * toggle hides the keyboard when it is already shown.
     */
    public void showSoftKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService("input_method");
        }
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Shows at most one loading dialog: it is created on the main thread only when the field is
     * null. The Thread object is used only as a Runnable, so no extra thread starts. If the
     * activity is finishing, the dialog is created but not shown, and it stays in the field until
     * dismissLoadingDialog clears it. A failure resets the field so the next call can try again.
     */
    public void showLoadingDialog() {
        runOnUiThread(new Thread() {
            public void run() {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(MainActivity.this);
                       if (!isFinishing()) {
                           loadingDialog.show();
                       }
                    }
                } catch (Exception e) {
                    loadingDialog = null;
                    logException(e);
                }
            }
        });
    }

    /**
     * Main-thread wrapper around dismissLoadingDialog for background callers; an exception still
     * clears the field.
     */
    public void hideLoadingDialogOnUi() {
        runOnUiThread(new Thread() {
            public void run() {
                try {
                    MainActivity.this.dismissLoadingDialog();
                } catch (Exception e) {
                    loadingDialog = null;
                    logException(e);
                }
            }
        });
    }

    /**
     * Dismisses and clears the dialog, and does nothing when the field is null. Callers off the
     * main thread go through hideLoadingDialogOnUi.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Loads a word-list file on a new thread with the loading dialog up, then makes sure a
     * GameRepository exists. The dialog is hidden on success and on failure. Callers pass the file
     * name with its word count, such as "Italian.trie" with 169520 from showDictionaryDialog.
     */
    public void loadDictionaryFile(final String dicFileName, final int wordCount) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    showLoadingDialog();
                    Dictionary.loadDictionaryFile(dicFileName, wordCount, MainActivity.this);
                    ensureGameManager();
                    hideLoadingDialogOnUi();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialogOnUi();
                }
            }
        }).start();
    }


    /**
     * Empty swipe hooks called by SwipeGestureListener.
     */
    public void onSwipeLeft() {

    }

    public void onSwipeRight() {

    }


    /**
     * Turns horizontal flings into calls to the left and right swipe hooks.
     */
    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // A fling that drifts more than 250 px vertically is not a swipe. A swipe also
                // needs more than 120 px of horizontal travel and a horizontal speed above 200
                // px/s. A fling from (100, 500) to (300, 520) at 800 px/s is a right swipe; the
                // same motion with only 90 px of travel is ignored.
                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                    return false;
                }
                // left to right swipe
                if ((e2.getX() > e1.getX()) && (e2.getX()-e1.getX() > 120) && (Math.abs(velocityX) > 200)) {
                    onSwipeRight();
                    return true;
                }
                // right to left swipe
                if ((e1.getX() > e2.getX()) && (e1.getX()-e2.getX() > 120) && (Math.abs(velocityX) > 200)) {
                    onSwipeLeft();
                    return true;
                }
            } catch (Exception e) {
                // Exceptions are printed and the fling is reported as unhandled.
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Maps the saved display mode to an orientation request, comparing case-insensitively. LAND
     * locks to sensor landscape except on devices with the arc feature, and PORT locks to sensor
     * portrait. Anything else, a null prefs, or LAND on such a device leaves the orientation
     * unspecified.
     */
    public void applyOrientationSetting() {
        try {
            if (null != prefs && prefs.getDisplayMode().equalsIgnoreCase(GameConstants.OrientationMode.LAND.name())
                    && !isArcDevice()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (null != prefs && prefs.getDisplayMode().equalsIgnoreCase(GameConstants.OrientationMode.PORT.name())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Reads AppCompat's app-wide default night mode, the value applyThemeSetting writes, not the
     * current system configuration; any failure counts as not dark.
     */
    public boolean isDarkThemeEnabled()
    {
        boolean isDarkTheme = false;
        try {
            int nightMode = AppCompatDelegate.getDefaultNightMode();
            if (nightMode == 2) {
                isDarkTheme = true;
            }
        }
        catch (Exception e)
        {
            isDarkTheme = false;
            logException(e);
        }
        return isDarkTheme;
    }

    /**
     * Dark and Light force night mode on or off. Auto copies the night bit of the current
     * configuration and treats undefined as day. A string matching none of the three, or a null
     * prefs, leaves the default unchanged.
     */
    public void applyThemeSetting()
    {

        try {
            if (null != prefs) {
                if (prefs.getNightMode().equalsIgnoreCase(GameConstants.ThemeMode.Dark.name())) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else if (prefs.getNightMode().equalsIgnoreCase(GameConstants.ThemeMode.Light.name())) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                else if (prefs.getNightMode().equalsIgnoreCase(GameConstants.ThemeMode.Auto.name())) {
                    int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                    switch (nightModeFlags) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            break;
                        case Configuration.UI_MODE_NIGHT_UNDEFINED:
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * These hooks do nothing here. onDestroy calls releaseCallbacks first, onStart calls init,
     * updateGameRecords calls onGameStart when auto-refresh is set, and refreshStatsAsync calls
     * onStatsLoaded after loading.
     */
    public void releaseCallbacks() {}
    public void init() {}
    public void onGameStart(){}
    public void onStatsLoaded(){}
    public void onGameEndCleanup() {}
    public void handleNotification(String data) {}

    /**
     * Runs once account ids are stored; syncAccountIds calls it. It drops the old ids and the live
     * socket, then takes the guid and uuid from the email or Google pair when both are set, else
     * from the fb pair. Only when a pair exists does it fire the game-end callback, refresh active
     * games and load friends and censor lists for each signed-in account. The storage callback and
     * the settings sync run either way, and syncUserSettings does nothing without ids.
     */
    public void onLoginComplete() {
        try {
            GameConstants.pendingTarget = null;
            GameConstants.pendingMessage = null;
            PlayLiveConnection.getInstance(this).disconnect(true);
            if (prefs.getGuid() != null && prefs.getUuid() != null) {
                // pendingTarget carries the guid and pendingMessage the uuid; the server requests
                // in this class send them under those keys.
                GameConstants.pendingTarget = prefs.getGuid();
                GameConstants.pendingMessage = prefs.getUuid();
            }
            else if (prefs.getFbGuid() != null && prefs.getFbUuid() != null) {
                GameConstants.pendingTarget = prefs.getFbGuid();
                GameConstants.pendingMessage = prefs.getFbUuid();
            }

            if (GameConstants.pendingTarget != null && GameConstants.pendingMessage != null) {
                // Cleared after firing so a later login does not fire it again.
                if (gameEndCallback!=null)
                {
                    gameEndCallback.onGameEnd();
                    gameEndCallback = null;
                }
                 refreshActiveGames(false);


                if (prefs.hasUserCredentials())
                {
                    FriendManager.loadFriends(this, true);
                    FriendManager.loadCensorList(this, true);
                }

                if (SessionManager.isLoggedIn())
                {
                    FriendManager.loadFriends(this, false);
                    FriendManager.loadCensorList(this, false);
                }

            }
            if (appStorage.getCallback()!=null) {
                appStorage.getCallback().onReady();
            }
            syncUserSettings();
        }
        catch (Exception e)
        {
            logException(e);
        }
    }



    /**
     * Pulls the account's saved game-start and privacy settings from the user API on a new thread,
     * and writes into prefs only the values that differ. It needs a network connection and both
     * ids. The request is tried up to three times, and the loading dialog is hidden in finally on
     * every path.
     */
    public void syncUserSettings() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (networkChecker == null) {
                        networkChecker = new NetworkChecker();
                    }
                    if (networkChecker.isOnline(MainActivity.this) && GameConstants.pendingTarget != null && GameConstants.pendingMessage != null) {
                        showLoadingDialog();

                        JSONObject params = new JSONObject();
                        params.put("action", "getusersettings");
                        params.put("uuid", GameConstants.pendingMessage);
                        params.put("guid", GameConstants.pendingTarget);
                        params.put("channel", "lxls");
                        JSONObject response = null;
                        int numAttempts = 0;
                        // Retries happen back to back with no pause, and only a null response
                        // triggers one; a failure reply is not retried.
                        do {
                            response = HttpClient.requestApi("https://api.wordgame.example/api/user?", params);
                            numAttempts++;
                        }
                        while ((numAttempts < 3) && (null == response));

                        if (null != response) {
                            if (response.optString("check").equalsIgnoreCase("SUCCESS")) {
                                JSONObject result = response.optJSONObject("data");
                                if (result!=null) {
                                    // The data object is keyed by the user's guid, so entries for
                                    // other accounts in the reply are ignored.
                                    JSONObject data = result.optJSONObject(GameConstants.pendingTarget);
                                    if (data!=null)
                                    {
                                        JSONObject userSettings = data.optJSONObject("us_gamestart");
                                        if (userSettings!=null) {
                                            // A missing dictionary falls back to the current one,
                                            // so nothing is written.
                                            String description = userSettings.optString("gs_prefdic", prefs.getDictionary());

                                            if (!description.equalsIgnoreCase(prefs.getDictionary())) {
                                                prefs.setSettingByKey(GameConstants.PreferenceKey.LEXPRO_FLG_DICTIONARY.name(), description);
                                            }
                                            String rating = userSettings.optString("gs_ratingrange");
                                            if (rating!=null && rating.length()>0)
                                            {
                                                // A range such as "1200-1800" becomes two numbers,
                                                // each replaced by its index in delayMillisOptions.
                                                // With a three-entry table holding neither number,
                                                // "from" becomes 0 and "to" becomes 2. "1200-"
                                                // splits into one part and is skipped. A part that
                                                // is not a number throws, which ends the sync and
                                                // keeps any settings already written.
                                                String[] ratings = rating.split("-");


                                                if (ratings!=null && ratings.length==2) {
                                                    int ratingFrom = indexOfRatingValue(Integer.parseInt(ratings[0]));
                                                    if (ratingFrom == -1) {

                                                        ratingFrom = 0;
                                                    }
                                                    if (prefs.getMyHostRatingFrom() != ratingFrom) {
                                                        prefs.setMyHostRatingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_FROM.name(), ratingFrom);
                                                    }
                                                    int ratingTo = indexOfRatingValue(Integer.parseInt(ratings[1]));
                                                    if (ratingTo == -1) {

                                                        ratingTo = GameConstants.delayMillisOptions.length - 1;
                                                    }
                                                    if (prefs.getMyHostRatingTo() != ratingTo) {
                                                        prefs.setMyHostRatingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_TO.name(), ratingTo);
                                                    }
                                                }
                                            }
                                            // Seconds per move map to a speed code: 9 to 14 gives
                                            // "s", 5 to 8 gives "m", and anything else gives "f",
                                            // including a missing value (read as 0) or a value
                                            // above 14. For example, 10 gives "s" and 6 gives "m".
                                            int speed = userSettings.optInt("gs_speed",0);
                                            prefs.getMyHostSpeed();
                                            String value = "";

                                            // map seconds per move to slow / medium / fast
                                            if (speed <=14 && speed>8)
                                            {
                                                value = "s";
                                            }
                                            else if (speed <=8 && speed>4)
                                            {
                                                value = "m";
                                            }
                                            else
                                            {
                                                value = "f";
                                            }
                                            if (!value.equalsIgnoreCase(prefs.getMyHostSpeed())) {
                                                prefs.setSettingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED.name(), value);
                                            }

                                        }

                                        // The incoming-chat setting falls back to the current
                                        // value when absent, so only a differing server value is
                                        // saved.
                                        JSONObject suggestionSetting = data.optJSONObject("us_privacy");
                                        if (suggestionSetting!=null) {
                                            String optionChat = suggestionSetting.optString("pvc_disablechat",prefs.getIncomingChatSetting());

                                            if (!optionChat.equalsIgnoreCase(prefs.getIncomingChatSetting())) {
                                                prefs.setSettingByKey(GameConstants.PreferenceKey.INCOMING_CHAT_SETTING.name(), optionChat);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                } finally {
                    hideLoadingDialogOnUi();
                }
            }
        }).start();
    }

    /**
     * Creates the GameRepository on first need. It is called after each dictionary load, so a game
     * can start once a word list is ready.
     */
    public void ensureGameManager() {

      if (appStorage.getDataStore()==null) {
            appStorage.setDataStore(new GameRepository(MainActivity.this));
        }
    }

    /**
     * Acts only when the reporter has a positive wait time: with pendingFlag set it shows the
     * play-now view again, otherwise it opens the live-game lobby. With no reporter or a zero wait
     * time it does nothing.
     */
    public void resumeGameIfActive() {
        try {
            if (appStorage.getReporter() != null &&
                    (appStorage.getReporter().waitTime > 0)) {
                if (appStorage.getReporter().pendingFlag) {
                    continueSavedGame(false);
                } else {
                    showGameLobby();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Offers to resume only when quick-play data is saved; otherwise it goes straight to the mode
     * dialog. Resuming reloads the saved game's dictionary through switchDictionary(false) and
     * sets gameResumePending, so the start is logged as a resume. Declining opens the mode dialog.
     * Errors while building the dialog are ignored.
     */
    public void promptResumeGame(String gameName) {
        pendingGameName = gameName;
        gameResumePending = false;
        if (prefs.getQuickPlayGameData()!=null) {
            try {
                resumeDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                resumeDialogBuilder.setMessage(getString(R.string.game_in_progress)).setCancelable(true).setPositiveButton(getString(R.string.yes_resume_game), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        newGameFlag = false;
                        switchDictionary(false);
                        dialog.cancel();
                        resumeDialogBuilder = null;
                        gameResumePending = true;
                    }
                }).setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        newGameFlag = false;
                        showGameModeDialog();
                        dialog.cancel();
                        resumeDialogBuilder = null;
                    }
                });
                AlertDialog resumeDialog = resumeDialogBuilder.create();
                resumeDialog.show();
            } catch (Exception e) {
            }
        }
        else
        {
            newGameFlag = false;
            showGameModeDialog();
        }

    }


    /**
     * Posts a ShowViewRunnable built from these arguments to the main thread, so background
     * threads can swap views.
     */
    public void replaceViewOnUi(ViewGroup parent, View view, boolean shouldAddView) {

        runOnUiThread(new ShowViewRunnable(this, parent, view, shouldAddView));
    }

    /**
     * Runs a SyncRunnable on a new thread with the flag passed through; runStartupTask uses true.
     */
    public void refreshActiveGames(boolean forceRefresh) {
        new Thread(new SyncRunnable(this, forceRefresh)).start();
    }


    /**
     * Reloads email-account games on a new thread under the loading dialog; without stored
     * credentials it only shows and hides the dialog. reloadChat first keeps only unfinished games
     * and, at the end, forces the channel mode to RFC_NULL.
     */
    public void updateGameRecords(final boolean autoRefresh, final boolean reloadChat) {
        new Thread(new Runnable() {
            public void run() {
                    MainActivity.this.showLoadingDialog();
                    try {
                        if (MainActivity.this.prefs.hasUserCredentials()) {
                            if (reloadChat)
                            {
                                appStorage.getDataStore().keepUnfinished();
                            }
                            MainActivity.this.appStorage.getDataStore().loadGames(true);
                            if (MainActivity.this.prefs.isArchiveList()) {
                                MainActivity.this.appStorage.getDataStore().loadArchive(true);
                            }
                            if (autoRefresh) {
                                MainActivity.this.onGameStart();
                            }
                            // This condition holds for every mode except RFC_FB, so any other mode
                            // becomes RFC_EG before the reloadChat override.
                            if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FCL
                                    || appStorage.getRfcMode() != GameConstants.ConnectionChannel.RFC_FB) {
                                appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_EG);
                            }
                            if (reloadChat) {
                                appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_NULL);
                            }
                            GameConstants.isProVersion = false;
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                   MainActivity.this.hideLoadingDialogOnUi();
                }
        }).start();
    }


    /**
     * Asks the user API for the guid of each id in ids, sending them under "lexcom" for email
     * players or "fb" otherwise, and returns the guids comma-joined in the order of ids. An id
     * missing from the reply leaves an empty slot: ids [a, b] with data {b: g2} give ",g2". A
     * failure, or no reply after three tries, returns an empty string, which startFriendGame
     * treats as no account found.
     */
    public String fetchFriendNames(boolean isEmailPlayer, JSONArray ids) {
        StringBuilder guids = new StringBuilder();
        try
        {
            JSONObject params = new JSONObject();
            params.put("action", "getguid");
            params.put("channel", "lxls");
            params.put("guid", GameConstants.pendingTarget);
            params.put("uuid", GameConstants.pendingMessage);
            params.put(isEmailPlayer ? "lexcom" : "fb", ids);
            JSONObject response = null;
            int numAttempts = 0;
            do {
                response = HttpClient.requestApi("https://api.wordgame.example/api/user?", params);
                numAttempts++;
            }
            while ((numAttempts < 3) && (null == response));
            if (null != response) {
                if (response.optString("check").equalsIgnoreCase("success")) {
                    JSONObject result = response.optJSONObject("data");
                    if (result!=null) {
                        // the email-game section takes precedence over the Facebook one
                        JSONObject data = result.optJSONObject("lexcom");
                        if (data == null) {
                            data = result.optJSONObject("fb");
                        }
                        if (data != null) {
                            for (int index = 0; index < ids.length(); index++) {
                                if (index == 0) {
                                    guids.append(data.optString(ids.get(index).toString()));
                                }
                                else {
                                    guids.append(",").append(data.optString(ids.get(index).toString()));
                                }
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e) {
            logException(e);
        }
        return guids.toString();
    }


    /**
     * Scales a length from a 320x480 portrait design (480x320 in offline mode) to the shorter
     * screen side. With a 1080 px width online, 16 becomes 16 / 320 * 1080 = 54. The result is
     * truncated, and a zero is raised to 1, so an input of 0 still gives 1.
     */
    public int scaleWidthPx(int input) {
        int output = (int) ((double) input / (GameConstants.isOfflineMode ? 480 : 320) * GameConstants.thumbnailWidth);
        if (output == 0) {
            output = 1;
        }
        return output;
    }

    /**
     * The same scaling on the longer side against 480 (320 offline): with a 1920 px height, 24
     * becomes 24 / 480 * 1920 = 96.
     */
    public int scaleHeightPx(int input) {
        int output = (int) ((double) input / (GameConstants.isOfflineMode ? 320 : 480) * GameConstants.thumbnailHeight);
        if (output == 0) {
            output = 1;
        }
        return output;
    }

    /**
     * Float version of scaleWidthPx without truncation: 10 with a 1080 px width gives 33.75. Only
     * an exact zero is raised to 1.
     */
    public float scaleDensityPx(int input) {
        float output = (float) ((double) input / (GameConstants.isOfflineMode ? 480 : 320) * GameConstants.thumbnailWidth);
        if (output == 0) {
            output = 1;
        }
        return output;
    }

    /**
     * Depth-first delete that returns true only if the path and everything under it were removed.
     * It stops at the first child that fails and then leaves the directory in place. An empty
     * directory is simply deleted. A null path, or one that is neither a file nor a directory,
     * returns false. If listing the directory fails, the result so far is returned.
     */
    public boolean deleteRecursively(File childFile) {
        boolean success = false;
        try {
            String[] list;
            int i = 0;
            if (childFile != null && childFile.isDirectory()) {
                list = childFile.list();
                try {
                    while (i < list.length) {
                        boolean childFileResult = deleteRecursively(new File(childFile, list[i]));
                        success = childFileResult;
                        if (!childFileResult) {
                            break;
                        }
                        i++;
                    }
                } catch (Exception e) {
                    return success;
                }
                success = childFile.delete();
            } else if (childFile != null && childFile.isFile()) {
                success = childFile.delete();
            }
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Removes the app's cache directory and everything in it; errors are ignored.
     */
    public void clearCacheDir(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursively(cacheDir);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Joins a random game on a new thread, through the email-game service when forceEmailGame is
     * set and the fb service otherwise. A reply with a game id becomes a ChatMessage, with the
     * game id as its title and avatars or ids as details, which is handed to startGame. A failure
     * reply shows the server's message; an empty id or no reply shows an error with the timeout
     * sound. The loading dialog is hidden in finally, and startGame's callback hides it again when
     * it completes.
     */
    public void findRandomGame(final boolean forceEmailGame) {
        new Thread(new Runnable() {
            public void run() {
                    showLoadingDialog();
                    try {

                        if (forceEmailGame) {

                            final JSONObject params = new JSONObject();
                            JSONObject response = null;
                            params.put("gametype", "R");
                            params.put("dictype", prefs.getDictionary());
                            params.put("authuser", prefs.getUserName());
                            params.put("authsecret", prefs.getUserPwd());
                            int numAttempts = 0;

                            do {
                                response = HttpClient.request(false, "https://emailgame.wordgame.example/new/emailgame/joinrandomgame?ver=IPH_4_0", params);
                                numAttempts++;
                            }
                            while ((numAttempts < 3) && (null == response));
                            if (null != response) {
                                if (response.optString("check").equalsIgnoreCase("FAILURE")) {
                                    MainActivity.this.prefs.playSound(GameConstants.moveTimeout);
                                    showErrorDialog(R.string.d_oops, response.optString("message"));
                                } else {
                                    if (!"".equals(response.optString("gid"))) {
                                        // Email games carry the user's own avatar as detail A and
                                        // the opponent's as detail B.
                                        ChatMessage message = new ChatMessage(response.optString("oppid"), GameConstants.ScreenTarget.STC_EG);
                                        message.setTitle(response.optString("gid"));
                                        message.setDetailA(prefs.getAvatar());
                                        message.setDetailB(response.optString("oppavtar"));
                                        startGame(message);
                                    } else {
                                        MainActivity.this.prefs.playSound(GameConstants.moveTimeout);
                                        showErrorDialog(R.string.d_oops, getString(R.string.no_user_found));
                                    }

                                }
                            } else {
                                // With no reply, the email path reports that no user was found,
                                // while the fb path reports a network error.
                                MainActivity.this.prefs.playSound(GameConstants.moveTimeout);
                                showErrorDialog(R.string.d_oops, getString(R.string.no_user_found));
                            }
                        } else {
                            final JSONObject params = new JSONObject();
                            JSONObject response = null;
                            params.put("gametype", "R");
                            params.put("dictionary", prefs.getDictionary());
                            params.put("action", "mob_randomgame");
                            params.put("fb_sig_user", SessionManager.getInstance(MainActivity.this).getUser().getUserId());
                            params.put("fb_sig_session_key", SessionManager.getInstance(MainActivity.this).getUser().getSessionKey());
                            {
                                int numAttempts = 0;
                                do {
                                    response = HttpClient.request(false, "https://fb.wordgame.example/fbgame/mob_game_v12.php?ver=IPH_4_0", params);
                                    numAttempts++;
                                }
                                while ((numAttempts < 3) && (null == response));

                                if (null != response) {
                                    if (response.optString("check").equalsIgnoreCase("FAILURE")) {
                                        MainActivity.this.prefs.playSound(GameConstants.moveTimeout);
                                        showErrorDialog(R.string.d_oops, response.optString("message"));
                                    } else {

                                        if (!"".equals(response.optString("gid"))) {
                                            ChatMessage message = new ChatMessage(response.optString("oppid"), GameConstants.ScreenTarget.STC_FB);
                                            message.setTitle(response.optString("gid"));
                                            message.setDetailC(response.optString("password"));

                                            message.setDetailA(SessionManager.getInstance(MainActivity.this).getUser().getUserId());
                                            // The opponent id (the message text) also serves as
                                            // detail B, and a photo fetch is started for it.
                                            message.setDetailB(message.getText());
                                            new FacebookPhotoTask(MainActivity.this, message.getText());
                                            startGame(message);
                                        } else {
                                            MainActivity.this.prefs.playSound(GameConstants.moveTimeout);
                                            showErrorDialog(R.string.d_oops, getString(R.string.no_user_found));
                                        }

                                    }
                                } else {
                                    MainActivity.this.prefs.playSound(GameConstants.moveTimeout);
                                    showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                                }
                            }
                        }
                    } catch (Exception e) {
                        logException(e);
                    } finally {
                        hideLoadingDialogOnUi();
                    }
            }
        }).start();


    }

    /**
     * Keeps a single server error dialog on the main thread: one still showing is cancelled first.
     * A VERSION_UPDATE code also disables and disconnects the live connection, and its OK button
     * opens the app's store listing. A null message gets a default text.
     */
    public void showGameErrorDialog(final String responseMessage,final String wrongversioncode) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    prefs.playSound(GameConstants.moveTimeout);
                    if (wrongversioncode!=null && wrongversioncode.equalsIgnoreCase(GameConstants.ServerErrorCode.VERSION_UPDATE.getValue()))
                    {
                        PlayLiveConnection.getInstance(MainActivity.this).setEnabled(false);
                        PlayLiveConnection.getInstance(MainActivity.this).disconnect(false);
                    }
                    String message = responseMessage;
                    if (message == null) {
                        message = "Some thing went wrong! live game data not found.";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(message).setPositiveButton(
                            getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();

                                    if (wrongversioncode != null && wrongversioncode.equalsIgnoreCase(GameConstants.ServerErrorCode.VERSION_UPDATE.getValue())) {
                                        try {
                                        Intent marketIntent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.mirenor.Mirenor"));
                                            startActivity(marketIntent);
                                        }
                                        catch (Exception e)
                                        {
                                            logException(e);
                                        }
                                    }
                                }
                            });
                    if (!isFinishing()  && errorDialog!=null &&errorDialog.isShowing()) {
                        errorDialog.cancel();
                        errorDialog = null;
                    }
                    errorDialog=  builder.create();
                    if (!isFinishing()) {
                        errorDialog.show();
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * First step of the offline flow. Computer leads to the difficulty dialog, Solitaire and Pass
     * 'n' Play set the opponent and go straight to the dictionary dialog, and Cancel only sets
     * newGameFlag. The dialog is kept in choiceDialog, a field the dictionary dialog also uses.
     */
    public void showGameModeDialog() {
        choiceDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);
        gameModeOptions = new Vector<String>();
        gameModeOptions.addElement(getString(R.string.computer));
        gameModeOptions.addElement(getString(R.string.solitaire_mode));
        gameModeOptions.addElement(getString(R.string.Passnplay));
        gameModeOptions.addElement(getString(R.string.CANCEL));
        CharSequence cs[] = gameModeOptions
                .toArray(new CharSequence[gameModeOptions
                        .size()]);
        choiceDialogBuilder.setItems(cs,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (which) {
                            case 0:
                                showComputerDifficultyDialog();
                                break;
                            case 1:
                                newGameFlag = true;
                                setPlayerOpponent("SOLITAIRE", GameConstants.RobotLevel.ROBOT_NULL);
                                showDictionaryDialog(GameConstants.GameMode.SOLITAIRE.name());
                                break;
                            case 2:
                                newGameFlag = true;
                                setPlayerOpponent("PASS_N_PLAY", GameConstants.RobotLevel.ROBOT_NULL);
                                showDictionaryDialog(GameConstants.GameMode.PASS_N_PLAY.name());
                                break;
                            default:
                                newGameFlag = true;
                                break;
                        }
                    }
                });
        choiceDialog = choiceDialogBuilder.create();
        choiceDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (gameModeOptions != null) {
                            gameModeOptions.removeAllElements();
                            gameModeOptions = null;

                        }

                    }
                });

        choiceDialog.show();
    }



    /**
     * Returns the device's ANDROID_ID. When none is available it returns "AP" followed by the
     * current time in milliseconds, which differs on every call.
     */
    public String getPin() {
        String returnValue = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (returnValue == null) {
            returnValue = "AP";
            returnValue += System.currentTimeMillis();
        }
        return returnValue;
    }

    /**
     * Hook for keys other than volume, called by onKeyDown; empty here.
     */
    public void onKeyPressed(int keyCode, KeyEvent event)
    {

    }

    /**
     * Builds a thin full-width horizontal bar. Its height is scaleWidthPx(2), e.g. 2 / 320 * 1080
     * = 6.75, truncated to 6 px; it is drawn at twice that height by setScaleY and tinted with a
     * fixed colour through SRC_IN.
     */
    public ProgressBar createProgressBar() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaleWidthPx(2));
        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setScaleY(2f);
        progressBar.setLayoutParams(params);
        Drawable drawable = progressBar.getProgressDrawable();
        drawable.setColorFilter(Color.parseColor("#00a6f0"), PorterDuff.Mode.SRC_IN);
        return progressBar;
    }

    /**
     * Starts a fresh bar. Any running timer is cancelled, and the bar replaces all children of
     * parent on the main thread (skipped when parent is null). progressValue is reset, and a
     * ProgressTimerTask holding this activity and the bar runs every 10 ms from now on. The timer
     * keeps running until stopProgressBar or another startProgressBar cancels it.
     */
    public void startProgressBar(final ViewGroup parent) {
        try {
            if(progressTimer!=null)
            {
                progressTimer.cancel();
                progressTimer = null;
            }
            final ProgressBar progressBar = createProgressBar();

            if (parent != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        parent.removeAllViews();
                        parent.addView(progressBar);
                    }
                });
            }
            this.progressValue = 0;
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this, progressBar), 0, 10);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Cancels the timer at once but clears the parent later on the main thread, so the bar can
     * remain visible briefly after this returns.
     */
    public void stopProgressBar(final ViewGroup parent) {
        if(progressTimer!=null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
        });
    }



    /**
     * On the main thread, routes to the join/host screen through the interstitial manager when ads
     * have not been bought and the notifications flag is off, passing the screen key. Otherwise it
     * only calls logScreenView, which is empty in this class.
     */
    void openJoinHostScreen(boolean showFacebook, boolean showHost)
    {
        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn)
                {
                    // getInstance binds the shared manager back to this screen (a live board used it last)
                    {
                        adController = InterstitialAdManager.getInstance(MainActivity.this);
                    }
                    if (adController != null)
                    {
                        adController.showInterstitialOrProceed("goJoinHostGameScreen");
                    }
                    else
                    {
                        MainActivity.this.logScreenView("goJoinHostGameScreen");
                    }
                }
                else
                {
                    MainActivity.this.logScreenView("goJoinHostGameScreen");
                }
            }

        });

    }

    /**
     * Same routing for the friend list, but the manager is fetched only when the field is null,
     * and errors are caught and recorded.
     */
    void openFriendListScreen(final boolean showFacebook) {


        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn)
                    {
                        if (adController == null)
                        {
                            adController = InterstitialAdManager.getInstance(MainActivity.this);
                        }
                        if (adController != null)
                        {
                            adController.showInterstitialOrProceed("goFriendListScreen");
                        }
                        else
                        {
                            MainActivity.this.logScreenView("goFriendListScreen");
                        }
                    }
                    else
                    {
                        MainActivity.this.logScreenView("goFriendListScreen");
                    }
                }
                catch (Exception e)
                {
                    logException(e);
                }
            }

        });

    }

    public void logScreenView(String screenName) {
    }

    /**
     * Same routing for the play-with-username screen, fetching the manager only when the field is
     * null.
     */
    public void openPlayWithUserScreen()
    {
        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn)
                {
                    if (adController == null) {
                        adController = InterstitialAdManager.getInstance(MainActivity.this);
                    }
                    if (adController != null)
                    {
                        adController.showInterstitialOrProceed("goPlayWithUserNameScreen");
                    }
                    else
                    {
                        MainActivity.this.logScreenView("goPlayWithUserNameScreen");
                    }
                }
                else
                {
                    MainActivity.this.logScreenView("goPlayWithUserNameScreen");
                }
            }

        });
    }

    /**
     * Opens StartGlobalGameActivity for a result from the main thread, with the comma-joined guids
     * as the "playerguids" extra.
     */
    public void startGlobalGame(final String playerGuids) {
        runOnUiThread( new Runnable() {
            public void run() {
                MainActivity.this.launchIntent = new Intent(MainActivity.this, StartGlobalGameActivity.class);
                MainActivity.this.launchIntent.putExtra("playerguids", playerGuids);
                startActivityForResult(launchIntent, 10029);
                MainActivity.this.overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);

            }
        });
    }

    /**
     * Starts a game with one friend on a new thread. It looks up the friend's guid by token, and a
     * found guid opens the global-game screen. Otherwise a game is created on the email or fb
     * server, with playerId (email) or token (fb) as the opponent. Both paths log an analytics
     * event for the buddy or fb section, and a failure stops the progress bar.
     */
    public void startFriendGame(final boolean isEmail, final String playerId, final String token, final ViewGroup frameLayout) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    startProgressBar(frameLayout);
                    String playerGuids = fetchFriendNames(isEmail, new JSONArray().put(token));
                    if (playerGuids != null && playerGuids.length() > 0) {
                        startGlobalGame(playerGuids);
                        stopProgressBar(frameLayout);
                    } else {
                        String accountId = isEmail ? playerId : token;
                        GameConstants.ScreenTarget type = isEmail ? GameConstants.ScreenTarget.STC_EG : GameConstants.ScreenTarget.STC_FB;
                        stopProgressBar(frameLayout);
                        createGameOnServer(new ChatMessage(accountId, type), frameLayout);
                    }
                    logAnalyticsEvent(isEmail ? TrackingSection.BUDDY_SECTION.name() : TrackingSection.FACEBOOK_SECTION.name(), TrackingAction.FACEBOOK_FRIEND_GAMESTART_TAB.getLabel(), null, -1);

                } catch (Exception e) {
                    logException(e);
                    stopProgressBar(frameLayout);
                }
            }
        }).start();
    }



    /**
     * Shows the board's wait dialog with a message and a cancel callback on the main thread, but
     * only when none is held; while one exists, a new message is not applied.
     */
    public void showWaitDialog(final String message, final app.playlive.board.LoadingDialog.CancelCallback cancelCallback) {

        runOnUiThread(new Thread() {
            public void run() {
                try {
                    if (waitDialog == null) {
                        waitDialog = new app.playlive.board.LoadingDialog(MainActivity.this, message, cancelCallback);

                        if(!isFinishing()) {
                            waitDialog.show();
                        }

                    }
                } catch (Exception e) {
                    waitDialog = null;
                    logException(e);
                }
            }
        });
    }

    /**
     * Dismisses and drops the wait dialog on the main thread; the field is cleared even if dismiss
     * throws.
     */
    public void dismissWaitDialog() {
        runOnUiThread(new Thread() {
            public void run() {
                try {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                } catch (Exception e) {
                    waitDialog = null;
                    logException(e);
                }
            }
        });
    }


    /**
     * Opens the live socket on a new thread unless it is already open. Each message is parsed as
     * JSON and passed, with the current logger, to the GameState reporter, which is created on
     * first use. A close tells the logger to stop, which registerGameCallbacks turns into a game
     * refresh when the app is in front and online.
     */
    public void connectLiveGame() {
        new Thread(new Runnable() {
            public void run() {
                    try {
                        if (!PlayLiveConnection.getInstance(MainActivity.this).isOpen2(false)) {
                            PlayLiveConnection.getInstance(MainActivity.this).connect(false, new PlayLiveConnection.ConnectionListener() {
                                @Override
                                public void onOpen() {
                                }

                                @Override
                                public void onClosed() {
                                    try {
                                        if (appStorage.getLogger() != null) {
                                            appStorage.getLogger().onStop();
                                        }
                                    } catch (Exception e) {
                                        logException(e);
                                    }
                                }

                                @Override
                                public void onMessage(String message) {
                                    try {
                                        if (appStorage.getReporter() == null) {
                                            appStorage.setReporter(new GameState(MainActivity.this));
                                        }
                                        appStorage.getReporter().handleResponse(new JSONObject(message), appStorage.getLogger());
                                    } catch (Exception e) {
                                        // Malformed messages are only printed, and the socket
                                        // stays open.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
            }
        }).start();
    }

    /**
     * Hides the keyboard, then, if mainFrame is visible, slides it out and finally sets it GONE
     * and removes its children. The first child's tag is recorded in animatingTags on its first
     * hide; later hides with that tag jump straight to the end state. A frame with no children, or
     * an untagged first child, throws, and the exception is only recorded.
     */
    public void hideViewWithAnimation(final ViewGroup mainFrame) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideKeyboard(null);
                    if (mainFrame.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.slideouttobottom);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                mainFrame.setBackgroundColor(Color.TRANSPARENT);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mainFrame.setVisibility(View.GONE);
                                mainFrame.removeAllViews();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        String tag = mainFrame.getChildAt(0).getTag().toString();
                        // animate only the first time a view with this tag is hidden
                        if (!animatingTags.contains(tag)) {
                            animatingTags.add(tag);
                            mainFrame.startAnimation(animation);
                        } else {
                            mainFrame.setBackgroundColor(Color.TRANSPARENT);
                            mainFrame.setVisibility(View.GONE);
                            mainFrame.removeAllViews();
                        }
                    }
                }
                catch (Exception e)
                {
                    logException(e);
                }
            }
        });
    }



    /**
     * Fetches the game feed for the message's game and records it as the active first game. The
     * email path sends the stored credentials; the fb path sends the session and the game password
     * from detail C; both send the app version. ServerApi sends the request, and if it reports
     * failure the same params go by direct request to gameFeedUrl up to three times. On a parsed
     * feed, a GameData is started with up to four players, marked as the user's turn, and added to
     * the active games, firstGame and the banners; a repository is created if none exists.
     */
    public void startGame(final ChatMessage message) {

        final JSONObject params = new JSONObject();
        String action;
        try {
            params.put("gid", message.getTitle());
            params.put("pid", message.getLevel());
            params.put("noboarddes", "1");
            params.put("ver", GameConstants.defaultScoreText);
            params.put("device", "AP");
            if (message.getType() == GameConstants.ScreenTarget.STC_EG) {
                params.put("authuser", prefs.getUserName());
                params.put("authsecret", prefs.getUserPwd());
                gameFeedUrl = "https://emailgame.wordgame.example/new/gamefeed?ver=IPH_4_0";
                action = ServerApi.ApiAction.GAME_FEED_LEX_COM.getValue();
            } else {
                params.put("action", "mob_startgamerequest");
                params.put("userkey", message.getDetailC());
                params.put("fb_sig_user", SessionManager.getInstance(this).getUser().getUserId());
                params.put("fb_sig_session_key", SessionManager.getInstance(this).getUser().getSessionKey());
                gameFeedUrl = "https://fb.wordgame.example/fbgame/engine/mob_gamefeed_v11.php?ver=IPH_4_0";
                action = ServerApi.ApiAction.GAME_FEED_FB.getValue();
            }
        } catch (Exception e) {
            // If building the params fails, action is null and the request is still sent with
            // whatever params were already set.
            logException(e);
            hideLoadingDialogOnUi();
            action = null;
        }
        ServerApi.getInstance(this).send(action, params, new ServerApi.ApiCallback(){
            @Override
            public void onResult(boolean status, JSONObject result)
            {
                try {
                    JSONObject response = null;
                    // fall back to a direct request when the API call failed
                    if (!status) {
                        int numAttempts = 0;
                        do {
                            response = HttpClient.request(false, gameFeedUrl, params);
                            numAttempts++;
                        }
                        while ((numAttempts < 3) && (null == response));
                    } else {
                        response = result;
                    }
                    if (null != response && !response.equals("")) {
                        GameData2 gameData = appStorage.getDownloader();
                        if(gameData==null) {
                            gameData =new GameData2(MainActivity.this);
                        }
                        if (response.optString("check").equalsIgnoreCase("Failure")) {

                            prefs.playSound(GameConstants.moveTimeout);
                            showErrorDialog(R.string.d_oops, response.optString("message"));
                        } else {
                            if(gameData.parseGameJson(response))
                            {
                                // The downloader is reset to no dictionary and tagged with the
                                // game's level before it is stored in appStorage.
                                gameData.dictionaryState = GameConstants.DictionaryState.DIC_NULL;
                                gameData.dictionaryCode = null;
                                gameData.level = message.getLevel();
                                appStorage.setDownloader(gameData);
                                GameData StartGamedata = new GameData(gameData.player1Email, message.isEg());
                                StartGamedata.startNewGame(null, message.getTitle(), gameData.player1Id, message.getDetailC(),
                                        message.getDetailA(), gameData.player2Email, gameData.player2Id,
                                        message.getDetailB(), gameData.player3Email, gameData.player3Id, gameData.player4Email, gameData.player4Id);
                                StartGamedata.isMyTurn = true;
                                if (appStorage.getDataStore() == null) {
                                    appStorage.setDataStore(new GameRepository(MainActivity.this));
                                }
                                appStorage.getDataStore().getActiveGames().add(StartGamedata);
                                appStorage.getDataStore().firstGame = StartGamedata;
                                appStorage.getBanners().add(StartGamedata);
                                // For an active game no opponent id is kept; otherwise the
                                // opponent id is remembered and a photo fetch is started for it.
                                if (StartGamedata.isActive()) {
                                    appStorage.setOpponentId(null);
                                } else {
                                    appStorage.setOpponentId(message.getText());
                                    new FacebookPhotoTask(MainActivity.this, message.getText());
                                }

                                ensureGameManager();
                            }
                        }
                    } else {
                        prefs.playSound(GameConstants.moveTimeout);
                        showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                    }
                } catch (Exception e) {
                    logException(e);
                }
                // Cleared after each callback; the next startGame sets it again.
                gameFeedUrl = null;
                hideLoadingDialogOnUi();
            }
        });

    }

    /**
     * Creates a new game against the message's player with a single request, without retries.
     * Email games list the user's own id and the opponent's and send the credentials; fb games
     * list only the opponent and send the session. On success, the returned game id, avatars or
     * password fill in the message and startGame continues; otherwise an error dialog is shown.
     * The finally block stops the progress bar on every path.
     */
    public void createGameOnServer(final ChatMessage message, final ViewGroup frameLayout) {


        new Thread(new Runnable() {
            public void run() {
                startProgressBar(frameLayout);
                try {
                    final JSONObject params = new JSONObject();
                    params.put("dic", prefs.getDictionary());
                    params.put("gametype", "R");
                    if (prefs.hasUserCredentials()) {
                        // sendmail is added only when email credentials are stored, whichever
                        // server is used.
                        params.put("sendmail", "y");
                    }
                    String gameUrl = null;
                    if (message.getType() == GameConstants.ScreenTarget.STC_EG) {
                        final List<Object> list = new ArrayList<Object>();
                        list.add(prefs.getUserEmid());
                        list.add(message.getText());
                        params.put("ids", new JSONArray(list));
                        gameUrl = "https://emailgame.wordgame.example/new/emailgame/startnewgame";
                        params.put("authuser", prefs.getUserName());
                        params.put("authsecret", prefs.getUserPwd());
                    } else {
                        final List<Object> list = new ArrayList<Object>();
                        list.add(message.getText());
                        params.put("ids", new JSONArray(list));
                        params.put("action", "mob_startnewgame");
                        params.put("fb_sig_user", SessionManager.getInstance(MainActivity.this).getUser().getUserId());
                        params.put("fb_sig_session_key", SessionManager.getInstance(MainActivity.this).getUser().getSessionKey());
                        gameUrl = "https://fb.wordgame.example/fbgame/mob_game_v12.php?ver=IPH_4_0";
                    }
                    JSONObject response = HttpClient.request(false, gameUrl, params);
                    if (null != response) {
                        if (response.optString("check").equalsIgnoreCase("Success")) {
                            message.setTitle(response.optString("gid").toString());
                            if (message.getType() == GameConstants.ScreenTarget.STC_EG) {
                                message.setDetailA(prefs.getAvatar());
                                final JSONArray avatars = response.optJSONArray("avtar");
                                // The opponent's avatar is read from index 1 of the "avtar" array;
                                // if the array is missing, this throws and the catch handles it.
                                message.setDetailB(avatars.optString(1));
                            } else {
                                message.setDetailC(response.optString("password").toString());
                                message.setDetailA(SessionManager.getInstance(MainActivity.this).getUser().getUserId());
                                message.setDetailB(message.getText());

                            }
                            startGame(message);
                        } else {

                            prefs.playSound(GameConstants.moveTimeout);
                            showErrorDialog(R.string.d_message, response.optString("message"));
                            hideLoadingDialogOnUi();
                            stopProgressBar(frameLayout);
                        }
                    } else {

                        prefs.playSound(GameConstants.moveTimeout);
                        showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                        hideLoadingDialogOnUi();
                        stopProgressBar(frameLayout);
                    }
                } catch (Exception e) {
                    logException(e);
                    hideLoadingDialogOnUi();
                    stopProgressBar(frameLayout);
                }
                finally {
                    stopProgressBar(frameLayout);
                }
            }
        }).start();
    }

    /**
     * Marks the reporter as having a pending game. When returnToMenu is true, it shows the
     * play-now view over the root layout, first playing a sound and swapping the view when animate
     * is set. When returnToMenu is false, as after acceptRematch, it goes straight to the board
     * and sets returnToMenu back to true. The reporter must exist; otherwise the error is only
     * recorded.
     */
    public void continueSavedGame(final boolean animate) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    appStorage.getReporter().pendingFlag = true;
                    if (returnToMenu) {
                        if (animate) {
                            prefs.playSound(GameConstants.networkTimeout);
                            replaceViewOnUi(rootLayout, createGameLobbyView(), false);

                        }
                        setViewVisibleOnUi(true, createGameLobbyView());
                    } else {
                        returnToMenu = true;
                        startGameBoardActivity();
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        }).start();
    }

    /**
     * Clears the reporter's pending flag and shows the live-game join view. Its start button
     * accepts the rematch, hides the root overlay, zeroes the wait time and finishes the
     * countdown; its cancel button only hides the overlay. A new StatsLoader is kept in
     * liveGameListView, which registerGameCallbacks feeds with list, batch and alert events.
     */
    public void showGameLobby() {

        new Thread(new Runnable() {
            public void run() {
                try {
                    appStorage.getReporter().pendingFlag = false;

                    gameLobbyView = new HostGameJoinView(MainActivity.this);
                    View.OnClickListener startGameClickListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            acceptRematch();
                            hideViewWithAnimation(rootLayout);
                            appStorage.getReporter().waitTime = 0;
                            if (gameTimer != null) {
                                gameTimer.onFinish();
                            }
                        }
                    };

                    View.OnClickListener cancelGameClickListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            hideViewWithAnimation(rootLayout);
                        }
                    };
                    liveGameListView = new StatsLoader(MainActivity.this);
                    setViewVisibleOnUi(false, gameLobbyView.showLiveGameJoin(true, null, startGameClickListener, cancelGameClickListener));
                } catch (Exception e) {
                    logException(e);
                }
            }
        }).start();
    }

    /**
     * Sets returnToMenu false, so the next continueSavedGame opens the board directly, then sends
     * an ACCEPT_REMATCH message over the live connection with the ids and the reporter's secret.
     */
    public void acceptRematch() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    returnToMenu = false;
                    final JSONObject params = new JSONObject();
                    params.put("action", PlayLiveConnection.Action.ACCEPT_REMATCH.getValue());
                    params.put("channel", "lxls");
                    params.put("uuid", GameConstants.pendingMessage);
                    params.put("guid", GameConstants.pendingTarget);
                    params.put("secret", appStorage.getReporter().secret);
                    params.put("accept", "y");
                    params.put("message", "sample text");
                    PlayLiveConnection.getInstance(MainActivity.this).send(params);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }).start();
    }

    /**
     * Releases the bitmap of every cached PhotoEntry and empties the map; errors are ignored.
     * loadAvatarImage fills the map again on demand.
     */
    public void runProfileSync() {
        if (appStorage.getItemMap()!=null &&
                appStorage.getItemMap().size() > 0) {
            try {
                Map<String, PhotoEntry> set  = appStorage.getItemMap();
                for (Map.Entry<String, PhotoEntry> item:set.entrySet()) {
                    PhotoEntry data = item.getValue();
                    if (data!=null)
                    {
                        data.clearBitmap();
                    }
                }
                appStorage.getItemMap().clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts a CountdownStartRunnable with the view and the flag to the main thread;
     * continueSavedGame passes true and showGameLobby passes false.
     */
    public void setViewVisibleOnUi(final boolean enabled, final View view) {
        runOnUiThread(new CountdownStartRunnable(this, view, enabled));
    }

    // importance 100 is the foreground app, 200 a visible one
    public boolean isAppInForeground() {
        // Reads this process's importance. When it is neither foreground nor visible,
        // reconnectPending is set as a side effect, so the next onStart refreshes games; this
        // method never clears the flag.
        boolean isForeground = false;
        try {
            ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(myProcess);
            int level = myProcess.importance;
            if (level == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || level == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                isForeground = true;
            }
            if (!isForeground) {
                this.reconnectPending = true;
            }
        } catch (Exception e) {
            logException(e);
        }
        return isForeground;
    }

    /**
     * Single-method callback fired by onLoginComplete once the ids are known; it is set through
     * setGameEndCallback.
     */
    public interface GameEndCallback
    {
        public void onGameEnd();
    }

    public void openPrivacyPolicy(String section) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wordgame.example/privacy")));
        logAnalyticsEvent(section, TrackingAction.TERMS_AND_PRIVACY.getLabel(), null, -1);
    }

    /**
     * Uses only the entry under the first key of ids and stores its guid and uuid as the
     * email-side or fb login. An empty object changes nothing; a first entry that is not an object
     * throws to the caller.
     */
    public void storeUserIds(JSONObject ids, boolean isFacebook) {
        if (ids != null && ids.keys().hasNext()) {
            JSONObject entry = ids.optJSONObject(ids.keys().next());
            prefs.setSocialLogin(entry.optString("guid"), entry.optString("uuid"), isFacebook);
        }
    }

    /**
     * Runs a SyncRunnable with its flag set to true by calling run directly inside a new thread,
     * so the sync runs on that thread; errors are ignored.
     */
    public void runStartupTask() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    new SyncRunnable(MainActivity.this, true).run();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Tags crash reports with the email user name, else the fb user id, else "Off_line".
     */
    public void setCrashlyticsUser() {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (prefs.hasUserCredentials()) {
                crashlytics.setUserId(prefs.getUserName());
            } else if (SessionManager.isLoggedIn()) {
                crashlytics.setUserId(SessionManager.getInstance(this).getUser().getUserId());
            } else {
                crashlytics.setUserId("Off_line");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs a screen_view analytics event whose screen_name has spaces turned into underscores;
     * "Game Board" becomes "Game_Board".
     */
    public void onGameMessage(String screenName) {
        try {
            Bundle params = new Bundle();
            params.putString("screen_name", screenName.replace(" ", "_"));
            appStorage.getAnalytics().logEvent("screen_view", params);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Sets a custom dimension on the static screen-view builder, creating the builder on first
     * use; every instance shares it.
     */
    public void setScreenDimension(int index, String dimension) {
        try {
            if (screenViewBuilder == null) {
                screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            }
            screenViewBuilder.setCustomDimension(index, dimension);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Shows a cached avatar under the key "FB" + userId, with all map work on the main thread. A
     * cached bitmap is set at once. An entry still without a bitmap gets the view registered
     * unless cachedOnly is set. An unknown key creates and stores a new PhotoEntry, attaching the
     * view unless cachedOnly is set.
     */
    public void loadAvatarImage(final String userId, final ImageView imageView, final GameConstants.FacebookRequestType requestType, final boolean cachedOnly) {
        runOnUiThread(new Thread() {
            public void run() {
                String key = "FB" + userId;
                if (appStorage.getItemMap().containsKey(key)) {
                    if (appStorage.getItemMap().get(key).getBitmap() != null) {
                        imageView.setImageBitmap(appStorage.getItemMap().get(key).getBitmap());
                    } else if (!cachedOnly) {
                        appStorage.getItemMap().get(key).addView(imageView);
                    }
                } else {
                    PhotoEntry entry = new PhotoEntry(MainActivity.this, key, requestType);
                    if (!cachedOnly) {
                        entry.addView(imageView);
                    }
                    appStorage.getItemMap().put(key, entry);
                }
            }
        });
    }

    /**
     * Exchanges the signed-in credentials for guid/uuid pairs: an email or Google login adds a
     * lexcom block and an fb session adds an fb block. In the reply, email ids win over Google
     * ids, fb ids are stored separately, and onLoginComplete then runs. A failure reply, or no
     * reply after three tries, leaves the stored ids unchanged and skips onLoginComplete.
     */
    public void syncAccountIds() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("action", "getguiduuid");
                    params.put("channel", "lxls");
                    params.put("device", "AP");
                    if (prefs.hasGoogleLogin() || prefs.hasUserCredentials()) {
                        JSONObject lexcom = new JSONObject();
                        lexcom.put("authuser", prefs.getUserName());
                        lexcom.put("authsecret", prefs.getUserPwd());
                        params.put("lexcom", lexcom);
                    }
                    if (SessionManager.isLoggedIn()) {
                        JSONObject fb = new JSONObject();
                        fb.put("fb_sig_user", SessionManager.getInstance(MainActivity.this).getUser().getUserId());
                        fb.put("fb_sig_session_key", SessionManager.getInstance(MainActivity.this).getUser().getSessionKey());
                        params.put("fb", fb);
                    }
                    JSONObject response = null;
                    int numAttempts = 0;
                    do {
                        response = HttpClient.requestApi("https://api.wordgame.example/api/user?", params);
                        numAttempts++;
                    }
                    while ((numAttempts < 3) && (null == response));
                    if (null != response && !response.optString("check").equalsIgnoreCase("FAILURE")) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            JSONObject lexcomIds = data.optJSONObject("lexcom");
                            JSONObject googleIds = data.optJSONObject("gglid");
                            JSONObject fbIds = data.optJSONObject("fb");
                            if (lexcomIds != null) {
                                storeUserIds(lexcomIds, false);
                            } else if (googleIds != null) {
                                storeUserIds(googleIds, false);
                            }
                            if (fbIds != null) {
                                storeUserIds(fbIds, true);
                            }
                            onLoginComplete();
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        }).start();
    }


    /**
     * Loads stats on a new thread: for every account when the session is finished, otherwise for
     * the one player in the session, plus head-to-head stats when the session has times. The
     * results go into the session map, then onStatsLoaded runs and the loading dialog is hidden.
     */
    public void refreshStatsAsync() {
        new Thread(new Runnable() {

            public void run() {
                showLoadingDialog();
                if (appStorage.getUserSession().isFinished()) {
                    loadAllStats();
                } else {
                    loadPlayerStats();
                }
                if (appStorage.getUserSession().hasTimes()) {
                    loadHeadToHeadStats();
                }
                onStatsLoaded();
                hideLoadingDialogOnUi();
            }
        }).start();
    }

    // loads stats once per signed-in account: email game and/or Facebook
    public void loadAllStats() {
        // indexB is the number of accounts to query: 2 with both email credentials and an fb
        // session, 1 with either, 0 with none. The email account goes first and eggame flips after
        // each pass, so with both accounts the loop queries email and then fb.
        int indexA = 0;
        int indexB = 0;
        boolean eggame = false;
        if (prefs.hasUserCredentials() && SessionManager.isLoggedIn()) {
            eggame = prefs.hasUserCredentials() ? true : false;
            indexB = indexA + 2;
        } else if (prefs.hasUserCredentials()) {
            indexB = indexA + 1;
            eggame = true;
        } else if (SessionManager.isLoggedIn()) {
            indexB = indexA + 1;
        }
        JSONObject response = null;
        for (int i = indexA; i < indexB; i++) {
            GameStats stats = new GameStats();
            stats.setActive(eggame);
            try {
                JSONObject params = new JSONObject();
                String gameUrl = null;
                if (eggame) {
                    params.put("authuser", prefs.getUserName());
                    params.put("authsecret", prefs.getUserPwd());
                    gameUrl = "https://emailgame.wordgame.example/new/emailgame/stats";
                } else {
                    params.put("action", "mob_getstats");
                    params.put("user", SessionManager.getInstance(this).getUser().getUserId());
                    params.put("fb_sig_user", SessionManager.getInstance(this).getUser().getUserId());
                    params.put("fb_sig_session_key", SessionManager.getInstance(this).getUser().getSessionKey());
                    gameUrl = "https://fb.wordgame.example/fbgame/mob_game_v12.php?ver=IPH_4_0";
                }
                int numAttempts = 0;
                do {
                    response = HttpClient.request(false, gameUrl, params);
                    numAttempts++;
                }
                while ((numAttempts < 3) && (null == response));

                if (null != response) {
                    if (response.optString("check").equalsIgnoreCase("FAILURE")) {

                        prefs.playSound(GameConstants.moveTimeout);
                        showErrorDialog(R.string.d_oops, response.optString("message"));
                    } else {
                        // Reply fields map to setters as follows: avggamescore to lowest score,
                        // avgmovescore to highest, bestrating to average, and the first
                        // bingosCount count to best score. The rating, drawn, finished, lost,
                        // playing, won and streak fields fill the remaining setters. A reply
                        // without bingosCount or bingos stops at that point, and the fields
                        // already set are kept.
                        stats.setLowestScore(response.optString("avggamescore"));
                        stats.setHighestScore(response.optString("avgmovescore"));
                        stats.setAverageScore(response.optString("bestrating"));
                        final JSONArray bingos = response.optJSONArray("bingosCount");
                        if (bingos.length() > 0) {
                            stats.setBestScore(bingos.optJSONObject(0).optString("count"));
                        }
                        final JSONArray entries = response.getJSONArray("bingos");
                        if (entries.length() > 0) {
                            for (int index = 0; index < entries.length(); index++) {
                                stats.getEntries().add(new BingoRecord(entries.optJSONObject(index).optString("date"), entries.optJSONObject(index).optString("word"), entries.optJSONObject(index).optString("score")));
                            }
                        }
                        stats.setScore(response.optString("currentrating"));
                        stats.setBonusPoints(response.optString("drawn"));
                        stats.setTotalWords(response.optString("finished"));
                        stats.setWordsNotFound(response.optString("lost"));
                        stats.setRank(response.optString("playing"));
                        stats.setWordsFound(response.optString("won"));
                        stats.setTotalTime(response.optString("streak","0"));
                    }
                }
            } catch (Exception e) {
                logException(e);
            }


            // Stats are stored under "eg" or "fb" whenever any reply arrived, a failure reply
            // included; the break checks end the loop after the only account.
            if (eggame) {
                if (response != null) {
                    appStorage.getSessionMap().put("eg", stats);
                }
                if (!SessionManager.isLoggedIn()) {
                    break;
                }
                eggame = false;
            } else {
                if (response != null) {
                    appStorage.getSessionMap().put("fb", stats);
                }
                if (!prefs.hasUserCredentials()) {
                    break;
                }
                eggame = true;
            }
        }
    }

    /**
     * Updates the session's GameStats in place for the player in its token, using the email server
     * when the stats are active and the fb server otherwise. It then stores them under "eg" or
     * "fb" when a reply arrived. Fields are read as in loadAllStats, and bingo entries are
     * appended to any already in the list.
     */
    public void loadPlayerStats() {
        GameStats stats = appStorage.getUserSession();
        JSONObject response = null;
        try {
            JSONObject params = new JSONObject();
            String gameUrl = null;
            if (stats.isActive()) {
                params.put("authuser", prefs.getUserName());
                params.put("authsecret", prefs.getUserPwd());
                params.put("statuid", stats.getToken());
                gameUrl = "https://emailgame.wordgame.example/new/emailgame/stats";
            } else {
                params.put("action", "mob_getstats");
                params.put("user", stats.getToken());
                params.put("fb_sig_user", SessionManager.getInstance(this).getUser().getUserId());
                params.put("fb_sig_session_key", SessionManager.getInstance(this).getUser().getSessionKey());
                gameUrl = "https://fb.wordgame.example/fbgame/mob_game_v12.php?ver=IPH_4_0";
            }
            int numAttempts = 0;
            do {
                response = HttpClient.request(false, gameUrl, params);
                numAttempts++;
            }
            while ((numAttempts < 3) && (null == response));

            if (null != response) {
                if (response.optString("check").equalsIgnoreCase("FAILURE")) {

                    prefs.playSound(GameConstants.moveTimeout);
                    showErrorDialog(R.string.d_message, response.optString("message"));
                } else {
                    stats.setLowestScore(response.optString("avggamescore"));
                    stats.setHighestScore(response.optString("avgmovescore"));
                    stats.setAverageScore(response.optString("bestrating"));
                    final JSONArray bingos = response.optJSONArray("bingosCount");
                    if (bingos.length() > 0) {
                        stats.setBestScore(bingos.optJSONObject(0).optString("count"));
                    }
                    final JSONArray entries = response.getJSONArray("bingos");
                    if (entries.length() > 0) {
                        for (int index = 0; index < entries.length(); index++) {
                            stats.getEntries().add(new BingoRecord(entries.optJSONObject(index).optString("date"), entries.optJSONObject(index).optString("word"), entries.optJSONObject(index).optString("score")));
                        }
                    }
                    stats.setScore(response.optString("currentrating"));
                    stats.setBonusPoints(response.optString("drawn"));
                    stats.setTotalWords(response.optString("finished"));
                    stats.setWordsNotFound(response.optString("lost"));
                    stats.setRank(response.optString("playing"));
                    stats.setWordsFound(response.optString("won"));
                    stats.setTotalTime(response.optString("streak","0"));
                    appStorage.setUserSession(stats);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        if (stats.isActive()) {
            if (response != null) {
                appStorage.getSessionMap().put("eg", stats);
            }
        } else {
            if (response != null) {
                appStorage.getSessionMap().put("fb", stats);
            }
        }
    }

    /**
     * Fetches head-to-head results against the opponent whose id is kept in the session's start
     * time. A fresh GameStats copies the session's start and end times, takes drawn, played, lost
     * and won from the reply, and is stored under "h2h" when any reply arrived. A missing session
     * throws before the request, and nothing is stored.
     */
    public void loadHeadToHeadStats() {
        JSONObject response = null;
        GameStats stats = null;
        try {
            stats = appStorage.getUserSession();
            JSONObject params = new JSONObject();
            String gameUrl = null;
            if (stats.isActive()) {
                params.put("authuser", prefs.getUserName());
                params.put("authsecret", prefs.getUserPwd());
                params.put("oppid", stats.getStartTime());
                gameUrl = "https://emailgame.wordgame.example/new/emailgame/statsh2h";
            } else {
                params.put("action", "mob_getstatsh2h");
                params.put("oppid", stats.getStartTime());
                params.put("fb_sig_user", SessionManager.getInstance(this).getUser().getUserId());
                params.put("fb_sig_session_key", SessionManager.getInstance(this).getUser().getSessionKey());
                gameUrl = "https://fb.wordgame.example/fbgame/mob_game_v12.php?ver=IPH_4_0";
            }
            stats = new GameStats();
            stats.setStartTime(appStorage.getUserSession().getStartTime());
            stats.setEndTime(appStorage.getUserSession().getEndTime());
            int numAttempts = 0;
            do {
                response = HttpClient.request(false, gameUrl, params);
                numAttempts++;
            }
            while ((numAttempts < 3) && (null == response));

            if (null != response) {
                if (response.optString("check").equalsIgnoreCase("FAILURE")) {

                    prefs.playSound(GameConstants.moveTimeout);
                    showErrorDialog(R.string.d_message, response.optString("message"));
                } else {
                    stats.setBonusPoints(response.optString("drawn"));
                    stats.setTotalWords(response.optString("played"));
                    stats.setWordsNotFound(response.optString("lost"));
                    stats.setWordsFound(response.optString("won"));
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        if (response != null) {
            appStorage.getSessionMap().put("h2h", stats);
        }
    }


    public void registerGameCallbacks() {
        try {
            // Installs the live-game listener as the storage logger, connecting socket events to
            // this screen's dialogs, lobby and refreshes.
            appStorage.setLogger(new ChatSocketListener() {

                @Override
                public void onUpdate(String status, final String errorCode,boolean leader) {
                    // Server status errors go to the single error dialog, and the code decides
                    // whether an update is forced.
                    showGameErrorDialog(status,errorCode);
                }

                @Override
                public void onStart() {
                    // A started game ends both countdowns and zeroes the wait time, so
                    // resumeGameIfActive stops offering the lobby.
                    if (gameLobbyView != null && gameLobbyView.countDownTimer != null) {
                        gameLobbyView.countDownTimer.onFinish();
                    }

                    appStorage.getReporter().waitTime = 0;
                    if (gameTimer != null) {
                        gameTimer.onFinish();
                    }
                }

                @Override
                public void onList(JSONArray contributions) {
                    // List, batch and alert payloads reach the lobby's StatsLoader only after
                    // showGameLobby has created one.
                    if (liveGameListView!=null) {
                        liveGameListView.parseRatingChange(contributions);
                    }
                }

                @Override
                public void onBatch(JSONArray batch) {
                    if (liveGameListView!=null) {
                        liveGameListView.applyStats(batch);
                    }
                }

                @Override
                public void onAlert(JSONObject info) {
                    if (liveGameListView!=null) {
                        liveGameListView.applyHeadToHead(info);
                    }
                }

                @Override
                public void onResume() {
                    prefs.playSound(GameConstants.networkTimeout);
                    showGameLobby();
                }

                @Override
                public void onStop() {

                    // When the socket stops while the app is in front and online, active games are
                    // refreshed now. In the background, isAppInForeground sets reconnectPending
                    // and onStart does the refresh instead.
                    if (isAppInForeground()) {
                        if (networkChecker == null) {
                            networkChecker = new NetworkChecker();
                        }
                        if (networkChecker.isOnline(MainActivity.this)) {
                            refreshActiveGames(false);
                        }
                    }

                }

                @Override
                public void onRetry() {
                }

                @Override
                public void send(JSONObject message) {
                    PushNotificationHelper.handleSocketPayload(MainActivity.this, message);
                }

                @Override
                public void onToggle(boolean enabled) {
                    // Only an enable toggle shows the play-now view, with animation.
                    if (enabled) {
                        continueSavedGame(true);
                    }

                }
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Logs either a resume event for pendingGameName, clearing gameResumePending, or a new-game
     * event whose label describes the setup. The label joins the mode, robot level and dictionary:
     * LEX_ROBOT at level 4 with "sow" gives "Computer, Expert, UK", and SOLITAIRE with "twl" gives
     * "Solitaire Mode, US". An unmatched level or dictionary code shows up as "null" in the text,
     * and a null code or player type throws and is only recorded.
     */
    public void logGameStartEvent()
    {

        try {
            if (gameResumePending)
            {
                logAnalyticsEvent(pendingGameName, TrackingAction.RESUME_SOLITAIRE_GAME.getLabel(), null, -1);
                gameResumePending = false;
            }
            else {
                String dictionaryName = null;
                switch (appStorage.getPreferences().getDescription()) {
                    case "twl":
                        dictionaryName = "US";
                        break;
                    case "sow":
                        dictionaryName = "UK";
                        break;
                    case "fr":
                        dictionaryName = "FR";
                        break;
                    case "it":
                        dictionaryName = "IT";
                        break;
                }
                String description = null;
                switch (appStorage.getPreferences().getPlayerType()) {
                    case "LEX_ROBOT":
                        switch (appStorage.getPreferences().getDifficulty()) {
                            case 1:
                                description = "Newbie";
                                break;
                            case 2:
                                description = "Amateur";
                                break;
                            case 3:
                                description = "Intermediate";
                                break;
                            case 4:
                                description = "Expert";
                                break;
                            case 5:
                                description = "Champion";
                                break;
                        }

                        description = "Computer, " + description + ", " + dictionaryName;
                        break;
                    case "SOLITAIRE":
                        description = "Solitaire Mode, " + dictionaryName;
                        break;
                    case "PASS_N_PLAY":
                        description = "Pass 'n' Play, " + dictionaryName;
                        break;
                }

                logAnalyticsEvent(pendingGameName, TrackingAction.NEW_SOLITAIRE_GAME.getLabel(), description, -1);
            }
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    public void setGameEndCallback(GameEndCallback callback)
    {
        gameEndCallback = callback;
    }

    /**
     * Loads a word list on a new thread. With forceDownload set, it loads the built-in list for
     * the chosen description (twl, sow or fr) whatever the current mode is; Italian is loaded by
     * the dictionary dialog itself. Otherwise it reads the dictionary code from the saved
     * quick-play game and loads only when the current mode differs. A null forceDownload or a load
     * error hides the dialog and is recorded.
     */
    public void switchDictionary(final Boolean forceDownload) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (forceDownload) {
                        if (appStorage.getPreferences().getDescription().equalsIgnoreCase(GameConstants.DictionaryCode.twl.name())) {
                            showLoadingDialog();
                            Dictionary.loadDictionary((byte) 1, MainActivity.this);
                            appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_TWL);
                            ensureGameManager();
                            hideLoadingDialogOnUi();
                        } else if (appStorage.getPreferences().getDescription().equalsIgnoreCase(GameConstants.DictionaryCode.sow.name())) {
                            showLoadingDialog();
                            Dictionary.loadDictionary((byte) 0, MainActivity.this);
                            appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_SOW);
                            ensureGameManager();
                            hideLoadingDialogOnUi();
                        } else if (appStorage.getPreferences().getDescription().equalsIgnoreCase(GameConstants.DictionaryCode.fr.name())) {
                            showLoadingDialog();
                            Dictionary.loadDictionary((byte) 2, MainActivity.this);
                            appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_FR);
                            ensureGameManager();
                            hideLoadingDialogOnUi();
                        }
                    } else {
                        String gameData = prefs.getQuickPlayGameData();
                        if (gameData != null) {
                            // field 17 of the saved game holds the dictionary info
                            String[] dicInfo = gameData.split("~")[17].split(",", -1);
                            if (dicInfo[3].equalsIgnoreCase("FR")) {
                                showLoadingDialog();
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_FR) {
                                    Dictionary.loadDictionary((byte) 2, MainActivity.this);
                                    appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_FR);
                                }
                                ensureGameManager();
                                hideLoadingDialogOnUi();
                            }
                            else if (dicInfo[3].equalsIgnoreCase("IT")) {
                                // The Italian file loads through loadDictionaryFile, which manages
                                // its own loading dialog, and the mode is set as soon as that load
                                // starts.
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_IT) {
                                    loadDictionaryFile("Italian.trie", 169520);
                                    appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_IT);
                                }
                                else
                                {
                                    ensureGameManager();
                                }
                            } else if (dicInfo[3].equalsIgnoreCase("sow")) {
                                showLoadingDialog();
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_SOW) {
                                    Dictionary.loadDictionary((byte) 0, MainActivity.this);
                                    appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_SOW);
                                }
                                ensureGameManager();
                                hideLoadingDialogOnUi();
                            } else if (dicInfo[3].equalsIgnoreCase("twl")) {
                                showLoadingDialog();
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_TWL) {
                                    Dictionary.loadDictionary((byte) 1, MainActivity.this);
                                    appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_TWL);
                                }
                                ensureGameManager();
                                hideLoadingDialogOnUi();
                            }
                        }
                    }
                } catch (Exception e) {
                    hideLoadingDialogOnUi();
                    logException(e);
                }
            }
        }).start();
    }

    /**
     * Last step of the offline flow. US, UK and French set the description code and load the
     * built-in list when the current mode differs. Italian loads "Italian.trie" from the files
     * directory, or offers to download it when the file is absent. Cancel or back returns to the
     * difficulty dialog for computer games and to the mode dialog otherwise. When the chosen list
     * is already loaded, only the repository is ensured.
     */
    public void showDictionaryDialog(final String playerType) {// change language
        choiceDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);
        dictionaryOptions = new Vector<String>();
        dictionaryOptions.addElement(getString(R.string.US));
        dictionaryOptions.addElement(getString(R.string.UK));
        dictionaryOptions.addElement(getString(R.string.french));
        dictionaryOptions.addElement(getString(R.string.italian));
        dictionaryOptions.addElement(getString(R.string.CANCEL));
        CharSequence cs[] = dictionaryOptions
                .toArray(new CharSequence[dictionaryOptions
                        .size()]);
        choiceDialogBuilder.setItems(cs,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (which) {
                            case 0:
                                appStorage.getPreferences().setDescription("twl");
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_TWL) {
                                    switchDictionary(true);
                                } else {
                                    ensureGameManager();
                                }
                                break;
                            case 1:
                                appStorage.getPreferences().setDescription("sow");
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_SOW) {
                                    switchDictionary(true);
                                } else {
                                    ensureGameManager();
                                }
                                break;
                            case 2:
                                appStorage.getPreferences().setDescription("fr");
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_FR) {
                                    switchDictionary(true);
                                } else {
                                    ensureGameManager();
                                }
                                break;
                            case 3:
                                appStorage.getPreferences().setDescription("it");
                                if (hasFileInFilesDir("Italian.trie")) {
                                    if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_IT) {
                                        loadDictionaryFile("Italian.trie", 169520);
                                        appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_IT);
                                    }
                                    else
                                    {
                                        ensureGameManager();
                                    }
                                } else {
                                    promptDictionaryDownload(GameConstants.DictionaryType.DICTIONARY_IT);
                                }
                                break;
                            case 4:
                                if (playerType.equalsIgnoreCase(GameConstants.GameMode.COMPUTER.name())) {
                                    showComputerDifficultyDialog();
                                } else {
                                    showGameModeDialog();
                                }
                                break;
                        }
                    }
                });
        choiceDialog = choiceDialogBuilder.create();
        choiceDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dictionaryOptions != null) {
                            dictionaryOptions.removeAllElements();
                            dictionaryOptions = null;

                        }

                    }
                });
        choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (playerType.equalsIgnoreCase(GameConstants.GameMode.COMPUTER.name())) {
                    showComputerDifficultyDialog();
                } else {
                    showGameModeDialog();
                }
            }
        });

        choiceDialog.show();
    }

    /**
     * Asks before downloading. Only Italian has a message and a download; other types show an
     * empty prompt that downloads nothing. Yes checks the network with a fresh checker and either
     * starts the download or shows the network error.
     */
    public void promptDictionaryDownload(final GameConstants.DictionaryType dictionary) {
        String message = "";

        switch (dictionary) {
            case DICTIONARY_IT:
                message = getString(R.string.download_dictionary, "Italian");
                break;
            default:
                message = "";
                break;
        }
        messageDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        messageDialogBuilder.setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                networkChecker = new NetworkChecker();
                if (networkChecker.isOnline(MainActivity.this)) {
                    if (dictionary == GameConstants.DictionaryType.DICTIONARY_IT) {
                        downloadDictionary("https://cdn.wordgame.example/dictionaries/it.trie", "Italian", 169520);
                    }

                } else {
                    showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                }
                dialog.cancel();
                messageDialogBuilder = null;
            }
        }).setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                messageDialogBuilder = null;
            }
        });
        messageDialogBuilder.create().show();
    }

    /**
     * True when the named file exists in the app's internal files directory.
     */
    private boolean hasFileInFilesDir(String name) {
        return (new File(getFilesDir(), name)).exists();
    }

    /**
     * Replaces the stored PlayerConfig, comparing names case-insensitively: PASS_N_PLAY gets a
     * time limit of "2", "LEX Robot" gets the difficulty, and others get neither. Saved quick-play
     * data is cleared, so promptResumeGame no longer offers the old game.
     */
    public void setPlayerOpponent(String player, GameConstants.RobotLevel difficulty) {
        PlayerConfig info = new PlayerConfig();
        info.setPlayerType(player);
        if (player.equalsIgnoreCase("PASS_N_PLAY")) {
            info.setTimeLimit(String.valueOf(2));
        } else if (player.equalsIgnoreCase("LEX Robot")) {
            info.setDifficulty(difficulty);
        }
        appStorage.setPreferences(info);
        prefs.setQuickPlayGameData(null);
    }


    /**
     * Stores the app's version name in defaultScoreText, which startGame sends as "ver"; it
     * becomes "0" if the name cannot be read.
     */
    public void loadAppVersionName() {
        try {
            GameConstants.defaultScoreText = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch (Exception e){
            GameConstants.defaultScoreText = "0";
        }
    }

    /**
     * Shows the message with an OK button on the main thread unless the activity is finishing;
     * errors are ignored. Unlike showGameErrorDialog, earlier dialogs are not cancelled, so
     * several can be open at once.
     */
    public void showErrorDialog(final int title,final String message) {
        runOnUiThread(new Thread() {
            public void run() {
                try {

                    messageDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    messageDialogBuilder.setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            messageDialogBuilder = null;
                        }
                    });
                    AlertDialog dialog = messageDialogBuilder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns the app's version code, or 0 when the package info cannot be read.
     */
    public int getVersionCode() {
        int currentVersionCode = 0;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        return currentVersionCode;
    }

    /**
     * Hides the keyboard for whichever view has focus; nothing happens when no view is focused.
     */
    public void hideKeyboard(final EditText view){
        if (inputMethodManager==null)
        {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        View v = MainActivity.this.getCurrentFocus();
        if (v!=null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Registers the app id with the ad SDK, sets the network info for DTBAdNetwork.MAX, and
     * declares support for MRAID 1.0 to 3.0 under a custom policy.
     */
    public void initAds() {
        AdRegistration.getInstance("YOUR_AMAZON_APP_ID",getApplicationContext());
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

}
