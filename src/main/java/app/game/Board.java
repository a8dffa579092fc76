/*
 * Keeps a 15×15 board in 17×17 grids with a border at indexes 0 and 16, and stores each grid
 * twice: index 0 by row and index 1 transposed, so column work reuses the row code. The
 * constructor reads two bonus layouts and builds one BoardTile for each row and each column.
 * applyPlay writes letters into both copies, then refreshes the cross-check and anchor cells
 * around each new tile. isValidPlay copies the board into RobotGame.scratchGrid, adds the play's
 * tiles, collects every word they form and checks each one against Dictionary. generateMoves hands
 * the rack to the row and column objects.
 */
package app.game;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.MainActivity;

import java.util.Vector;

import app.game2.RobotGame;

public class Board {
	private GameBoardActivity activity;
	/**
	 * This list is static, so every Board shares it. generateMoves, applyPlay and reset all empty
	 * it.
	 */
	public static Vector<Play> plays = new Vector<Play>(10);
	byte[][][] anchors;
	/**
	 * Both layouts are static, so building a new Board replaces the layouts that every Board sees.
	 */
	static byte[][][] bonusLayout;
	static byte[][][] bonusLayoutAlt;

	/**
	 * After reset, open squares hold -1 (every bit set) and border rows hold 0. updateCrossChecks
	 * overwrites the cells next to placed tiles with masks.
	 */
	int[][][] crossChecks;
	byte[][][] letters;
	BoardTile[][] squares;
	/**
	 * Holds the words found by collectAcross and collectDown, with '*' after a blank's letter.
	 * validateWords empties it.
	 */
	Vector<String> words = new Vector<String>(5);
	private String encodedMove = null;
	/**
	 * Holds the last word that passed validateWords, or null after a failed check.
	 */
	private String mainWord = null;

	public Board(String[] delta, String[] delta2, GameBoardActivity activity) {
		bonusLayoutAlt = new byte[2][17][17];
		bonusLayout = new byte[2][17][17];
		this.activity = activity;
		parseLayout(bonusLayoutAlt, delta2);
		parseLayout(bonusLayout, delta);
		letters = new byte[2][17][17];
		crossChecks = new int[2][17][17];
		anchors = new byte[2][17][17];
		// Only indexes 1..15 of each orientation are filled; slots 0 and 16 stay null.
		squares = new BoardTile[2][17];
		// reset runs before the row objects are built, so the cross-check grid already holds its
		// -1 values.
		reset();
		byte i = 1;
		for (; i <= 15; i++) {
			// Each row object gets its own letter row plus the rows on either side, which hold the
			// letters of cross words. Rows 1 and 15 get the border rows 0 and 16 as neighbours.
			squares[0][i] = 
					new BoardTile(letters[0][i], letters[0][i - 1], letters[0][i + 1], crossChecks[0][i], anchors[0][i],
							bonusLayoutAlt[0][i], bonusLayout[0][i], true, i);
			// Columns are built the same way from the transposed grids, with the flag set to
			// false.
			squares[1][i] = 
					new BoardTile(letters[1][i], letters[1][i - 1], letters[1][i + 1], crossChecks[1][i], anchors[1][i],
							bonusLayoutAlt[1][i], bonusLayout[1][i], false, i);
		}

	}

	/**
	 * Sets only the edge cells (indexes 0 and 16) in both orientations and leaves the inner 15×15
	 * alone.
	 */
	static void fillBorder(byte[][][] board, int value) {
		byte x = 0;
		for (; x < 2; x++) {
			byte y = 0;
			for (; y < 17; y++) {
				board[x][y][16] = board[x][y][0] = (byte) value;
				board[x][0][y] = (byte) (value);
				board[x][16][y] = (byte) value;
			}

		}

	}

	static void fillGrid(byte[][][] board, int value) {
		byte x = 0;
		for (; x < 2; x++) {
			byte y = 0;
			for (; y < 17; y++) {
				byte z = 0;
				for (; z < 17; z++) {
					board[x][y][z] = (byte) value;
					// As a side effect, every call also zeroes RobotGame.scratchGrid, which must
					// be at least 17×17.
					RobotGame.scratchGrid[z][y] = (byte) 0;
				}

			}

		}

	}

