/*
 * Turns incoming notification payloads into system notifications or in-app updates. Socket
 * payloads are unpacked by handleSocketPayload and, like push messages, routed by
 * dispatchNotification. They go either to openLink, which posts a notification that opens a
 * browser link, or to notifyGameUpdate. That method keeps pending counters in GameConstants, drops
 * repeated move and chat messages by UUID, and either hands them to the game screen through
 * ActivityRouter or posts them. State is static: a lazily loaded preferences object shared by the
 * methods, a cached sound URI, and a JSON array of seen UUIDs kept in those preferences and
 * trimmed by pruneOldNotifications.
 */
package app.dialog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.PlayliveTicketDetailsActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.SplashActivity;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingSection;
import app.game2.ActivityRouter;
import app.game2.PushNotifier;

/**
 * Helper class to handle push notifications.
 * 
 */
public class PushNotificationHelper {
	private static SharedPreferences prefs;
	private static String[] pushParts;
	
	/**
	 * These fixed values serve as notification ids and PendingIntent request codes, so a new move,
	 * chat or word notification replaces the earlier one of its kind rather than stacking.
	 */
	private static int TYPE_MOVES = 4;
	private static int TYPE_CHAT = 1;
	private static int TYPE_WORD = 2;
	
	private static Uri defaultSoundUri;

