/*
 * Keeps one process-wide store of shared game state, settings and UI references in the Application
 * subclass, so that other code can reach them through getInstance and plain getters and setters.
 * onCreate stores the instance and hooks AppOpenAdManager into activity and process lifecycle
 * events. It also starts MobileAds and creates most of the shared collections. countRemainingTiles
 * is the only method with logic; it reads the board/rack cache and the current game, so setHandler
 * and setDownloader must be called before it. onTerminate resets flags and enums, empties and
 * drops most collections, and nulls the activity class references held statically in
 * GameConstants.
 */
package com.mirenor.support;

import app.playlive.board.BoardGraphics;
import app.settings.GameSettings;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import app.common.GameConstants;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.ads.AppOpenAdManager;
import com.mirenor.playlive.ChatSocketListener;
import com.mirenor.playlive.GameState;
import com.mirenor.playlive.ScrabbleRules;

import billing.BillingManager;

import java.util.HashMap;
import java.util.Vector;

import app.game2.BoardRenderCache;
import app.game2.GameData;
import app.game2.GameData2;
import app.game2.GameHistory;
import app.game2.GameHostManager;
import app.game2.GameRepository;
import app.game2.GameRequest;
import app.game2.GameStats;
import app.game2.MoveHistory;
import app.game2.PhotoEntry;
import app.game2.PlayerConfig;
import app.game2.PlayerEntry;
import app.game2.FontHolder;
import app.game2.RobotGame;
import app.game2.ScoringBoard;
import app.game2.TileView2;

public class ApplicationStorage extends MultiDexApplication {

    /**
     * Assigned in onCreate, so once the framework has created the application this refers to that
     * object.
     */
    private static ApplicationStorage instance = null;

    /**
     * If this is called before onCreate has run, it constructs a separate instance with no
     * onCreate call, so its collection fields stay null except those that getters create lazily.
     */
    public static ApplicationStorage getInstance() {
        if (null == instance) {
            instance = new ApplicationStorage();
        }
        return instance;
    }

    /**
     * Set through setReady, read through isReady, and reset to false by onTerminate; nothing in
     * this class reads it otherwise.
     */
    private boolean ready = false;

    private GameSettings config = null;

    /**
     * Starts at STC_NULL and is returned to STC_NULL by onTerminate; the DictionaryType and
     * ConnectionChannel fields follow the same rule with their own NULL values.
     */
    private GameConstants.ScreenTarget stcMode = GameConstants.ScreenTarget.STC_NULL;

    private PlayerConfig preferences = null;

    public GameConstants.ConnectionChannel getRfcMode() {
        return rfcMode;
    }

    private FirebaseAnalytics analytics;

    private FontHolder connector = null;

    public GameConstants.DictionaryType getDictionaryMode() {
        return dictionaryMode;
    }

    /**
     * Returns the analyticsTracker field, which holds the ScrabbleRules object passed to setRules.
     */
    public ScrabbleRules getRules() {
        return analyticsTracker;
    }

    /**
     * Stored by setReadyCallback and returned by getCallback; nothing in this class calls onReady,
     * so callers must fire it themselves.
     */
    public interface ReadyCallback{
        void onReady();
    }
    ReadyCallback callback = null;

    public ReadyCallback getCallback() {
        return callback;
    }

    private ScoringBoard syncer = null;

    private GameConstants.ConnectionChannel rfcMode = GameConstants.ConnectionChannel.RFC_NULL;

    private BoardRenderCache handler = null;

    private GameData2 downloader = null;

    /**
     * Created lazily, so after onTerminate sets userSession to null the next call returns a fresh,
     * empty GameStats instead of null.
     */
    public GameStats getUserSession() {
        if(null == userSession){
            userSession = new GameStats();
        }
        return userSession;
    }

    /**
     * Neither onCreate nor onTerminate touches this map, so it is made on first use and then kept
     * for the life of the object.
     */
    public HashMap<String, GameStats> getSessionMap() {
        if (null == sessionMap) {
            sessionMap = new HashMap<>();
        }
        return sessionMap;
    }

