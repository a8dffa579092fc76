package app.playlive.board;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.playlive.BoardTile;

/**
 * Tiles not yet seen in a live game: the full bag for the language, less this player's rack and
 * the tiles on the board. Laid out as three columns of nine letters, the blank last.
 */
public class H2hSummaryView
{
	private MainActivity activity;
	/**
	 * Slots 0 to 25 are A to Z, and slot 26 is the blank.
	 */
	private int[] remainingCounts = new int[27];
	private String frenchCounts = "9,2,2,3,15,2,2,2,8,1,1,5,3,6,6,2,1,6,6,6,6,2,1,1,1,1,2";
	private String italianCounts = "14,3,6,3,11,3,2,2,12,0,0,5,5,5,15,3,1,6,6,6,5,3,0,0,0,2,2";
	private String englishCounts = "8,2,2,3,11,2,2,2,8,1,1,3,2,5,7,2,1,5,3,5,3,2,2,1,3,1,2";

	public H2hSummaryView(MainActivity activity, String language)
	{
		this.activity = activity;
		String[] counts;
		if (language.equalsIgnoreCase("FR"))
		{
			counts = frenchCounts.split(",");
		}
		else if (language.equalsIgnoreCase("IT"))
		{
			counts = italianCounts.split(",");
		}
		else
		{
			counts = englishCounts.split(",");
		}
		for (int i = 0; i < counts.length; i++)
		{
			remainingCounts[i] = Integer.parseInt(counts[i]);
		}
		countRemainingTiles();
	}

	private void countRemainingTiles()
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

	public LinearLayout build()
	{
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setPadding(0, activity.scaleHeightPx(5), 0, 0);

		int letter = 0;
		for (int column = 0; column < 3; column++)
		{
			LinearLayout colLayout = new LinearLayout(activity);
			colLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams colParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (column != 2) colParams.rightMargin = activity.scaleWidthPx(27);

			for (int row = 0; row < 9 && letter <= 26; row++, letter++)
			{
				LinearLayout rowLayout = new LinearLayout(activity);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rowParams.topMargin = activity.scaleHeightPx(1);
				rowParams.bottomMargin = activity.scaleHeightPx(1);
				LayoutParams cellParams = new LayoutParams(activity.scaleWidthPx(30), activity.scaleHeightPx(30));

				LinearLayout cell = new LinearLayout(activity);
				cell.setGravity(Gravity.CENTER);
				cell.setBackgroundColor(Color.rgb(255, 213, 51));
				rowLayout.addView(cell, cellParams);

				TextView letterText = new TextView(activity);
				letterText.setTextColor(Color.BLACK);
				letterText.setTypeface(activity.appStorage.getFonts().regularFont);
				letterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
				cell.addView(letterText);

				if (letter != 26)
				{
					char c = (char) (letter + 'A');
					letterText.setText("" + c);
					TextView valueText = new TextView(activity);
					valueText.setTextColor(Color.BLACK);
					valueText.setTypeface(activity.appStorage.getFonts().regularFont);
					valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(10));
					valueText.setText("" + activity.appStorage.getRules().getLetterValue(c));
					LayoutParams valParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					valParams.topMargin = activity.scaleWidthPx(6);
					valParams.leftMargin = activity.scaleWidthPx(1);
					cell.addView(valueText, valParams);
				}
				else
				{
					letterText.setText("*");
				}

				TextView remainingText = new TextView(activity);
				remainingText.setGravity(Gravity.CENTER);
				remainingText.setText("" + remainingCounts[letter]);
				remainingText.setTypeface(activity.appStorage.getFonts().regularFont);
				remainingText.setTextColor(activity.getResources().getColor(R.color.TILE_BAG_GRAY));
				remainingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
				rowLayout.addView(remainingText, cellParams);

				colLayout.addView(rowLayout, rowParams);
			}
			root.addView(colLayout, colParams);
		}
		return root;
	}
}
