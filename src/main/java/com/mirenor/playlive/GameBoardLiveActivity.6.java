package com.mirenor.playlive;

import app.playlive.board.Coordinate;
import app.playlive.board.PlayerAccount;
import app.playlive.board.Tile;
import app.playlive.board.BoardGraphics;
import app.dialog.BingoShowDialog;
import app.common.GameConstants;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StatsSelectionDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.PlayliveTicketDetailsActivity;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GameBoardLiveActivity is the main activity for the live multiplayer game board. It handles the game
 * board UI, player racks, dialogs, scoring and move handling.
 */
public class GameBoardLiveActivity extends MainActivity {

    private float cellSize;

    // Error Text
    private String errorText = null;

    // Labels and Views
    private TextView middleLabel = null, bottomLabel = null, hintText1 = null;

    private float boardScale = 0f;

    private int zoomLevel = 1;

    // Layouts and Canvases
    public RelativeLayout rackLayout = null, scoreLayout = null, boardLayout2 = null;
    private final Handler handler = new Handler();
    public Bitmap boardBitmap = null;
    private Canvas boardCanvas = null, overlayCanvas = null;

    public Vector<Coordinate> placedTiles = null;


    // State Flags
    public boolean isLoading = false, boardDirty = false;

    // Game Logic and Score
    private int bonusScore = 0, boardColumn = 0;

    // UI Elements
    private LinearLayout bottomBar = null;

    public int tileGap = 0;

    // Layout
    private LockableScrollView boardScroll = null;

    // Status Flags
    private boolean isChatOpen = false;

    // Dialogs & UI Components
    private StatsSelectionDialog finishDialog = null;
    private BingoShowDialog bingoDialog = null;

    public boolean isActive = true;

    // Turn info texts
    private String gameId = null, logText = null;
    boolean awaitingResponse = false;
    private String lastMessage = "";

    private Bitmap tileBitmap = null;

    GameOverView gameMenuView = null;

    private boolean isPaused = false;




    /**
     * Calculates the score for the current player's turn based on the placed tiles.
     *
     * @return The calculated score for the turn.
     */

    public int calculateTurnScore() {
        boardColumn = 0;
        if (placedTiles.size() > 0) {
            // Scans from the most recently added entry and stops at the first non-null one,
            // whether or not that move is playable. The score is computed from that single
            // coordinate.
            for (int i = placedTiles.size() - 1; i >= 0; i--) {
                Coordinate coordinate = placedTiles.get(i);
                if (coordinate != null) {
                    if (isPlayableMove()) {
                        boardColumn = computeMoveScore(coordinate.getX(), coordinate.getY(), coordinate.getIndex(), 0);
                    }
                    break;
                }
            }
        }
        // The score is also kept in boardColumn. It is 0 when nothing is placed or the move is not
        // playable.
        return boardColumn;
    }


    /**
     * Enables or disables scrolling on the board. Scrolling stays disabled at zoom level 2.
     *
     * @param enabled True to enable scrolling, false to disable.
     */
    public void setBoardScrollEnabled(boolean enabled) {
        // While chat is open the scroll state is left as it is. At zoom level 2 scrolling stays
        // off regardless of the request.
        if (!isChatOpen) {
            boardScroll.setScrollingEnabled(getZoomLevel() == 2 ? false : enabled);
        }
    }


