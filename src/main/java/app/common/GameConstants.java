package app.common;

import android.media.SoundPool;

import com.mirenor.Mirenor.R;

/**
 * The Class GameConstants
 */
public final class GameConstants {

    /**
     * board size
     */
    public static int boardSize;

    /**
     * rack size
     */
    public static int rackSize;

    /**
     * tile count
     */
    public static int tileCount;

    /**
     * timer seconds
     */
    public static int timerSeconds = 0;

    /**
     * density
     */
    public static float density = 0.0f;

    /**
     * scaled density
     */
    public static float scaledDensity = 0.0f;
    public static int cellPadding = 0;

    /**
     * thumbnail width
     */
    public static int thumbnailWidth = 240;

    /**
     * thumbnail height
     */
    public static int thumbnailHeight = 320;

    /**
     * default score text
     */
    public static String defaultScoreText = "0";

    /**
     * is auto-zoom on.
     */
    public static boolean isAutoZoomOn = true;

    /**
     * night mode
     */
    public static boolean isNightMode = false;

    /**
     * "move" counter
     */
    public static int moveCounter = 0;

    /**
     * selected position
     */
    public static int selectedPosition;

    /**
     * is pro version
     */
    public static boolean isProVersion = false;

    /**
     * is debug
     */
    public static boolean isDebugBuild = false;

    /**
     * Maximum name length.
     */
    public static int maxNameLength = 20;

    /**
     * Maximum chat length.
     */
    public static int maxChatLength = 12;

    /**
     * Maximum word length.
     */
    public static int maxWordLength = 35;

    /**
     * SOUND POOL
     */
    public static SoundPool soundPool = null;

    /**
     * main activity
     */
    public static Class<?> mainActivityClass = null;

    /**
     * game board activity
     */
    public static Class<?> gameBoardActivityClass = null;

    /**
     * settings activity
     */
    public static Class<?> settingsActivityClass = null;

    /**
     * chat activity
     */
    public static Class<?> chatActivityClass = null;

    /**
     * dictionary Activity
     */
    public static Class<?> dictionaryActivityClass = null;

    /**
     * profile Activity
     */
    public static Class<?> profileActivityClass = null;

    /**
     * friends Activity
     */
    public static Class<?> friendsActivityClass = null;

    /**
     * archive Activity
     */
    public static Class<?> archiveActivityClass = null;

    /**
     * share Activity
     */
    public static Class<?> shareActivityClass = null;

    /**
     * Tutorial Activity
     */
    public static Class<?> tutorialActivityClass = null;

    /**
     * Help Activity
     */
    public static Class<?> helpActivityClass = null;

    /**
     * Home Activity
     */
    public static Class<?> homeActivityClass = null;

    /**
     * About Activity
     */
    public static Class<?> aboutActivityClass = null;

    /**
     * Feedback Activity
     */
    public static Class<?> feedbackActivityClass = null;

    /**
     * Rack Activity
     */
    public static Class<?> rackActivityClass = null;

    /**
     * Achievement Activity
     */
    public static Class<?> achievementActivityClass = null;

    /**
     * Leaderboard Activity
     */
    public static Class<?> leaderboardActivityClass = null;

    /**
     * Statistics Activity
     */
    public static Class<?> statsActivityClass = null;

    /**
     * login Activity
     */
    public static Class<?> loginActivityClass = null;

    /**
     * host Activity
     */
    public static Class<?> hostActivityClass = null;

    /**
     * purchase Activity
     */
    public static Class<?> purchaseActivityClass = null;

    /**
     * chatList Activity
     */
    public static Class<?> chatListActivityClass = null;

    /**
     * play live Activity
     */
    public static Class<?> playLiveActivityClass = null;
    public static Class<?> mainMenuActivityClass = null;
    public static Class<?> newGameActivityClass = null;
    public static Class<?> usernameActivityClass = null;

    /**
     * Offline mode
     */
    public static boolean isOfflineMode = false;

    /**
     * First run
     */
    public static boolean isFirstRun = false;

    /**
     * Logged in
     */
    public static boolean isLoggedIn = false;

    /**
     * Is purchased
     */
    public static boolean isPurchased = false;

    /**
     * Maintenance mode
     */
    public static boolean isMaintenanceMode = false;

    /**
     * Application update
     */
    public static boolean isUpdateRequired = false;
    /**
     * Ads disabled
     */
    public static boolean isAdsDisabled = false;

    /**
     * site down message
     */
    public static String siteDownMessage = "Site is down for now";

    /**
     * message to show the user
     */
    public static String retryMessage = "Retry after one minute";

