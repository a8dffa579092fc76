package com.mirenor.playlive;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.playlive.board.BoardGraphics;
import app.playlive.board.Coordinate;
import app.playlive.board.Tile;
import com.google.android.material.snackbar.Snackbar;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StatsSelectionDialog;
import com.mirenor.ads.BannerAdManager;
import com.mirenor.ads.InterstitialAdManager;
import app.common.GameConstants;
import app.dialog.BingoShowDialog;
import app.game.Dictionary;
import java.util.Collections;
import java.util.Vector;
import org.json.JSONObject;
import app.game2.ActivityRouter;

/**
 * Board screen for a live game. Board, rack and move state come from appStorage, and this activity
 * rebuilds its views from them. scaleX and scaleY are static, so every instance shares them.
 */
public class GameBoardLiveActivity extends MainActivity {

    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    private float cellSize;
    CountDownTimer timer;
    private String candidateWord = null;
    private String gameDuration = "300";
    private String timeIncrement = "0";
    private TextView hiddenLabel = null;
    private int boardRow = 0;
    private int scrollXOffset = 0;
    private int scrollYOffset = 0;
    private GestureDetector gestureDetector3 = null;
    public RelativeLayout boardLayout = null;
    public RelativeLayout rackLayout = null;
    public RelativeLayout rackLayout2 = null;
    public RelativeLayout gameboardContainer = null;
    private ImageView boardImage = null;
    private final Handler handler = new Handler();
    public CharSequence[] messageItems = null;
    public Vector<Coordinate> placedTiles = null;
    public int[] boardOffset = new int[2];
    public boolean isLoading = false;
    public boolean gameStarting = false;
    public boolean isActive = false;
    private int tileCount = 0;
    private LinearLayout bottomBar = null;
    private LinearLayout rowLayout7 = null;
    private LinearLayout recallButton = null;
    private LinearLayout rowLayout9 = null;
    private LinearLayout passButton = null;
    private LinearLayout playMoveButton = null;
    private LinearLayout preMoveButton = null;
    private BannerAdManager adManager = null;
    private boolean isBoardVisible = true;
    private StatsSelectionDialog finishDialog = null;
    private BingoShowDialog bingoDialog = null;
    public boolean isFirstLoad = true;
    private InterstitialAdManager adConfig = null;
    private boolean isPaused = false;

    @Override
    public void onConfigurationChanged(Configuration c)
    {
        super.onConfigurationChanged(c);

        // When zoomed in (level 2), undo the scroll offsets and zoom back out before the layout is
        // re-inflated, so tile views are not left shifted on the new layout.
        if (getZoomLevel() == 2 && boardLayout != null)
        {
            boardImage.scrollBy(-scrollXOffset, -scrollYOffset);
            shiftTileViews(getPendingScore(), getPendingBonus());
            toggleZoom();
        }

        inflateLayout();

        initViews();

        initGameBoard();

        // Everything below rebuilds from the stored game state. With no game only the control
        // visibility is refreshed.
        GameState game = appStorage.getReporter();

        if(game != null) {
            game.canPlay = true;
            updatePlayerTimes();
            updatePlayerScores();

            updateTurnInfo();

            startTurnTimer();

            updateChatIndicator();

            appStorage.getRules().setDictionary(game.dictionary);

            loadBoardState(game.moveTiles);

            //load tile rack
            showRack(game.players.get(game.myPlayerId).getRack());
        }

        updateControlVisibility();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applyThemeSetting();

        //fullscreen flags
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        inflateLayout();

        GameConstants.isPurchased = false;

        gameboardContainer = (RelativeLayout) findViewById(R.id.gameboardContainner);

        gestureDetector3 = new GestureDetector(this,
                new GameGestureListener());

        adManager = BannerAdManager.getInstance(GameBoardLiveActivity.this);

        initViews();
    }

