/*
 * Keeps the app's preferences, first-run flags, counters, login identities and host-game options
 * in memory, backed by one private SharedPreferences file, and plays the game's sound effects and
 * a looping time warning. Most setters write through at once. Avatar, user name, password, email
 * id, chat info and quick-play data are different: their setters only cache, and the values reach
 * the file when saveUserCredentials, saveAvatar, saveGameChatInfo or saveQuickPlayGameData runs
 * afterwards. setSettingByKey, putBoolean and setMyHostRatingByKey pick the field to change by
 * comparing the key with PreferenceKey names. Sound IDs loaded into the shared pool are kept in
 * static GameConstants fields and passed back to playSound.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.format.DateUtils;

import com.mirenor.Mirenor.R;

import app.common.GameConstants;

/**
 * Holds every user preference, flag, counter and stored identity, loaded once from a private
 * preference file in the constructor. Getters return the cached fields, except getServiceInfo and
 * isRatingHintHidden. Persisting setters update the field and then call commit(), which writes
 * synchronously on the calling thread; its result is ignored. The constructor also builds the
 * shared SoundPool held in GameConstants.
 */
public class GameSettings {
	
	/**
	 * Used to open the preference file, load sounds into the pool, fetch the audio service and
	 * create the warning player; playSound returns early when it is null.
	 */
	private Context context = null;
	
	/**
	 * Assigned in the constructor before any read or write. Each persisting method builds its own
	 * Editor from it, so each commit writes only the keys that method put.
	 */
	private SharedPreferences prefs = null;
	
    /**
     * The initializers below double as defaults: the constructor passes each field's current value
     * as the fallback of its prefs read, so a key never stored leaves that value in place.
     */
    private boolean soundsEnabled = true;
    private boolean numBoardEnabled = true;
    private boolean autoTilePlace = true;
    private boolean preMoveValidation = true;
    private boolean highPriorityNotifications = false;
    private boolean autoZoom = false;
    private boolean archiveList = true;
    private boolean firstTimePlayed = true; 
    private boolean firstTimeNoActiveGames = true;
    private boolean unusedFlag = false;
    private boolean firstScrollTooltip = true;
    private boolean gcmEnabled = false;
    private boolean notifySounds = true;
    private boolean quickBoard = true;
    private boolean referrer = true;
    private boolean wordMeaning = true;
    private boolean askToPlaySubmit = false;
    private boolean largeDevice = false;
    private boolean firstTimeStatScreen = true;
    private boolean firstTimeMovePlayed = true;
    private boolean facebookFriendlistPermission = true;
    private boolean appUpdate = true;
    private boolean hostRatingDialogShow = false;
    private boolean newUserPlayedMove = false;
    	
	
    private String avatar = "16";
    private String userName = null;
    private String userPwd = null;
    private String userEmid = null;
    /**
     * Stored as an OrientationMode name; getDisplayMode can return PORT instead without changing
     * it.
     */
    private String displayMode = GameConstants.OrientationMode.AUTO.name();
    /**
     * Loaded from LEXPRO_FLG_DICTIONARY and changed through setSettingByKey; its initializer also
     * seeds myHostDic below.
     */
    private String dictionary = new String("twl");
    /**
     * Stored as a ThemeMode name. isDarkMode treats any value other than Light as dark, and while
     * the run count is 0 the constructor replaces it with Auto.
     */
    private String nightMode = GameConstants.ThemeMode.Light.name();
    private String quickPlayGameData = null;
    /**
     * Cached by setGameChatInfo, written only by saveGameChatInfo and returned by getConfigString.
     */
    private String gameChatInfo = new String("*,0");
    private String newsFeedInfo = "0";
    private String unusedString = null;
    private String friendFinder = null;
    /**
     * Pipe-separated list read in the constructor and split into scrollTipFlags; the default holds
     * eight entries.
     */
    private String scrollDownTip = "T|T|T|T|T|T|T|T";

    /**
     * Reminder times default to 0 when never stored; of these, only facebookImageDeleteReminder is
     * set by a method here, as an epoch-millisecond time.
     */
    private long reviewReminder = 0;
    private long videoAdReminder = 0;
    private long facebookImageDeleteReminder = 0;
    private long googleAppReminder = 0;
    private long nudgeReminder = 0;
    
	/**
	 * getServiceInfo reads the file rather than this field, which serves only as its fallback.
	 */
	private int serviceInfo = 0;
    private int previousVersionCode = 0;
    /**
     * A counter, not a flag: setTableHintShown adds one per call and isTableHintPending compares
     * it with 2.
     */
    private int firstTimeHostScreen = 0;
    /**
     * Counter raised by markSettingsHintShown and compared with 3 in shouldShowSettingsHint.
     */
    private int sendMoveCount = 0;
    /**
     * Raised by incrementAppRunCount until it reaches 11; while it is 0 the constructor resets
     * night mode to Auto.
     */
    private int appRunCount = 0;
    /**
     * Matches the split of the default scrollDownTip, so the array keeps eight entries when the
     * stored string is null or empty.
     */
    private String[] scrollTipFlags = new String[] { "T", "T", "T", "T", "T", "T", "T", "T"}; 

  
    
    private String unlockedAchievements = null;
    private String alreadyDisplayedAchievements = null;
    
    private int totalGamesPlayedVsRobot = 0;
    private int totalGamesWonVsRobot = 0;
    private int highestScoreVsRobot = 0;
    private int highestScoreSolitaire = 0;
    
    private boolean adPurchased = false;
    private String guid = null;
    private String uuid = null;
    private String fbGuid = null;
    private String fbUuid = null;
    private String googleUserToken = null;
    private String googleUserId = null;
    private String googleUserName = null;
    private String alternateLogIn = null;
    private String googlePhotoUrl = null;
	
    private boolean versionUpgrade = false;
    private String inviteSenderUserName = null;
    private String incomingChatSetting = "n";
    
    private boolean appInviteGamePlayed = false;
    private boolean fbTokenExpireAction = false;
    
