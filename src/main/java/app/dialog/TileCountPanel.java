/*
 * Works out how many of each tile are still unseen and lays the counts out as a panel. The
 * constructor loads the starting count per letter for French, Italian or, for any other code,
 * English. It then subtracts every tile in the rack and on the 15x15 board held by the app's
 * BoardRenderCache. buildCountsLayout shows each letter with its point value and remaining count
 * in three columns. The counts are fixed at construction, so a changed board needs a new panel.
 */
package app.dialog;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.game2.BoardRenderCache;
import app.game2.Tile;
import app.game2.TileView2;

/**
 * The TileCountPanel class provides the detailed view on how many tiles are left <br>
 * that have not been played. 
 */


public class TileCountPanel
{
	protected MainActivity activity;
	protected int[] remainingCounts = new int[27];
	private String[] counts;
	/**
	 * Each list has 27 comma-separated counts: position i is the letter 'A' + i, and the last
	 * position is the blank.
	 */
	private String frenchCounts = "9,2,2,3,15,2,2,2,8,1,1,5,3,6,6,2,1,6,6,6,6,2,1,1,1,1,2";
	private String italianCounts = "14,3,6,3,11,3,2,2,12,0,0,5,5,5,15,3,1,6,6,6,5,3,0,0,0,2,2";
	private String englishCounts = "8,2,2,3,11,2,2,2,8,1,1,3,2,5,7,2,1,5,3,5,3,2,2,1,3,1,2";
	
	public TileCountPanel(MainActivity activity, String language)
	{
		this.activity = activity;
		// The language match ignores case, so "fr" and "FR" both pick the French counts.
		if(language.equalsIgnoreCase("FR"))
		{
			counts = frenchCounts.split(",");
		}else if(language.equalsIgnoreCase("IT"))
		{
			counts = italianCounts.split(",");
		}else{
			counts = englishCounts.split(",");
		}
		for(int i = 0; i < counts.length; i++)
		{
			remainingCounts[i] = Integer.parseInt(counts[i]);
		}
		
		countRemainingTiles();
	}
	
	/**
	 * Subtracts the rack tiles and the tiles on the 15x15 board <br>
	 * from the remaining tile counts; index 26 holds the blanks. 
	 */
	
	protected void countRemainingTiles()
	{
		// Calling this again on the same counts subtracts the tiles twice, since it never resets
		// remainingCounts to the starting values.
		BoardRenderCache handler = activity.appStorage.getHandler();
		
		for(TileView2 rackTile : handler.rackTileViews)
		{
			if(rackTile != null)
			{
				int tileIndex = rackTile.letter - 'A';
				
				// Any letter below 'A' counts against slot 26; for example, '*' gives 42 - 65 =
				// -23, so it lands on 26.
				if(tileIndex < 0)tileIndex = 26;
				
				remainingCounts[tileIndex]--;
			}
		}
		
		for(int row = 0; row < 15; row++)
		{
			for(int column = 0; column < 15; column++)
			{
				Tile tile = handler.tileGrid[row][column].getTile();
				if(tile != null)
				{
					int tileIndex = tile.letter - 'A';
					
					if(tileIndex < 0)tileIndex = 26;
					
					remainingCounts[tileIndex]--;
				}
			}
		}
	}
	
	/** The points of letter c (the blank's slot, '[', too), from the board's scoring table. */
	protected int letterValue(char c)
	{
		return activity.appStorage.getSyncer().getLetterPoints(c);
	}

	/**
	 * Display the number of remaining tiles which have not yet been played.
	 */
	
	public LinearLayout buildCountsLayout()
	{
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setPadding(0, activity.scaleHeightPx(5), 0, 0);
		
		// letter starts at 0 and runs over 27 slots: column 0 holds A to I, column 1 holds J to R,
		// and column 2 holds S to Z plus the blank, nine each. The letter <= 26 test therefore
		// ends the last column exactly.
		int letter = 'A' - 65; // alphabet index, 26 is the blank tile
		for(int column = 0; column < 3; column++)
		{
			LinearLayout colLayout = new LinearLayout(activity);
			colLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams colParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Only the first two columns get a right margin, so the gap falls between columns and
			// not after the last one.
			if(column != 2)colParams.rightMargin = activity.scaleWidthPx(27);
			
			for(int row = 0; row < 9 && letter <= 26; row++, letter++)
			{
				LinearLayout rowLayout = new LinearLayout(activity);
				LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rowParams.topMargin = activity.scaleHeightPx(1);
				rowParams.bottomMargin = activity.scaleHeightPx(1);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				LayoutParams cellParams = new LayoutParams(activity.scaleWidthPx(30), activity.scaleHeightPx(30));
					
				LinearLayout cell = new LinearLayout(activity);
				cell.setGravity(Gravity.CENTER);
				cell.setBackgroundColor(Color.rgb(255, 213, 51));
				cell.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.addView(cell, cellParams);
				
				TextView letterText = new TextView(activity);
				letterText.setTextColor(Color.BLACK);
				letterText.setTypeface(activity.appStorage.getFonts().regularFont);
				letterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
				
				LayoutParams valParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
				valParams.topMargin = activity.scaleWidthPx(6);
				valParams.leftMargin = activity.scaleWidthPx(1);
				
				TextView valueText = new TextView(activity);
				valueText.setTextColor(Color.BLACK);
				valueText.setTypeface(activity.appStorage.getFonts().regularFont);
				valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(10));
				
				// For slot 26 this yields '[', the character after 'Z'; its point value is fetched
				// but not shown, and the cell shows "*" with an empty value text.
				char c = (char)(letter + 65);
				int value = letterValue(c);
				
				if(letter != 26)
				{
					letterText.setText("" + c);
					valueText.setText("" + value);
				}
				else
				{
					letterText.setText("*");
				}
				
				cell.addView(letterText);
				cell.addView(valueText, valParams);
				
				TextView remainingText = new TextView(activity);
				remainingText.setGravity(Gravity.CENTER);
				remainingText.setTextColor(Color.rgb(154, 154, 154));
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
