package com.mirenor.Mirenor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.common.GameConstants;
import app.common.GameConstants.MoveMode;
import app.dialog.GameOverView;
import app.dialog.TileCountPanel;
import app.game.Board;
import app.game.Dictionary;
import app.game.GameStore;
import app.game.Play;
import app.game2.ActivityRouter;
import app.game2.BoardRenderCache;
import app.game2.ChatMessage;
import app.game2.GameAnalyzer;
import app.game2.DescendingIdComparator;
import app.game2.FriendManager;
import app.game2.GameData;
import app.game2.GameData2;
import app.game2.MoveHistory;
import app.game2.Placement;
import app.game2.PlayerConfig;
import app.game2.PossibleMovesPopup;
import app.game2.RobotGame;
import app.game2.ScoreTriple;
import app.game2.ScoringBoard;
import app.game2.SessionManager;
import app.game2.StringTriple;
import app.game2.TileView2;
import app.network.HttpClient;
import app.settings.GameSettings;
import billing.BillingManager;
import com.mirenor.support.ApplicationStorage;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The board for turn-based (email/FB) games of the games list, and for the offline games against
 * the computer, solitaire and pass and play. The board, the rack and the tiles are driven through
 * the non-live helpers: BoardRenderCache (tile views and cell rectangles), ScoringBoard (premium
 * squares and letter points) and TileView2.
 */
public class GameBoardActivity extends MainActivity {
    public RelativeLayout boardLayout = null;
    public RelativeLayout rackLayout = null;
    public ViewGroup boardContainer = null;
    public View anchorLayout = null;
    public boolean boardChanged = false;
    /** Read by app.game.Board: when set, a play is not checked for attachment. */
    public boolean boardReady = false;
    public Vector<ScoreTriple> placedTiles = new Vector<ScoreTriple>();
    /** game, gameManager and storage are the app storage; settings is prefs. */
    public ApplicationStorage game = null;
    public ApplicationStorage gameManager = null;
    public ApplicationStorage storage = null;
    public GameSettings settings = null;

    private static final String EMAIL_GAMEPOST = "https://emailgame.wordgame.example/new/gamepost/";
    private static final String FB_GAMEPOST = "https://fb.wordgame.example/fbgame/engine/mob_gamepost_v11.php?ver=IPH_4_0";
    private static final int RACK_SIZE = 8;

