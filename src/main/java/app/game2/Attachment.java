package app.game2;

/**
 * A tile placed on the board in one move: its letter and its cell.
 */
public class Attachment
{
	public char	letter;
	public int	row;
	public int	col;

	public Attachment(char letter, int row, int col)
	{
		this.letter = letter;
		this.row = row;
		this.col = col;
	}
}
