/*
 * Lets the player choose rack tiles to exchange, using two horizontal rows: one for tiles kept on
 * the rack and one for tiles picked for the swap. The constructor lays out the views, then fills
 * the rows from the rack string and any preselected swap letters. Clicking a tile moves it to the
 * other row and recolours the confirm text by whether the swap row holds anything. Pressing
 * confirm with a non-empty swap row opens a yes/no prompt. Yes runs confirmSwap, which reads the
 * swap row in order, hands the letters to the SwapListener when the bag holds more than 8 tiles,
 * and logs an analytics event. Either answer then closes this dialog.
 */
package com.mirenor.Mirenor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.game2.TileView;
import app.game2.TileView.TileClickListener;

public class SwapDialog extends Dialog implements View.OnClickListener {

    /**
     * Source of the scaling helpers, fonts, storage, error dialog, sound and gesture detector used
     * throughout this dialog.
     */
    private MainActivity activity;
    private LinearLayout rackRow = null;
    private LinearLayout swapRow = null;
    private LinearLayout.LayoutParams tileParams = null;
    private int tileSize = 0;
    private RelativeLayout swapBodyLayout = null;
    private RelativeLayout rackLayout = null;
    private TextView confirmButton = null;
    /**
     * Letters drawn in the rack row; removeSwappedTiles trims this string so that preselected swap
     * letters are not drawn a second time.
     */
    private String rackLetters;
    /**
     * Letters that start in the swap row; when null or empty, every tile starts on the rack.
     */
    private String swapLetters;
    /**
     * May be null, in which case confirmSwap sends nothing.
     */
    private SwapListener listener;
    LinearLayout container = null;
    private boolean enabled = true;
    /**
     * Receives the chosen letters in left-to-right swap-row order, with space characters already
     * replaced by '*'.
     */
    public interface SwapListener {
        public abstract void onSwap(String letters);
    }

