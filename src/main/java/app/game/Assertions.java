/*
 * Throws an Error with the message "assert" when the given condition is false.
 */
package app.game;

public class Assertions {

	public static void require(boolean assertion) {
		if (!assertion) {
			throw new Error("assert");
		}

	}

}
