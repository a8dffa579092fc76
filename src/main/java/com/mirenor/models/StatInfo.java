/*
 * Holds a player's statistics as display-ready strings, with text defaults such as "0.00" and "0",
 * plus a list of bingo records and an optional name and email. resetInfo puts every field back to
 * those defaults, so one instance can be reused for another player. Most values are public and set
 * without checks. Only the two average setters keep the old value when given null or empty text.
 */
package com.mirenor.models;

import java.util.Vector;

public class StatInfo {

	// PRIVATE MEMBERS
	private boolean isEmail             = false;
	private String email                = null;
	
	// PUBLIC MEMBERS
	public  String currentRating       = "0.00";
	public  String bestRating          = "0.00";
	public  String playing             = "0";
	public  String finished            = "0";
	public  String won                 = "0";
	public  String lost                = "0";
	public  String drawn               = "0";
	public  String avgMoveScore        = "0.00";
	public  String avgGameScore        = "0.00";
	public Vector<BingosInfo> bingos   = new Vector<BingosInfo>();
	public String name                 = null;

	// PUBLIC METHODS
	public void resetInfo(){
		isEmail = false;
		email = null;
		currentRating = "0.00";
		bestRating = "0.00";
		playing = "0";
		finished = "0";
		won = "0";
		lost = "0";
		drawn = "0";
		avgMoveScore = "0.00";
		avgGameScore = "0.00";
		// getBingos hands out this same Vector, so the list is emptied in place and any holder of
		// it sees the change.
		if(bingos.size() > 0)
			bingos.removeAllElements();
		name = null;
	}

	public void setIsEmail(boolean iem){
		isEmail = iem;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public boolean isEmail() {
		return isEmail;
	}

	public Vector<BingosInfo> getBingos() {
		return bingos;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCurrentRating(String currentRating) {
		this.currentRating = currentRating;
	}

	public void setBestRating(String bestRating) {
		this.bestRating = bestRating;
	}

	public void setPlaying(String playing) {
		this.playing = playing;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public void setWon(String won) {
		this.won = won;
	}

	public void setLost(String lost) {
		this.lost = lost;
	}

	public void setDrawn(String drawn) {
		this.drawn = drawn;
	}

	public void setAvgMoveScore(String avgMoveScore) {
		// A null or empty average leaves the previous value, e.g. the "0.00" default, in place.
		if(avgMoveScore != null && avgMoveScore.length() > 0)
			this.avgMoveScore = avgMoveScore;
	}

	public void setAvgGameScore(String avgGameScore) {
		if(avgGameScore != null && avgGameScore.length() > 0)
			this.avgGameScore = avgGameScore;
	}
}
