/*
 * Tracks a player's letters as counts by letter code, 1 to 26 plus 27 for a blank, and moves tiles
 * between the rack and one shared GameStore bag. Played or exchanged tiles come off the counts
 * first, then refill tops the rack back up to eight from the bag. drawnTiles lists only the tiles
 * from the latest draw or setRack. Tiles on the board carry bit 5 (32) to mark a blank: takeTile
 * sets that bit, and removePlay and returnTile read it.
 */
package app.game;

import java.util.Vector;

public class Rack extends LetterSet {
	Vector<Object> drawnTiles = new Vector<Object>(8);
	/**
	 * The bag is static, so every Rack shares it, and each constructor replaces it.
	 */
	static GameStore bag;

	public Rack(GameStore b) {
		bag = b;
		refill();
	}

	void refill() {
		drawnTiles.removeAllElements();
		int i = tileCount();
		// Drawing stops at eight held tiles or an empty bag, whichever comes first.
		while (bag.tilesLeft() > 0 && i < 8) {
			int rnd = bag.drawTile();
			Integer intObj = new Integer(rnd);
			drawnTiles.addElement(intObj);
			counts[rnd]++;
			i++;
		}
	}

	void drawTiles(int n) {
		drawnTiles.removeAllElements();
		while (n > 0) {
			// The bag is not checked here; replaceTiles limits n to the tiles left.
			int rnd = bag.drawTile();
			Integer intObj = new Integer(rnd);
			drawnTiles.addElement(intObj);
			counts[rnd]++;
			n--;
		}
	}

	/**
	 * Rack letters are lowercase, taken out of the bag while it holds them. In removeTiles a lowercase
	 * character gives 33, whose bit 5 marks a blank.
	 */
	void setRack(String tls, String removeTiles, boolean forward) {
		drawnTiles.removeAllElements();
		int i = 0;
		for (; i < tls.length(); i++) {
			{
				int c = tls.charAt(i);
				// '*' is a blank, stored at index 27
				int letter = 27;
				if (c != '*') {
					letter = c - 'a' + 1;
				}
				// A rack letter that the bag no longer holds is still added to the rack.
				if (bag.counts[letter] > 0)
					bag.removeTile(letter);
				drawnTiles.addElement(new Integer(letter));
				counts[letter]++;
			}
		}
		if (!removeTiles.equalsIgnoreCase("") && forward) {
			char[] arr;
			int n = (arr = removeTiles.toCharArray()).length;
			int j = 0;
			for (; j < n; j++) {
				char C = arr[j];
				int c = C - 'A' + 1;
				if ((c & 1 << 5) != 0) {
					bag.counts[27]--;
				} else {
					bag.counts[c]--;
				}
			}

		}
	}

	public int getValue() {
		char[] a;
		int i = 0;
		int n = (a = super.toLetters()).length;
		int val = 0;
		for (; i < n; i++) {
			int d = a[i] - 'a' + 1;
			int score = bag.letterScore(d);
			val += score;
		}
		return val;
	}

	public int computeValueOf(String a) {
		char[] blk;
		int n = (blk = a.toLowerCase().replace("*", "?").toCharArray()).length;
		int val = 0;
		int i = 0;
		for (; i < n; i++) {
			int d = blk[i] - 'a' + 1;
			int score = bag.letterScore(d);
			val += score;
		}
		return val;
	}

	public int remaining() {
		return bag.tilesLeft();
	}

	int takeTile(int letter) {
		if (counts[letter] > 0) {
			counts[letter]--;
			return letter;
		}
		// Falls back to a blank. Taking 5 with no 5 held but a blank on the rack gives 5 | 32 =
		// 37. Returns 0 when neither is held.
		if (counts[(27)] > 0) {
			counts[(27)]--;
			letter |= 1 << 5;
			return letter;
		}
		return 0;
	}

	public void removePlay(Play r) {
		int i = 0;
		for (; i < r.getTiles().size(); i++) {
			int l = r.getTiles().get(i).getLetter();
			// Any code above 26 has the blank bit set, for example 37.
			if (l > 26) {
				counts[(27)]--;
			} else {
				counts[l]--;
			}
		}
		refill();
	}

	void returnTile(int letter) {
		if ((letter & 1 << 5) != 0) {
			counts[(27)]++;
		} else {
			counts[letter]++;
		}
	}

	public String exchange(String tls) {
		// With fewer than eight tiles in the bag, no swap happens and the input comes back
		// unchanged.
		if (bag.tilesLeft() < 8) {
			return tls;
		}
		char[] arr;
		int n = (arr = tls.toCharArray()).length;
		int i = 0;
		for (; i < n; i++) {
			char C = arr[i];
			int c = C - 'A' + 1;
			if ((c & 1 << 5) != 0) {
				counts[(27)]--;
			} else {
				counts[c]--;
			}
		}

		// Replacements are drawn before the returned letters are added back to the bag's counts.
		refill();
		i = 0;
		for (; i < n; i++) {
			char C2 = arr[i];
			int c = C2 - 'A' + 1;
			if ((c & 1 << 5) != 0) {
				bag.counts[(27)]++;
			} else {
				bag.counts[c]++;
			}
		}

		return toString();
	}

	public String replaceTiles(String tls) {
		int rm = bag.tilesLeft();
		char[] arr;
		int n = (arr = tls.toCharArray()).length;
		int i = 0;
		for (; i < n; i++) {
			char C = arr[i];
			int c = C - 'A' + 1;
			if ((c & 1 << 5) != 0) {
				counts[(27)]--;
			} else {
				counts[c]--;
			}
		}

		// Draws min(n, tiles left). The removed letters are not put back into the bag.
		if (rm > 0) {
			drawTiles(rm >= n ? n : rm);
		}
		return toString();
	}

	public String toString() {
		return super.toString();
	}

	public Rack(GameStore bag, String rackTiles, String removeTiles, boolean forward) {
		Rack.bag = bag;
		setRack(rackTiles, removeTiles, forward);
	}
}
