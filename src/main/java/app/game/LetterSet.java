package app.game;

/**
 * A multiset of tiles: counts holds letters at 1..26 and blanks at 27.
 */
public class LetterSet {

	public int[] counts = new int[28];

	public int tileCount() {
		int n = 0;
		int i = 1;
		for (; i <= 27; i++) {
			n += counts[i];
		}
		return n;
	}

	/**
	 * Letters in lower case, in alphabetical order, and '?' for each blank.
	 */
	public char[] toLetters() {
		char[] out = new char[tileCount()];
		int n = 0;
		int i = 1;
		for (; i <= 27; i++) {
			int j = 0;
			for (; j < counts[i]; j++) {
				out[n++] = i == 27 ? '?' : (char) ('a' + i - 1);
			}
		}
		return out;
	}

	public String toString() {
		return new String(toLetters());
	}
}
