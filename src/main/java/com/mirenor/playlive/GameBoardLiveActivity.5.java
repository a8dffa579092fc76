package com.mirenor.playlive;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.playlive.board.BoardSquare;
import app.playlive.board.Coordinate;
import app.playlive.board.RackTile;
import app.playlive.board.ScoreCalculator;
import app.playlive.board.Tile;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StatsSelectionDialog;
import com.mirenor.ads.BannerAdManager;
import app.common.GameConstants;
import java.util.Timer;
import java.util.Vector;

/**
 * Live game board screen: draws the 15 by 15 board and its tiles, the rack of up to 8 tiles, the
 * move score and the chat indicator, and scores placed tiles.
 */
public class GameBoardLiveActivity extends MainActivity {

    private Vector<String> savedBoardState;

    private String pendingText = null;

    // Label views
    private TextView hiddenLabel = null;
    private TextView bottomLabel = null;

    // Chat count text view
    private TextView chatCountText = null;

    // Dimensions
    private int boardSize = 0;

    // Gesture detector
    private GestureDetector gestureDetector3 = null;

    // Touch listener
    private View.OnTouchListener touchListener = new BoardTouchListener();

    // Views
    public RelativeLayout boardLayout = null;
    public RelativeLayout rackLayout = null;
    public RelativeLayout overlayLayout = null;

    // Board images
    private ImageView boardImage = null;
    private ImageView chatIcon = null;

    // Bitmaps
    private Bitmap centerBitmap = null;
    private Bitmap letterDoubleBitmap = null;
    private Bitmap letterTripleBitmap = null;
    private Bitmap wordDoubleBitmap = null;
    private Bitmap wordTripleBitmap = null;
    private Bitmap sourceBitmap = null;

    public Bitmap boardBitmap = null;
    public Bitmap altBoardBitmap = null;

    // Canvas / Paint
    private Paint paint = null;
    private Canvas boardCanvas = null;
    private Canvas overlayCanvas = null;

    // Draw filter
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(
            0, Paint.FILTER_BITMAP_FLAG);

    // Timer
    private Timer refreshTimer = null;

    private LinearLayout controlsLayout = null;

    // Ad container
    private LinearLayout adContainer = null;

    // Placement state
    public Vector<Coordinate> placedTiles = null;
    public int[] boardOffset = {0, 0};
    public boolean boardDirty = false;
    /**
     * Running word multiplier for the placement, changed by accumulateWordScore; this is not the
     * local of the same name there.
     */
    private int wordMultiplier = 1;
    /**
     * Total of the row words scored by accumulateWordScore.
     */
    private int lastTileCount = 0;
    /**
     * Total of the column words scored by accumulateWordScore.
     */
    private int bonusScore = 0;
    /**
     * Counts the recursive calls made by accumulateWordScore.
     */
    private int adjacentCheckCount = 0;
    private int boardRow = 0;

    // Animations
    private AlphaAnimation[] fadeAnimations = new AlphaAnimation[8];
    private TranslateAnimation[] slideAnimations = new TranslateAnimation[8];

    // Ad manager
    private BannerAdManager adManager = null;

    // Landscape flag
    private boolean isLandscape = false;

    com.mirenor.playlive.ChatDialog progressDialog = null;

    // Board helper
    private ScoreCalculator boardHelper = null;

    // Score views
    private Vector<RackTile> effectViews = null;

    // Observers
    private ViewTreeObserver boardLayoutObserver = null;
    private ViewTreeObserver drawObserver = null;

    // Dialogs
    private AlertDialog.Builder confirmDialogBuilder = null;
    private AlertDialog alertDialog = null;
    private StatsSelectionDialog finishDialog = null;

    private StringBuilder messageBuilder = null;

    public boolean isActive = true;

    // Tile bitmap reference
    private Bitmap tileBitmap = null;

    // Result of computeCrossLimits: direction (1 = left, 2 = right) and slot index
    private int[] lastTouchPoint = new int[]{-1, -1};

