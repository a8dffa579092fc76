package app.game;

/**
 * A square of the 17x17 grid: row and col run 1..15 on the board, 0 and 16 are the border.
 */
public class Position {

	public int row;
	public int col;

	public Position(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public String toString() {
		return "(" + row + "," + col + ")";
	}
}