    /**
     * The small flag picks the shorter window height: 320 scaled units instead of 420.
     */
    public SwapDialog(MainActivity activity, boolean small, String letters, String swapLetters,
            SwapListener listener) {
        super(activity);
        this.activity = activity;
        rackLetters = letters;
        this.swapLetters = swapLetters;
        this.listener = listener;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.swap);
        getWindow().setLayout(activity.scaleWidthPx(300), activity.scaleWidthPx(small ? 320 : 420));
        // initViews must run before populateTiles, which needs tileSize, tileParams, both rows and
        // confirmButton to exist.
        initViews();
        populateTiles();
        // Reports the swap screen label to the activity once, when the dialog is built.
        activity.onGameMessage(TrackingScreen.SWAP_SCREEN.getLabel());
    }

    /**
     * Only a visual cue, picking one colour when on and another when off; onClick checks the swap
     * row itself, so a dimmed button still takes clicks but only plays the sound.
     */
    private void tintConfirm(boolean on) {
        confirmButton.setTextColor(
                Color.parseColor(on ? "#00a6f4" : "#6e6d73"));
    }

    /**
     * Builds the swap string from the letter of each swap-row child, left to right; for example,
     * tiles 'A', ' ', 'E' give "A E", which reaches the listener as "A*E".
     */
    private void confirmSwap() {
        StringBuilder swap = new StringBuilder();
        for (int i = 0; i < swapRow.getChildCount(); i++) {
            swap.append(((TileView) swapRow.getChildAt(i)).letter);
        }
        // With an empty swap row, nothing is sent and nothing is logged.
        if (swap.length() > 0) {
            String letters = swap.toString();
            // parseInt throws NumberFormatException if tilesInBag is not a plain integer; a bag of
            // 9 or more passes, while 8 or fewer shows the error dialog instead.
            if (Integer.parseInt(activity.appStorage.getReporter().tilesInBag) > 8) { // enough tiles must remain in the bag
                if (listener != null) {
                    listener.onSwap(letters.replace(' ', '*'));
                }
            } else {
                activity.showErrorDialog(R.string.d_oops, activity.getString(R.string.swap_not_possible));
            }
            // analytics label for the number of swapped tiles
            String analytics_total_tiles_swapped = null;
            // Only counts 1 to 8 get a label; any other length leaves the label null when it is
            // passed to logAnalyticsEvent.
            switch (swap.length()){
                case 1:analytics_total_tiles_swapped = "One Tile";break;
                case 2:analytics_total_tiles_swapped = "Two Tiles";break;
                case 3:analytics_total_tiles_swapped = "Three Tiles";break;
                case 4:analytics_total_tiles_swapped = "Four Tiles";break;
                case 5:analytics_total_tiles_swapped = "Five Tiles";break;
                case 6:analytics_total_tiles_swapped = "Six Tiles";break;
                case 7:analytics_total_tiles_swapped = "Seven Tiles";break;
                case 8:analytics_total_tiles_swapped = "Eight Tiles";break;
            }
            MainActivity.logAnalyticsEvent(TrackingScreen.SWAP_SCREEN.getLabel(),
                    TrackingAction.TILES_SWAPPED.getLabel(), analytics_total_tiles_swapped,
                    -1L);
        }
    }

    /**
     * Sizes, fonts and paddings are all run through the activity's scale helpers, so the layout
     * grows and shrinks with the screen.
     */
    private void initViews() {
        RelativeLayout summaryHeading = (RelativeLayout) findViewById(R.id.rlnewheading);
        summaryHeading.getLayoutParams().height = activity.scaleHeightPx(35);

        TextView heading = (TextView) findViewById(R.id.ivMirenor);
        heading.setTypeface(activity.appStorage.getFonts().primary);
        heading.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleDensityPx(16));

        TextView headertxt = (TextView) findViewById(R.id.tvSwapHeaderTxt);
        headertxt.setTypeface(activity.appStorage.getFonts().primary);
        headertxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleDensityPx(12));
        // Set before rowParams and tileParams, which both read it; every tile is a square of this
        // size.
        tileSize = activity.scaleWidthPx(28);
        View swapHeader = findViewById(R.id.rlSwapHeader);
        swapHeader.setPadding(activity.scaleWidthPx(16), activity.scaleWidthPx(16),
                activity.scaleWidthPx(16), activity.scaleWidthPx(16));
        View topLayout = findViewById(R.id.rlSwapBodyTag3);
        topLayout.setPadding(activity.scaleWidthPx(16), activity.scaleWidthPx(16),
                activity.scaleWidthPx(16), activity.scaleWidthPx(16));

        rackLayout = (RelativeLayout) findViewById(R.id.rlSwapBodyTag2);
        rackLayout.getLayoutParams().height = activity.scaleHeightPx(64);
        // One LayoutParams object serves both rows, and each row is exactly one tile tall.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tileSize);
        rackRow = new LinearLayout(activity);
        rackRow.setOrientation(LinearLayout.HORIZONTAL);
        rackLayout.addView(rackRow, rowParams);

        TextView headertxt1 = (TextView) findViewById(R.id.tvSwapHeaderTxt1);
        headertxt1.setTypeface(activity.appStorage.getFonts().secondary);
        headertxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleDensityPx(12));
        // The header's text is set here, after its font and size were set above.
        headertxt.setText(activity.getString(R.string.exchange_tiles));

        swapBodyLayout = (RelativeLayout) findViewById(R.id.rlSwapBodyTag5);
        swapBodyLayout.getLayoutParams().height = activity.scaleHeightPx(64);
        swapRow = new LinearLayout(activity);
        swapRow.setOrientation(LinearLayout.HORIZONTAL);
        swapBodyLayout.addView(swapRow, rowParams);

        // Shared by every tile in both rows; the 2-unit right margin puts a gap between
        // neighbouring tiles.
        tileParams = new LinearLayout.LayoutParams(tileSize, tileSize);
        tileParams.rightMargin = activity.scaleWidthPx(2);

        RelativeLayout.LayoutParams paramsTxt = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTxt.setMargins(activity.scaleWidthPx(16), activity.scaleWidthPx(16), 0, 0);
        confirmButton = (TextView) findViewById(R.id.ivSwapBtn);
        confirmButton.setLayoutParams(paramsTxt);
        confirmButton.setText(activity.getString(R.string.click_here_to_confirm));
        confirmButton.setTypeface(activity.appStorage.getFonts().primary);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleDensityPx(12));
        // Only the confirm text is wired to this dialog's onClick; tile clicks go through each
        // tile's own listener.
        confirmButton.setOnClickListener(this);
    }

    private void populateTiles() {
        if (swapLetters != null && swapLetters.length() > 0) {
            // The rack string is trimmed first, so each preselected letter appears only in the
            // swap row.
            removeSwappedTiles();
            for (int i = 0; i < swapLetters.length(); i++) {
                TileView tv = new TileView(activity, swapLetters.charAt(i), tileSize,
                        new TileClickListener() {
                    @Override
                    public void onTileClicked(TileView tv) {
                        // For a preselected tile, a true flag means the tile sits in the swap row:
                        // a click sends it to the rack and clears the flag, and the next click
                        // brings it back and sets the flag again.
                        if (tv.enabled) {
                            swapRow.removeView(tv);
                            rackRow.addView(tv, tileParams);
                            tv.enabled = false;
                            // Dims the confirm text once the last tile has left the swap row.
                            if (swapRow.getChildCount() == 0) {
                                tintConfirm(false);
                            }
                        } else {
                            rackRow.removeView(tv);
                            swapRow.addView(tv, tileParams);
                            tv.enabled = true;
                            tintConfirm(true);
                        }
                    }
                });
                swapRow.addView(tv, tileParams);
            }
        }
        // Rack tiles use the opposite meaning of the flag: true means the tile is on the rack, so
        // a click moves it into the swap row.
        for (int i = 0; i < rackLetters.length(); i++) {
            TileView tv = new TileView(activity, rackLetters.charAt(i), tileSize,
                    new TileClickListener() {
                @Override
                public void onTileClicked(TileView tv) {
                    if (tv.enabled) {
                        rackRow.removeView(tv);
                        swapRow.addView(tv, tileParams);
                        tv.enabled = false;
                        tintConfirm(true);
                    } else {
                        swapRow.removeView(tv);
                        rackRow.addView(tv, tileParams);
                        tv.enabled = true;
                        // Moving a tile back dims confirm only if that emptied the swap row; any
                        // remaining tiles keep it lit.
                        if (swapRow.getChildCount() == 0) {
                            tintConfirm(false);
                        }
                    }
                }
            });
            rackRow.addView(tv, tileParams);
        }
        // The starting tint matches whether any preselected tiles landed in the swap row.
        if (swapRow.getChildCount() == 0) {
            tintConfirm(false);
        } else {
            tintConfirm(true);
        }
    }

    /**
     * For each swap letter, removes its first occurrence from rackLetters. With rack "CAT": swap
     * "C" hits index 0 and gives "AT"; swap "T" hits the last index and gives "CA"; swap "A" hits
     * index 1 and gives "C"+"T" = "CT".
     */
    private void removeSwappedTiles() {
        if (swapLetters != null && swapLetters.length() > 0) {
            for (int i = 0; i < swapLetters.length(); i++) {
                // check if it is first char or last char
                if (rackLetters.indexOf(swapLetters.charAt(i)) == 0) {
                    // Only the first match is removed, so rack "AA" with swap "A" keeps one "A".
                    rackLetters = rackLetters.substring(1, rackLetters.length());
                } else if (rackLetters.indexOf(swapLetters.charAt(i)) == rackLetters.length() - 1) {
                    rackLetters = rackLetters.substring(0, rackLetters.length() - 1);
                } else {
                    int index = rackLetters.indexOf(swapLetters.charAt(i));
                    // A swap letter that is not on the rack leaves rackLetters unchanged.
                    if (index > -1) {
                        rackLetters = rackLetters.substring(0, index) + rackLetters.substring(index + 1,
                                rackLetters.length());
                    }
                }
            }
        }

    }

    /**
     * The activity's gesture detector sees every touch first; if it consumes the event, the
     * dialog's views never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (activity.gestureDetector != null) {
            if (activity.gestureDetector.onTouchEvent(ev))
                return true;
            else
                return super.dispatchTouchEvent(ev);
        } else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // The sound plays on every click, before the view id is checked.
        activity.prefs.playSound(GameConstants.tilesLeft);

        if (view.getId() == R.id.ivSwapBtn) {
            // With an empty swap row the click does nothing beyond the sound and no prompt
            // appears.
            if (swapRow.getChildCount() > 0) {
                new AlertDialog.Builder(activity)
                        .setMessage(
                                activity.getResources()
                                        .getString(R.string.swap_confirmation_dialog_msg))
                        .setPositiveButton(
                                activity.getResources().getString(R.string.tutorial_dialog_yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The prompt closes first, then confirmSwap reads the swap
                                        // row, then the swap dialog itself closes.
                                        dialog.dismiss();
                                        confirmSwap();
                                        SwapDialog.this.dismiss();
                                    }
                                })
                        .setNegativeButton(
                                activity.getResources().getString(R.string.tutorial_dialog_no),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Answering no also closes the swap dialog, and no letters
                                        // are sent.
                                        dialog.dismiss();
                                        SwapDialog.this.dismiss();
                                    }
                                }).show();
            }
        }
    }

}