    @Override
    public void onNewIntent(Intent data) {
        super.onNewIntent(data);

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // isActive and the router registration are cleared here and set again in onResume, so the
        // router holds this activity only while it is in the foreground.
        isActive = false;

        prefs.stopTimeWarningSound();

        ActivityRouter.getInstance().setActivity(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
    }

    @Override
    protected void onRestart() {
        // Set before super.onRestart(), so it is already false when the restart callbacks that
        // follow run.
        isBoardVisible = false;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActive = true;

        ActivityRouter.getInstance().setActivity(GameBoardLiveActivity.this);

        // The interstitial manager is created at most once per activity, and only for non-premium
        // users while GameConstants.isNotificationsOn is false.
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn && adConfig == null)
            adConfig = InterstitialAdManager.getInstance(GameBoardLiveActivity.this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * A status of "F" in any case counts as finished. A missing game or any exception gives false.
     */
    public boolean isFinishedGame()
    {
        try {
            if ((appStorage.getReporter() != null)
                    && (appStorage.getReporter().gameStatus.equalsIgnoreCase("F"))) {
                return true;
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }

        return false;
    }

    public void showChatNotice(final String gameId , final boolean showInfo, final String message, final String altMessage) {
        // Runs on a new background thread. Any exception is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A finished game with the same id stores the message as chat from the
                    // opponent. A live current match with the same id shows message or altMessage.
                    // Every other case shows altMessage.
                    if ((appStorage.getReporter() != null)
                            && (appStorage.getReporter().gameStatus.equalsIgnoreCase("f"))
                            && (gameId.equalsIgnoreCase(appStorage.getReporter().gameId)))
                    {
                        JSONObject chatInfo = new JSONObject();
                        chatInfo.put("sender", appStorage.getReporter().opponentPlayerId);
                        chatInfo.put("time", Integer.toString((int)System.currentTimeMillis()));
                        chatInfo.put("msg", message);
                        appStorage.getReporter().addChatMessage(chatInfo, true);
                        dismissWordDialog();
                    }

                    else if ((appStorage.getStcMode() != GameConstants.ScreenTarget.STC_ROBOT_MAIN)
                            && (appStorage.getStcMode() != GameConstants.ScreenTarget.STC_ROBOT_LIST)
                            && (appStorage.getStcMode() != GameConstants.ScreenTarget.STC_TUTORIAL)
                            && (appStorage.getDataStore() != null) && (appStorage.getDataStore().currentGame != null)
                            && (gameId.equalsIgnoreCase(appStorage.getDataStore().currentGame.gameId)))
                    {
                        if (showInfo)
                            Snackbar.make(gameboardContainer, message, Snackbar.LENGTH_LONG).show();
                        else
                            Snackbar.make(gameboardContainer, altMessage, Snackbar.LENGTH_LONG).show();

                        ActivityRouter.getInstance().setVisible(false);
                    }
                    else {
                        ActivityRouter.getInstance().setResumed(true);
                        Snackbar.make(gameboardContainer, altMessage, Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * True when any tile in placedTiles has a locked tile directly left, right, above or below it
     * on the 15x15 grid. An empty vector gives false.
     */
    public boolean isAdjacentToBoard(Vector<Tile> placedTiles) {
        boolean result = false;
        BoardGraphics board = appStorage.getBoardGraphics();

        for (int i = 0; i < placedTiles.size(); i++) {
            Tile tile = (Tile) placedTiles.elementAt(i);

            // Once result is true, this loop is skipped for every later tile, so result stays
            // true. Neighbours off the 0..14 range are not checked.
            for (int j = -1; (j <= 1) && (!result); j += 2) {
                if ((tile.position + j >= 0) && (tile.position + j < 15)) {
                    Tile adjacentTile = board.cells[tile.slot][tile.position + j].getTile();

                    if ((adjacentTile != null) && (adjacentTile.locked)) {
                        result = true;
                    } else {
                        result = false;
                    }
                }

                if ((!result) && ((tile.slot + j >= 0) && (tile.slot + j < 15))) {
                    Tile adjacentTile = board.cells[tile.slot + j][tile.position].getTile();
                    result = (adjacentTile != null) && (adjacentTile.locked);
                }
            }
        }

        return result;
    }

    /**
     * Moves the rack tile in this slot to boardOffset, so boardOffset must already hold an
     * in-range cell. An empty slot changes nothing, but the play button state is still refreshed.
     */
    public void placeTileOnBoard(int slot) {
        BoardGraphics board = appStorage.getBoardGraphics();
        BoardTile tv = board.rackTiles[slot];

        if (tv != null) {
            board.rackTiles[slot] = null;

            // A view can have only one parent, so the tile leaves the rack layout before it is
            // added to boardLayout.
            rackLayout.removeView(tv);

            board.placedTiles[boardOffset[0]][boardOffset[1]] = tv;

            board.cells[boardOffset[0]][boardOffset[1]].setTile(new Tile(tv.letter, boardOffset[0], boardOffset[1], false, false));

            placedTiles.add(new Coordinate(boardOffset[0], boardOffset[1], tv.getValue()));

            tv.place(true, boardOffset[0], boardOffset[1]);

            boardLayout.addView(tv);

            // Get the update scored add it to the pendingScore.
            showMoveScore(computeMoveScore(boardOffset[0], boardOffset[1], tv.getValue(), 0));

            initBoardHelper();
        }

        if(prefs.isMoveCheckEnabled()) {
            updatePlayButtonState();
        }
    }

    /**
     * Needs at least two placed tiles in one line. It walks past the second placed tile, away from
     * the first, to the first empty cell and stores that cell in boardOffset.
     */
    public boolean findOpenCellInLine() {
        boolean retVal = false;
        if (placedTiles.size() > 1) {
            boolean isTilesInLine = isInLine();
            if (isTilesInLine) {
                int count = 1;
                int firstCellX = 0;
                int firstCellY = 0;
                int nextCellX = 0;
                int nextCellY = 0;
                // the first two placed tiles give the direction of the line
                for (int i = 0; i < placedTiles.size(); i++) {
                    Coordinate coordinate = placedTiles.get(i);
                    if (count == 1) {
                        firstCellX = coordinate.getX();
                        firstCellY = coordinate.getY();
                        count++;
                        continue;
                    } else {
                        nextCellX = coordinate.getX();
                        nextCellY = coordinate.getY();
                        break;
                    }
                }
                int x = 0;
                int y = 0;
                int direction = 0;
                // Example: first (7,7), second (7,8) gives direction 3, so the search starts at
                // (7,9) and steps y++.
                if (firstCellX == nextCellX) {
                    if (firstCellY > nextCellY) {
                        direction = 1;
                        x = nextCellX;
                        y = nextCellY - 1;
                    } else {
                        direction = 3;
                        x = nextCellX;
                        y = nextCellY + 1;
                    }
                } else {
                    if (firstCellX > nextCellX) {
                        direction = 2;
                        x = nextCellX - 1;
                        y = nextCellY;
                    } else {
                        direction = 4;
                        x = nextCellX + 1;
                        y = nextCellY;
                    }
                }
                boolean isEmptyCellFound = false;
                BoardGraphics board = appStorage.getBoardGraphics();
                // If the edge is reached first, this returns false and boardOffset is left at -1
                // or 15, outside the board.
                while ((x > -1 && x < 15) && (y > -1 && y < 15)) {
                    if (board.cells[x][y].getTile() == null) {
                        isEmptyCellFound = true;
                        break;
                    }
                    if (direction == 1) {
                        y--;
                    } else if (direction == 2) {
                        x--;
                    } else if (direction == 3) {
                        y++;
                    } else if (direction == 4) {
                        x++;
                    }
                }
                boardOffset[0] = x;
                boardOffset[1] = y;
                return isEmptyCellFound;
            }
        }
        return retVal;
    }

    public void reloadGame() {
        // The Thread here is only a Runnable and is never started. Its body runs on the UI thread.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    prefs.playSound(GameConstants.networkTimeout);
                    resetBoardScroll();
                    resetBoard();
                    GameState game = appStorage.getReporter();
                    if (game != null) {
                        updatePlayerTimes();
                        updateTurnInfo();
                        startTurnTimer();
                        updateChatIndicator();
                        loadBoardState(game.moveTiles);
                        updateControlVisibility();
                        refreshTiles();
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }

    public void centerOnTile(final BoardTile tile) {
        if (tile != null && boardLayout != null) {
            // Never started as a thread. The handler runs it after 500 ms on the thread that
            // created the handler.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only zooms in when zoom is enabled and the board is currently at level
                        // 1.
                        if (prefs.isAutoZoomOn() && getZoomLevel() == 1) {
                            if (boardLayout != null) {
                                setScrollXOffset(0);
                                setScrollYOffset(0);
                                // The zoom centre is the tile centre as a fraction of the board
                                // size, times the scale. Example: left 200, width 40, board 600
                                // wide gives 220/600 ≈ 0.37 × scaleX.
                                setZoomCenterX((float) (tile.getLeft() + tile.getWidth() / 2)
                                        / boardLayout.getWidth() * GameBoardLiveActivity.scaleX);
                                setZoomCenterY((float) (tile.getTop() + tile.getHeight() / 2)
                                        / boardLayout.getHeight() * GameBoardLiveActivity.scaleY);
                                toggleZoom();
                            }
                        }
                    } catch (Exception e) {}
                }
            });
            handler.postDelayed(thread, 500L);
        }
    }

    public boolean hasPlacedTiles() {
        // Read into a local so the null check and size() use the same reference.
        Vector<Coordinate> placedTiles = this.placedTiles;
        return placedTiles != null && placedTiles.size() > 0;
    }

    public void startActiveGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameState game = appStorage.getReporter();
                    if (game != null && game.gameStatus.equalsIgnoreCase("a")) {
                        gameDuration = game.duration;
                        timeIncrement = game.increment;
                        game.pendingMove = null;
                        String dictionary = game.dictionary;
                        if (dictionary != null) {
                            showDictionaryName(dictionary);
                            appStorage.getRules().setDictionary(game.dictionary);
                        }
                        updatePlayerScores();
                        // Already on the UI thread, so runOnUiThread runs reloadGame's body at
                        // once, before the rack is shown.
                        reloadGame();
                        showRack(game.players.get(game.myPlayerId).getRack());
                        if (finishDialog != null) {
                            finishDialog = null;
                        }
                        finishDialog = new StatsSelectionDialog(GameBoardLiveActivity.this, false,
                                false, true);
                        finishDialog.showStats(game.players);
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }

    public void resetBoardScroll() {
        if (getZoomLevel() == 2 && boardLayout != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Zoom level is checked again, since it can change during the 500 ms
                        // delay.
                        if (getZoomLevel() == 2) {
                            if (boardLayout != null) {
                                boardImage.scrollBy(-scrollXOffset, -scrollYOffset);
                                shiftTileViews(getPendingScore(), getPendingBonus());
                                toggleZoom();
                            }
                        }
                    } catch (Exception e) {}
                }
            });
            handler.postDelayed(thread, 500L);
        }
    }

    // true when the screen has a 4:3 aspect ratio
    public boolean isFourByThreeScreen() {
        // Integer division, so near ratios also pass. 1024x768 gives 768/256 = 3 and 800x600 gives
        // 600/200 = 3, but 1280x800 gives 800/320 = 2. A divisor side under 4 becomes 0 and throws
        // ArithmeticException.
        if (GameConstants.isOfflineMode) {
            return GameConstants.thumbnailHeight / (GameConstants.thumbnailWidth / 4) == 3;
        }
        return GameConstants.thumbnailWidth / (GameConstants.thumbnailHeight / 4) == 3;
    }

    public void updateViewForMode(final GameConstants.MoveMode mode) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                switch (mode) {
                    case MODE_PLACE_ON_BOARD:
                        rowLayout7.setVisibility(View.GONE);
                        recallButton.setVisibility(View.VISIBLE);

                        // Assumes a non-null game state. On my turn in an unfinished game the play
                        // button replaces pass. Otherwise the pre-move button is shown.
                        if (!appStorage.getReporter().gameStatus.equalsIgnoreCase("F")
                                && appStorage.getReporter().isMyTurn) {
                            passButton.setVisibility(View.GONE);
                            playMoveButton.setVisibility(View.VISIBLE);
                        } else {
                            preMoveButton.setVisibility(View.VISIBLE);
                        }
                        if(prefs.isMoveCheckEnabled()) {
                            updatePlayButtonState();
                        }
                        break;

                    case MODE_PLACE_ON_RACK:
                        // The rack-mode controls return only after no unlocked tiles remain on the
                        // board.
                        if (!hasUnlockedTiles())
                        {
                            rowLayout7.setVisibility(View.VISIBLE);
                            recallButton.setVisibility(View.GONE);

                            if (!appStorage.getReporter().gameStatus.equalsIgnoreCase("F")
                                    && appStorage.getReporter().isMyTurn) {
                                passButton.setVisibility(View.VISIBLE);
                                playMoveButton.setVisibility(View.GONE);
                            } else if (!appStorage.getReporter().isMyTurn) {
                                isPaused = false;
                                preMoveButton.setVisibility(View.GONE);
                            }
                            showMoveScore(0);
                        }
                        if (prefs.isMoveCheckEnabled()) {
                            updatePlayButtonState();
                        }
                        break;

                    case MODE_PASS:
                        passButton.setVisibility(View.GONE);
                        rowLayout9.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 makes a held back key act once. It closes rootLayout if shown, else
        // offers resign or delete.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (rootLayout.getVisibility() == View.VISIBLE)
                hideViewWithAnimation(rootLayout);
            else
                showResignOrDeleteDialog();
        }
    }

    public void switchToRackIfEmpty() {
        // placedTiles must be non-null here.
        if (placedTiles.size() == 0) {
            updateViewForMode(GameConstants.MoveMode.MODE_PLACE_ON_RACK);
        }
    }

    /**
     * Returns true only if the new tiles form one gapless run that touches a locked tile (or is a
     * valid first move), and every word they form is in Dictionary.
     */
    public boolean isValidPlacement() {
        boolean isFirstMove = true;
        BoardGraphics board = appStorage.getBoardGraphics();
        boolean horizontal = false;
        boolean vertical = false;
        boolean includesCenter = false;
        // words formed on the board that contain a newly placed tile
        String postmove = "";
        // newly placed tiles as "letter|row|column"
        String prestring = "";
        Vector<Tile> placedTiles = new Vector<Tile>();

        // Row j is read across cells[j][i] and column j down cells[i][j] in the same pass.
        for (int j = 0; j < 15; j++) {
            StringBuilder horizontalString = new StringBuilder();
            StringBuilder verticalString = new StringBuilder();
            boolean hasHorizontal = false;
            boolean hasVertical = false;
            for (int i = 0; i < 15; i++) {
                Tile cell = board.cells[j][i].getTile();

                if (cell != null) {
                    // Blank tiles add their represented letter in lower case, other tiles their
                    // letter in upper case.
                    if (cell.isBlank) {
                        horizontalString.append(Character.toLowerCase(cell.representedLetter));
                    } else {
                        horizontalString.append(Character.toUpperCase(cell.letter));
                    }
                    if (!cell.locked) {
                        if (!includesCenter) {
                            if (cell.slot == 7 && cell.position == 7) {
                                includesCenter = true;
                            }
                        }
                        placedTiles.add(cell);
                        if (prestring.length() > 0)
                        {
                            prestring = prestring + ",";
                        }

                        if(cell.isBlank)
                        {
                            prestring = prestring + Character.toLowerCase(cell.representedLetter) + "|" + cell.slot + "|" + cell.position;
                        }
                        else
                        {
                            prestring = prestring + cell.letter + "|" + cell.slot + "|" + cell.position;
                        }
                        if (!hasHorizontal) {
                            hasHorizontal = true;
                        }
                    } else {
                        // isFirstMove stays true unless a locked tile already sits on the centre
                        // (7,7).
                        if (isFirstMove) {
                            if (cell.slot == 7 && cell.position == 7) {
                                isFirstMove = false;
                            }
                        }
                    }
                    // A word of two or more letters is flushed at the board edge or at an empty
                    // cell. It is kept only if it holds a new tile.
                    if (horizontalString.length() > 1) {
                        if (cell.position == 14) {
                            if (hasHorizontal) {
                                postmove = postmove + horizontalString.toString();
                                postmove = postmove + ",";
                                horizontalString.delete(0, horizontalString.length());
                                hasHorizontal = false;
                            }
                        }
                    }
                } else {
                    if (horizontalString.length() > 1) {
                        if (hasHorizontal) {
                            postmove = postmove + horizontalString.toString();
                            postmove = postmove + ",";
                        }
                    }
                    horizontalString.delete(0, horizontalString.length());
                    hasHorizontal = false;
                }
                Tile cell2 = board.cells[i][j].getTile();
                if (cell2 != null) {
                    // Vertical words follow the same flush rule, with slot 14 as the edge.
                    verticalString.append(cell2.isBlank ? Character.toLowerCase(cell2.representedLetter)
                            : Character.toUpperCase(cell2.letter));
                    if (!cell2.locked) {
                        if (!hasVertical) {
                            hasVertical = true;
                        }
                    }
                    if (verticalString.length() > 1) {
                        if (cell2.slot == 14) {
                            if (hasVertical) {
                                postmove = postmove + verticalString.toString();
                                postmove = postmove + ",";
                                verticalString.delete(0, verticalString.length());
                                hasVertical = false;
                            }
                        }
                    }
                } else {
                    if (verticalString.length() > 1) {
                        if (hasVertical) {
                            postmove = postmove + verticalString.toString();
                            postmove = postmove + ",";
                        }
                    }
                    verticalString.delete(0, verticalString.length());
                    hasVertical = false;
                }
            }
        }

        // The run is walked only forward from elementAt(0), so the sort must put the first tile of
        // the run there.
        Collections.sort(placedTiles, appStorage.getRules().new ColumnComparator());
        horizontal = appStorage.getRules().isHorizontal(placedTiles);
        vertical = appStorage.getRules().isVertical(placedTiles);
        // number of new tiles in the run starting at the first placed tile
        int count = 1;
        try {
            // Empty cells end the run and locked tiles are skipped without counting. Neither
            // direction, or no tiles at all, leaves count at 1.
            if (horizontal) {
                Tile firstTile = placedTiles.elementAt(0);
                for (int i = firstTile.position + 1; i < 15; i++) {
                    Tile cell = board.cells[firstTile.slot][i].getTile();
                    if (cell != null) {
                        if (!cell.locked) {
                            count++;
                        }
                    } else
                    {
                        break;
                    }
                }
            } else if (vertical) {
                Collections.sort(placedTiles, appStorage.getRules().new RowComparator());
                Tile firstTile = placedTiles.elementAt(0);
                for (int i = firstTile.slot + 1; i < 15; i++) {
                    Tile cell = board.cells[i][firstTile.position].getTile();
                    if (cell != null) {
                        if (!cell.locked) {
                            count++;
                        }
                    } else
                    {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        // Example: new tiles at columns 3, 4 and 6 with a locked tile at 5 count 3 and pass. With
        // 5 empty the count is 2 and the move fails.
        boolean isValidPlacement = count == placedTiles.size();
        boolean existsAdjacent = false;

        existsAdjacent = isAdjacentToBoard(placedTiles);

        boolean emptyBoard = false;
        // With no locked centre tile, at least two new tiles must be placed and one must cover the
        // centre.
        if(placedTiles.size() == 0 || (isFirstMove && (placedTiles.size() < 2 || !includesCenter))) {
            emptyBoard = true;
        }
        // From here on, emptyBoard is true whenever the placement is rejected.
        if (!emptyBoard && isValidPlacement && (existsAdjacent || isFirstMove)) {
            emptyBoard = false;
        }
        else
            emptyBoard = true;

        if(emptyBoard == false && postmove.length() > 1) {
            String[] candidateWords = postmove.split(",");

            int max = 0;
            boolean hasAlternative = false;
            String firstLetters = firstLetters(prestring);

            // If firstLetters(prestring) has length 1, candidateWord tracks the longest word. If
            // it is longer, the first word is kept.
            for (int i = 0; i <= candidateWords.length - 1; i++) {
                if (max < candidateWords[i].length()) {
                    if(hasAlternative == false && firstLetters.length() == 1) {
                        max = candidateWords[i].length();
                        candidateWord = candidateWords[i];
                    }
                }
                if(hasAlternative == false && firstLetters.length() > 1) {
                    candidateWord = candidateWords[i];
                    hasAlternative = true;
                }

                // One word missing from the dictionary rejects the whole move.
                if (!Dictionary.isWord(candidateWords[i].toLowerCase())) {
                    emptyBoard = true;
                    break;
                }
            }
        }

        return !emptyBoard;
    }

}