    /**
     * Primary account id.
     */
    public static String primaryAccountId = "3052170175_10159304749825176";

    /**
     * Secondary account id.
     */
    public static String secondaryAccountId = "3052170175_10159304748100176";
    /**
     * Holds built up messages
     */
    public static String pendingMessage = null;
    /**
     * Special Target Holder
     */
    public static String pendingTarget = null;
    /**
     * Move timeout
     */
    public static int moveTimeout = 0;
    /**
     * run counter
     */
    public static int runCount = 0;
    /**
     * network timeout
     */
    public static int networkTimeout = 0;
    /**
     * retry count
     */
    public static int retryCount = 0;

    /**
     * is notifications on.
     */
    public static boolean isNotificationsOn = false;

    /**
     * is sound on.
     */
    public static boolean isSoundOn = false;

    /**
     * is auto tile on.
     */
    public static boolean isAutoTileOn = false;

    /**
     * is pre-move validation on.
     */
    public static boolean isPreMoveValidation = false;

    /**
     * High priority notifications
     */
    public static boolean isHighPriorityOn = false;

    /**
     * Number of tiles left in the player's rack
     */
    public static int tilesLeft = 0;

    /**
     * game index
     */
    public static int gameIndex = 0;

    /**
     * player rating
     */
    public static int playerRating = 0;

    /**
     * score total
     */
    public static int scoreTotal = 0;

    /**
     * pass count
     */
    public static int passCount = 0;

    /**
     * word count
     */
    public static int wordCount = 0;

    /**
     * user token
     */
    public static String userToken = null;

    /**
     * is show meanings
     */
    public static boolean isShowMeanings = false;

    /**
     * is incoming chat on
     */
    public static boolean isIncomingChatOn = false;

    /**
     * is word of the day notification is on.
     */
    public static boolean isWordOfDayOn = false;

    /**
     * is display mode dark
     */
    public static boolean isDisplayModeDark = false;
    public static boolean reloadEmailStats = false;
    public static boolean reloadFbStats = false;
    public static boolean statsUpdated = false;
    public static boolean forceAutoScroll = false;
    public static boolean useScaledPadding = false;

    /**
     * store the user previous version code.
     */
    public static int lastVersionCode = 0;
    public static int scoreLimit = 0;

    /**
     * Tile background styles.
     */
    public enum TileStyle {
        /**
         * Each style carries a drawable resource id from R. Declaration order fixes ordinal() and
         * the order of values(), with TILE_GRAY at 0 and TILE_RED at 5. New styles belong at the
         * end if either of those is relied on.
         */
        TILE_GRAY(R.drawable.board_tile_grey),
        TILE_RACK(R.drawable.rack_tile),
        TILE_YELLOW(R.drawable.board_tile),
        TILE_BLUE(R.drawable.board_new_tile),
        TILE_ARCHIVE_BLUE(R.drawable.board_tile_blue),
        TILE_RED(R.drawable.board_tile_red_r);

        /**
         * Set once per constant during enum initialisation and final afterwards, so a style always
         * resolves to the same drawable id.
         */
        private final int value;

        /**
         * Enum constructors are implicitly private; only the constants declared above can call
         * this one.
         */
        TileStyle(int value) {
            this.value = value;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public int getValue() {
            // Returns the resource id, not a loaded Drawable. Turning it into an image still takes
            // a Resources lookup or a call such as setBackgroundResource.
            return this.value;
        }
    }

