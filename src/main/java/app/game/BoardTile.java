package app.game;

import java.util.Vector;

/**
 * One line of the board, a row (across) or a column read through the transposed grid, and the
 * move search along it. letters, prev and next are the line and its two neighbours. crossChecks
 * holds, for each square, the letters the crossing word allows (bit n for letter code n, -1 where
 * nothing crosses), and anchors the points of that crossing word's tiles. wordBonus and
 * letterBonus are the premium squares (1 to 4). All arrays are the Board's own rows, so they
 * follow its updates. Squares 0 and 16 are the border.
 */
class BoardTile {

	byte[] letters;
	byte[] prev;
	byte[] next;
	int[] crossChecks;
	byte[] anchors;
	byte[] wordBonus;
	byte[] letterBonus;
	boolean across;
	byte index;
	// The square a first move must cover, 0 for later moves.
	private int centre;

	BoardTile(byte[] letters, byte[] prev, byte[] next, int[] crossChecks, byte[] anchors, byte[] wordBonus,
			byte[] letterBonus, boolean across, byte index) {
		this.letters = letters;
		this.prev = prev;
		this.next = next;
		this.crossChecks = crossChecks;
		this.anchors = anchors;
		this.wordBonus = wordBonus;
		this.letterBonus = letterBonus;
		this.across = across;
		this.index = index;
	}

	/**
	 * Adds to Board.plays every word of the rack along this line that covers the centre square.
	 * play is the work space: its tiles are the ones being tried.
	 */
	void generateFirstMoves(Play play, Rack rack) {
		centre = index;
		int start = 1;
		for (; start <= centre; start++) {
			if (centre - start < rack.tileCount()) {
				extend(play, rack, start, start, Dictionary.rootNode, 0, 1, 0, false);
			}
		}
	}

	/**
	 * Adds to Board.plays every legal play of the rack along this line: each word that starts
	 * after an empty square, places at least one tile and touches a tile on the board.
	 */
	void generateMoves(Play play, Rack rack) {
		centre = 0;
		int start = 1;
		for (; start <= 15; start++) {
			if (letters[start - 1] == 0 && reachesBoard(start, rack.tileCount())) {
				extend(play, rack, start, start, Dictionary.rootNode, 0, 1, 0, false);
			}
		}
	}