    /**
     * The default range runs from index 0 to the last index of GameConstants.delayMillisOptions;
     * with five options it would be 0 to 4. setMyHostRatingByKey changes either end.
     */
    private int myHostRatingFrom = 0;
    private int myHostRatingTo = GameConstants.delayMillisOptions.length-1;
    private String myHostSpeedLive = "4";
    private String myHostSpeed = "f";
    private String myHostNote = "";
    /**
     * Field initializers run in declaration order, so this copies dictionary's initial "twl", not
     * the value the constructor later loads from prefs.
     */
    private String myHostDic = dictionary;
    private String myHostPlayersCountLive = "2";

    /** The media player that plays warning sounds. */
    public MediaPlayer warningPlayer = null;
    
    /**
     * Reads the keys with each field as fallback, applies the first-run night mode, parses the
     * scroll tips, rebuilds the sound pool, then loads achievements, stats, purchase state,
     * identities and host options. prefs must be assigned first because the first-run branch
     * writes through setSettingByKey. Building another instance releases and replaces the
     * SoundPool that GameConstants already holds.
     */
    public GameSettings(Context context) {
    	this.context = context;
		
		// The file name is the PreferenceKey constant's name string; MODE_PRIVATE keeps the file
		// to this app.
		prefs = context.getSharedPreferences(GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(),
                Activity.MODE_PRIVATE);
    	
		soundsEnabled  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_BTN_SOUNDS.name(),
                                        soundsEnabled);
		numBoardEnabled  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_NUM_BRD.name(),
                numBoardEnabled);
        autoTilePlace  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_AUTO_TILE_PLACE.name(),
                autoTilePlace);
        preMoveValidation = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_ENABLE_PRE_MOVE_VALIDATION.name(),
                preMoveValidation);
        highPriorityNotifications = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_ENABLE_HIGH_PRIORITY_NOTIFICATIONS.name(),
                highPriorityNotifications);
        autoZoom  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_AUTO_ZOOM.name(),
                autoZoom);
        dictionary  = prefs.getString(GameConstants.PreferenceKey.LEXPRO_FLG_DICTIONARY.name(),
                dictionary);
        archiveList  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_ARCHIVE_LIST.name(),
                archiveList);
        firstTimeStatScreen  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_STAT_SCREEN.name(),
                firstTimeStatScreen);
        firstTimeMovePlayed  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_MOVE_PLAYED.name(),
                firstTimeMovePlayed);
		facebookFriendlistPermission = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FACEBOOK_FRIENDLIST_PREMISSION.name(),
                facebookFriendlistPermission);
		incomingChatSetting = prefs.getString(GameConstants.PreferenceKey.INCOMING_CHAT_SETTING.name(),
                incomingChatSetting);
        avatar = prefs.getString(GameConstants.PreferenceKey.LEXPRO_EG_USER_AVATAR.name(), avatar);
        userName  = prefs.getString(GameConstants.PreferenceKey.LEXPRO_EG_USER_NAME.name(),
                userName);
        userPwd  = prefs.getString(GameConstants.PreferenceKey.LEXPRO_EG_USER_PWD.name(),
                userPwd);
        userEmid  = prefs.getString(GameConstants.PreferenceKey.LEXPRO_EG_USER_EMID.name(),
                userEmid);
    	quickPlayGameData = prefs.getString(GameConstants.PreferenceKey.LEXPRO_QUICK_PLAY_GAME_DATA.name(),
                quickPlayGameData);
    	gameChatInfo = prefs.getString(GameConstants.PreferenceKey.LEXPRO_GAME_CHAT_INFO.name(),
                gameChatInfo);
    	sendMoveCount = prefs.getInt(GameConstants.PreferenceKey.LEXPRO_FLG_SEND_MOVE_COUNT.name(),
                sendMoveCount);
        reviewReminder = prefs.getLong(GameConstants.PreferenceKey.LEXPRO_REVIW_REMINDER.name(),
                reviewReminder);
        videoAdReminder = prefs.getLong(GameConstants.PreferenceKey.LEXPRO_VIDEO_AD_REMINDER.name(),
                videoAdReminder);
        googleAppReminder = prefs.getLong(GameConstants.PreferenceKey.LEXPRO_GOOGLE_APP_REMINDER.name(),
                googleAppReminder);
        nudgeReminder = prefs.getLong(GameConstants.PreferenceKey.LEXPRO_NUDGE_REMINDER.name(),
                nudgeReminder);
        facebookImageDeleteReminder = prefs.getLong(GameConstants.PreferenceKey.LEXPRO_FACEBOOK_IMAGE_DELETE_REMINDER.name(),
                facebookImageDeleteReminder);
        firstTimeHostScreen  = prefs.getInt(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_HOST_SCREEN.name(),
                firstTimeHostScreen);
    	serviceInfo = prefs.getInt(GameConstants.PreferenceKey.LEXPRO_SERVICE_INFO.name(),
                serviceInfo);
        newsFeedInfo = prefs.getString(GameConstants.PreferenceKey.LEXPRO_NEWS_FEED_INFO.name(),
                newsFeedInfo);
        firstTimePlayed  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_PLAYED.name(),
                firstTimePlayed);
        firstTimeNoActiveGames = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_NO_ACTIVE_GAMES.name(),
                firstTimeNoActiveGames);
        firstScrollTooltip  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_SCROLL_TOOLTIP.name(),
                firstScrollTooltip);
        gcmEnabled  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_GCM.name(),
                gcmEnabled);
        notifySounds  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_NOTFY_SOUNDS.name(),
                notifySounds);
        // The literal true matches the field default. supportsAds is the only method shown that
        // turns it off.
        referrer  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_REFFERER.name(),
                true);
        newUserPlayedMove = prefs.getBoolean(GameConstants.PreferenceKey.NEW_USER_PLAYED_MOVE.name(),
                newUserPlayedMove);
        friendFinder = prefs.getString(GameConstants.PreferenceKey.LEXPRO_FRIENDFINDER.name(),
                friendFinder);
        previousVersionCode = prefs.getInt(GameConstants.PreferenceKey.PREVIOUS_VERSION_CODE.name(),
                previousVersionCode);
        quickBoard  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_QUICK_BOARD.name(),
                quickBoard);
        wordMeaning  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_WORDMEANING.name(),
                wordMeaning);
        displayMode = prefs.getString(GameConstants.PreferenceKey.LEXPRO_FLG_DISPLAY_MODE.name(),
                displayMode);
    	largeDevice  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_LARGE_DEVICE.name(),
                largeDevice);
        askToPlaySubmit  = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_ASK_TO_PLAY_SUBMIT.name(),
                askToPlaySubmit);
        scrollDownTip  = prefs.getString(GameConstants.PreferenceKey.LEXPRO_SCROLL_DOWN_TIP.name(),
                scrollDownTip);
        appRunCount = prefs.getInt(GameConstants.PreferenceKey.LEXPRO_APP_RUN_COUNT.name(), appRunCount);
        // While the stored run count is 0, every construction rewrites night mode to Auto and
        // commits it, so isDarkMode returns true. Once incrementAppRunCount has stored 1 or more,
        // the saved choice is loaded instead.
        if (appRunCount == 0) {
            setSettingByKey(GameConstants.PreferenceKey.LEXPRO_NIGHT_MODE.name(), GameConstants.ThemeMode.Auto.name());
        }
        else{
            nightMode = prefs.getString(GameConstants.PreferenceKey.LEXPRO_NIGHT_MODE.name(),
                    nightMode);
        }
        appUpdate = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_APP_UPDATE.name(), appUpdate);

        // Splitting is skipped for null or empty text, leaving the eight default flags. The pipe
        // is escaped because split takes a regular expression, where a bare | would split between
        // every character.
        if(scrollDownTip != null && scrollDownTip.length() > 0){
        	scrollTipFlags = scrollDownTip.split("\\|");
        }

        loadSounds();
        
        // Achievement lists are kept as single strings under AchievementState names and stay null
        // when never saved.
        unlockedAchievements = prefs.getString(GameConstants.AchievementState.UNLOCKED_ACHIEVEMENTS.name(), unlockedAchievements);
        alreadyDisplayedAchievements = prefs.getString(GameConstants.AchievementState.ALREADY_DISPLAYED_ACHIEVEMENTS.name(), alreadyDisplayedAchievements);
        
        // Robot and solitaire stats default to 0 and change only through their setters, each of
        // which commits at once.
        totalGamesPlayedVsRobot = prefs.getInt(GameConstants.StatKey.TOTAL_GAMES_PLAYED_VS_LEX_ROBOT.name(),
                totalGamesPlayedVsRobot);
        totalGamesWonVsRobot = prefs.getInt(GameConstants.StatKey.TOTAL_GAMES_WON_VS_LEX_ROBOT.name(),
                totalGamesWonVsRobot);
        highestScoreVsRobot = prefs.getInt(GameConstants.StatKey.HIGHEST_SCORE_VS_LEX_ROBOT.name(),
                highestScoreVsRobot);
        highestScoreSolitaire = prefs.getInt(GameConstants.StatKey.HIGHEST_SCORE_IN_SOLITAIRE_MODE.name(),
                highestScoreSolitaire);        
        adPurchased = prefs.getBoolean(GameConstants.PurchaseStatusKey.AD_PURCHASE_STATUS.name(),
                adPurchased);
        guid = prefs.getString(GameConstants.PreferenceKey.LEXPRO_GUID.name(),
                guid);
        uuid = prefs.getString(GameConstants.PreferenceKey.LEXPRO_UUID.name(),
                uuid);
        fbGuid = prefs.getString(GameConstants.PreferenceKey.LEXPRO_FBGUID.name(),
                fbGuid);
        fbUuid = prefs.getString(GameConstants.PreferenceKey.LEXPRO_FBUUID.name(),
                fbUuid);
        googleUserToken = prefs.getString(GameConstants.PreferenceKey.LEXPRO_GOOGLE_USER_TOKEN.name(),
                googleUserToken);
        googleUserId = prefs.getString(GameConstants.PreferenceKey.LEXPRO_GOOGLE_USER_ID.name(),
                googleUserId);
        googleUserName = prefs.getString(GameConstants.PreferenceKey.LEXPRO_GOOGLE_USER_NAME.name(),
                googleUserName);
        alternateLogIn = prefs.getString(GameConstants.PreferenceKey.LEXPRO_ALTERNATE_LOG_IN.name(),
                alternateLogIn);
        googlePhotoUrl = prefs.getString(GameConstants.PreferenceKey.LEXPRO_GOOGLE_PHOTO_URL.name(),
                googlePhotoUrl);
        
        // These keys are literal strings, not PreferenceKey names. Three of them are also written
        // by setPendingInvite, setInviteHandled and setFbTokenExpireAction, so renaming a key
        // means changing it in both places.
        versionUpgrade = prefs.getBoolean("is_version_upgrade",
                versionUpgrade);
        inviteSenderUserName = prefs.getString("app_invite_sender_user_name",
                inviteSenderUserName);
        appInviteGamePlayed = prefs.getBoolean("app_invite_game_played",
                appInviteGamePlayed);
        fbTokenExpireAction = prefs.getBoolean("fb_token_expire_action",
                fbTokenExpireAction);
        hostRatingDialogShow = prefs.getBoolean(GameConstants.PreferenceKey.HOST_RATING_DIALOG_SHOW.name(),
                hostRatingDialogShow);

        myHostRatingFrom = prefs.getInt(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_FROM.name(),
                myHostRatingFrom);
        // Falls back to the last-index default computed in the field initializer.
        myHostRatingTo = prefs.getInt(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_TO.name(),
                myHostRatingTo);
        myHostSpeedLive = prefs.getString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED_LIVE.name(),
                myHostSpeedLive);
        myHostPlayersCountLive = prefs.getString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_PLAYERS_COUNT_LIVE.name(),
                myHostPlayersCountLive);
        myHostSpeed = prefs.getString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED.name(),
                myHostSpeed);
        myHostNote = prefs.getString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_NOTE.name(),
                myHostNote);
        myHostDic = prefs.getString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_DIC.name(),
                myHostDic);

    }
    
    /**
     * Releases the old pool first, so only one SoundPool is live. It then creates a pool that
     * plays at most two streams at once on the music stream and stores each returned sound ID in a
     * GameConstants field for playSound to receive as soundType. load returns before decoding
     * finishes, so a sound requested right after construction may not play.
     */
    private void loadSounds() {
        releaseSoundPool();
        GameConstants.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        GameConstants.lastVersionCode = GameConstants.soundPool.load(context, R.raw.shuffle, 1);
        GameConstants.runCount = GameConstants.soundPool.load(context, R.raw.clear, 3);
        GameConstants.moveTimeout = GameConstants.soundPool.load(context, R.raw.error, 1);
        GameConstants.gameIndex = GameConstants.soundPool.load(context, R.raw.invalid_word, 1);
        GameConstants.scoreTotal = GameConstants.soundPool.load(context, R.raw.place_tile, 1);
        GameConstants.playerRating = GameConstants.soundPool.load(context, R.raw.tile_placing, 1);
        GameConstants.tilesLeft = GameConstants.soundPool.load(context, R.raw.button_touch, 1);
        GameConstants.passCount = GameConstants.soundPool.load(context, R.raw.word_success, 1);
        GameConstants.wordCount = GameConstants.soundPool.load(context, R.raw.opp_word_success, 1);
        GameConstants.retryCount = GameConstants.soundPool.load(context, R.raw.bingo, 1);
        GameConstants.networkTimeout = GameConstants.soundPool.load(context, R.raw.game_start, 1);
        GameConstants.moveCounter = GameConstants.soundPool.load(context, R.raw.new_message, 1);
        GameConstants.scoreLimit = GameConstants.soundPool.load(context, R.raw.incoming_challenge, 1);
    }

	public int getHighestScoreVsLexRobot() {
		return highestScoreVsRobot;
	}

	/**
	 * Writes whatever setGameChatInfo last cached, or the loaded value; call it after
	 * setGameChatInfo for a change to survive a restart.
	 */
	public void saveGameChatInfo() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.PreferenceKey.LEXPRO_GAME_CHAT_INFO.name(), gameChatInfo);
    	editor.commit();
	}
	
	public String getHostDictionary() {
		return myHostDic;
	}
	
	/**
	 * One-way: no method here sets the flag back to false.
	 */
	public void markNewUserPlayedMove() {
		newUserPlayedMove = true;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.NEW_USER_PLAYED_MOVE.name(), newUserPlayedMove);
    	editor.commit();
	}
	
	public String getHostNote() {
		return myHostNote;
	}
	
	/**
	 * Pairs with setQuickPlayGameData, which only caches. A null value removes the stored key,
	 * because putString with null acts as a remove.
	 */
	public void saveQuickPlayGameData(){
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.PreferenceKey.LEXPRO_QUICK_PLAY_GAME_DATA.name(), quickPlayGameData);
    	editor.commit();
    }
	
	public int getMyHostRatingTo() {
		return myHostRatingTo;
	}
	
	/**
	 * Commits false, so later instances that load the file also see it off; applyThemeSetting
	 * returns this flag.
	 */
	public void supportsAds(){
		referrer = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_REFFERER.name(), referrer);
    	editor.commit();
	}
	
	public int getMyHostRatingFrom() {
		return myHostRatingFrom;
	}
	
	/**
	 * Adds to the cached count, which started from the stored value at construction, and commits
	 * the new total.
	 */
	public void markSettingsHintShown() {
		sendMoveCount = sendMoveCount + 1; 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GameConstants.PreferenceKey.LEXPRO_FLG_SEND_MOVE_COUNT.name(), sendMoveCount);
    	editor.commit();
	}
	
	public String getHostSpeedLive() {
		return myHostSpeedLive;
	}
	
	public String getHostPlayersCountLive() {
		return myHostPlayersCountLive;
	}
	
	/**
	 * The value is written to the file, which getServiceInfo reads back; isNotificationEnabled
	 * treats anything above 0 as on.
	 */
	public void setPinStatus(int serviceInfo) {
		SharedPreferences.Editor editor = prefs.edit();
		this.serviceInfo = serviceInfo;
		editor.putInt(GameConstants.PreferenceKey.LEXPRO_SERVICE_INFO.name(), this.serviceInfo);
    	editor.commit();
	}
	
	public String getNightMode() {
		return nightMode;
	}
	
	public void setPreviousVersionCode(int previousVersionCode) {
		this.previousVersionCode = previousVersionCode;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GameConstants.PreferenceKey.PREVIOUS_VERSION_CODE.name(), this.previousVersionCode);
    	editor.commit();
	}
	
	public String getMyHostSpeed() {
		return myHostSpeed;
	}

	public void setWordMeaning(boolean wordMeaning) {
		this.wordMeaning = wordMeaning;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_WORDMEANING.name(), this.wordMeaning);
    	editor.commit();
	}
	
	public boolean isNotifySoundsOn() {
		return notifySounds;
	}

	/**
	 * Also flips canShowAds and lets getDisplayMode return the stored mode instead of forcing
	 * PORT.
	 */
	public void setAdFree(boolean adPurchased) {
		this.adPurchased = adPurchased;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PurchaseStatusKey.AD_PURCHASE_STATUS.name(), this.adPurchased);
    	editor.commit();
	}
	
	public boolean isNewUserPlayedMove() {
		return newUserPlayedMove;
	}
	
	public void setAlreadyDisplayedAchievements(String alreadyDisplayedAchievements) {
		this.alreadyDisplayedAchievements = alreadyDisplayedAchievements;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.AchievementState.ALREADY_DISPLAYED_ACHIEVEMENTS.name(), this.alreadyDisplayedAchievements);
    	editor.commit();
	}
	
	/**
	 * Returns the referrer flag that supportsAds clears, not a theme value.
	 */
	public boolean applyThemeSetting() {
		return referrer;
	}

	/**
	 * The Boolean argument is unboxed on assignment, so null throws NullPointerException before
	 * anything is written.
	 */
	public void setInviteHandled(Boolean appInviteGamePlayed) {
		this.appInviteGamePlayed = appInviteGamePlayed;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("app_invite_game_played", this.appInviteGamePlayed);
    	editor.commit();
	}

	/**
	 * Reads the file on each call with the cached field as fallback, so it reflects a value
	 * committed through another instance of this class.
	 */
	public int getServiceInfo() {
		return prefs.getInt(GameConstants.PreferenceKey.LEXPRO_SERVICE_INFO.name(), serviceInfo);
	}

	public void setLoginType(String alternateLogIn) {
		this.alternateLogIn = alternateLogIn;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.PreferenceKey.LEXPRO_ALTERNATE_LOG_IN.name(), this.alternateLogIn);
    	editor.commit();
		
	}
	
	public int getTotalGamesPlayedVsRobot() {
		return totalGamesPlayedVsRobot;
	}
	
	/**
	 * Only caches; saveUserCredentials writes it, while hasUserCredentials and hasGoogleLogin read
	 * the cached field. setUserName and setUserPwd work the same way.
	 */
	public void setUserEmid(String userEmid) {
		this.userEmid = userEmid;
	}
	
	public int getTotalGamesWonVsRobot() {
		return totalGamesWonVsRobot;
	}
	
	/**
	 * Resets to "16" first, then accepts the argument only if it is non-null, non-empty and not
	 * the text "null" in any case. For example, setAvatar("NULL") or setAvatar("") leaves "16".
	 * The value reaches the file only through saveAvatar or saveUserCredentials.
	 */
	public void setAvatar(String avatar) {
		this.avatar = "16";
    	if(avatar != null && !avatar.equalsIgnoreCase("") && !avatar.equalsIgnoreCase("null"))
    	{
            this.avatar  = avatar;
    	}
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUnlockedAchievements() {
		return unlockedAchievements;
	}
	
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	
	public int getPreviousVersionCode() {
		return previousVersionCode;
	}
	
	public void setHighPriority(boolean enabled) {
        highPriorityNotifications = enabled;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_ENABLE_HIGH_PRIORITY_NOTIFICATIONS.name(), highPriorityNotifications);
    	editor.commit();
    }
	
	public boolean isWordMeaningOn() {
		return wordMeaning;
	}
	
	/**
	 * Same unboxing rule as setInviteHandled: a null argument throws before the field or file
	 * changes.
	 */
	public void setFbTokenExpireAction(Boolean fbTokenExpireAction) {
		this.fbTokenExpireAction = fbTokenExpireAction;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("fb_token_expire_action", this.fbTokenExpireAction);
    	editor.commit();
	}
	
	public String getQuickPlayGameData() {
		return quickPlayGameData;
	}

	/**
	 * The flag picks which pair of fields and keys receives both values. The pair goes in one
	 * commit, so the two keys are stored together and the other pair is untouched.
	 */
	public void setSocialLogin(String guidKey, String uuidKey, boolean isForFacebook) {
		if (isForFacebook) {
			fbGuid = guidKey;
			fbUuid = uuidKey;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(GameConstants.PreferenceKey.LEXPRO_FBGUID.name(), fbGuid);
			editor.putString(GameConstants.PreferenceKey.LEXPRO_FBUUID.name(), fbUuid);
			editor.commit();
		} else {
			guid = guidKey;
			uuid = uuidKey;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(GameConstants.PreferenceKey.LEXPRO_GUID.name(), guid);
			editor.putString(GameConstants.PreferenceKey.LEXPRO_UUID.name(), uuid);
			editor.commit();
		}
	}

	public boolean isInviteHandled() {
		return appInviteGamePlayed;
	}

	public void setGameChatInfo(String gameChatInfo) {
		this.gameChatInfo = gameChatInfo;
	}
	
	public boolean isAutoZoomOn() {
		return autoZoom;
	}
	
	public void setGoogleUserId(String googleUserId) {
		this.googleUserId = googleUserId;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.PreferenceKey.LEXPRO_GOOGLE_USER_ID.name(), this.googleUserId);
    	editor.commit();
	}
	
	public boolean isArchiveList() {
		return archiveList;
	}
	
	public void setGoogleUserName(String googleUserName) {
		this.googleUserName = googleUserName;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.PreferenceKey.LEXPRO_GOOGLE_USER_NAME.name(), this.googleUserName);
    	editor.commit();
	}
	
	public boolean hasFacebookFriendlistPermission() {
		return facebookFriendlistPermission;
	}
	
	public void setGoogleUserToken(String googleUserToken) {
		this.googleUserToken = googleUserToken;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.PreferenceKey.LEXPRO_GOOGLE_USER_TOKEN.name(), this.googleUserToken);
    	editor.commit();
	}

	public boolean isFbTokenExpireAction() {
		return fbTokenExpireAction;
	}
	
	/**
	 * Stores the value as given, with no comparison against the previous best.
	 */
	public void setHighestScoreSolitaire(int highestScoreSolitaire) {
		this.highestScoreSolitaire = highestScoreSolitaire;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GameConstants.StatKey.HIGHEST_SCORE_IN_SOLITAIRE_MODE.name(), this.highestScoreSolitaire);
    	editor.commit();
	}

	/**
	 * True only while the counter is 0 or 1, so the first two host-screen visits count as first
	 * time. setTableHintShown has no upper bound.
	 */
	public boolean isTableHintPending() {
		return firstTimeHostScreen < 2;
	}
	
	public void setHighestScoreVsRobot(int highestScoreVsRobot) {
		this.highestScoreVsRobot = highestScoreVsRobot;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GameConstants.StatKey.HIGHEST_SCORE_VS_LEX_ROBOT.name(), this.highestScoreVsRobot);
    	editor.commit();
	}

	public boolean isFirstTimeMovePlayed() {
		return firstTimeMovePlayed;
	}
	
	/**
	 * Same unboxing rule: null throws NullPointerException. isRatingHintHidden reads this key back
	 * from the file.
	 */
	public void setRatingHintHidden(Boolean hostRatingDialogShow) {
		this.hostRatingDialogShow = hostRatingDialogShow;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.HOST_RATING_DIALOG_SHOW.name(),
                this.hostRatingDialogShow);
    	editor.commit();
	}

	/**
	 * Sets the four fields to null and puts null for each key, which removes them. The next
	 * construction therefore falls back to avatar "16" and null credentials, while this instance's
	 * getAvatar returns null until setAvatar runs.
	 */
	public void clearAvatarAndCredentials() {
		SharedPreferences.Editor editor = prefs.edit();
		avatar = null;
		editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_AVATAR.name(), this.avatar);
    	userName = null;
    	editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_NAME.name(), this.userName);
    	userPwd = null;
    	editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_PWD.name(), this.userPwd);
    	userEmid = null;
    	editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_EMID.name(), this.userEmid);
    	editor.commit();
	}

	public boolean isFirstTimeStatScreen() {
		return firstTimeStatScreen;
	}

	/**
	 * Backed by the largeDevice field and the LEXPRO_LARGE_DEVICE key, which isAutoScroll reads.
	 */
	public void setAutoScroll(boolean largeDevice) {
		this.largeDevice = largeDevice;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_LARGE_DEVICE.name(), this.largeDevice);
    	editor.commit();
	}

	public boolean isAdPurchased() {
		return adPurchased;
	}

	/**
	 * Like getServiceInfo, reads the file each time with the cached field as fallback.
	 */
	public boolean isRatingHintHidden() {
		return prefs.getBoolean(GameConstants.PreferenceKey.HOST_RATING_DIALOG_SHOW.name(),
                hostRatingDialogShow);
	}
	
	/**
	 * Commits false, so shouldNotifyFriendsLoaded returns false here and in later instances
	 * loading the same file; no method here sets it back.
	 */
	public void notifyFriendsLoaded(){
		quickBoard = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_QUICK_BOARD.name(), quickBoard);
    	editor.commit();
	}

	public String getAlreadyDisplayedAchievements() {
		return alreadyDisplayedAchievements;
	}
	
	public String getIncomingChatSetting() {
		return incomingChatSetting;
	}
	
	/**
	 * Replaces the stored total with the argument rather than incrementing; adding a game means
	 * passing getTotalGamesPlayedVsRobot() + 1. setTotalGamesWonVsRobot works the same way.
	 */
	public void setTotalGamesPlayedVsRobot(int totalGamesPlayedVsRobot) {
		this.totalGamesPlayedVsRobot = totalGamesPlayedVsRobot;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GameConstants.StatKey.TOTAL_GAMES_PLAYED_VS_LEX_ROBOT.name(), this.totalGamesPlayedVsRobot);
    	editor.commit();
	}
	
	public String getPendingInvite() {
		return inviteSenderUserName;
	}
	
	public boolean shouldNotifyFriendsLoaded() {
		return quickBoard;
	}
	
	public void setTotalGamesWonVsRobot(int totalGamesWonVsRobot) {
		this.totalGamesWonVsRobot = totalGamesWonVsRobot;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GameConstants.StatKey.TOTAL_GAMES_WON_VS_LEX_ROBOT.name(), this.totalGamesWonVsRobot);
    	editor.commit();
	}
	
	/**
	 * Returns appUpdate, which starts true and turns false once disableAppUpdate commits; the
	 * versionUpgrade field is not consulted.
	 */
	public boolean isVersionUpgrade() {
		return appUpdate;
	}
	
	/**
	 * True for counts 0, 1 and 2. markSettingsHintShown has no cap, so the result stays false
	 * once the count reaches 3.
	 */
	public boolean shouldShowSettingsHint() {
		return sendMoveCount < 3;
	}
	
	/**
	 * The whole string replaces the stored one; nothing is parsed or merged here.
	 */
	public void setUnlockedAchievements(String unlockedAchievements) {
		this.unlockedAchievements = unlockedAchievements;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.AchievementState.UNLOCKED_ACHIEVEMENTS.name(), this.unlockedAchievements);
    	editor.commit();
	}

	public boolean isConfirmMoveEnabled() {
		return askToPlaySubmit;
	}

	/**
	 * Only null counts as missing, so empty strings pass; clearAvatarAndCredentials makes this
	 * false.
	 */
	public boolean hasUserCredentials() {
		return userEmid != null && userPwd != null;
	}

	public void setQuickPlayGameData(String qpGameData) {
		this.quickPlayGameData = qpGameData;
	}
	
	public boolean isAutoTilePlaceOn() {
		return autoTilePlace;
	}

	/**
	 * Needs the cached Google token as well as the two values hasUserCredentials checks.
	 */
	public boolean hasGoogleLogin() {
		return googleUserToken != null && userEmid != null && userPwd != null;
	}
	
	public boolean isNumberedBoardOn() {
		return numBoardEnabled;
	}

	public String getLoginType() {
		return alternateLogIn;
	}
	
	public boolean isAutoScroll() {
		return largeDevice;
	}

    /**
     * Any previous player is stopped first, so warningPlayer holds at most one looping warning.
     * When sounds are off or the ringer is not in normal mode nothing changes, so a warning
     * already running keeps looping. Any exception, such as one from a failed create, is
     * swallowed.
     */
    public void startTimeWarningSound() {
        try {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            if (isSoundsEnabled()
                    && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                stopTimeWarningSound();
                warningPlayer = MediaPlayer.create(context, R.raw.timewarning);
                warningPlayer.setLooping(true);
                warningPlayer.start();
            }
        } catch (Exception ignore) {
        }
    }

    public String getDictionary() {
        return dictionary;
    }

    /**
     * Does nothing when no player is held. Releasing the player and nulling the field lets
     * startTimeWarningSound create a fresh one.
     */
    public void stopTimeWarningSound() {
        try {
            if (warningPlayer != null) {
                warningPlayer.stop();
                warningPlayer.reset();
                warningPlayer.release();
                warningPlayer = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns PORT while ads are not purchased and GameConstants.isNotificationsOn is false;
     * otherwise returns the stored mode. The stored value is untouched, so it returns once either
     * condition changes.
     */
    public String getDisplayMode() {
    	if(!isAdPurchased()&&!GameConstants.isNotificationsOn){
    		return GameConstants.OrientationMode.PORT.name();
    	}
        return displayMode;
    }

    /**
     * soundType should be an ID stored by loadSounds. The ID in GameConstants.tilesLeft, loaded
     * from button_touch, is never played here, and a released pool makes the call a no-op.
     * Playback is full volume on both channels, priority 3, no loop and normal rate.
     */
    public void playSound(int soundType) {
        if (context == null
                || soundType == GameConstants.tilesLeft || GameConstants.soundPool == null)
            return;
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean playSound = isSoundsEnabled()
                && manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (playSound) {
        	GameConstants.soundPool.play(soundType, 1, 1, 3, 0, 1);
        }
    }
    
    public String getUserEmid() {
		return userEmid;
	}

	/**
	 * Nulling the shared field after release makes playSound return early instead of using a
	 * released pool; loadSounds calls this before building a new one.
	 */
	public void releaseSoundPool() {
    	if(GameConstants.soundPool != null){
        	GameConstants.soundPool.release();
        	GameConstants.soundPool = null;
    	}
    }

	public String getAvatar() {
		return avatar;
	}
	
	/**
	 * Only the two rating keys are matched. Any other key changes nothing but still commits an
	 * empty edit, and a null key throws from key.equals.
	 */
	public void setMyHostRatingByKey(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		if(key.equals(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_FROM.name())) {
			myHostRatingFrom = value;
			editor.putInt(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_FROM.name(), myHostRatingFrom);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_TO.name())) {
			myHostRatingTo = value;
			editor.putInt(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_TO.name(), myHostRatingTo);
		}
		editor.commit();
	}

	public String getUserName() {
		return userName;
	}
	
	/**
	 * Matches nine keys. An unmatched key changes nothing yet still commits, and a null key throws
	 * NullPointerException. Setting LEXPRO_FLG_DICTIONARY does not touch myHostDic, which has its
	 * own key.
	 */
	public void setSettingByKey(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		if(key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_DICTIONARY.name())) {
			dictionary = value;
			editor.putString(GameConstants.PreferenceKey.LEXPRO_FLG_DICTIONARY.name(), dictionary);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_DISPLAY_MODE.name())) {
			displayMode = value;
			editor.putString(GameConstants.PreferenceKey.LEXPRO_FLG_DISPLAY_MODE.name(), displayMode);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_MY_HOST_DIC.name())) {
			myHostDic = value;
			editor.putString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_DIC.name(), myHostDic);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED_LIVE.name())) {
			myHostSpeedLive = value;
			editor.putString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED_LIVE.name(), myHostSpeedLive);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_MY_HOST_PLAYERS_COUNT_LIVE.name())) {
			myHostPlayersCountLive = value;
			editor.putString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_PLAYERS_COUNT_LIVE.name(), myHostPlayersCountLive);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED.name())) {
			myHostSpeed = value;
			editor.putString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED.name(), myHostSpeed);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_MY_HOST_NOTE.name())) {
			myHostNote = value;
			editor.putString(GameConstants.PreferenceKey.LEXPRO_MY_HOST_NOTE.name(), myHostNote);
		} else if (key.equals(GameConstants.PreferenceKey.INCOMING_CHAT_SETTING.name())) {
			incomingChatSetting = value;
			editor.putString(GameConstants.PreferenceKey.INCOMING_CHAT_SETTING.name(), incomingChatSetting);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_NIGHT_MODE.name())) {
            nightMode = value;
            editor.putString(GameConstants.PreferenceKey.LEXPRO_NIGHT_MODE.name(), nightMode);
        }
		editor.commit();
	}
	
	public String getUserPwd() {
		return userPwd;
	}

	/**
	 * Same dispatch for nine boolean keys. LEXPRO_FLG_BTN_SOUNDS changes soundsEnabled, which
	 * gates playSound and startTimeWarningSound from the next call; a warning already running is
	 * not stopped.
	 */
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		if(key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_AUTO_TILE_PLACE.name())) {
            autoTilePlace = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_AUTO_TILE_PLACE.name(), autoTilePlace);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_ENABLE_PRE_MOVE_VALIDATION.name())) {
			preMoveValidation = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_ENABLE_PRE_MOVE_VALIDATION.name(), preMoveValidation);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_ASK_TO_PLAY_SUBMIT.name())) {
            askToPlaySubmit = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_ASK_TO_PLAY_SUBMIT.name(), askToPlaySubmit);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_NUM_BRD.name())) {
            numBoardEnabled = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_NUM_BRD.name(), numBoardEnabled);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_AUTO_ZOOM.name())) {
            autoZoom = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_AUTO_ZOOM.name(), autoZoom);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_BTN_SOUNDS.name())) {
            soundsEnabled = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_BTN_SOUNDS.name(), soundsEnabled);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_ARCHIVE_LIST.name())) {
            archiveList = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_ARCHIVE_LIST.name(), archiveList);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_NOTFY_SOUNDS.name())) {
            notifySounds = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_NOTFY_SOUNDS.name(), notifySounds);
		} else if (key.equals(GameConstants.PreferenceKey.LEXPRO_FLG_WORDMEANING.name())) {
            wordMeaning = value;
			editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_WORDMEANING.name(), wordMeaning);
		}
		editor.commit();
	}
	
	public boolean isHighPriority() {
		return highPriorityNotifications;
	}

	/**
	 * Passing null removes the literal key, so a later instance's getPendingInvite returns null.
	 */
	public void setPendingInvite(String inviteSenderUserName) {
		this.inviteSenderUserName = inviteSenderUserName;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("app_invite_sender_user_name", this.inviteSenderUserName);
    	editor.commit();
	}
	
	public boolean isMoveCheckEnabled() {
		return preMoveValidation;
	}

	public void disableAppUpdate() {
		appUpdate = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_APP_UPDATE.name(), appUpdate);
    	editor.commit();
	}
	
	public String getFbGuid() {
		return fbGuid;
	}
	
	/**
	 * Counting stops at 11: from 10 a call stores 11, and later calls return at once. A stored 12
	 * also stops it. Any count above 0 keeps the constructor from resetting night mode.
	 */
	public void incrementAppRunCount(){
		if(appRunCount == 11 || appRunCount == 12){
			return;
		}
		appRunCount = appRunCount + 1; 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GameConstants.PreferenceKey.LEXPRO_APP_RUN_COUNT.name(), appRunCount);
    	editor.commit();
	}

	public String getFbUuid() {
		return fbUuid;
	}

	/**
	 * Writes the four cached values in one commit; call it after setAvatar, setUserName,
	 * setUserPwd and setUserEmid. Null fields remove their keys.
	 */
	public void saveUserCredentials() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_AVATAR.name(), this.avatar);
    	editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_NAME.name(), this.userName);
    	editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_PWD.name(), this.userPwd);
    	editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_EMID.name(), this.userEmid);
    	editor.commit();
	}

	public long getFacebookImageDeleteReminder() {
		return facebookImageDeleteReminder;
	}

	/**
	 * Writes only the avatar; the credentials stay as last saved.
	 */
	public void saveAvatar() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GameConstants.PreferenceKey.LEXPRO_EG_USER_AVATAR.name(), this.avatar);
    	editor.commit();
	}

	public boolean isFirstTimeNoActiveGames() {
		return firstTimeNoActiveGames;
	}

	public void setFacebookFriendlistPermission(boolean facebookFriendlistPermission) {
		this.facebookFriendlistPermission = facebookFriendlistPermission;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FACEBOOK_FRIENDLIST_PREMISSION.name(), this.facebookFriendlistPermission);
    	editor.commit();
	}

	public boolean isFirstTimePlayed() {
		return firstTimePlayed;
	}

	/**
	 * Sets the reminder two days ahead: at a current time of 1,000,000 ms it stores 1,000,000 + 2
	 * × 86,400,000 = 173,800,000.
	 */
	public void scheduleFacebookImageDeleteReminder() {
		facebookImageDeleteReminder = System.currentTimeMillis() + 2 * DateUtils.DAY_IN_MILLIS; 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(GameConstants.PreferenceKey.LEXPRO_FACEBOOK_IMAGE_DELETE_REMINDER.name(), facebookImageDeleteReminder);
    	editor.commit();
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * Each call adds one and commits, moving isTableHintPending toward false after two calls.
	 */
	public void setTableHintShown() {
		firstTimeHostScreen = firstTimeHostScreen + 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_HOST_SCREEN.name(), firstTimeHostScreen);
    	editor.commit();
	}

	/**
	 * Returns the cached gameChatInfo, which defaults to "*,0" and is persisted by
	 * saveGameChatInfo.
	 */
	public String getConfigString() {
		return gameChatInfo;
	}

	/**
	 * Like the other disableFirstTime methods, a one-way flag: it commits false, and nothing here
	 * sets it back to true.
	 */
	public void disableFirstTimeMovePlayed() {
		firstTimeMovePlayed = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_MOVE_PLAYED.name(), firstTimeMovePlayed);
    	editor.commit();
	}

	public boolean isSoundsEnabled() {
		return soundsEnabled;
	}

	public void disableFirstTimeNoActiveGames() {
		firstTimeNoActiveGames = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_NO_ACTIVE_GAMES.name(), firstTimeNoActiveGames);
    	editor.commit();
	}

	public String getGoogleDisplayName() {
		return googleUserName;
	}

	public void disableFirstTimePlayed() {
		firstTimePlayed = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_PLAYED.name(), firstTimePlayed);
    	editor.commit();
	}

	public int getHighestScoreSolitaire() {
		return highestScoreSolitaire;
	}

	public void disableFirstTimeStatScreen() {
		firstTimeStatScreen = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_FIRST_TIME_STAT_SCREEN.name(), firstTimeStatScreen);
    	editor.commit();
	}

	/**
	 * The inverse of adPurchased, so setAdFree(true) makes it false.
	 */
	public boolean canShowAds() {
		return !adPurchased;
	}

	public boolean isWordMeaningSupported() {
		return true; // the meanings lookup takes no dictionary: it serves every one
	}

	/**
	 * Goes through getServiceInfo, so the value on file counts even if this instance's field is
	 * stale; 0 and negative values mean off.
	 */
	public boolean isNotificationEnabled() {
		return getServiceInfo() > 0;
	}

	public boolean isScrollLocked() {
		return unusedFlag;
	}

	/**
	 * The comparison ignores case, so "light" counts as light, while Auto, any other text and null
	 * all count as dark.
	 */
	public boolean isDarkMode() {
		return !GameConstants.ThemeMode.Light.name().equalsIgnoreCase(nightMode);
	}

	/**
	 * Not cached: reads the literal key on each call and returns false when it is absent.
	 */
	public boolean isLogoutPending() {
		return prefs.getBoolean("logout_pending", false);
	}

	/**
	 * Stores an explicit false rather than removing the key; no method here sets it to true.
	 */
	public void clearLogoutPending() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("logout_pending", false);
    	editor.commit();
	}
	
}