    /**
     * Tile Resources.
     */
    public static final int[] tileDrawables = {
            R.drawable.no_photo,
            R.drawable.a1,
            R.drawable.a2,
            R.drawable.a3,
            R.drawable.a4,
            R.drawable.a5,
            R.drawable.a6,
            R.drawable.a7,
            R.drawable.a8,
            R.drawable.a9,
            R.drawable.a10,
            R.drawable.a11,
            R.drawable.a12,
            R.drawable.a13,
            R.drawable.a14,
            R.drawable.a15,
            R.drawable.a16,
            R.drawable.a17,
            R.drawable.a18,
            R.drawable.a19,
            R.drawable.a20,
            R.drawable.a21,
            R.drawable.a22,
            R.drawable.a23,
            R.drawable.a24,
            R.drawable.a25,
            R.drawable.a26,
            R.drawable.a27,
            R.drawable.a28,
            R.drawable.a29,
            R.drawable.a30,
            R.drawable.a31,
            R.drawable.a32,
            R.drawable.a33,
            R.drawable.a34,
            R.drawable.a35,
            R.drawable.a36,
            R.drawable.a37,
            R.drawable.a38,
            R.drawable.a39,
            R.drawable.a40,
            R.drawable.a41,
            R.drawable.a42,
            R.drawable.a43,
            R.drawable.a44,
            R.drawable.a45,
            R.drawable.a46,
            R.drawable.a47,
            R.drawable.a48,
            R.drawable.a49,
            R.drawable.a50,
            R.drawable.a51,
            R.drawable.a52,
            R.drawable.a53,
            R.drawable.a54,
            R.drawable.a55,
            R.drawable.a56,
            R.drawable.a57,
            R.drawable.a58,
            R.drawable.a59,
            R.drawable.a60,
            R.drawable.a61,
            R.drawable.a62,
            R.drawable.a63,
            R.drawable.a64,
            R.drawable.a65,
            R.drawable.a66,
            R.drawable.a67,
            R.drawable.a68,
            R.drawable.a69,
            R.drawable.a70,
            R.drawable.a71,
            R.drawable.a72,
            R.drawable.a73,
            R.drawable.a74,
            R.drawable.a75,
            R.drawable.a76,
            R.drawable.a77,
            R.drawable.a78,
            R.drawable.a79,
            R.drawable.a80,
            R.drawable.a81,
            R.drawable.a82,
            R.drawable.a83,
            R.drawable.a84,
            R.drawable.a85,
            R.drawable.a86,
            R.drawable.a87,
            R.drawable.a88,
            R.drawable.a89,
            R.drawable.a90,
            R.drawable.a91,
            R.drawable.a92,
            R.drawable.a93,
            R.drawable.a94,
            R.drawable.a95,
            R.drawable.a96,
            R.drawable.a97,
            R.drawable.a98,
            R.drawable.a99,
            R.drawable.a100,
            R.drawable.a101,
            R.drawable.a102,
            R.drawable.a103,
            R.drawable.a104,
            R.drawable.a105,
            R.drawable.a106,
            R.drawable.a107,
    };

    /**
     * The Enum SaveMode
     */
    public enum SaveMode {

        /**
         * Saves local draft
         */
        MODE_SAVE,

        /**
         * deletes local draft
         */
        MODE_DELETE;

    }

    /**
     * The Enum ConnectionChannel
     */
    public enum ConnectionChannel {

        /**
         * REST full connection channel [NULL]
         */
        RFC_NULL,

        /**
         * REST full connection channel [Email GUI]
         */
        RFC_EG,

        /**
         * REST full connection channel [Facebook]
         */
        RFC_FB,

        /**
         * REST full connection channel [Robot]
         */
        RFC_AR,

        /**
         * REST full connection channel [Email check]
         */
        RFC_ECL,

        /**
         * REST full connection channel [Facebook check]
         */
        RFC_FCL;

    }

    /**
     * The Enum ScreenTarget
     */
    public enum ScreenTarget {

        /**
         * target [NULL]
         */
        STC_NULL,

        /**
         * target [Email+GUI]
         */
        STC_EG,

        /**
         * target [Facebook]
         */
        STC_FB,

        /**
         * target [Robot Main]
         */
        STC_ROBOT_MAIN,

        /**
         * target [Tutorial]
         */
        STC_TUTORIAL,

        /**
         * STC_ROBOT_LIST
         */
        STC_ROBOT_LIST;
    }

    /**
     * The Enum DictionaryType
     */
    public enum DictionaryType {

        /**
         * sow dictionary
         */
        DICTIONARY_SOW,

        /**
         * French dictionary
         */
        DICTIONARY_FR,

        /**
         * Italian dictionary
         */
        DICTIONARY_IT,

        /**
         * Twl dictionary
         */
        DICTIONARY_TWL,

        /**
         * no dictionary type
         */
        DICTIONARY_NULL;

    }

    /**
     * The Enum DictionaryCode
     */
    public enum DictionaryCode {

        /**
         * Dictionary codes
         */
        twl,
        /**
         * These constant names are lowercase, so name() gives the code text itself and valueOf()
         * accepts it. valueOf() is case-sensitive: valueOf("twl") returns twl, but valueOf("TWL")
         * throws IllegalArgumentException.
         */
        sow,
        /**
         * The order here differs from DictionaryType. twl has ordinal 0 here, while DICTIONARY_TWL
         * has ordinal 3, and sow is 1 here against 0 there. The two enums therefore cannot be
         * mapped onto each other by ordinal().
         */
        fr,
        /**
         * Nothing here matches DICTIONARY_NULL, so a DictionaryType holding that value has no
         * code.
         */
        it;

    }

