/*
 * Parses one comma-separated move record into player, word and score, skipping the record's first
 * field.
 */
package com.mirenor.models;

public class MoveDataStore {
	private String	__player	= null;
	private String	__moveword	= null;
	private String	__score		= null;

	public MoveDataStore(String __move) {
		// A record with fewer than four fields throws ArrayIndexOutOfBoundsException.
		String[] __moveElement = __move.split(",");
		__player = __moveElement[1];
		__moveword = __moveElement[2];
		__score = __moveElement[3];
	}

	public String getPlayer() {
		return __player;
	}

	public String getMoveWord() {
		return __moveword;
	}

	public String getScore() {
		return __score;
	}
}
