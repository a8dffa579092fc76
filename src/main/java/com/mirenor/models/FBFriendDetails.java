/*
 * Holds a friend's user ID, name and app-user flag; the getters return new String copies, so a
 * null ID or name makes them throw.
 */
package com.mirenor.models;

public class FBFriendDetails {
	private String __userID = null;
	private String __userName = null;
	private boolean __isAppUser = false;
	
	public FBFriendDetails(String userid, String username, boolean isAppUser){
		__userID = userid;
		__userName = username;
		__isAppUser = isAppUser;
	}

	public boolean isAppUser() {
		return __isAppUser;
	}
	
	public String getUserID(){ return new String(__userID); }
	
	public String getUserName(){ return new String(__userName); }
}
