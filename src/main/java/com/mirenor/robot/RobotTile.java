/*
 * Holds one tile: its letter code, its board point, its point value, a flag that says whether it
 * can be dragged, and its index within a move. Letter codes 1 to 26 stand for A to Z and take
 * their value from Rule.value. The string constructor adds 26 for input that is not upper case and
 * gives those tiles a value of zero.
 */
package com.mirenor.robot;

public class RobotTile {
	public boolean isYellow = false;
	public byte tileVal; // actual value of tile
	public boolean isOnBoard = false;
	public byte moveTileIndex = -1;
	Point bp; // point on the board
	int letter; // letters in the tile

	protected RobotTile(Point p, int letter) {
		bp = p;
		this.letter = letter;
		tileVal = Rule.value[letter];
	}

	/**
	 * The copy shares the same Point object as t, so setTile on either tile moves both.
	 */
	protected RobotTile(RobotTile t) {
		bp = t.bp;
		letter = t.letter;
		tileVal = Rule.value[letter];
	}

	public RobotTile(String[] param) {
		int x = Integer.parseInt(param[1]);
		int y = Integer.parseInt(param[2]);
		String str = param[0].trim();
		bp = new Point(x, y);
		char c = str.charAt(0);
		if (c <= 'Z' && c >= 'A') {
			letter = (int) (c - 'A' + 1);// convert char to int with 1 added
			tileVal = Rule.value[letter];
		} else {
			// Anything outside A to Z is upper-cased and shifted past the 26 plain letters, so 'b'
			// gives 2 + 26 = 28.
			letter = (int) (str.toUpperCase().charAt(0) - 'A' + 1) + 26;// convert
																		// char
																		// to
																		// int
																		// with
																		// 1
																		// added
			tileVal = 0;
		}
		isYellow = true;
	}

	public RobotTile(int x, int y, int letter) {
		this(new Point(x, y), letter);
	}

	public RobotTile(int x, int y, int letter, boolean isY) {
		this(new Point(x, y), letter);
		isYellow = isY;
		if (letter >= 0 && letter < Rule.value.length)
			tileVal = Rule.value[letter];
	}

	public int getLetter() {
		return letter;
	}

	public Point getPoint() {
		return bp;
	}

	void setPoint(Point p) {
		bp = p;
	}

	public boolean canDrag() {
		return isYellow;
	}

	/**
	 * Unlike the four-argument form, this leaves tileVal and isYellow unchanged even when the
	 * letter changes.
	 */
	public void setTile(int x, int y, int letter) {
		bp.x = x;
		bp.y = y;
		this.letter = letter;
	}

	public void setTile(int x, int y, int letter, boolean isY) {
		bp.x = x;
		bp.y = y;
		this.letter = letter;
		this.isYellow = isY;
		if (letter >= 0 && letter < Rule.value.length)
			tileVal = Rule.value[letter];
	}

	@Override
	public String toString() {
		return bp.toString() + " Letter " + letter + " TileValue " + tileVal + " MoveIndex " + moveTileIndex;
	}
}