    /**
     * Returns null before onCreate and after onTerminate, because the map is made only in onCreate
     * and no getter recreates it.
     */
    public HashMap<String, String> getSettingsMap() {
        return settingsMap;
    }

    private GamesListActivity gamesActivity = null;

    private RobotGame profile = null;

    private GameStats userSession = null;

    private HashMap<String, GameStats> sessionMap = null;

    private String token = null;

    private boolean enabled = false;

    private boolean flag = false;

    public ChatSocketListener getLogger() {
        return logger;
    }

    private ChatSocketListener logger = null;

    /**
     * onTerminate neither clears nor nulls pausedItems, so its contents outlive that call.
     */
    public Vector<PlayerEntry> getPausedItems() {
        return pausedItems;
    }

    /**
     * Returns the pendingItems vector.
     */
    public Vector<PlayerEntry> getFbBlocked() {
        return pendingItems;
    }

    public Vector<PlayerEntry> getFailedItems() {
        return failedItems;
    }

    /**
     * Public and also returned by getItemMap, so callers can replace the map as well as change its
     * contents.
     */
    public HashMap<String, PhotoEntry> itemMap = null;

    public HashMap<String, GameRequest> getResponses() {
        return responses;
    }

    private GameHistory adsController = null;

    /**
     * The banners field is public too, so this getter and direct field access reach the same
     * vector.
     */
    public Vector<GameData> getBanners() {
        return banners;
    }

    public HashMap<String, GameRequest> responses = null;

    private Vector<PlayerEntry> downloadQueue = null;

    private Vector<PlayerEntry> completedItems = null;

    private Vector<PlayerEntry> failedItems = null;

    private Vector<PlayerEntry> pausedItems = null;

    private Vector<PlayerEntry> cachedItems = null;

    private Vector<PlayerEntry> pendingItems = null;

    public Vector<GameData> banners = null;

    public HashMap<String, String> settingsMap = null;

    public Vector<MoveHistory> getHistory() {
        return history;
    }

    private BillingManager adListener = null;

    private GameHostManager loader = null;

    private GameData currentBanner = null;

    private Vector<MoveHistory> history = null;

    private GameRepository dataStore = null;

    public BoardRenderCache getHandler() {
        return handler;
    }

    public void setAdListener(BillingManager adListener) {
        this.adListener = adListener;
    }

    public void setSyncer(ScoringBoard syncer) {
        this.syncer = syncer;
    }

    public GameHistory getAdsController() {
        return adsController;
    }

    public void setDataStore(GameRepository dataStore) {
        this.dataStore = dataStore;
    }

