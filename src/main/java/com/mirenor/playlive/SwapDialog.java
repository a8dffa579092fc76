/*
 * Shows a dialog that lets the player pick rack tiles to exchange. The constructor sizes the
 * window, initViews builds two horizontal rows, one for the rack and one for selected tiles, and
 * populateTiles fills them with one Tile view per letter. Letters in initialLetters start in the
 * selected row and are removed from rackLetters first. Tapping a tile moves it between rows and
 * recolours the confirm text. Confirming opens a yes/no AlertDialog; yes runs submitSwap, which
 * joins the selected letters, passes them to the SwapListener only when more than 8 tiles remain
 * in the bag, and logs an analytics event.
 */
package com.mirenor.playlive;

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

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;

public class SwapDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the chosen letters as one string, with blank tiles written as '*'.
     */
    public interface SwapListener {
        public void onSwap(String letters);
    }


    private MainActivity activity = null;
    private LinearLayout rackView = null;
    private LinearLayout selectedView = null;
    private LinearLayout.LayoutParams tileParams = null;
    private int tileSize = 0;

    private RelativeLayout selectedContainer = null;
    private RelativeLayout rackContainer = null;

    private TextView confirmButton = null;

    private SwapListener listener = null;
    /**
     * Shortened by removeInitialLetters before the rack row is built, so it ends up holding only
     * the tiles shown in the rack row.
     */
    private String rackLetters = null;
    private String initialLetters = null;

    /**
     * The view setup order matters: populateTiles needs the rows and tileParams created by
     * initViews.
     */
    public SwapDialog(MainActivity context, boolean isTablet, String rackLetters, 
			String initialLetters, SwapListener l) {
        super(context);
        activity = context;
        listener = l;
        this.rackLetters = rackLetters;
        this.initialLetters = initialLetters;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.swap_dialog);
        // Width is always 300 scaled pixels; height is 320 on tablets and 420 otherwise.
        getWindow().setLayout(activity.scaleWidthPx(300),
        		activity.scaleWidthPx(isTablet ? 320 : 420));
        initViews();
        populateTiles();
    }

    /**
     * Changes only the text colour; the button stays clickable, and onClick does the real check by
     * counting selected tiles.
     */
    private void setConfirmEnabled(boolean enabled) {
    	confirmButton.setTextColor(Color.parseColor(enabled ? "#00a6f4" : "#6e6d73"));
    }

    /**
     * Sizes and styles the header and confirm text. It also creates rackView and selectedView in
     * code inside their layout containers, and sets the shared tileParams.
     */
    private void initViews() {
        ((RelativeLayout) findViewById(R.id.rlnewheading)).getLayoutParams().height = activity.scaleHeightPx(35);

        TextView appName = ((TextView) findViewById(R.id.ivMirenor));
        appName.setTypeface(activity.appStorage.getTypefaces().primary);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));

        TextView title = ((TextView) findViewById(R.id.tvSwapHeaderTxt));
        title.setTypeface(activity.appStorage.getTypefaces().primary);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));

        tileSize = activity.scaleWidthPx(28);

        findViewById(R.id.rlSwapHeader).setPadding(activity.scaleWidthPx(16),
        		activity.scaleWidthPx(16),
        		activity.scaleWidthPx(16),
        		activity.scaleWidthPx(16));

        findViewById(R.id.rlSwapBodyTag3).setPadding(activity.scaleWidthPx(16),
        		activity.scaleWidthPx(16), 
        		activity.scaleWidthPx(16), 
        		activity.scaleWidthPx(16));

        rackContainer = (RelativeLayout) findViewById(R.id.rlSwapBodyTag2);
        rackContainer.getLayoutParams().height = activity.scaleHeightPx(64);

        // One params object is shared by both rows: width wraps the tiles and height equals one
        // tile.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, tileSize);

        //dynamically create layout from where tiles are selected.
        rackView = new LinearLayout(activity);
        rackView.setOrientation(LinearLayout.HORIZONTAL);
        rackContainer.addView(rackView, layoutParams);

        TextView subtitle = ((TextView) findViewById(R.id.tvSwapHeaderTxt1));
        subtitle.setTypeface(activity.appStorage.getTypefaces().secondary);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
        title.setText(activity.getString(R.string.exchange_tiles));

        // partial swap, display selected tiles
        selectedContainer = (RelativeLayout) findViewById(R.id.rlSwapBodyTag5);
        selectedContainer.getLayoutParams().height = activity.scaleHeightPx(64);

        selectedView = new LinearLayout(activity);
        selectedView.setOrientation(LinearLayout.HORIZONTAL);
        selectedContainer.addView(selectedView, layoutParams);

        // dynamically assigning for both tiles
        tileParams = new LinearLayout.LayoutParams(tileSize, tileSize);
        // The same tileParams instance is passed to every addView, giving each tile a square of
        // tileSize with a 2-pixel scaled right gap.
        tileParams.rightMargin = activity.scaleWidthPx(2);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(activity.scaleWidthPx(16),
                activity.scaleWidthPx(16),0,0);
        confirmButton = (TextView)findViewById(R.id.ivSwapBtn);
        confirmButton.setLayoutParams(params);
        confirmButton.setText(activity.getString(R.string.click_here_to_confirm));
        confirmButton.setTypeface(activity.appStorage.getTypefaces().primary);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
        confirmButton.setOnClickListener(this);
    }

    /**
     * The selected row is filled before the rack row. The final child count of the selected row
     * sets the confirm colour, so it shows enabled only when some tiles were preselected.
     */
    private void populateTiles() {
        if (initialLetters != null && initialLetters.length() > 0) {
            removeInitialLetters();
            for (int i = 0; i < initialLetters.length(); i++) {
                Tile tile = new Tile(activity, initialLetters.charAt(i), tileSize,
                        new Tile.TapListener() {
                            @Override
                            public void onTap(Tile t) {
                                // For tiles that began as preselected, toggled true means the tile
                                // is in the selected row: a tap sends it back to the rack, and the
                                // confirm text greys out once the selected row is empty.
                                if (t.toggled) {
                                    selectedView.removeView(t);
                                    rackView.addView(t, tileParams);
                                    t.toggled = false;
                                    if (selectedView.getChildCount() == 0) {
                                        setConfirmEnabled(false);
                                    }
                                } else {

                                    rackView.removeView(t);
                                    selectedView.addView(t, tileParams);
                                    t.toggled = true;
                                    setConfirmEnabled(true);
                                }
                            }
                        });
                selectedView.addView(tile, tileParams);
            }
        }

        for (int i = 0; i < rackLetters.length(); i++) {
            Tile tile = new Tile(activity, rackLetters.charAt(i), tileSize,
                    new Tile.TapListener() {
                        @Override
                        public void onTap(Tile t) {
                            // Rack tiles use the opposite reading of toggled, matching how the
                            // flag is set in each branch below.
                            if (t.toggled) {
                                rackView.removeView(t);
                                selectedView.addView(t, tileParams);
                                t.toggled = false;
                                setConfirmEnabled(true);
                            } else {
                                selectedView.removeView(t);
                                rackView.addView(t, tileParams);
                                t.toggled = true;
                                if (selectedView.getChildCount() == 0) {
                                    setConfirmEnabled(false);
                                }
                            }
                        }
                    });
            rackView.addView(tile, tileParams);
        }

        // after removing initial selected tiles and selecting all the tiles
        if (selectedView.getChildCount() == 0)
            setConfirmEnabled(false);
        else
            setConfirmEnabled(true);

    }

    /**
     * Removes one occurrence of each initial letter from rackLetters, taking the first match each
     * time. Example: rack "ABCA" with initial "AC" becomes "BCA", then "BA".
     */
    private void removeInitialLetters() {

        if (initialLetters != null && initialLetters.length() > 0) {

            for (int i = 0; i < initialLetters.length(); i++) {

                // The first two branches handle a match at either end; the third cuts a match out
                // of the middle and leaves the rack unchanged when the letter is absent.
                if (rackLetters.indexOf(initialLetters.charAt(i)) == 0) {
                    rackLetters = rackLetters.substring(1, rackLetters.length());
                } else if (rackLetters.indexOf(initialLetters.charAt(i)) == (rackLetters.length() - 1)) {
                    rackLetters = rackLetters.substring(0, rackLetters.length() - 1);
                } else {
                    int index = rackLetters.indexOf(initialLetters.charAt(i));
                    if (index > -1)
                        rackLetters = rackLetters.substring(0, index) + rackLetters.substring(index + 1, rackLetters.length());
                }
            }
        }
    }

    /**
     * The activity's gesture detector sees every touch first, and a gesture it consumes never
     * reaches the dialog's views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (activity.gestureDetector != null && activity.gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {

        // Runs on every click, before the button and selection checks.
        activity.prefs.update(GameConstants.tilesLeft);

        // A click with no selected tiles does nothing further.
        if (v.getId() == R.id.ivSwapBtn && selectedView.getChildCount() > 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getResources().getString(R.string.swap_confirmation_dialog_msg))
                    .setPositiveButton(activity.getResources().getString(R.string.tutorial_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // submitSwap reads the children of selectedView, so it runs before
                            // this dialog is dismissed; both answers close the swap dialog.
                            submitSwap();
                            SwapDialog.this.dismiss();
                        }
                    })
                    .setNegativeButton(activity.getResources().getString(R.string.tutorial_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            SwapDialog.this.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds the swap string from selected tiles in their on-screen order. Example: tiles 'A', '
     * ', 'E' give "A*E" and the label "Three Tiles".
     */
    private void submitSwap() {
        StringBuilder swappedLetters = new StringBuilder();

        for (int i = 0; i < selectedView.getChildCount(); i++) {
            Tile t = (Tile) selectedView.getChildAt(i);
            swappedLetters.append(t.letter + "");
        }


        String count = null;
        // The current game's tilesInBag is parsed as an integer, and the listener is called only
        // when it is at least 9; otherwise an error dialog is shown.
        if (swappedLetters.length() > 0) {

            // for server count check
            if (Integer.parseInt(activity.appStorage.getCurrentGame().tilesInBag) > 8) {
                if (listener != null) {
                    listener.onSwap(swappedLetters.toString().replace(' ', '*'));
                }
            } else {
                activity.showErrorDialog(R.string.d_oops,
                        activity.getString(R.string.swap_not_possible));
            }

            // Only counts from 1 to 8 get a label; any other length leaves count null.
            switch (swappedLetters.length()) {
                case 1:
                    count = "One Tile";
                    break;

                case 2:
                    count = "Two Tiles";
                    break;

                case 3:
                    count = "Three Tiles";
                    break;

                case 4:
                    count = "Four Tiles";
                    break;

                case 5:
                    count = "Five Tiles";
                    break;

                case 6:
                    count = "Six Tiles";
                    break;

                case 7:
                    count = "Seven Tiles";
                    break;

                case 8:
                    count = "Eight Tiles";
                    break;
            }
            // Logged whether or not the swap was passed on, so the event also records swaps
            // blocked by the bag-size check.
            MainActivity.logAnalyticsEvent(TrackingScreen.SWAP_SCREEN.getLabel(),
                    TrackingAction.TILES_SWAPPED.getLabel(), count, (long) -1);
        }
    }
}
