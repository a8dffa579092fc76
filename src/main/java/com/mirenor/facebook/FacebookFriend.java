package com.mirenor.facebook;

import android.os.Bundle;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.models.FBFriendDetails;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's Facebook friends and splits them into players and invitees.
 */
public class FacebookFriend {

	private MainActivity mBaseActivity	=	null;
	private Facebook fb=	null;

	public FacebookFriend(MainActivity baseObj) {
		mBaseActivity				= baseObj;
		fb							= baseObj.app.getFacebookObject();       
	}

	public void getResultOnFQL() {

		request(new FQLRequestListener());
	}

	/**
	 * Make a request to Facebook to fetch friends list.  
	 */
	private void request(final RequestListener listener) {

		// Runs on a new thread. showLoading, the request, the listener and removeLoading all run
		// on that worker thread.
		new Thread() {

			@Override public void run() {

				mBaseActivity.showLoading(R.string.loading_fbfriends, false);
				try {
					// The stored Facebook user id is embedded in the query. Sorting by name makes
					// both lists below fill in name order.
					String   mQuery				= 	"SELECT uid, name, is_app_user FROM user WHERE uid IN " +
							"(SELECT uid2 FROM friend WHERE uid1 = "+mBaseActivity.mSettings.getFBUserId()+") order by name asc";
					Bundle	 params				=	new Bundle();
					params.putString("method", 	"fql.query");
					params.putString("query"	,	mQuery );

					String   response			=	fb.request(null, params, "GET");

					listener.onComplete(response, null);

				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
				// Also reached after any of the three caught I/O exceptions.
				mBaseActivity.removeLoading();
			}
		}.start();		
	}

	/**
	 * Method which retrieves the Facebook friend details.
	 * [{"uid":"X","name":"X","is_app_user":true},{"uid":"X","name":"X","is_app_user":false}]
	 */
	private void doFBFriendComplete(String response) {

		try {
			JSONArray friendList	=	new JSONArray(response);
			JSONObject	fbList = null;
			// Entries are appended to the app's lists. Nothing here clears them first.
			for ( int pt = 0; pt < friendList.length(); pt++ ) {
				 
						fbList	=	friendList.getJSONObject(pt);
						// is_app_user picks the list: app users go to the playing list, all others
						// to the invite list.
						if (fbList.getBoolean("is_app_user"))
							mBaseActivity.app.getFBFriendList_Playing().add(new FBFriendDetails(fbList.getString("uid"), fbList.getString("name"), true));
						else
							mBaseActivity.app.getFBFriendList_Invite().add(new FBFriendDetails(fbList.getString("uid"), fbList.getString("name"), false));
			}			
			// Reached when the whole array parses. A JSONException part way keeps the entries
			// already added and loads the screen from the catch block instead.
			mBaseActivity.loadFBFriendListFRomMain();
		}
		catch (JSONException e) {
			e.printStackTrace();
			mBaseActivity.loadFBFriendListFRomMain();
		}

	}

	/*
	 * Handles the FQL friend list response. 
	 */
	public class FQLRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			if ((response != null) && !response.equals("") )
				doFBFriendComplete(response);
		}
	}
}
