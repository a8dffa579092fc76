/*
 * Holds three integers but matches them by the first two only, through a key string built once at
 * construction.
 */
package app.game2;

public class ScoreTriple
{
	private int first;
	private int second;
	private int third;
	private String key = null;
	
	public ScoreTriple(int first, int second, int third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
		this.key = this.first + "|" + this.second;
	}
	
	public int getSecond()
	{
		return second;
	}

	public int getFirst()
	{
		return first;
	}

	public int getThird()
	{
		return third;
	}
	
	/**
	 * Compares string forms, so ScoreTriple(3, 7, 9) matches (3, 7) whatever its third value is.
	 */
	public boolean matchesKey(int first, int second)
	{
		if (this.key.equalsIgnoreCase(first + "|" + second))
		{
			return true;
		}			
		
		return false;
	}
}
