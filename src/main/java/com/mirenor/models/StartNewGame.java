/*
 * Carries the setup of a game about to start. Opponent and screen mode are fixed at construction;
 * game id, player id, avatars and password are filled in later through setters. pid starts as "1",
 * and the other text fields stay null until set.
 */
package com.mirenor.models;

import app.common.GameConstants;

public class StartNewGame {

	// PRIVATE MEMBERS
	private GameConstants.ScreenTarget modeType            = GameConstants.ScreenTarget.STC_NULL;
	private String opponent                        = null;
	private String gid                             = null;
	private String pid                             = "1";
	private String p1avatar                        = null;
	private String p2avatar                        = null;
	private String password                        = null;
	
	// PUBLIC METHODS
	public StartNewGame(String opp, GameConstants.ScreenTarget type){
		opponent = opp;
		modeType = type;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String p) {
		pid = p;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pw) {
		password = pw;
	}

	public String getP1Avatar() {
		return p1avatar;
	}

	public void setP1Avatar(String avatar) {
		p1avatar = avatar;
	}
	
	public String getP2Avatar() {
		return p2avatar;
	}
	
	public void setP2Avatar(String avatar) {
		p2avatar = avatar;
	}
	
	public String getGid() {
		return gid;
	}

	public void setGid(String gi) {
		gid = gi;
	}

	public String getOpponent() {
		return opponent;
	}

	public GameConstants.ScreenTarget getModeType() {
		return modeType;
	}
	
	public boolean isEmailGame() {
		// True only for the STC_EG mode given at construction.
		return modeType == GameConstants.ScreenTarget.STC_EG;
	}
	
}
