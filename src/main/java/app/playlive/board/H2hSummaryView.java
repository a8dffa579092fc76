package app.playlive.board;

import android.widget.LinearLayout;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.playlive.BoardTile;

import app.dialog.TileCountPanel;

/**
 * Tiles not yet seen in a live game: the panel of TileCountPanel, counted from the live board (this player's rack and
 * the tiles on the board) and valued with the live game's rules.
 */
public class H2hSummaryView extends TileCountPanel
{
	public H2hSummaryView(MainActivity activity, String language)
	{
		super(activity, language);
	}

	@Override
	protected void countRemainingTiles()
	{
		BoardGraphics board = activity.appStorage.getBoardGraphics();
		if (board == null)
		{
			return;
		}
		for (BoardTile rackTile : board.rackTiles)
		{
			if (rackTile != null)
			{
				remainingCounts[indexOf(rackTile.letter)]--;
			}
		}
		for (int row = 0; row < 15; row++)
		{
			for (int column = 0; column < 15; column++)
			{
				Tile tile = board.cells[row][column].getTile();
				if (tile != null)
				{
					remainingCounts[indexOf(tile.letter)]--;
				}
			}
		}
	}

	// Any letter below 'A', such as '*', counts against the blank slot.
	private int indexOf(char letter)
	{
		int index = Character.toUpperCase(letter) - 'A';
		return index < 0 || index > 25 ? 26 : index;
	}

	// The blank's slot shows no value, so the rules are asked for letters only.
	@Override
	protected int letterValue(char c)
	{
		return c >= 'A' && c <= 'Z' ? activity.appStorage.getRules().getLetterValue(c) : 0;
	}

	public LinearLayout build()
	{
		return buildCountsLayout();
	}
}