    /**
     * The Enum GameMode
     */
    public enum GameMode {

        /**
         * Bot game mode
         */
        COMPUTER,

        /**
         * Solitaire mode
         */
        SOLITAIRE,

        /**
         * Pass&Play mode
         */
        PASS_N_PLAY;

    }

    /**
     * The Enum NetworkRequestType
     */
    public enum NetworkRequestType {

        /**
         * null request
         */
        REQ_NULL,
        /**
         * Register
         */
        REQ_NDREG,
        /**
         * Login
         */
        REQ_NDLGN,
        /**
         * Email validate
         */
        REQ_NDEMV,
    }

    /**
     * The Enum FacebookRequestType
     */
    public enum FacebookRequestType {

        /**
         * Facebook open session
         */
        FB_SESSIONS,
        /**
         * Facebook other
         */
        FB_OTHERS,
        /**
         * null request
         */
        FB_NULL;

    }

    /**
     * The Enum RobotLevel
     */
    public enum RobotLevel {

        /**
         * Robot level - Newbie
         */
        ROBOT_NEWBIE,

        /**
         * Robot level - Amateur
         */
        ROBOT_AMATEUR,

        /**
         * Robot level - Intermediate
         */
        ROBOT_INTERMEDIATE,

        /**
         * Robot level - Expert
         */
        ROBOT_EXPERT,

        /**
         * Robot level - champion
         */
        ROBOT_CHAMPION,

        /**
         * Robot level - Null
         */
        ROBOT_NULL;

    }

    /**
     * The Enum PreferenceKey
     */
    public enum PreferenceKey {

        /**
         * User settings file name
         */
        USER_SETTINGS_FILE_NAME,

        /**
         * Sound flag.
         */
        LEXPRO_FLG_BTN_SOUNDS,

        /**
         * Word of the day Notification flag.
         */
        LEXPRO_FLG_BTN_WORDOFDAY,

        /**
         * Numbered board flag
         */
        LEXPRO_FLG_NUM_BRD,

        /**
         * Tile placement flag
         */
        LEXPRO_FLG_AUTO_TILE_PLACE,

        /**
         * Auto-zoom flag.
         */
        LEXPRO_FLG_AUTO_ZOOM,

        /**
         * Archive list flag
         */
        LEXPRO_FLG_ARCHIVE_LIST,

        /**
         * First time stat screen flag
         */
        LEXPRO_FLG_FIRST_TIME_STAT_SCREEN,

        /**
         * First time move played flag
         */
        LEXPRO_FLG_FIRST_TIME_MOVE_PLAYED,

        /**
         * Facebook friend list permission flag.
         */
        LEXPRO_FLG_FACEBOOK_FRIENDLIST_PREMISSION,

        /**
         * first time host screen show (checked) .
         */
        LEXPRO_FLG_FIRST_TIME_HOST_SCREEN,
        /**
         * Default dictionary
         */
        LEXPRO_FLG_DICTIONARY,

        /**
         * Sound option for notifications
         */
        LEXPRO_FLG_NOTFY_SOUNDS,

        /**
         * Word meaning option
         */
        LEXPRO_FLG_WORDMEANING,

        /**
         * Dark/light display mode
         */
        LEXPRO_FLG_DISPLAY_MODE,

        /**
         * Enable pre move validation
         */
        LEXPRO_FLG_ENABLE_PRE_MOVE_VALIDATION,

        /**
         * Enable High priority notifications
         */
        LEXPRO_FLG_ENABLE_HIGH_PRIORITY_NOTIFICATIONS,

        /**
         * To ask use confirmation before submitting move
         */
        LEXPRO_FLG_ASK_TO_PLAY_SUBMIT,

        /**
         * Large device key
         */
        LEXPRO_LARGE_DEVICE,

        /**
         * Referrer details
         */
        LEXPRO_FLG_REFFERER,

        /**
         * New user played move
         */
        NEW_USER_PLAYED_MOVE,

        /**
         * User avatar store key
         */
        LEXPRO_EG_USER_AVATAR,

        /**
         * Email GUI user name store key
         */
        LEXPRO_EG_USER_NAME,

        /**
         * Email GUI user password store key
         */
        LEXPRO_EG_USER_PWD,

        /**
         * Email GUI user email id store key
         */
        LEXPRO_EG_USER_EMID,

        /**
         * Facebook user identifier store key
         */
        LEXPRO_FB_USER_ID,

        /**
         * Facebook user name store key
         */
        LEXPRO_FB_USER_NAME,

