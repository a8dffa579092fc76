package com.mirenor.playlive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.playlive.board.BoardSquare;
import app.playlive.board.Coordinate;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingSection;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Live game board screen: draws tiles onto the board and overlay canvases, sizes the controls for
 * the current orientation, and sends the player's move.
 */
public class GameBoardLiveActivity extends MainActivity {


    private String titleText = null;
    private TextView hiddenLabel = null;
    private TextView middleLabel = null;
    private TextView bottomLabel = null;
    private TextView hintText1 = null;
    private TextView preMoveText = null;
    private TextView optionText = null;
    private TextView localPlayerName = null;
    private TextView opponentName = null;
    private TextView localScoreText = null;
    private TextView opponentScoreText = null;
    private TextView localTimeText = null;
    private TextView opponentTimeText = null;

    private float boardScale2 = 0.0f;
    private int zoomLevel = 1;

    private int tileSize = 0;
    private int boardPixelSize = 0;
    public RelativeLayout tileRackLayout = null;
    public RelativeLayout boardLayout2 = null;
    public RelativeLayout bottomBar2 = null;
    public RelativeLayout overlayLayout = null;
    public RelativeLayout bottomPanel = null;

    private ImageView chatIcon = null;
    private ImageView backIcon = null;
    private ImageView recallIcon = null;
    private ImageView playMoveIcon = null;
    private ImageView playButtonImage = null;
    private ImageView dividerLine = null;
    private ImageView swapTilesIcon = null;

    private Paint paint = null;
    private Canvas boardCanvas = null;
    private Canvas overlayCanvas = null;

    public Vector<Coordinate> placedTiles = null;

    public boolean boardDirty = false;

    private LinearLayout rackLeftPadding = null;
    private LinearLayout rackRightPadding = null;
    private LinearLayout rowLayout1 = null;
    private LinearLayout bottomBar = null;

    private LinearLayout playerSlot2 = null;
    private LinearLayout playerSlot3 = null;
    private LinearLayout playerSlot4 = null;

    public int tileGap = 0;

    private boolean isLandscape = false;
    private boolean dataLoaded = false;
    public boolean isActive = true;

    private String gameId = null;

    CountDownTimer turnTimer;

    //============================================================================
    // send the pending move, if any, and record the play button tap
    private void loadGameData() {

        JSONArray moves = buildMoveArray();

        // A null or empty move array sends nothing and leaves the first-move flag as it was.
        if (moves != null && moves.length()>0) {
            sendMoveToServer(moves);

            // The flag is written only once, on the first move that is actually sent.
            if (!prefs.isNewUserPlayedMove()) {
                prefs.markNewUserPlayedMove();
            }
        }

        // This is set and the tap is logged on every call, even when no move was sent.
        dataLoaded = true;
        MainActivity.logAnalyticsEvent(TrackingSection.GAMEBOARD_SECTION.name(),
                TrackingAction.GAMEBOARD_PLAY_BUTTON.name(), null, 0L);
    }



