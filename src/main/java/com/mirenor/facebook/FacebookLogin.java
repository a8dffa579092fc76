package com.mirenor.facebook;

import android.os.Bundle;
import android.util.Log;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in to Facebook and stores the token and profile.
 */
public class FacebookLogin {

	private MainActivity mBaseActivity	=	null;
	private Facebook mFacebook			=	null;
    private boolean isRequiredFql 		= 	false;
    
	public FacebookLogin(MainActivity mBaseActivity, boolean isRequiredFql) {
		this.mBaseActivity				= mBaseActivity;
		mFacebook						= mBaseActivity.app.getFacebookObject();
		this.isRequiredFql				= isRequiredFql;
		// Creating a FacebookLogin starts authorization at once.
		mFacebook.authorize(mBaseActivity, Const.PERMISSIONS, new LoginDialogListener());
	}

	/**
	 * Make a request to Facebook to get the user's name and id, retrying up to
	 * three times on an empty response. The request is made in a separate thread.
	 * 
	 * @param listener
	 *            The callback interface for notifying the caller of the response.
	 */
	private void request(final RequestListener listener) {

		new Thread() {

			@Override
			public void run() {

				mBaseActivity.showLoading(R.string.loading_fb_profile, false);
				try {

					String resp = null;
					Bundle args = new Bundle();
					args.putString("fields", "name, id");

					int attempts = 0;
					// At least one request is made. The loop stops after three attempts or on the
					// first non-empty response.
					do {
						resp = mFacebook.request("me", args, "GET");
					} while (++attempts < 3 && (resp == null || resp.equalsIgnoreCase("")));

					// After three empty responses, onComplete is never called and the listener
					// hears nothing.
					if (resp != null && !resp.equalsIgnoreCase(""))
						listener.onComplete(resp, null);

				} catch (Exception e) {
					Log.e("FacebookLogin", "Profile request failed", e);
				}
				// The catch takes every exception, so the loading indicator is always removed.
				mBaseActivity.removeLoading();
			}
		}.start();
	}

	/*
	 * Callback for the Facebook login dialog.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			mBaseActivity.mSettings.setFBUserToken(values.getString(Const.TOKEN));
			if (values.getString(Const.EXPIRES) != null) {
				// expires_in is in seconds. For example, 3600 gives now + 3,600,000 ms. A
				// non-numeric value throws NumberFormatException.
				long expires = System.currentTimeMillis() + Long.parseLong(values.getString(Const.EXPIRES)) * 1000;
				mBaseActivity.mSettings.setFBUserTokenExpire(expires);
			}
			// The token is saved before the profile request, so it persists even if that request
			// fails.
			mBaseActivity.mSettings.saveFBTokenOnRefresh();
			FacebookLogin.this.request(new UserRequestListener());            
		}
		@Override
		public void onFacebookError(FacebookError error) {}
		@Override
		public void onError(DialogError error) {}
		@Override
		public void onCancel() {}
	}

	/*
	 * Stores the user's id and name from the profile response.
	 */
	public class UserRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			JSONObject jsonMe = null;
			// A parse error or a missing id or name field skips the save and every follow-up step.
			try {
				jsonMe = new JSONObject(response);
				mBaseActivity.mSettings.setFBUserId(jsonMe.getString("id"));
				mBaseActivity.mSettings.setFBUserName(jsonMe.getString("name"));
				mBaseActivity.mSettings.saveFBInfo();

				// isRequiredFql picks the follow-up: refresh the game list, or mark Facebook data
				// for refresh and fetch friends.
				if ( isRequiredFql )
					mBaseActivity.doFetchGameList();
				else{
					// As we are not fetching for game list, we should fetch friend list for FB.
					mBaseActivity.app.setRequiredToRefresh(Constants.RefreshCode.RFC_FB);
					mBaseActivity.doFetchFriend();
				}
			} catch (JSONException e) { }
		}
	}
}