    public GameRepository getDataStore() {
        return dataStore;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public GamesListActivity getGamesActivity() {
        return gamesActivity;
    }

    public void setReadyCallback(ReadyCallback callback) {
        this.callback = callback;
    }

    public void setRules(ScrabbleRules analyticsTracker) {
        this.analyticsTracker = analyticsTracker;
    }

    private int retryCount = 0;

    /**
     * Returns apiVersion, which is "1" until loadAppVersionName replaces it.
     */
    public String getFirstMoveInfo() {
        return apiVersion;
    }

    private String apiVersion = "1";

    private ScrabbleRules analyticsTracker = null;

    public void setDictionaryMode(GameConstants.DictionaryType dictionaryMode) {
        this.dictionaryMode = dictionaryMode;
    }

    public void attachActivity(GamesListActivity gamesActivity) {
        this.gamesActivity = gamesActivity;
    }

    public GameData2 getDownloader() {
        return downloader;
    }

    /**
     * Sets the current game's tilesInBag to the tiles not yet seen: the full set of its language
     * (89, 102 for FR, 120 for IT) less the tiles on the board and in the rack.
     */
    public void countRemainingTiles() {
        // Throws NullPointerException if setDownloader or setHandler has not been called. The
        // locale match ignores case, and any code other than FR or IT uses 89. Example: an FR game
        // with 7 rack tiles and 20 board tiles gives 102 - 7 - 20 = 75.
        String lang = downloader.getLocaleCode();
        int left = lang.equalsIgnoreCase("FR") ? 102 : lang.equalsIgnoreCase("IT") ? 120 : 89;
        // Empty rack slots are null and are skipped, so a partly played rack only subtracts the
        // tiles still in it.
        for (TileView2 rackTile : handler.rackTileViews) {
            if (rackTile != null) left--;
        }
        // Assumes tileGrid is at least 15 by 15 and that every cell object is non-null; only its
        // tile may be null.
        for (int row = 0; row < 15; row++) {
            for (int column = 0; column < 15; column++) {
                if (handler.tileGrid[row][column].getTile() != null) left--;
            }
        }
        // Stored as text with no lower bound, so counts above the set total would give a negative
        // string.
        downloader.tilesInBag = String.valueOf(left);
    }

    public GameHostManager getHostManager() {
        return loader;
    }

    private GameConstants.DictionaryType dictionaryMode = GameConstants.DictionaryType.DICTIONARY_NULL;

    public String getLocale() {
        return locale;
    }

    private String locale = null;

    public GameState getReporter() {
        return reporter;
    }

    public BillingManager getAdListener() {
        return adListener;
    }

    private GameState reporter = null;

    public GameSettings getConfig() {
        return config;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Synchronized so that concurrent first calls store a single FirebaseAnalytics reference.
     */
    public synchronized FirebaseAnalytics getAnalytics() {
        if (null == analytics) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate so that later getInstance calls return this framework-created
        // object.
        instance = this;
        // The same AppOpenAdManager singleton receives activity callbacks here and process
        // lifecycle events below.
        registerActivityLifecycleCallbacks(AppOpenAdManager.getInstance());
        // The completion listener is empty, so nothing in this class waits for or reacts to the
        // end of ad initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        ProcessLifecycleOwner.get().getLifecycle().addObserver(AppOpenAdManager.getInstance());
        // Most of these collections are made only here; only getDownloadQueue and
        // getCompletedItems recreate theirs when null.
        itemMap = new HashMap<>();
        downloadQueue = new Vector<>();
        completedItems = new Vector<>();
        failedItems = new Vector<>();
        pausedItems = new Vector<>();
        cachedItems = new Vector<>();
        pendingItems = new Vector<>();
        responses = new HashMap<>();
        banners = new Vector<>();
        settingsMap = new HashMap<>();
        history = new Vector<>();
    }

    public void setDownloader(GameData2 downloader) {
        this.downloader = downloader;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOpponentId(String token) {
        this.token = token;
    }

    public void setHandler(BoardRenderCache handler) {
        this.handler = handler;
    }

    /**
     * Returns the cachedItems vector.
     */
    public Vector<PlayerEntry> getLexBlocked() {
        return cachedItems;
    }


    public void setStcMode(GameConstants.ScreenTarget stcMode) {
        this.stcMode = stcMode;
    }

    public GameConstants.ScreenTarget getStcMode() {
        return stcMode;
    }


    public void setBoard(BoardGraphics notifier) {
        this.notifier = notifier;
    }

    public BoardGraphics getBoardGraphics() {
        return notifier;
    }

    private BoardGraphics notifier = null;

    /**
     * Lazily recreated, so this never returns null, even after onTerminate.
     */
    public Vector<PlayerEntry> getDownloadQueue() {
        if (null == downloadQueue) {
            downloadQueue = new Vector<>();
        }
        return downloadQueue;
    }

    public void setReporter(GameState reporter) {
        this.reporter = reporter;
    }

    public void setRfcMode(GameConstants.ConnectionChannel rfcMode) {
        this.rfcMode = rfcMode;
    }

    public void setPreferences(PlayerConfig preference) {
        this.preferences = preference;
    }

    public RobotGame getProfile() {
        return profile;
    }

    public void setProfile(RobotGame profile) {
        this.profile = profile;
    }

    /**
     * Lazily recreated like the download queue, so callers always get a usable vector.
     */
    public Vector<PlayerEntry> getCompletedItems() {
        if(null == completedItems) {
            completedItems = new Vector<>();
        }
        return completedItems;
    }

    public void setUserSession(GameStats userSession) {
        this.userSession = userSession;
    }

    public void setConfig(GameSettings config) {
        this.config = config;
    }

    public PlayerConfig getPreferences() {
        return preferences;
    }

    public HashMap<String, PhotoEntry> getItemMap() {
        return itemMap;
    }

    /**
     * Overwrites the value returned by getFirstMoveInfo.
     */
    public void loadAppVersionName(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setHostManager(GameHostManager loader) {
        this.loader = loader;
    }

    public ScoringBoard getSyncer() {
        return syncer;
    }

    public void setLogger(ChatSocketListener logger) {
        this.logger = logger;
    }

    public FontHolder getFonts() {
        return connector;
    }

    public void setConnector(FontHolder connector) {
        this.connector = connector;
    }

    public void setAdsController(GameHistory adsController) {
        this.adsController = adsController;
    }

    /**
     * Leaves pausedItems, cachedItems, pendingItems, sessionMap, gamesActivity, syncer,
     * adListener, reporter, notifier, preferences, analytics and apiVersion as they are.
     */
    @Override
    public void onTerminate() {
        ready = false;
        dataStore = null;
        loader = null;
        downloader = null;
        handler = null;
        // Emptying the vector before dropping it also empties it for any code that kept the
        // reference returned by the getter. failedItems and completedItems follow the same steps.
        if(null != downloadQueue){
            downloadQueue.removeAllElements();
        }
        downloadQueue = null;
        if(null != completedItems) {
            completedItems.removeAllElements();
        }
        completedItems = null;
        if(null != failedItems) {
            failedItems.removeAllElements();
        }
        failedItems = null;
        profile = null;
        userSession = null;
        token = null;
        enabled = false;
        // banners and responses are only dropped, not cleared, so references held elsewhere keep
        // their contents.
        banners = null;
        responses = null;
        // itemMap and settingsMap are cleared before being dropped, so outside holders of these
        // maps also see them empty.
        if (null != itemMap) {
            itemMap.clear();
            itemMap = null;
        }

        config = null;
        stcMode = GameConstants.ScreenTarget.STC_NULL;
        dictionaryMode = GameConstants.DictionaryType.DICTIONARY_NULL;
        locale = null;
        rfcMode = GameConstants.ConnectionChannel.RFC_NULL;
        currentBanner = null;
        if (null != settingsMap) {
            settingsMap.clear();
            settingsMap = null;
        }
        connector = null;
        adsController = null;
        history = null;
        // These GameConstants fields are static and so outlive this object; they are nulled here
        // so that no activity class reference is left after termination.
        GameConstants.mainActivityClass = null;
        GameConstants.gameBoardActivityClass = null;
        GameConstants.settingsActivityClass = null;
        GameConstants.chatActivityClass = null;
        GameConstants.dictionaryActivityClass = null;
        GameConstants.profileActivityClass = null;
        GameConstants.friendsActivityClass = null;
        GameConstants.archiveActivityClass = null;
        GameConstants.playLiveActivityClass = null;
        GameConstants.homeActivityClass = null;
        GameConstants.hostActivityClass = null;
        GameConstants.loginActivityClass = null;
        GameConstants.tutorialActivityClass = null;
        GameConstants.rackActivityClass = null;
        GameConstants.chatListActivityClass = null;
        GameConstants.achievementActivityClass = null;
        GameConstants.leaderboardActivityClass = null;
        GameConstants.feedbackActivityClass = null;
        GameConstants.aboutActivityClass = null;
        GameConstants.purchaseActivityClass = null;
        logger = null;
        // super.onTerminate runs after all state has been reset.
        super.onTerminate();
    }
}
