/*
 * Fetches the user's game lists from one of two web services, chosen by isEmailGame, and sorts the
 * parsed games into three vectors: archived, games where it is the user's turn, and the rest. Each
 * fetch posts a JSON body built from the stored credentials, tries again while no reply arrives,
 * records the useruid the reply carries and builds a GLGameProperty per game, leaving out
 * challenge games. Nothing here clears the vectors, so each fetch appends to them, and the getters
 * return the live vectors. An empty active list whose reply says Invalid user can start a token
 * refresh on the UI thread.
 */
package com.mirenor.models;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.base.Constants;
import com.mirenor.facebook.RefreshToken;
import app.network.HttpClient;

import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

public class GLDataStore {
	
	
	private MainActivity mBaseActivity = null;
	private String __uID = null;
	private Vector<GLGameProperty> gamesList_play = new Vector<GLGameProperty>();
	private Vector<GLGameProperty> gamesList_view = new Vector<GLGameProperty>();
	private Vector<GLGameProperty> gamesList_archive = new Vector<GLGameProperty>();
	
	public GLGameProperty __curentGameProperty = null;
	
	public GLDataStore(MainActivity baseObj){ 
		mBaseActivity = baseObj; 
	}
	
	public String get_uID() { return __uID; }

	public void fetchArchiveGameList(boolean isEmailGame) {
		try{
			JSONObject data = new JSONObject();
			int archiveGameListCounterFlag = 0;
			
			StringBuffer url = new StringBuffer();
			if(isEmailGame){
				data.put("authuser", mBaseActivity.mSettings.getEgUserName());
				data.put("authsecret", mBaseActivity.mSettings.getEgUserPwd());
				data.put("type", "y"); // for archive game list only
				url.append("https://mail.wordgame.example/new/emailgame/archive");
				url.append("?ver=IPH_4_0");
			} else {
				data.put("fb_sig_user", mBaseActivity.mSettings.getFBUserId());
				data.put("fb_sig_session_key", mBaseActivity.mSettings.getFBUserToken());
				data.put("archive", "y"); // for archive game list only
				url.append("https://api.wordgame.example/fbgame/engine/mob_login_v11.php");
				url.append("?ver=IPH_4_0");
			}
			JSONObject jsonresponse = null;
			// retry up to three times while no response arrives
			do{
				 // Attempts run: post, counter becomes 1; post, 2; post, 3 and the loop exits, so
				 // there are at most three posts, stopping early once a reply is non-null.
				 jsonresponse = HttpClient.postJson(false, url.toString(), data);
			} while(++archiveGameListCounterFlag < 3 && jsonresponse == null);
			
			if(jsonresponse != null){
				// optInt gives 0 when count is absent, so such a reply adds nothing.
				int count = jsonresponse.optInt("count");
				if(count > 0){
					__uID = jsonresponse.optString("useruid");
					
					// If games is absent, optJSONArray returns null and games.length() throws; the
					// catch below logs it, and games already added stay in the list.
					JSONArray games = jsonresponse.optJSONArray("games");
					for(int i=0; i<games.length(); i++){
						GLGameProperty mGLGameProperty = new GLGameProperty(games.optJSONObject(i), __uID, isEmailGame, true);
						// Set here because parseArchiveProperty does not set this flag itself.
						mGLGameProperty.__isArchiveGame = true;
						if(!mGLGameProperty.__isChalangeGame){
							gamesList_archive.add(mGLGameProperty);
						}
					}
				}
			}
		}catch (Exception e) {
			Log.e("GLDataStore", "fetchArchiveGameList failed", e);
		}
	}
	
