/*
 * Runs the live two-player board screen. It draws a 15 by 15 board from a one-letter-per-cell type
 * code and shows a rack of up to eight tile views. The player can place, recall, shuffle and sort
 * tiles, and the pending move is scored and checked locally. Moves, passes, swaps, resigns,
 * deletes and rematch requests go out as JSON objects through PlayLiveConnection, and server
 * events come back through the ChatSocketListener set in registerGameCallbacks, which redraws
 * tiles, scores, clocks and buttons. Cells, board tile views and rack views live in the shared
 * BoardGraphics from appStorage, while placedTiles lists this turn's coordinates, so both must
 * change together. Zoom switches between boardBitmap at level 1 and the double-size altBoardBitmap
 * at level 2, and pan totals are kept so zooming out can scroll back.
 */
package com.mirenor.playlive;

import com.mirenor.Mirenor.SwapDialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.playlive.board.BoardGraphics;
import app.playlive.board.Coordinate;
import app.playlive.board.DictionaryDialog;
import app.playlive.board.RackTile;
import app.playlive.board.ScoreCalculator;
import app.playlive.board.Tile;
import app.common.GameConstants;
import app.dialog.BingoShowDialog;
import app.dialog.TutorialTip;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StatsSelectionDialog;
import com.mirenor.Mirenor.TwoLetterWordsDialog;
import com.mirenor.ads.BannerAdManager;
import com.mirenor.ads.InterstitialAdManager;
import java.util.Timer;
import java.util.Vector;
import android.graphics.Rect;
import android.util.TypedValue;
import app.playlive.board.BoardSquare;
import app.common.TrackingAction;
import app.common.TrackingSection;
import org.json.JSONArray;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import app.playlive.board.PlayerAccount;
import app.common.TrackingScreen;
import app.dialog.HostGameJoinView;
import app.game.Dictionary;
import java.util.Arrays;
import android.content.DialogInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import org.json.JSONObject;
import com.mirenor.Mirenor.PlayliveTicketDetailsActivity;
import android.graphics.Matrix;
import android.view.View.OnTouchListener;
import billing.BillingManager;
import com.mirenor.Mirenor.StatisticsActivity;
import com.mirenor.ads.RewardedAds;
import app.game2.FriendManager;
import app.game2.SessionManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import com.google.android.material.snackbar.Snackbar;
import app.game2.ActivityRouter;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import java.util.TimerTask;

