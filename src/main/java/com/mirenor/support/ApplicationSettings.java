/*
 * Keeps the user's preferences in memory, loaded once from a private SharedPreferences file when
 * the object is built, and writes them back in groups on request. Setters change only the
 * in-memory fields, so a value survives a restart only after its matching save method commits it.
 * saveAppInfo and the two logout methods set and commit in one step. The constructor also builds a
 * SoundPool held in static fields of Constants, which playGameSound uses and releaseResources
 * frees, so all instances share that one pool.
 */
package com.mirenor.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;

public class ApplicationSettings {
	
	private Context context = null;
	private SharedPreferences usersettings = null;
	
	private boolean __gameSounds = true;
	private boolean __showNumberedBoard = true;
	private boolean __autoZoom = true;
	private boolean __archiveList = true;
	
	private String __egUserAvatar = null;
	private String __egUserName = null;
	private String __egUserPwd = null;
	private String __egEmailId = null;
	
	private String __fbUserId = null;
	private String __fbUserName = null;
	private String __fbUserToken = null;
	
	private String __dictionary = null;
	
	private String __quickPlayGameData = null;
	
	private String __gameChatInfo = null;
	
	private long __reviewReminderInfo = 0;
	
	private long __fbUserTokenExpire = 0;
	
	private int __serviceInfo = 0;

	/**
	 * User Preferences object. 
	 */
	public ApplicationSettings(Context mBaseObj){
		context = mBaseObj;
		// Mode 0 is the private mode, so only this app reads the file; each value below falls back
		// to its given default when its key was never written.
		usersettings = context.getSharedPreferences(
				Constants.Storage.USER_SETTINGS_FILE_NAME.name(), 0);

		// Sounds, numbered board, auto zoom and archive list all default to on.
		__gameSounds = usersettings.getBoolean(
				Constants.Storage.LEXPRO_FLG_BTN_SOUNDS.name(),
				new Boolean(true));
		__showNumberedBoard = usersettings.getBoolean(
				Constants.Storage.LEXPRO_FLG_NUM_BRD.name(),
				new Boolean(true));
		__autoZoom = usersettings.getBoolean(
				Constants.Storage.LEXPRO_FLG_AUTO_ZOOM.name(),
				new Boolean(true));		
				
		__dictionary = usersettings.getString(Constants.Storage.LEXPRO_FLG_DICTIONARY.name(),
				new String("twl"));
		__archiveList = usersettings.getBoolean(
				Constants.Storage.LEXPRO_FLG_ARCHIVE_LIST.name(),
				new Boolean(true));
		
		__egUserAvatar = usersettings.getString(Constants.Storage.LEXPRO_EG_USER_AVATAR.name(),
				new String("16")); // Default avatar is 16
		__egUserName = usersettings.getString(Constants.Storage.LEXPRO_EG_USER_NAME.name(),
				null);
		__egUserPwd = usersettings.getString(Constants.Storage.LEXPRO_EG_USER_PWD.name(),
				null);
		__egEmailId = usersettings.getString(Constants.Storage.LEXPRO_EG_USER_EMID.name(),
				null);
		
		__fbUserId = usersettings.getString(Constants.Storage.LEXPRO_FB_USER_ID.name(),
				null);
		__fbUserName = usersettings.getString(Constants.Storage.LEXPRO_FB_USER_NAME.name(),
				null);
		__fbUserToken = usersettings.getString(Constants.Storage.LEXPRO_FB_USER_TOKEN.name(),
				null);
		// With no stored expiry, the time of loading is used, so a missing value reads as the
		// current moment.
		__fbUserTokenExpire = usersettings.getLong(Constants.Storage.LEXPRO_FB_USER_TOKEN_EXPIRE_TIME.name(), 
				System.currentTimeMillis());
		
		__quickPlayGameData = usersettings.getString(Constants.Storage.LEXPRO_QUICK_PLAY_GAME_DATA.name(),
				null);
		
		__gameChatInfo = usersettings.getString(Constants.Storage.LEXPRO_GAME_CHAT_INFO.name(),
				new String("*,0"));
		
		__reviewReminderInfo = usersettings.getLong(Constants.Storage.LEXPRO_REVIW_REMINDER.name(), 0);
		
		__serviceInfo = usersettings.getInt(Constants.Storage.LEXPRO_SERVICE_INFO.name(), 0);
		
		// Runs on every construction, so each new instance replaces the shared pool in
		// Constants.__sounds and the sound ids with fresh ones.
		loadSounds();
	}
	
	public boolean isDisplayArchiveList(){
		return __archiveList;
	}
	
	/**
	 * True when either an email login (email and password both stored) or a Facebook token exists;
	 * the token's expiry time is not consulted here.
	 */
	public boolean isValidSession(){
		if(
				((null != __egEmailId && null != __egUserPwd))
				|| (null != __fbUserToken)
		)
			return true;
		else
			return false;
	}
	
	public boolean isValidSessionFromEmail(){
		if(null != __egEmailId && null != __egUserPwd)
			return true;
		else
			return false;
	}
	
