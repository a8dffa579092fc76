package app.game2;

/**
 * One bingo from the stats feed: where it was played (a date or a game id), the word and its score.
 */
public class BingoRecord
{
	private String	source	= null;
	private String	word	= null;
	private String	score	= null;

	public BingoRecord(String source, String word, String score)
	{
		this.source = source;
		this.word = word;
		this.score = score;
	}

	public String getLabel()
	{
		return word;
	}

	public String getValue()
	{
		return score;
	}
}
