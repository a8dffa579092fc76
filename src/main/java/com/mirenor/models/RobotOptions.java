/*
 * Holds robot game settings and converts between display labels, stored codes and a
 * comma-separated string. The string constructor reads "mode,players,level,dictionary", the same
 * order toString writes.
 */
package com.mirenor.models;

public class RobotOptions {

	// PRIVATE MEMBERS
	private String __playingMode       = null;
	private int __playersNumber        = 0;
	private int __difficultyLevel      = 1;
	private String __dictionaryType    = null;

	// PUBLIC METHODS
	public RobotOptions(){

	}
	public RobotOptions(String options) {
		// Needs at least four fields, with numeric players and level. Fewer fields throw
		// ArrayIndexOutOfBoundsException.
		String[] roption = options.split(",");
		__playingMode = roption[0];
		__playersNumber = Integer.parseInt(roption[1]);
		__difficultyLevel = Integer.parseInt(roption[2]);
		__dictionaryType = roption[3];
	}
	public String getPlayingMode() {
		return __playingMode;
	}

	public int getPlayersNumber() {
		return __playersNumber;
	}

	public int getDifficultyLevel() {
		return __difficultyLevel;
	}

	public String getDictionaryType() {
		return __dictionaryType;
	}

	public void setPlayingMode(String playingMode) {
		// Any label other than the two matched ones, including unknown text, maps to PASS_N_PLAY.
		// A null label throws.
		if(playingMode.equalsIgnoreCase("LEX Robot"))
			__playingMode = "LEX_ROBOT";
		else if(playingMode.equalsIgnoreCase("Solitaire"))
			__playingMode = "SOLITAIRE";
		else
			__playingMode = "PASS_N_PLAY";
	}

	public void setPlayersNumber(String playersNumber) {
		__playersNumber = Integer.parseInt(playersNumber);
	}

	public void setDifficultyLevel(String difficultyLevel) {
		// Anything other than Easy or Medium, including unknown text, becomes level 3.
		if(difficultyLevel.equalsIgnoreCase("Easy"))
			__difficultyLevel = 1;
		else if(difficultyLevel.equalsIgnoreCase("Medium"))
			__difficultyLevel = 2;
		else
			__difficultyLevel = 3;
	}

		
	public void setDictionaryType(String dictionaryType) {
		__dictionaryType = dictionaryType;
	}
	
	public void resetOptions() {
		 __playingMode      = null;
		 __playersNumber    = 0;
	     __difficultyLevel   = 1;
	     __dictionaryType    = null;
	}
	@Override
	public String toString() {
		// String.split drops the empty field after the trailing comma, so the string constructor
		// still gets exactly four parts.
		return __playingMode + ","  + __playersNumber + "," + __difficultyLevel + "," + __dictionaryType + ","; 
	}

}
