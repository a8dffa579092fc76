/*
 * Holds one letter code and its position. tileValue is looked up once in GameStore.tileValues by
 * that code. The locked, counted and moveIndex flags start as false, false and -1.
 */
package app.game;

public class Tile {

	int letter;
	public byte tileValue;
	Position position;
	public boolean locked = false;
	public boolean counted = false;
	public byte moveIndex = -1;
 
	protected Tile(Position pos, int letter) {
		position = pos;
		this.letter = letter;
		tileValue = GameStore.tileValues[letter];

	}

	public int getLetter() {
		return letter;
	}

	public Position getPosition() {
		return position;
	}

	public String toString() {
		return position.toString() + " Letter " + letter + " TileValue " + tileValue +" MoveIndex "+moveIndex;
	}

}