    /**
     * Repaints all 15 by 15 squares onto boardCanvas, and also onto overlayCanvas using the hit
     * rectangles when that canvas exists. It then shows boardBitmap for selection 1 or when there
     * is no altBoardBitmap, and altBoardBitmap otherwise.
     */
    public void drawBoard(int selection) {
        BoardSquare boardSquare = null;
        Bitmap bitmapToDraw = null;
        Rect visibleBounds = null;
        Rect overlayBounds = null;
        boolean showNumbers = appStorage.getConfig().isNumberedBoardOn();

        for (int rowIndex = 0; rowIndex < 15; rowIndex++) {
            for (int colIndex = 0; colIndex < 15; colIndex++) {
                boardSquare = appStorage.getBoardGraphics().cells[rowIndex][colIndex];

                // The background colour is set for every square because the previous square may
                // have left a bonus colour in the paint.
                if (isDarkThemeEnabled()) {
                    paint.setARGB(255, 51, 51, 51);
                } else {
                    paint.setARGB(255, 236, 236, 236);
                }

                boardCanvas.drawRect(boardSquare.left, boardSquare.top,
                        boardSquare.right, boardSquare.bottom, paint);

                visibleBounds = new Rect(boardSquare.left, boardSquare.top,
                        boardSquare.right, boardSquare.bottom);

                if (overlayCanvas != null) {
                    overlayCanvas.drawRect(boardSquare.hitLeft, boardSquare.hitTop,
                            boardSquare.hitRight, boardSquare.hitBottom, paint);
                    // overlayBounds stays null when there is no overlay canvas, and every use is
                    // guarded by the same check.
                    overlayBounds = new Rect(boardSquare.hitLeft, boardSquare.hitTop,
                            boardSquare.hitRight, boardSquare.hitBottom);
                }

                if (rowIndex == 7 && colIndex == 7) {
                    boardCanvas.drawBitmap(centerBitmap, null,
                            new Rect(boardSquare.left, boardSquare.top,
                                    boardSquare.right, boardSquare.bottom), null);
                    if (overlayCanvas != null) {
                        overlayCanvas.drawBitmap(centerBitmap, null,
                                new Rect(boardSquare.hitLeft, boardSquare.hitTop,
                                        boardSquare.hitRight, boardSquare.hitBottom), null);
                    }
                }

                // With bonus images, the L, B, P and R squares get their bitmap. Otherwise they
                // are filled with a theme colour, and any other code except 'C' repaints the plain
                // background.
                if (showNumbers) {
                    if (boardSquare.letter == 'L') {
                        boardCanvas.drawBitmap(letterDoubleBitmap, null, visibleBounds, null);
                        if (overlayCanvas != null) {
                            overlayCanvas.drawBitmap(letterDoubleBitmap, null, overlayBounds, null);
                        }
                    } else if (boardSquare.letter == 'B') {
                        boardCanvas.drawBitmap(letterTripleBitmap, null, visibleBounds, null);
                        if (overlayCanvas != null) {
                            overlayCanvas.drawBitmap(letterTripleBitmap, null, overlayBounds, null);
                        }
                    } else if (boardSquare.letter == 'P') {
                        boardCanvas.drawBitmap(wordDoubleBitmap, null, visibleBounds, null);
                        if (overlayCanvas != null) {
                            overlayCanvas.drawBitmap(wordDoubleBitmap, null, overlayBounds, null);
                        }
                    } else if (boardSquare.letter == 'R') {
                        boardCanvas.drawBitmap(wordTripleBitmap, null, visibleBounds, null);
                        if (overlayCanvas != null) {
                            overlayCanvas.drawBitmap(wordTripleBitmap, null, overlayBounds, null);
                        }
                    }
                } else {
                    if (boardSquare.letter != 'C') {
                        if (isDarkThemeEnabled()) {
                            if (boardSquare.letter == 'L') {
                                paint.setARGB(255, 105, 126, 90);
                            } else if (boardSquare.letter == 'B') {
                                paint.setARGB(255, 70, 100, 152);
                            } else if (boardSquare.letter == 'P') {
                                paint.setARGB(255, 81, 115, 46);
                            } else if (boardSquare.letter == 'R') {
                                paint.setARGB(255, 127, 32, 33);
                            }
                        } else {
                            if (boardSquare.letter == 'L') {
                                paint.setARGB(255, 176, 205, 247);
                            } else if (boardSquare.letter == 'B') {
                                paint.setARGB(255, 48, 104, 195);
                            } else if (boardSquare.letter == 'P') {
                                paint.setARGB(255, 247, 176, 182);
                            } else if (boardSquare.letter == 'R') {
                                paint.setARGB(255, 200, 1, 1);
                            }
                        }

                        boardCanvas.drawRect(visibleBounds, paint);
                        if (overlayCanvas != null) {
                            overlayCanvas.drawRect(overlayBounds, paint);
                        }
                    }
                }
            }
        }

        if (selection == 1 || altBoardBitmap == null) {
            bitmapToDraw = boardBitmap;
        } else {
            bitmapToDraw = altBoardBitmap;
        }

        boardImage.setImageBitmap(bitmapToDraw);
    }

