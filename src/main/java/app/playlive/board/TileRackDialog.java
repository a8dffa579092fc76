/*
 * Lets the player choose the letter for a blank tile. The constructor builds 26 letter buttons, A
 * to Z, in rows of up to eight, each tagged "th_" plus its index in alphabet. Clicking a letter
 * stores it and dismisses the dialog. Dismissing with no letter chosen, through the cancel button
 * or the back key, sends the tile back to the rack and refreshes the score and selection;
 * otherwise the chosen letter is set on the blank tile. Each instance handles one tile and one
 * dismissal.
 */
package app.playlive.board;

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

import com.mirenor.Mirenor.R;
import com.mirenor.playlive.GameBoardLiveActivity;
import com.mirenor.playlive.BoardTile;

import app.common.GameConstants;

public class TileRackDialog extends Dialog implements View.OnClickListener {
    private int gap, tileSize, rackWidth;
    private GameBoardLiveActivity activity;
    private BoardTile tile;
    /**
     * Index 0, '*', means no letter has been chosen yet; the buttons use indices 1 to 26, which
     * match the numbers in their tags.
     */
    private String alphabet = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private char selectedLetter = '*';

    public TileRackDialog(GameBoardLiveActivity activity, BoardTile blankTile) {
        super(activity);
        this.activity = activity;
        this.tile = blankTile;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.blank_tile);
        getWindow().setBackgroundDrawableResource(R.drawable.black_rounded_corners);
        this.setCancelable(true);

        RelativeLayout rlBlankTileContainer    = findViewById(R.id.rlBlankTileContainer);
        rlBlankTileContainer.getLayoutParams().width                  = activity.scaleWidthPx(256);
        rlBlankTileContainer.setPadding(activity.scaleWidthPx(8), activity.scaleHeightPx(8), activity.scaleWidthPx(8), activity.scaleHeightPx(8));
        TextView tvHeaderTxt                      = findViewById(R.id.tvBlankTileContainerHeaderTxt);
        tvHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(15));
        tvHeaderTxt.setTypeface(activity.appStorage.getFonts().primary);

        ImageView ivCancelBtn                     = findViewById(R.id.ivCancelBtn);
        ivCancelBtn.getLayoutParams().width                   = activity.scaleWidthPx(25);
        ivCancelBtn.getLayoutParams().height                   = activity.scaleWidthPx(25);
        ivCancelBtn.setOnClickListener(this);

        TextView tvBodyTxt                      = findViewById(R.id.tvBlankTileBodyContainerTxt);
        tvBodyTxt.setTypeface(activity.appStorage.getFonts().secondary);
        tvBodyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));

        tileSize = activity.scaleWidthPx(28);
        gap = activity.scaleWidthPx(2);
        // Room for eight tiles, each followed by a gap; for example, with 28 px tiles and 2 px
        // gaps the row is 8*28 + 8*2 = 240 px wide.
        rackWidth = (8 * tileSize) + (8 * gap);

        // Starts at 1 so that the '*' at index 0 never becomes a button.
        int tileCount = 1;
        LinearLayout blankTileContainer = findViewById(R.id.blanktilecontainer);
        blankTileContainer.setPadding(0, activity.scaleHeightPx(10), 0, 0);
        LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(tileSize, tileSize);
        tileParams.rightMargin = gap;
        tileParams.topMargin = 0;
        boolean finish = false;

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(rackWidth, tileSize);
        rowParams.topMargin = gap;

        // The 26 letters are laid out in rows of up to 8 tiles.
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(activity);

            for (int j = 0; j < 8; j++) {
                TextView tile = new TextView(activity);
                tile.setGravity(Gravity.CENTER);
                tile.setTextColor(Color.RED);
                tile.setBackgroundResource(R.drawable.rack_tile);
                tile.setWidth(tileSize);
                tile.setHeight(tileSize);
                tile.setText(String.valueOf(alphabet.charAt(tileCount)));
                tile.setTag("th_" + tileCount);
                tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
                tile.setTypeface(activity.appStorage.getFonts().primary);
                tile.setOnClickListener(this);
                row.addView(tile, tileParams);

                // Rows 0 to 2 take eight letters each, A to X, leaving tileCount at 25. Row 3 adds
                // Y and Z; after Z the count reaches 27, which sets finish, so the last row holds
                // two tiles.
                if (++tileCount > 26) {
                    finish = true;
                    break;
                }
            }
            blankTileContainer.addView(row, rowParams);

            if (finish)
                break;
        }
    }

    public void dismiss() {
        super.dismiss();

        // The '*' sentinel means no letter was picked. The tile is then returned to the rack and
        // removed from the pending grid, the view switches back to the rack if it is empty, and
        // the move score and selection are recomputed in that order.
        if (selectedLetter == '*') {
            activity.replaceWithRackTile(tile.row, tile.column);
            activity.removePendingTile(tile.row, tile.column);
            activity.switchToRackIfEmpty();
            activity.showMoveScore(activity.calculateTurnScore());
            activity.updateSelectionState();
        } else {
            tile.setBlankLetter(selectedLetter);
        }

        // With the tile cleared, a second dismiss would dereference null, so each dialog is
        // dismissed once.
        tile = null;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();

        if (tag != null && tag.length() > 0) {
            // For example, the tag "th_5" splits into "th" and "5", which selects
            // alphabet.charAt(5), 'E'.
            String parts[] = tag.split("_");

            if (parts.length == 2) {
                v.setBackgroundResource(R.drawable.rack_tile);
                selectedLetter = alphabet.charAt(Integer.parseInt(parts[1]));
                this.dismiss();
            }
        } else {
            // Among views with no tag, only the cancel button is handled; it dismisses with
            // selectedLetter still '*'.
            if(v.getId() == R.id.ivCancelBtn){
                activity.prefs.playSound(GameConstants.tilesLeft);
                dismiss(); }
        }
    }
}
