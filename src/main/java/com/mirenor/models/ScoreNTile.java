/*
 * Pairs a Tile with a score. The score stays -1 until the constructor sets it, and both values can
 * be replaced later through the setters.
 */
package com.mirenor.models;

public class ScoreNTile {

	// PRIVATE MEMBERS
	private int __score                    = -1;
	private Tile __tile                    = null;
	
	// PUBLIC METHODS
	public ScoreNTile(int score, Tile tile){
		set__score(score);
		set__tile(tile);
	}

	public int get__score() {
		return __score;
	}

	public void set__score(int __score) {
		this.__score = __score;
	}

	public Tile get__tile() {
		return __tile;
	}

	public void set__tile(Tile __tile) {
		this.__tile = __tile;
	}
	
	
}