        /**
         * Facebook user token store key
         */
        LEXPRO_FB_USER_TOKEN,

        /**
         * Facebook Service Token store key
         */
        LEXPRO_SERVICE_FB_USER_TOKEN,

        /**
         * Friend finder store key
         */
        LEXPRO_FRIENDFINDER,

        /**
         * Facebook user token expire time store key.
         */
        LEXPRO_FB_USER_TOKEN_EXPIRE_TIME,

        /**
         * Quick play game data store key.
         */
        LEXPRO_QUICK_PLAY_GAME_DATA,

        /**
         * Game chat info store key.
         */
        LEXPRO_GAME_CHAT_INFO,

        /**
         * Review reminder store key.
         */
        LEXPRO_REVIW_REMINDER,

        /**
         * Video ad reminder store key.
         */
        LEXPRO_VIDEO_AD_REMINDER,

        /**
         * Facebook Image Delete time store key.
         */
        LEXPRO_FACEBOOK_IMAGE_DELETE_REMINDER,

        /**
         * Service info store key.
         */
        LEXPRO_SERVICE_INFO,
        /**
         * News feed info store key.
         */
        LEXPRO_NEWS_FEED_INFO,

        /**
         * Show app reminder in google play.
         */
        LEXPRO_GOOGLE_APP_REMINDER,

        /**
         * Show nudge reminder.
         */
        LEXPRO_NUDGE_REMINDER,

        /**
         * To keep track of first startup
         */
        LEXPRO_FLG_FIRST_TIME_PLAYED,

        /**
         * First time with no active games
         */
        LEXPRO_FLG_FIRST_TIME_NO_ACTIVE_GAMES,

        /**
         * First scroll tooltip
         */
        LEXPRO_FLG_FIRST_SCROLL_TOOLTIP,

        /**
         * GCM flag.
         */
        LEXPRO_FLG_GCM,

        /**
         * GCM pin.
         */
        LEXPRO_GCM_PIN,

        /**
         * board quick play.
         */
        LEXPRO_QUICK_BOARD,
        /**
         * Previous version code.
         */
        PREVIOUS_VERSION_CODE,

        /**
         * To show arrows tooltip on games list.
         */
        LEXPRO_SCROLL_DOWN_TIP,

        /**
         * Current move count of running games.
         */
        LEXPRO_FLG_SEND_MOVE_COUNT,

        /**
         * Last received admin notification
         */
        LEXPRO_ADMIN_NOTIFICATION_ID,

        /**
         * admin notification stop
         */
        LEXPRO_ADMIN_NOTIFICATION_STOP,

        /**
         * application run count
         */
        LEXPRO_APP_RUN_COUNT,

        /**
         * application updated
         */
        LEXPRO_APP_UPDATE,

        /**
         * Email GUI GUID.
         */
        LEXPRO_GUID,

        /**
         * Email GUI UUID.
         */
        LEXPRO_UUID,

        /**
         * Facebook GUID.
         */
        LEXPRO_FBGUID,

        /**
         * Facebook UUID.
         */
        LEXPRO_FBUUID,

        /**
         * Google sign-in userToken key
         */
        LEXPRO_GOOGLE_USER_TOKEN,

        /**
         * Google sign-in userId key
         */
        LEXPRO_GOOGLE_USER_ID,

        /**
         * Google sign-in userName key
         */
        LEXPRO_GOOGLE_USER_NAME,

        /**
         * Google sign-in user PhotoUrl key
         */
        LEXPRO_GOOGLE_PHOTO_URL,

        /**
         * ALTERNATE LOGIN.
         */
        LEXPRO_ALTERNATE_LOG_IN,

        /**
         * Tutorial key
         */
        LEXPRO_TUTORIAL,

        /**
         * host key My Host Dictionary
         */
        LEXPRO_MY_HOST_DIC,

        /**
         * host key My Host Type
         */
        LEXPRO_MY_HOST_TYPE,

        /**
         * host key LEXPRO_MY_HOST_SPEED
         */
        LEXPRO_MY_HOST_SPEED,
        /**
         * host key LEXPRO_MY_HOST_SPEED_LIVE
         */
        LEXPRO_MY_HOST_SPEED_LIVE,
        /**
         * host key LEXPRO_MY_HOST_PLAYERS_COUNT_LIVE
         */
        LEXPRO_MY_HOST_PLAYERS_COUNT_LIVE,

