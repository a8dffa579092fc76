/*
 * Shows a modal grid of letter tiles so the player can pick the letter a blank tile stands for. It
 * then either assigns that letter to the tile or, if none was picked, takes the tile back off the
 * board. The constructor sizes the views and builds the grid. A tile click records the letter
 * through the tile's tag and calls dismiss(), which does the board or tile update. Cancel, back
 * and the close icon all end in dismiss(), which tells them apart only by whether blankLetter is
 * still '*'.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;
import app.game2.TileView2;

public class BlankTileDialog extends Dialog implements View.OnClickListener 
{
	private TileView2 tile;
	private GameBoardActivity activity;
	/**
	 * Index 0 is the '*' value that means no choice yet; grid tiles use indexes 1 to 26, so the
	 * number in a tile's tag maps straight back into this string.
	 */
	private String alphabet = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private char blankLetter = '*';
	private int tileSize;
	private int gap;
	private int rowWidth;

	public BlankTileDialog(GameBoardActivity activity, TileView2 tile) 
	{
		super(activity);
		this.activity = activity;
		this.tile = tile;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blank_tile);
		getWindow().setBackgroundDrawableResource(R.drawable.black_rounded_corners);
		setCancelable(true);
		RelativeLayout rlBlankTileContainer = (RelativeLayout) findViewById(R.id.rlBlankTileContainer);
		rlBlankTileContainer.getLayoutParams().width = activity.scaleWidthPx(256);
		rlBlankTileContainer.setPadding(activity.scaleWidthPx(8), activity.scaleHeightPx(8),
				activity.scaleWidthPx(8), activity.scaleHeightPx(8));
		
		TextView tvBlankTileContainerHeaderTxt = (TextView) findViewById(R.id.tvBlankTileContainerHeaderTxt);
		tvBlankTileContainerHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(15));
		tvBlankTileContainerHeaderTxt.setTypeface(activity.storage.getFonts().regularFont);
		
		ImageView ivCancelBtn = (ImageView) findViewById(R.id.ivCancelBtn);
		ivCancelBtn.getLayoutParams().width = activity.scaleWidthPx(25);
		ivCancelBtn.getLayoutParams().height = activity.scaleWidthPx(25);
		ivCancelBtn.setOnClickListener(this);
		
		TextView tvBlankTileBodyContainerTxt = (TextView) findViewById(R.id.tvBlankTileBodyContainerTxt);
		tvBlankTileBodyContainerTxt.setTypeface(activity.storage.getFonts().boldFont);
		tvBlankTileBodyContainerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		
		tileSize = activity.scaleWidthPx(28);
		gap = activity.scaleWidthPx(2);

		// Each tile carries a right margin of gap, so a full row is eight tiles plus eight gaps;
		// for values of 28 and 2 that is 8*28 + 8*2 = 240.
		rowWidth = (tileSize * 8) + (gap * 8);
		LinearLayout tableLayout = (LinearLayout) findViewById(R.id.blanktilecontainer);
		tableLayout.setPadding(0, activity.scaleHeightPx(10), 0, 0);
		LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(tileSize,
				tileSize);
		colParams.rightMargin = gap;
		colParams.topMargin = 0;

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(rowWidth, tileSize);
		rowParams.topMargin = gap;

		StringBuffer letterId = new StringBuffer("th_");
		// defining character index
		TextView th;
		int k = 1;
		// Four rows of eight give 32 slots for 26 letters, so the rows hold indexes 1–8, 9–16,
		// 17–24 and, in the last row, only 25 and 26. The break at k > 26 leaves just the inner
		// loop, so that last row is still added.
		for (int j = 0; j < 4; ++j) 
		{ // defining 4 rows
			LinearLayout linearRow = new LinearLayout(activity);
			for (int i = 0; i < 8; ++i) 
			{ // defining 8 columns

				th = new TextView(activity);
				th.setGravity(Gravity.CENTER);
				th.setTextColor(Color.RED);
				th.setBackgroundResource(R.drawable.rack_tile);
				th.setWidth(tileSize);
				th.setHeight(tileSize);

				th.setText(String.valueOf(alphabet.charAt(k)));
				// letterId is rebuilt after every tile so each tag is "th_" plus one index;
				// without the reset the second tag would read "th_12" instead of "th_2".
				letterId.append(k);
				th.setTag(letterId.toString());
				th.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
				th.setTypeface(activity.storage.getFonts().regularFont);
				th.setOnClickListener(this);

				linearRow.addView(th, colParams);
				letterId = new StringBuffer("th_");// resetting with string
													// always same

				k++;
				if (k > 26) {
					break;
				}
			}
			tableLayout.addView(linearRow, rowParams);
		}
	}

	@Override
	public void dismiss() 
	{
		super.dismiss();

		// blankLetter stays '*' unless a letter tile was clicked, so cancel, back and the close
		// icon all take this branch. It returns the tile to the rack, then refreshes the rack
		// check, score and board.
		if (blankLetter == '*')// '*' is the default for blank letter
		{
			// dialog was cancelled, remove blank tile from game
			activity.replaceTileWithRackTile(tile.column, tile.row);
			
			activity.removePlacedTile(tile.column, tile.row);
			activity.checkRackEmpty();
			activity.showScore(activity.getLastWordScore());
			activity.updateBoardView();
		} 
		else 
		{
			tile.assignLetter(blankLetter);
		}

		tile = null;
	}

	@Override
	public void onClick(View v) 
	{
		String str = (String) v.getTag();
		if (str != null && str.length() > 0) 
		{
			// A tag of "th_5" splits into "th" and "5", so blankLetter becomes alphabet.charAt(5),
			// which is 'E', before dismiss() assigns it.
			String[] values = str.split("_");
			if (values.length == 2) 
			{
				v.setBackgroundResource(R.drawable.rack_tile);
				blankLetter = alphabet.charAt(Integer.parseInt(values[1]));
				dismiss();
			}
		}
		else if(v.getId() == R.id.ivCancelBtn)
		{
			// Views without a tag fall through to this id check, and the close icon leaves
			// blankLetter at '*', so dismiss() removes the tile.
			activity.prefs.playSound(GameConstants.tilesLeft);
			dismiss();
		}
	}
}