	// Layout characters: '#' = 4, '*' = 3, '+' = 2, anything else = 1
	static void parseLayout(byte[][][] board, String[] delta) {
		// Each of the first 15 strings must hold at least 15 bytes. For example, '*' at char 2 of
		// delta[0] gives 3 at board[0][1][3] and at board[1][3][1].
		byte i = 0;
		for (; i < 15; i++) {
			byte[] b = delta[i].getBytes();
			byte j = 0;
			for (; j < 15; j++) {
				byte mov = 1;
				switch (b[j]) {
				case '#':
					mov = 4;
					break;
				case '*':
					mov = 3;
					break;
				case '+':
					mov = 2;
				}
				board[1][j + 1][i + 1] = mov;
				board[0][i + 1][j + 1] = mov;
			}

		}

	}

	public boolean validateWords() {
		boolean valid = true;
		int i = 0;
		for (; i < words.size(); i++) {
			String word = words.get(i);
			boolean check = true;
			// Removing the '*' leaves the plain word. A word that shrinks to one letter came from
			// a lone blank such as "E*", and it is skipped.
			if (word.indexOf("*") > -1) {
				word = word.replace("*", "");
				if (word.length() == 1) {
					check = false;
				}
			}
			if (check) {
				// The first word missing from the dictionary stops the loop. words is cleared in
				// either case.
				if (!Dictionary.isWord(word)) {
					valid = false;
					mainWord = null;
					break;
				}
				// mainWord ends as the last word checked, which can be a cross word rather than
				// the play's main line.
				mainWord = word;
			}
		}
		words.clear();
		return valid;
	}

	public void generateMoves(Rack r) {
		plays.removeAllElements();
		Play play = new Play();
		// An empty centre square means no tile is down yet, so only row 8 generates, through its
		// first-move path. Otherwise all 30 row and column objects are tried, and they share one
		// Play object.
		if (letters[0][8][8] == 0) {
			squares[0][8].generateFirstMoves(play, r);
		} else {
			byte i = 1;
			for (; i <= 15; i++) {
				squares[0][i].generateMoves(play, r);
				squares[1][i].generateMoves(play, r);
			}
		}
	}

	void collectAcross(int size, int rowNum, int col, byte[][] letter) {
		StringBuffer buf = new StringBuffer();
		// Walks left to the empty cell before the run; the pre-increment below then starts at the
		// run's first letter.
		while (col >= 0 && letter[rowNum][col] != 0) {
			col--;
		}
		// Example: with letters at columns 4 to 6 and col 5 passed in, the walk stops at 3, the
		// loop reads 4, 5 and 6, and it stops at the empty column 7.
		while (++col <= 15) {
			byte let = letter[rowNum][col];
			if (let == 0) {
				break;
			}
			String useThis = Dictionary.formatLetter(let);
			buf.append(useThis);
		}
		// A single letter forms no word. The length counts '*' characters, so a lone blank ("E*")
		// passes this test and validateWords skips it.
		if (buf.length() > 1) {
			words.addElement(buf.toString());
		}
	}

	public String getEncodedMove() {
		return encodedMove;
	}

	public String getMainWord() {
		return mainWord;
	}