    //============================================================================
    // draw single tile image on board
    private void drawTileCell(final int row, final int column)  {
        // Canvas and view work is posted to the UI thread. row and column must lie inside the
        // board's squares array.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final BoardSquare sq = appStorage.getBoardGraphics().squares[row][column];

                // Squares without a tile draw nothing, so this call never clears a cell.
                if (sq.getTile() != null) {
                    Bitmap bitmapTile = drawTile(row, column);

                    // The overlay canvas is optional; boardCanvas is always drawn to.
                    if (overlayCanvas != null) {
                        Rect rect2 = new Rect(sq.hitLeft, sq.hitTop,
                                sq.hitRight, sq.hitBottom);

                        // A null source rect scales the whole bitmap into the hit rectangle, which
                        // need not match the drawing rectangle below.
                        overlayCanvas.drawBitmap(bitmapTile, null, rect2, paint);
                    }

                    Rect rect = new Rect(sq.left, sq.top,
                            sq.right, sq.bottom);

                    boardCanvas.drawBitmap(bitmapTile, null, rect, paint);
                    // Recycle only after both draws: the overlay and board copies come from this
                    // one bitmap, and drawing a recycled bitmap throws.
                    bitmapTile.recycle();
                }
            }            });
    }

    /**
     * Sizes, fonts and click listeners for the board controls, all in scaled pixels. Every view
     * field read here except the ones looked up below must already be set, or this throws on the
     * UI thread.
     */
    private void applyLayoutSizes() {
        // The Thread object is only used as a Runnable for the UI thread; it is never started as a
        // thread.
        runOnUiThread(new Thread(){
            @Override
            public void run() {
                TextView sampleText = null;

                if(isLandscape){
                    bottomPanel.getLayoutParams().height = boardPixelSize;
                    rowLayout1.setPadding(scaleSize(4), 0, scaleSize(8), 0);
                    dividerLine.getLayoutParams().width = GameConstants.thumbnailHeight - boardPixelSize;
                }else {
                    LinearLayout backButton =  (LinearLayout)findViewById(R.id.backborder);
                    backButton.getLayoutParams().width = scaleSize(50);
                    backButton.getLayoutParams().height = scaleSize(44);
                    backButton.setPadding(scaleSize(16), 0,0,0);
                    backButton.setOnClickListener(GameBoardLiveActivity.this);
                    dividerLine.getLayoutParams().width = GameConstants.thumbnailWidth;
                    backIcon.getLayoutParams().width = scaleSize(12);
                    backIcon.getLayoutParams().height = scaleSize(22);
                }

                // The rack height also uses scaleHeight: 42 in landscape, 44 in portrait.
                tileRackLayout.getLayoutParams().height = scaleHeight(isLandscape ? 42: 44);
                // The overlayLayout field is replaced with the chat border view every time this
                // runs.
                overlayLayout = (RelativeLayout)findViewById(R.id.chatborder);
                overlayLayout.getLayoutParams().width = scaleSize(55);
                overlayLayout.getLayoutParams().height = scaleSize(44);

                rackLeftPadding.setPadding(scaleSize(5), 0, scaleSize(5), scaleSize(1));
                rackRightPadding.setPadding(scaleSize(5),0,scaleSize(5),scaleSize(1));
                overlayLayout.setOnClickListener(GameBoardLiveActivity.this);

                chatIcon.getLayoutParams().width = scaleSize(35);
                chatIcon.getLayoutParams().height = scaleSize(20);

                if(isLandscape){
                    overlayLayout.setPadding(scaleSize(5),0,scaleSize(0),0);
                }

                sampleText = hiddenLabel;
                // COMPLEX_UNIT_PX makes the scaleFontSize result a raw pixel size, not sp.
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? scaleFontSize(10) : scaleFontSize(12));
                sampleText.setTypeface(isLandscape ? appStorage.getFonts().secondary : appStorage.getFonts().primary);
                // This label is still sized and given a font, but stays hidden until something
                // makes it visible.
                sampleText.setVisibility(View.GONE);

                sampleText = middleLabel;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? scaleFontSize(10) : scaleFontSize(12));
                sampleText.setTypeface(isLandscape ? appStorage.getFonts().secondary : appStorage.getFonts().primary);

                sampleText = bottomLabel;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? scaleFontSize(10) : scaleFontSize(12));
                sampleText.setTypeface(isLandscape ? appStorage.getFonts().secondary : appStorage.getFonts().primary);

                // center the 8 rack tiles and their 7 gaps
                if(!isLandscape) {
                    // Left padding is half the leftover width, rounded down by integer division.
                    // With thumbnailWidth 320, maxWordLength 30 and tileGap 4: (320 - (240 + 28))
                    // / 2 = 26. It goes negative if the rack is wider than the screen.
                    boardLayout2.setPadding((GameConstants.thumbnailWidth - (GameConstants.maxWordLength*8 + tileGap * 7))/2,1,0,1);
                }else {
                    // In landscape the rack sits beside the board, so the board's pixel size is
                    // taken off thumbnailHeight before centering.
                    boardLayout2.setPadding((GameConstants.thumbnailHeight - boardPixelSize - (GameConstants.maxWordLength*8 + tileGap * 7))/2,4,0,2);
                }

                // Each bottom slot gets a quarter of the available width, for example 320 / 4 = 80
                // px in portrait.
                int barWidth = (isLandscape ? (GameConstants.thumbnailHeight - boardPixelSize) : GameConstants.thumbnailWidth) / 4;
                // This one LayoutParams instance is shared by all four slots below, so a later
                // change to it resizes every slot together.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (barWidth, LinearLayout.LayoutParams.MATCH_PARENT);

                dividerLine.getLayoutParams().width = GameConstants.thumbnailWidth;
                dividerLine.getLayoutParams().height = scaleSize(1);

                bottomBar.setLayoutParams(params);
                playerSlot2.setLayoutParams(params);
                playerSlot3.setLayoutParams(params);
                playerSlot4.setLayoutParams(params);

                // Portrait height comes from scaleHeight, landscape from scaleSize, so the two
                // scale differently.
                bottomBar2.getLayoutParams().height = !isLandscape ? scaleHeight(45) : scaleSize(55);

                ImageView img = (ImageView)findViewById(R.id.ivshuffleBtn);
                img.setOnClickListener(GameBoardLiveActivity.this);
                img.getLayoutParams().width = isLandscape ? scaleSize(25) : scaleSize(24);
                img.getLayoutParams().height = isLandscape ? scaleSize(20) : scaleSize(20);

                sampleText = (TextView)findViewById(R.id.txtshuffleBtn);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                // Narrow landscape ratios shrink the button captions to 6 instead of 10; portrait
                // always uses 10.
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isLandscapeRatio() ? scaleFontSize(6) : scaleFontSize(10)) : scaleFontSize(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                img = (ImageView)findViewById(R.id.ivpassTurnButton);
                img.setOnClickListener(GameBoardLiveActivity.this);
                img.getLayoutParams().width = scaleSize(22);
                img.getLayoutParams().height = isLandscape ? scaleSize(20) : scaleSize(20);

                sampleText = (TextView)findViewById(R.id.txtpassTurnButton);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isLandscapeRatio() ? scaleFontSize(6) : scaleFontSize(10)) : scaleFontSize(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                swapTilesIcon = (ImageView)findViewById(R.id.ivswapTilesBtn);
                swapTilesIcon.setOnClickListener(GameBoardLiveActivity.this);
                swapTilesIcon.getLayoutParams().width = isLandscape ? scaleSize(18) : scaleSize(18);
                swapTilesIcon.getLayoutParams().height = isLandscape ? scaleSize(20) : scaleSize(20);

                sampleText = (TextView)findViewById(R.id.txtswapTilesBtn);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isLandscapeRatio() ? scaleFontSize(6) : scaleFontSize(10)) : scaleFontSize(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                playMoveIcon = (ImageView)findViewById(R.id.ivplayMoveBtn);
                playMoveIcon.setOnClickListener(GameBoardLiveActivity.this);
                playMoveIcon.getLayoutParams().width  = isLandscape ? scaleSize(25) : scaleSize(25);
                playMoveIcon.getLayoutParams().height = isLandscape ? scaleSize(20) : scaleSize(20);

                hintText1 = (TextView)findViewById(R.id.txtplayMoveBtn);
                hintText1.setOnClickListener(GameBoardLiveActivity.this);
                hintText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isLandscapeRatio() ? scaleFontSize(6) : scaleFontSize(10)) : scaleFontSize(10));
                hintText1.setTypeface(appStorage.getFonts().primary);

                playButtonImage = (ImageView)findViewById(R.id.ivpreMoveBtn);
                playButtonImage.setOnClickListener(GameBoardLiveActivity.this);
                playButtonImage.getLayoutParams().width  = isLandscape ? scaleSize(25) : scaleSize(25);
                playButtonImage.getLayoutParams().height = isLandscape ? scaleSize(20) : scaleSize(20);

                preMoveText = (TextView)findViewById(R.id.txtpreMoveBtn);
                preMoveText.setOnClickListener(GameBoardLiveActivity.this);
                preMoveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isLandscapeRatio() ? scaleFontSize(6) : scaleFontSize(10)) : scaleFontSize(10));
                preMoveText.setTypeface(appStorage.getFonts().primary);

                img = (ImageView)findViewById(R.id.ivrecallTilesBtn);
                img.setOnClickListener(GameBoardLiveActivity.this);
                img.getLayoutParams().width = isLandscape ? scaleSize(20) : scaleSize(20);
                img.getLayoutParams().height = isLandscape ? scaleSize(20) : scaleSize(20);

                sampleText = (TextView)findViewById(R.id.txtrecallTilesBtn);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isLandscapeRatio() ? scaleFontSize(6) : scaleFontSize(10)) : scaleFontSize(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                recallIcon.getLayoutParams().width = scaleSize(22);
                recallIcon.getLayoutParams().height = isLandscape ? scaleSize(20) : scaleSize(20);

                optionText = (TextView)findViewById(R.id.txtOptionBtn);
                optionText.setOnClickListener(GameBoardLiveActivity.this);
                optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isLandscapeRatio() ? scaleFontSize(6) : scaleFontSize(10)) : scaleFontSize(10));
                optionText.setTypeface(appStorage.getFonts().primary);

                img = (ImageView)findViewById(R.id.ivrematchBtn);
                img.setOnClickListener(GameBoardLiveActivity.this);
                img.getLayoutParams().width = scaleSize(19);
                img.getLayoutParams().height = isLandscape ? scaleSize(20) : scaleSize(20);

                sampleText = (TextView)findViewById(R.id.txtrematchBtn);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isLandscapeRatio() ? scaleFontSize(6) : scaleFontSize(10)) : scaleFontSize(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                sampleText = localPlayerName;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(10));

                sampleText = opponentName;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(10));

                sampleText = localScoreText;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(10));

                sampleText = opponentScoreText;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(10));

                sampleText = localTimeText;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(10));

                sampleText = opponentTimeText;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(10));

                localPlayerName.setTypeface(appStorage.getFonts().secondary);
                opponentName.setTypeface(appStorage.getFonts().secondary);
                localScoreText.setTypeface(appStorage.getFonts().secondary);
                opponentScoreText.setTypeface(appStorage.getFonts().secondary);
                localTimeText.setTypeface(appStorage.getFonts().secondary);
                opponentTimeText.setTypeface(appStorage.getFonts().secondary);
            }
        });
    }

    /**
     * Chooses the portrait or landscape board layout and sets it as the content view.
     */
    private void inflateLayout() {
        try
        {
            // isLandscape is read only after applyOrientation() runs, so the layout chosen matches
            // whatever state that call leaves.
            applyOrientation();

            if(isLandscape){
                setContentView(R.layout.gameboard_playlive_landscape);
            }else{
                setContentView(R.layout.gameboard_playlive);
            }
        }
        catch(Exception  e) {
            MainActivity.logException(e);
        }
    }



}