        /**
         * host key LEXPRO_MY_HOST_RATING_FROM
         */
        LEXPRO_MY_HOST_RATING_FROM,
        /**
         * host key LEXPRO_MY_HOST_RATING_TO
         */
        LEXPRO_MY_HOST_RATING_TO,
        /**
         * host key LEXPRO_MY_HOST_NOTE
         */
        LEXPRO_MY_HOST_NOTE,
        /**
         * play live key PLAY_LIVE_SETTINGS
         */
        PLAY_LIVE_SETTINGS,

        /**
         * play live key PLAY_LIVE_EMAIL
         */
        PLAY_LIVE_EMAIL,
        /**
         * play live key PLAY_LIVE_MESSAGE
         */
        PLAY_LIVE_MESSAGE,
        /**
         * play live key PLAY_LIVE_USERNAME
         */
        PLAY_LIVE_USERNAME,
        /**
         * host rating dialog shown
         */
        HOST_RATING_DIALOG_SHOW,

        /**
         * notification id key
         */
        NOTIFICATION_UUID,

        /**
         * Play ticket count
         */
        PLAY_LIVE_TICKET_COUNT,

        /**
         * Incoming chat setting
         */
        INCOMING_CHAT_SETTING,

        /**
         * Night mode key
         */
        LEXPRO_NIGHT_MODE;

    }

    /**
     * The Enum MessageType
     */
    public enum MessageType {

        /**
         * Facebook login alert
         */
        M_FACEBOOK,
        /**
         * Facebook login require alert
         */
        M_FACEBOOK_LOGIN_REQUIRE,
        /**
         * google login alert
         */
        M_GOOGLE,
        /**
         * Email login alert
         */
        M_MIRENOR,
        /**
         * offline login alert
         */
        M_PLAY_OFFLINE,
        /**
         * google play game services alert
         */
        M_GOOGLE_PLAY_GAME,
        /**
         * dialog to tap to view achievements
         */
        M_ACHIEVEMENTS,
        /**
         * share with contact alert
         */
        M_MIRENOR_SHARE_VIA_CONTACTS,
        /**
         * M_NULL sits mid-list with ordinal 8. Moving or removing it, or inserting anything before
         * it, changes ordinal() of every later constant, starting with M_ARCHIVE_LIST at 9.
         */
        M_NULL,
        /**
         * M Archive list
         */
        M_ARCHIVE_LIST,

        /**
         * M Tap to connect
         */
        M_TAP_TO_CONNECT,

        /**
         * M Maintenance
         */
        M_MAINTENANCE,
        /**
         * M PlayLive Type
         */
        M_PLAY_LIVE,
        /**
         * M_PLAY_GLOBAL_ID_GAME
         */
        M_PLAY_GLOBAL_ID_GAME,

    }

    /**
     * The Enum PurchaseStatusKey
     */
    public enum PurchaseStatusKey {

        /**
         * Ads purchase status key
         */
        AD_PURCHASE_STATUS

    }

    /**
     * The Enum BillingFeature
     */
    public enum BillingFeature {

        /**
         * app billing support
         */
        APP_BILLING_SUPPORT

    }


    /**
     * The Enum StoreType
     */
    public enum StoreType {

        /**
         * Google play store
         */
        GOOGLE("google"),

        /**
         * Amazon store
         */
        AMAZON("amazon");

        /**
         * Lowercase store text that differs from name(). GOOGLE gives "google", so
         * valueOf("google") throws IllegalArgumentException.
         */
        String value;

        StoreType(String value) {
            this.value = value;
        }

        /**
         * Returns the lowercase text, for example "amazon" for AMAZON.
         */
        public String getValue() {
            return value;
        }

    }


    /**
     * The Enum StatKey
     */
    public enum StatKey {

        /**
         * Total games played with robot
         */
        TOTAL_GAMES_PLAYED_VS_LEX_ROBOT,

        /**
         * Total games won with robot
         */
        TOTAL_GAMES_WON_VS_LEX_ROBOT,

        /**
         * Highest score achieved with robot
         */
        HIGHEST_SCORE_VS_LEX_ROBOT,

        /**
         * highest score achieved in solitaire mode.
         */
        HIGHEST_SCORE_IN_SOLITAIRE_MODE;
    }

    /**
     * The Enum AchievementState
     */
    public enum AchievementState {

        /**
         * list of all unlocked achievements.
         */
        UNLOCKED_ACHIEVEMENTS,

        /**
         * list of all displayed achievements.
         */
        ALREADY_DISPLAYED_ACHIEVEMENTS;
    }

    /**
     * The Enum GameServiceType
     */
    public enum GameServiceType {

        /**
         * achievements
         */
        ACHIEVEMENTS,

