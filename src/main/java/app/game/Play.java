/*
 * Holds one move as a list of tiles, a direction value and a score in id, and turns the move into
 * text.
 */
package app.game;

import java.util.Vector;

public class Play {

	public Vector<Tile> tiles;
	public int direction;
	// The play's score; the robot sorts its moves on it (DescendingIdComparator).
	public int id;

	Play() {
		this(new Vector<Tile>(), 0);
	}

	public Vector<Tile> getTiles() {
		return tiles;
	}

	/**
	 * Gives "letter|row|col," for each tile, using formatLetter and the position's getters, then
	 * appends "}". A blank prints as its letter plus '*', and an empty play gives "}".
	 */
	public String encode(String pos) {
		String encoded = "";
		int i = 0;
		for (; i < tiles.size(); i++) {
			Tile t = tiles.get(i);
			encoded = encoded + Dictionary.formatLetter(t.getLetter()) + "|" + t.getPosition().getRow() + "|"
					+ t.getPosition().getCol() + ",";
		}
		return encoded + "}";
	}

	public void setTilesAndDirection(Vector<Tile> tiles, int direction) {
		this.tiles = tiles;
		this.direction = direction;
	}

	public String toString() {
		String string = "{" + direction + ":";
		int i = 0;
		for (; i < tiles.size(); i++) {
			string = string + tiles.get(i) + ", ";
		}
		return string + "}";
	}

	public Play(Vector<Tile> tiles, int direction) {
		this.tiles = tiles;
		this.direction = direction;
	}
}
