package com.mirenor.robot;

import java.util.Vector;

public class Rack extends Letters implements AIConstants {
	static Rule rule;
	Vector<Object> newLetters = new Vector<Object>(8);

	Rack(Move m) {
		fill(m);
	}

	// initialize the rack from the bag
	public Rack(Rule r) {
		rule = r;
		fill();
	}

	// initialize the rack with a string
	public Rack(Rule r, String rackStr, String anchWord, boolean advEquity) {
		rule = r;
		fill(rackStr, anchWord, advEquity);
	}

	void empty() {
		for (int j = 0; j < letter.length; j++) {
			letter[j] = 0; // empty the rack
		}
	}

	// get the rack from Rule
	void fill() {
		newLetters.removeAllElements();
		for (int n = count(); (rule.count() > 0) && (n < 8); n++) {
			int got = rule.pick();
			newLetters.addElement(new Integer(got));
			letter[got]++;
		}
	}

	// get the rack from Rule
	void fill(int n) {
		newLetters.removeAllElements();
		for (; n > 0; n--) {
			int got = rule.pick();
			newLetters.addElement(new Integer(got));
			letter[got]++;
		}
	}

	// initialize the rack using an existing rack
	// also makes sure the bag counts of Rule are adjusted down for each tile
	// taken off
	void fill(String rackStr, String anchWord, boolean advEquity) {
		newLetters.removeAllElements();
		int n = count();
		int i = 0;
		for (i = 0; i < rackStr.length(); i++) {// check the word
			if ((rule.count() > 0)) {
				char ch = rackStr.charAt(i);
				int val;
				if (ch == '*') {
					val = 27;
				} else {
					val = ch - 'a' + 1;
				}
				rule.pick(val);
				newLetters.addElement(new Integer(val));
				letter[val]++; // increment for each match
				n++;
			}
		}

		if (anchWord.equalsIgnoreCase("") || !advEquity)
			return;

		// now adjust the bag counts for the board tiles
		char[] ca = anchWord.toCharArray();
		int len = ca.length;
		for (i = 0; i < len; i++) { // subtract from anchors
			int ch = ca[i] - 'A' + 1;
			if ((ch & 0x20) != 0) {
				rule.letter[27]--;
			} else {
				rule.letter[ch]--;
			}
		}
	} // fill

	// fills the rack with the tiles of a given move
	void fill(Move m) {
		newLetters = new Vector<Object>(m.tiles.size());
		for (int pt = 0; pt < m.tiles.size(); pt++) {
			int got = m.tiles.get(pt).letter;
			newLetters.addElement(new Integer(got));
			letter[got]++;
		}

	} // fill

	public int getRackSize() {
		return count();
	}

	public int getScore() {
		int score = 0;
		char[] rack = super.toCharArray();
		int len = rack.length;
		for (int i = 0; i < len; i++) {
			score += rule.getScore((rack[i] - 'a' + 1));
		}

		return score;

	}

	public int getScore(String word) {
		int score = 0;
		char rack[] = word.toLowerCase().replace("*", "?").toCharArray();
		int len = rack.length;
		for (int i = 0; i < len; i++) {
			score += rule.getScore((rack[i] - 'a' + 1));
		}

		return score;

	}

	public int getTileCount() {
		return rule.count();
	}

	int pick(int j) {
		if (letter[j] > 0) {
			// picked a letter
			letter[j]--;
		} else if (letter[27] > 0) {
			// picked a blank and label it
			letter[27]--;
			j |= 0x20;
		} else
			j = 0; // nothing picked
		return j;
	}

	// refresh rack from move
	public void refresh(Move tm) {

		for (int pt = 0; pt < tm.getTiles().size(); pt++) {
			RobotTile t = tm.getTiles().get(pt);
			int ch = t.getLetter();
			if (ch > 26) {
				letter[27]--;
			} else {
				letter[ch]--;
			}
		}
		fill();
	}

	void replace(int j) {
		if ((j & 0x20) != 0) {
			letter[27]++;
		} else {
			letter[j]++;
		}
	} // replace

	// removes the played tiles and draws new ones from the bag
	public String updatesTiles(String word) {
		int bpos = rule.count();
		char[] ca = word.toCharArray();
		int len = ca.length;
		for (int i = 0; i < len; i++) { // the rack
			int ch = ca[i] - 'A' + 1;
			if ((ch & 0x20) != 0) {
				letter[27]--;
			} else {
				letter[ch]--;
			}
		}

		if (bpos > 0) {
			if (bpos > len)
				bpos = len;
			fill(bpos);
		}
		return toString();
	}

	// when the user swaps tiles
	public String swapTiles(String word) {
		String tiles = word;
		if (rule.count() >= 8) {
			char[] ca = word.toCharArray();
			int len = ca.length;
			int i;
			for (i = 0; i < len; i++) { // the rack
				int ch = ca[i] - 'A' + 1;
				if ((ch & 0x20) != 0) {
					letter[27]--;
				} else {
					letter[ch]--;
				}
			}

			fill();
			// put the tiles back in the bag
			for (i = 0; i < len; i++) { // the rack
				int ch = ca[i] - 'A' + 1;
				if ((ch & 0x20) != 0) {
					rule.letter[27]++;
				} else {
					rule.letter[ch]++;
				}
			}
			tiles = toString();
		}
		return tiles;
	}

	// return the rack tiles
	@Override
	public String toString() {
		return super.toString();

	}

	// shows the letter distribution of the rule
	public void showLetterDist() {
		rule.showLetterDist();
	}
}
