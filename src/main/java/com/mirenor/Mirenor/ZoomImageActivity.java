/*
 * Shows one entry of GameData2.pendingList in a zoomable image view, under a header naming the
 * first game's next player. onCreate sets the layout and stores the "pos" intent extra as the list
 * index. When init runs, it sizes the header and close icon, fixes the image container to the
 * GameConstants thumbnail size, adds a ZoomImageView and has ImageLoader fill it. After onRestart,
 * init does nothing, so returning to the screen keeps the existing view. The close button and the
 * back key both finish the activity.
 */
package com.mirenor.Mirenor;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.game2.GameData2;
import app.game2.GameRepository;
import app.game2.ImageLoader;
import app.game2.ZoomImageView;

public class ZoomImageActivity extends MainActivity {
    int position;
    ZoomImageView zoomView = null;
    /**
     * Starts true and is set false only in onRestart; init checks it so the container never gets a
     * second ZoomImageView.
     */
    private boolean shouldInit = true;

    public void goToClose(View view) {
        finish();
    }

    @Override
    public void init() {
        if (shouldInit) {
            setPosition(position);

            GameRepository gameRepository = appStorage.getDataStore();
            // Defaults to true when there is no repository or first game, and is passed to both
            // the view and the loader.
            boolean isGameActive = true;
            if ((gameRepository != null) && (gameRepository.firstGame != null)) {
                isGameActive = gameRepository.firstGame.isActive();
            }

            View lltext = findViewById(R.id.lltext);
            ViewGroup.LayoutParams lp = lltext.getLayoutParams();
            lp.height = scaleHeightPx(44);

            TextView tvChatHeading = (TextView) findViewById(R.id.tvChatHeading);
            tvChatHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
            tvChatHeading.setTypeface(appStorage.getFonts().typeface);
            final String opponentName = ((gameRepository != null) && (gameRepository.firstGame != null))
                    ? gameRepository.firstGame.getNextPlayer().getName() : null;
            if (opponentName != null) {
                // Names longer than 12 characters become their first 9 characters plus "...", so a
                // 15-character name shows as 12; names of 12 or fewer are unchanged.
                tvChatHeading.setText(getString(R.string.chat_with, opponentName.length() > 12 ? opponentName.substring(0, 9) + "..." : opponentName));
            }

            ViewGroup.MarginLayoutParams close_timer_lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            close_timer_lp.setMargins(0, 5, 5, 0);

            ImageView img_close = (ImageView) findViewById(R.id.img_close);
            img_close.setLayoutParams(close_timer_lp);
            img_close.getLayoutParams().width = scaleWidthPx(25);
            img_close.getLayoutParams().height = scaleWidthPx(25);

            LinearLayout.LayoutParams gl_timer_lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            gl_timer_lp.setMargins(0, 5, 15, 0);

            // container that receives the zoomable image view
            final LinearLayout lllayout = (LinearLayout) findViewById(R.id.image);
            // The container takes the fixed thumbnail dimensions rather than the screen size, and
            // the zoom view fills it through MATCH_PARENT.
            lllayout.getLayoutParams().width = GameConstants.thumbnailWidth;
            lllayout.getLayoutParams().height = GameConstants.thumbnailHeight;

            LinearLayout.LayoutParams gl_zoom_lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            zoomView = new ZoomImageView(this, isGameActive);
            zoomView.setLayoutParams(gl_zoom_lp);
            lllayout.addView(zoomView);
            ImageLoader imagepLoader = new ImageLoader(this, isGameActive);
            // position must be a valid index into pendingList, or get throws; a missing "pos"
            // extra gives index 0.
            imagepLoader.load(GameData2.pendingList.get(position), zoomView, 256, false);
            zoomView.setMaxZoom(30f);
        }
    }

    /**
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_image);
        applyOrientationSetting();
        Intent intent = getIntent();
        // Runs before init, which reads this index when it loads the image.
        setPosition(intent.getIntExtra("pos", 0));
    }

    @Override
    protected void onRestart() {
        // Set before super.onRestart so any init call made during the restart already sees false.
        shouldInit = false;
        super.onRestart();
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        // Only the back key is handled; any other key code is ignored.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
    }
}
