/*
 * Holds one player's ID, name, game password and avatar number as strings; the getters return new
 * String copies, so a null field makes them throw.
 */
package com.mirenor.models;

public class GLPlayerDetails {
	private String __userID = null;
	private String __userName = null;
	private String __gamePwd = null;
	private String __avatar = "16";
	
	public GLPlayerDetails(String userid, String username, String gamepwd){
		__userID = userid;
		__userName = username;
		__gamePwd = gamepwd;
	}
	
	public String getUserID(){ return new String(__userID); }
	
	public String getUserName(){ return new String(__userName); }
	
	public String getGamePwd(){ return new String(__gamePwd);}

	public void setGamePwd(String pwd) { __gamePwd = pwd; }
	
	/**
	 * Null, empty or the text null leave the current avatar in place, so the default 16 remains
	 * when data is missing.
	 */
	public void setAvatar(String avt) {
		if(avt != null && !avt.equals("") && !avt.equalsIgnoreCase("null"))
			__avatar = avt;
	}
	
	/**
	 * Values above 49 become 49 and values below 0 become 16, e.g. 75 gives 49 and -3 gives 16; a
	 * non-numeric string throws NumberFormatException.
	 */
	public int getAvatar(){
		int av = Integer.parseInt(__avatar);
		if(av > 49)
			av = 49;
		else if(av < 0)
			av = 16;
		return av;
	}
}