	public void fetchGameList(boolean isEmailGame) {
		try{
			JSONObject data = new JSONObject();
			int gameListCounterFlag = 0;
			
			StringBuffer url = new StringBuffer();
			if(isEmailGame){
				data.put("authuser", mBaseActivity.mSettings.getEgUserName());
				data.put("authsecret", mBaseActivity.mSettings.getEgUserPwd());
				data.put("active", "a");
				url.append("https://mail.wordgame.example/new/emailgame/gameslist");
			} else {
				data.put("fb_sig_user", mBaseActivity.mSettings.getFBUserId());
				data.put("fb_sig_session_key", mBaseActivity.mSettings.getFBUserToken());
				url.append("https://api.wordgame.example/fbgame/engine/mob_login_v11.php");
				url.append("?ver=IPH_4_0");
			}
			JSONObject jsonresponse = null;
			// retry up to three times while no response arrives
			do{
				 jsonresponse = HttpClient.postJson(false, url.toString(), data);
			} while(++gameListCounterFlag < 3 && jsonresponse == null);
			
			if(jsonresponse != null){
				int count = jsonresponse.optInt("count");
				if(count > 0){
					__uID = jsonresponse.optString("useruid");
					
					JSONArray games = jsonresponse.optJSONArray("games");
					for(int i=0; i<games.length(); i++){
						GLGameProperty mGLGameProperty = new GLGameProperty(games.optJSONObject(i), __uID, isEmailGame, false);
						if(!mGLGameProperty.__isChalangeGame){
							// A game whose turn user ID matches the reply's useruid goes to the
							// play list; every other game goes to the view list.
							if(mGLGameProperty.__isMyTurn)
								gamesList_play.add(mGLGameProperty);
							else
								gamesList_view.add(mGLGameProperty);
						}
					}
				} else {
					// optString gives an empty string when message is absent, so this comparison
					// never sees null.
					if(jsonresponse.optString("message").equalsIgnoreCase("Invalid user")){
						if(!isEmailGame){
							// For a non-email game with this message while FB_REFRESH_TOKEN is
							// true, a RefreshToken is run on the UI thread and the method returns
							// at once; in every other zero-count case the flag is set true below.
							if(Constants.FB_REFRESH_TOKEN){
								mBaseActivity.runOnUiThread(new Thread() {
	        			    		public void run() {
	        			    			RefreshToken mRefreshToken = new RefreshToken(mBaseActivity,
	        			    						Constants.RefreshFbTokenMode.R_LIST_FB_ACTIVE);
	        			    			mRefreshToken.collectToken();
	        			    		}
	        			    	});
								return;
							}

						}
					}
					Constants.FB_REFRESH_TOKEN = true;
				}
			}
		}catch (Exception e) {
			Log.e("GLDataStore", "fetchGameList failed", e);
		}
	}

	public Vector<GLGameProperty> getGameList_play(){ return gamesList_play; }
	
	public Vector<GLGameProperty> getGameList_view(){ return gamesList_view; }
	
	public Vector<GLGameProperty> getGameList_archive(){ return gamesList_archive; }
	
	/**
	 * Returns the first non-null game in the play list whose __isMyTurn is still true, or null if
	 * none; alterTurn can clear the flag after a fetch, so such entries are passed over.
	 */
	public GLGameProperty loadNextActiveGame(){
		GLGameProperty gp = null;
		for(int i=0; i<gamesList_play.size(); i++){
			gp = gamesList_play.get(i);
			if(gp != null && gp.__isMyTurn){	
				return gp;
			} 
		}
		return null;
	}
	
	/**
	 * Puts games with __isMyTurn first; two games with the same flag compare equal. Example: t1 is
	 * the user's turn and t2 is not, which gives -1, so t1 sorts ahead.
	 */
	public class GLGamePropertyComparator implements Comparator<GLGameProperty> {
		public int compare(GLGameProperty t1, GLGameProperty t2) {
			int res = 0;
			if((t1.__isMyTurn && t2.__isMyTurn) || (!t1.__isMyTurn && !t2.__isMyTurn)){
				res = 0;
			} else if(t1.__isMyTurn && !t2.__isMyTurn){
				res = -1;
			} else if(!t1.__isMyTurn && t2.__isMyTurn){
				res = 1;
			}
			return res;
		}
	}

}
