/*
 * Mutable holder for three strings, each null until a caller assigns it.
 */
package app.game2;

public class StringTriple
{
	public String first = null;
	public String second = null;
	public String third = null;
}