	public boolean isValidSessionFromFacebook(){
		if(null != __fbUserToken)
			return true;
		else
			return false;
	}
	/**
	 * The pool plays at most two streams at once on the music stream. Each load returns an id that
	 * is stored in Constants, and those ids are what playGameSound expects; ids from one pool do
	 * not refer to sounds in a pool built later.
	 */
	private void loadSounds() {
		
		Constants.__sounds = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		Constants.__SFL_SND = Constants.__sounds.load(context, R.raw.shuffle, 1);
		
		Constants.__CLR_SND = Constants.__sounds.load(context, R.raw.clear, 3);
		
		Constants.__ERR_SND = Constants.__sounds.load(context, R.raw.error, 1);
		
		Constants.__ERR_WORD_SND = Constants.__sounds.load(context, R.raw.invalid_word, 1);
		
		Constants.__TPLC_SND = Constants.__sounds.load(context, R.raw.place_tile, 1);
		
		Constants.__TSEL_SND = Constants.__sounds.load(context, R.raw.tile_placing, 1);
		
		Constants.__BTN_SND = Constants.__sounds.load(context, R.raw.button_touch, 1);
		
		Constants.__MOVE_SND = Constants.__sounds.load(context, R.raw.word_success, 1);
	} 
	
	/**
	 * Plays a sound used on the Application if game sounds are on.
	 */
	public void playGameSound(int sndId) {
		// Does nothing when sounds are off or after releaseResources has cleared the pool;
		// otherwise it plays once (loop 0) at full volume on both channels, at normal rate, with
		// priority 3.
		if (__gameSounds && null != Constants.__sounds)
			Constants.__sounds.play(sndId, 1.0f, 1.0f, 3, 0, 1.0f);
	}
	
	public void releaseResources(){
		if (null != Constants.__sounds){
			// Setting the field to null after release keeps playGameSound away from a released
			// pool.
			Constants.__sounds.release();
			Constants.__sounds = null;
		}
	}
	