        /**
         * leaderboards
         */
        LEADERBOARDS;
    }

    /**
     * The Enum SettingKey
     */
    public enum SettingKey {

        /**
         * Go PRO to remove ads
         */
        GO_PRO_REMOVE_ADS("GO_PRO_REMOVE_ADS"),
        /**
         * Default dictionary
         */
        DEFAULT_DICTIONARY("Default Dictionary"),

        /**
         *Sounds
         */
        SOUNDS("Sounds"),

        /**
         * Notifications
         */
        NOTIFICATIONS("Notifications"),

        /**
         * Sound setting for notifications of new moves
         */
        MOVE_NOTIFICATION_SOUNDS("MOVE_NOTIFICATION_SOUNDS"),
        /**
         * Annotated board
         */
        ANNOTATED_BOARD("Annotated Board"),
        /**
         * Auto zoom
         */
        AUTO_ZOOM("Auto Zoom"),

        /**
         * Display mode
         */
        DISPLAY_MODE("Display_Mode"),

        /**
         * SHOW_RECENT_GAMES
         */
        SHOW_RECENT_GAMES("Show Recent Games"),
        /**
         * Use move submission preference
         */
        CONFIRM_MOVE_SUBMISSION("Confirm Move Before Sending"),

        /**
         * Word of the day notification is on
         */
        WORD_OF_THE_DAY("WORD_OF_THE_DAY"),

        /**
         * Auto tile placement
         */
        AUTOMATIC_TILE_PLACEMENT("Automatic Tile Placement"),

        /**
         * Enable pre move validation
         */
        ENABLE_PRE_MOVE_VALIDATION("Enable Pre-Move Validation"),

        /**
         * Enable High priority notifications
         */
        ENABLE_HIGH_PRIORITY_NOTIFICATIONS("Enable High Priority Notifications"),

        /**
         * Show word meanings
         */
        SHOW_WORD_MEANINGS("SHOW_WORD_MEANINGS"),

        /**
         * Enable incoming chat
         */
        ENABLE_INCOMING_CHAT("ENABLE_INCOMING_CHAT"),

        /**
         * Setting for Night mode
         */
        NIGHT_MODE_SETTING("Night Mode");


        /**
         * Labels are free text and match name() only for some keys. GO_PRO_REMOVE_ADS has the
         * label "GO_PRO_REMOVE_ADS", but DEFAULT_DICTIONARY has "Default Dictionary", so
         * valueOf(getValue()) throws IllegalArgumentException for that key. To find a key from its
         * label, scan values() and compare getValue().
         */
        String value;

        /**
         * Every label in this enum is distinct, which keeps a label-to-key lookup unambiguous. A
         * new key needs a label that is not already used.
         */
        SettingKey(String value) {
            this.value = value;
        }

        /**
         * Returns the label, not name(). For DISPLAY_MODE that is "Display_Mode", which differs in
         * case from the constant.
         */
        public String getValue() {
            return value;
        }

    }

    /**
     * XML orientation Modes
     */
    public enum OrientationMode {
        /**
         * name() yields these short uppercase forms, and the declaration order gives AUTO, PORT
         * and LAND ordinals 0, 1 and 2.
         */
        AUTO,
        PORT,
        LAND
    }

    /**
     * The Enum BoardView
     */
    public enum BoardView {

        /**
         * Rack
         */
        RACK,

        /**
         * Board
         */
        BOARD,

        /**
         * GUI board
         */
        GAMEBOARD;
    }

    /**
     * The Enum MoveMode
     */
    public enum MoveMode {

        /**
         * Move mode - place on board
         */
        MODE_PLACE_ON_BOARD,

        /**
         * Move mode - place on rack
         */
        MODE_PLACE_ON_RACK,

        /**
         * Move mode - pass
         */
        MODE_PASS;
    }

    /**
     * The Enum ShareType
     */
    public enum ShareType {

        /**
         * Game board
         */
        GAME_BOARD,

        /**
         * GAME CHAT
         */
        GAME_CHAT,

        /**
         * GAME PROGRESS
         */
        PROGRESS_COMPLETE,

        /**
         * share app directly
         */
        DIRECT,

        /**
         * SHARE VIA EMAIL
         */
        VIA_EMAIL;

    }

    /**
     * The Enum GameEndReason
     */
    public enum GameEndReason {

        /**
         * Default game end reason.
         */
        NO_REASON("No reason"),

        /**
         * On resigning game.
         */
        RESIGN("Resign"),

        /**
         * Continuous move.
         */
        NORMAL("Continuous move"),