	public boolean isValidPlay(Play move) {
		boolean validMove = false;
		boolean playAttached = false;
		int row = 0;
		int col = 0;
		Position lastPos = new Position(0, 0);
		// Uses the shared RobotGame.scratchGrid as a working copy. The board's letters are copied
		// in, so tiles can be added without touching the real grid.
		byte[][] grid = RobotGame.scratchGrid;
		byte x = 0;
		for (; x < 17; x++) {
			byte j = 0;
			for (; j < 17; j++) {
				grid[x][j] = letters[0][x][j];
			}
		}
		words.setSize(0);
		int i = 0;
		for (; i < move.getTiles().size(); i++) {
			Tile tile = move.getTiles().get(i);
			Position tilePos = tile.getPosition();
			row = tilePos.row;
			col = tilePos.col;
			// A tile on an occupied square ends the loop early. i then falls short of the tile
			// count, and the play is rejected.
			if (grid[row][col] != 0) {
				break;
			}

			// With boardReady set, every tile counts as attached and no neighbour is checked.
			if (activity.boardReady) {
				playAttached = true;
			} else {
				// vFlag: touches the previous tile of this play or a tile already on the board
				boolean vFlag = false;
				// A neighbour that is the previous tile only shows the tiles are joined. A letter
				// already in the grid also attaches the play.
				if (row != 1) {
					if (lastPos.col == col && lastPos.row == row - 1) {
						vFlag = true;
					} else if (grid[row - 1][col] != 0) {
						playAttached = true;
						vFlag = true;
					}
				}
				if (row != 15) {
					if (lastPos.col == col && lastPos.row == row + 1) {
						vFlag = true;
					} else if (grid[row + 1][col] != 0) {
						playAttached = true;
						vFlag = true;
					}
				}
				if (col != 1) {
					if (lastPos.col == col - 1 && lastPos.row == row) {
						vFlag = true;
					} else if (grid[row][col - 1] != 0) {
						playAttached = true;
						vFlag = true;
					}
				}
				if (col != 15) {
					if (lastPos.col == col + 1 && lastPos.row == row) {
						vFlag = true;
					} else if (grid[row][col + 1] != 0) {
						playAttached = true;
						vFlag = true;
					}
				}
				// A tile joined to neither clears playAttached. One stray tile therefore rejects
				// the play unless a later tile touches the board again.
				if (!vFlag) {
					playAttached = false;
				}
			}
			// The tile is written into the copy so that later tiles and the word collectors see
			// it.
			grid[row][col] = (byte) tile.getLetter();
			lastPos = tilePos;
		}
		// This is true only when no occupied square broke the loop.
		validMove = i == move.getTiles().size();
		if (validMove && playAttached) {
			Vector<?> tls = move.tiles;
			int hv;
			// A single tile can only form its across line and its down line.
			if ((hv = tls.size()) == 1) {
				Tile tile = (Tile) tls.elementAt(0);
				Position pos = tile.getPosition();
				collectAcross(1, (byte) pos.row, (byte) pos.col, grid);
				collectDown(1, (byte) pos.row, (byte) pos.col, grid);
			} else if (hv > 1) {
				Tile tile1 = (Tile) tls.elementAt(0);
				Tile tile2 = (Tile) tls.elementAt(1);
				Position pos1 = tile1.getPosition();
				Position pos2 = tile2.getPosition();
				int col1 = pos1.col;
				int col2 = pos2.col;
				int k = 0;
				Position pos;
				// Collects each tile's full across line and its down cross word; the next loop
				// repeats with the roles swapped. A word is added once for each tile on it, and
				// validateWords checks every copy.
				for (; k < tls.size(); k++) {
					if (tls.elementAt(k) != null) {
						pos = ((Tile) tls.elementAt(k)).getPosition();
						collectAcross(hv, pos.row, pos.col, grid);
						collectDown(1, pos.row, pos.col, grid);
					}
				}
				k = 0;
				for (; k < tls.size(); k++) {
					if (tls.elementAt(k) != null) {
						pos = ((Tile) tls.elementAt(k)).getPosition();
						collectDown(hv, pos.row, pos.col, grid);
						collectAcross(1, pos.row, pos.col, grid);
					}
				}
			}
			validMove = validateWords();
		} else {
			validMove = false;
		}
		return validMove;
	}

	void collectDown(int size, int row, int col, byte[][] letter) {
		StringBuffer buf = new StringBuffer();
		// Uses the same walk as collectAcross, but along a column of the row-major grid.
		while (row >= 0 && letter[row][col] != 0) {
			row--;
		}
		while (++row <= 15) {
			byte let = letter[row][col];
			if (let == 0) {
				break;
			}
			String useThis = Dictionary.formatLetter(let);
			buf.append(useThis);
		}
		if (buf.length() > 1) {
			String word = buf.toString();
			words.addElement(word);
		}
	}