    public void sendMoveToServer(final JSONArray moveArray) {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("action", PlayLiveConnection.Action.MOVE.getValue());
                    obj.put("channel", "lxls");
                    obj.put("uuid", GameConstants.pendingMessage);
                    obj.put("guid", GameConstants.pendingTarget);
                    obj.put("gid", appStorage.getReporter().gameId);
                    obj.put("pid", appStorage.getReporter().myPlayerId);
                    obj.put("move", moveArray);
                    PlayLiveConnection.getInstance(GameBoardLiveActivity.this).send(obj);
                } catch (Exception e) {
                    logException(e);
                }
            }
        })).start();
    }

    /**
     * Updates the turn information displayed in the UI based on the current game state.
     */
    public void updateTurnInfo() {
        // Views are touched, so the work is posted to the UI thread. gameId and logText are
        // rebuilt from empty on every call.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    gameId = "";
                    logText = "";
                    GameState gameInfo = appStorage.getReporter();
                    if (gameInfo != null) {
                        PlayerAccount opponentPlayer;
                        opponentPlayer = gameInfo.players.get(gameInfo.opponentPlayerId);
                        int tileCount = 0;

                        // Status "F" means finished. Only then are the winner and both player
                        // names shown.
                        if (gameInfo.gameStatus.equalsIgnoreCase("F")) {
                            gameId += getString(R.string.game_over);
                            if (gameInfo.winner != null && gameInfo.winner.length() > 0) {
                                if (gameInfo.myPlayerId.equalsIgnoreCase(gameInfo.winner)) {
                                    logText += getString(R.string.you_won);
                                } else {
                                    logText += getString(R.string.you_lost);
                                }

                                StringBuilder gameEndMessage = new StringBuilder();
                                gameEndMessage.append(" (");
                                gameEndMessage.append(gameInfo.players.get(gameInfo.myPlayerId).getName());
                                gameEndMessage.append(") vs (");
                                gameEndMessage.append(gameInfo.players.get(gameInfo.opponentPlayerId).getName());
                                gameEndMessage.append(") ");
                                logText += gameEndMessage.toString();
                            }
                        } else {
                            gameId = "Mirenor Live";
                            if (gameInfo.firstMoveWord.equalsIgnoreCase("p")) {
                                StringBuilder builder = new StringBuilder();
                                String passer = gameInfo.firstMovePlayerId.equalsIgnoreCase(gameInfo.myPlayerId) ? "You" : "Opp";
                                builder.append(passer).append(" passed");
                                logText += builder.toString();
                            } else if (gameInfo.firstMoveWord.equalsIgnoreCase("s")) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(getString(R.string.TURN_SWAPED));
                                logText += builder.toString();
                                if (gameInfo.firstMoveCoord != null) {
                                    StringBuilder swapDetails = new StringBuilder();
                                    swapDetails.append(" ").append(gameInfo.firstMoveCoord);
                                    // Plural is chosen from the length of the swap text, so a
                                    // single character reads "tile".
                                    swapDetails.append(" tile").append(gameInfo.firstMoveCoord.length() > 1 ? "s" : "");
                                    logText += swapDetails.toString();
                                }
                            } else if (gameInfo.firstMoveWord.equalsIgnoreCase("r")) {
                                logText += gameInfo.firstMoveCoord;
                                logText += " (";
                                logText += gameInfo.lastTurnScore;
                                logText += ")";
                            } else {
                                logText = "";
                            }

                            // Calculate tile count
                            String tileCountStr = (opponentPlayer != null) ? opponentPlayer.getTileCount() : "0";
                            if (tileCountStr != null && tileCountStr.length() > 0) {
                                tileCount += Integer.parseInt(tileCountStr);
                            } else {
                                tileCount += 8;
                            }

                            String unseenTilesText;
                            // Unseen tiles are the bag plus the opponent's rack. Example: bag "20"
                            // and opponent "7" give "27 Unseen tiles". A non-numeric value throws
                            // here, so the catch below leaves the labels unchanged.
                            int totalUnseenTiles = Integer.parseInt(gameInfo.tilesInBag) + tileCount;
                            unseenTilesText = totalUnseenTiles + " Unseen tile" + (totalUnseenTiles > 1 ? "s" : "");
                            // On your turn with no wait left, the count is replaced by "Your
                            // turn".
                            if (gameInfo.isMyTurn && (Integer.parseInt(gameInfo.waitTime)) == 0) {
                                unseenTilesText = "Your turn";
                            }

                            // The separator " - " is only added when a move summary precedes the
                            // count.
                            if (!logText.equalsIgnoreCase("")) {
                                unseenTilesText = " - " + unseenTilesText;
                                logText += unseenTilesText;
                            } else {
                                logText += unseenTilesText;
                            }
                        }

                        if (middleLabel == null)
                            middleLabel = (TextView) findViewById(R.id.turninfo_txt1);
                        middleLabel.setText(gameId);

                        // An empty summary hides the bottom label instead of showing a blank line.
                        if (logText.equalsIgnoreCase(""))
                            bottomLabel.setVisibility(View.GONE);
                        else {
                            bottomLabel.setText(logText);
                            bottomLabel.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }



    /**
     * Registers callback methods for game events. These methods handle updates and actions during gameplay.
     */
    @Override
    public void registerGameCallbacks() {
        try {
            appStorage.setLogger(new ChatSocketListener() {
                @Override
                public void onToggle(boolean isMyTurn) {
                    updatePlayerScores();
                }

                @Override
                public void onStatus(String txt) {
                    if (appStorage.getHostManager() != null) {
                        appStorage.getHostManager().removeGame(txt);
                    }
                }

                @Override
                public void onUsers(JSONArray list) {
                    if (appStorage.getHostManager() != null) {
                        appStorage.getHostManager().updateGames(list);
                    }
                }

                @Override
                public void onPost(JSONArray list) {
                }

                @Override
                public void onPause() {
                    try {
                        GameState gameInfo = appStorage.getReporter();
                        // A non-null senderGuid selects the second form of the game menu.
                        if(gameInfo.senderGuid != null){
                            showGameMenu(gameInfo.timeLeft, true);
                        }else
                            showGameMenu(gameInfo.timeLeft, false);
                    } catch (Exception e) {
                        logException(e);
                    }
                }

                @Override
                public void onBatch(final JSONArray list) {
                    if (finishDialog != null) {
                        finishDialog.handleStatsResponse(list);
                    }
                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onDisconnected() {
                    updatePlayerScores();
                }

                @Override
                public void onHistory(JSONArray users) {
                    try {
                        applyGameUpdate(users);
                        updatePlayerTimes();
                        startTurnTimer();
                        updateTurnInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUpdate(String message, String errorCode, boolean moveUpdate) {
                    // Cleared before handling, so any server reply, error or not, ends the wait
                    // that onClose checks.
                    awaitingResponse = false;
                    if (errorCode != null && errorCode.equalsIgnoreCase(GameConstants.ServerErrorCode.INVALID_GAME.getValue())) {
                        exitWithAd();
                    } else if (errorCode != null && errorCode.equalsIgnoreCase(GameConstants.ServerErrorCode.INVALID_WORD.getValue())) {
                        String word = message;
                        // If the message has more than two words, only the first is shown as the
                        // rejected word; otherwise the whole message is used.
                        String[] split = message.split("\\s+");
                        if (split.length > 2) {
                            word = split[0];
                        }
                        showErrorDialog(R.string.d_invalid_word, getString(R.string.not_valid, word, appStorage.getReporter().getCountryCode()));
                    } else {
                        showGameErrorDialog(message, errorCode);
                    }
                }

                @Override
                public void onReady() {
                    dismissWordDialog();
                }

                @Override
                public void onStop() {
                    // The two isOpen checks differ only in their argument. Only the combination
                    // false/true refreshes the game list; every other state saves prefs and
                    // reports the socket to the caller through the result.
                    if (!PlayLiveConnection.getInstance(GameBoardLiveActivity.this).isOpen(true) && PlayLiveConnection.getInstance(GameBoardLiveActivity.this).isOpen(false)) {
                        refreshActiveGames(false);
                    } else {
                        prefs.stopTimeWarningSound();
                        setResult(RESULT_OK, new Intent().putExtra("socketCon", true));
                        showConnectionError();
                    }
                }

                @Override
                public void onClose() {
                    prefs.stopTimeWarningSound();

                    if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
                        hideViewWithAnimation(rootLayout);
                    }

                    // A close that arrives while a move is still unanswered leaves the game
                    // instead of refreshing the board.
                    if (awaitingResponse) {
                        awaitingResponse = false;
                        exitWithAd();
                    } else {
                        updatePlayerTimes();
                        startTurnTimer();
                        updateTurnInfo();
                        returnTilesToRack();
                        updateControlVisibility();

                        if(appStorage != null && appStorage.getReporter() != null) {
                            if (appStorage.getReporter().gameStatus != null && appStorage.getReporter().gameStatus.equalsIgnoreCase("f")) {
                                showGameMenu(0, false);
                            } else {
                                onTurnStarted();
                            }
                        }
                    }

                    // This runs even after exitWithAd above. Ticket details are opened for every
                    // finished game except a timeout before the first move seen from the side that
                    // was not on turn.
                    if(appStorage != null && appStorage.getReporter() != null){
                        if(appStorage.getReporter().gameStatus != null && appStorage.getReporter().gameStatus.equalsIgnoreCase("f")){
                            if(appStorage.getReporter().gameOverReason != null && appStorage.getReporter().gameOverReason.equalsIgnoreCase(GameState.GameOverReason.LIVETIMEOUTNOFIRSTMOVE.name()) && !appStorage.getReporter().isMyTurn) {
                                // No ticket details when the game timed out before the first move.
                            } else {
                                (new Thread(new Runnable() {
                                    public void run() {
                                        PlayliveTicketDetailsActivity.openTicketDetails(GameBoardLiveActivity.this, -1);
                                    }
                                })).start();
                            }
                        }
                    }
                }

                @Override
                public void onResume() {
                    onTurnStarted();
                }

                @Override
                public void onAlert(JSONObject obj) {
                    if (finishDialog != null) {
                        finishDialog.handleH2hResponse(obj);
                    }
                }

                @Override
                public void onStart() {
                    if (gameMenuView != null) {
                        // The game menu countdown is cancelled before onClose so it cannot fire
                        // after play resumes.
                        CountDownTimer timer = gameMenuView.countdownTimer;
                        if (timer != null)
                            timer.cancel();
                    }
                    onClose();
                }

                @Override
                public void onNotice(String message) {
                    try {
                        showRack(message);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            });
        } catch (Exception exec) {
            logException(exec);
        }
    }


    /**
     * Builds a move array representing the current player's move for the game.
     * The array includes the tiles but validates the move before returning it.
     *
     * @return A JSONArray of the current move, or null if the move is invalid.
     */
    public JSONArray buildMoveArray() {
        // Cleared on every attempt so a message from an earlier move does not carry over.
        lastMessage = "";

        BoardGraphics GraphicsInstance = appStorage.getBoardGraphics();
        JSONArray intArray = new JSONArray();
        Vector tileList = new Vector();
        boolean isError = false;
        boolean isFirstCheck = true;
        boolean isInRow = false;


        StringBuilder gap;
        for(int i = 0; i < 15; ++i) {
            for(int j = 0; j < 15; ++j) {
                gap = new StringBuilder();
                Tile cell = GraphicsInstance.cells[i][j].getTile();
                if (cell != null) {
                    if (!cell.locked) {
                        // The first move must cover the centre square (7,7), so an unlocked tile
                        // there marks the centre as covered.
                        if (!isInRow && (cell.slot == 7) && (cell.position == 7)) {
                            isInRow = true;
                        }
                        tileList.add(cell);
                        // Each tile is encoded as "slot,position,letter". A blank sends the letter
                        // it stands for in lower case, which is how the server can tell it from a
                        // real tile.
                        gap = gap.append(cell.slot).append(",").append(cell.position).append(",").append(cell.isBlank ? Character.toLowerCase(cell.representedLetter) : cell.letter);
                        intArray.put(gap);
                    } else if (isFirstCheck && (cell.slot == 7) && (cell.position == 7)) {
                        isFirstCheck = false;
                    }
                }
            }
        }

        Collections.sort(tileList, appStorage.getRules().new ColumnComparator());
        boolean isNotRow = appStorage.getRules().isRow(tileList);
        boolean isNotColumn = appStorage.getRules().isColumn(tileList);
        // Starts at 1 because the first tile of the sorted list is the start of the walk and is
        // not revisited.
        int maxTile1 = 1;

        int maxScoreRead;
        Tile tile1;
        try {
            if (isNotRow) {
                tile1 = (Tile)tileList.elementAt(0);
                maxScoreRead = tile1.position + 1;
                while(true) {
                    if (maxScoreRead >= 15) {
                        break;
                    }
                    Tile nextTile = GraphicsInstance.cells[tile1.slot][maxScoreRead].getTile();
                    if (nextTile == null) {
                        break;
                    }
                    if (!nextTile.locked) {
                        ++maxTile1;
                    }
                    ++maxScoreRead;
                }
            } else {
                try {
                    if (isNotColumn) {
                        // For a column the list is re-sorted by row, so element 0 is the topmost
                        // tile and the walk only needs to go downward.
                        Collections.sort(tileList, appStorage.getRules().new RowComparator());
                        tile1 = (Tile)tileList.elementAt(0);
                        maxScoreRead = tile1.slot + 1;
                        while(true) {
                            if (maxScoreRead >= 15) {
                                break;
                            }
                            Tile nextTile = GraphicsInstance.cells[maxScoreRead][tile1.position].getTile();
                            if (nextTile == null) {
                                break;
                            }
                            if (!nextTile.locked) {
                                ++maxTile1;
                            }
                            ++maxScoreRead;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        // The walk counts every unlocked tile reachable from the first tile without crossing an
        // empty cell. Locked tiles bridge gaps but are not counted. Example: new tiles at
        // positions 3, 4 and 6 with a locked tile at 5 give a count of 3, which equals the size,
        // so the move is contiguous. If cell 5 were empty, the count would stop at 2.
        boolean isFullRow = maxTile1 == tileList.size();
        // maxTile1 is reused here as a 1/0 flag for whether the placed tiles touch tiles already
        // on the board; its count was already captured in isFullRow.
        maxTile1 = isAdjacentToBoard(tileList) ? 1 : 0;
        String errorMessage;
        // Checks run in this order and the first failure wins: nothing placed, the first-move
        // rules, gaps in the line, not touching the board, not your turn, game finished.
        if (tileList.size() == 0) {
            errorMessage = getString(R.string.no_tiles_placed) + ".";
            isError = true;
        } else if (isFirstCheck) {
            if (tileList.size() < 2) {
                errorMessage = getString(R.string.use_two_tiles) + ".";
                isError = true;
            } else if (!isInRow) {
                errorMessage = getString(R.string.first_word) + ".";
                isError = true;
            } else {
                errorMessage = null;
            }
        } else {
            errorMessage = null;
        }

        GameState gameInfo = appStorage.getReporter();
        if (!isError) {
            if (!isFullRow) {
                errorMessage = getString(R.string.same_axis) + ".";
                isError = true;
            } else if (maxTile1 == 0) {
                // A first move has nothing to touch, so the adjacency rule is skipped for it.
                if (!isFirstCheck) {
                    errorMessage = getString(R.string.touch_letter_on_board) + ".";
                    isError = true;
                }
            } else if (!gameInfo.isMyTurn) {
                errorMessage = getString(R.string.not_your_turn) + ".";
                isError = true;
            } else if (gameInfo.gameStatus.equalsIgnoreCase("F")) {
                errorMessage = getString(R.string.game_not_in_progress) + ".";
                isError = true;
            }
        }

        if (isError) {
            // While paused, the dialog is suppressed, but the move is still rejected by returning
            // null.
            if(!isPaused)
                showErrorDialog(R.string.d_oops, errorMessage);
            intArray = null;
        }

        return intArray;
    }


    public void sendPass() {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    if (checkCanPlay()) {
                        JSONObject obj = new JSONObject();
                        obj.put("action", PlayLiveConnection.Action.PASS.getValue());
                        obj.put("channel", "lxls");
                        obj.put("uuid", GameConstants.pendingMessage);
                        obj.put("guid", GameConstants.pendingTarget);
                        obj.put("gid", appStorage.getReporter().gameId);
                        obj.put("pid", appStorage.getReporter().myPlayerId);
                        PlayLiveConnection.getInstance(GameBoardLiveActivity.this).send(obj);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        })).start();
    }

    public boolean checkCanPlay() {
        boolean isError = false;
        String errorMessage = null;
        GameState gameInfo = appStorage.getReporter();
        // Turn is checked before status, so on a finished game that is not your turn the message
        // is "not your turn".
        if (!gameInfo.isMyTurn) {
            errorMessage = getString(R.string.not_your_turn);
            isError = true;
        } else if (gameInfo.gameStatus.equalsIgnoreCase("F")) {
            errorMessage = getString(R.string.game_not_in_progress);
            isError = true;
        }

        if (isError) {
            // A rejected action resets the stored move timeout to the default before the dialog is
            // shown.
            prefs.playSound(GameConstants.moveTimeout);
            showErrorDialog(R.string.d_oops, errorMessage);
        }

        return !isError;
    }


    /**
     * Adjusts the zoom level of the game board.
     *
     * @param level The zoom level to set.
     */
    public void setScaleStep(int level) {
        this.zoomLevel = level;
    }


    /**
     * Checks if the row/column containing the tiles is in line.
     *
     * @return True if the tiles are in line, false otherwise.
     */
    public boolean isInLine() {
        // Requires placedTiles to be non-null and non-empty, because placedTiles.get(0) is read
        // whenever every tile shares one coordinate.
        boolean result = false;
        int totalTiles = placedTiles.size();
        boolean isInRow = true, isInColumn = true;

        int x = 0, y = 0, count = 0;

        for (int i = 0; i < totalTiles; ++i) {
            Coordinate cord = (Coordinate) placedTiles.get(i);

            if (i == 0) {
                x = cord.getX();
            } else if (x != cord.getX()) {
                isInRow = false;
                break;
            }
        }

        // The second axis is only tested when the first fails, so a single tile counts as lying in
        // line along x.
        if (!isInRow) {
            for (int i = 0; i < totalTiles; ++i) {
                Coordinate cord = (Coordinate) placedTiles.get(i);

                if (i == 0) {
                    y = cord.getY();
                } else if (y != cord.getY()) {
                    isInColumn = false;
                    break;
                }
            }
        }

        if (isInRow || isInColumn) {
            Coordinate firstTile = placedTiles.get(0);

            Tile cell;
            BoardGraphics g = appStorage.getBoardGraphics();

            if (isInRow) {
                count = 0;
                x = firstTile.getX();

                for (y = firstTile.getY() - 1; y >= 0; --y) {
                    cell = g.cells[x][y].getTile();
                    if (cell != null) {
                        if (!cell.locked) {
                            count++;
                        }
                    } else {
                        break;
                    }
                }

                for (y = firstTile.getY() + 1; y < 15; ++y) {
                    cell = g.cells[x][y].getTile();
                    if (cell != null) {
                        if (!cell.locked) {
                            count++;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                count = 0;
                y = firstTile.getY();

                for (x = firstTile.getX() - 1; x >= 0; --x) {
                    cell = g.cells[x][y].getTile();
                    if (cell != null) {
                        if (!cell.locked) {
                            count++;
                        }
                    } else {
                        break;
                    }
                }

                for (x = firstTile.getX() + 1; x < 15; ++x) {
                    cell = g.cells[x][y].getTile();
                    if (cell != null) {
                        if (!cell.locked) {
                            count++;
                        }
                    } else {
                        break;
                    }
                }
            }

            // Walking outward from the first placed tile, locked tiles are passed over and an
            // empty cell ends the walk. The line is connected only when every other placed tile is
            // reached. Example: three placed tiles need count == 2.
            if(count == (totalTiles - 1)){
                result = true;
            }

        }



        return result;
    }


    /**
     * Sets the scale for the game board.
     *
     * @param scale The scale to set.
     */
    public void setBoardScale(float scale) {
        this.boardScale = scale;
    }

}
