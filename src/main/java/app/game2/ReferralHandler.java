/*
 * Reads the install referrer, stores its four UTM parameters in the ReferralParamsFile
 * preferences, then acts on what is stored. checkInstallReferrer either queries the referrer
 * service and calls handleReferral from its listener, or calls handleReferral at once when
 * activity.prefs.applyThemeSetting() is false. handleReferral branches on utm_content. "gr" opens
 * StartGlobalGameActivity directly, while "fbreferrer" and "emailreferrer" show an invite dialog
 * that creates a game on the server from utm_campaign. Stored parameters are cleared once acted
 * on, so the same invite is not handled twice.
 */
package app.game2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StartGlobalGameActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class ReferralHandler {
	public static final String UTM_PARAMS[] = new String[]{"utm_source", "utm_medium", "utm_content", "utm_campaign"};
	private InstallReferrerClient installReferrerClient;
	private InstallReferrerStateListener referrerListener;

	private String inviterName = null;
	private String campaign = null;
	private MainActivity activity;
	private AlertDialog.Builder dialog = null;
	private SharedPreferences prefs;
	public ReferralHandler(MainActivity act) {
		activity = act;
		prefs = activity.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE);
	}
	private void handleReferral() {
		try {
			// Null unless all four UTM keys are stored, in which case the else branch runs.
			HashMap<String, String> referralParams = readReferralParams(activity);
			if (referralParams != null) {
				campaign = referralParams.get("utm_campaign");
				String content = referralParams.get("utm_content");

				if (content != null && content.equalsIgnoreCase("gr")) {
					// Only this branch clears the stored parameters before acting. The others
					// clear them once the invite dialog is answered.
					String pid = campaign.replace("-", "");
					// The campaign value, with dashes removed, is passed as the playerguids extra.
					Intent in = new Intent(activity, StartGlobalGameActivity.class);
					in.putExtra("playerguids", pid);
					clearReferralParams(activity);
					activity.startActivity(in);
					activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				} else if (content.equalsIgnoreCase("fbreferrer") && SessionManager.isLoggedIn()) {
					// The inviter's name arrives asynchronously: fetchUserName starts with the
					// campaign value, and the callback stores the result and shows the dialog; on
					// failure nothing is shown and the parameters stay stored.
					SessionManager.getInstance(activity).setMessageCallback(new SessionManager.ResultListener() {

						@Override
						public void onResult(String message) {
							inviterName = message;
							showInviteDialog(false);
						}

						@Override
						public void onFailure() {}
					});
					SessionManager.getInstance(activity).getUser().fetchUserName(campaign);
				} else if (content.equalsIgnoreCase("emailreferrer") && activity.prefs.hasUserCredentials()) {
					// For e-mail invites the campaign value itself is shown as the inviter's name
					// and later sent to the server.
					inviterName = campaign;
					showInviteDialog(true);
				}
			} else {
				activity.prefs.supportsAds();
			}
		} catch (Exception ex) {
			MainActivity.logException(ex);
		}
	}
	public static void clearReferralParams(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Putting null removes each key, so readReferralParams returns null afterwards; commit
		// writes synchronously.
		editor.putString(UTM_PARAMS[0], null);
		editor.putString(UTM_PARAMS[1], null);
		editor.putString(UTM_PARAMS[2], null);
		editor.putString(UTM_PARAMS[3], null);
		editor.commit();
	}
	private void showInviteDialog(final boolean isemail) {
		try {
			dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(inviterName + " has invited you to a game. Do you accept?")
					.setCancelable(true)
					.setPositiveButton("Start Game", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (isemail) {
								activity.createGameOnServer(new ChatMessage(campaign, GameConstants.ScreenTarget.STC_EG), null);
							} else {
								activity.createGameOnServer(new ChatMessage(campaign, GameConstants.ScreenTarget.STC_FB), null);
							}

							// Both buttons clear the stored parameters, so the invite is offered
							// once whichever is chosen.
							clearReferralParams(activity);
							activity.prefs.supportsAds();
							dialog.cancel();
							ReferralHandler.this.dialog = null;
						}
					}).setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							clearReferralParams(activity);
							activity.prefs.supportsAds();
							dialog.cancel();
							ReferralHandler.this.dialog = null;
						}
					});
			AlertDialog inviteDialog = dialog.create();
			inviteDialog.show();
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	public void checkInstallReferrer() {
		if ( activity.prefs.applyThemeSetting()){
			installReferrerClient = InstallReferrerClient.newBuilder(activity).build();
			referrerListener = new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						// Connection established, get install referrer info from InstallReferrerClient
						try {
							MainActivity.logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.ACTION_INSTALL_REFERRER_OPEN.getLabel(), null, -1L);

							String referrerUrl = installReferrerClient.getInstallReferrer().getInstallReferrer();
							// This return leaves the listener without ending the connection or
							// calling handleReferral.
							if (referrerUrl == null || referrerUrl.length() == 0) {
								// No game invite, just start the app normally
								return;
							}
							try {
								// The whole string is decoded before splitting, so encoded '&' or
								// '=' inside values become separators.
								referrerUrl = URLDecoder.decode(referrerUrl, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								MainActivity.logException(e);
							}
							HashMap<String, String> referralParams = new HashMap<String, String>();
							String params[] = referrerUrl.split("&");
							for (String entry : params) {
								// Entries without a value are dropped, and a value with its own
								// '=' keeps only the part before it;
								// "utm_source=a&utm_content=gr&x" yields utm_source a and
								// utm_content gr.
								String keyVal[] = entry.split("=");
								if (keyVal.length > 1) {
									referralParams.put(keyVal[0], keyVal[1]);
								}
							}
							saveReferralParams(activity, referralParams);
						} catch (Exception e) {
							MainActivity.logException(e);
						}

						if (installReferrerClient != null)
							installReferrerClient.endConnection();

						// Runs even if reading failed, so parameters stored by an earlier launch
						// can still be acted on.
						handleReferral();
						break;
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						if (installReferrerClient != null)
							installReferrerClient.endConnection();
						handleReferral();
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
						// Reconnect with the same listener
						if (installReferrerClient != null && referrerListener != null)
							installReferrerClient.startConnection(referrerListener);
						break;
					}
				}

				@Override
				public void onInstallReferrerServiceDisconnected() {
				}
			};

			installReferrerClient.startConnection(referrerListener);

			// Runs right after starting the connection, before the listener's callback arrives.
			activity.prefs.supportsAds();
		}
		else 
			handleReferral();
		
	}
	public HashMap<String, String> readReferralParams(Context context) {
		HashMap<String, String> referralParams = new HashMap<String, String>();
		// The constructor already sets prefs, so the context is used only if prefs is null.
		if (prefs == null)
			prefs = context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE);

		for (String key : UTM_PARAMS) {
			String val = prefs.getString(key, null);
			if (val == null)
				return null;
			referralParams.put(key, val);
		}
		return referralParams;
	}
	public void saveReferralParams(Context context, HashMap<String, String> referralParams) {
		if (prefs == null)
			prefs = context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE);

		Editor editor = prefs.edit();
		// Writes only the UTM keys present in the map; other keys are ignored and missing ones
		// keep any earlier stored value.
		for (String key : UTM_PARAMS) {
			String d = referralParams.get(key);
			if (d != null)
				editor.putString(key, d);
		}
		editor.commit();
	}
}
