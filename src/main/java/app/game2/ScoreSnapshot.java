package app.game2;

/**
 * Every player's running total as it stood after one move.
 */
public class ScoreSnapshot
{
	public int	score1;
	public int	score2;
	public int	score3;
	public int	score4;

	public ScoreSnapshot(int score1, int score2, int score3, int score4)
	{
		this.score1 = score1;
		this.score2 = score2;
		this.score3 = score3;
		this.score4 = score4;
	}
}