public class GameBoardLiveActivity extends MainActivity {
    /**
     * Upper limits for the normalised zoom focus: panBoard rejects a pan that would push the
     * stored focus past them, and centerOnTile multiplies its fractions by them.
     */
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    private Vector<String> wordList;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * The single countdown that drives both clock bars; startTurnTimer cancels and replaces it,
     * and releaseCallbacks cancels it.
     */
    CountDownTimer turnTimer;
    private String previousMessage = null;
    /**
     * Clock settings as strings, with gameDuration in seconds; startActiveGame copies them from
     * the game so requestRematch can send the same values for a new game.
     */
    private String gameDuration = "300";
    private String timeIncrement = "0";
    private TextView hiddenLabel = null;
    private TextView middleLabel = null;
    private TextView bottomLabel = null;
    private TextView hintText1 = null;
    private TextView preMoveText = null;
    private TextView hintText3 = null;
    private TextView localPlayerName = null;
    private TextView opponentName = null;
    private TextView localScoreText = null;
    private TextView opponentScoreText = null;
    private TextView localTimeText = null;
    private TextView opponentTimeText = null;
    private TextView chatCountText = null;
    /**
     * Zoom focus as fractions of the board width (boardScale) and height (boardScale2); toggleZoom
     * uses them as the ScaleAnimation pivot and panBoard moves them.
     */
    private float boardScale = 0.0F;
    private float boardScale2 = 0.0F;
    /**
     * Running pan totals in pixels while zoomed: dragOffsetY holds the horizontal total and
     * dragSlot the vertical one, through setPendingScore and setPendingBonus; zooming out scrolls
     * the image back by their negatives.
     */
    private int dragOffsetY = 0;
    private int dragSlot = 0;
    /**
     * Either 1 or 2; toggleZoom flips it, and only level 2 allows panning and uses altBoardBitmap.
     */
    private int zoomLevel = 1;
    private int zoomStep = 1;
    /**
     * Cell width in pixels, first computed in initViews; setDoubledBoardSize then doubles it, so
     * after initGameBoard it holds the level-2 cell width that drawTile renders tiles at.
     */
    private int boardSize = 0;
    /**
     * Width of the level-1 board: 15 cells plus 16 one-pixel grid lines, for example 70 * 15 + 16
     * = 1066.
     */
    private int boardPixelSize = 0;
    private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleDetector = null;
    private View.OnTouchListener boardTouchListener = new BoardTouchListener();
    public RelativeLayout boardLayout2 = null;
    public RelativeLayout rackLayout = null;
    public RelativeLayout boardLayout = null;
    public RelativeLayout rackLayout2 = null;
    public RelativeLayout tileRackLayout = null;
    public RelativeLayout scoreLayout = null;
    public RelativeLayout bottomBar2 = null;
    public RelativeLayout gameboardContainer = null;
    public RelativeLayout boardContainerLayout = null;
    public RelativeLayout popupContainer = null;
    public RelativeLayout overlayLayout = null;
    public RelativeLayout topPanel = null;
    public RelativeLayout bottomPanel = null;
    public RelativeLayout endSectionLayout = null;
    public ViewGroup boardContainer = null;
    private ImageView boardImage = null;
    private ImageView chatIcon = null;
    private ImageView backIcon = null;
    private ImageView recallIcon = null;
    private ImageView playMoveIcon = null;
    private ImageView playButtonImage = null;
    private ImageView dividerLine = null;
    private ImageView swapTilesIcon = null;
    private final Handler handler = new Handler();
    private Bitmap centerBitmap = null;
    private Bitmap letterDoubleBitmap = null;
    private Bitmap letterTripleBitmap = null;
    private Bitmap wordDoubleBitmap = null;
    private Bitmap wordTripleBitmap = null;
    private Bitmap sourceBitmap = null;
    /**
     * One character per cell in row-major order, read at row * 15 + column: drawBoard and
     * accumulateWordScore treat L and B as double and triple letter squares, P and R as double and
     * triple word squares, and C as the centre.
     */
    public String boardLayoutCode = "RWWLWWWRWWWLWWRWWPWWWLWLWWWPWWWPWWWBWWWBWWWPWLWWWPWWWWWPWWWLWWWPWWWWWWWPWWWWWBWWWLWLWWWBWWWLWWWLWWWLWWWLWRWWWWWWCWWWWWWRWLWWWLWWWLWWWLWWWBWWWLWLWWWBWWWWWPWWWWWWWPWWWLWWWPWWWWWPWWWLWPWWWBWWWBWWWPWWWPWWWLWLWWWPWWRWWLWWWRWWWLWWR";
    /**
     * Level-1 board image; altBoardBitmap is the same board at double size for level 2, and either
     * may be recycled and rebuilt by drawBoardBitmap.
     */
    public Bitmap boardBitmap = null;
    public Bitmap altBoardBitmap = null;
    private Paint paint = null;
    /**
     * boardCanvas draws into boardBitmap and overlayCanvas into altBoardBitmap; drawBoard and
     * drawTileCell paint the same cell on both so the two zoom levels stay in step.
     */
    private Canvas boardCanvas = null;
    private Canvas overlayCanvas = null;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 2);
    public CharSequence[] messageItems = null;
    /**
     * Coordinates of the tiles placed this turn, in placement order; each holds row, column and
     * the tile's value as its index. Methods that move tiles must update it along with
     * BoardGraphics.
     */
    public Vector<Coordinate> placedTiles = null;
    /**
     * Target cell as {row, column} for placeTileOnBoard; findOpenCellInLine writes it.
     */
    public int[] boardOffset = new int[2];
    public boolean isLoading = false;
    public boolean gameStarting = false;
    /**
     * Read only by startTurnIfNeeded, which starts the low-time warning sound only when this is
     * true.
     */
    public boolean boardDirty = false;
    /**
     * Scoring accumulators shared between computeMoveScore and the recursive accumulateWordScore;
     * computeMoveScore resets all of them before each run.
     */
    private int wordMultiplier = 1;
    private int lastTileCount = 0;
    private int bonusScore = 0;
    private int adjacentCheckCount = 0;
    private int boardRow = 0;
    private int boardColumn = 0;
    private LinearLayout rackLeftPadding = null;
    private LinearLayout rackRightPadding = null;
    private LinearLayout rowLayout1 = null;
    private LinearLayout bottomBar = null;
    private LinearLayout playerSlot2 = null;
    private LinearLayout playerSlot3 = null;
    private LinearLayout playerSlot4 = null;
    private LinearLayout adContainer = null;
    private LinearLayout boardButtonContainer = null;
    private LinearLayout rowLayout7 = null;
    private LinearLayout recallButton = null;
    private LinearLayout hiddenLayout = null;
    private LinearLayout rowLayout9 = null;
    private LinearLayout passButton = null;
    private LinearLayout playMoveButton = null;
    private LinearLayout preMoveButton = null;
    /**
     * Pixel gap between rack tiles, set in initViews to scaleWidthPx(1) and used by the rack width
     * and centring formulas.
     */
    public int tileGap = 0;
    /**
     * One animation slot per rack position; showRack uses fadeAnimations, sortRack and shiftTiles
     * use slideAnimations.
     */
    private AlphaAnimation[] fadeAnimations = new AlphaAnimation[8];
    private LockableScrollView boardScroll = null;
    private BannerAdManager adManager = null;
    private boolean isLandscape = false;
    private boolean dataLoaded = false;
    private ProgressBar localTimeBar = null;
    private ProgressBar opponentTimeBar = null;
    ChatDialog progressDialog = null;
    private ScoreCalculator boardHelper = null;
    private boolean isBoardVisible = true;
    /**
     * Pool of 100 score labels made in initGameBoard; addScoreView takes the first one not shown,
     * and clearScoreViews returns them all.
     */
    private Vector<RackTile> effectViews = null;
    private TutorialTip chatWindow = null;
    private boolean isChatOpen = false;
    private ViewTreeObserver drawObserver = null;
    private ViewTreeObserver boardLayoutObserver = null;
    private AlertDialog.Builder confirmDialogBuilder = null;
    private AlertDialog alertDialog = null;
    private AlertDialog.Builder confirmDialogBuilder2 = null;
    private StatsSelectionDialog finishDialog = null;
    DictionaryDialog errorDialog2 = null;
    TwoLetterWordsDialog gameMenuDialog = null;
    FeedbackDialog moveHistory = null;
    SwapDialog progressDialog2 = null;
    private BingoShowDialog boardState = null;
    private StringBuilder messageBuilder = null;
    private Animation fadeAnimation = null;
    /**
     * Schedules GestureReenableTask 700 ms after a zoom, so one pinch or double tap cannot toggle
     * the zoom twice.
     */
    private Timer refreshTimer = null;
    /**
     * Gate for zoom and pan gestures; zoom handlers clear it until GestureReenableTask sets it
     * again, and onPause and onResume also switch it.
     */
    public boolean isActive = true;
    /**
     * Id of the pointer whose position is the pinch focus, or -1 when no finger is down.
     */
    private int activePointerId = -1;
    private String gameId = null;
    private String logText = null;
    private TranslateAnimation[] slideAnimations = new TranslateAnimation[8];
    /**
     * Set by sendResignGame and sendDeleteGame; onClose then leaves the screen instead of
     * refreshing, and onUpdate clears it.
     */
    boolean awaitingResponse = false;
    private AlertDialog.Builder errorDialogBuilder = null;
    private String lastMessage = "";
    private Bitmap tileBitmap = null;
    private AlertDialog.Builder exitDialogBuilder = null;
    /**
     * Output of computeCrossLimits: index 0 is 1 to shift tiles left or 2 to shift them right,
     * index 1 is the free slot the shift ends at.
     */
    private int[] lastTouchPoint = {-1, -1};
    /**
     * Row and column picked by updateBestScore, or -1 when placedTiles is empty.
     */
    private int[] bestScores = {-1, -1};
    private InterstitialAdManager adConfig = null;
    GameOverView gameMenuView = null;
    AlertDialog connectionDialog = null;
    /**
     * True while a pre-move is armed: togglePreMove flips it, and applyGameUpdate submits the
     * pending move and clears it once it becomes this player's turn.
     */
    private boolean isPaused = false;
    boolean isRematchPending = false;


    private String titleText = null;
    private TextView optionText = null;

    private int tileSize = 0;
    private String extraText = null;
    SwapDialog swapDialog = null;
    private BingoShowDialog bingoDialogView = null;

	private String gameTag = null;
    private enum SortMode { SHUFFLE, SPECIAL_SORT, ATOZ_SORT };

    private Vector<String> savedBoardState;

    private String pendingText = null;

    // Gesture detector
    private GestureDetector gestureDetector3 = null;

    // Touch listener
    private View.OnTouchListener touchListener = new BoardTouchListener();

    private LinearLayout controlsLayout = null;

    private float cellSize;

    // Error Text
    private String errorText = null;
    private BingoShowDialog bingoDialog = null;

    private Vector<String> optionLabels2;
    private String selectedWord = null;
    CountDownTimer timer;
    private String candidateWord = null;
    private int scrollXOffset = 0;
    private int scrollYOffset = 0;
    private int tileCount = 0;
    public boolean isFirstLoad = true;

	private String statusText = null;
	/**
	 * Position of the tracked pointer on the board image: pinchFocusX is x and cellSize is y;
	 * GameScaleListener divides them by the image size to get the zoom focus.
	 */
	private float pinchFocusX;
	
	private ScaleGestureDetector gestureScaleDetector = null;

    /**
     * Hands the URL to whichever app handles ACTION_VIEW.
     */
    private void openUrl(String url) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    /**
     * Restarts the clock display for the player to move: both bars go grey, then a one-second
     * CountDownTimer recolours and fills the bar of whoever's turn it is with a mm:ss label. Runs
     * on the UI thread because it touches views.
     */
    private void startTurnTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancelled before it is replaced so two timers never update the same bars.
                    if (turnTimer != null) {
                        turnTimer.cancel();
                        turnTimer = null;
                    }
                    LayerDrawable layer = (LayerDrawable) localTimeBar.getProgressDrawable();
                    LayerDrawable layer2 = (LayerDrawable) opponentTimeBar.getProgressDrawable();
                    final Drawable bar = layer.getDrawable(1);
                    final Drawable bar2 = layer2.getDrawable(1);
                    // Both bars start grey; the first tick recolours only the bar of the player to
                    // move.
                    bar.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_inactive), PorterDuff.Mode.SRC_IN);
                    bar2.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_inactive), PorterDuff.Mode.SRC_IN);
                    GameState game = appStorage.getReporter();
                    // No timer for a missing or finished game ("F"), so both bars stay grey.
                    if (game == null || game.gameStatus.equalsIgnoreCase("F"))
                        return;
                    long time_remaining = 0;
                    // If the current turn's player is missing from the map, the remaining time
                    // stays 0; a value that is not a number throws and is logged, leaving no
                    // timer.
                    if (game.players.containsKey(game.currentTurn)) {
                        time_remaining = Integer.parseInt(game.players.get(game.currentTurn).getTimeRemaining());
                        // Subtract the time already spent on this turn, only once
                        if (game.canPlay) {
                            // canPlay is cleared here so later restarts, such as from onHistory,
                            // do not subtract the elapsed time a second time;
                            // onConfigurationChanged sets it again.
                            game.canPlay = false;
                            long system_time = System.currentTimeMillis() / 1000;
                            // Both values are in seconds: with 120 s remaining and lastUpdate 30 s
                            // ago the timer starts at 90 s.
                            long turn_time_elapsed = system_time - Integer.parseInt(game.lastUpdate);
                            time_remaining -= turn_time_elapsed;
                        }
                    }
                    long time_remaining_mills = time_remaining * 1000;
                    // Ticks every second; onFinish does nothing, so the labels keep the last
                    // tick's value.
                    turnTimer = new CountDownTimer(time_remaining_mills, 1000) {
                        @Override
                        public void onFinish() {}

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The cast applies to millisUntilFinished before the division, so
                            // 59999 ms shows as 59 s.
                            int time_seconds = (int) millisUntilFinished / 1000;
                            // Share of the whole game clock: 150 s left of a 300 s game fills the
                            // bar to 50.
                            int percentage = time_seconds * 100 / Integer.parseInt(game.duration);
                            int minutes = time_seconds / 60;
                            int seconds = time_seconds - minutes * 60;
                            // Zero-padded mm:ss, so 65 s becomes "01:05".
                            String time_remaining2 = (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
                            // The state is read again on every tick, so a change of turn moves the
                            // update to the other bar without a new timer.
                            GameState currentGame = appStorage.getReporter();
                            if (currentGame != null) {
                                if (currentGame.isMyTurn) {
                                    // At 15 s or less the bar turns to the low-time colour and
                                    // startTurnIfNeeded may start the warning sound; under 60 s
                                    // only the colour changes.
                                    if (time_seconds <= 15) {
                                        bar.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_less_time), PorterDuff.Mode.SRC_IN);
                                        startTurnIfNeeded();
                                    }
                                    else if (time_seconds < 60) {
                                        bar.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_less_time), PorterDuff.Mode.SRC_IN);
                                    }
                                    else
                                        bar.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_active), PorterDuff.Mode.SRC_IN);
                                    localTimeBar.setProgress(percentage);
                                    localTimeText.setText(time_remaining2);
                                }
                                else {
                                    // The warning sound is stopped on every opponent tick, so it
                                    // never runs while the opponent is on the clock.
                                    prefs.stopTimeWarningSound();
                                    if (time_seconds < 60) {
                                        bar2.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_less_time), PorterDuff.Mode.SRC_IN);
                                    }
                                    else
                                        bar2.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_active), PorterDuff.Mode.SRC_IN);
                                    opponentTimeBar.setProgress(percentage);
                                    opponentTimeText.setText(time_remaining2);
                                }
                            }
                        }
                    };
                    // Started here on the UI thread.
                    turnTimer.start();
                }
                catch(Exception e) {MainActivity.logException(e);}
            }
        });
    }


    /**
     * Builds the board from scratch: sizes the views, resets placedTiles and rules, decodes the
     * square images, draws both board bitmaps and the empty board, sizes the rack and fills the
     * score-label pool. initViews must have run first, since it sets boardSize and the view
     * fields.
     */
    private void initGameBoard() {
        // Posts the sizing work to the UI thread; when already on it, the work runs right away.
        applyLayoutSizes();
        // A fresh list, so coordinates from any earlier board are dropped.
        placedTiles = new Vector<Coordinate>();
        appStorage.setRules(new ScrabbleRules(this, null, null));
        // An existing BoardGraphics is kept, but setBoardSize below recreates every BoardSquare in
        // it, dropping the tiles the old cells held.
        if(appStorage.getBoardGraphics() == null) {
            appStorage.setBoard(new BoardGraphics(this));
        }
        this.centerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_plus);
        // Kept as a mutable ARGB_8888 copy; board and tile bitmaps are scaled from it.
        this.sourceBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l0l).copy(Bitmap.Config.ARGB_8888, true);
        // The bonus-square images are decoded only when this config flag is on, in night or day
        // variants depending on the theme.
        if (appStorage.getConfig().isDarkMode()) {
            if (this.isDarkThemeEnabled()) {
                this.letterDoubleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l2l_night);
                this.letterTripleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l3l_night);
                this.wordDoubleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l2w_night);
                this.wordTripleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l3w_night);
            }
            else {
                this.letterDoubleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l2l);
                this.letterTripleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l3l);
                this.wordDoubleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l2w);
                this.wordTripleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l3w);
            }
        }
        // Shared paint for grid and square colours; drawTile later replaces this field with its
        // own Paint.
        this.paint = new Paint();
        this.paint.setTextScaleX(1.0f);
        this.paint.setAntiAlias(true);
        this.paint.setFakeBoldText(true);
        // Order matters: setBoardSize creates the BoardSquare objects with level-1 bounds, then
        // setDoubledBoardSize doubles boardSize and adds the level-2 hit bounds to those same
        // squares.
        this.setBoardSize(this.boardSize, true);
        this.setDoubledBoardSize(this.boardSize, false);
        // Paints the empty squares on both canvases and shows the bitmap for the current zoom
        // level.
        this.drawBoard(this.getZoomLevel());
        GameConstants.density = scaleDensityPx(20);
        GameConstants.scaledDensity = scaleDensityPx(30);
        // Rack width: eight tiles of maxWordLength pixels plus either a scaled 8 or a fixed 34
        // pixels; its height is one tile.
        this.rackLayout.getLayoutParams().width = GameConstants.maxWordLength * 8 + (GameConstants.useScaledPadding ? this.scaleWidthPx(8) : 34);
        this.rackLayout.getLayoutParams().height = GameConstants.maxWordLength;
        // The height watcher is set up only when scrolling is not locked and auto-scroll is on,
        // either by preference or forced.
        if (!this.prefs.isScrollLocked() && (this.prefs.isAutoScroll() || GameConstants.forceAutoScroll)) {
            this.watchBoardHeight(this.boardScroll.getHeight());
        }
        // Passes the rack gap to the shared BoardGraphics layout.
        appStorage.getBoardGraphics().layout(this.tileGap);
        this.effectViews = new Vector<RackTile>();
        // At most 100 score labels can be shown at once; addScoreView does nothing when all are in
        // use.
        for (int i = 0; i < 100; ++i) {
            this.effectViews.add(new RackTile(this));
        }
    }

    /**
     * Keeps a global layout listener on the board container that turns the auto-scroll preference
     * on once the container grows more than twice scaleWidthPx(25) beyond n. For example, with n =
     * 1000 and scaleWidthPx(25) = 50, a height over 1100 sets it.
     */
    private void watchBoardHeight(final int n) {
        (this.boardLayoutObserver = this.boardContainer.getViewTreeObserver()).addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered, so this check runs on every layout pass.
                if (boardContainer.getHeight() - n > scaleWidthPx(25) * 2) {
                    prefs.setAutoScroll(true);
                }
            }
        });
    }

    /**
     * Looks up the views of the current layout, sends their clicks to onClick, and works out the
     * cell size, board size and rack tile width from the GameConstants screen size. It must run
     * after inflateLayout and before initGameBoard.
     */
    private void initViews() {
        boardScroll = (LockableScrollView) findViewById(R.id.gamebrd_scroll);
        boardScroll.setVerticalFadingEdgeEnabled(false);
        tileRackLayout = (RelativeLayout) findViewById(R.id.gmbheading);
        tileRackLayout.setOnClickListener(this);
        rackLeftPadding = (LinearLayout) findViewById(R.id.llUser1Main);
        rackRightPadding = (LinearLayout) findViewById(R.id.llUser2Main);
        localTimeBar = (ProgressBar) findViewById(R.id.pbUser1);
        opponentTimeBar = (ProgressBar) findViewById(R.id.pbUser2);
        // The opponent's bar is rotated 180 degrees so it empties from the other side.
        opponentTimeBar.setRotation(180f);
        localTimeBar.setProgress(100);
        opponentTimeBar.setProgress(100);
        localPlayerName = (TextView) findViewById(R.id.tvUser1);
        opponentName = (TextView) findViewById(R.id.tvUser2);
        localScoreText = (TextView) findViewById(R.id.tvUser1Score);
        opponentScoreText = (TextView) findViewById(R.id.tvUser2Score);
        localTimeText = (TextView) findViewById(R.id.tvTimer1);
        opponentTimeText = (TextView) findViewById(R.id.tvTimer2);
        chatCountText = (TextView) findViewById(R.id.tvChatCount);
        backIcon = (ImageView) findViewById(R.id.board_menuButton);
        backIcon.setOnClickListener(this);
        chatIcon = (ImageView) findViewById(R.id.ChatBtn);
        chatIcon.setOnClickListener(this);
        hiddenLabel = (TextView) findViewById(R.id.tvScoreInfo);
        middleLabel = (TextView) findViewById(R.id.turninfo_txt1);
        bottomLabel = (TextView) findViewById(R.id.turninfo_txt2);
        rowLayout1 = (LinearLayout) findViewById(R.id.llTurnInfo);
        boardContainer = (ViewGroup) findViewById(R.id.gbscrlyot);
        boardLayout = (RelativeLayout) findViewById(R.id.gbbrdlyot1);
        // Only the landscape layout has these panels, so they stay null in portrait.
        if(isLandscape) {
            topPanel = (RelativeLayout) findViewById(R.id.rl_all_container);
            bottomPanel = (RelativeLayout) findViewById(R.id.rl_others);
            endSectionLayout = (RelativeLayout) findViewById(R.id.rl_end_section);
        }
        // On 4:3 screens the board takes 80% of the width in portrait or 90% in landscape;
        // otherwise the full width minus the 16 grid lines is split over 15 cells, so a width of
        // 1080 gives (1080 - 16) / 15 = 70.
        if(isFourByThreeScreen()) {
            if(!isLandscape)
                boardSize = (int) (((GameConstants.thumbnailWidth * 0.8) - 16) / 15);
            else
                boardSize = (int) (((GameConstants.thumbnailWidth * 0.9) - 16) / 15);
        } else {
            boardSize = (GameConstants.thumbnailWidth - 16) / 15;
        }
        // Full board width including the grid lines, 1066 for 70-pixel cells.
        boardPixelSize = boardSize * 15 + 16;
        // drawTile sizes its letters from this value.
        GameConstants.maxNameLength = boardSize;
        GameConstants.cellPadding = scaleWidthPx(6);
        tileGap = scaleWidthPx(1);
        // Rack tile width: landscape splits what is left of thumbnailHeight beside the board over
        // eight tiles and seven gaps; portrait splits the width minus two outer gaps. With width
        // 1080, tileGap 2 and gap 8, (1080 - 14 - 16) / 8 = 131.
        if(isLandscape) {
            int total_width = GameConstants.thumbnailHeight;
            GameConstants.maxWordLength = (total_width - boardPixelSize - tileGap * 7) / 8;
        } else {
            int gap = scaleWidthPx(4);
            GameConstants.maxWordLength = (GameConstants.thumbnailWidth - tileGap * 7 - (gap*2))/8;
        }
        // The board image sits inside boardLayout2, inside scoreLayout, inside boardLayout, each
        // boardPixelSize square; tile and score views are added to boardLayout on top of it.
        scoreLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams scoreLayoutlp = new RelativeLayout.LayoutParams(boardPixelSize, boardPixelSize);
        scoreLayout.setLayoutParams(scoreLayoutlp);
        boardLayout2 = new RelativeLayout(this);
        RelativeLayout.LayoutParams boardlayout2lp = new RelativeLayout.LayoutParams(boardPixelSize, boardPixelSize);
        boardLayout2.setLayoutParams(boardlayout2lp);
        boardImage = new ImageView(this);
        boardLayout2.addView(boardImage);
        scoreLayout.addView(boardLayout2);
        boardLayout.addView(scoreLayout);
        // Touches on the board image feed the pinch tracker and the gesture detector made in
        // onCreate.
        this.boardImage.setOnTouchListener(getTouchListener());
        this.bottomBar2 = (RelativeLayout) findViewById(R.id.rlRackContainer);
        this.rackLayout = (RelativeLayout) findViewById(R.id.gbrcklyot);
        this.dividerLine = (ImageView) findViewById(R.id.ivShadow);
        this.gameboardContainer = (RelativeLayout) findViewById(R.id.btn_layout);
        this.boardButtonContainer = (LinearLayout) findViewById(R.id.llGameBoardBtnCintainer);
        this.bottomBar = (LinearLayout) findViewById(R.id.ivGameBoardTab1);
        this.playerSlot2 = (LinearLayout) findViewById(R.id.ivGameBoardTab2);
        this.playerSlot3 = (LinearLayout) findViewById(R.id.ivGameBoardTab3);
        this.playerSlot4 = (LinearLayout) findViewById(R.id.ivGameBoardTab4);
        this.playerSlot4.setOnClickListener(this);
        this.rowLayout7 = (LinearLayout) this.findViewById(R.id.shuffleBtn);
        this.rowLayout7.setOnClickListener(this);
        this.passButton = (LinearLayout) this.findViewById(R.id.passTurnButton);
        this.passButton.setOnClickListener(this);
        this.rowLayout9 = (LinearLayout) this.findViewById(R.id.swapTilesBtn);
        this.rowLayout9.setOnClickListener(this);
        this.playMoveButton = (LinearLayout) this.findViewById(R.id.playMoveBtn);
        this.playMoveButton.setOnClickListener(this);
        this.preMoveButton = (LinearLayout) this.findViewById(R.id.preMoveBtn);
        this.preMoveButton.setOnClickListener(this);
        this.recallButton = (LinearLayout) this.findViewById(R.id.recallTilesBtn);
        this.recallButton.setOnClickListener(this);
        this.recallIcon = (ImageView) this.findViewById(R.id.optionGameBtn);
        this.recallIcon.setOnClickListener(this);
        this.hiddenLayout = (LinearLayout) this.findViewById(R.id.rematchBtn);
        this.hiddenLayout.setOnClickListener(this);
        this.adContainer = (LinearLayout) this.findViewById(R.id.llGameBoardAdTab);
        // Gone, so the ad tab takes no space.
        this.adContainer.setVisibility(View.GONE);
        this.popupContainer = (RelativeLayout) this.findViewById(R.id.rlGameOver);
        // The pinch detector exists only when supportsAds() is true; BoardTouchListener checks the
        // same condition before using it.
        if(supportsAds()) {
            gestureScaleDetector = new ScaleGestureDetector(this, new GameScaleListener());
        }
        // Tapping the bottom dialog area hides it (see onClick).
        rootLayout = (RelativeLayout)findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
    }

    // Moves every unlocked tile on the board back into the first free rack slots.
    private void returnTilesToRack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 15 is both the board size and the column value BoardTile gets for a rack slot,
                // the same marker sortRack and shiftTiles use.
                final int border = 15;
                BoardGraphics match = appStorage.getBoardGraphics();
                // Counts the rack slots filled so far; each search starts here, and slots already
                // filled are non-null, so they are skipped.
                int slot = 0;
                for(int row=0; row < border; row++) {
                    for(int col=0; col < border; col++) {
                        Tile tile = match.cells[row][col].getTile();
                        // Locked tiles belong to earlier moves and stay on the board.
                        if(tile != null && !tile.locked) {
                            BoardTile tileView = match.placedTiles[row][col];
                            if(tileView != null) {
                                boardLayout.removeView(tileView);
                                // The tile view's cached image is freed before the view is
                                // dropped.
                                tileView.recycleCache();
                                match.placedTiles[row][col] = null;
                                match.cells[row][col].setTile(null);
                                // Keeps placedTiles in step with the cell just cleared.
                                removePendingTile(row, col);
                                for(int j=slot; j < 8; j++) {
                                    if(appStorage.getBoardGraphics().rackTiles[j] == null) {
                                        slot++;
                                        // A new rack view is made from the tile's letter; the
                                        // board view is not reused.
                                        BoardTile newTileView = new BoardTile(GameBoardLiveActivity.this, tile.letter, j, border, false, false, isLandscape);
                                        rackLayout.addView(newTileView);
                                        appStorage.getBoardGraphics().rackTiles[j] = newTileView;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    //============================================================================
    // send the pending move, if any, and record the play button tap
    private void loadGameData() {

        // Returns null after showing an error when the placement is invalid, so nothing is sent
        // then.
        JSONArray moves = buildMoveArray();

        if (moves != null && moves.length()>0) {
            sendMoveToServer(moves);

            // Marks the new-user first move only once.
            if (!prefs.isNewUserPlayedMove()) {
                prefs.markNewUserPlayedMove();
            }
        }

        // Set even when no move was sent; exitWithAd offers the rewarded ad only after this is
        // true.
        dataLoaded = true;
        MainActivity.logAnalyticsEvent(TrackingSection.GAMEBOARD_SECTION.name(),
                TrackingAction.GAMEBOARD_PLAY_BUTTON.name(), null, 0L);
    }



    //============================================================================
    // draw single tile image on board
    private void drawTileCell(final int row, final int column)  {
        // Runs on the UI thread, and at once when already on it, which loadBoardState and
        // applyGameUpdate rely on to draw tiles in order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final BoardSquare sq = appStorage.getBoardGraphics().cells[row][column];

                if (sq.getTile() != null) {
                    // drawTile renders the letter tile at the level-2 cell size; it is scaled down
                    // into each rectangle below.
                    Bitmap bitmapTile = drawTile(row, column);

                    // The level-2 bitmap uses the square's hit bounds, the level-1 bitmap its base
                    // bounds.
                    if (overlayCanvas != null) {
                        Rect rect2 = new Rect(sq.hitLeft, sq.hitTop,
                                sq.hitRight, sq.hitBottom);

                        overlayCanvas.drawBitmap(bitmapTile, null, rect2, paint);
                    }

                    Rect rect = new Rect(sq.left, sq.top,
                            sq.right, sq.bottom);

                    boardCanvas.drawBitmap(bitmapTile, null, rect, paint);
                    // The bitmap is recycled only after both canvases have drawn it.
                    bitmapTile.recycle();
                }
            }            });
    }

    /**
     * Sizes and styles the header, rack bar, tab buttons and labels in pixels scaled from the
     * design sizes, with separate values for landscape, portrait and 4:3 screens. The Thread
     * object is only used as a Runnable and is never started, so run executes on the UI thread.
     */
    private void applyLayoutSizes() {
        runOnUiThread(new Thread(){
            @Override
            public void run() {
                TextView sampleText = null;

                // In landscape the rack panel is as tall as the board and the divider fills the
                // width left beside it.
                if(isLandscape){
                    bottomPanel.getLayoutParams().height = boardPixelSize;
                    rowLayout1.setPadding(scaleWidthPx(4), 0, scaleWidthPx(8), 0);
                    dividerLine.getLayoutParams().width = GameConstants.thumbnailHeight - boardPixelSize;
                }else {
                    LinearLayout backButton =  (LinearLayout)findViewById(R.id.backborder);
                    backButton.getLayoutParams().width = scaleWidthPx(50);
                    backButton.getLayoutParams().height = scaleWidthPx(44);
                    backButton.setPadding(scaleWidthPx(16), 0,0,0);
                    backButton.setOnClickListener(GameBoardLiveActivity.this);
                    dividerLine.getLayoutParams().width = GameConstants.thumbnailWidth;
                    backIcon.getLayoutParams().width = scaleWidthPx(12);
                    backIcon.getLayoutParams().height = scaleWidthPx(22);
                }

                // Header height: 42 scaled units in landscape, 44 in portrait.
                tileRackLayout.getLayoutParams().height = scaleHeightPx(isLandscape ? 42: 44);
                overlayLayout = (RelativeLayout)findViewById(R.id.chatborder);
                overlayLayout.getLayoutParams().width = scaleWidthPx(55);
                overlayLayout.getLayoutParams().height = scaleWidthPx(44);

                rackLeftPadding.setPadding(scaleWidthPx(5), 0, scaleWidthPx(5), scaleWidthPx(1));
                rackRightPadding.setPadding(scaleWidthPx(5),0,scaleWidthPx(5),scaleWidthPx(1));
                overlayLayout.setOnClickListener(GameBoardLiveActivity.this);

                chatIcon.getLayoutParams().width = scaleWidthPx(35);
                chatIcon.getLayoutParams().height = scaleWidthPx(20);

                if(isLandscape){
                    overlayLayout.setPadding(scaleWidthPx(5),0,scaleWidthPx(0),0);
                }

                // sampleText is reused as a temporary for each label in turn.
                sampleText = hiddenLabel;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? scaleDensityPx(10) : scaleDensityPx(12));
                sampleText.setTypeface(isLandscape ? appStorage.getFonts().secondary : appStorage.getFonts().primary);
                // The score label starts hidden; showMoveScore and updateControlVisibility toggle
                // it.
                sampleText.setVisibility(View.GONE);

                sampleText = middleLabel;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? scaleDensityPx(10) : scaleDensityPx(12));
                sampleText.setTypeface(isLandscape ? appStorage.getFonts().secondary : appStorage.getFonts().primary);

                sampleText = bottomLabel;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? scaleDensityPx(10) : scaleDensityPx(12));
                sampleText.setTypeface(isLandscape ? appStorage.getFonts().secondary : appStorage.getFonts().primary);

                // center the 8 rack tiles and their 7 gaps
                if(!isLandscape) {
                    // With width 1080, tile 131 and gap 2 the left padding is (1080 - (1048 + 14))
                    // / 2 = 9.
                    boardLayout2.setPadding((GameConstants.thumbnailWidth - (GameConstants.maxWordLength*8 + tileGap * 7))/2,1,0,1);
                }else {
                    // In landscape the board's width is taken off first, since the rack sits
                    // beside the board.
                    boardLayout2.setPadding((GameConstants.thumbnailHeight - boardPixelSize - (GameConstants.maxWordLength*8 + tileGap * 7))/2,4,0,2);
                }

                // Four equal tab widths, each a quarter of the width available to the rack bar.
                int barWidth = (isLandscape ? (GameConstants.thumbnailHeight - boardPixelSize) : GameConstants.thumbnailWidth) / 4;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (barWidth, LinearLayout.LayoutParams.MATCH_PARENT);

                dividerLine.getLayoutParams().width = GameConstants.thumbnailWidth;
                dividerLine.getLayoutParams().height = scaleWidthPx(1);

                bottomBar.setLayoutParams(params);
                playerSlot2.setLayoutParams(params);
                playerSlot3.setLayoutParams(params);
                playerSlot4.setLayoutParams(params);

                // Rack bar height: scaleHeightPx(45) in portrait, scaleWidthPx(55) in landscape.
                bottomBar2.getLayoutParams().height = !isLandscape ? scaleHeightPx(45) : scaleWidthPx(55);

                ImageView img = (ImageView)findViewById(R.id.ivshuffleBtn);
                img.setOnClickListener(GameBoardLiveActivity.this);
                img.getLayoutParams().width = isLandscape ? scaleWidthPx(25) : scaleWidthPx(24);
                img.getLayoutParams().height = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);

                sampleText = (TextView)findViewById(R.id.txtshuffleBtn);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                // 4:3 landscape screens get the smaller size 6 labels, all other cases size 10.
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isFourByThreeScreen() ? scaleDensityPx(6) : scaleDensityPx(10)) : scaleDensityPx(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                img = (ImageView)findViewById(R.id.ivpassTurnButton);
                img.setOnClickListener(GameBoardLiveActivity.this);
                img.getLayoutParams().width = scaleWidthPx(22);
                img.getLayoutParams().height = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);

                sampleText = (TextView)findViewById(R.id.txtpassTurnButton);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isFourByThreeScreen() ? scaleDensityPx(6) : scaleDensityPx(10)) : scaleDensityPx(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                swapTilesIcon = (ImageView)findViewById(R.id.ivswapTilesBtn);
                swapTilesIcon.setOnClickListener(GameBoardLiveActivity.this);
                swapTilesIcon.getLayoutParams().width = isLandscape ? scaleWidthPx(18) : scaleWidthPx(18);
                swapTilesIcon.getLayoutParams().height = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);

                sampleText = (TextView)findViewById(R.id.txtswapTilesBtn);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isFourByThreeScreen() ? scaleDensityPx(6) : scaleDensityPx(10)) : scaleDensityPx(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                playMoveIcon = (ImageView)findViewById(R.id.ivplayMoveBtn);
                playMoveIcon.setOnClickListener(GameBoardLiveActivity.this);
                playMoveIcon.getLayoutParams().width  = isLandscape ? scaleWidthPx(25) : scaleWidthPx(25);
                playMoveIcon.getLayoutParams().height = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);

                hintText1 = (TextView)findViewById(R.id.txtplayMoveBtn);
                hintText1.setOnClickListener(GameBoardLiveActivity.this);
                hintText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isFourByThreeScreen() ? scaleDensityPx(6) : scaleDensityPx(10)) : scaleDensityPx(10));
                hintText1.setTypeface(appStorage.getFonts().primary);

                playButtonImage = (ImageView)findViewById(R.id.ivpreMoveBtn);
                playButtonImage.setOnClickListener(GameBoardLiveActivity.this);
                playButtonImage.getLayoutParams().width  = isLandscape ? scaleWidthPx(25) : scaleWidthPx(25);
                playButtonImage.getLayoutParams().height = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);

                preMoveText = (TextView)findViewById(R.id.txtpreMoveBtn);
                preMoveText.setOnClickListener(GameBoardLiveActivity.this);
                preMoveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isFourByThreeScreen() ? scaleDensityPx(6) : scaleDensityPx(10)) : scaleDensityPx(10));
                preMoveText.setTypeface(appStorage.getFonts().primary);

                img = (ImageView)findViewById(R.id.ivrecallTilesBtn);
                img.setOnClickListener(GameBoardLiveActivity.this);
                img.getLayoutParams().width = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);
                img.getLayoutParams().height = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);

                sampleText = (TextView)findViewById(R.id.txtrecallTilesBtn);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isFourByThreeScreen() ? scaleDensityPx(6) : scaleDensityPx(10)) : scaleDensityPx(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                recallIcon.getLayoutParams().width = scaleWidthPx(22);
                recallIcon.getLayoutParams().height = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);

                optionText = (TextView)findViewById(R.id.txtOptionBtn);
                optionText.setOnClickListener(GameBoardLiveActivity.this);
                optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isFourByThreeScreen() ? scaleDensityPx(6) : scaleDensityPx(10)) : scaleDensityPx(10));
                optionText.setTypeface(appStorage.getFonts().primary);

                img = (ImageView)findViewById(R.id.ivrematchBtn);
                img.setOnClickListener(GameBoardLiveActivity.this);
                img.getLayoutParams().width = scaleWidthPx(19);
                img.getLayoutParams().height = isLandscape ? scaleWidthPx(20) : scaleWidthPx(20);

                sampleText = (TextView)findViewById(R.id.txtrematchBtn);
                sampleText.setOnClickListener(GameBoardLiveActivity.this);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (isFourByThreeScreen() ? scaleDensityPx(6) : scaleDensityPx(10)) : scaleDensityPx(10));
                sampleText.setTypeface(appStorage.getFonts().primary);

                sampleText = localPlayerName;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));

                sampleText = opponentName;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));

                sampleText = localScoreText;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));

                sampleText = opponentScoreText;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));

                sampleText = localTimeText;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));

                sampleText = opponentTimeText;
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));

                // Names, scores and clocks all use the secondary font.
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
     * Sets the content view for the current orientation; applyOrientation must run first because
     * it sets isLandscape, which picks the layout.
     */
    private void inflateLayout() {
        try
        {
            applyOrientation();

            if(isLandscape){
                setContentView(R.layout.gameboard_playlive_landscape);
            }else{
                setContentView(R.layout.gameboard_playlive);
            }
        }
        catch(Exception  e) {
            // On failure the error is logged and the previous content stays.
            MainActivity.logException(e);
        }
    }

    /**
     * Locks the orientation from the display preference: LAND locks sensor landscape, PORT locks
     * sensor portrait, anything else follows the current configuration. On a device where
     * isArcDevice() is true, a LAND preference falls to the last branch, where the same check
     * keeps isLandscape false.
     */
    private void applyOrientation(){
        try {
            if (prefs != null && prefs.getDisplayMode().equalsIgnoreCase(GameConstants.OrientationMode.LAND.name()) && !isArcDevice()) {
                isLandscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (prefs != null && prefs.getDisplayMode().equalsIgnoreCase(GameConstants.OrientationMode.PORT.name())) {
                isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // Read from the current configuration, since no orientation is forced here.
                isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isArcDevice();
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Rebuilds one board bitmap from sourceBitmap and draws its grid: createSquares true makes
     * boardBitmap and boardCanvas and creates the BoardSquare objects, false makes altBoardBitmap
     * and overlayCanvas and only sets each square's hit bounds.
     */
    private void drawBoardBitmap(int bitmapWidth, int tileWidth, int lineWidth, boolean createSquares) {
        if(createSquares){
            // The previous bitmap is recycled before it is replaced.
            if(boardBitmap != null){
                boardBitmap.recycle();
                boardBitmap = null;
            }
            // store tile locations
            boardBitmap = Bitmap.createScaledBitmap(sourceBitmap, bitmapWidth, bitmapWidth, false);
            boardCanvas = new Canvas(boardBitmap);
            boardCanvas.setDrawFilter(drawFilter);
            // Grid lines are drawn and the square bounds computed in the same pass.
            drawBoardTiles(bitmapWidth, tileWidth, lineWidth, createSquares, boardCanvas);
        } else {
            try{
                // Only this branch catches OutOfMemoryError; if the large bitmap fails,
                // altBoardBitmap stays null and drawBoard and ZoomAnimationListener fall back to
                // boardBitmap.
                if(altBoardBitmap != null){
                    altBoardBitmap.recycle();
                    altBoardBitmap = null;
                }
                // scale tile locations
                altBoardBitmap = Bitmap.createScaledBitmap(sourceBitmap, bitmapWidth, bitmapWidth, false);
                overlayCanvas = new Canvas(altBoardBitmap);
                overlayCanvas.setDrawFilter(drawFilter);
                drawBoardTiles(bitmapWidth, tileWidth, lineWidth, createSquares,overlayCanvas);
            }catch (java.lang.OutOfMemoryError e) {logException(e);}
            catch(Throwable t){logException(t);}
        }
    }

    /**
     * Picks one coordinate from placedTiles: a later entry replaces the pick when its row is
     * larger, or else when its column is larger. For (3,5) then (2,9) the result is (2,9).
     * updateSelectionState only tests for -1, so in practice this tells whether any tile is
     * pending.
     */
    private void updateBestScore() {
        // -1 in both entries stands for no tile.
        bestScores[0] = bestScores[1] = -1;
        for(int index = 0; index<placedTiles.size(); index++){
            Coordinate tmp = placedTiles.get(index);
            if(bestScores[0] < tmp.getX()){
                bestScores[0] = tmp.getX();
                bestScores[1] = tmp.getY();
            }
            else if(bestScores[1] < tmp.getY()){
                bestScores[0] = tmp.getX();
                bestScores[1] = tmp.getY();
            }
        }
    }

    private void startTurnIfNeeded() {
        // Errors are logged so a timer tick never stops on them.
        try{
            // start the time warning sound once the board has changed
            if(prefs.warningPlayer==null && boardDirty){
                // warningPlayer is null while no sound plays, so repeated ticks at 15 s or less do
                // not start it again.
                prefs.startTimeWarningSound();
            }
        } catch (Exception e){
            logException(e);
        }
    }

    /**
     * Shows both players' names, clock bars and mm:ss labels from the stored seconds left, on the
     * UI thread. With more than two players the opposing side shows whoever is to move, unless
     * that is this player or the game is finished.
     */
    private void updatePlayerTimes() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameState state = appStorage.getReporter();
                    PlayerAccount myAccount = state.players.get(state.myPlayerId);
                    // Chooses the player shown opposite: the current turn in a game of more than
                    // two players that is not finished and not on this player's turn, otherwise
                    // opponentPlayerId.
                    PlayerAccount oppAccount = state.players.get(((state.players.size()) > 2 ?
                            (!state.myPlayerId.equalsIgnoreCase(state.currentTurn) && !state.gameStatus.equalsIgnoreCase("F") ? state.currentTurn
                                    : state.opponentPlayerId) : state.opponentPlayerId));
                    // The local name is always shown as "You".
                    localPlayerName.setText("You");
                    opponentName.setText(oppAccount != null ? oppAccount.getName() : "");
                    // A missing account counts as 0 s; an empty opponent time also becomes "0"
                    // before parsing.
                    int myTimeLeft = Integer.parseInt(myAccount != null ? myAccount.getTimeLeft() : "0");
                    int opponentTimeLeft = Integer.parseInt((oppAccount != null && oppAccount.getTimeLeft().length() > 0) ? oppAccount.getTimeLeft() : "0");
                    // Percentage of the whole game clock: 75 s of 300 gives 25, shown as "01:15".
                    int myProgress = myTimeLeft>0 ? myTimeLeft * 100/ Integer.parseInt(state.duration):0;
                    int opponentProgress = opponentTimeLeft>0 ? opponentTimeLeft * 100/ Integer.parseInt(state.duration):0;
                    localTimeBar.setProgress(myProgress);
                    opponentTimeBar.setProgress(opponentProgress);
                    int myTimeOutMinutes = (myTimeLeft/60);
                    int myTimeOutSeconds = ((myTimeLeft - myTimeOutMinutes*60));
                    String myutTime = (myTimeOutMinutes<10?"0":"") + myTimeOutMinutes + ":" + (myTimeOutSeconds<10?"0":"") + myTimeOutSeconds;
                    localTimeText.setText(myutTime);
                    int opponentTimeOutMinutes = (opponentTimeLeft/60);
                    int opponentTimeOutSeconds = ((opponentTimeLeft - opponentTimeOutMinutes*60));
                    String opponentTime = (opponentTimeOutMinutes<10?"0":"") + opponentTimeOutMinutes + ":" + (opponentTimeOutSeconds<10?"0":"") + opponentTimeOutSeconds;
                    opponentTimeText.setText(opponentTime);
                } catch (Exception e) {
                    // A bad number stops the update here, leaving the rest of the labels as they
                    // were.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows both scores in parentheses, picking the opposing player the same way updatePlayerTimes
     * does.
     */
    private void updatePlayerScores() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameState state = appStorage.getReporter();
                    PlayerAccount opponentPlayer = state.players.get((state.players.size()) > 2 ?
                            (!state.myPlayerId.equalsIgnoreCase(state.currentTurn) && !state.gameStatus.equalsIgnoreCase("F")
                                    ? state.currentTurn : state.opponentPlayerId) : state.opponentPlayerId);
                    PlayerAccount myAccount = state.players.get(state.myPlayerId);
                    // A missing account shows 0.
                    localScoreText.setText(" (" + (myAccount != null ? myAccount.getScore() : 0) + ")");
                    opponentScoreText.setText(" (" + (opponentPlayer != null ? opponentPlayer.getScore() : 0) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens a new chat dialog each time and refreshes the chat badge.
     */
    private void showWordListDialog() {
        try{
            if (progressDialog != null) {
                progressDialog = null;
            }
            progressDialog = new ChatDialog(this, isLandscape);
            progressDialog.showWithTitle();
            updateChatIndicator();
        } catch (Exception e) { logException(e); }
    }

    private void showOptionsDialog() {
        try {
            if (errorDialog2 != null) {
                errorDialog2 = null;
            }
            // A new dictionary dialog every time; it is opened only while the activity is not
            // finishing.
            errorDialog2 = new DictionaryDialog(this,isLandscape);
            if(!isFinishing())
                errorDialog2.open();
            logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.getLabel(),TrackingAction.MENU_BAR.getLabel(), TrackingAction.GAMEBOARD_DICTIONARY_BUTTON.getLabel(),-1L);
        }catch (Exception e) {logException(e);}
    }

    /**
     * The feedback dialog is made once and reused for later taps.
     */
    private void showTwoLetterDialog() {
        try {
            if(moveHistory == null ) moveHistory = new FeedbackDialog(this);
            if(!isFinishing()) moveHistory.show();
            logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.getLabel(),TrackingAction.MENU_BAR.getLabel(), TrackingAction.GAMEBOARD_TWO_LETTER_TAB.getLabel(),-1L);
        }catch (Exception e) {logException(e);}
    }

    /**
     * Replaces the popup with a game-over view for the given result and wires its buttons. started
     * records whether the other side already asked for a rematch, which makes requestRematch
     * accept instead of asking.
     */
    private void showGameOverView(final int result, final boolean started) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onResume passes true when senderGuid is set; requestRematch reads this flag.
                    gameStarting = started;
                    if (popupContainer != null) {
                        popupContainer.removeAllViews();
                        gameMenuView = new GameOverView(GameBoardLiveActivity.this, isLandscape, result, started);
                        popupContainer.addView(gameMenuView.createView());
                        // The rematch button is hidden in games with more than two players.
                        if (hiddenLayout != null) {
                            // hidden for games with more than two players
                            hiddenLayout.setVisibility(appStorage.getReporter().players.size() > 2 ? View.GONE : View.VISIBLE);
                        }
                        // Close clears the popup, feedback opens the feedback dialog and rematch
                        // calls requestRematch.
                        gameMenuView.setListener(new GameOverView.GameOverListener() {
                            @Override
                            public void onActionSelected(int viewId) {
                                try {
                                    switch (viewId) {
                                        case R.id.btnClose:
                                            if (popupContainer != null) {
                                                popupContainer.removeAllViews();
                                            }
                                            break;
                                        case R.id.btnFeedback:
                                            showTwoLetterDialog();
                                            break;
                                        case R.id.btnRematch:
                                            requestRematch();
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                        });
                        // The field is cleared once the view and its listener are in place;
                        // onStart checks it before cancelling the countdown.
                        gameMenuView = null;
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Shows a first-move panel in the bottom dialog area, only while the game has no move tiles
     * yet; its button hides the panel again.
     */
    private void showInfoDialog() {
        try{
            if(appStorage.getReporter().moveTilesJson.length() < 1) {
                HostGameJoinView dialogView = new HostGameJoinView(this);
                View.OnClickListener onButtonClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        hideViewWithAnimation(rootLayout);
                    }
                };
                replaceViewOnUi(rootLayout, dialogView.showPlayNowOrFirstMove(onButtonClick, true),false);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Joins the first character of each comma-separated item: "a|7|7,b|7|8" gives "ab". An empty
     * input gives one empty item, whose charAt(0) throws, but isValidPlacement calls it only with
     * at least one placed tile.
     */
    private String firstLetters(String input){
        String[] words = input.split(",");
        String reverseString = "";
        for(int i=0;i<words.length;i++){
            reverseString += words[i].charAt(0);
        }
        return reverseString;
    }

    /**
     * Refreshes the stats dialog's content on the UI thread when it exists and the activity is not
     * finishing.
     */
    private void refreshSyncTask() {
        this.runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    if (finishDialog != null && !isFinishing()) {
                        finishDialog.populateContent();
                    }
                } catch (final Exception e) {
                    logException(e);
                }
            }
        });

    }

    /**
     * Attaches a banner only when no ad-free purchase exists and GameConstants.isNotificationsOn
     * is false; the manager is fetched once and reused.
     */
    private void showAds() {
        if(!prefs.isAdPurchased() && !GameConstants.isNotificationsOn)	{
            if(adManager == null) {
                adManager  = BannerAdManager.getInstance(this);
            }
            adManager.attachTo(adContainer);
        }
    }

    /**
     * Opens the swap dialog with the rack and the letters placed this turn, in upper case with
     * blanks ('*') shown as spaces. Choosing tiles sends a swap request unless the game is
     * finished, then closes the dialog.
     */
    private void showWordDefinition() {
        try {
            final GameState state = appStorage.getReporter();
            if(state != null && !isFinishing()) {
                // The rack is read from the server copy of this player's account, not from the
                // rack views.
                final String rack = state.players.get(state.myPlayerId).getRack().replace('*',' ').toUpperCase();
                // null tells the dialog nothing is on the board this turn.
                String board = hasPlacedTiles() ? buildTileString().replace('*',' ').toUpperCase() : null;
                swapDialog = new SwapDialog(this, isLandscape,  rack, board,new SwapDialog.SwapListener() {
                    @Override
                    public void onSwap(String swapTiles){
                        // The status is read when the swap is chosen, not when the dialog opened.
                        if(!state.gameStatus.equalsIgnoreCase("F")) {
                            sendSwapRequest(swapTiles);
                            dataLoaded = true;
                        }
                        if(swapDialog!= null){
                            swapDialog.cancel();
                            swapDialog = null;
                        }
                    }
                });

                if(!isFinishing())
                    swapDialog.show();
            }

        }catch (Exception e) {logException(e);}
    }

    /**
     * The two-letter words dialog is made once and shown again on later calls.
     */
    private void showGameMenuDialog() {
        try{
            if (gameMenuDialog == null) {
                gameMenuDialog = new TwoLetterWordsDialog(this,true);
            }
            if(!isFinishing())
                gameMenuDialog.show();
            logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.getLabel(),TrackingAction.MENU_BAR.getLabel(), TrackingAction.GAMEBOARD_TWO_LETTER_TAB.getLabel(),-1L);
        }catch (Exception e) {logException(e);}
    }

    /**
     * Sorts by character code, so "BA*" becomes "*AB" and blanks come first.
     */
    private String sortLetters(String input){
        char[] tempArray = input.toCharArray();
        Arrays.sort(tempArray);
        return new String(tempArray);
    }

    /**
     * Loads the word list on a background thread and records its state on the game: "twl" and
     * "sow" load only when a different list is active, any other value or null clears
     * Dictionary.nodes. updatePlayButtonState skips validity colours while nodes is null.
     */
    private void loadDictionary(final String dicStr) {
        Thread loadDicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Marked as loading before any work, so readers can tell a load is in
                    // progress.
                    appStorage.getReporter().dictionaryType = GameConstants.DictionaryState.DIC_LOADING;
                    if(dicStr != null) {
                        switch (dicStr) {
                            case "twl":
                                // Skips reloading when the same list is already in memory, but
                                // still marks it loaded.
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_TWL) {
                                    appStorage.getReporter().extraInfo = GameConstants.DictionaryCode.twl.name();
                                    Dictionary.loadDictionary((byte) 1, GameBoardLiveActivity.this);
                                    appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_TWL);
                                }
                                appStorage.getReporter().dictionaryType = GameConstants.DictionaryState.DIC_LOADED;
                                break;
                            case "sow":
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_SOW) {
                                    appStorage.getReporter().extraInfo = GameConstants.DictionaryCode.sow.name();
                                    Dictionary.loadDictionary((byte) 0, GameBoardLiveActivity.this);
                                    appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_SOW);
                                }
                                appStorage.getReporter().dictionaryType = GameConstants.DictionaryState.DIC_LOADED;
                                break;
                            default:
                                // With no known list, word checks cannot run.
                                Dictionary.nodes = null;
                                appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_NULL);
                                appStorage.getReporter().dictionaryType = GameConstants.DictionaryState.DIC_NULL;
                                break;
                        }
                    } else {
                        Dictionary.nodes = null;
                        appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_NULL);
                        appStorage.getReporter().dictionaryType = GameConstants.DictionaryState.DIC_NULL;
                    }
                } catch(Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
        loadDicThread.start();
    }

    /**
     * Draws the grid lines onto gameBoardCanvas and computes every cell's rectangle. With
     * tileWidth 70 and lineWidth 1, cell (0,0) is (1,1,71,71), cell (0,1) is (72,1,142,71) and
     * cell (1,0) is (1,72,71,142), and the last line ends at 1066.
     */
    private void drawBoardTiles(int bitmapWidth, int tileWidth, int lineWidth,
                                boolean createSquares, Canvas gameBoardCanvas) {

        // Grid colour: black on the dark theme, light grey otherwise.
        if (isDarkThemeEnabled()) {
            paint.setARGB(255, 0, 0, 0);
        } else {
            paint.setARGB(255, 203, 201, 201);
        }
        // row is the top of the current cell row; hLine1 and hLine2 mark horizontal line edges;
        // col, vLine1 and vLine2 do the same across; index walks boardLayoutCode.
        int row = 0, hLine1 = 0, hLine2 = 0, col = 0, vLine1 = 0, vLine2 = 0,
                index = 0;

        for (int j = 0; j < 15; j++) {
            // code to draw the board
            hLine2 = hLine1 + lineWidth;
            // Horizontal line above this row of cells.
            gameBoardCanvas.drawRect(0, row, bitmapWidth, hLine2, paint);
            row += lineWidth;
            hLine1 = hLine2 + tileWidth;
            col = lineWidth;
            vLine1 = 0;
            for (int k = 0; k < 15; k++) {
                // Only the first cell gets a left border line; each cell then draws the line on
                // its right.
                if (k == 0)
                    gameBoardCanvas.drawRect(vLine1, row, col, hLine1, paint);
                vLine2 = vLine1 + lineWidth;
                col = col + tileWidth;
                // true creates the cell with its type letter, false only adds the level-2 bounds
                // to the existing cell, so the true pass must come first.
                if (createSquares) {
                    appStorage.getBoardGraphics().cells[j][k] = new BoardSquare(
                            vLine2, row, col,
                            hLine1, boardLayoutCode.charAt(index));
                } else {
                    appStorage.getBoardGraphics().cells[j][k].setHitBounds(vLine2, row,
                            col, hLine1);
                }
                vLine1 = vLine2 + tileWidth;
                col = col + lineWidth;
                gameBoardCanvas.drawRect(vLine1, row, col, hLine1, paint);
                index = index + 1;
            }
            row = row + tileWidth;
        }
        // Bottom border line under the last row.
        gameBoardCanvas.drawRect(0, row, bitmapWidth, hLine1 + lineWidth, paint);
    }

    /**
     * Level-1 board: 15 cells plus 16 one-pixel lines.
     */
    private void setBoardSize(int tileWidth, boolean createSquares) {
        this.drawBoardBitmap(15 * tileWidth + 16,tileWidth,1, createSquares);
    }
    /**
     * Level-2 board: boardSize is doubled and lines are 2 pixels, so 70-pixel cells give 15 * 140
     * + 32 = 2132, exactly twice 1066.
     */
    private void setDoubledBoardSize(int tileWidth, boolean createSquares) {
        boardSize = 2*tileWidth;
        drawBoardBitmap(15*boardSize + 32, boardSize,2,createSquares);
    }

    /**
     * Arms or disarms the pre-move: armed shows the green button and text, disarmed the normal
     * grey ones, and each change is logged.
     */
    private void togglePreMove() {
        if(isPaused){
            isPaused = false;
            playButtonImage.setImageResource(R.xml.select_play_btn_normal);
            preMoveText.setTextColor(Color.parseColor("#69717e"));
            logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),TrackingAction.GAMEBOARD_PRE_MOVE_BUTTON_DISABLE.name(),null,0L);
        } else {
            isPaused = true;
            playButtonImage.setImageResource(R.xml.select_play_btn_green);
            preMoveText.setTextColor(Color.parseColor("#25ae5f"));
            logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_PRE_MOVE_BUTTON_ENABLE.name(),null,0L);
        }
    }

    /**
     * Plays the chat sound, then reloads the open chat dialog, or updates the badge when no chat
     * dialog is showing.
     */
    private void dismissWordDialog() {
        try {
            if(prefs!=null) prefs.playSound(GameConstants.moveCounter);
            Dialog dialog = progressDialog;
            if(dialog != null && dialog.isShowing()){
                progressDialog.reloadMessages();
            } else {
                updateChatIndicator();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Drops the view references and releases the shared BoardGraphics, so the next initGameBoard
     * creates a new one.
     */
    private void clearViews() {
        hiddenLabel =null;
        middleLabel =null;
        bottomLabel =null;
        boardLayout= null;
        rackLayout =null;
        rackLayout2 =null;
        tileRackLayout =null;
        scoreLayout =null;
        boardLayout2 =null;
        bottomBar2 =null;
        boardContainer =null;
        boardImage =null;
        chatIcon =null;
        backIcon =null;
        recallIcon =null;
        rowLayout7 =null;
        passButton =null;
        rowLayout9 =null;
        playMoveButton =null;
        preMoveButton=null;
        recallButton =null;
        hiddenLayout =null;
        rowLayout1 =null;
        bottomBar =null;
        playerSlot2 = null;
        playerSlot3 =null;
        playerSlot4 =null;
        adContainer =null;
        boardScroll =null;
        boardButtonContainer = null;
        popupContainer = null;
        // Cleared from appStorage too, so no other screen keeps using it.
        if(appStorage.getBoardGraphics() != null){
            appStorage.getBoardGraphics().release();
            appStorage.setBoard(null);
        }
    }

	/**
	 * In an active game ("A"), asks to resign once lastMoveId is 2 or more, otherwise to delete
	 * the game; any other state, or an error, leaves the screen at once.
	 */
	public void showResignOrDeleteDialog() {
		runOnUiThread(new Thread() {
			String message = null, btnMessage = null;
			public void run() {
				try {
					final GameState gameState = appStorage.getReporter();
					if (gameState != null && gameState.gameStatus.equalsIgnoreCase("A")) {
						// lastMoveId "1" gives the delete text and button, "2" the resign ones.
						message = getString(Integer.parseInt(gameState.lastMoveId) >= 2 ? R.string.resignmsg : R.string.deletegame);
						btnMessage = getString(Integer.parseInt(gameState.lastMoveId)>= 2 ? R.string.RESIGN : R.string.DELETE);
						errorDialogBuilder = new AlertDialog.Builder(
								GameBoardLiveActivity.this);
						errorDialogBuilder.setMessage(message)
								.setCancelable(true)
								.setPositiveButton(btnMessage, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The status is checked again on confirm, since the game
										// may have finished while the dialog was open; then the
										// screen is simply left.
										if(!gameState.gameStatus.equalsIgnoreCase("F")) {
											if(Integer.parseInt(gameState.lastMoveId)>= 2) {
												sendResignGame();
											} else {
												sendDeleteGame();
											}
											MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_RESIGN_BUTTON.name(), null, 0L);
										} else {
											exitWithAd();
										}
										dialog.cancel();
										errorDialogBuilder = null;
									}
								})
								.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										errorDialogBuilder = null;
										MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_RESIGN_BUTTON.name(), null, 0L);
									}
								});
						errorDialogBuilder.create().show();
						
					} else {
						exitWithAd();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					exitWithAd();
				}
			}
		});
	}

	/**
	 * Queues a redraw of every occupied cell onto both board bitmaps.
	 */
	public void refreshAllTiles() {
		for (int m = 0; m < 15; m++) {
			for (int n = 0; n < 15; n++) {
				if (appStorage.getBoardGraphics().cells[m][n].getTile() != null) {
					drawTileCell(m, n);
				}
			}
		}
	}

	/**
	 * Repaints the empty board, removes all tile views and clears all cell tiles, then hides the
	 * score labels; the caller must load the board again. runOnUiThread runs this at once when
	 * called on the UI thread, so in reloadGame the clearing happens before loadBoardState refills
	 * it.
	 */
	public void refreshBoard() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					boardImage.invalidate();
					drawBoard(getZoomLevel());
					clearBoardViews();
					resetRackTiles();
				} catch (Exception exception) {}
			}
		});
	}

	/**
	 * Asks before passing; on confirm sendPass checks the turn and sends, and dataLoaded is set.
	 */
	public void showPassTurnDialog() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					exitDialogBuilder = new AlertDialog.Builder(
							GameBoardLiveActivity.this);
					exitDialogBuilder.setMessage(R.string.passtmsg)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.pass_turn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									sendPass();
									dataLoaded = true;
									dialog.cancel();
									exitDialogBuilder = null;
									MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_PASS_BUTTON.name(), null, 0L);
								}
							})
							.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									exitDialogBuilder = null;
									MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_PASS_BUTTON.name(), null, 0L);
								}
							});
					exitDialogBuilder.create().show();
				} catch (Exception exception) {
				}
			}
		});
	}

	/**
	 * Clears tile data from every cell, locked or not, removes every board tile view and closes
	 * any popup; it does not touch the rack.
	 */
	public void clearBoardViews() {
		if (appStorage.getBoardGraphics() != null) {
			for (int m = 0; m < 15; m++) {
				for (int n = 0; n < 15; n++) {
					// Clear any existing tile data from board
					if (appStorage.getBoardGraphics().cells[m][n].getTile() != null) {
						appStorage.getBoardGraphics().cells[m][n].setTile(null);
					}
					// Clear any existing tile views from board
					BoardTile tileView = appStorage.getBoardGraphics().placedTiles[m][n];
					if (tileView != null) {
						boardLayout.removeView(tileView);
						tileView.recycleCache();
						appStorage.getBoardGraphics().placedTiles[m][n] = null;
					}
				}
			}
		}
		if (popupContainer != null) {
			popupContainer.removeAllViews();
		}
	}

	/**
	 * Rescores all pending tiles when any exist, otherwise hides the score labels.
	 */
	public void updateSelectionState() {
		updateBestScore();
		if (bestScores[0] != -1 && bestScores[1] != -1) {
			initBoardHelper();
		} else if (effectViews != null) {
			clearScoreViews();
		}
	}

	@Override
	public void logScreenView(String screenName) {
		// Only "goPreviousScreen" is handled: it finishes the activity with a slide animation;
		// other names do nothing.
		switch(screenName) {
			case "goPreviousScreen":
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
				break;
		}
	}

	/**
	 * Removes all eight rack views and empties the slots; it stops at the first exception.
	 * placedTiles is cleared too, so a new rack also forgets which board cells were placed this
	 * turn.
	 */
	public void clearRackViews() {
		if (appStorage.getBoardGraphics() != null) {
			for (int m = 0; m < 8; m++) {
				try {
					BoardTile tileView = appStorage.getBoardGraphics().rackTiles[m];
					if (tileView != null) {
						rackLayout.removeView(tileView);
						appStorage.getBoardGraphics().rackTiles[m] = null;
						tileView.recycleCache();
					}
				}catch (Exception exception) {
					MainActivity.logException(exception);
					break;
				}
			}
		}
        placedTiles.clear();
	}

	/**
	 * Sends a delete-game request for this game and player; awaitingResponse is set first so the
	 * following onClose leaves the screen.
	 */
	public void sendDeleteGame() {
		try {
			// The message is being created
			awaitingResponse = true;
			JSONObject rootObject = new JSONObject();
			rootObject.put("action", PlayLiveConnection.Action.DELETE_GAME.getValue());
			rootObject.put("channel", "lxls");
			rootObject.put("uuid", GameConstants.pendingMessage);
			rootObject.put("guid", GameConstants.pendingTarget);
			rootObject.put("gid", appStorage.getReporter().gameId);
			rootObject.put("pid", appStorage.getReporter().myPlayerId);
            final PlayLiveConnection serverCon = PlayLiveConnection.getInstance(GameBoardLiveActivity.this);
			// Failures are logged and nothing is retried.
			serverCon.send(rootObject);
		} catch (Exception exception) {
            MainActivity.logException(exception);
		}
	}

	/**
	 * Moves each tile placed this turn back into the first free rack slot after the last one
	 * filled, then switches the buttons to rack mode.
	 */
	public void moveTilesToRack() {
		try {
            // Slots before this index were just filled, so each search starts after them.
            int emptyIndex = 0;
			for (int k = 0; k < placedTiles.size(); k++) {
				final Coordinate pendingTileInfo = placedTiles.get(k);
				final BoardTile tileView = appStorage.getBoardGraphics().placedTiles[pendingTileInfo.getX()][pendingTileInfo.getY()];
				if (tileView != null) {
					for (int m = emptyIndex; m < 8; m++) {
						if (appStorage.getBoardGraphics().rackTiles[m] == null) {
							emptyIndex = m + 1;
							boardLayout.removeView(tileView);
							appStorage.getBoardGraphics().placedTiles[pendingTileInfo.getX()][pendingTileInfo.getY()] = null;
							appStorage.getBoardGraphics().cells[pendingTileInfo.getX()][pendingTileInfo.getY()].setTile(null);
							tileView.recycleCache();
							final BoardTile destTileView = new BoardTile(GameBoardLiveActivity.this, tileView.letter, m, 15, false, false, isLandscape);
							rackLayout.addView(destTileView);
							appStorage.getBoardGraphics().rackTiles[m] = destTileView;
							break;
						}
					}
				}
			}
			// Cleared even if some tile found no free slot.
			placedTiles.clear();
			updateViewForMode(GameConstants.MoveMode.MODE_PLACE_ON_RACK);
		}catch (Exception ex) {
			MainActivity.logException(ex);
		}
	}

	/**
	 * Removes the banner views on the UI thread, only when a banner manager exists.
	 */
	public void clearAdViews() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					if (adManager != null) {
						adContainer.removeAllViews();
					}
				} catch (Exception ex) {
					MainActivity.logException(ex);
				}
			}
		});
	}

	/**
	 * Applies the server's move list on the UI thread. Each move string is split on commas into
	 * row (field 1), column (field 2) and letter (field 3). It resolves clashes with tile views
	 * already on those cells, marks the update's tiles as the highlighted last move, plays a
	 * sound, and sends an armed pre-move when it is now this player's turn.
	 */
	public void applyGameUpdate(final JSONArray movesArray) {
		runOnUiThread(new Runnable() {
			// Makes sure returnTilesToRack runs only once per update, however many cells clash.
			boolean myMove = true;

			public void run() {
				// Score labels are cleared first because the board is about to change.
				resetRackTiles();
				try {
					if (movesArray != null) {
						int row = 0, col = 0;
						final BoardGraphics bScore = appStorage.getBoardGraphics();
						for (int i = 0; i < movesArray.length(); i++) {
							JSONArray moveArray = movesArray.getJSONArray(i);
							for (int j = 0; j < moveArray.length(); j++) {
								String[] moveInfo = moveArray.getString(j).split(",");
								row = Integer.parseInt(moveInfo[1]);
								col = Integer.parseInt(moveInfo[2]);

								// A view on the cell means a tile was placed there locally.
								BoardTile tileView = bScore.placedTiles[row][col];
								if (tileView != null) {
									// On this player's turn the clash is with a tile placed there
									// meanwhile, so all unlocked tiles go back to the rack;
									// otherwise the view is this player's own tile, now replaced
									// by the server's tile.
									if (appStorage.getReporter().isMyTurn) {
										if(myMove) {
											returnTilesToRack();
											myMove = false;
										}
									} else {
										boardLayout.removeView(tileView);
										tileView.recycleCache();
										bScore.placedTiles[row][col] = null;
									}
								}

								// The scan below treats unlocked cells without a tile view as this
								// update's tiles.
								Tile newTile = new Tile(moveInfo[3].charAt(0), row, col, false, false);
								BoardSquare pdi = bScore.cells[row][col];
								pdi.setTile(newTile);
								bScore.cells[row][col] = pdi;
							}
						}
						for (int m = 0; m < 15; m++) {
							for (int n = 0; n < 15; n++) {
								final Tile selectedTile = bScore.cells[m][n].getTile();
								if (selectedTile != null) {
									// Tiles from earlier moves lose their highlight and are
									// redrawn plain.
									if (selectedTile.locked) {
										if (selectedTile.selected) {
											selectedTile.selected = false;
										}
										drawTileCell(m, n);
									} else if (bScore.placedTiles[m][n] == null) {
										selectedTile.locked = true;
										selectedTile.selected = true;
										drawTileCell(m, n);
									}
								}
							}
						}
					}
					// The sound depends on whose turn it now is; for the other side,
					// adjacentCheckCount of 7 or more (from the last computeMoveScore) picks a
					// different sound.
					if (appStorage.getReporter().isMyTurn) {
						prefs.playSound(GameConstants.wordCount);
					} else if(adjacentCheckCount >= 7) {
						prefs.playSound(GameConstants.retryCount);
					} else {
						prefs.playSound(GameConstants.passCount);
					}
					resetBoardScroll();
					updateControlVisibility();

                    // An armed pre-move is sent as soon as the turn arrives, then disarmed.
                    if (appStorage.getReporter().isMyTurn && isPaused) {
                        loadGameData();
                        isPaused = false;
                    }
				} catch (Exception exception) {
                    exception.printStackTrace();
				}
			}
		});
	}

	/**
	 * Removes only the first coordinate matching the cell.
	 */
	public void removePendingTile(final int row, final int col) {
		for (int k = 0; k < placedTiles.size(); k++) {
			Coordinate currentTile = placedTiles.get(k);
			if (currentTile.matches(row, col)) {
				placedTiles.remove(k);
				break;
			}
		}
	}

	/**
	 * Sends a resign request; awaitingResponse is set first so the following onClose leaves the
	 * screen.
	 */
	public void sendResignGame() {
		try {
			awaitingResponse = true;
			JSONObject rootObject = new JSONObject();
			rootObject.put("action", PlayLiveConnection.Action.RESIGN.getValue());
			rootObject.put("channel", "lxls");
			rootObject.put("uuid", GameConstants.pendingMessage);
			rootObject.put("guid", GameConstants.pendingTarget);
			rootObject.put("gid", appStorage.getReporter().gameId);
			rootObject.put("pid", appStorage.getReporter().myPlayerId);
			PlayLiveConnection.getInstance(GameBoardLiveActivity.this).send(rootObject);
		} catch (Exception exception) {
            MainActivity.logException(exception);
		}
	}

	/**
	 * Hides the rematch button, then either accepts the other side's rematch (gameStarting) or
	 * asks for a new game with the same dictionary and clock against the same opponent. With no
	 * game state, or on any error, the screen is left.
	 */
	public void requestRematch() {
		try {
			hiddenLayout.setVisibility(View.GONE);
			if (gameStarting) {
				acceptRematch();
			} else {
				final GameState gameState = appStorage.getReporter();
				if (gameState != null) {
					JSONObject rootObject = new JSONObject();
					rootObject.put("action", PlayLiveConnection.Action.START_NEW_GAME.getValue());
					rootObject.put("channel", "lxls");
					rootObject.put("source", "RMTCH");
					rootObject.put("uuid", GameConstants.pendingMessage);
					rootObject.put("guid", GameConstants.pendingTarget);
					rootObject.put("dic", gameState.dictionary);
					rootObject.put("boardtype", "N");
					// This user is player one and the opponent's user id player two.
					rootObject.put("p1uid", GameConstants.pendingTarget);
					rootObject.put("p2uid", gameState.players.get(gameState.opponentPlayerId).getUserId());
					rootObject.put("gametype", "LR");
					// The clock values come from startActiveGame, or the defaults of 300 and 0
					// when it never ran.
					JSONObject liveGameObject = new JSONObject();
					liveGameObject.put("duration", gameDuration);
					liveGameObject.put("increament", timeIncrement);
					liveGameObject.put("rated", "y");
					rootObject.put("livegame", liveGameObject);
					PlayLiveConnection.getInstance(GameBoardLiveActivity.this).send(rootObject);
				} else {
					exitWithAd();
				}
			}
		} catch (Exception exception) {
			exitWithAd();
		}
	}

	/**
	 * Pans the zoomed board when the new focus stays inside [0, scaleX] by [0, scaleY]. The focus
	 * moves by the pixel delta times the zoom over the board size: with width 1066, focus 0.5 and
	 * deltaX 20 the new x is (533 + 40) / 1066 = 0.5375. Returns whether the board moved.
	 */
	public boolean panBoard(int deltaX, int deltaY) {
		boolean success = false;
		if (getZoomLevel() == 2) {
			float newScaleX = (getTouchStartX() * boardLayout.getWidth() + deltaX * scaleX * getZoomLevel()) / boardLayout.getWidth();
			float newScaleY = (getTileOffset() * boardLayout.getHeight() + deltaY * scaleY * getZoomLevel()) / boardLayout.getHeight();
			if (newScaleX >= 0 && newScaleY >= 0 && newScaleX <= scaleX && newScaleY <= scaleY) {
				success = true;
			}
			if (success) {
				// The image scrolls one way and the tile views are shifted the other, so they stay
				// over their cells.
				boardImage.scrollBy(deltaX, deltaY);
				shiftTileViews(-deltaX, -deltaY);
				setBoardScale(newScaleX);
				setTileOffset(newScaleY);
				// Running totals that the zoom-out code undoes with scrollBy of their negatives.
				setPendingScore(getPendingScore() + deltaX);
				setPendingBonus(getPendingBonus() + deltaY);
			}
		}
		return success;
	}

	/**
	 * Reorders the eight rack slots and slides each tile to its new slot: SHUFFLE swaps each slot
	 * with a random one, SPECIAL_SORT puts vowels A to Z first and then the other tiles, and
	 * ATOZ_SORT orders by letter. Empty slots take part and end last in both sorts.
	 */
	public void sortRack(final SortMode sortMode) {
		try {
			final BoardGraphics bScore = appStorage.getBoardGraphics();
			if (bScore != null) {
				switch (sortMode) {
					case SHUFFLE:
						Random rand = new Random();
						// Each slot i swaps with a random slot from 0 to 7, so empty slots move
						// too.
						for (int i = 0; i < 8; i++) {
							int randomPos = rand.nextInt(8);
							BoardTile temp = bScore.rackTiles[i];
							bScore.rackTiles[i] = bScore.rackTiles[randomPos];
							bScore.rackTiles[randomPos] = temp;
						}
						break;
					case SPECIAL_SORT:
						List<BoardTile> sortedList = new ArrayList<BoardTile>();
						ArrayList<BoardTile> vowelsList = new ArrayList<BoardTile>();
						ArrayList<BoardTile> consonantsList = new ArrayList<BoardTile>();
						// Every slot, null included, lands in one of the two lists, so the new
						// array still has eight entries.
						for (int i = 0; i < 8; i++) {
							final BoardTile tileView = bScore.rackTiles[i];
							final char letter = tileView != null ? tileView.letter : 0;
							// Only upper-case A, E, I, O and U count as vowels.
							if (tileView != null && "AEIOU".contains(String.valueOf(letter))) {
								vowelsList.add(bScore.rackTiles[i]);
							} else {
								consonantsList.add(bScore.rackTiles[i]);
							}
						}
						if (vowelsList.size() > 0) {
							Collections.sort(vowelsList, new Comparator<BoardTile>() {
								@Override
								public int compare(BoardTile arg0, BoardTile arg1) {
									if (arg0 == null || arg1 == null) {
										return 0;
									} else {
										return String.valueOf(arg0.letter).compareToIgnoreCase(String.valueOf(arg1.letter));
									}
								}
							});
							sortedList.addAll(vowelsList);
						}
						if (consonantsList.size() > 0) {
							// Other tiles go by value: empty slots last, equal values by letter,
							// two letters by rising value, and a non-letter tile against a letter
							// by falling value.
							Collections.sort(consonantsList, new Comparator<BoardTile>() {
								@Override
								public int compare(BoardTile arg0, BoardTile arg1) {
									int leftValue = arg0 == null ? 0 : arg0.getValue();
									int rightValue = arg1 == null ? 0 : arg1.getValue();
									String leftTerm = arg0 == null ? "" : String.valueOf(arg0.letter);
									String rightTerm = arg1 == null ? "" : String.valueOf(arg1.letter);
									if (leftTerm.isEmpty()) {
										return 1;
									} else if (rightTerm.isEmpty()) {
										return -1;
									} else if (leftValue == rightValue) {
										return leftTerm.compareToIgnoreCase(rightTerm);
									} else if (Character.isLetter(leftTerm.charAt(0)) && Character.isLetter(rightTerm.charAt(0))) {
										return leftValue - rightValue;
									} else {
										return rightValue - leftValue;
									}
								}
							});
							sortedList.addAll(consonantsList);
						}
						if (sortedList.size() > 0) {
							// The sorted list replaces the array itself, not only the order of the
							// views.
							bScore.rackTiles = sortedList.toArray(new BoardTile[sortedList.size()]);
						}
						break;
					case ATOZ_SORT:
						List<BoardTile> allTiles = new ArrayList<BoardTile>();
						// All eight slots are sorted; empty ones go to the end.
						for (int m = 0; m < 8; m++) {
							allTiles.add(bScore.rackTiles[m]);
						}
						if (allTiles.size() > 0) {
							Collections.sort(allTiles, new Comparator<BoardTile>() {
								@Override
								public int compare(BoardTile arg0, BoardTile arg1) {
									String leftTerm = arg0 == null ? "" : String.valueOf(arg0.letter);
									String rightTerm = arg1 == null ? "" : String.valueOf(arg1.letter);
									if (leftTerm.isEmpty()) {
										return 1;
									} else if (rightTerm.isEmpty()) {
										return -1;
									} else {
										return leftTerm.compareToIgnoreCase(rightTerm);
									}
								}
							});
							bScore.rackTiles = allTiles.toArray(new BoardTile[allTiles.size()]);
						}
						break;
				}
				// Slide every rack tile to its new slot
				for (int k = 0; k < 8; k++) {
					// Each tile gets its new slot as row and column 15, the rack marker.
					final BoardTile tileView = bScore.rackTiles[k];
					if (tileView != null) {
						tileView.row = k;
						tileView.column = 15;
						Rect newRect = bScore.rackBounds[k];
						// Moves along x only, in tile widths: a tile at left 0 and width 131
						// moving to left 266 travels 2.03 widths.
						slideAnimations[k] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
								(float) (newRect.left - tileView.getLeft()) / tileView.getWidth(),
								Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
						// The listener gets the new slot index.
						slideAnimations[k].setAnimationListener(tileView.new ResetAnimationListener(k));
						slideAnimations[k].setDuration(500L);
						tileView.startAnimation(slideAnimations[k]);
					}
				}
			}
		} catch (Exception exception) {
			MainActivity.logException(exception);
		}
	}

	/**
	 * Moves every board tile view and every score label by the same delta, so they follow the
	 * scrolled board image.
	 */
	public void shiftTileViews(int deltaX, int deltaY) {
		for (int m = 0; m < 15; m++) {
			for (int n = 0; n < 15; n++) {
				final BoardTile tileView = appStorage.getBoardGraphics().placedTiles[m][n];
				if (tileView != null) {
					tileView.offsetBy(deltaX, deltaY);
				}
			}
		}
		if (effectViews != null) {
			for (int i = 0; i < effectViews.size(); i++) {
				effectViews.get(i).offsetBy(deltaX, deltaY);
			}
		}
	}

	/**
	 * Closes the swap, two-letter, chat and dictionary dialogs and drops them; the stats dialog is
	 * cancelled but kept, since socket callbacks still pass responses to it.
	 */
	@Override
	public void onSwipeRight() {
		if (swapDialog != null) {
			swapDialog.cancel();
			swapDialog = null;
		}
		if (gameMenuDialog != null) {
			gameMenuDialog.cancel();
			gameMenuDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		if (errorDialog2 != null) {
			errorDialog2.cancel();
			errorDialog2 = null;
		}
		if (finishDialog != null) {
			finishDialog.cancel();
		}
	}

    /**
     * Paints all 225 empty squares onto both board bitmaps: the base colour, the centre icon at
     * (7,7), then bonus squares as images when the numbered board option is on, or as flat colours
     * when it is off. Tiles are drawn afterwards by drawTileCell, so tiles must be redrawn after
     * this call.
     */
    public void drawBoard(int selection) {
        BoardSquare boardSquare = null;
        Bitmap bitmapToDraw = null;
        Rect visibleBounds = null;
        Rect overlayBounds = null;
        // Read once per redraw, so switching the option needs another drawBoard.
        boolean showNumbers = appStorage.getConfig().isNumberedBoardOn();

        for (int rowIndex = 0; rowIndex < 15; rowIndex++) {
            for (int colIndex = 0; colIndex < 15; colIndex++) {
                boardSquare = appStorage.getBoardGraphics().cells[rowIndex][colIndex];

                // The base colour is set for each square because the bonus branch below changes
                // the paint.
                if (isDarkThemeEnabled()) {
                    paint.setARGB(255, 51, 51, 51);
                } else {
                    paint.setARGB(255, 236, 236, 236);
                }

                boardCanvas.drawRect(boardSquare.left, boardSquare.top,
                        boardSquare.right, boardSquare.bottom, paint);

                visibleBounds = new Rect(boardSquare.left, boardSquare.top,
                        boardSquare.right, boardSquare.bottom);

                // overlayCanvas is null if the level-2 bitmap could not be made, and then only the
                // level-1 bitmap is painted.
                if (overlayCanvas != null) {
                    overlayCanvas.drawRect(boardSquare.hitLeft, boardSquare.hitTop,
                            boardSquare.hitRight, boardSquare.hitBottom, paint);
                    overlayBounds = new Rect(boardSquare.hitLeft, boardSquare.hitTop,
                            boardSquare.hitRight, boardSquare.hitBottom);
                }

                // The centre icon goes on before the bonus step; the colour branch skips 'C'
                // squares, so the icon stays visible.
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

                // Numbered mode draws L, B, P and R squares with the four images decoded in
                // initGameBoard.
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
                    // Colour mode: the centre square keeps its base colour, each bonus type gets a
                    // fixed colour per theme, and other letters reuse whatever colour the paint
                    // last held.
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

        // selection 1, or a missing level-2 bitmap, shows boardBitmap.
        if (selection == 1 || altBoardBitmap == null) {
            bitmapToDraw = boardBitmap;
        } else {
            bitmapToDraw = altBoardBitmap;
        }

        boardImage.setImageBitmap(bitmapToDraw);
    }

    /**
     * Puts the saved tiles into the cells, highlights the last move, and draws them all. Each
     * entry is "letter,row,column", so "Q,7,8" fills cell (7,8) with Q; entries with fewer than
     * three fields are skipped and a cell already holding a tile is overwritten.
     */
    public void loadBoardState(Vector<String> state) {
        BoardSquare boardSquare = null;
        String boardString = null;
        String[] rackString = null;
        Tile tile = null;
        int index = 0;

        if (state != null) {
            for (int stateIndex = 0; stateIndex < state.size(); stateIndex++) {
                // A bad row or column throws out of the method before any tile is drawn.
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

        // lastMoveCoords is a flat "row,col,row,col" list, and a trailing odd value is ignored.
        // Only locked tiles are marked selected, which drawTile shows in blue.
        boardString = appStorage.getReporter().lastMoveCoords;
        if (boardString != null) {
            int channelVal = 0;
            rackString = boardString.split(",");
            // For "7,7,7,8" this runs twice and visits cells (7,7) and (7,8).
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

        // Drawing comes last so the highlight flags are already set.
        refreshAllTiles();
        // Focus settings let the board image receive focus after loading.
        boardImage.setFocusable(true);
        boardImage.setFocusableInTouchMode(true);
    }

    /**
     * On the UI thread, shows the unread count and the new-chat icon when hasNewChat is set, the
     * normal icon otherwise, and a transparent icon when there is no game.
     */
    void updateChatIndicator() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (appStorage.getReporter() != null) {
                        if (appStorage.getReporter().hasNewChat) {
                            chatCountText.setText(appStorage.getReporter().unreadChatCount + "");
                            chatCountText.setVisibility(View.VISIBLE);
                            chatIcon.setImageResource(R.drawable.select_chat_new);
                        } else {
                            chatCountText.setVisibility(View.GONE);
                            chatIcon.setImageResource(R.drawable.select_chat_normal);
                        }
                    } else {
                        chatIcon.setImageResource(android.R.color.transparent);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Stops both timers, recycles every bitmap, removes board, rack, ad and score views and drops
     * the dialogs. clearBoardViews and clearRackViews run before clearViews because they need the
     * layouts and the shared BoardGraphics that clearViews drops.
     */
    @Override
    public void releaseCallbacks() {
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        // The Timer is cancelled so no pending gesture re-enable runs later.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;

        // The canvases are dropped together with the bitmaps they draw into.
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

        // Posts the banner removal; adContainer is also cleared directly below.
        clearAdViews();

        paint = null;

        fadeAnimations = null;
        slideAnimations = null;

        gestureDetector3 = null;

        touchListener = null;

        // With the code string gone, drawBoardTiles and accumulateWordScore can no longer run
        // until the activity is created again.
        boardLayoutCode = null;

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // Score labels are taken off the board before the pool is emptied.
        if (effectViews != null) {
            resetRackTiles();
            effectViews.clear();
            effectViews = null;
        }

        // Must follow the clearing above, since it nulls the layouts and releases BoardGraphics.
        clearViews();

        drawFilter = null;

        if (tileBitmap != null) {
            tileBitmap.recycle();
            tileBitmap = null;
        }

        savedBoardState = null;

        confirmDialogBuilder = null;
        alertDialog = null;

        // The shared host game manager is released and removed from appStorage.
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
     * Renders one letter tile for a cell into tileBitmap and returns that shared bitmap, recycling
     * the previous one. Selected tiles use the blue tile image with white text, others the yellow
     * image with black text, and blanks show their represented letter in red. Returns the old
     * tileBitmap, or null, when the cell is empty.
     */
    public Bitmap drawTile(int rowIndex, int columnIndex) {
        Bitmap boardTileBitmap = null;
        // Replaces the shared paint field; drawBoard and drawBoardTiles set their own colours
        // before painting, so only the text settings carry over.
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

            // Square of boardSize, the level-2 cell width after initGameBoard, so drawTileCell
            // always scales the result down or keeps it as is.
            Rect tileBounds = new Rect(0, 0, boardSize, boardSize);

            if (tileBitmap != null) {
                tileBitmap.recycle();
                tileBitmap = null;
            }

            // sourceBitmap is decoded again if releaseCallbacks already freed it.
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

            // The tile image from BoardGraphics is scaled to the square; scaleBitmap takes height
            // before width.
            boardTileBitmap = scaleBitmap(slots, tileBounds.height(),
                    tileBounds.width());

            tileCanvas.drawBitmap(boardTileBitmap, 0, 0, paint);

            String tileLetter = "";
            if (tile.isBlank) {
                paint.setARGB(255, 255, 0, 0);
                paint.setTypeface(appStorage.getFonts().blankTypeface);
                tileLetter = Character.toString(tile.representedLetter)
                        .toUpperCase();
            } else {
                tileLetter = Character.toString(tile.letter).toUpperCase();
            }

            Rect tileTextBounds = new Rect();
            // Letter size factor: 0.6 in portrait, 0.7 in landscape, 1.5 on 4:3 landscape.
            float tenPercent = 0;
            if (this.isLandscape)
                if (this.isFourByThreeScreen()) {
                    tenPercent = 1.5f;
                } else {
                    tenPercent = 0.7f;
                }
            else {
                tenPercent = 0.6f;
            }

            // With 70-pixel cells in portrait, 0.6 * 70 + 3 = 45 pixels.
            paint.setTextSize(tenPercent * GameConstants.maxNameLength + 3.0f);
            paint.getTextBounds(tileLetter, 0, 1, tileTextBounds);
            // The letter starts a third of the free width from the left (2.2 for blanks): a
            // 140-pixel tile with 50-pixel text starts at x = 30, and the baseline sits at 140 *
            // 2.12 / 3, about 99.
            float xPos = (float) ((tileBounds.right - tileBounds.left - tileTextBounds
                    .width()) / ((tile.isBlank) ? 2.2 : 3));
            float yPos = (float) ((tileBounds.bottom * 2.12) / 3.0);
            // Free space right of the letter, 60 pixels in that example, where the points are
            // drawn.
            float tenPercentX = tileBounds.right - tileBounds.left
                    - tileTextBounds.width() - xPos;
            tileCanvas
                    .drawText(tileLetter, xPos, yPos, paint);

            // The value is looked up by tile.letter, so a blank shows the value of that letter,
            // and a value of 0 draws no number.
            int letterPoints = appStorage.getRules().getLetterValue(tile.letter);

            if (letterPoints > 0) {
                // Points text: 0.3 of the cell size in portrait, 0.4 in landscape and 1.0 on 4:3
                // landscape, plus one pixel.
                paint.setTextSize(((!this.isLandscape) ? 0.3f : (!this
                        .isFourByThreeScreen()) ? 0.4f : 1) * GameConstants.maxNameLength
                        + 1.0f);
                Rect valueBounds = new Rect();
                paint.getTextBounds(
                        Integer.toString(Integer.valueOf(letterPoints)), 0,
                        Integer.toString(Integer.valueOf(letterPoints))
                                .length(), valueBounds);

                xPos = 0;
                // The points sit near the bottom edge, raised by a fraction of their own height.
                yPos = ((tileBounds.bottom - tileBounds.top) - valueBounds.height() / 2.75f);
                // Two-digit values sit further left (a fifth of the spare width) than single
                // digits (a 2.5th); for a single digit 15 pixels wide in the example, x = 80 + 18
                // = 98.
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

            // Only the scaled tile image is freed; tileBitmap is kept because the caller draws it.
            boardTileBitmap.recycle();
        }

        return tileBitmap;
    }

    /**
     * Score 0 shows the turn-info line and hides the move score; any other value shows "move
     * score" with the number. The Thread is only used as a Runnable on the UI thread.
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
     * Finds where rack tiles can slide for shiftTiles: walking left from startPosition it counts
     * filled slots until an empty slot or emptyPosition. With A, B, empty, C, D in slots 0 to 4,
     * start 4 gives two tiles and free slot 2, so tiles shift left into it; otherwise the first
     * free slot to the right is used.
     */
    public void computeCrossLimits(int startPosition, int emptyPosition) {
        int counter = 0;
        int leftIndex = startPosition;
        boolean found = false;

        // Walk left to the nearest free slot (or the slot being vacated)
        while (leftIndex > -1) {
            // emptyPosition counts as free because its tile is being lifted out.
            if (appStorage.getBoardGraphics().rackTiles[leftIndex] == null
                    || emptyPosition == leftIndex) {
                found = true;
                break;
            }

            counter++;
            leftIndex--;
        }

        // No free slot on the left: counter is reset so the right side is chosen.
        if (!found) {
            counter = 0;
            leftIndex = -1;
        }

        // Stays -1 when no free slot lies to the right either; shiftTiles then moves nothing.
        int rightIndex = -1;
        for (int index = startPosition; index < 8; index++) {
            if (appStorage.getBoardGraphics().rackTiles[index] == null
                    || emptyPosition == index) {
                rightIndex = index;
                break;
            }
        }

        // A counter of 0 also covers startPosition itself being free, which picks the right side
        // with rightIndex = startPosition.
        lastTouchPoint[0] = (counter > 0) ? 1 : 2;
        lastTouchPoint[1] = (lastTouchPoint[0] == 1) ? leftIndex : rightIndex;
    }

    /**
     * Removes every pooled score label from the board, marks it unused and resets it.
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
     * Replaces the rack with new views for the sorted letters, at most eight, each fading in over
     * 10 ms. A null letter string leaves the rack unchanged.
     */
    public void showRack(final String rackLetters) {
        runOnUiThread(new Runnable() {
            public void run() {
                int index = 0;

                if (rackLetters != null) {
                    String letters = null;
                    // This also clears placedTiles, as clearRackViews does.
                    clearRackViews();
                    // Sorted by character code, so blanks ('*') come first.
                    letters = sortLetters(rackLetters);

                    for (index = 0; letters != null
                            && index < letters.length()
                            && index < 8; index++) {
                        BoardTile rackItemView = new BoardTile(
                                GameBoardLiveActivity.this, letters.charAt(index), index,
                                15, false, false,
                                isLandscape);
                        rackLayout.addView(rackItemView);
                        // Slot index and rack array position stay equal.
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
     * Makes the ScoreCalculator once and asks it to rescore every pending tile.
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
        // Square type under this tile, row-major in the code string.
        char letter = boardLayoutCode.charAt((rowIndex * 15) + columnIndex);
        // This local holds the square's own word factor for cross words; the wordMultiplier field
        // collects factors for the main word.
        int wordMultiplier;

        switch (letter) {
            // Letter squares multiply letterScore before it is added anywhere: B triples and L
            // doubles it.
            case 'B':
                letterScore *= 3;
                wordMultiplier = 1;
                break;

            // The centre sets the field to 2, or doubles it once it is above 2.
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

            // Starting from 1, two P squares give 2 then 4; the field only doubles while it is
            // even.
            case 'P':
                if (this.wordMultiplier < 2) {
                    this.wordMultiplier = 2;
                } else if (this.wordMultiplier % 2 == 0) {
                    this.wordMultiplier *= 2;
                }
                wordMultiplier = 2;
                break;

            // Starting from 1, two R squares give 3 then 9; from 2 a single R gives 6.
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
        // level 1 means this tile was reached from the tile on its left, so the scan does not walk
        // back there; levels 3, 4 and 2 likewise skip the right, below and above scans.
        if (columnIndex > 0 && level != 1) {
            // Sums locked tiles until an empty cell; an unlocked tile is scored by a recursive
            // call with level 3 and ends the scan.
            for (int column = columnIndex - 1; column >= 0; column--) {
                Tile w = appStorage.getBoardGraphics().cells[rowIndex][column].getTile();
                if (w == null) {
                    break;
                }
                if (!w.locked) {
                    // Counts each further unlocked tile reached; computeMoveScore adds its bonus
                    // when this reaches 7 or 8.
                    adjacentCheckCount++;
                    accumulateWordScore(rowIndex, column,
                            appStorage.getRules().getLetterValue(w.letter), 3);
                    break;
                }
                // Remembers whether the last locked tile counted is a blank, so a word of
                // zero-value blanks still scores.
                leftBlank = w.isBlank;
                leftScore += appStorage.getRules().getLetterValue(w.letter);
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
                            appStorage.getRules().getLetterValue(w.letter), 1);
                    break;
                }
                rightBlank = w.isBlank;
                rightScore += appStorage.getRules().getLetterValue(w.letter);
            }
        }

        // Across words: along the main row (level 1 or 3, or the start tile of a row word) the raw
        // sum is added and multiplied later by computeMoveScore; as a cross word it is multiplied
        // by this square's factor. A tile worth 3 on a P square beside locked tiles worth 1 and 2,
        // with level 0 and no neighbour above or below, adds (3 + 3) * 2 = 12.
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
            // With no neighbours across, the tile still counts when the row is the main word.
            lastTileCount += letterScore;
        } else if (leftBlank || rightBlank) {
            lastTileCount += letterScore * wordMultiplier;
        }

        // Word above
        int upScore = 0;
        boolean upBlank = false;
        // The column is handled the same way into bonusScore, with levels 2 and 4 as the main
        // direction.
        if (rowIndex > 0 && level != 2) {
            for (int row = rowIndex - 1; row >= 0; row--) {
                Tile w = appStorage.getBoardGraphics().cells[row][columnIndex].getTile();
                if (w == null) {
                    break;
                }
                if (!w.locked) {
                    adjacentCheckCount++;
                    accumulateWordScore(row, columnIndex,
                            appStorage.getRules().getLetterValue(w.letter), 4);
                    break;
                }
                upBlank = w.isBlank;
                upScore += appStorage.getRules().getLetterValue(w.letter);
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
                            appStorage.getRules().getLetterValue(w.letter), 2);
                    break;
                }
                downBlank = w.isBlank;
                downScore += appStorage.getRules().getLetterValue(w.letter);
            }
        }

        // Mirrors the row rule: the main column gets the raw sum, a cross column is multiplied
        // here.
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
     * Shows a score at the given position with the first unused pooled label; a score of "0" is
     * set but not added to the board, and when all 100 labels are in use nothing happens.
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




    /**
     * Calculates the score for the current player's turn based on the placed tiles.
     *
     * @return The calculated score for the turn.
     */

    public int calculateTurnScore() {
        boardColumn = 0;
        if (placedTiles.size() > 0) {
            // Scores from the last placed coordinate only, and only when isPlayableMove accepts
            // the tiles; otherwise the result is 0.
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
        return boardColumn;
    }


    /**
     * Enables or disables scrolling on the board. Scrolling stays disabled at zoom level 2.
     *
     * @param enabled True to enable scrolling, false to disable.
     */
    public void setBoardScrollEnabled(boolean enabled) {
        // While chat is open the scroll state is left as it is.
        if (!isChatOpen) {
            boardScroll.setScrollingEnabled(getZoomLevel() == 2 ? false : enabled);
        }
    }


    /**
     * Sends the move on a new thread so the network call stays off the UI thread; the move array
     * holds "row,column,letter" strings from buildMoveArray.
     */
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
        // Builds a title (kept in gameId) and a detail line (kept in logText) and shows them on
        // the UI thread. A finished game shows game over, win or loss and both names; an active
        // game shows the last move's kind and the unseen tile count, or "Your turn".
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Both fields are scratch strings rebuilt on every call.
                    gameId = "";
                    logText = "";
                    GameState gameInfo = appStorage.getReporter();
                    if (gameInfo != null) {
                        PlayerAccount opponentPlayer;
                        opponentPlayer = gameInfo.players.get(gameInfo.opponentPlayerId);
                        int tileCount = 0;

                        if (gameInfo.gameStatus.equalsIgnoreCase("F")) {
                            gameId += getString(R.string.game_over);
                            // Without a winner only "game over" is shown.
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
                            // Fixed title for any game in progress.
                            gameId = "Mirenor Live";
                            // firstMoveWord picks the kind of last move: "p" a pass, "s" a swap,
                            // "r" a word with its score such as "QUIZ (42)"; any other value shows
                            // no move text.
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
                                    // The plural "s" is added when firstMoveCoord has more than
                                    // one character.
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
                            // An empty opponent tile count is taken as a full rack of 8.
                            if (tileCountStr != null && tileCountStr.length() > 0) {
                                tileCount += Integer.parseInt(tileCountStr);
                            } else {
                                tileCount += 8;
                            }

                            String unseenTilesText;
                            // Unseen tiles are the bag plus the opponent's rack: 20 in the bag and
                            // 7 on the rack gives "27 Unseen tiles".
                            int totalUnseenTiles = Integer.parseInt(gameInfo.tilesInBag) + tileCount;
                            unseenTilesText = totalUnseenTiles + " Unseen tile" + (totalUnseenTiles > 1 ? "s" : "");
                            // On this player's turn with waitTime 0 the count is replaced by "Your
                            // turn".
                            if (gameInfo.isMyTurn && (gameInfo.waitTime) == 0) {
                                unseenTilesText = "Your turn";
                            }

                            // The count is joined to the move text with " - ".
                            if (!logText.equalsIgnoreCase("")) {
                                unseenTilesText = " - " + unseenTilesText;
                                logText += unseenTilesText;
                            } else {
                                logText += unseenTilesText;
                            }
                        }

                        // Looked up again if the label reference was dropped.
                        if (middleLabel == null)
                            middleLabel = (TextView) findViewById(R.id.turninfo_txt1);
                        middleLabel.setText(gameId);

                        // An empty detail line is hidden instead of shown blank.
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
            // The listener is stored in appStorage for the connection code to call; most handlers
            // call methods that post their view work to the UI thread.
            appStorage.setLogger(new ChatSocketListener() {
                // Any turn change refreshes both scores.
                @Override
                public void onToggle(boolean isMyTurn) {
                    updatePlayerScores();
                }

                // Removes the game with the given id from the host game list, if a manager exists.
                @Override
                public void onStatus(String txt) {
                    if (appStorage.getHostManager() != null) {
                        appStorage.getHostManager().removeGame(txt);
                    }
                }

                // Passes a fresh room list to the host game manager.
                @Override
                public void onRoomList(JSONArray list) {
                    if (appStorage.getHostManager() != null) {
                        appStorage.getHostManager().updateGames(list);
                    }
                }

                @Override
                public void onPost(JSONArray list) {
                }

                // senderGuid set means the other side already asked for a rematch, so the rematch
                // button will accept it.
                @Override
                public void onResume() {
                    try {
                        GameState gameInfo = appStorage.getReporter();
                        if(gameInfo.senderGuid != null){
                            showGameOverView(gameInfo.waitTime, true);
                        }else
                            showGameOverView(gameInfo.waitTime, false);
                    } catch (Exception e) {
                        logException(e);
                    }
                }

                // Stats results go to the stats dialog created by startActiveGame.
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

                // New moves arrive: the tiles are applied first, then clocks, timer and turn text,
                // all read from the updated game state.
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

                // Error replies: an invalid game leaves the screen; an invalid word shows the word
                // in a dialog; anything else goes to the general error dialog.
                @Override
                public void onUpdate(String message, String errorCode, boolean moveUpdate) {
                    awaitingResponse = false;
                    if (errorCode != null && errorCode.equalsIgnoreCase(GameConstants.ServerErrorCode.INVALID_GAME.getValue())) {
                        exitWithAd();
                    } else if (errorCode != null && errorCode.equalsIgnoreCase(GameConstants.ServerErrorCode.INVALID_WORD.getValue())) {
                        String word = message;
                        // With more than two words the first is taken as the word: "QXZ is not
                        // valid" gives "QXZ".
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
                    // false/true refreshes the game list; every other state stops the time warning
                    // sound and reports the socket to the caller through the result.
                    if (!PlayLiveConnection.getInstance(GameBoardLiveActivity.this).isOpen2(true) && PlayLiveConnection.getInstance(GameBoardLiveActivity.this).isOpen2(false)) {
                        refreshActiveGames(false);
                    } else {
                        prefs.stopTimeWarningSound();
                        setResult(RESULT_OK, new Intent().putExtra("socketCon", true));
                        showConnectionError();
                    }
                }

                @Override
                public void onClose() {
                    // The warning sound stops whenever the game view is refreshed here.
                    prefs.stopTimeWarningSound();

                    if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
                        hideViewWithAnimation(rootLayout);
                    }

                    // A resign or delete was sent, so the screen closes instead of refreshing.
                    if (awaitingResponse) {
                        awaitingResponse = false;
                        exitWithAd();
                    } else {
                        // Full refresh: clocks, timer, turn text, this turn's tiles back to the
                        // rack, then the buttons; finished games then show the game-over view,
                        // others reload through startActiveGame.
                        updatePlayerTimes();
                        startTurnTimer();
                        updateTurnInfo();
                        returnTilesToRack();
                        updateControlVisibility();

                        if(appStorage != null && appStorage.getReporter() != null) {
                            if (appStorage.getReporter().gameStatus != null && appStorage.getReporter().gameStatus.equalsIgnoreCase("f")) {
                                showGameOverView(0, false);
                            } else {
                                startActiveGame();
                            }
                        }
                    }

                    // For a finished game the ticket count changes by -1 on a background thread,
                    // except after a timeout before the first move when it was not this player's
                    // turn.
                    if(appStorage != null && appStorage.getReporter() != null){
                        if(appStorage.getReporter().gameStatus != null && appStorage.getReporter().gameStatus.equalsIgnoreCase("f")){
                            if(appStorage.getReporter().gameOverReason != null && appStorage.getReporter().gameOverReason.equalsIgnoreCase(GameState.EndReason.LIVETIMEOUTNOFIRSTMOVE.name()) && !appStorage.getReporter().isMyTurn) {
                                // No ticket details when the game timed out before the first move.
                            } else {
                                (new Thread(new Runnable() {
                                    public void run() {
                                        PlayliveTicketDetailsActivity.addTickets(GameBoardLiveActivity.this, -1);
                                    }
                                })).start();
                            }
                        }
                    }
                }

                // Reloads the whole active game.
                @Override
                public void onPause() {
                    startActiveGame();
                }

                @Override
                public void onAlert(JSONObject obj) {
                    if (finishDialog != null) {
                        finishDialog.handleH2hResponse(obj);
                    }
                }

                // Stops the game-over countdown, if its view is still held, then runs the same
                // refresh as onClose.
                @Override
                public void onStart() {
                    if (gameMenuView != null) {
                        CountDownTimer timer = gameMenuView.countdownTimer;
                        if (timer != null)
                            timer.cancel();
                    }
                    onClose();
                }

                // The message is taken as this player's rack letters.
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
        // Collects this turn's unlocked tiles as "row,column,letter" strings and checks them,
        // showing the first error found: no tiles, the first-move rules, one unbroken line,
        // touching a board tile, whose turn, and game status. Returns null on any error.
        lastMessage = "";

        BoardGraphics GraphicsInstance = appStorage.getBoardGraphics();
        JSONArray intArray = new JSONArray();
        Vector tileList = new Vector();
        boolean isError = false;
        // isFirstCheck stays true until a locked tile is found on the centre cell, meaning no word
        // is on the board yet.
        boolean isFirstCheck = true;
        boolean isInRow = false;


        StringBuilder gap;
        for(int i = 0; i < 15; ++i) {
            for(int j = 0; j < 15; ++j) {
                gap = new StringBuilder();
                Tile cell = GraphicsInstance.cells[i][j].getTile();
                if (cell != null) {
                    if (!cell.locked) {
                        // Tile.slot is the row and Tile.position the column, so this tests a new
                        // tile on the centre (7,7).
                        if (!isInRow && (cell.slot == 7) && (cell.position == 7)) {
                            isInRow = true;
                        }
                        tileList.add(cell);
                        // Blanks are sent as their represented letter in lower case: a blank used
                        // as E at (7,8) gives "7,8,e".
                        gap = gap.append(cell.slot).append(",").append(cell.position).append(",").append(cell.isBlank ? Character.toLowerCase(cell.representedLetter) : cell.letter);
                        intArray.put(gap);
                    } else if (isFirstCheck && (cell.slot == 7) && (cell.position == 7)) {
                        isFirstCheck = false;
                    }
                }
            }
        }

        // Sorted by column first, so the first element is the leftmost tile when they share a row.
        Collections.sort(tileList, appStorage.getRules().new ColumnComparator());
        boolean isNotRow = appStorage.getRules().allSameRow(tileList);
        boolean isNotColumn = appStorage.getRules().allSameColumn(tileList);
        // Counts the unlocked tiles in the unbroken run that starts at the first tile; any gap
        // ends the run.
        int maxTile1 = 1;

        int maxScoreRead;
        Tile tile1;
        try {
            if (isNotRow) {
                tile1 = (Tile)tileList.elementAt(0);
                // With new tiles at (7,5), (7,6) and (7,8) and a locked tile at (7,7) the count
                // reaches 3 and matches; with (7,7) empty it stops at 2.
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
                        // For a column the tiles are sorted again by row and the run is walked
                        // downwards.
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

        // With no tiles elementAt(0) throws and is ignored; the no-tiles error below takes
        // precedence.
        boolean isFullRow = maxTile1 == tileList.size();
        // maxTile1 is reused here as 1 or 0 for whether any new tile touches a locked tile.
        maxTile1 = isAdjacentToBoard(tileList) ? 1 : 0;
        String errorMessage;
        if (tileList.size() == 0) {
            errorMessage = getString(R.string.no_tiles_placed) + ".";
            isError = true;
        } else if (isFirstCheck) {
            // The first move needs at least two tiles, one of them on the centre cell.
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
                // Touching the board is not required on the first move.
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
            // While a pre-move is armed the error is not shown, but null is still returned.
            if(!isPaused)
                showErrorDialog(R.string.d_oops, errorMessage);
            intArray = null;
        }

        return intArray;
    }


    /**
     * Sends a pass on a new thread after checkCanPlay; nothing is sent when the check fails.
     */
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

    /**
     * Allows an action only on this player's turn in a game that is not finished; otherwise plays
     * the timeout sound, shows the reason and returns false.
     */
    public boolean checkCanPlay() {
        boolean isError = false;
        String errorMessage = null;
        GameState gameInfo = appStorage.getReporter();
        if (!gameInfo.isMyTurn) {
            errorMessage = getString(R.string.not_your_turn);
            isError = true;
        } else if (gameInfo.gameStatus.equalsIgnoreCase("F")) {
            errorMessage = getString(R.string.game_not_in_progress);
            isError = true;
        }

        if (isError) {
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
        // Returns true when all placed tiles share a row (else a column) and, counting outward
        // from the first placed tile through any tiles up to an empty cell, every other placed
        // tile is reached. At least one tile must be placed, since the first one is read directly.
        boolean result = false;
        int totalTiles = placedTiles.size();
        boolean isInRow = true, isInColumn = true;

        int x = 0, y = 0, count = 0;

        // Same row means the same x, which is the row index.
        for (int i = 0; i < totalTiles; ++i) {
            Coordinate cord = placedTiles.get(i);

            if (i == 0) {
                x = cord.getX();
            } else if (x != cord.getX()) {
                isInRow = false;
                break;
            }
        }

        if (!isInRow) {
            for (int i = 0; i < totalTiles; ++i) {
                Coordinate cord = placedTiles.get(i);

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

                // Counts unlocked tiles left and right of the first tile, passing over locked ones
                // until an empty cell.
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

            // For (7,7), (7,8) and (7,10) with a locked tile on (7,9), two others are reached, so
            // 2 == 3 - 1 and the tiles are in line.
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

	/**
     * Builds a string of all the letters placed by the user in this move.
     * 
     * @return String of placed tiles.
     */
    public String buildTileString() {
        // Letters in placement order, "*" for a blank; on an error the string built so far is
        // returned.
        String moveString = "";

        try {
            for (int i = 0; i < placedTiles.size(); i++) {
                Coordinate coord = placedTiles.get(i);                
                Tile tile = appStorage.getBoardGraphics().cells[coord.getX()][coord.getY()].getTile();
                if (tile.isBlank) {
                    moveString += "*";
                }
                else {
                    moveString += tile.letter;
                }
            }

        } catch (Exception e) {

        }
        return moveString;
    }

    /**
     * Sets the tile offset.
     * 
     * @param x new offset
     */
    public void setTileOffset(float x) {
        // Stored as a fraction of the board height; getTileOffset gives it to toggleZoom as the y
        // pivot.
        this.boardScale2 = x;
    }

    /**
     * Scales a bitmap to the provided dimensions.
     * 
     * @param src source bitmap
     * @param newHeight new height
     * @param newWidth new width
     * @return new bitmap
     */
    public Bitmap scaleBitmap(Bitmap src, int newHeight, int newWidth) {
        // Scales with a matrix by the ratio of new to old size: a 64-pixel image scaled to 140
        // uses a factor of 2.1875 in each direction.
        int width = src.getWidth();
        int height = src.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
    }

    /**
     * Sets the pending score.
     * 
     * @param score pending score
     */
    public void setPendingScore(int score) {
        // Holds the horizontal pan total in pixels that panBoard adds to; zooming out scrolls the
        // image back by its negative.
        this.dragOffsetY = score;
    }

    /**
     * Computes the score for the current move.
     * 
     * @param x row on the board
     * @param y column on the board
     * @param direction passed on to the word score computation
     * @param mode passed on to the word score computation
     * 
     * @return score of the move
     */
    public int computeMoveScore(int x, int y, int direction, int mode) {
        // All accumulators are reset; adjacentCheckCount starts at 1 for this tile itself.
        adjacentCheckCount = 1;
        lastTileCount = 0;
        bonusScore = 0;
        wordMultiplier = 1;
        boardRow = 0;
        boardColumn = 0;

        // Check for valid coordinates.
        if ((x < 15 && x > -1) && (y < 15 && y > -1)) {

            // Nothing is scored unless the placed tiles form an unbroken line.
            if (isPlayableMove()) {

                // placeTileOnBoard passes the tile's value as direction, so it becomes the
                // letterScore, and mode 0 marks the starting tile.
                accumulateWordScore(x, y, direction, mode);

                // boardRow 0 (no main direction found) adds both sums as they are; otherwise the
                // main word's sum is multiplied by the word factor and the cross sums, already
                // multiplied, are added as they are. A main row of 10 with factor 2 plus a cross
                // word of 5 gives 25.
                if (boardRow == 0) {
                    boardColumn = boardColumn + lastTileCount + bonusScore;
                }
                else {
                    if (boardRow == 1) {
                        boardColumn += (lastTileCount * wordMultiplier);
                    }
                    else {
                        boardColumn += lastTileCount;
                    }

                    if (boardRow == 2) {
                        boardColumn += (bonusScore * wordMultiplier);
                    }
                    else {
                        boardColumn += bonusScore;
                    }
                }

                // Bonus for a move that reaches 7 tiles (40) or 8 tiles (50).
                if (adjacentCheckCount == 7) {                    
                    boardColumn += 40;
                }
                else if (adjacentCheckCount == 8) {                   
                    boardColumn += 50;
                }
            }
        }

        return boardColumn;
    }

	/**
	 * Sets the pending bonus.
	 * 
	 * @param slot pending bonus
	 */
	public void setPendingBonus(int slot) {
		// Holds the vertical pan total in pixels, undone on zoom-out like the horizontal one.
		this.dragSlot = slot;
		
	}

        public void sendSwapRequest(String tilesString) {

        try {
            // A null tile string sends nothing.
            if (tilesString != null) {

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("action", PlayLiveConnection.Action.SWAP.getValue());
            jsonObj.put("channel", "lxls");

            jsonObj.put("uuid", GameConstants.pendingMessage);
            jsonObj.put("guid", GameConstants.pendingTarget);

            jsonObj.put("gid", appStorage.getReporter().gameId);
            jsonObj.put("pid", appStorage.getReporter().myPlayerId);

            jsonObj.put("swaptiles", tilesString);

            PlayLiveConnection.getInstance(this).send(jsonObj);
            }

        } catch (Exception e) {

        	MainActivity.logException(e);
        }
    }

	/**
	 * Slides the rack tiles from the last touch point towards the given slot.
	 * 
	 * @param from
	 *            slot the tiles slide up to
	 * @param to
	 *            slot whose filling is reported
	 * @return true if a tile was moved into slot {@code to}
	 */
	public boolean shiftTiles(int from, int to) {
		// Sets lastTouchPoint to the direction and the free slot the shift ends at.
		computeCrossLimits(from, to);
		float displacementTo = 0;
		boolean isWordDone = false;
		int slideIndex = 0;

        // Direction 1: each tile between the free slot and from moves one slot left, so from ends
        // empty.
        if (this.lastTouchPoint[0] == 1) {
            // Current coordinate.
            int endX = lastTouchPoint[1];
            
                for (int i = endX; i < from; ++i) {
                	BoardTile tv = appStorage.getBoardGraphics().rackTiles[i + 1];
                    
                    if (tv != null) {
                    	tv.row = i;
                    	tv.column = 15;
                        
                        // The array entry moves with the tile, and the old slot is cleared below.
                        appStorage.getBoardGraphics().rackTiles[tv.row] = tv;
                    	
                    	// Reports whether slot to received a tile.
                    	if (i == to) {
                    		isWordDone = true;
                    	}
                    	
                    	// Remove the tile from  the current position.
                    	appStorage.getBoardGraphics().rackTiles[i + 1] = null;
                    	
                		// Distance in tile widths; the animation keeps the tile where it ends
                		// (fillAfter) and ResetAnimationListener gets the new slot.
                		displacementTo = (float) (appStorage.getBoardGraphics().rackBounds[tv.row].left - tv.getLeft()
                    			+ tv.getWidth() + (tileGap + scaleWidthPx(8))) / tv.getWidth();

                		slideAnimations[slideIndex] = new TranslateAnimation(
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
                    			TranslateAnimation.RELATIVE_TO_SELF, displacementTo, 
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                		
                		slideAnimations[slideIndex].setAnimationListener(tv.new ResetAnimationListener(i));
                		slideAnimations[slideIndex].setFillEnabled(true);
                		slideAnimations[slideIndex].setFillAfter(true);
                		slideAnimations[slideIndex].setDuration(100);
                    	tv.startAnimation(slideAnimations[slideIndex]);
                    	
                    	++slideIndex;
                    }                    	
                }
        }
        else {
        	// Current coordinate.
            int endX = lastTouchPoint[1];
            
                // Direction 2: tiles between from and the free slot on the right move one slot
                // right.
                for (int i = endX; i > from; --i) {
                	BoardTile tv = appStorage.getBoardGraphics().rackTiles[i - 1];
                    if (tv != null) {
                    	tv.row = i;
                    	tv.column = 15;
                    	
                        appStorage.getBoardGraphics().rackTiles[tv.row] = tv;
                    	
                    	if (i == to) {
                    		isWordDone = true;
                    	}
                    	
                    	appStorage.getBoardGraphics().rackTiles[i - 1] = null;
                    	
                		displacementTo = (float) (appStorage.getBoardGraphics().rackBounds[tv.row].left
                    			- tv.getLeft() - tv.getWidth() - (tileGap + scaleWidthPx(8))) / tv.getWidth();
                		
                		slideAnimations[slideIndex] = new TranslateAnimation(
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
                    			TranslateAnimation.RELATIVE_TO_SELF, displacementTo, 
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                		
                		slideAnimations[slideIndex].setAnimationListener(tv.new ResetAnimationListener(i));
                		slideAnimations[slideIndex].setFillEnabled(true);
                		slideAnimations[slideIndex].setFillAfter(true);
                		slideAnimations[slideIndex].setDuration(100);
                    	tv.startAnimation(slideAnimations[slideIndex]);
                    	
                    	++slideIndex;
                    }
                }
        }

		return isWordDone;
	}
	
	/** Returns the zoom level. */
	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Gets the gesture detector for the board.
	 * 
	 * @return Gesture detector
	 */
	public GestureDetector getGestureDetector() {
        // Built in onCreate; BoardTouchListener passes every board touch to it.
        return gestureDetector3;
    }
	
    /**
     * Gets the touch start x.
     * 
     * @return touch start x
     */
    public float getTouchStartX() {
        // The zoom focus x as a fraction of the board width.
        return boardScale;
    }

    /**
     * Gets the tile offset.
     * 
     * @return tile offset
     */
    public float getTileOffset() {
        // The zoom focus y as a fraction of the board height.
        return boardScale2;
    }

    @Override
	public void init(){
    	// The listener is registered before connecting, so events from the new connection find it
    	// in place.
    	registerGameCallbacks();
    	connectLiveGame();
        
        // Billing is set up only when supportsAds() is true; an existing manager just gets this
        // activity.
        if (supportsAds()){
        	// initialize BillingManager
		    if (appStorage.getAdListener() == null) {
		            appStorage.setAdListener(new BillingManager(this));
		       
		    } else {
		    	appStorage.getAdListener().setActivity(this);
		    }        	
        }
        
        if(supportsAds()){
            // Purchase results are handled only for a user with stored credentials or a session.
            if (prefs.hasUserCredentials() ||  SessionManager.isLoggedIn()) {
            	appStorage.getAdListener().setListener(new BillingManager.PurchaseCallback() {

					@Override
					public void onSuccess(String inAppId) {
						
						// The yearly and monthly ids get their own messages; the ad views are
						// cleared on any success.
						if (inAppId.equalsIgnoreCase(appStorage.getAdListener().adFreeYearlyId)) {
							showErrorDialog(R.string.d_congratulations, getString(R.string.one_year_subscription));
							MainActivity.logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_ONE_YEAR_PURCHASE.name(),
									null, -1L);
						} else if (inAppId.equalsIgnoreCase(appStorage.getAdListener().noAdsMonthlyId)) {
							showErrorDialog(R.string.d_congratulations,
									getString(R.string.pro_account, "1 month"));
							MainActivity.logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_HALF_YEAR_PURCHASE.name(),
									null, -1L);
						}
						
						clearAdViews();
					}

					@Override
					public void onFailure() {
						// A failed purchase plays the timeout sound and shows the network error
						// text.
						prefs.playSound(GameConstants.moveTimeout);
						showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
					}
				});
            }
        }
        
        // After onRestart this is false, so returning to the screen does not rebuild the board or
        // restart the game.
        if (isBoardVisible) {
            showAds();
            initGameBoard();
            startActiveGame();
            onGameMessage(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name());
        }
    }
    
	@Override
	public void onStatsLoaded() {
		runOnUiThread(new Thread() {
			public void run() {
			    try { 					
					// Opens statistics in live-play mode, reusing a running instance through
					// REORDER_TO_FRONT.
					launchIntent = new Intent(GameBoardLiveActivity.this, StatisticsActivity.class);
					launchIntent.putExtra("playlive", true);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(launchIntent, 10002);
					overridePendingTransition(R.anim.slideinfromright,
							R.anim.slideouttoleft);
			    }catch (Exception e) {
			    	
			    }
			}
		});
	}
	
    public OnTouchListener getTouchListener() {
        // The BoardTouchListener made when the activity was constructed.
        return touchListener;
    }

    /**
     * Builds the options menu: two-letter words, dictionary, tiles remaining, then add or block
     * friend only when the opponent is neither a friend nor blocked, and feedback last. The friend
     * check is repeated on click, because item 3 means a different action when the friend entry is
     * missing.
     */
    public void showOptionsDialog2() {
        confirmDialogBuilder = new AlertDialog.Builder(GameBoardLiveActivity.this);
        optionLabels2 = new Vector<String>();
        optionLabels2.addElement(getString(R.string.two_letter_words));
        optionLabels2.addElement(getString(R.string.just_dictionary));
        optionLabels2.addElement(getString(R.string.tiles_remaining));
        if (!FriendManager.isFriend(this, true) && !FriendManager.isBlocked(this, true)) {
            optionLabels2.addElement(getString(R.string.add_block_friend));
        }
        optionLabels2.addElement(getString(R.string.feedback));

        CharSequence[] charArray2 = new CharSequence[optionLabels2.size()];
        charArray2 = optionLabels2.toArray(charArray2);
        confirmDialogBuilder.setItems(charArray2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                switch (select) {
                    case 0:
                        showGameMenuDialog();

                        break;
                    case 1:
                        showOptionsDialog();
                        break;
                    case 2:
                        // Tiles remaining refreshes the stats dialog content.
                        refreshSyncTask();
                        break;
                    case 3:
                        // Without the friend option, index 3 is the feedback item.
                        if (!FriendManager.isFriend(GameBoardLiveActivity.this, true)
                                && !FriendManager.isBlocked(GameBoardLiveActivity.this, true)) {
                            FriendManager.showFriendMenu(GameBoardLiveActivity.this, true, false);
                        }
                        else {
                            showTwoLetterDialog();
                        }
                        break;
                    case 4:
                        showTwoLetterDialog();
                        break;
                }
            }
        });
        alertDialog = confirmDialogBuilder.create();
        // On dismiss the labels and builder are dropped.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (optionLabels2 != null) {
                    optionLabels2.removeAllElements();
                    optionLabels2 = null;
                }
                confirmDialogBuilder = null;
            }
        });
        alertDialog.show();
    }

    public int getPendingScore() {
        return dragOffsetY;
    }
    
	/**
	 * Asks before sending the move; the positive button is labelled "no" and only cancels, the
	 * negative button is labelled "yes" and sends through loadGameData.
	 */
	public void confirmPlayMove() {
		runOnUiThread(new Thread() {
			public void run() {
				try {					
					String message = getString(R.string.send_move);
					// The settings hint is appended while shouldShowSettingsHint is true, and the
					// flag is marked right after, whether or not it was appended.
					if (prefs.shouldShowSettingsHint()) {
						message += getString(R.string.disable_from_settings_page);
					}
					
					prefs.markSettingsHintShown();
					
					confirmDialogBuilder2 = new AlertDialog.Builder(GameBoardLiveActivity.this);

					confirmDialogBuilder2
							.setMessage(message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.NO),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                                            		TrackingAction.GAMEBOARD_SUBMIT_PLAY_BUTTON.name(),
                                            		null, 0L);
											dialog.cancel();
											confirmDialogBuilder2 = null;
										}
									})
							.setNegativeButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											loadGameData();
											MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                                            		TrackingAction.GAMEBOARD_SUBMIT_PLAY_BUTTON.name(),
                                            		null, 0L);
										    dialog.cancel();
										    confirmDialogBuilder2 = null;
										}
									});

					confirmDialogBuilder2.create().show();
				} catch(Exception e) {
					
				}
			}
		});
    }
    
	public int getPendingBonus() {
		return dragSlot;
	}

	/**
	 * Leaves the screen, showing an ad first unless ads are paid off or
	 * GameConstants.isNotificationsOn is set. After a move this session (dataLoaded) a ready
	 * rewarded ad is shown and the screen closes when it is dismissed; otherwise the interstitial
	 * manager decides, given "goPreviousScreen".
	 */
	public void exitWithAd(){
    	runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    		    if (prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
    		        logScreenView("goPreviousScreen");
    		      } else {
    		        if (dataLoaded && RewardedAds.isAdReady(getResources().getString(R.string.interstitial_reward_ad_unit_id))) {
    		          if (adConfig != null) {
    		            // The interstitial counter is reset when a rewarded ad is shown.
    		            adConfig.resetCounter();
    		          }
    		          RewardedAds.showRewardedAd(getResources().getString(R.string.interstitial_reward_ad_unit_id), new RewardedAds.RewardCallback() {

    		            @Override
    		            public void onDismissed(String name) {
    		              logScreenView("goPreviousScreen");
    		            }
    		          });
    		        } else {

    		          // The interstitial manager is fetched here if onResume did not already make
    		          // it.
    		          if (adConfig == null) {
    		            adConfig = InterstitialAdManager.getInstance(GameBoardLiveActivity.this);
    		          }
    		          if (adConfig != null) {
    		            adConfig.showInterstitialOrProceed("goPreviousScreen");
    		          }
    		        }
    		      }
    		    }
    	});	
	}
	
	/**
	 * Shows one connection-lost dialog, made once and reused, that cannot be dismissed by back or
	 * outside taps; its only button leaves the screen through exitWithAd.
	 */
	public void showConnectionError(){
    	runOnUiThread(new Thread() {
    		public void run() {
    		    try {
    		        if(connectionDialog == null){
                        AlertDialog.Builder builder = new AlertDialog.Builder(GameBoardLiveActivity.this);
                        builder.setMessage(getString(R.string.play_live_connection))
                               .setCancelable(false)
                               .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                          dialog.cancel();
                                          exitWithAd();
                                   }
                        });
                connectionDialog = builder.create();
    	    	 }
    		        // Shown only if the activity is not finishing and the dialog is not already
    		        // showing.
    		        if(!isFinishing() && !connectionDialog.isShowing())
    		        	connectionDialog.show();
    		    } catch (Exception e1) {
    		    }
    		}
    	});
	}
	
	/**
	 * Only clears the score labels; errors are printed instead of thrown.
	 */
	public void resetRackTiles() {
		
		 try {
	            clearScoreViews();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
	
    @Override
    public void onClick(View v) {
        // Each button has an icon, a text and a container id, all mapped to the same action.
        switch (v.getId()) {
            case R.id.ivrematchBtn:
            case R.id.txtrematchBtn:
            case R.id.rematchBtn:
                prefs.playSound(GameConstants.tilesLeft);
                requestRematch();
                MainActivity.logAnalyticsEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_REMATCH_BUTTON.name(), null, 0L);
                break;
            case R.id.ivshuffleBtn:
            case R.id.txtshuffleBtn:
            case R.id.shuffleBtn:
                prefs.playSound(GameConstants.lastVersionCode);
                sortRack(SortMode.SHUFFLE);
                MainActivity.logAnalyticsEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_SHUFFLE_BUTTON.name(), null, 0L);
                break;

            case R.id.ivrecallTilesBtn:
            case R.id.txtrecallTilesBtn:
            case R.id.recallTilesBtn:
                prefs.playSound(GameConstants.runCount);
                // Recall: score labels cleared and their frames reset, tiles back to the rack,
                // zoom reset.
                resetRackTiles();
                if (effectViews != null) {
                    for (int i = 0; i < effectViews.size(); i++) {
                        effectViews.get(i).frame = 0;
                        effectViews.get(i).redraw();
                    }
                }
                moveTilesToRack();
                resetBoardScroll();
                MainActivity.logAnalyticsEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_RECALL_BUTTON.name(), null, 0L);
                break;

            case R.id.ivpreMoveBtn:
            case R.id.txtpreMoveBtn:
            case R.id.preMoveBtn:
                prefs.playSound(GameConstants.tilesLeft);
                togglePreMove();
                break;

            case R.id.ivplayMoveBtn:
            case R.id.txtplayMoveBtn:
            case R.id.playMoveBtn:
                prefs.playSound(GameConstants.tilesLeft);
                // With confirmation on, the move goes out only after the dialog's "yes".
                if (prefs.isConfirmMoveEnabled()) {
                    confirmPlayMove();
                }
                else{
                    loadGameData();
                    MainActivity.logAnalyticsEvent(
                            TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                            TrackingAction.GAMEBOARD_SUBMIT_PLAY_BUTTON.name(), null, 0L);
                }
                break;

            case R.id.ivpassTurnButton:
            case R.id.txtpassTurnButton:
            case R.id.passTurnButton:
                prefs.playSound(GameConstants.tilesLeft);
                showPassTurnDialog();
                break;

            case R.id.ivswapTilesBtn:
            case R.id.txtswapTilesBtn:
            case R.id.swapTilesBtn:
                prefs.playSound(GameConstants.tilesLeft);
                // Swapping needs more than eight tiles in the bag; the dialog gets the board
                // letters before the tiles go back to the rack.
                if(appStorage.getReporter()!=null && Integer.parseInt(appStorage.getReporter().tilesInBag)>8){
                    resetRackTiles();
                    showWordDefinition();
                    moveTilesToRack();
                }else{
                    showErrorDialog(R.string.d_oops,
                    getString(R.string.swap_not_possible));
                }
                MainActivity.logAnalyticsEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_SWAP_BUTTON.name(), null, 0L);
                break;

            case R.id.ivGameBoardTab4:
            case R.id.txtOptionBtn:
            case R.id.optionGameBtn:
                // Finished games show an error instead of the options menu.
                if (appStorage.getReporter() != null && appStorage.getReporter().gameStatus != null
                && appStorage.getReporter().gameStatus.equalsIgnoreCase("F")) {
                showErrorDialog(0, getString(R.string.game_not_in_progress));
            }
            else {
                prefs.playSound(GameConstants.tilesLeft);
                showOptionsDialog2();
            }

                MainActivity.logAnalyticsEvent(TrackingSection.GAMEBOARD_SECTION.name(),
                		TrackingAction.GAMEBOARD_OPTION_BUTTON.name(), null, 0L);
                break;

            case R.id.llDescription:
                // Opens a dictionary web page for firstMoveWord.
                openUrl("https://www.oneworddaily.com/dictionary/" + appStorage.getReporter().firstMoveWord + "/");
                break;
            
            case R.id.chatborder:
            case R.id.ChatBtn:     
                prefs.playSound(GameConstants.tilesLeft);
                showWordListDialog();
                MainActivity.logAnalyticsEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_CHAT_BUTTON.name(), null, 0L);
              		break;
                       
            case R.id.rlBottomDialogView:
                hideViewWithAnimation(rootLayout);
                break;

            case R.id.gmbheading:
                prefs.playSound(GameConstants.tilesLeft);
                if (appStorage.getReporter() != null && appStorage.getReporter().gameStatus != null
                        && appStorage.getReporter().gameStatus.equalsIgnoreCase("F")) {
                    showErrorDialog(0, getString(R.string.game_not_in_progress));
                }
                else {
                    refreshSyncTask();
                }
                break;
            	
            case R.id.board_menuButton:
            case R.id.backborder:    
                prefs.playSound(GameConstants.tilesLeft);
                // Sets a global flag, then offers resign or delete.
                GameConstants.isPurchased = true;
                showResignOrDeleteDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the whole screen for the new configuration: zooms out first and undoes the pan,
     * inflates the layout, finds the views again and redraws the board, then reloads clocks,
     * scores, text, chat, language, tiles and rack from the stored game.
     */
    @Override
    public void onConfigurationChanged(Configuration c)
    {
        super.onConfigurationChanged(c);

        // The pan is undone on the old views before they are replaced.
        if (getZoomLevel() == 2 && boardLayout != null)
        {
            boardImage.scrollBy(-dragOffsetY, -dragSlot);
            shiftTileViews(getPendingScore(), getPendingBonus());
            toggleZoom();
        }

        inflateLayout();

        initViews();

        // The board squares are recreated empty, which is why loadBoardState runs below.
        initGameBoard();

        GameState game = appStorage.getReporter();

        if(game != null) {
            // canPlay set again makes startTurnTimer subtract the time already spent on this turn.
            game.canPlay = true;
            updatePlayerTimes();
            updatePlayerScores();

            updateTurnInfo();

            startTurnTimer();

            updateChatIndicator();

            appStorage.getRules().setLanguage(game.dictionary);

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
        // The theme is applied before inflateLayout, so the inflated views pick it up.
        applyThemeSetting();

        //fullscreen flags
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        inflateLayout();

        // Cleared on every new board screen; the back button sets it again.
        GameConstants.isPurchased = false;

        // initViews, called below, replaces this reference with the button layout, and
        // showChatNotice gives that one to Snackbar.make.
        gameboardContainer = (RelativeLayout) findViewById(R.id.gameboardContainner);

        // Receives the touches passed on by BoardTouchListener.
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

        // Stops gestures, the warning sound and routing to this activity while it is paused.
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
        // Marks the return from a stop so init skips rebuilding the board.
        isBoardVisible = false;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Gestures work again and this activity receives routed events.
        isActive = true;

        ActivityRouter.getInstance().setActivity(GameBoardLiveActivity.this);

        // The interstitial manager is prepared only when ads apply and none exists yet.
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn && adConfig == null)
            adConfig = InterstitialAdManager.getInstance(GameBoardLiveActivity.this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * True only for a stored game with status "F"; errors are logged and give false.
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

    /**
     * Handles a chat notice on a background thread: for the finished game now shown, the text is
     * stored as a message from the opponent and the chat view refreshed; for a matching current
     * game on another screen mode a Snackbar shows message or altMessage; otherwise altMessage is
     * shown and the router is marked resumed.
     */
    public void showChatNotice(final String gameId , final boolean showInfo, final String message, final String altMessage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if ((appStorage.getReporter() != null)
                            && (appStorage.getReporter().gameStatus.equalsIgnoreCase("f"))
                            && (gameId.equalsIgnoreCase(appStorage.getReporter().gameId)))
                    {
                        // Stored with the opponent as sender and the current time in milliseconds.
                        JSONObject chatInfo = new JSONObject();
                        chatInfo.put("sender", appStorage.getReporter().opponentPlayerId);
                        chatInfo.put("time", Long.toString(System.currentTimeMillis()));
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
     * True when any tile in the list has a locked tile directly left, right, above or below it.
     * Once a tile matches, the inner loop no longer runs for later tiles, so the true result is
     * kept.
     */
    public boolean isAdjacentToBoard(Vector<Tile> placedTiles) {
        boolean result = false;
        BoardGraphics board = appStorage.getBoardGraphics();

        for (int i = 0; i < placedTiles.size(); i++) {
            Tile tile = placedTiles.elementAt(i);

            // j is -1 then +1, covering both sides on each axis.
            for (int j = -1; (j <= 1) && (!result); j += 2) {
                if ((tile.position + j >= 0) && (tile.position + j < 15)) {
                    Tile adjacentTile = board.cells[tile.slot][tile.position + j].getTile();

                    // Only locked tiles count; other pending tiles do not anchor a move.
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
     * Moves the rack tile in slot to the cell in boardOffset: the view is moved to the board, the
     * cell gets a new unlocked Tile, the coordinate and value are recorded, and the running score
     * is shown. boardOffset must already hold the target, for example from findOpenCellInLine; an
     * empty slot only refreshes the play button.
     */
    public void placeTileOnBoard(int slot) {
        BoardGraphics board = appStorage.getBoardGraphics();
        BoardTile tv = board.rackTiles[slot];

        if (tv != null) {
            board.rackTiles[slot] = null;

            rackLayout.removeView(tv);

            board.placedTiles[boardOffset[0]][boardOffset[1]] = tv;

            board.cells[boardOffset[0]][boardOffset[1]].setTile(new Tile(tv.letter, boardOffset[0], boardOffset[1], false, false));

            // The tile's value is stored as the coordinate index, which calculateTurnScore later
            // passes to computeMoveScore.
            placedTiles.add(new Coordinate(boardOffset[0], boardOffset[1], tv.getValue()));

            tv.place(true, boardOffset[0], boardOffset[1]);

            boardLayout.addView(tv);

            // Get the update scored add it to the pendingScore.
            showMoveScore(computeMoveScore(boardOffset[0], boardOffset[1], tv.getValue(), 0));

            // Labels are rescored for all pending tiles, not only this one.
            initBoardHelper();
        }

        if(prefs.isMoveCheckEnabled()) {
            updatePlayButtonState();
        }
    }

    /**
     * For two or more tiles in one line, finds the next empty cell beyond the second placed tile,
     * moving away from the first, and stores it in boardOffset. First (7,7) and second (7,8) give
     * direction 3 and start at (7,9); an occupied (7,9) moves the search on to (7,10).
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
                // Same row: columns decide left (1) or right (3); otherwise rows decide up (2) or
                // down (4).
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
                // Occupied cells are skipped until an empty one or the board edge.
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
                // Written even when no empty cell is found, which leaves a position off the board.
                boardOffset[0] = x;
                boardOffset[1] = y;
                return isEmptyCellFound;
            }
        }
        return retVal;
    }

    /**
     * Resets and redraws the whole board from the stored game on the UI thread: sound, zoom-out,
     * clear, clocks, turn text, timer, chat, tiles, buttons and tile layout. Calls made here to
     * runOnUiThread run inline, so this order holds.
     */
    public void reloadGame() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    prefs.playSound(GameConstants.networkTimeout);
                    resetBoardScroll();
                    refreshBoard();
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

    /**
     * After 500 ms, zooms in on the tile's centre when auto-zoom is on and the board is at level
     * 1. A tile at left 500 and width 70 on a 1066-pixel board gives x = 535 / 1066, about 0.50.
     * The Thread is only posted to the handler as a Runnable, so it runs on the main thread.
     */
    public void centerOnTile(final BoardTile tile) {
        if (tile != null && boardLayout != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked when the delayed task runs, not when it is posted.
                        if (prefs.isAutoZoomOn() && getZoomLevel() == 1) {
                            if (boardLayout != null) {
                                setPendingScore(0);
                                setPendingBonus(0);
                                setBoardScale((float) (tile.getLeft() + tile.getWidth() / 2)
                                        / boardLayout.getWidth() * GameBoardLiveActivity.scaleX);
                                setTileOffset((float) (tile.getTop() + tile.getHeight() / 2)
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

    /**
     * True when at least one tile is placed this turn.
     */
    public boolean hasPlacedTiles() {
        Vector<Coordinate> placedTiles = this.placedTiles;
        return placedTiles != null && placedTiles.size() > 0;
    }

    /**
     * For an active game ("a"), copies the clock settings, clears pendingScore, loads the
     * dictionary, then reloads scores, board and rack and asks a new stats dialog for both
     * players' stats.
     */
    public void startActiveGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameState game = appStorage.getReporter();
                    if (game != null && game.gameStatus.equalsIgnoreCase("a")) {
                        gameDuration = game.duration;
                        timeIncrement = game.increment;
                        game.pendingScore = null;
                        String dictionary = game.dictionary;
                        if (dictionary != null) {
                            // The dictionary loads in the background while the rules get the
                            // language at once.
                            loadDictionary(dictionary);
                            appStorage.getRules().setLanguage(game.dictionary);
                        }
                        updatePlayerScores();
                        reloadGame();
                        showRack(game.players.get(game.myPlayerId).getRack());
                        if (finishDialog != null) {
                            finishDialog = null;
                        }
                        // Any earlier stats dialog reference is replaced.
                        finishDialog = new StatsSelectionDialog(GameBoardLiveActivity.this, false,
                                false, true);
                        finishDialog.requestAccountStats(game.players);
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }

    /**
     * After 500 ms, if still at level 2, undoes the pan and zooms out; the level is checked again
     * when the task runs.
     */
    public void resetBoardScroll() {
        if (getZoomLevel() == 2 && boardLayout != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getZoomLevel() == 2) {
                            if (boardLayout != null) {
                                boardImage.scrollBy(-dragOffsetY, -dragSlot);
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
        if (GameConstants.isOfflineMode) {
            // Integer division: for the offline case the height is compared with a quarter of the
            // width.
            return GameConstants.thumbnailHeight / (GameConstants.thumbnailWidth / 4) == 3;
        }
        // A width of 1536 and height of 2048 gives 1536 / 512 = 3, true; 1080 by 1920 gives 1080 /
        // 480 = 2, false.
        return GameConstants.thumbnailWidth / (GameConstants.thumbnailHeight / 4) == 3;
    }

    /**
     * Switches the buttons on the UI thread for a move state: placing on the board shows recall
     * and play (or pre-move when not this player's turn), returning to the rack restores shuffle
     * and pass once no pending tile views remain, and pass hides pass and swap.
     */
    public void updateViewForMode(final GameConstants.MoveMode mode) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                switch (mode) {
                    // While tiles are on the board, shuffle gives way to recall.
                    case MODE_PLACE_ON_BOARD:
                        rowLayout7.setVisibility(View.GONE);
                        recallButton.setVisibility(View.VISIBLE);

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
                        // Nothing changes while any pending tile view is still on the board.
                        if (!hasUnlockedTiles())
                        {
                            rowLayout7.setVisibility(View.VISIBLE);
                            recallButton.setVisibility(View.GONE);

                            if (!appStorage.getReporter().gameStatus.equalsIgnoreCase("F")
                                    && appStorage.getReporter().isMyTurn) {
                                passButton.setVisibility(View.VISIBLE);
                                playMoveButton.setVisibility(View.GONE);
                            } else if (!appStorage.getReporter().isMyTurn) {
                                // When it is not this player's turn an armed pre-move is dropped
                                // along with its button.
                                isPaused = false;
                                preMoveButton.setVisibility(View.GONE);
                            }
                            // Brings back the turn-info line in place of the move score.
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
        // Only the first back press counts: it closes the bottom panel when open, otherwise offers
        // resign or delete.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (rootLayout.getVisibility() == View.VISIBLE)
                hideViewWithAnimation(rootLayout);
            else
                showResignOrDeleteDialog();
        }
    }

    /**
     * Returns to rack mode once placedTiles is empty.
     */
    public void switchToRackIfEmpty() {
        if (placedTiles.size() == 0) {
            updateViewForMode(GameConstants.MoveMode.MODE_PLACE_ON_RACK);
        }
    }

    /**
     * Checks the whole pending move against the board rules and the word list: new tiles in one
     * unbroken line, touching a board tile or covering the centre on the first move, and every
     * word that contains a new tile found by Dictionary.isWord. Each pass of the outer loop scans
     * row j and column j together.
     */
    public boolean isValidPlacement() {
        // Stays true until a locked tile is found on the centre cell.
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

        for (int j = 0; j < 15; j++) {
            StringBuilder horizontalString = new StringBuilder();
            StringBuilder verticalString = new StringBuilder();
            boolean hasHorizontal = false;
            boolean hasVertical = false;
            for (int i = 0; i < 15; i++) {
                Tile cell = board.cells[j][i].getTile();

                if (cell != null) {
                    // Blanks appear as their represented letter in lower case, other tiles in
                    // upper case.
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
                        // Each new tile is also added as "letter|row|column" to prestring, for
                        // example "e|7|8" for a blank used as E.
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
                        if (isFirstMove) {
                            if (cell.slot == 7 && cell.position == 7) {
                                isFirstMove = false;
                            }
                        }
                    }
                    // A run reaching the right edge is flushed when it holds a new tile; an empty
                    // cell flushes it too, below.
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
                    // A run of two or more that contains a new tile becomes a candidate word; a
                    // single letter never does.
                    if (horizontalString.length() > 1) {
                        if (hasHorizontal) {
                            postmove = postmove + horizontalString.toString();
                            postmove = postmove + ",";
                        }
                    }
                    horizontalString.delete(0, horizontalString.length());
                    hasHorizontal = false;
                }
                // Column j is read with the indices swapped, so cells[i][j] goes down the column.
                Tile cell2 = board.cells[i][j].getTile();
                if (cell2 != null) {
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

        // The same run count as buildMoveArray: sorted by column for a row, by row for a column.
        Collections.sort(placedTiles, appStorage.getRules().new ColumnComparator());
        horizontal = appStorage.getRules().allSameRow(placedTiles);
        vertical = appStorage.getRules().allSameColumn(placedTiles);
        // number of new tiles in the run starting at the first placed tile
        int count = 1;
        // With no new tiles elementAt(0) throws and is ignored; the size checks below decide.
        try {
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

        boolean isValidPlacement = count == placedTiles.size();
        boolean existsAdjacent = false;

        existsAdjacent = isAdjacentToBoard(placedTiles);

        boolean emptyBoard = false;
        // Invalid when no tile is placed, or on the first move with fewer than two tiles or none
        // on the centre.
        if(placedTiles.size() == 0 || (isFirstMove && (placedTiles.size() < 2 || !includesCenter))) {
            emptyBoard = true;
        }
        // Valid only if the checks above passed and the tiles form one run that touches the board
        // or is the first move.
        if (!emptyBoard && isValidPlacement && (existsAdjacent || isFirstMove)) {
            emptyBoard = false;
        }
        else
            emptyBoard = true;

        // Words are checked only when at least one was formed.
        if(emptyBoard == false && postmove.length() > 1) {
            String[] candidateWords = postmove.split(",");

            int max = 0;
            boolean hasAlternative = false;
            // With one new tile the longest word becomes candidateWord; with more, the first word.
            String firstLetters = firstLetters(prestring);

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

                // Any word not found in lower case makes the move invalid.
                if (!Dictionary.isWord(candidateWords[i].toLowerCase())) {
                    emptyBoard = true;
                    break;
                }
            }
        }

        return !emptyBoard;
    }
	
	/**
	 * Checks whether the placed tiles lie connected along one row,
	 * or else along one column.
	 * 
	 * @return boolean isPlayable
	 */
	public boolean isPlayableMove() {
		// Accepts the tiles when, sorted by column, they share a row and each after the first has
		// a tile on its left, with the first one's right cell filled when there are several;
		// otherwise it tries the same along a column. (7,7) and (7,8) pass as a row; a single tile
		// always passes.
		boolean isPlayable = false;
		boolean isFirst = true;
		int curColumn = 0;
		int curRow = 0;
		Vector<Coordinate> sortedPlay = new Vector<Coordinate>();
		for(int i = 0; i < placedTiles.size(); i++) sortedPlay.add(placedTiles.get(i));
		// Sort along the row first
		Collections.sort(sortedPlay, new ColumnComparator());
		int n = 0;
		// The scan breaks at the first gap, so only a full pass sets isPlayable.
		while(n < sortedPlay.size()) {
			Coordinate sortedTile = sortedPlay.get(n);
			if(isFirst) {
				isFirst = false;
				curRow = sortedTile.getX();
				// A filled cell to the right of the first tile is needed to start a multi-tile
				// row.
				if ((sortedTile.getY() + 1 < 15) && appStorage.getBoardGraphics().cells[sortedTile.getX()][sortedTile.getY()+1].getTile() == null) {
					if (sortedPlay.size() > 1) {
						break;
					}
				}
			} else {
				// Leaving the row, or an empty cell to the left, ends the row pass.
				if(curRow == sortedTile.getX()) {
					if(sortedTile.getY() - 1 > -1) {
						// We only check the piece to the left of the placed piece if it's empty
						// If there is a tile to the left, then sortedTile is in a word position
						if ((appStorage.getBoardGraphics().cells[sortedTile.getX()][sortedTile.getY()-1].getTile() != null)) {
							curRow = sortedTile.getX();
						} else {
							break;
						}
					}
				} else {
					break;
				}
			}
			n++;
		}
		if (n == sortedPlay.size()) {
			isPlayable = true;
		}
		
		// Column pass: sorted by row, each later tile needs a tile above it.
		if(!isPlayable) {
			// Try again along a column
			Collections.sort(sortedPlay, new RowComparator());
			isFirst = true;
			n = 0;
			while(n < sortedPlay.size()) {
				Coordinate sortedTile = sortedPlay.get(n);
				if(isFirst) {
					isFirst = false;
					curColumn = sortedTile.getY();
					if ((sortedTile.getX() + 1 < 15) && appStorage.getBoardGraphics().cells[sortedTile.getX()+1][sortedTile.getY()].getTile() == null) {
						if ((sortedPlay.size() > 1)) {
							break;
						}
					}
				} else {
					if(curColumn == sortedTile.getY()) {
						if(sortedTile.getX() - 1 > -1) {
							if ((appStorage.getBoardGraphics().cells[sortedTile.getX()-1][sortedTile.getY()].getTile() != null)) {
								curColumn = sortedTile.getY();
							} else {
								break;
							}
						}
					} else {
						break;
					}
				}
				n++;
				if(n == sortedPlay.size()) {
					isPlayable = true;
				}
			}
		}
		return isPlayable;
	}
	
	/**
	 * Moves a tile from the board back into the first free rack slot.
	 * 
	 * @param column
	 * @param row
	 */
	public void replaceWithRackTile(int column, int row) {
		// Moves the board tile view at [column][row] back into the first free rack slot as a new
		// view; with no free slot nothing changes. placedTiles is not updated here;
		// removePendingTile does that.
		BoardGraphics spc = appStorage.getBoardGraphics();
		BoardTile tView = spc.placedTiles[column][row];
		if (tView != null) {
			for (int i = 0; i < 8; ++i) {
				if (spc.rackTiles[i] == null) {
					boardLayout.removeView(tView);
					spc.placedTiles[column][row] = null;
					spc.cells[column][row].setTile(null);
					tView.recycleCache();
					BoardTile gtView = new BoardTile(this, tView.letter, i, 15, false, false, isLandscape);
					rackLayout.addView(gtView);
					spc.rackTiles[i] = gtView;
					break;
				}
			}
		} 
	}

	/**
	 * Simply an invalidate on the board container.
	 */
	public void refreshBoard2() {
		// Invalidates the board container so it redraws.
		boardContainer.invalidate();
	}
	
	/**
	 * Returns true if any tile on the board is not yet locked.
	 * 
	 * @return
	 */
	public boolean hasUnlockedTiles() {
		// Checks the board tile views, not the Tile data: any view that is not disabled counts as
		// a pending tile.
		for(int row=0; row<15; row++)
			for(int col=0; col<15; col++)
			{
				BoardTile modView = appStorage.getBoardGraphics().placedTiles[row][col];
				if(modView != null)
				{
					if(modView.disabled == false)
						return true;
				}
			}
		return false;
	}
	
	/**
	 * Shows or hides the move buttons depending on the game state.
	 */
	public void updateControlVisibility() {
		// Resets the buttons to a base state on the UI thread, then shows the ones for the game
		// state: finished games get rematch and options, this player's turn gets play and recall
		// or pass and shuffle plus swap, and the opponent's turn hides pass and swap.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				rowLayout7.setVisibility(View.VISIBLE);
				recallButton.setVisibility(View.GONE);
				playMoveButton.setVisibility(View.GONE);
				preMoveButton.setVisibility(View.GONE);
				hiddenLabel.setVisibility(View.GONE);

				// The rematch container is shown only for a finished game.
				if (appStorage.getReporter().gameStatus.equalsIgnoreCase("F")) {
					passButton.setVisibility(View.GONE);
					rowLayout9.setVisibility(View.GONE);
					rowLayout7.setVisibility(View.GONE);
					hiddenLayout.setVisibility(View.VISIBLE);
					recallIcon.setVisibility(View.VISIBLE);
				} else if (appStorage.getReporter().isMyTurn) {

					if (hasUnlockedTiles()) {
					
						playMoveButton.setVisibility(View.VISIBLE);
						recallButton.setVisibility(View.VISIBLE);
						rowLayout7.setVisibility(View.GONE);

						// Pending tiles are rescored so their labels match the board.
						initBoardHelper();
						if (prefs.isMoveCheckEnabled())
							updatePlayButtonState();
					} else {
						passButton.setVisibility(View.VISIBLE);
						rowLayout7.setVisibility(View.VISIBLE);
					}
					rowLayout9.setVisibility(View.VISIBLE);
					recallIcon.setVisibility(View.VISIBLE);
					hiddenLayout.setVisibility(View.GONE);
				} else {
					passButton.setVisibility(View.GONE);
					rowLayout9.setVisibility(View.GONE);
					recallIcon.setVisibility(View.VISIBLE);
					hiddenLayout.setVisibility(View.GONE);
				}
				// Always ends with the turn-info line visible instead of the move score.
				showMoveScore(0);
			}
		});
	}
	
	/**
	 * Switches the board between zoom levels 1 and 2 with a scale animation.
	 * Called from the double tap and pinch listeners.
	 */

	public void toggleZoom() {

		// Flips between zoom levels 1 and 2, animates the image around the stored focus, turns
		// board scrolling off at level 2 unless chat is open, then scales the cell rectangles and
		// lays out the tile views again.
		int newZoom =  (getZoomLevel() == 1) ? 2 : 1; //zoom = 1 or 2
		setScaleStep(newZoom);

		if (getZoomLevel() == 1) {
			// The scale runs from the old level to the new one, pivoting on the focus fractions
			// from getTouchStartX and getTileOffset.
			fadeAnimation = new ScaleAnimation(2, getZoomLevel(), 2, getZoomLevel(), Animation.RELATIVE_TO_SELF, getTouchStartX(), Animation.RELATIVE_TO_SELF,
					getTileOffset());
			if(!isChatOpen)
				boardScroll.setScrollingEnabled(true);
		} else {
			fadeAnimation = new ScaleAnimation(1, getZoomLevel(), 1, getZoomLevel(), Animation.RELATIVE_TO_SELF, getTouchStartX(), Animation.RELATIVE_TO_SELF,
					getTileOffset());
			if(!isChatOpen)
				boardScroll.setScrollingEnabled(false);
			// The tutorial tip is removed when zooming in.
			if(chatWindow != null)
				chatWindow.removeTip();
		}
		fadeAnimation.setDuration(500);
		// The scaled image is kept until ZoomAnimationListener swaps in the bitmap for the new
		// level.
		fadeAnimation.setFillEnabled(true);
		fadeAnimation.setFillAfter(true);
		AccelerateInterpolator acc = new AccelerateInterpolator();
		fadeAnimation.setInterpolator(acc);
		fadeAnimation.setAnimationListener(new ZoomAnimationListener());
		boardImage.startAnimation(fadeAnimation);
		updateTileRects(getZoomLevel());
		refreshTiles();
	}
	
	/**
	 * Scales the screen rectangle of every board cell by the given zoom level.
	 * 
	 * @param zoom
	 */
	public void updateTileRects(int zoom) {
		// Each cell rectangle is its level-1 rectangle times the zoom: (72,1,142,71) becomes
		// (144,2,284,142) at level 2, the same as the level-2 bounds drawBoardTiles gives that
		// cell.
		BoardGraphics spc = appStorage.getBoardGraphics();
		for (int row = 0; row < 15; ++row) {
			for (int col = 0; col < 15; ++col) {
				BoardSquare square = spc.cells[row][col];
				spc.cellBounds[row][col] = new Rect(square.left * zoom, square.top * zoom, square.right * zoom, square.bottom * zoom);
			}
		}
	}
	
	/**
	 * Tracks the pointer used as the pinch focus and passes touches on
	 * to the gesture detector.
	 */

	public class BoardTouchListener implements View.OnTouchListener {

		/**
		 * Tracks the active pointer's position as the pinch focus for GameScaleListener, feeding
		 * the pinch detector first when it exists, then passes every event to the gesture
		 * detector.
		 */
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (supportsAds()) {
					if (gestureScaleDetector != null) {
						gestureScaleDetector.onTouchEvent(event);
						// The masked action ignores the pointer index bits.
						int action = (event.getAction() & MotionEvent.ACTION_MASK);
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							final float x = event.getX();
							final float y = event.getY();
							pinchFocusX = x;
							cellSize = y;
							activePointerId = event.getPointerId(0);
							break;
						// The active pointer's current position is read by its id, since pointer
						// indices can change.
						case MotionEvent.ACTION_MOVE:
							// Find the index of the active pointer and fetch
							// its position
							final int pointerIndex = event.findPointerIndex(activePointerId);
							final float moveX = event.getX(pointerIndex);
							final float moveY = event.getY(pointerIndex);

							pinchFocusX = moveX;
							cellSize = moveY;
							break;

						case MotionEvent.ACTION_POINTER_UP:
							// Index of the pointer that went up, taken from the action bits.
							final int ppointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
							final int pointerId = event.getPointerId(ppointerIndex);
							// When the tracked finger lifts, the other of the first two pointers
							// takes over.
							if (pointerId == activePointerId) {
								// This was our active pointer going up. Choose
								// a new
								// active pointer and adjust accordingly.
								final int newPointerIndex = ppointerIndex == 0 ? 1 : 0;
								pinchFocusX = event.getX(newPointerIndex);
								cellSize = event.getY(newPointerIndex);
								activePointerId = event.getPointerId(newPointerIndex);
							}
							break;
						// Cancel falls through to up, so both leave no active pointer.
						case MotionEvent.ACTION_CANCEL:
							activePointerId = -1;
						case MotionEvent.ACTION_UP:
							activePointerId = -1;
							break;
						}
					}
				}
				// GameGestureListener.onDown returns true, so the detector keeps getting the rest
				// of each gesture.
				return getGestureDetector().onTouchEvent(event);
			} catch (Exception e) {
				MainActivity.logException(e);
				return false;
			}
		}
	}
	
	/**
	 * Zooms in on a spreading pinch and out on a closing pinch.
	 */

	private class GameScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * A spreading pinch at level 1 zooms in around the pinch focus; a closing pinch at level 2
		 * undoes the pan and zooms out. Gestures then stay off for 700 ms, so one pinch toggles
		 * the zoom once.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			final float scaleFactor = detector.getScaleFactor();
			if (isActive) {
				if (getZoomLevel() == 1 && scaleFactor > 1) {
					isActive = false;
					setPendingScore(0);
					setPendingBonus(0);
					// The pinch focus becomes the zoom pivot as a fraction of the image size.
					setBoardScale(pinchFocusX / boardImage.getWidth()); //x-position of image
					setTileOffset(cellSize / boardImage.getHeight());   //y-position of image
					toggleZoom();  //do the "zoom"
					if (refreshTimer == null) refreshTimer = new Timer();
					refreshTimer.schedule(new GestureReenableTask(), 700);
				} else if (getZoomLevel() == 2 && scaleFactor < 1) {
					// The pan is undone before zooming out, so the level-1 image is back at its
					// origin.
					isActive = false;
					boardImage.scrollBy(-dragOffsetY, -dragSlot);
					shiftTileViews(getPendingScore(), getPendingBonus());
					toggleZoom();
					if (refreshTimer == null) refreshTimer = new Timer();
					refreshTimer.schedule(new GestureReenableTask(), 700);
				}
			}
			return true;
		}
	}

	/**
	 * Toggles the zoom on a double tap and pans the board on a scroll.
	 */

	public class GameGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Zooms in at the tapped point, or undoes the pan and zooms out, then blocks gestures for
		 * 700 ms.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (isActive) {
				isActive = false;
				if (getZoomLevel() == 1) {
					setPendingScore(0);
					setPendingBonus(0);
					setBoardScale(e.getX() / boardImage.getWidth());
					setTileOffset(e.getY() / boardImage.getHeight());
				} else if (getZoomLevel() == 2) {
					boardImage.scrollBy(-dragOffsetY, -dragSlot);
					shiftTileViews(getPendingScore(), getPendingBonus());
				}

				toggleZoom();
				if (refreshTimer == null) refreshTimer = new Timer();
				refreshTimer.schedule(new GestureReenableTask(), 700);
			}
			// Returning false leaves the double tap unconsumed.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		/**
		 * Pans only while gestures are enabled; the result says whether the board moved.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (isActive)
				return panBoard((int) distanceX, (int) distanceY);

			return false;
		}
	}

    /**
     * Re-enables gestures after a zoom change.
     */
	class GestureReenableTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread and only sets the flag that the gesture handlers read.
			isActive = true;
		}
	}
	
	/**
	 * Sets the board bitmap for the new zoom level once the zoom animation ends.
	 */

	public class ZoomAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Shows boardBitmap at level 1, else altBoardBitmap, or boardBitmap when no level-2
			// bitmap exists.
			boardImage.invalidate();
			boardImage.setImageBitmap((getZoomLevel() == 1) ? boardBitmap : ((altBoardBitmap != null) ? altBoardBitmap : boardBitmap));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}
	}

	/**
	 * Orders coordinates by their y value.
	 */
	public class ColumnComparator implements Comparator<Coordinate> {

		@Override
		public int compare(Coordinate object1, Coordinate object2) {
			// Orders by y, the column, ascending.
			return new Integer(object1.getY()).compareTo(object2.getY());
		}

	}
	
	/**
	 * Orders coordinates by their x value.
	 */

	public class RowComparator implements Comparator<Coordinate> {

		@Override
		public int compare(Coordinate object1, Coordinate object2) {
			// Orders by x, the row, ascending.
			return new Integer(object1.getX()).compareTo(object2.getX());
		}

	}
	
    /**
     * Lays out the board tiles and effect views again after a zoom change.
     */
	public void refreshTiles() {
		// Each board tile view is laid out again for the current zoom level.
		for (int row = 0; row < 15; ++row) {
			for (int col = 0; col < 15; ++col) {
				BoardTile tv = appStorage.getBoardGraphics().placedTiles[row][col];
				if (tv != null) {
					tv.animateSlide();
				}
			}
		}
		if (effectViews != null) {
			for (int q = 0; q < effectViews.size(); ++q) {
				// Score labels tied to an anchor are placed relative to it, the others from their
				// own position.
				if (effectViews.get(q).anchor == null) {
					effectViews.get(q).reposition();
				} else {
					effectViews.get(q).repositionOnAnchor();
				}
			}
		}
	}
	
    /**
     * Update Play Button State based on Board State
     */
	public void updatePlayButtonState() {
		// Colours the play button green or red by isValidPlacement while it is showing and a
		// dictionary is loaded; otherwise, while pre-move is showing, colours it by whether the
		// pre-move is armed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (playMoveButton.getVisibility() == View.VISIBLE && Dictionary.nodes != null) {
					if (isValidPlacement()) {
						playMoveIcon.setImageResource(R.xml.select_play_btn_green);
						hintText1.setTextColor(Color.parseColor("#25ae5f"));

					} else {
						playMoveIcon.setImageResource(R.xml.select_play_btn_red);
						hintText1.setTextColor(Color.parseColor("#ec8a8b"));
					}
				} else if (preMoveButton.getVisibility() == View.VISIBLE) {
					if (isPaused) {
						playButtonImage.setImageResource(R.xml.select_play_btn_green);
						preMoveText.setTextColor(Color.parseColor("#25ae5f"));
					} else {
						playButtonImage.setImageResource(R.xml.select_play_btn_normal);
						preMoveText.setTextColor(Color.parseColor("#69717e"));
					}
				}
			}
		});
	}
}
