/*
 * Background service that polls for new moves every 30 minutes. The "mode" is read from the user
 * settings; on due ticks the service fetches the user's games from the email-game server and, when
 * a Facebook token exists, from the Facebook login endpoint. A game counts as a new move when it
 * is type R, it is the user's turn, and its latest move differs from the one saved in move_info.
 * When any new moves are found, the service plays the notification sound if enabled, posts a
 * notification with the running total, and saves the count and moves. Polling and the final
 * release both run on the one Timer thread, which alone touches the many shared working fields.
 */
package com.mirenor.Mirenor;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.common.GameConstants.PreferenceKey;

import com.facebook.AccessToken;

import app.database.DatabaseHelper;

import app.network.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyService extends Service{

	/**
	 * Single Timer thread; tasks queued by schedulePolling and onDestroy run one after another on
	 * it.
	 */
	private Timer scheduler = new Timer();
	/**
	 * Game key (E or F plus game id) to the move last saved in move_info; it is loaded lazily and
	 * cleared after each save.
	 */
	private HashMap<String,String> storedMoves = null;
	/**
	 * Moves matched in the current poll, written to move_info only when at least one new move was
	 * counted.
	 */
	private HashMap<String,String> pendingMoves = null;
	String notificationTicker;
	String notificationText;
	private String userName = null;
	private String userPassword = null;
	private String fbUserId = null;
	private String fbSessionKey = null;
	private String gameId = null;
	private String turnUid = null;
	private String lastMove = null;
	private String moveValue = null;
	private String gameType = null;
	/**
	 * New moves found in the current poll; reset at the start of each check.
	 */
	private int newMoveCount = 0;
	/**
	 * 0 disables checking; 1, 2 and 3 choose how often ticks check.
	 */
	private int serviceMode = 0;
	private int gamesRetryCount =0;
	private int fbRetryCount =0;
	private int tickCounter = 0;
	private SharedPreferences preferences = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	private Uri ringtoneUri = null;
	private Ringtone ringtone = null;
	private JSONObject requestParams = null;
	private String requestUrl = null;
	private JSONObject response = null;
	private String moveKey = null;
	private DatabaseHelper database = null;
	private String cachedText = null;
	private boolean soundsEnabled = false;
	/**
	 * Running total read from move_count_info row 1 before the new moves are added.
	 */
	private int lastMoveCount = 0;
	private ContentValues values = null;
	private Cursor cursor = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		storedMoves = new HashMap<String, String>();
		pendingMoves = new HashMap<String, String>();
		database = new DatabaseHelper(this);
		schedulePolling();
		notificationTicker = getString(R.string.NOTIFICATION_TICKER);
		notificationText = getString(R.string.NOTIFICATION_TEXT);
	}

	@Override
	public void onDestroy() {
		// The release runs on the timer's own thread after any poll in progress, so a poll never
		// finds the maps nulled or the database closed, and this thread never waits for one.
		scheduler.schedule(new TimerTask() {
			@Override
			public void run() {
				scheduler.cancel();
				releaseState();
			}
		}, 0);
		super.onDestroy();
	}

	/**
	 * Runs on the timer thread after cancel, so no poll sees the nulled maps or the closed
	 * database.
	 */
	private void releaseState() {
		if (storedMoves != null) {
			storedMoves.clear();
			storedMoves = null;
		}
		if (pendingMoves != null) {
			pendingMoves.clear();
			pendingMoves = null;
		}
		userName = null;
		userPassword = null;
		fbUserId = null;
		fbSessionKey = null;
		preferences = null;
		if (database != null) {
			database.closeDatabase();
			database = null;
		}
	}

	private void schedulePolling() {		
		// First run after 1800000 ms (30 minutes), then every 30 minutes.
		scheduler.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					// Settings are reread on every tick, so a mode change applies without
					// restarting the service.
					preferences = getSharedPreferences(PreferenceKey.USER_SETTINGS_FILE_NAME.name(), MODE_PRIVATE);
					serviceMode = preferences.getInt(PreferenceKey.LEXPRO_SERVICE_INFO.name(),0);
					if(serviceMode > 0) {

						// mode 1 checks on every tick, mode 2 on three of four ticks, mode 3 on every fourth tick
						tickCounter +=1;
						// Mode 3 trace: the counter goes 1, 2, 3, 4, checks at 4 and resets, so it
						// checks once every two hours; mode 1 checks and resets on each tick.
						if((serviceMode == 1)||
								((tickCounter == 2 || tickCounter == 3 || tickCounter == 4)&&(serviceMode == 2))||
								(tickCounter == 4 && serviceMode == 3)) {
							checkForNewMoves();
							tickCounter = 0;
						}
						// Keeps the counter within 0 to 4 when the fourth tick ran no check.
						if(tickCounter == 4) {
							tickCounter =0;
						}

					}else {
						// A disabled mode restarts the count from zero.
						tickCounter =0;
					}
				}catch (Exception e) {
					MainActivity.logException(e);
				}
			}
		}, 1800000, 1800000);
	}

	/**
	 * Sends the stored email-game credentials for active games. It retries up to three times until
	 * the reply is not null, then parses the reply with E keys.
	 */
	private void fetchGamesList() {
		try {
			requestParams =  new JSONObject();
			requestParams.put("authuser", userName);
			requestParams.put("authsecret", userPassword);
			requestParams.put("active", "a");
			requestUrl = "https://emailgame.wordgame.example/new/emailgame/gameslist";
			gamesRetryCount = 0;
			do {
				response = HttpClient.sendRequest(false,requestUrl, requestParams);
				gamesRetryCount +=1;
				if(response != null) {
					break;
				}
			}while(gamesRetryCount < 3);
			if(response != null) {
				parseGames(response, true);
			}
		}catch (Exception e) {
			MainActivity.logException(e);
		}finally{
			// The shared request fields are cleared so the Facebook request starts fresh.
			requestUrl = null;
			requestParams = null;
			response = null;
		}
	}

	/**
	 * Sends the Facebook user id and token with the same retry rule of three tries, then parses
	 * the reply with F keys.
	 */
	private void loginFacebook() {
		try{
			requestParams =  new JSONObject();
			requestParams.put("fb_sig_user", fbUserId);
			requestParams.put("fb_sig_session_key", fbSessionKey);
			requestUrl = "https://api.wordgame.example/fbgame/engine/mob_login_v11.php?ver=IPH_4_0";
			fbRetryCount = 0;
			do {
				response = HttpClient.sendRequest(false,requestUrl, requestParams);
				fbRetryCount +=1;
				if(response != null) {
					break;
				}
			}while(fbRetryCount < 3 );
			if(response != null) {
				parseGames(response, false);
			}
		}catch (Exception e) {
			MainActivity.logException(e);
		}finally{
			requestUrl = null;
			requestParams = null;
			response = null;
		}
	}

	/**
	 * Skips replies whose check is Failure or whose count isn't positive. For each type-R game
	 * where turnuid equals the reply's useruid and lastmove is not empty, the move value is the
	 * part of lastmove before the first comma ("a,b" gives "a"). One new move is counted when the
	 * key is absent from storedMoves or its value differs, ignoring case. Every matching game goes
	 * into pendingMoves.
	 */
	private void parseGames(JSONObject jsonReply, boolean isEglGames) {
		try {
			if (jsonReply.optString("check").equalsIgnoreCase("Failure")) {
			} else if (jsonReply.optInt("count") <= 0) {
			} else {
				String userUid = jsonReply.optString("useruid");
				JSONArray gameLst = jsonReply.getJSONArray("games");

				for (int i = 0; i < gameLst.length(); i++) {
					gameType = gameLst.getJSONObject(i).getString("gametype").trim();
					// turnUid and lastMove are assigned inside the condition, only as far as
					// short-circuit evaluation gets.
					if (gameType.equalsIgnoreCase("R")
							&& (turnUid = gameLst.getJSONObject(i).getString("turnuid").trim()).equalsIgnoreCase(userUid)
							&& !(lastMove = gameLst.getJSONObject(i).getString("lastmove").trim()).equalsIgnoreCase("")) {
						gameId = gameLst.getJSONObject(i).getString("gameid").trim();
						moveValue = lastMove.split(",")[0];
						// The prefix keeps an email game and a Facebook game with the same id
						// apart.
						moveKey = (isEglGames)?"E"+gameId:"F"+gameId;
						if (storedMoves.containsKey(moveKey)) {
							if (!storedMoves.get(moveKey).equalsIgnoreCase(moveValue)) {
								newMoveCount=newMoveCount+1;
							}
						}else {
							newMoveCount=newMoveCount+1;
						}
						pendingMoves.put(moveKey, moveValue);
					}
				}
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	private void checkForNewMoves() {
		try {
			// storedMoves is empty both before the first load and after clearCaches, so a check
			// after a save rereads move_info.
			if (storedMoves.size() == 0) {
				loadStoredMoves();
			}

			// Both servers add to the same count and pending map in one check.
			newMoveCount = 0;
			pendingMoves.clear();
			userName = preferences.getString(PreferenceKey.LEXPRO_EG_USER_NAME.name(),null);
			userPassword = preferences.getString(PreferenceKey.LEXPRO_EG_USER_PWD.name(),null);
			if ((userName != null) && (userPassword != null)) {
				fetchGamesList();
			}
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			fbUserId = accessToken != null ? accessToken.getUserId() : null;
			fbSessionKey = accessToken != null ? accessToken.getToken() : null;
			if ((fbUserId != null) && (fbSessionKey != null)) {
				loginFacebook();
			}
			// Example: a saved total of 2 plus 3 new moves shows 5 and saves 5 as lastcount.
			if(newMoveCount > 0 ) {
				loadLastMoveCount();
				soundsEnabled = preferences.getBoolean(PreferenceKey.LEXPRO_FLG_NOTFY_SOUNDS.name(),true);
				if (soundsEnabled) {
					ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					if (ringtoneUri != null) {
						ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
						if (ringtone != null) {
							ringtone.play();
							ringtone=null;
						}
						ringtoneUri = null;
					}
				}

				showNotification(lastMoveCount + newMoveCount);
				saveMoveCount();
				saveMoves();
				// Clearing storedMoves makes the next check reload the moves just saved.
				clearCaches();
			}

		}catch(Exception e){
			MainActivity.logException(e);
		}
	}

	/**
	 * Reads lastcount from row id=1 of move_count_info.
	 */
	private void loadLastMoveCount() {
		cursor = database.executeQuery( "SELECT * FROM move_count_info where id=1");
		if(cursor!=null){
			cursor.moveToFirst();
			lastMoveCount = cursor.getInt(cursor.getColumnIndex("lastcount"));
		}
		cursor.close();
		cursor = null;
		
	}

	@SuppressLint("NewApi")
    private void showNotification(int moveCount)
	{
		// Tapping the notification opens SplashActivity.
		pendingIntent = PendingIntent.getActivity(this, 0,new Intent(this, SplashActivity.class), 0);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notification);
        builder.setContentTitle(getString(R.string.new_, moveCount));
        builder.setContentText(notificationText);
        builder.setContentIntent(pendingIntent);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed tag and id 0 make each notification replace the one before.
		notificationManager.notify(notificationTicker, 0, builder.build());
		notificationManager = null;
		pendingIntent = null;
	}
	
	/**
	 * Saves the new running total as text into row id=1.
	 */
	private void saveMoveCount() {
		values=new ContentValues();
		values.put("lastcount", ""+ (lastMoveCount + newMoveCount));
		database.updateRecord("move_count_info", values, "id=1");
		values = null;
		
	}
	
	private void clearCaches() {
		pendingMoves.clear();
		storedMoves.clear();
	}

	private void loadStoredMoves() {
		cursor = database.executeQuery( "SELECT * FROM move_info");
		if(cursor!=null) {
			while(cursor.moveToNext() ){
				storedMoves.put(								
						cursor.getString( cursor.getColumnIndex("gameid")),
						cursor.getString(cursor.getColumnIndex("move")));
			}
		}
		cursor.close();
		cursor = null;
	}
	
	/**
	 * Runs only when moves matched. It calls deleteRecords on move_info with an empty condition,
	 * then inserts one row for each pending key and move.
	 */
	private void saveMoves() {
		if (pendingMoves.size() > 0 ) {
			database.deleteRecords("move_info", "");
			for(Map.Entry<String, String> entry : pendingMoves.entrySet()) {
				values = new ContentValues();
				values.put("gameid", entry.getKey());
				values.put("move", entry.getValue());
				database.insertRecord("move_info", values);
				values = null;
			}
		}
	}
}
