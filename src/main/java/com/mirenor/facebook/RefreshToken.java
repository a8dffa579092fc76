/*
 * Fetches a fresh Facebook user access token and then repeats the MainActivity action that needed
 * it. The caller builds the object with a mode naming that action, calls setSwapText first when
 * the mode is R_SWAP, then calls collectToken. The authorize call reports back through onComplete,
 * which stores the token and its expiry in the activity's settings, saves them, and dispatches on
 * the mode.
 */
package com.mirenor.facebook;

import android.os.Bundle;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.base.Constants;

public class RefreshToken implements Facebook.DialogListener {
		
	private MainActivity mBaseActivity = null;
	private Facebook mFacebook = null;
	private Constants.RefreshFbTokenMode reff = Constants.RefreshFbTokenMode.R_NULL;
	private String swapText = null;
	
	public RefreshToken(MainActivity baseObj , Constants.RefreshFbTokenMode rf) {
		mBaseActivity = baseObj;
		mFacebook = mBaseActivity.app.getFacebookObject();
		reff = rf;
		// Building any refresh object clears this shared static flag right away, before any token
		// has been fetched.
		Constants.FB_REFRESH_TOKEN = false;
	
	}
	
	public void setSwapText(String text) {
		swapText = text;
	}
	
	
	public void collectToken() {
		mFacebook.authorize(mBaseActivity, Const.PERMISSIONS, this);
	}

	@Override
	public void onComplete(Bundle values) {
		mBaseActivity.mSettings.setFBUserToken(values.getString("access_token"));
		// When expires_in is absent, the stored expiry is left as it was.
		if (values.getString("expires_in") != null) {
			// expires_in is in seconds and the stored expiry is in epoch milliseconds, e.g. "3600"
			// gives now plus 3,600,000 ms.
			long expires = System.currentTimeMillis()
					+ (Long.parseLong(values.getString("expires_in")) * 1000L);
			mBaseActivity.mSettings.setFBUserTokenExpire(expires);
		}
		mBaseActivity.mSettings.saveFBTokenOnRefresh();
		// The Thread object is never started; runOnUiThread only calls its run method on the
		// activity's UI thread, so the follow-up actions can update views.
		mBaseActivity.runOnUiThread(new Thread() {
			@Override
			public void run() {
				// R_NULL and any mode without a case fall to default and do nothing after the
				// token is saved.
				switch(reff) {						
					case R_LIST_FB_ACTIVE:			mBaseActivity.collectFacebookGamelist();
													break;
					case R_MOVE:					mBaseActivity.getMoveResult();
													break;
					case R_PASS:					mBaseActivity.getPassResult();
													break;
					// swapText stays null unless setSwapText was called before the token arrived.
					case R_SWAP:					mBaseActivity.getSwapResult(swapText);
													break;
					case R_DELETE:					mBaseActivity.doDeleteGame();
													break;
					case R_RESIGN:					mBaseActivity.doResignGame();
													break;
					case R_FORCEWIN:				mBaseActivity.doForceWinGame();
													break;
					case R_REMATCH:					mBaseActivity.doRematch();
													break;
					case R_CHAT:					mBaseActivity.sendChat();
													break;
					default:
													break;
				}
			}
		});
				
	}

	@Override
	public void onFacebookError(FacebookError e) {

	}

	@Override
	public void onError(DialogError e) {

	}

	@Override
	public void onCancel() {

	}

}
