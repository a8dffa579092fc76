/*
 * Lets the player choose a letter for a blank tile placed on the board. The constructor builds a
 * grid of lettered tiles; a tap records the letter and dismisses. dismiss either passes the letter
 * to the tile or, if none was chosen, undoes the placement through the activity. The tile is held
 * only until dismiss, which clears it.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.models.Tile;

public class BlankTileDialog extends Dialog implements View.OnClickListener {

    /**
     * Index 0 holds the placeholder * so that indices 1 to 26 map directly to A to Z, matching the
     * th_N tags.
     */
    private String letterSequence = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Tile __v = null;
    private GameBoardActivity mGameBoardActivity = null;
    /**
     * Stays * unless a letter is tapped, which is how dismiss tells a cancel from a choice.
     */
    private char returnChar = '*';

    private int bwidth, lwidth, rmargin;

    public BlankTileDialog(GameBoardActivity context, Tile vTile) {

        super(context);
        mGameBoardActivity = context;
        __v = vTile;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.blank_tile);
        getWindow()
                .setBackgroundDrawableResource(R.drawable.whiteroundedcorners);
        setCancelable(true);

        LinearLayout llBlankTileContainer = (LinearLayout)
        findViewById(R.id.llBlankTileContainer);
        llBlankTileContainer.getLayoutParams().width = mGameBoardActivity
                .getHorizontalRatio(264);
        llBlankTileContainer.setPadding(3, 3, 3, 6);

        LinearLayout llBlankTileContainerHeader = (LinearLayout)
        findViewById(R.id.llBlankTileContainerHeader);
        llBlankTileContainerHeader.getLayoutParams().height = mGameBoardActivity
                .getVerticalRatio(47);
        TextView tvBlankTileContainerHeaderTxt = (TextView)
        findViewById(R.id.tvBlankTileContainerHeaderTxt);
        tvBlankTileContainerHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGameBoardActivity
                .getTextRatio(17));

        LinearLayout tvBlankTileBodyContainer = (LinearLayout)
        findViewById(R.id.tvBlankTileBodyContainer);
        tvBlankTileBodyContainer.getLayoutParams().height = mGameBoardActivity
                .getVerticalRatio(25);
        TextView tvBlankTileBodyContainerTxt = (TextView)
        findViewById(R.id.tvBlankTileBodyContainerTxt);
        tvBlankTileBodyContainerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGameBoardActivity
                .getTextRatio(14));

        LinearLayout mLinearLayout;
        TextView mTextView;
        int pointer = 1;
        bwidth = mGameBoardActivity.getHorizontalRatio(30);
        rmargin = mGameBoardActivity.getHorizontalRatio(2);
        // A row is wide enough for eight tiles, each followed by its right margin.
        lwidth = (bwidth * 8) + (rmargin * 8);
        LinearLayout blanktilecontainer = (LinearLayout)
        findViewById(R.id.blanktilecontainer);
        LayoutParams params = new LayoutParams(bwidth, bwidth);
        params.rightMargin = rmargin;
        params.topMargin = 0;
        LayoutParams params1 = new LayoutParams(lwidth, bwidth);
        params1.topMargin = rmargin;

        // Four rows of eight would give 32 slots, but filling stops after Z, so the last row holds
        // only Y and Z.
        for (int i = 0; i < 4; i++) {
        	mLinearLayout = new LinearLayout(context);
            for (int j = 0; j < 8; j++) {
                mTextView = new TextView(context);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setTextColor(Color.RED);
                mTextView.setBackgroundResource(R.drawable.grey_tile);
                mTextView.setWidth(bwidth);
                mTextView.setHeight(bwidth);
                mTextView
                        .setText(String.valueOf(letterSequence.charAt(pointer)));
                mTextView.setTag("th_" + pointer);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGameBoardActivity.getTextRatio(12));
                mTextView.setOnClickListener(this);
                mLinearLayout.addView(mTextView, params);
                pointer++;
                // Breaks once Z at index 26 has been added; without this, charAt would read past
                // the 27-character sequence.
                if (pointer > 26) {
                	break;
                }
            }

            blanktilecontainer.addView(mLinearLayout, params1);
        }
    }

    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag != null && tag.length() > 0) {
            String[] btntag = tag.split("_");
            if (btntag.length == 2) {
                v.setBackgroundResource(R.drawable.swap_yellow_tile);
                // The number after th_ indexes letterSequence directly; th_3 gives C.
                returnChar = letterSequence.charAt(Integer.parseInt(btntag[1]));
                dismiss();
            }
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // With no letter chosen, as when the dialog is cancelled by back press or an outside
        // touch, the activity's undo calls run for the tile's row and column, and the move score
        // is reset from getBackScore.
        if (returnChar == '*') {
            mGameBoardActivity.backBlankTile(__v.__tile_row, __v.__tile_col);
            mGameBoardActivity.removeNewTileFromBoard(__v.__tile_row,
                    __v.__tile_col);
            mGameBoardActivity.backBlankConfiguration();
            mGameBoardActivity
                    .setCurrentMoveScore(mGameBoardActivity.getBackScore());
        } else {
            // Otherwise the chosen letter is handed to the tile.
            __v.sendNextBlankTile(returnChar);
        }

        __v = null;
    }

}