	public void saveQuickPlayGameData(){
		// commit writes to storage synchronously before it returns; every save method below
		// follows the same edit, put, commit pattern.
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_QUICK_PLAY_GAME_DATA.name(),
				__quickPlayGameData);
		usersettingseditor.commit();
	}
	
	public void saveReviewReminder(){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		usersettingseditor.putLong(
				Constants.Storage.LEXPRO_REVIW_REMINDER.name(),
				__reviewReminderInfo);
		usersettingseditor.commit();
	}
	
	public void saveServiceInfo(){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		usersettingseditor.putInt(
				Constants.Storage.LEXPRO_SERVICE_INFO.name(),
				__serviceInfo);
		usersettingseditor.commit();
	}

	/**
	 * Writes all four email-login fields together, so call it after the matching setters.
	 */
	public void saveELInfo(){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_AVATAR.name(),
				__egUserAvatar);
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_NAME.name(),
				__egUserName);
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_PWD.name(),
				__egUserPwd);
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_EMID.name(),
				__egEmailId);
		usersettingseditor.commit();
	}
	
	public void saveGameChatInfo(){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_GAME_CHAT_INFO.name(),
				__gameChatInfo);
		usersettingseditor.commit();
	}
	
	public void saveEmailAvatar(){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_AVATAR.name(),
				__egUserAvatar);
		usersettingseditor.commit();
	}

	/**
	 * Stores the token and its expiry only; the user id and name are saved separately by
	 * saveFBInfo.
	 */
	public void saveFBTokenOnRefresh(){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_FB_USER_TOKEN.name(),
				__fbUserToken);
		usersettingseditor.putLong(
				Constants.Storage.LEXPRO_FB_USER_TOKEN_EXPIRE_TIME.name(),
				__fbUserTokenExpire);
		usersettingseditor.commit();
	}
	public void saveFBInfo(){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_FB_USER_ID.name(),
				__fbUserId);
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_FB_USER_NAME.name(),
				__fbUserName);
		usersettingseditor.commit();
	}

	/**
	 * Each field is updated and staged in one editor, so all five settings reach storage in a
	 * single commit.
	 */
	public void saveAppInfo(
			boolean isGameSound, 
			boolean isShowNumberedBoard, 
			boolean isAutoZoom, 
			String dic, 
			boolean archiveList){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		
		__gameSounds = isGameSound;
		usersettingseditor.putBoolean(
				Constants.Storage.LEXPRO_FLG_BTN_SOUNDS.name(), 
				__gameSounds);
		
		__showNumberedBoard = isShowNumberedBoard;
		usersettingseditor.putBoolean(
				Constants.Storage.LEXPRO_FLG_NUM_BRD.name(), 
				__showNumberedBoard);
		
		__autoZoom = isAutoZoom;
		usersettingseditor.putBoolean(
				Constants.Storage.LEXPRO_FLG_AUTO_ZOOM.name(), 
				__autoZoom);
		
		__dictionary = dic;
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_FLG_DICTIONARY.name(), 
				__dictionary);
		
		__archiveList = archiveList;
		usersettingseditor.putBoolean(
				Constants.Storage.LEXPRO_FLG_ARCHIVE_LIST.name(), 
				__archiveList);

		usersettingseditor.commit();
	}

	/**
	 * Writes null for the three strings and 0 for the expiry. Afterwards
	 * isValidSessionFromFacebook returns false, and on the next load the three strings read back
	 * as null.
	 */
	public void doFacebookLogout(){
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		
		__fbUserId = null;
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_FB_USER_ID.name(),
				__fbUserId);
		
		__fbUserName = null;
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_FB_USER_NAME.name(),
				__fbUserName);
		
		__fbUserToken = null;
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_FB_USER_TOKEN.name(),
				__fbUserToken);
		
		__fbUserTokenExpire = 0;
		usersettingseditor.putLong(
				Constants.Storage.LEXPRO_FB_USER_TOKEN_EXPIRE_TIME.name(),
				__fbUserTokenExpire);
		
		usersettingseditor.commit();
	}

	/**
	 * This also clears the avatar, so getEgUserAvatar returns null until setEgUserAvatar is
	 * called. Afterwards isValidSessionFromEmail returns false.
	 */
	public void doEmailLogout() {
		SharedPreferences.Editor usersettingseditor = usersettings.edit();
		
		__egUserAvatar = null;
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_AVATAR.name(),
				__egUserAvatar);
		
		__egUserName = null;
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_NAME.name(),
				__egUserName);
		
		__egUserPwd = null;
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_PWD.name(),
				__egUserPwd);
		
		__egEmailId = null;
		usersettingseditor.putString(
				Constants.Storage.LEXPRO_EG_USER_EMID.name(),
				__egEmailId);
		
		usersettingseditor.commit();
		
	} 

	public boolean getGameSounds() {
		return __gameSounds;
	}
	
	public String getDictionary(){
		return __dictionary;
	}
	
	public boolean shouldShowNumberedBoard(){
		return __showNumberedBoard;
	}
	
	public boolean isAutoZoom(){
		return __autoZoom;
	}



	public String getEgUserAvatar() {
		return __egUserAvatar;
	}

	/**
	 * The parameter shadows the field. The field is first set to the default "16" and stays so for
	 * null, for empty, or for the text "null" in any case; any other value replaces it.
	 */
	public void setEgUserAvatar(String __egUserAvatar) {
		this.__egUserAvatar = "16";
		if(null == __egUserAvatar || __egUserAvatar.isEmpty()
						|| __egUserAvatar.equalsIgnoreCase("null") )
			return;
		else
		this.__egUserAvatar = __egUserAvatar;
	}

	public String getEgUserName() {
		return __egUserName;
	}

	public void setEgUserName(String __egUserName) {
		this.__egUserName = __egUserName;
	}

	public String getEgUserPwd() {
		return __egUserPwd;
	}

	public void setEgUserPwd(String __egUserPwd) {
		this.__egUserPwd = __egUserPwd;
	}

	public String getEgEmailId() {
		return __egEmailId;
	}

	public void setEgEmailId(String __egEmailId) {
		this.__egEmailId = __egEmailId;
	}

	public String getFBUserId() {
		return __fbUserId;
	}

	public void setFBUserId(String __fbUserId) {
		this.__fbUserId = __fbUserId;
	}

	public String getFBUserName() {
		return __fbUserName;
	}

	public void setFBUserName(String __fbUserName) {
		this.__fbUserName = __fbUserName;
	}

	public String getFBUserToken() {
		return __fbUserToken;
	}

	public void setFBUserToken(String __fbUserToken) {
		this.__fbUserToken = __fbUserToken;
	}

	public Long getFBUserTokenExpire() {
		return __fbUserTokenExpire;
	}

	/**
	 * Unboxing a null argument here throws NullPointerException.
	 */
	public void setFBUserTokenExpire(Long __fbUserTokenExpire) {
		this.__fbUserTokenExpire = __fbUserTokenExpire;
	}

	public String get__quickPlayGameData() {
		return __quickPlayGameData;
	}

	/**
	 * Kept in memory until saveQuickPlayGameData commits it.
	 */
	public void set__quickPlayGameData(String __quickPlayGameData) {
		this.__quickPlayGameData = __quickPlayGameData;
	}

	public long getReviewReminder() {
		return __reviewReminderInfo;
	}

	/**
	 * Only in memory; saveReviewReminder persists it.
	 */
	public void setReviewReminder(long mtime) {
		this.__reviewReminderInfo = mtime;
	}
	
	public int getServiceInfo() {
		return __serviceInfo;
	}

	/**
	 * Only in memory; saveServiceInfo persists it.
	 */
	public void setServiceInfo(int mtime) {
		this.__serviceInfo = mtime;
	}

	/**
	 * Only in memory; saveGameChatInfo persists it.
	 */
	public void setGameChatInfo(String info) {
		this.__gameChatInfo = info;
	}
	
	public String getGameChatInfo() {
		return this.__gameChatInfo;
	}
	
}
