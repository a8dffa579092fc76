package app.game;

import java.util.Random;

import app.game2.ScoringBoard;

/**
 * The tile bag. counts holds letters at 1..26 and blanks at 27.
 */
public class GameStore {

	/**
	 * Points by letter code: 1..26 the letters; the blank (27) and a letter played as a blank
	 * (code with bit 5 set, up to 58) score 0. English until setLanguage gives a game's language.
	 */
	public static byte[] tileValues = new byte[64];

	static {
		setLanguage("");
	}

	/** Takes the letter points of language (FR, IT, else English) from the board's table, ScoringBoard.setLanguage. */
	public static void setLanguage(String language) {
		ScoringBoard points = new ScoringBoard(null, null, null);
		points.setLanguage(language);
		for (char c = 'A'; c <= 'Z'; c++) {
			tileValues[c - 'A' + 1] = (byte) points.getLetterPoints(c);
		}
	}

	public int[] counts = new int[28];
	private Random random = new Random();

	/**
	 * tiles lists the bag's tiles as upper-case letters, '*' for a blank.
	 */
	public GameStore(String tiles) {
		int i = 0;
		for (; i < tiles.length(); i++) {
			char c = tiles.charAt(i);
			counts[c == '*' ? 27 : c - 'A' + 1]++;
		}
	}

	public int tilesLeft() {
		int n = 0;
		int i = 1;
		for (; i <= 27; i++) {
			n += counts[i];
		}
		return n;
	}

	/**
	 * Takes one tile at random and returns its code (27 for a blank). The bag must not be empty.
	 */
	public int drawTile() {
		int pick = random.nextInt(tilesLeft());
		int i = 1;
		for (; pick >= counts[i]; i++) {
			pick -= counts[i];
		}
		counts[i]--;
		return i;
	}

	public void removeTile(int letter) {
		counts[letter]--;
	}

	/**
	 * Points of a letter code 1..26; anything else (a blank) scores 0.
	 */
	public int letterScore(int letter) {
		if (letter < 1 || letter > 26) {
			return 0;
		}
		return tileValues[letter];
	}

	/**
	 * The bag's tiles in the form the String constructor reads.
	 */
	public String toString() {
		StringBuilder tiles = new StringBuilder();
		int i = 1;
		for (; i <= 27; i++) {
			int j = 0;
			for (; j < counts[i]; j++) {
				tiles.append(i == 27 ? '*' : (char) ('A' + i - 1));
			}
		}
		return tiles.toString();
	}
}