	/**
	 * True when a word starting at start can reach a tile of the line, or a square beside a tile,
	 * with at most n tiles.
	 */
	private boolean reachesBoard(int start, int n) {
		int pos = start;
		for (; pos <= 15; pos++) {
			if (letters[pos] != 0) {
				return true;
			}
			if (n-- == 0) {
				return false;
			}
			if (prev[pos] != 0 || next[pos] != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the trie along the line from pos. node is the edge of the letters so far, main their
	 * points, wordMult the product of the word bonuses under new tiles, cross the points of the
	 * crossing words made so far.
	 */
	private void extend(Play play, Rack rack, int start, int pos, int node, int main, int wordMult, int cross,
			boolean attached) {
		if (letters[pos] != 0) {
			int child = child(node, letters[pos] & 31);
			if (child != 0) {
				extend(play, rack, start, pos + 1, child, main + value(letters[pos]), wordMult, cross, true);
			}
			return;
		}
		// pos is empty (or the border), so the word may end before it.
		if (pos - start >= 2 && attached && (node & 1 << 6) != 0 && play.tiles.size() > 0) {
			record(play, main * wordMult + cross);
		}
		int edge = node >> 8;
		if (pos > 15 || edge == 0) {
			return;
		}
		boolean hook = prev[pos] != 0 || next[pos] != 0;
		for (;; edge++) {
			int e = Dictionary.nodes[edge];
			int letter = e & 31;
			if ((crossChecks[pos] & 1 << letter) != 0) {
				// The letter itself, then a blank standing for it.
				int tile = letter;
				for (; tile <= (letter | 1 << 5); tile += 1 << 5) {
					int held = tile == letter ? letter : 27;
					if (rack.counts[held] == 0) {
						continue;
					}
					rack.counts[held]--;
					int points = GameStore.tileValues[tile] * letterBonus[pos];
					int crossWord = hook ? ((anchors[pos] & 0xFF) + points) * wordBonus[pos] : 0;
					play.tiles.addElement(new Tile(square(pos), tile));
					extend(play, rack, start, pos + 1, e, main + points, wordMult * wordBonus[pos], cross + crossWord,
							attached || hook || pos == centre);
					play.tiles.removeElementAt(play.tiles.size() - 1);
					rack.returnTile(tile);
				}
			}
			if ((e & 1 << 7) != 0) {
				break;
			}
		}
	}

	/**
	 * A play of one tile that also makes a word across is found by the across line: the down
	 * line leaves it out.
	 */
	private void record(Play play, int score) {
		int n = play.tiles.size();
		if (!across && n == 1) {
			Position p = play.tiles.get(0).getPosition();
			if (prev[p.row] != 0 || next[p.row] != 0) {
				return;
			}
		}
		Vector<Tile> tiles = new Vector<Tile>(n);
		int i = 0;
		for (; i < n; i++) {
			Tile t = play.tiles.get(i);
			tiles.addElement(new Tile(new Position(t.position.row, t.position.col), t.letter));
		}
		Play found = new Play(tiles, across ? 1 : 2);
		// All 7 or all 8 tiles of the rack earn a bonus.
		found.id = score + (n == 7 ? 40 : n == 8 ? 50 : 0);
		Board.plays.addElement(found);
	}

	private Position square(int pos) {
		return across ? new Position(index, pos) : new Position(pos, index);
	}

	/**
	 * Points of a tile on the board; a blank (bit 5) scores nothing.
	 */
	static int value(int letter) {
		return (letter & 1 << 5) != 0 ? 0 : GameStore.tileValues[letter & 31];
	}

	/**
	 * The child edge of node for a letter code, 0 when there is none.
	 */
	static int child(int node, int letter) {
		int edge = node >> 8;
		if (edge == 0) {
			return 0;
		}
		for (;; edge++) {
			int e = Dictionary.nodes[edge];
			if ((e & 31) == letter) {
				return e;
			}
			if ((e & 1 << 7) != 0) {
				return 0;
			}
		}
	}

	/**
	 * From the tile at pos, goes in direction dir (-1 or 1) to the first empty square and works
	 * out what may be placed there: the Mask gives that square, the points of the tiles of the
	 * word through it, and the letters that make that word valid. A square off the board gets an
	 * empty mask.
	 */
	Mask crossCheckMask(int pos, int dir) {
		int target = pos;
		while (target >= 1 && target <= 15 && letters[target] != 0) {
			target += dir;
		}
		if (target < 1 || target > 15) {
			return new Mask((byte) target, (byte) 0, 0);
		}
		int first = target;
		while (letters[first - 1] != 0) {
			first--;
		}
		int last = target;
		while (letters[last + 1] != 0) {
			last++;
		}
		int points = 0;
		int node = Dictionary.rootNode;
		int i = first;
		for (; i < target; i++) {
			points += value(letters[i]);
			node = child(node, letters[i] & 31);
		}
		i = target + 1;
		for (; i <= last; i++) {
			points += value(letters[i]);
		}
		int mask = 0;
		int edge = node >> 8;
		for (; edge != 0; edge++) {
			int e = Dictionary.nodes[edge];
			int n = e;
			i = target + 1;
			for (; i <= last && n != 0; i++) {
				n = child(n, letters[i] & 31);
			}
			if ((n & 1 << 6) != 0) {
				mask |= 1 << (e & 31);
			}
			if ((e & 1 << 7) != 0) {
				break;
			}
		}
		return new Mask((byte) target, (byte) points, mask);
	}
}