    /**
     * Each entry is "letter,row,column"; entries with fewer fields are skipped, and only the first
     * character of the letter field is used. A non-numeric row or column, or one outside 0 to 14,
     * throws.
     */
    public void loadBoardState(Vector<String> state) {
        BoardSquare boardSquare = null;
        String boardString = null;
        String[] rackString = null;
        Tile tile = null;
        int index = 0;

        if (state != null) {
            for (int stateIndex = 0; stateIndex < state.size(); stateIndex++) {
                rackString = state.elementAt(stateIndex).split(",");
                if (rackString.length >= 3) {
                    index = Integer.valueOf(rackString[1]);
                    int column = Integer.valueOf(rackString[2]);

                    boardSquare = appStorage.getBoardGraphics().cells[index][column];
                    boardSquare.setTile(new Tile(rackString[0].charAt(0), index, column, true, true));
                    appStorage.getBoardGraphics().cells[index][column] = boardSquare;
                }
            }
        }

        // highlightedCells is a flat "row,col,row,col" list, and a trailing odd value is ignored.
        // Only locked tiles are marked selected, which drawTile shows in blue.
        boardString = appStorage.getReporter().highlightedCells;
        if (boardString != null) {
            int channelVal = 0;
            rackString = boardString.split(",");
            for (int countVal = 0; countVal < (rackString.length / 2); countVal++) {
                index = Integer.parseInt(rackString[channelVal++]);
                int column = Integer.parseInt(rackString[channelVal++]);

                tile = appStorage.getBoardGraphics().cells[index][column].getTile();
                if (tile != null && tile.locked) {
                    tile.selected = true;
                    appStorage.getBoardGraphics().cells[index][column].setTile(tile);
                }
            }
        }

        refreshAllTiles();
        boardImage.setFocusable(true);
        boardImage.setFocusableInTouchMode(true);
    }