        /**
         * Three passes or swaps in a row.
         */
        ZERO_SCORE_MOVES("3 passes/swaps in a row");

        /**
         * Label text that differs from name() for every constant; NORMAL, for example, gives
         * "Continuous move".
         */
        String value;

        /**
         * GameEndType declares RESIGN, NORMAL and ZERO_SCORE_MOVES under the same names, so
         * GameEndType.valueOf(reason.name()) converts those three. NO_REASON has no counterpart
         * there, and that conversion throws IllegalArgumentException for it.
         */
        GameEndReason(String value) {
            this.value = value;
        }

        /**
         * ZERO_SCORE_MOVES returns "3 passes/swaps in a row" here but "3 passes in a row" from
         * GameEndType. The two labels for the same constant name are not interchangeable.
         */
        public String getValue() {
            return value;
        }

    }

    /**
     * The Enum GameEndType
     */
    public enum GameEndType {

        /**
         * On resigning game.
         */
        RESIGN("Resign"),

        /**
         * Continuous move.
         */
        NORMAL("Continuous move"),

        /**
         * Three passes in a row.
         */
        ZERO_SCORE_MOVES("3 passes in a row");

        /**
         * GameEndType holds the same constants as GameEndReason without NO_REASON, so every
         * ordinal is one lower. RESIGN is 0 here and 1 in GameEndReason.
         */
        String value;

        GameEndType(String value) {
            this.value = value;
        }

        /**
         * Returns the label, not name(); ZERO_SCORE_MOVES yields "3 passes in a row".
         */
        public String getValue() {
            return value;
        }

    }

    /**
     * The Enum AlertType
     */
    public enum AlertType {

        /**
         * start new game with opponent friend
         */
        START_NEW_GAME_WITH_OPPONENT,

        /**
         * play now OR first move.
         */
        PLAY_NOW_OR_FIRST_MOVE_ALERT,


        /**
         * Play Live Join OR REMATCH.
         */
        LIVE_GAME_JOIN_OR_REMATCH,

        /**
         * Play Live Join Game for 3/4 players.
         */
        THREE_FOUR_PLAYER_JOIN;

    }

    /**
     * The Enum LoginProvider
     */
    public enum LoginProvider {

        /**
         * Google login provider.
         */
        GOOGLE,

        /**
         * Regular login provider.
         */
        MIRENOR_DOT_COM;

    }

    /**
     * The Enum ServerErrorCode
     */
    public enum ServerErrorCode {

        /**
         * Version update
         */
        VERSION_UPDATE("1208"),

        /**
         * Invalid game
         */
        INVALID_GAME("1039"),

        /**
         * Invalid word
         */
        INVALID_WORD("1050");

        /**
         * Codes are held as strings, so a match is a String comparison against getValue(). An int
         * 1208, or text with surrounding spaces, will not equal the value of VERSION_UPDATE.
         */
        String value;

        /**
         * Each code is distinct. valueOf() takes the constant name, not the code, so finding a
         * constant from a code means scanning values().
         */
        ServerErrorCode(String value) {
            this.value = value;
        }

        /**
         * Returns the code text, for example "1039" for INVALID_GAME.
         */
        public String getValue() {
            return value;
        }

    }

    /**
     * The Enum DictionaryState
     */
    public enum DictionaryState {

        /**
         * Declared in loading order, so ordinals run 0, 1, 2 from DIC_NULL to DIC_LOADED. Any
         * ordinal() or compareTo() check depends on keeping that order.
         */
        DIC_NULL,
        DIC_LOADING,
        DIC_LOADED
    }

    /**
     * Delay options
     */
    public static final int[] delayMillisOptions = new int[]{
            600, 700, 800, 900,
            1000, 1100, 1200, 1300, 1400,
            1500, 1600, 1700, 1800, 1900,
            2000, 2100, 2200, 2300, 2400,
            2500, 2600, 2700, 2800, 2900,
            3000, 3100, 3200, 3300, 3400,
            3500, 3600, 3700, 3800, 3900,
            4000, 4100, 4200, 4300, 4400,
            4500, 4600, 4700, 4800, 4900, 5000
    };

    /**
     * Time limit options.
     */
    public static final int[] timeLimitMinutes = new int[]{
            1, 3, 5, 7, 10,
            15, 20, 30, 60
    };

    /**
     * The Interface Theme Modes
     */
    public enum ThemeMode {

        /**
         * Automatically switch to light/dark mode according to device settings.
         */
        Auto,

        /**
         * Always force light mode.
         */
        Light,

        /**
         * Always force dark mode.
         */
        Dark;

    }
}
