/*
 * Bundles one cross-check result: a line index, an anchor byte and a bit mask over letters 1 to
 * 26.
 */
package app.game;

class Mask {

	byte row;
	byte value;
	int letterMask;

	Mask(byte row, byte value, int letterMask) {
		this.row = row;
		this.value = value;
		this.letterMask = letterMask;
	}

	public String toString() {
		return "Mask: " + row + "," + value + "," + Dictionary.maskToLetters(letterMask);
	}
}