    /**
     * Posts to the UI thread so it can be called from any thread. Any failure is logged rather
     * than thrown.
     */
    void updateChatIndicator() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (appStorage.getReporter() != null) {
                        if (appStorage.getReporter().hasNewChat) {
                            chatCountText.setText(appStorage.getReporter().newChatCount + "");
                            chatCountText.setVisibility(View.VISIBLE);
                            chatIcon.setImageResource(R.drawable.select_chat_new);
                        } else {
                            chatCountText.setVisibility(View.GONE);
                            chatIcon.setImageResource(R.drawable.select_chat_normal);
                        }
                    } else {
                        // With no live game the chat icon is cleared.
                        chatIcon.setImageResource(android.R.color.transparent);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Frees the bitmaps and drops references to views, dialogs and animations. Afterwards
     * drawBoard, drawTile and showRack would fail on null fields, so none of them may run after
     * this.
     */
    @Override
    public void releaseCallbacks() {
        refreshTimer = null;

        overlayCanvas = null;

        if (boardBitmap != null) {
            boardBitmap.recycle();
            boardBitmap = null;
        }
        boardCanvas = null;

        if (altBoardBitmap != null) {
            altBoardBitmap.recycle();
            altBoardBitmap = null;
        }

        clearBoardViews();
        clearRackViews();

        if (centerBitmap != null) {
            centerBitmap.recycle();
            centerBitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (letterDoubleBitmap != null) {
            letterDoubleBitmap.recycle();
            letterDoubleBitmap = null;
        }
        if (letterTripleBitmap != null) {
            letterTripleBitmap.recycle();
            letterTripleBitmap = null;
        }
        if (wordDoubleBitmap != null) {
            wordDoubleBitmap.recycle();
            wordDoubleBitmap = null;
        }
        if (wordTripleBitmap != null) {
            wordTripleBitmap.recycle();
            wordTripleBitmap = null;
        }

        clearAdViews();

        paint = null;

        fadeAnimations = null;
        slideAnimations = null;

        gestureDetector3 = null;

        touchListener = null;

        boardLayoutCode = null;

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // The rack tiles are reset before the list is emptied.
        if (effectViews != null) {
            resetRackTiles();
            effectViews.clear();
            effectViews = null;
        }

        clearViews();

        drawFilter = null;

        if (tileBitmap != null) {
            tileBitmap.recycle();
            tileBitmap = null;
        }

        savedBoardState = null;

        confirmDialogBuilder = null;
        alertDialog = null;

        if (appStorage.getHostManager() != null) {
            appStorage.getHostManager().release();
            appStorage.setHostManager(null);
        }
        boardLayoutObserver = null;
        drawObserver = null;

        if (adManager != null) {
            adManager = null;
        }

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (finishDialog != null) {
            finishDialog.cancel();
            finishDialog = null;
        }
    }

    /**
     * Draws the tile on this square into a shared bitmap. The bitmap returned by one call is
     * recycled at the start of the next, so a caller must finish with it first. With no tile on
     * the square nothing is drawn, and the previous bitmap (or null) is returned.
     */
    public Bitmap drawTile(int rowIndex, int columnIndex) {
        Bitmap boardTileBitmap = null;
        // This replaces the shared paint field, so drawBoard uses this new Paint afterwards as
        // well.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);

        Tile tile = appStorage.getBoardGraphics().cells[rowIndex][columnIndex].getTile();
        if (tile != null) {
            if (tile.selected) {
                paint.setARGB(255, 255, 255, 255);
            } else {
                paint.setARGB(255, 0, 0, 0);
            }

            Rect tileBounds = new Rect(0, 0, boardSize, boardSize);

            if (tileBitmap != null) {
                tileBitmap.recycle();
                tileBitmap = null;
            }

            // Decoded once and kept as a mutable ARGB_8888 copy; every tile is scaled from it.
            if (sourceBitmap == null)
                sourceBitmap = BitmapFactory
                        .decodeResource(getResources(), R.drawable.l0l)
                        .copy(Bitmap.Config.ARGB_8888, true);
            tileBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                    tileBounds.width(), tileBounds.height(), false);

            Canvas tileCanvas = new Canvas(tileBitmap);
            tileCanvas.setDrawFilter(drawFilter);

            Bitmap slots = null;
            if (tile.selected) {
                slots = appStorage.getBoardGraphics().bitmapFor(GameConstants.TileStyle.TILE_BLUE);
            } else {
                slots = appStorage.getBoardGraphics().bitmapFor(GameConstants.TileStyle.TILE_YELLOW);
            }

            boardTileBitmap = scaleBitmap(slots, tileBounds.height(),
                    tileBounds.width());

            tileCanvas.drawBitmap(boardTileBitmap, 0, 0, paint);

            String tileLetter = "";
            // A blank shows the letter it stands for, in red and in the blank typeface.
            if (tile.isBlank) {
                paint.setARGB(255, 255, 0, 0);
                paint.setTypeface(appStorage.getFonts().blankTypeface);
                tileLetter = Character.toString(tile.representedLetter)
                        .toUpperCase();
            } else {
                tileLetter = Character.toString(tile.letter).toUpperCase();
            }

            Rect tileTextBounds = new Rect();
            float tenPercent = 0;
            // The letter size factor is 1.5 for the landscape ratio, 0.7 for other landscape and
            // 0.6 for portrait. With textScale 20, portrait gives 0.6 * 20 + 3 = 15.
            if (this.isLandscape)
                if (this.isLandscapeRatio()) {
                    tenPercent = 1.5f;
                } else {
                    tenPercent = 0.7f;
                }
            else {
                tenPercent = 0.6f;
            }

            paint.setTextSize(tenPercent * GameConstants.maxNameLength + 3.0f);
            paint.getTextBounds(tileLetter, 0, 1, tileTextBounds);
            // Blank letters are divided by 2.2 rather than 3, which moves them further right.
            // Example: a 60 px tile and a 15 px wide letter give x = 45 / 3 = 15 and y = 60 * 2.12
            // / 3 = 42.4. That leaves tenPercentX = 60 - 15 - 15 = 30, the space right of the
            // letter.
            float xPos = (float) ((tileBounds.right - tileBounds.left - tileTextBounds
                    .width()) / ((tile.isBlank) ? 2.2 : 3));
            float yPos = (float) ((tileBounds.bottom * 2.12) / 3.0);
            float tenPercentX = tileBounds.right - tileBounds.left
                    - tileTextBounds.width() - xPos;
            tileCanvas
                    .drawText(tileLetter, xPos, yPos, paint);

            int letterPoints = appStorage.getRules().getPoints(tile.letter);

            if (letterPoints > 0) {
                paint.setTextSize(((!this.isLandscape) ? 0.3f : (!this
                        .isLandscapeRatio()) ? 0.4f : 1) * GameConstants.maxNameLength
                        + 1.0f);
                Rect valueBounds = new Rect();
                paint.getTextBounds(
                        Integer.toString(Integer.valueOf(letterPoints)), 0,
                        Integer.toString(Integer.valueOf(letterPoints))
                                .length(), valueBounds);

                xPos = 0;
                yPos = ((tileBounds.bottom - tileBounds.top) - valueBounds.height() / 2.75f);
                // Two-digit values take a fifth of the leftover space instead of dividing it by
                // 2.5, so they sit further left. With tenPercentX 30, a 12 px wide "10" gives x =
                // 30 + 18 / 5 = 33.6, while a 6 px digit gives 30 + 24 / 2.5 = 39.6.
                if (letterPoints > 9) {
                    xPos += (tileBounds.right - tileBounds.left)
                            - tenPercentX
                            + ((tenPercentX - valueBounds.width()) / 5);
                    tileCanvas.drawText(Integer.toString(letterPoints),
                            xPos, yPos, paint);
                } else {
                    xPos += (tileBounds.right - tileBounds.left)
                            - tenPercentX
                            + ((tenPercentX - valueBounds.width()) / 2.5);
                    tileCanvas.drawText(Integer.toString(letterPoints),
                            xPos, yPos, paint);
                }
            }

            // The scaled frame is already drawn into tileBitmap and is no longer needed.
            boardTileBitmap.recycle();
        }

        return tileBitmap;
    }

    /**
     * The Thread is only used as a Runnable handed to runOnUiThread, so no new thread is started.
     * A score of 0 shows bottomLabel in place of the score text.
     */
    public void showMoveScore(final int score) {
        Thread thread = new Thread() {
            public void run() {
                if (score == 0) {
                    bottomLabel.setVisibility(View.VISIBLE);
                    hiddenLabel.setVisibility(View.GONE);
                } else {
                    bottomLabel.setVisibility(View.GONE);
                    hiddenLabel.setVisibility(View.VISIBLE);
                    hiddenLabel.setText(getString(R.string.move_score) + " "
                            + Integer.toString(score));
                }
            }
        };

        runOnUiThread(thread);
    }

    /**
     * Looks first for the nearest slot at or left of startPosition that is empty or equals
     * emptyPosition, and otherwise for the first such slot to its right. startPosition must be 0
     * to 7. Example: with only slot 2 empty, startPosition 4 and emptyPosition -1, the walk passes
     * 4 and 3, giving {1, 2}. A match at startPosition itself gives {2, startPosition}.
     */
    public void computeCrossLimits(int startPosition, int emptyPosition) {
        int counter = 0;
        int leftIndex = startPosition;
        boolean found = false;

        // Walk left to the nearest free slot (or the slot being vacated)
        while (leftIndex > -1) {
            if (appStorage.getBoardGraphics().rackTiles[leftIndex] == null
                    || emptyPosition == leftIndex) {
                found = true;
                break;
            }

            counter++;
            leftIndex--;
        }

        // With no free slot on the left the count is dropped, so the direction falls to the right.
        // rightIndex stays -1 when the right side has none either.
        if (!found) {
            counter = 0;
            leftIndex = -1;
        }

        int rightIndex = -1;
        for (int index = startPosition; index < 8; index++) {
            if (appStorage.getBoardGraphics().rackTiles[index] == null
                    || emptyPosition == index) {
                rightIndex = index;
                break;
            }
        }

        lastTouchPoint[0] = (counter > 0) ? 1 : 2;
        lastTouchPoint[1] = (lastTouchPoint[0] == 1) ? leftIndex : rightIndex;
    }

    /**
     * Removes every score view from the board and marks it unshown, so addScoreView can reuse it.
     */
    public void clearScoreViews() {
        if (effectViews != null) {
            for (int index = 0; index < effectViews.size(); index++) {
                boardLayout.removeView(effectViews.get(index));
                effectViews.get(index).shown = false;
                effectViews.get(index).reset();
                effectViews.get(index).invalidate();
            }
        }
    }

    /**
     * A null string leaves the rack as it is. Otherwise the rack is rebuilt from the sorted
     * letters, at most 8, each stored in rackTiles at its slot and faded in over 10 ms.
     */
    public void showRack(final String rackLetters) {
        runOnUiThread(new Runnable() {
            public void run() {
                int index = 0;

                if (rackLetters != null) {
                    String letters = null;
                    clearRackViews();
                    letters = sortLetters(rackLetters);

                    for (index = 0; letters != null
                            && index < letters.length()
                            && index < 8; index++) {
                        LetterTileView rackItemView = new LetterTileView(
                                GameBoardLiveActivity.this, letters.charAt(index), index,
                                15, false, false,
                                isLandscape);
                        rackLayout.addView(rackItemView);
                        appStorage.getBoardGraphics().rackTiles[index] = rackItemView;
                        fadeAnimations[index] = new AlphaAnimation(0.0f, 1.0f);
                        fadeAnimations[index].setDuration(10);
                        rackItemView
                                .startAnimation(fadeAnimations[index]);
                    }
                }
            }
        });
    }

    /**
     * The helper is created once and rescores all placed tiles on every call.
     */
    public void initBoardHelper() {
        if (boardHelper == null) {
            boardHelper = new ScoreCalculator(this);
        }

        boardHelper.scoreAllPlaced();
    }

    // Adds the scores of the words crossing this square, following unlocked neighbours recursively
    public void accumulateWordScore(int rowIndex, int columnIndex,
                                    int letterScore, int level) {
        // level tells which neighbour made the call: 0 is the starting square, 1 means the caller
        // is to the left, 3 to the right, 2 above and 4 below. Each scan below skips the side it
        // came from, so the recursion never walks back.
        char letter = boardLayoutCode.charAt((rowIndex * 15) + columnIndex);
        int wordMultiplier;

        // The local wordMultiplier applies only to the cross word through this square, while
        // this.wordMultiplier builds up over the whole placement. 'C' changes only the field.
        switch (letter) {
            case 'B':
                letterScore *= 3;
                wordMultiplier = 1;
                break;

            // The field becomes 2 when it is 1 or 2, and is doubled from 3 upward, so 3 becomes 6.
            case 'C':
                if (this.wordMultiplier > 2) {
                    this.wordMultiplier *= 2;
                } else {
                    this.wordMultiplier = 2;
                }
                wordMultiplier = 1;
                break;

            case 'L':
                letterScore *= 2;
                wordMultiplier = 1;
                break;

            // For the field, 1 becomes 2, 2 becomes 4 and 4 becomes 8, but an odd value such as 3
            // is left as it is.
            case 'P':
                if (this.wordMultiplier < 2) {
                    this.wordMultiplier = 2;
                } else if (this.wordMultiplier % 2 == 0) {
                    this.wordMultiplier *= 2;
                }
                wordMultiplier = 2;
                break;

            // For the field, 1 becomes 3, 2 becomes 6, 3 becomes 9 and 6 becomes 18, but 4 is left
            // as it is because it is not a multiple of 3.
            case 'R':
                if (this.wordMultiplier < 3) {
                    this.wordMultiplier *= 3;
                } else if (this.wordMultiplier % 3 == 0) {
                    this.wordMultiplier *= 3;
                }
                wordMultiplier = 3;
                break;

            default:
                wordMultiplier = 1;
                break;
        }

        if (level == 2 || level == 4) // If previous tile is in the same column
            this.boardRow = 2;
        else if (level == 1 || level == 3) // If previous tile is in the same
            // row
            this.boardRow = 1;
        else
            this.boardRow = 0;

        // Word to the left
        int leftScore = 0;
        boolean leftBlank = false;
        if (columnIndex > 0 && level != 1) {
            // Scanning stops at the first empty square, which ends the word. An unlocked tile
            // hands the rest of the line to a recursive call and the scan stops there, so those
            // letters are not counted twice.
            for (int column = columnIndex - 1; column >= 0; column--) {
                Tile w = appStorage.getBoardGraphics().cells[rowIndex][column].getTile();
                if (w == null) {
                    break;
                }
                if (!w.locked) {
                    adjacentCheckCount++;
                    accumulateWordScore(rowIndex, column,
                            appStorage.getRules().getPoints(w.letter), 3);
                    break;
                }
                // Each locked tile overwrites the flag, so it reflects the last locked tile
                // reached before the scan stopped.
                leftBlank = w.isBlank;
                leftScore += appStorage.getRules().getPoints(w.letter);
            }
        }

        // Word to the right
        int rightScore = 0;
        boolean rightBlank = false;
        if (columnIndex < 14 && level != 3) {
            for (int column = columnIndex + 1; column <= 14; column++) {
                Tile w = appStorage.getBoardGraphics().cells[rowIndex][column].getTile();
                if (w == null) {
                    break;
                }
                if (!w.locked) {
                    adjacentCheckCount++;
                    accumulateWordScore(rowIndex, column,
                            appStorage.getRules().getPoints(w.letter), 1);
                    break;
                }
                rightBlank = w.isBlank;
                rightScore += appStorage.getRules().getPoints(w.letter);
            }
        }

        // Arriving along a column (level 2 or 4) makes the row a cross word, which takes this
        // square's word multiplier. Arriving along the row (1 or 3) adds the score plain. Example:
        // level 2 on a 'P' square, with letterScore 3 and locked neighbours worth 5, adds (5 + 3)
        // * 2 = 16.
        int rowScore = leftScore + rightScore;
        if (rowScore > 0) {
            if (level == 2 || level == 4) {
                lastTileCount += (rowScore + letterScore) * wordMultiplier;
            } else if (level == 1 || level == 3 || (level == 0 && this.boardRow == 1)) {
                lastTileCount += rowScore + letterScore;
            } else {
                lastTileCount += (rowScore + letterScore) * wordMultiplier;
            }
        } else if (level == 1 || level == 3 || (level == 0 && this.boardRow == 1)) {
            lastTileCount += letterScore;
        } else if (leftBlank || rightBlank) {
            lastTileCount += letterScore * wordMultiplier;
        }

        // Word above
        int upScore = 0;
        boolean upBlank = false;
        if (rowIndex > 0 && level != 2) {
            for (int row = rowIndex - 1; row >= 0; row--) {
                Tile w = appStorage.getBoardGraphics().cells[row][columnIndex].getTile();
                if (w == null) {
                    break;
                }
                if (!w.locked) {
                    adjacentCheckCount++;
                    accumulateWordScore(row, columnIndex,
                            appStorage.getRules().getPoints(w.letter), 4);
                    break;
                }
                upBlank = w.isBlank;
                upScore += appStorage.getRules().getPoints(w.letter);
            }
        }

        // Word below
        int downScore = 0;
        boolean downBlank = false;
        if (rowIndex < 14 && level != 4) {
            for (int row = rowIndex + 1; row <= 14; row++) {
                Tile w = appStorage.getBoardGraphics().cells[row][columnIndex].getTile();
                if (w == null) {
                    break;
                }
                if (!w.locked) {
                    adjacentCheckCount++;
                    accumulateWordScore(row, columnIndex,
                            appStorage.getRules().getPoints(w.letter), 2);
                    break;
                }
                downBlank = w.isBlank;
                downScore += appStorage.getRules().getPoints(w.letter);
            }
        }

        // This mirrors the row rule with the directions swapped: arriving along a row makes the
        // column a cross word.
        int columnScore = upScore + downScore;
        if (columnScore > 0) {
            if (level == 1 || level == 3) {
                bonusScore += (columnScore + letterScore) * wordMultiplier;
            } else if (level == 2 || level == 4 || (level == 0 && this.boardRow == 2)) {
                bonusScore += columnScore + letterScore;
            } else {
                bonusScore += (columnScore + letterScore) * wordMultiplier;
            }
        } else if (level == 2 || level == 4 || (level == 0 && this.boardRow == 2)) {
            bonusScore += letterScore;
        } else if (upBlank || downBlank) {
            bonusScore += letterScore * wordMultiplier;
        }
    }

    /**
     * Reuses the first unshown view in effectViews, which must not be null; when all are shown
     * nothing is added. A score of "0" is positioned but not added, so that view stays free.
     */
    public void addScoreView(boolean withAnimation, int positionX,
                             int positionY, int score) {
        int viewIndex = 0;
        RackTile sv = null;

        for (viewIndex = 0; viewIndex < effectViews.size(); viewIndex++) {
            if (effectViews.get(viewIndex).shown == false) {
                sv = effectViews.get(viewIndex);
                break;
            }
        }

        if (sv != null) {
            sv.setScore(score);
            sv.moveTo(positionX, positionY);

            if (!sv.getScore().equalsIgnoreCase("0")) {
                boardLayout.addView(sv);
                sv.shown = true;
            }
        }
    }

}
