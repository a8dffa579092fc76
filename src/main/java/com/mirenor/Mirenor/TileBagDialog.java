/*
 * Shows the tile bag as a headerless dialog: a line giving the tiles left in the bag against a
 * language-dependent total, above a per-letter panel built by TileCountPanel. The constructor only
 * sets up fixed views; showBag must be called to fill in the text and panel and to show the
 * dialog. Touches pass through the activity's gesture detector first.
 */
package com.mirenor.Mirenor;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.TileCountPanel;

public class TileBagDialog extends Dialog {

    MainActivity activity;
    LinearLayout borderLayout = null;
    TextView remainingText = null;
    RelativeLayout bodyLayout = null;
    /**
     * Passed to setCancelable, so back presses close the dialog.
     */
    private boolean cancelable = true;

    public TileBagDialog(MainActivity activity, boolean small) {
        super(activity);
        this.activity = activity;
        setCancelable(cancelable);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tile_bag);
        // The small flag picks a height of 270 scaled units instead of 370.
        getWindow().setLayout(activity.scaleWidthPx(300), activity.scaleHeightPx(small ? 270 : 370));
        initViews();
    }

    /**
     * Sets up only the static views; the body stays empty until showBag fills it.
     */
    private void initViews() {
        RelativeLayout summaryHeading = (RelativeLayout) findViewById(R.id.rlnewheading);
        summaryHeading.getLayoutParams().height = activity.scaleHeightPx(35);

        remainingText = (TextView) findViewById(R.id.ivMirenor);
        remainingText.setTypeface(activity.appStorage.getFonts().primary);
        remainingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleDensityPx(16));
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.backborder);
        headerLayout.setVisibility(View.GONE);
        bodyLayout = (RelativeLayout) findViewById(R.id.rlTileBagBodyTag2);
        bodyLayout.setPadding(activity.scaleWidthPx(16), activity.scaleWidthPx(10),
                activity.scaleWidthPx(16), 0);
    }

    /**
     * Reads the bag count and language each time it runs, so every call shows current numbers.
     */
    public void showBag() {
        // The same code picks both the total and the panel's letter set.
        final String lang = activity.appStorage.getReporter().getCountryCode();
        // total tile count depends on the game language
        if (lang.equalsIgnoreCase("FR")) {
            // The format gets tilesInBag first and the total second, so FR shows the bag count
            // against 102.
            remainingText.setText(activity.getString(R.string.tiles_rem,
                    activity.appStorage.getReporter().tilesInBag, 102));
        } else if (lang.equalsIgnoreCase("IT")) {
            remainingText.setText(activity.getString(R.string.tiles_rem,
                    activity.appStorage.getReporter().tilesInBag, 120));
        } else {
            // Any code other than FR or IT falls through to this total of 89.
            remainingText.setText(activity.getString(R.string.tiles_rem,
                    activity.appStorage.getReporter().tilesInBag, 89));
        }
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.backborder);
        headerLayout.setVisibility(View.GONE);
        // Clearing first means repeated calls replace the panel instead of stacking a new one
        // under the old.
        bodyLayout.removeAllViews();
        TileCountPanel panel = new TileCountPanel(activity, lang);
        bodyLayout.addView(panel.buildCountsLayout());
        // Skips showing while the activity is finishing, so no dialog opens over an activity that
        // is closing.
        if (!activity.isFinishing())
            show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (activity.gestureDetector != null)
        {
            if (activity.gestureDetector.onTouchEvent(ev))
                return true;
            else
                return super.dispatchTouchEvent(ev);
        } else
            return super.dispatchTouchEvent(ev);
    }
}