	/**
	 * Handles a notification payload received through the socket layer; the
	 * notification itself sits under the "wss" key.
	 */
	public static void handleSocketPayload(Context context, JSONObject payload) {
		try {
			JSONObject wssObject = payload.optJSONObject("wss");
			if (wssObject != null) {
				String msg = wssObject.optString("message");
				String cmd = wssObject.optString("cmd");
				String data = wssObject.optString("data");
				// optString with a null fallback keeps a missing ntfuuid null; the other fields
				// default to an empty string, so from this path action and data are never null and
				// the bare-link branch of dispatchNotification is not taken.
				String ntfuuid = wssObject.optString("ntfuuid", null);
				dispatchNotification(context, ntfuuid, msg, cmd, data);
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	/**
	 * Handles notifications received as push messages or through web sockets.
	 * Admin messages and bare links open a link; other commands are passed on
	 * as game updates.
	 */
	public static void dispatchNotification(Context context, String notificationUUID, String msg, String action, String jsonPayload) {
		try {
			if (msg == null) return;
			PushNotifier notifier = new PushNotifier(context, SplashActivity.class, msg);
			// All handling below runs only when the notifier's rjsPushEnabled is false.
			if (!notifier.rjsPushEnabled) {
				if (action != null && jsonPayload != null) {
					// An action of "notif" is ignored; "admin" treats the payload as the link, and
					// any other action, including an empty one, goes to notifyGameUpdate.
					if (!action.equalsIgnoreCase("notif")) {
						if (action.equalsIgnoreCase("admin")) {
							openLink(context, msg, jsonPayload);
						} else {
							notifyGameUpdate(context, notificationUUID, msg, action, jsonPayload);
						}
					}
				} else if (jsonPayload != null && !msg.equalsIgnoreCase("") && !jsonPayload.equalsIgnoreCase("")) {
					openLink(context, msg, jsonPayload);
				}
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	/**
	 * Posts a notification that opens the given link in the browser when
	 * tapped, and tracks the event.
	 */
	public static void openLink(Context context, String msg, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The fixed id 5 means each new link notification replaces the previous one.
		int notifId = 5;
		postNotification(context, intent, msg, notifId);
		MainActivity.logAnalyticsEvent(TrackingSection.PUSH_NOTIFICATION.name(), TrackingAction.LINK_OPEN_TO_BROWSER.name(), null, 0);
	}

	/**
	 * Posts game update notifications for moves, words of the day, chats etc.
	 * Sends messages to the foreground activity as necessary.
	 */
	public static void notifyGameUpdate(Context context, String notificationUUID, String msg, String action, String jsonPayload) {
		boolean chatNotification = false;
		boolean movesNotification = false;
		int notifId = -1;

		if (action != null) {
			// The action's first dot-separated part picks the kind; "wod" and "tckt" also read the
			// second part, so those actions must have one, and for "tckt" it must parse as an
			// integer.
			pushParts = action.split("\\.");
			if (pushParts[0].equalsIgnoreCase("wod")) {
				// When the word-of-the-day setting is off, the message is dropped before any
				// counter is touched.
				if (!isWordOfDayEnabled(context)) {
					pushParts = null;
					return;
				}
				msg = context.getString(R.string.word_of_the_day) + " - " + pushParts[1];
				// timerSeconds counts pending word notifications; from the second one on the text
				// becomes a count, e.g. a second arrival raises it to 2 and posts the new_words
				// string with 2, and the action is switched to "ovl".
				GameConstants.timerSeconds++;
				notifId = TYPE_WORD;
				if (GameConstants.timerSeconds > 1) {
					msg = context.getString(R.string.new_words, GameConstants.timerSeconds);
					action = "ovl";
				}
			} else if (pushParts[0].equalsIgnoreCase("gbd")) {
				movesNotification = true;
				// The move and chat counters follow the same pattern as the word counter, giving
				// the moves_pending and chat_messages_pending texts once more than one is pending.
				GameConstants.tileCount++;
				notifId = TYPE_MOVES;
				if (GameConstants.tileCount > 1) {
					msg = context.getString(R.string.moves_pending, GameConstants.tileCount);
					action = "ovl";
				}
			} else if (pushParts[0].equalsIgnoreCase("cht")) {
				chatNotification = true;
				GameConstants.rackSize++;
				notifId = TYPE_CHAT;
				if (GameConstants.rackSize > 1) {
					msg = context.getString(R.string.chat_messages_pending, GameConstants.rackSize);
					action = "ovl";
				}
			} else if (pushParts[0].equalsIgnoreCase("tckt")) {
				// Ticket notifications take a random id from 0 to 999, so they normally do not
				// replace one another, and the count in the second action part is passed to
				// addTickets.
				notifId = new Random().nextInt(1000);
				PlayliveTicketDetailsActivity.addTickets(context, Integer.parseInt(pushParts[1]));
			}
			pushParts = null;
		}
		Intent intent = new Intent(context, GamesListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("direction", "splashtogamelist");
		Bundle bundle = new Bundle();
		// The extras carry the possibly rewritten action, so tapping a summary notification
		// delivers "ovl" rather than the original action.
		bundle.putString("data", action);
		bundle.putString("json", jsonPayload);
		intent.putExtras(bundle);
		// Word, ticket and other updates are always posted; only moves and chats go through the
		// UUID check.
		if (!movesNotification && !chatNotification) {
			postNotification(context, intent, msg, notifId);
		} else {
			// The same notification may arrive twice; only the first arrival is handled
			if (isNotificationShown(context, notificationUUID)) {
				// The second arrival removes the stored UUID and is dropped, so a third arrival
				// with the same UUID would be handled again; a null UUID is never recorded, so
				// such messages are handled every time.
				removeNotificationUuid(context, notificationUUID);
			} else {
				recordNotificationUuid(context, notificationUUID);
				ActivityRouter router = ActivityRouter.getInstance();
				// On the game screen the update goes straight to the activity, and the counter is
				// decremented to undo the increment above, since no system notification is left
				// pending.
				if (router.isGameScreen()) {
					router.notifyActivity(chatNotification, jsonPayload, msg);
					if (movesNotification) {
						GameConstants.tileCount--;
					} else {
						GameConstants.rackSize--;
					}
				} else {
					postNotification(context, intent, msg, notifId);
					// The games list on show is rebuilt from the server's list, as on its return from a new game
					if (context instanceof GamesListActivity) {
						((GamesListActivity) context).updateGameRecords(true, true);
					}
				}
			}
		}
	}

	/**
	 * Builds an android.resource URI for the bundled notification sound from the package name and
	 * raw resource id; if building fails, null or an earlier cached value is returned and callers
	 * skip the custom sound.
	 */
	private static Uri getDefaultSoundUri(Context context) {
		try {
			if (defaultSoundUri == null) {
				String URI_PREFIX = ContentResolver.SCHEME_ANDROID_RESOURCE + "://";
				defaultSoundUri = Uri.parse(URI_PREFIX +
						context.getPackageName() + "/" + R.raw.lx_notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultSoundUri;
	}
	
	private static boolean isWordOfDayEnabled(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
		}
		// The word-of-the-day flag defaults to true when never set.
		return prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_BTN_WORDOFDAY.name(), true);
	}
	
	private static boolean isNotificationShown(Context context, String notificationUUID) {
		try {
			if (prefs == null) {
				prefs = context.getSharedPreferences(GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
			}
			// Seen notifications are stored as a JSON array of objects with uuid and time fields,
			// "[]" when absent; entries without a uuid compare as "0", and a parse failure counts
			// as not shown.
			String ntfids = prefs.getString(GameConstants.PreferenceKey.NOTIFICATION_UUID.name(), "[]");
			JSONArray array = new JSONArray(ntfids);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				if (item.optString("uuid", "0").equalsIgnoreCase(notificationUUID)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void recordNotificationUuid(Context context, String notificationUUID) {
		try {
			if (prefs == null) {
				prefs = context.getSharedPreferences(GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
			}
			// The entry is appended with the current time without a duplicate check;
			// notifyGameUpdate calls this only after isNotificationShown returned false.
			if (notificationUUID != null) {
				SharedPreferences.Editor editor = prefs.edit();
				String ntfids = prefs.getString(GameConstants.PreferenceKey.NOTIFICATION_UUID.name(), "[]");
				JSONArray array = new JSONArray(ntfids);
				JSONObject item = new JSONObject();
				item.put("uuid", notificationUUID);
				item.put("time", System.currentTimeMillis());
				array.put(item);
				editor.putString(GameConstants.PreferenceKey.NOTIFICATION_UUID.name(), array.toString());
				editor.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void removeNotificationUuid(Context context, String notificationUUID) {
		try {
			if (prefs == null) {
				prefs = context.getSharedPreferences(GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
			}
			if (notificationUUID != null) {
				String ntfids = prefs.getString(GameConstants.PreferenceKey.NOTIFICATION_UUID.name(), "[]");
				JSONArray array = new JSONArray(ntfids);
				JSONArray newarray = new JSONArray();
				// The array is rebuilt without every entry whose uuid matches, ignoring case.
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					if (!item.optString("uuid", "0").equalsIgnoreCase(notificationUUID)) {
						newarray.put(item);
					}
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(GameConstants.PreferenceKey.NOTIFICATION_UUID.name(), newarray.toString());
				editor.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only entries recorded within the last 24 hours (3600 × 24 × 1000 = 86,400,000 ms);
	 * entries with no time default to 0 and are always dropped.
	 */
	public static void pruneOldNotifications(Context context) {
		try {
			if (prefs == null) {
				prefs = context.getSharedPreferences(GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
			}
			String ntfids = prefs.getString(GameConstants.PreferenceKey.NOTIFICATION_UUID.name(), "[]");
			JSONArray array = new JSONArray(ntfids);
			JSONArray newarray = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				long time = item.optLong("time", 0);
				if (System.currentTimeMillis() - time < (3600 * 24 * 1000L)) {
					newarray.put(item);
				}
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(GameConstants.PreferenceKey.NOTIFICATION_UUID.name(), newarray.toString());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Post a push notification to the OS with the intent, message and notifId 
	 * specified. On Android O and later this also sets up the notification channel.
	 */
	private static void postNotification(Context context, Intent intent, String msg, int notifId) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(GameConstants.PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
		}
		// Sound is used only when the sound setting, true by default, is on and the ringer is in
		// normal mode; silent or vibrate mode mutes the notification.
		boolean isSoundOn = prefs.getBoolean(GameConstants.PreferenceKey.LEXPRO_FLG_NOTFY_SOUNDS.name(), true);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		NotificationCompat.Builder builder = null;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "";
			String channelName = "";
			if (isSoundOn && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				// Two channel ids are used because Android fixes a channel's sound once the
				// channel is created, so audible and muted notifications need separate channels;
				// recreating an existing channel each call leaves its settings unchanged.
				channelId = "Mirenor_Notification_Channel_On";
				channelName = "com_mirenor_Mirenor_Channel_On";
			} else {
				channelId = "Mirenor_Notification_Channel_Mute";
				channelName = "com_mirenor_Mirenor_Channel_Mute";
			}
			builder = new NotificationCompat.Builder(context, channelId);
			builder.setChannelId(channelId);
			NotificationChannel mChannel;
			if (isSoundOn && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
				Uri uri = getDefaultSoundUri(context);
				if (uri != null) {
					AudioAttributes audioAttributes = new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.build();
					mChannel.setSound(uri, audioAttributes);
				}
			} else {
				mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
				mChannel.setSound(null,null);
			}
			if (notificationManager != null)
			{
				notificationManager.createNotificationChannel(mChannel);
			}
		} else
		{
			// Before Android O there are no channels, so the sound is set on the builder itself.
			builder = new NotificationCompat.Builder(context);
			if (isSoundOn && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {		
				Uri uri = getDefaultSoundUri(context);
				if (uri != null) {
					builder.setSound(uri);
				}
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// notifId doubles as the request code, so notifications with different ids keep separate
		// PendingIntents while FLAG_UPDATE_CURRENT refreshes the extras for a reused id;
		// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
		PendingIntent pi = PendingIntent.getActivity(context, notifId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.notification)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_black))
		.setContentTitle(context.getString(R.string.app_name)).setContentText(msg)
		.setAutoCancel(true).setContentIntent(pi);
		if (notificationManager != null) {
			Notification notification = builder.build();
			// Posting with an id already on screen replaces that notification.
			notificationManager.notify(notifId, notification);
		}
	}
}