	public void applyPlay(Play p) {
		encodedMove = null;
		int i = 0;
		for (; i < p.getTiles().size(); i++) {
			Tile u;
			// Each letter goes to letters[0][row][col] and to its transpose letters[1][col][row],
			// so both orientations agree.
			Position pos = (u = p.getTiles().get(i)).getPosition();
			int let = u.getLetter();
			letters[0][pos.row][pos.col] = letters[1][pos.col][pos.row] = (byte) let;
		}
		i = 0;
		// This loop runs only after every tile is written, so the masks next to one tile already
		// see the play's other tiles.
		for (; i < p.getTiles().size(); i++) {
			updateCrossChecks(p.getTiles().get(i).position);
		}
		plays.removeAllElements();
		// encodedMove stays null until the play is fully applied; clearEncodedMove resets it.
		encodedMove = p.encode("");
	}

	public void loadLetters(String pos) {
		// The input is "L|row|col" items split on commas, with 0-based row and col shifted by 1
		// past the border. The first character is stored as its char code: 'A' (65) gives 1 in
		// bits 0-4 with bit 5 clear, while a lowercase letter has bit 5 set, which formatLetter
		// prints as a blank.
		String[] tls = pos.split(",");
		int x = 0;
		try {
			for (; x < tls.length; x++) {
				String[] tile_parts = tls[x].split("\\|");
				int col = Integer.parseInt(tile_parts[2]) + 1;
				int row = Integer.parseInt(tile_parts[1]) + 1;
				letters[0][row][col] = letters[1][col][row] = (byte) tile_parts[0].charAt(0);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			MainActivity.logException(e);
		}
	}

	/**
	 * Reads "letter,a,b" and stores at [a+1][b+1], transposed in the second grid. The first
	 * exception stops the rest of the list.
	 */
	public void loadLetterList(Vector<String> favPos) {
		Object pl[] = favPos.toArray();
		int i = 0;
		try {
			for (; i < pl.length; i++) {
				String[] tile_parts = pl[i].toString().split(",");
				int col = Integer.parseInt(tile_parts[1].toString()) + 1;
				int row = Integer.parseInt(tile_parts[2].toString()) + 1;
				letters[0][col][row] = letters[1][row][col] = (byte) tile_parts[0].charAt(0);

			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	public void reset() {
		fillGrid(letters, 0);
		// Rows 0 and 16 get 0 and the inner rows get -1 across columns 1..15. Columns 0 and 16 are
		// not written here.
		for (int[][] grid : crossChecks) {
			for (int y = 0; y < 17; y++) {
				java.util.Arrays.fill(grid[y], 1, 16, y == 0 || y == 16 ? 0 : -1);
			}
		}
		fillGrid(anchors, 0);
		plays.setSize(0);
		words.setSize(0);
	}

	public void clearEncodedMove() {
		encodedMove = null;
	}

	public void updateCrossChecks(Position pos) {
		// The mask from the row through pos is stored in the transposed grids at [m.row][pos.row],
		// so m.row acts as a column index there. The two column masks below go to the row-major
		// grids at [m.row][pos.col]. Each axis gets one call per direction, -1 and 1.
		Mask m = squares[0][pos.row].crossCheckMask(pos.col, -1);
		byte[] ba = anchors[1][m.row];
		ba[pos.row] = m.value;
		(crossChecks[1][m.row])[pos.row] = (m.letterMask);
		m = squares[0][pos.row].crossCheckMask(pos.col, 1);
		ba = anchors[1][m.row];
		ba[pos.row] = m.value;
		(crossChecks[1][m.row])[pos.row] = (m.letterMask);
		m = squares[1][pos.col].crossCheckMask(pos.row, -1);
		ba = anchors[0][m.row];
		ba[pos.col] = m.value;
		(crossChecks[0][m.row])[pos.col] = (m.letterMask);
		m = squares[1][pos.col].crossCheckMask(pos.row, 1);
		ba = anchors[0][m.row];
		ba[pos.col] = m.value;
		(crossChecks[0][m.row])[pos.col] = (m.letterMask);
	}

	public String toString() {
		StringBuffer pos = new StringBuffer();
		byte x = 1;
		// Prints rows 1..15 only, one line per row, with '.' for an empty square.
		for (; x < 16; x++, pos.append("\n")) {
			byte y = 1;
			for (; y < 16; y++) {
				if (letters[0][x][y] != 0) {
					pos.append(Dictionary.formatLetter(letters[0][x][y]) + " ");
				} else {
					pos.append(". ");
				}
			}

		}

		return pos.toString();
	}

}