    private GameData2 feed = null;
    private PlayerConfig config = null;
    private String mode = "ONLINE";
    private boolean finished = false;
    private boolean analysed = false;
    private int lastWordScore = 0;
    private String lastWords = "";
    private int nextFreeCol = -1;
    private int nextFreeRow = -1;
    private int previewIndex = -1;
    private int scorelessTurns = 0;
    /** RobotGame.hasSwapped of the computer's last turn: it passed for want of a move, so it swaps next. */
    private boolean robotPassed = false;
    /** The zoom level (1 the whole board, 2 doubled) and the pan offsets TileView2 reads, as the live board keeps them. */
    private int zoomLevel = 1;
    private float zoomX = 0;
    private float zoomY = 0;
    private ImageView boardImage = null;
    private final Random random = new Random();
    private TextView player1Text = null;
    private TextView player2Text = null;
    private TextView player1ScoreText = null;
    private TextView player2ScoreText = null;
    private TextView turnInfoText = null;
    private Button playButton = null;
    private Button shuffleButton = null;
    private PossibleMovesPopup movesPopup = null;
    private StringTriple movesTriple = null;
    private View gameOverPanel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_board);
        game = gameManager = storage = appStorage;
        settings = prefs;
        initViews();
        initBoard();
        startGame();
    }

    private void initViews() {
        boardContainer = (ViewGroup) findViewById(R.id.gbscrlyot);
        boardLayout = (RelativeLayout) findViewById(R.id.gbbrdlyot1);
        anchorLayout = findViewById(R.id.rlRackContainer);
        rackLayout = (RelativeLayout) findViewById(R.id.gbrcklyot);
        player1Text = (TextView) findViewById(R.id.tvUser1);
        player2Text = (TextView) findViewById(R.id.tvUser2);
        player1ScoreText = (TextView) findViewById(R.id.tvUser1Score);
        player2ScoreText = (TextView) findViewById(R.id.tvUser2Score);
        turnInfoText = (TextView) findViewById(R.id.turninfo_txt1);
        playButton = (Button) findViewById(R.id.btnPlayMove);
        shuffleButton = (Button) findViewById(R.id.shuffleBtn);
        int[] buttons = {R.id.btnPlayMove, R.id.shuffleBtn, R.id.passTurnButton, R.id.swapTilesBtn,
                R.id.btnTileBag, R.id.btnTwoLetter, R.id.btnPossibleMoves, R.id.btnDictionary,
                R.id.ChatBtn, R.id.board_menuButton};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Sizes the board and rack from the screen width, sets the storage's handler (BoardRenderCache)
     * and syncer (ScoringBoard) that TileView2, TileCountPanel and MoveHistory read, and draws the
     * premium squares.
     */
    private void initBoard() {
        int cell = (GameConstants.thumbnailWidth - 16) / 15;
        int boardPixels = cell * 15 + 16;
        int gap = scaleWidthPx(1);
        GameConstants.maxNameLength = cell;
        GameConstants.maxWordLength = (GameConstants.thumbnailWidth - gap * 7 - scaleWidthPx(4) * 2) / RACK_SIZE;
        boardLayout.getLayoutParams().width = boardPixels;
        boardLayout.getLayoutParams().height = boardPixels;
        rackLayout.getLayoutParams().width = GameConstants.maxWordLength * RACK_SIZE + gap * 8;
        rackLayout.getLayoutParams().height = GameConstants.maxWordLength + scaleWidthPx(2);

        // A turn game's board is the layout and premium squares its feed sends (boarddes, bdsqval);
        // an offline game's, or a feed's without them, the default.
        GameConstants.ScreenTarget stc = appStorage.getStcMode();
        GameData2 g = stc == GameConstants.ScreenTarget.STC_ROBOT_MAIN || stc == GameConstants.ScreenTarget.STC_ROBOT_LIST ? null : appStorage.getDownloader();
        boolean sent = g != null && g.boardDescription != null && g.boardDescription.length() > 0;
        ScoringBoard scorer = new ScoringBoard(this, sent ? g.boardDescription : null, sent && g.boardSquareValues.length() > 0 ? g.boardSquareValues : null);
        scorer.setLanguage(getLanguage());
        appStorage.setSyncer(scorer);
        if (appStorage.getHandler() != null) {
            appStorage.getHandler().recycleBitmaps();
        }
        BoardRenderCache cache = new BoardRenderCache(this);
        appStorage.setHandler(cache);

        Bitmap bitmap = Bitmap.createBitmap(boardPixels, boardPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(203, 201, 201));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(238, 236, 226));
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                int left = 1 + col * (cell + 1);
                int top = 1 + row * (cell + 1);
                // Placement holds the cell's bounds in the order layoutBoard reads them back:
                // left, top, right, bottom.
                cache.tileGrid[col][row] = new Placement(left, top, left + cell, top + cell,
                        scorer.boardLayout.charAt(row * 15 + col));
                canvas.drawRect(left, top, left + cell, top + cell, paint);
                int premium = premiumDrawable(scorer.board[row][col], row == 7 && col == 7);
                if (premium != 0) {
                    Drawable square = getResources().getDrawable(premium);
                    square.setBounds(left, top, left + cell, top + cell);
                    square.draw(canvas);
                }
            }
        }
        cache.layoutBoard(gap);
        boardImage = new ImageView(this);
        boardImage.setImageBitmap(bitmap);
        boardLayout.addView(boardImage, new RelativeLayout.LayoutParams(boardPixels, boardPixels));
    }

    /** A premium square's drawable (0: a plain square), as TutorialActivity.setTileBackground and the live board draw them. */
    private int premiumDrawable(String square, boolean centre) {
        boolean night = isDarkThemeEnabled();
        if (centre) {
            return R.drawable.ic_plus;
        }
        if ("2L".equals(square)) {
            return night ? R.drawable.l2l_night : R.drawable.l2l;
        }
        if ("3L".equals(square)) {
            return night ? R.drawable.l3l_night : R.drawable.l3l;
        }
        if ("2W".equals(square)) {
            return night ? R.drawable.l2w_night : R.drawable.l2w;
        }
        if ("3W".equals(square)) {
            return night ? R.drawable.l3w_night : R.drawable.l3w;
        }
        return 0;
    }

    // ------------------------------------------------------------------ game modes

    /**
     * Offline when a robot screen started it (STC_ROBOT_MAIN / STC_ROBOT_LIST) with the
     * PlayerConfig the mode, level and dictionary dialogs stored; the saved quick-play game is
     * resumed when there is one. Otherwise the turn game the games list loaded into the
     * downloader is shown.
     */
    private void startGame() {
        GameConstants.ScreenTarget stc = appStorage.getStcMode();
        config = appStorage.getPreferences();
        if (stc == GameConstants.ScreenTarget.STC_ROBOT_MAIN || stc == GameConstants.ScreenTarget.STC_ROBOT_LIST) {
            String saved = prefs.getQuickPlayGameData();
            feed = new GameData2(this);
            if (saved != null) {
                // Resume: field 17 of the save string holds the PlayerConfig of the saved game.
                feed.parseGameString(saved);
                config = new PlayerConfig(feed.chatData);
                appStorage.setPreferences(config);
                feed.player1Name = feed.player1Id;
                feed.player2Name = feed.player2Id;
                mode = config.getPlayerType();
                // The scoreless turns in a row: the moves since the last tiles played (a tile keeps its move's number).
                scorelessTurns = feed.getMoveNumber();
                for (int i = 0; i < feed.boardTiles.size(); i++) {
                    String[] parts = feed.boardTiles.get(i).split(",");
                    scorelessTurns = parts.length > 3 ? Math.min(scorelessTurns, feed.getMoveNumber() - Integer.parseInt(parts[3])) : scorelessTurns;
                }
            } else if (config != null) {
                mode = config.getPlayerType();
                newOfflineGame();
            } else {
                finish();
                return;
            }
            appStorage.setDownloader(feed);
            if (Dictionary.nodes == null) {
                // The board opened without the game's dictionary (the menu loads it first): it is
                // loaded from the saved game, as the resume path does, behind the loading dialog.
                appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_NULL);
                switchDictionary(false);
            }
        } else {
            mode = "ONLINE";
            feed = appStorage.getDownloader();
        }
        if (feed == null) {
            finish();
            return;
        }
        appStorage.getSyncer().setLanguage(getLanguage());
        GameStore.setLanguage(getLanguage());
        findViewById(R.id.ChatBtn).setVisibility(isOffline() || feed.chatDisabled ? View.GONE : View.VISIBLE);
        finished = feed.status != null && feed.status.equalsIgnoreCase("F");
        loadBoard();
        if (!finished && mode.equals("LEX_ROBOT") && "2".equals(feed.currentTurn)) {
            computerMove();
        }
    }

    private boolean isOffline() {
        return !mode.equals("ONLINE");
    }

    private void newOfflineGame() {
        feed.boardTiles = new Vector<String>();
        feed.player1Id = getString(R.string.you);
        feed.player2Id = mode.equals("SOLITAIRE") ? null : mode.equals("LEX_ROBOT") ? getString(R.string.computer) : getString(R.string.player_2);
        feed.player1Name = feed.player1Id;
        feed.player2Name = feed.player2Id;
        feed.player1Score = "0";
        feed.player2Score = "0";
        feed.dictionary = config.getDescription();
        feed.status = "A";
        feed.currentTurn = "1";
        feed.currentTurnPid = "1";
        feed.myTurn = true;
        feed.myRack = "";
        feed.extraData = "";
        feed.myRack = drawTiles("", RACK_SIZE);
        if (!mode.equals("SOLITAIRE")) {
            feed.extraData = drawTiles("", RACK_SIZE);
        }
        feed.tilesInBag = String.valueOf(bagLetters().length());
        feed.lastMoveWord = null;
        feed.lastMoveType = null;
        feed.lastMovePlayer = null;
        feed.lastMovePoints = "0";
        feed.loaded = true;
        // Field 17 of the save string: "mode,players,level,dic," (read by switchDictionary).
        feed.chatData = config.toString();
        feed.setMoveNumber(0);
        robotPassed = false;
        saveOfflineGame();
    }

    /** Writes the quick-play save string that MainActivity.switchDictionary and the resume dialog read. */
    private void saveOfflineGame() {
        if (isOffline()) {
            prefs.setQuickPlayGameData(finished ? null : feed.toGameString());
        }
    }

    private String getLanguage() {
        GameData2 g = appStorage.getDownloader();
        if (appStorage.getStcMode() == GameConstants.ScreenTarget.STC_ROBOT_MAIN
                || appStorage.getStcMode() == GameConstants.ScreenTarget.STC_ROBOT_LIST) {
            PlayerConfig c = appStorage.getPreferences();
            return c != null && c.getDescription() != null ? c.getDescription() : "twl";
        }
        return g != null && g.dictionary != null ? g.getLocaleCode() : "twl";
    }

    /** The rack of the player whose turn it is on this device. */
    private String currentRack() {
        if (mode.equals("PASS_N_PLAY") && "2".equals(feed.currentTurn)) {
            return feed.extraData;
        }
        return feed.myRack == null ? "" : feed.myRack;
    }

    private void setCurrentRack(String rack) {
        if (mode.equals("PASS_N_PLAY") && "2".equals(feed.currentTurn)) {
            feed.extraData = rack;
        } else {
            feed.myRack = rack;
        }
    }

    private boolean isMyTurn() {
        if (finished) {
            return false;
        }
        if (isOffline()) {
            return !(mode.equals("LEX_ROBOT") && "2".equals(feed.currentTurn));
        }
        return feed.myTurn;
    }

    // ------------------------------------------------------------------ bag

    /** The letters not on the board and in no rack ('*' = blank): TileCountPanel's counts less the game's tiles. */
    private String bagLetters() {
        final StringBuilder bag = new StringBuilder();
        new TileCountPanel(this, getLanguage()) {
            @Override
            protected void countRemainingTiles() {
                countBag(remainingCounts, bag);
            }
        };
        return bag.toString();
    }

    private void countBag(int[] counts, StringBuilder bag) {
        StringBuilder used = new StringBuilder();
        for (int i = 0; feed.boardTiles != null && i < feed.boardTiles.size(); i++) {
            String t = feed.boardTiles.get(i);
            if (t.length() > 0 && !t.equals("empty")) {
                char c = t.charAt(0);
                used.append(Character.isLowerCase(c) ? '*' : c);
            }
        }
        used.append(feed.myRack == null ? "" : feed.myRack);
        used.append(feed.extraData == null ? "" : feed.extraData);
        for (int i = 0; i < used.length(); i++) {
            char c = used.charAt(i);
            int index = (c >= 'A' && c <= 'Z') ? c - 'A' : 26;
            counts[index]--;
        }
        for (int i = 0; i < 27; i++) {
            for (int j = 0; j < counts[i]; j++) {
                bag.append(i == 26 ? '*' : (char) ('A' + i));
            }
        }
    }

    /** Fills rack up to count tiles from the bag. */
    private String drawTiles(String rack, int count) {
        return drawTiles(rack, count, bagLetters());
    }

    private String drawTiles(String rack, int count, String bagTiles) {
        StringBuilder r = new StringBuilder(rack);
        StringBuilder bag = new StringBuilder(bagTiles);
        while (r.length() < count && bag.length() > 0) {
            int i = random.nextInt(bag.length());
            r.append(bag.charAt(i));
            bag.deleteCharAt(i);
        }
        return r.toString();
    }

    // ------------------------------------------------------------------ board drawing

    /** Lays the game's tiles on the board and the current player's rack. */
    private void loadBoard() {
        BoardRenderCache cache = appStorage.getHandler();
        for (int c = 0; c < 15; c++) {
            for (int r = 0; r < 15; r++) {
                if (cache.tileViews[c][r] != null) {
                    boardLayout.removeView(cache.tileViews[c][r]);
                    cache.tileViews[c][r] = null;
                }
                cache.tileGrid[c][r].setTile(null);
            }
        }
        // A new turn shows the whole board again, as the live board's resetBoardScroll does.
        setZoom(1);
        for (int i = 0; i < cache.rackTileViews.length; i++) {
            if (cache.rackTileViews[i] != null) {
                rackLayout.removeView(cache.rackTileViews[i]);
                boardContainer.removeView(cache.rackTileViews[i]);
                cache.rackTileViews[i] = null;
            }
        }
        placedTiles.clear();
        closePossibleMoves();
        // Board entries are "letter,row,col[,turn]"; a lower-case letter is a blank played as it.
        for (int i = 0; feed.boardTiles != null && i < feed.boardTiles.size(); i++) {
            String[] parts = feed.boardTiles.get(i).split(",");
            if (parts.length < 3) {
                continue;
            }
            char letter = parts[0].charAt(0);
            int row = Integer.parseInt(parts[1].trim());
            int col = Integer.parseInt(parts[2].trim());
            TileView2 tile = new TileView2(this, letter, col, row, true, true, false);
            tile.setAnalizeGame(analysed);
            cache.tileViews[col][row] = tile;
            cache.tileGrid[col][row].setTile(new app.game2.Tile(letter, col, row, false, false));
            boardLayout.addView(tile);
        }
        String rack = isMyTurn() || mode.equals("ONLINE") ? currentRack() : "";
        for (int i = 0; i < rack.length() && i < RACK_SIZE; i++) {
            TileView2 tile = new TileView2(this, rack.charAt(i), i, 15, false, false, false);
            cache.rackTileViews[i] = tile;
            rackLayout.addView(tile);
        }
        updateScores();
        updateButtonMode(MoveMode.MODE_PLACE_ON_RACK);
        showScore(0);
        refreshBoard();
        if (finished) {
            showGameOver();
        }
    }

    private void updateScores() {
        player1Text.setText(feed.player1Name != null ? feed.player1Name : feed.player1Id);
        player1ScoreText.setText(feed.player1Score);
        boolean twoPlayers = feed.player2Id != null && !mode.equals("SOLITAIRE");
        player2Text.setVisibility(twoPlayers ? View.VISIBLE : View.GONE);
        player2ScoreText.setVisibility(twoPlayers ? View.VISIBLE : View.GONE);
        player2Text.setText(feed.player2Name != null ? feed.player2Name : feed.player2Id);
        player2ScoreText.setText(feed.player2Score);
        StringBuilder info = new StringBuilder();
        info.append(getString(R.string.tiles_in_bag, feed.tilesInBag));
        if (feed.lastMoveWord != null && !feed.lastMoveWord.equals("null") && feed.lastMoveWord.length() > 0) {
            info.append("  ").append(getString(R.string.last_move_info, feed.lastMovePlayer, feed.lastMoveWord, feed.lastMovePoints));
        }
        if (mode.equals("ONLINE") && !finished) {
            info.append("  ").append(getString(feed.myTurn ? R.string.MYTURN : R.string.THEIR_TURN));
        }
        if (mode.equals("PASS_N_PLAY") && !finished) {
            info.append("  ").append(getString(R.string.turn_of, "2".equals(feed.currentTurn) ? feed.player2Name : feed.player1Name));
        }
        turnInfoText.setText(info.toString());
    }

    public void refreshBoard() {
        boardContainer.requestLayout();
        boardContainer.invalidate();
    }

    public void updateBoardView() {
        updateButtonColors();
        refreshBoard();
    }

    public int getBoardMode() {
        return zoomLevel;
    }

    public float getBoardOffsetX() {
        return zoomX;
    }

    public float getBoardOffsetY() {
        return zoomY;
    }

    /** With Auto zoom on, a tile put on the whole board zooms in on it, as the live board's centerOnTile does. */
    public void zoomToTile(TileView2 tile) {
        if (settings.isAutoZoomOn() && zoomLevel == 1) {
            // The part of the doubled board left of (above) the view, the tile in the middle.
            zoomX = Math.max(0, Math.min(1, (tile.column + 0.5f) * 2 / 15 - 0.5f));
            zoomY = Math.max(0, Math.min(1, (tile.row + 0.5f) * 2 / 15 - 0.5f));
            setZoom(2);
        }
        refreshBoard();
    }

    /** Scales the cells' rectangles and the board image by level (as the live board's updateTileRects); the tiles follow with TileView2's animation. */
    private void setZoom(int level) {
        zoomLevel = level;
        BoardRenderCache cache = appStorage.getHandler();
        for (int c = 0; c < 15; c++) {
            for (int r = 0; r < 15; r++) {
                Placement p = cache.tileGrid[c][r];
                cache.rectGrid[c][r] = new Rect(p.row * level, p.column * level, p.letterMultiplier * level, p.wordMultiplier * level);
                if (cache.tileViews[c][r] != null) {
                    cache.tileViews[c][r].playArrivalAnimation();
                }
            }
        }
        boardImage.setPivotX(0);
        boardImage.setPivotY(0);
        boardImage.setScaleX(level);
        boardImage.setScaleY(level);
        boardImage.setTranslationX(-boardLayout.getWidth() * (level - 1) * zoomX);
        boardImage.setTranslationY(-boardLayout.getHeight() * (level - 1) * zoomY);
    }

    public void updateScrollLock(boolean lock) {
        // The board lies in no scroll view (game_board.xml), so at neither zoom level is there a scroll to lock.
    }

    public boolean isWideScreen() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isGameFinished() {
        return finished || !isMyTurn();
    }

    // ------------------------------------------------------------------ placing tiles

    /**
     * Shifts rack tiles so that slot target becomes free for the dragged tile. free is the slot
     * the dragged tile came from (-1 when it came from the board, then the first empty slot is
     * used). Returns true when the dragged rack tile now holds slot target; a tile from the board
     * keeps its cell until it is dropped, so the result is then false.
     */
    public boolean shiftTilesAnimated(int target, int free) {
        TileView2[] rack = appStorage.getHandler().rackTileViews;
        TileView2 dragged = free >= 0 ? rack[free] : null;
        if (free < 0) {
            for (int i = 0; i < RACK_SIZE; i++) {
                if (rack[i] == null) {
                    free = i;
                    break;
                }
            }
        }
        if (free < 0 || target < 0 || target >= RACK_SIZE) {
            return false;
        }
        if (free < target) {
            for (int i = free; i < target; i++) {
                rack[i] = rack[i + 1];
                if (rack[i] != null) {
                    rack[i].column = i;
                }
            }
        } else {
            for (int i = free; i > target; i--) {
                rack[i] = rack[i - 1];
                if (rack[i] != null) {
                    rack[i].column = i;
                }
            }
        }
        rack[target] = dragged;
        rackLayout.requestLayout();
        return dragged != null;
    }

    /**
     * Tap to place: finds the next empty cell after the tiles placed so far (across, or down when
     * the last two share a column). Returns false when nothing is placed yet or the line is full.
     */
    public boolean findNextFreeSlot() {
        if (placedTiles.size() == 0) {
            return false;
        }
        ScoreTriple last = placedTiles.lastElement();
        boolean down = placedTiles.size() > 1 && placedTiles.get(placedTiles.size() - 2).getFirst() == last.getFirst();
        int col = last.getFirst();
        int row = last.getSecond();
        BoardRenderCache cache = appStorage.getHandler();
        while (col < 15 && row < 15 && cache.tileGrid[col][row].getTile() != null) {
            if (down) {
                row++;
            } else {
                col++;
            }
        }
        if (col >= 15 || row >= 15) {
            return false;
        }
        nextFreeCol = col;
        nextFreeRow = row;
        return true;
    }

    public void placeRackTile(int column) {
        TileView2 tile = appStorage.getHandler().rackTileViews[column];
        if (tile == null || nextFreeCol < 0) {
            return;
        }
        rackLayout.removeView(tile);
        tile.moveToSlot(nextFreeCol, nextFreeRow);
        placedTiles.add(new ScoreTriple(nextFreeCol, nextFreeRow, tile.getValue()));
        showScore(scoreTilePlacement2(nextFreeCol, nextFreeRow, tile.getValue(), 0));
        showToolbar();
        refreshBoard();
    }

    public void removePlacedTile(int column, int row) {
        for (int i = placedTiles.size() - 1; i >= 0; i--) {
            if (placedTiles.get(i).matchesKey(column, row)) {
                placedTiles.remove(i);
            }
        }
        computeMoveScore();
    }

    /** Sends the blank at (column, row) back to the first free rack slot. */
    public void replaceTileWithRackTile(int column, int row) {
        BoardRenderCache cache = appStorage.getHandler();
        TileView2 tile = cache.tileViews[column][row];
        if (tile == null) {
            return;
        }
        removePlacedTile(column, row);
        for (int i = 0; i < RACK_SIZE; i++) {
            if (cache.rackTileViews[i] == null) {
                boardLayout.removeView(tile);
                tile.moveToSlot(i, 15);
                break;
            }
        }
    }

    /** Back to rack mode once no tile of this move is left on the board. */
    public boolean checkRackEmpty() {
        if (placedTiles.size() == 0) {
            updateButtonMode(MoveMode.MODE_PLACE_ON_RACK);
            return true;
        }
        return false;
    }

    /**
     * A tile of the move was picked up again: the possible move chosen with selectTile is no
     * longer the one on the board.
     */
    public void resetSelectionSafely() {
        if (previewIndex >= 0 && movesPopup != null) {
            movesPopup.populateMoves(0, true, movesTriple, -1);
        }
        previewIndex = -1;
    }

    /** Returns the score of all tiles placed this turn (the new tile is already on the board). */
    public int scoreTilePlacement2(int column, int row, int value, int extra) {
        return computeMoveScore();
    }

    public int getLastWordScore() {
        return computeMoveScore();
    }

    public void showScore(int score) {
        playButton.setText(score > 0 ? getString(R.string.play) + " (" + score + ")" : getString(R.string.play));
    }

    public void showToolbar() {
        updateButtonMode(MoveMode.MODE_PLACE_ON_BOARD);
        updateButtonColors();
    }

    public void updateButtonColors() {
        boolean canPlay = placedTiles.size() > 0 && isMyTurn();
        playButton.setEnabled(canPlay);
        // An illegal placement is grey but can be played, so Play tells why (the live board shows it red).
        playButton.setTextColor(canPlay && lastWordScore >= 0 ? Color.WHITE : Color.GRAY);
    }

    /** The second button is Recall while tiles lie on the board, Shuffle otherwise. */
    public void updateButtonMode(MoveMode mode) {
        if (mode == MoveMode.MODE_PLACE_ON_BOARD || placedTiles.size() > 0) {
            shuffleButton.setText(R.string.recall);
        } else {
            shuffleButton.setText(R.string.shuffle);
        }
        updateButtonColors();
    }

    // ------------------------------------------------------------------ scoring

    /** Unlocked tiles on the board: this turn's tiles. */
    private Vector<TileView2> newTiles() {
        Vector<TileView2> tiles = new Vector<TileView2>();
        BoardRenderCache cache = appStorage.getHandler();
        for (int r = 0; r < 15; r++) {
            for (int c = 0; c < 15; c++) {
                TileView2 t = cache.tileViews[c][r];
                if (t != null && !t.locked) {
                    tiles.add(t);
                }
            }
        }
        return tiles;
    }

    private TileView2 tileAt(int col, int row) {
        if (col < 0 || row < 0 || col > 14 || row > 14) {
            return null;
        }
        return appStorage.getHandler().tileViews[col][row];
    }

    private int letterValue(TileView2 t) {
        return t.blank ? 0 : appStorage.getSyncer().getLetterPoints(Character.toUpperCase(t.letter));
    }

    private char shownLetter(TileView2 t) {
        return t.blank ? Character.toLowerCase(t.assignedLetter) : t.letter;
    }

    /**
     * Scores one word through (col,row) in the direction (dc,dr); words of one letter count 0.
     * The word is appended to words.
     */
    private int scoreWord(int col, int row, int dc, int dr, StringBuilder words) {
        while (tileAt(col - dc, row - dr) != null) {
            col -= dc;
            row -= dr;
        }
        int sum = 0;
        int wordMultiplier = 1;
        int length = 0;
        StringBuilder word = new StringBuilder();
        for (TileView2 t = tileAt(col, row); t != null; t = tileAt(col, row)) {
            int value = letterValue(t);
            if (!t.locked) {
                String square = appStorage.getSyncer().board[row][col];
                int n = square == null ? 1 : square.charAt(0) - '0';
                if (square != null && square.endsWith("W")) {
                    wordMultiplier *= n;
                } else {
                    value *= n;
                }
            }
            sum += value;
            word.append(Character.toUpperCase(shownLetter(t)));
            length++;
            col += dc;
            row += dr;
        }
        if (length < 2) {
            return 0;
        }
        words.append(word).append(' ');
        return sum * wordMultiplier;
    }

    /**
     * The score of this turn's tiles, or -1 when they do not form a legal placement (not in one
     * line, with a gap, not touching the tiles already played / the centre square, or no word).
     */
    private int computeMoveScore() {
        Vector<TileView2> tiles = newTiles();
        lastWords = "";
        if (tiles.size() == 0) {
            lastWordScore = 0;
            return 0;
        }
        boolean sameRow = true;
        boolean sameCol = true;
        for (TileView2 t : tiles) {
            sameRow &= t.row == tiles.get(0).row;
            sameCol &= t.column == tiles.get(0).column;
        }
        if (!sameRow && !sameCol) {
            lastWordScore = -1;
            return -1;
        }
        int dc = sameRow ? 1 : 0;
        int dr = sameRow ? 0 : 1;
        if (tiles.size() == 1 && tileAt(tiles.get(0).column - 1, tiles.get(0).row) == null
                && tileAt(tiles.get(0).column + 1, tiles.get(0).row) == null) {
            dc = 0;
            dr = 1;
        }
        TileView2 first = tiles.get(0);
        TileView2 last = tiles.lastElement();
        for (int c = first.column, r = first.row; c <= last.column && r <= last.row; c += dc, r += dr) {
            if (tileAt(c, r) == null) {
                lastWordScore = -1;
                return -1;
            }
        }
        boolean attached = tileAt(7, 7) != null && !tileAt(7, 7).locked;
        for (TileView2 t : tiles) {
            int[][] around = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
            for (int[] a : around) {
                TileView2 n = tileAt(t.column + a[0], t.row + a[1]);
                attached |= n != null && n.locked;
            }
        }
        if (!attached) {
            lastWordScore = -1;
            return -1;
        }
        StringBuilder words = new StringBuilder();
        int score = scoreWord(first.column, first.row, dc, dr, words);
        for (TileView2 t : tiles) {
            score += scoreWord(t.column, t.row, dr, dc, words);
        }
        lastWords = words.toString().trim();
        // All 7 or all 8 tiles of the rack earn a bonus, as the move generator (BoardTile) scores it.
        score += tiles.size() == 7 ? 40 : tiles.size() == 8 ? 50 : 0;
        // A move must make at least one word of two letters or more.
        lastWordScore = lastWords.length() == 0 ? -1 : score;
        return lastWordScore;
    }

    // ------------------------------------------------------------------ buttons

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPlayMove) {
            playMove();
        } else if (id == R.id.shuffleBtn) {
            if (newTiles().size() > 0) {
                recallTiles();
            } else {
                shuffleRack();
            }
        } else if (id == R.id.passTurnButton) {
            confirm(getString(R.string.passtmsg), new Runnable() {
                public void run() {
                    passTurn();
                }
            });
        } else if (id == R.id.swapTilesBtn) {
            showSwap();
        } else if (id == R.id.btnTileBag) {
            showTileBag();
        } else if (id == R.id.btnTwoLetter) {
            if (appStorage.getPreferences() == null) {
                PlayerConfig c = new PlayerConfig();
                c.setDescription(feed.dictionary);
                appStorage.setPreferences(c);
            }
            new TwoLetterWordsDialog(this, true).show();
        } else if (id == R.id.btnPossibleMoves) {
            showPossibleMoves();
        } else if (id == R.id.btnDictionary) {
            openDictionary();
        } else if (id == R.id.ChatBtn) {
            if (!isOffline()) {
                startActivity(new Intent(this, ChatActivity.class));
            }
        } else if (id == R.id.board_menuButton) {
            if (finished) {
                showOptionsMenu2();
            } else {
                showOptionsMenu();
            }
        }
    }

    private void confirm(String message, final Runnable action) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        action.run();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Sends every tile of this turn back to the rack. */
    private void recallTiles() {
        for (TileView2 t : newTiles()) {
            replaceTileWithRackTile(t.column, t.row);
        }
        placedTiles.clear();
        checkRackEmpty();
        showScore(0);
        if (zoomLevel != 1) {
            setZoom(1);
        }
        refreshBoard();
    }

    private void shuffleRack() {
        TileView2[] rack = appStorage.getHandler().rackTileViews;
        for (int i = RACK_SIZE - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            TileView2 t = rack[i];
            rack[i] = rack[j];
            rack[j] = t;
        }
        for (int i = 0; i < RACK_SIZE; i++) {
            if (rack[i] != null) {
                rack[i].column = i;
            }
        }
        rackLayout.requestLayout();
    }

    private void playMove() {
        final Vector<TileView2> tiles = newTiles();
        int score = computeMoveScore();
        if (tiles.size() == 0 || !isMyTurn()) {
            return;
        }
        if (score < 0) {
            showErrorDialog(R.string.d_oops, getString(R.string.invalid_move));
            return;
        }
        for (TileView2 t : tiles) {
            if (t.blank && !t.letterAssigned) {
                return;
            }
        }
        if (isOffline()) {
            if (Dictionary.nodes != null) {
                for (String word : lastWords.split(" ")) {
                    if (word.length() > 1 && !Dictionary.isWord(word)) {
                        showErrorDialog(R.string.d_oops, getString(R.string.not_valid_word, word));
                        return;
                    }
                }
            }
            applyOfflineMove(tiles, score, lastWords);
        } else {
            // The live game's move fields: one "row,col,letter" per tile, a blank as lower case.
            JSONArray move = new JSONArray();
            for (TileView2 t : tiles) {
                move.put(t.row + "," + t.column + "," + shownLetter(t));
            }
            sendTurnAction("move", move, null);
        }
    }

    private void passTurn() {
        if (!isMyTurn()) {
            return;
        }
        recallTiles();
        if (isOffline()) {
            endOfflineTurn("p", null, 0);
        } else {
            sendTurnAction("pass", null, null);
        }
    }

    private void showSwap() {
        if (!isMyTurn()) {
            return;
        }
        recallTiles();
        final String rack = currentRack();
        final boolean[] checked = new boolean[rack.length()];
        String[] items = new String[rack.length()];
        for (int i = 0; i < rack.length(); i++) {
            items[i] = rack.charAt(i) == '*' ? "?" : String.valueOf(rack.charAt(i));
        }
        new AlertDialog.Builder(this).setTitle(R.string.swap)
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface d, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                }).setPositiveButton(R.string.swap, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        StringBuilder swap = new StringBuilder();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                swap.append(rack.charAt(i));
                            }
                        }
                        swapTiles(swap.toString());
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void swapTiles(String letters) {
        if (letters.length() == 0) {
            return;
        }
        int inBag = isOffline() ? bagLetters().length() : Integer.parseInt(feed.tilesInBag);
        // A swap needs more tiles left in the bag than a full rack, as in SwapDialog.
        if (inBag <= RACK_SIZE) {
            showErrorDialog(R.string.d_oops, getString(R.string.swap_not_possible));
            return;
        }
        if (isOffline()) {
            // The new tiles come from the bag as it was before the swap, so the tiles given back
            // cannot be drawn again at once.
            String bag = bagLetters();
            String rack = currentRack();
            for (int i = 0; i < letters.length(); i++) {
                int at = rack.indexOf(letters.charAt(i));
                rack = rack.substring(0, at) + rack.substring(at + 1);
            }
            setCurrentRack(drawTiles(rack, rack.length() + letters.length(), bag));
            endOfflineTurn("s", String.valueOf(letters.length()), 0);
        } else {
            sendTurnAction("swap", null, letters);
        }
    }

    private void showTileBag() {
        String remaining = isOffline() ? String.valueOf(bagLetters().length()) : feed.tilesInBag;
        new AlertDialog.Builder(this).setTitle(getString(R.string.tiles_in_bag, remaining))
                .setView(new TileCountPanel(this, getLanguage()).buildCountsLayout())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void openDictionary() {
        startActivity(new Intent(this, DictionaryActivity.class));
    }

    /**
     * The board menu: resign, the friend menu of a turn game (FriendManager returns here when it
     * is cancelled) and leaving the board.
     */
    public void showOptionsMenu() {
        final boolean online = !isOffline();
        String[] items = online ? new String[] {getString(R.string.RESIGN), getString(R.string.friends), getString(R.string.close)}
                : new String[] {getString(R.string.RESIGN), getString(R.string.close)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (which == 0) {
                    confirm(getString(R.string.resignmsg), new Runnable() {
                        public void run() {
                            resign();
                        }
                    });
                } else if (online && which == 1) {
                    FriendManager.showFriendMenu(GameBoardActivity.this, false, false);
                } else {
                    leaveBoard();
                }
            }
        }).show();
    }

    /** The menu of a finished game: the friend menu and leaving the board. */
    public void showOptionsMenu2() {
        final boolean online = !isOffline();
        String[] items = online ? new String[] {getString(R.string.friends), getString(R.string.close)}
                : new String[] {getString(R.string.close)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (online && which == 0) {
                    FriendManager.showFriendMenu(GameBoardActivity.this, false, true);
                } else {
                    leaveBoard();
                }
            }
        }).show();
    }

    private void resign() {
        if (finished) {
            return;
        }
        if (isOffline()) {
            feed.resignedUser = "2".equals(feed.currentTurn) ? feed.player2Id : feed.player1Id;
            finishOfflineGame(GameConstants.GameEndReason.RESIGN.getValue());
        } else {
            sendTurnAction("resign", null, null);
        }
    }

    // ------------------------------------------------------------------ possible moves

    /**
     * Asks the move generator for the moves of the current rack, stores them as the board's
     * move history and lists them in the popup; a tap on a line shows that move (selectTile).
     */
    private void showPossibleMoves() {
        if (movesPopup != null) {
            closePossibleMoves();
            return;
        }
        if (!isMyTurn()) {
            return;
        }
        recallTiles();
        try {
            if (Dictionary.nodes == null) {
                return;
            }
            // The moves of the current rack, best first, as MoveHistory reads them: a score and
            // a set of "col,row,letter".
            RobotGame robot = newRobot(currentRack());
            robot.board.generateMoves(robot.rack);
            Vector<Play> plays = new Vector<Play>(Board.plays);
            Collections.sort(plays, new DescendingIdComparator());
            JSONArray moves = new JSONArray();
            for (Play p : plays) {
                // MoveHistory walks a move from its last square back to its first.
                Vector<String> entries = new Vector<String>();
                for (app.game.Tile t : p.getTiles()) {
                    entries.add(tileEntry(t));
                }
                Collections.sort(entries, new java.util.Comparator<String>() {
                    public int compare(String a, String b) {
                        String[] x = a.split(",");
                        String[] y = b.split(",");
                        return (Integer.parseInt(y[1]) * 15 + Integer.parseInt(y[0])) - (Integer.parseInt(x[1]) * 15 + Integer.parseInt(x[0]));
                    }
                });
                JSONArray set = new JSONArray();
                for (String e : entries) {
                    set.put(e);
                }
                moves.put(new JSONObject().put("score", String.valueOf(p.id)).put("set", set));
            }
            appStorage.getHistory().clear();
            appStorage.getHistory().add(new MoveHistory(this, moves));
            movesPopup = new PossibleMovesPopup(this, rackLayout, boardContainer, false);
            movesTriple = new StringTriple();
            movesTriple.first = feed.player1Name;
            movesTriple.second = String.valueOf(moves.length());
            movesTriple.third = "";
            boardContainer.addView(movesPopup);
            movesPopup.setComponent(movesTriple);
        } catch (Exception e) {
            logException(e);
        }
    }

    private void closePossibleMoves() {
        if (movesPopup != null) {
            boardContainer.removeView(movesPopup);
            movesPopup = null;
        }
        previewIndex = -1;
    }

    /** Shows possible move index on the board with the rack's tiles (a tap in the popup). */
    public void selectTile(View view, int index) {
        try {
            recallTiles();
            MoveHistory history = appStorage.getHistory().get(0);
            BoardRenderCache cache = appStorage.getHandler();
            for (app.game2.Attachment a : history.scores.get(index).items) {
                for (int i = 0; i < RACK_SIZE; i++) {
                    TileView2 t = cache.rackTileViews[i];
                    boolean blank = Character.isLowerCase(a.letter);
                    if (t != null && (blank ? t.blank : !t.blank && t.letter == a.letter)) {
                        if (blank) {
                            // Given its letter before it lands, so no letter dialog opens.
                            t.assignedLetter = Character.toUpperCase(a.letter);
                            t.letterAssigned = true;
                        }
                        rackLayout.removeView(t);
                        t.moveToSlot(a.col, a.row);
                        placedTiles.add(new ScoreTriple(a.col, a.row, t.getValue()));
                        break;
                    }
                }
            }
            previewIndex = index;
            if (movesPopup != null) {
                movesPopup.populateMoves(0, true, movesTriple, index);
            }
            showScore(computeMoveScore());
            showToolbar();
            refreshBoard();
        } catch (Exception e) {
            logException(e);
        }
    }

    // ------------------------------------------------------------------ offline turns

    private void applyOfflineMove(Vector<TileView2> tiles, int score, String words) {
        String rack = currentRack();
        for (TileView2 t : tiles) {
            char c = t.blank ? '*' : t.letter;
            int at = rack.indexOf(c);
            if (at >= 0) {
                rack = rack.substring(0, at) + rack.substring(at + 1);
            }
            feed.boardTiles.add(shownLetter(t) + "," + t.row + "," + t.column + "," + (feed.getMoveNumber() + 1));
            t.locked = true;
        }
        setCurrentRack(rack);
        setCurrentRack(drawTiles(rack, RACK_SIZE));
        addScore("2".equals(feed.currentTurn), score);
        String word = words.length() > 0 ? words.split(" ")[0] : "";
        endOfflineTurn("m", word, score);
    }

    private void addScore(boolean player2, int score) {
        if (player2) {
            feed.player2Score = String.valueOf(Integer.parseInt(feed.player2Score) + score);
        } else {
            feed.player1Score = String.valueOf(Integer.parseInt(feed.player1Score) + score);
        }
    }

    /**
     * Records the turn, ends the game when a rack ran out with an empty bag or after three scoreless
     * turns in a row by each player, then hands the turn on: to the computer, to the other
     * pass-and-play player, or back to the solitaire player.
     */
    private void endOfflineTurn(String type, String word, int score) {
        boolean player2 = "2".equals(feed.currentTurn);
        feed.lastMoveType = type;
        feed.lastMoveWord = type.equals("p") ? null : word;
        feed.lastMovePoints = String.valueOf(score);
        feed.lastMovePlayer = player2 ? feed.player2Name : feed.player1Name;
        feed.setMoveNumber(feed.getMoveNumber() + 1);
        scorelessTurns = score > 0 ? 0 : scorelessTurns + 1;
        feed.tilesInBag = String.valueOf(bagLetters().length());
        String moverRack = player2 ? feed.extraData : feed.myRack;
        if (moverRack.length() == 0 && bagLetters().length() == 0) {
            finishOfflineGame(GameConstants.GameEndReason.NORMAL.getValue());
            return;
        }
        // GameEndReason.ZERO_SCORE_MOVES: 3 passes/swaps in a row by each player (3 in solitaire).
        if (scorelessTurns >= (mode.equals("SOLITAIRE") ? 3 : 6)) {
            finishOfflineGame(GameConstants.GameEndReason.ZERO_SCORE_MOVES.getValue());
            return;
        }
        if (!mode.equals("SOLITAIRE")) {
            feed.currentTurn = player2 ? "1" : "2";
            feed.currentTurnPid = feed.currentTurn;
        }
        feed.myTurn = isMyTurn();
        saveOfflineGame();
        loadBoard();
        if (mode.equals("LEX_ROBOT") && "2".equals(feed.currentTurn)) {
            computerMove();
        }
    }

    /**
     * The computer's turn, off the UI thread: RobotGame (the robot's driver) is given the bag, its
     * rack and every tile on the board, and plays at the configured level, or passes or swaps.
     */
    private void computerMove() {
        turnInfoText.setText(R.string.computer_thinking);
        new Thread(new Runnable() {
            public void run() {
                try {
                    final RobotGame robot = newRobot(feed.extraData);
                    robot.hasSwapped = robotPassed;
                    final Play play = robot.computerMove();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            applyComputerMove(robot, play);
                        }
                    });
                } catch (Exception e) {
                    logException(e);
                    // A computer that cannot move passes, so the game goes on.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            endOfflineTurn("p", null, 0);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A RobotGame for rack (upper case, '*' = blank) on the current board; its bag is this game's
     * bag plus the rack, which the Rack takes out again. boardReady tells it the board is empty.
     */
    private RobotGame newRobot(String rack) {
        PlayerConfig robotConfig = config != null ? config : new PlayerConfig();
        RobotGame robot = new RobotGame(this, new GameStore(bagLetters() + rack), robotConfig, rack.toLowerCase(), "");
        StringBuilder letters = new StringBuilder();
        for (int i = 0; feed.boardTiles != null && i < feed.boardTiles.size(); i++) {
            String[] parts = feed.boardTiles.get(i).split(",");
            if (parts.length >= 3) {
                letters.append(parts[0]).append('|').append(parts[1]).append('|').append(parts[2]).append(',');
            }
        }
        boardReady = letters.length() == 0;
        if (letters.length() > 0) {
            robot.placeLetters(letters.toString());
        }
        return robot;
    }

    /** "col,row,letter" of a generator tile (1-based squares), a blank as lower case. */
    private String tileEntry(app.game.Tile t) {
        int code = t.getLetter();
        char letter = (char) ('A' + (code & 31) - 1);
        if ((code & (1 << 5)) != 0) {
            letter = Character.toLowerCase(letter);
        }
        return (t.getPosition().getCol() - 1) + "," + (t.getPosition().getRow() - 1) + "," + letter;
    }

    private void applyComputerMove(RobotGame robot, Play play) {
        if (finished) {
            return;
        }
        robotPassed = robot.hasSwapped;
        if (play != null) {
            for (app.game.Tile t : play.getTiles()) {
                String[] e = tileEntry(t).split(",");
                feed.boardTiles.add(e[2] + "," + e[1] + "," + e[0] + "," + (feed.getMoveNumber() + 1));
            }
            // The bag is counted less the computer's rack in feed.extraData, so that rack is the
            // one left after the play (its played tiles are on the board already) before drawing.
            feed.extraData = robot.robotRack.toUpperCase();
            feed.extraData = drawTiles(feed.extraData, RACK_SIZE);
            addScore(true, play.id);
            endOfflineTurn("m", robot.lastMoveWord, play.id);
        } else if ("s".equals(robot.lastMoveType)) {
            feed.extraData = robot.robotRack.toUpperCase();
            endOfflineTurn("s", robot.lastMoveWord, 0);
        } else {
            endOfflineTurn("p", null, 0);
        }
    }

    /**
     * Ends the offline game: each player loses the points left on the own rack and gains those on
     * the other's (the scoring GameOverView takes apart again); the winner, the end reason and the
     * racks are set for GameOverView, which reads the racks of pass and play from the side of the
     * player whose turn it was.
     */
    private void finishOfflineGame(String reason) {
        finished = true;
        feed.status = "F";
        feed.endReason = reason;
        String rack2 = feed.extraData == null ? "" : feed.extraData;
        int value1 = rackValue(feed.myRack);
        int value2 = rackValue(rack2);
        int p1 = Integer.parseInt(feed.player1Score) - value1 + value2;
        int p2 = Integer.parseInt(feed.player2Score) - value2 + value1;
        if (mode.equals("SOLITAIRE")) {
            p2 = 0;
            feed.winner = feed.player1Id;
        } else if (feed.resignedUser != null && feed.resignedUser.length() > 0) {
            feed.winner = feed.resignedUser.equals(feed.player1Id) ? feed.player2Id : feed.player1Id;
        } else {
            feed.winner = p1 > p2 ? feed.player1Id : p2 > p1 ? feed.player2Id : "-1";
        }
        feed.winnerPid = feed.winner.equals(feed.player1Id) ? "1" : feed.winner.equals(feed.player2Id) ? "2" : "-1";
        feed.player1Score = String.valueOf(p1);
        feed.player2Score = String.valueOf(p2);
        feed.opponentRack = rack2;
        if (mode.equals("PASS_N_PLAY") && "2".equals(feed.currentTurnPid)) {
            feed.opponentRack = feed.myRack;
            feed.myRack = rack2;
        }
        feed.myTurn = false;
        prefs.setQuickPlayGameData(null);
        loadBoard();
    }

    private int rackValue(String rack) {
        int sum = 0;
        for (int i = 0; rack != null && i < rack.length(); i++) {
            sum += rack.charAt(i) == '*' ? 0 : appStorage.getSyncer().getLetterPoints(rack.charAt(i));
        }
        return sum;
    }

    private void showGameOver() {
        if (gameOverPanel != null) {
            return;
        }
        GameOverView view = new GameOverView(this, mode, isOffline(), mode.equals("SOLITAIRE"), false);
        gameOverPanel = view.createGameOverView();
        view.setListener(new GameOverView.ActionListener() {
            public void onButtonClick(int buttonId) {
                if (buttonId == R.id.btnRematch && isOffline()) {
                    boardContainer.removeView(gameOverPanel);
                    gameOverPanel = null;
                    finished = false;
                    scorelessTurns = 0;
                    feed = new GameData2(GameBoardActivity.this);
                    appStorage.setDownloader(feed);
                    newOfflineGame();
                    loadBoard();
                } else if (buttonId == R.id.btnRematch) {
                    // the new-game request of the code's other paths, against the seat after mine (the opponent)
                    GameData game = appStorage.getDataStore().firstGame;
                    createGameOnServer(new ChatMessage(game.players.get(game.getMyPlayerNumber() % game.players.size()).getId(),
                            game.isActive() ? GameConstants.ScreenTarget.STC_EG : GameConstants.ScreenTarget.STC_FB), null);
                } else if (buttonId == R.id.btnAnalyze) {
                    analyzeGame(appStorage.getDataStore().firstGame);
                } else if (buttonId == R.id.btnClose) {
                    boardContainer.removeView(gameOverPanel);
                } else {
                    leaveBoard();
                }
            }
        });
        if (gameOverPanel != null) {
            boardContainer.addView(gameOverPanel, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Analyze of a finished turn game, as the archive's handler does it: the server counts the games
     * left to analyse; with none left the ten-game purchase is offered, and its success analyses the
     * game. An analysed game shows its tiles in the analysis colour.
     */
    private void analyzeGame(final GameData game) {
        final GameAnalyzer analyzer = new GameAnalyzer(this, new GameAnalyzer.AnalyzeListener() {
            public void onUnsupported(GameData g) {
                appStorage.getAdListener().purchaseAnalyzeTenGames();
            }

            public void onAnalyzed(GameData g) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        analysed = true;
                        boardContainer.removeView(gameOverPanel);
                        loadBoard();
                    }
                });
            }
        });
        appStorage.getAdListener().setActivity(this);
        appStorage.getAdListener().setListener(new BillingManager.PurchaseCallback() {
            public void onSuccess(String data) {
                analyzer.analyzeTransaction(game);
            }

            public void onFailure() {
                prefs.playSound(GameConstants.moveTimeout);
                showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
            }
        });
        analyzer.analyzeGame(game);
    }

    // ------------------------------------------------------------------ turn games (server)

    /**
     * Posts a move, pass, swap or resign of a turn game, with the email game's gamepost endpoints
     * (authuser/authsecret) or the FB game's gamepost action (fb_sig_*), then reloads the game
     * feed. action is move, pass, swap or resign; move holds "row,col,letter" entries and swap the
     * letters given back ('*' = blank).
     */
    private void sendTurnAction(final String action, final JSONArray move, final String swap) {
        showLoadingDialog();
        new Thread(new Runnable() {
            public void run() {
                try {
                    final GameData data = appStorage.getDataStore().firstGame;
                    JSONObject params = new JSONObject();
                    String url;
                    params.put("gid", feed.gameId);
                    params.put("pid", data.getPlayerPosition(data.getUserId()));
                    params.put("ver", GameConstants.defaultScoreText);
                    params.put("device", "AP");
                    if (move != null) {
                        params.put("move", move);
                    }
                    if (swap != null) {
                        params.put("tiles", swap);
                    }
                    if (data.isActive()) {
                        params.put("authuser", prefs.getUserName());
                        params.put("authsecret", prefs.getUserPwd());
                        url = EMAIL_GAMEPOST + action + "/";
                    } else {
                        params.put("fb_sig_user", SessionManager.getInstance(GameBoardActivity.this).getUser().getUserId());
                        params.put("fb_sig_session_key", SessionManager.getInstance(GameBoardActivity.this).getUser().getSessionKey());
                        params.put("userkey", data.getPlayerExtra(SessionManager.getInstance(GameBoardActivity.this).getUser().getUserId()));
                        params.put("action", action.toUpperCase());
                        url = FB_GAMEPOST;
                    }
                    JSONObject response = HttpClient.post(false, url, params);
                    hideLoadingDialogOnUi();
                    if (response == null || !response.optString("check").equalsIgnoreCase("SUCCESS")) {
                        prefs.playSound(GameConstants.moveTimeout);
                        showErrorDialog(R.string.d_oops, response != null && response.optString("message").length() > 0
                                ? response.optString("message") : getString(R.string.network_err_msg));
                        return;
                    }
                    appStorage.setRfcMode(data.isActive() ? GameConstants.ConnectionChannel.RFC_EG : GameConstants.ConnectionChannel.RFC_FB);
                    ActivityRouter.getInstance().setResumed(true); // the games list reloads on return
                    reloadGame();
                } catch (Exception e) {
                    hideLoadingDialogOnUi();
                    logException(e);
                    prefs.playSound(GameConstants.moveTimeout);
                    showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
                }
            }
        }).start();
    }

    /** Loads the turn game's feed again and redraws the board. */
    private void reloadGame() {
        feed.refreshGame(appStorage.getDataStore().firstGame, false, new GameData2.CompletionListener() {
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        finished = feed.status != null && feed.status.equalsIgnoreCase("F");
                        loadBoard();
                    }
                });
            }
        });
    }

    /**
     * A push for a turn game (routed by ActivityRouter): the board reloads when it is about this
     * game, and the message is shown; the games list reloads on return.
     */
    public void onInviteResponse(final String gid, final boolean success, final String text, final String tag) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (text != null && text.length() > 0) {
                    Toast.makeText(GameBoardActivity.this, text, Toast.LENGTH_LONG).show();
                }
                ActivityRouter.getInstance().setResumed(true); // the games list reloads on return (restoreGameState)
                if (!isOffline() && feed != null && gid != null && gid.equals(feed.gameId)) {
                    reloadGame();
                }
            }
        });
    }

    // ------------------------------------------------------------------ lifecycle

    /** Started again while open (REORDER_TO_FRONT): shows the game the starter chose now. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The board is drawn anew for the game brought (its own layout); the games list recycles
        // the render cache of an open board before it brings the board back.
        boardLayout.removeAllViews();
        rackLayout.removeAllViews();
        initBoard();
        if (gameOverPanel != null) {
            boardContainer.removeView(gameOverPanel);
            gameOverPanel = null;
        }
        scorelessTurns = 0;
        analysed = false;
        startGame();
    }

    /** A game made from here (Rematch, through MainActivity.startGame) is shown as a board started again shows it. */
    @Override
    public void ensureGameManager() {
        runOnUiThread(new Runnable() {
            public void run() {
                onNewIntent(getIntent());
            }
        });
    }

    private void leaveBoard() {
        GameConstants.isPurchased = true; // the board was left: GamesListActivity.restoreGameState updates the list
        saveOfflineGame();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveBoard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityRouter.getInstance().setActivity(this);
    }

    @Override
    protected void onPause() {
        ActivityRouter.getInstance().setActivity(null);
        saveOfflineGame();
        super.onPause();
    }
}
