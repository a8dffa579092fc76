/*
 * Read-only record of one bingo: date, word and score, all kept exactly as given, as strings.
 */
package com.mirenor.models;

public class BingosInfo {
	
	private String date = null;
	private String word = null;
	private String score = null;
	
	public BingosInfo(String dt , String wd, String sc) {
		date = dt;
		word = wd;
		score = sc;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getScore() {
		return score;
	}
	
	public String getWord() {
		return word;
	}

}
