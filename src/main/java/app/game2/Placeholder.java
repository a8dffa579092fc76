/*
 * Declares an empty class with no members.
 */
package app.game2;

public class Placeholder {
}
