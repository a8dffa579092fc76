package com.mirenor.playlive;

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

public class GameBoardLiveActivity extends MainActivity {
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    private Vector<String> wordList;
    private float lastTouchX;
    private float lastTouchY;
    CountDownTimer turnTimer;
    private String previousMessage = null;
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
    private float boardScale = 0.0F;
    private float boardScale2 = 0.0F;
    private int dragOffsetY = 0;
    private int dragSlot = 0;
    private int zoomLevel = 0;
    private int zoomStep = 1;
    private int boardSize = 0;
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
    public String boardLayoutCode = "RWWLWWWRWWWLWWRWWPWWWLWLWWWPWWWPWWWBWWWBWWWPWLWWWPWWWWWPWWWLWWWPWWWWWWWPWWWWWBWWWLWLWWWBWWWLWWWLWWWLWWWLWRWWWWWWCWWWWWWRWLWWWLWWWLWWWLWWWBWWWLWLWWWBWWWWWPWWWWWWWPWWWLWWWPWWWWWPWWWLWPWWWBWWWBWWWPWWWPWWWLWLWWWPWWRWWLWWWRWWWLWWR";
    public Bitmap boardBitmap = null;
    public Bitmap altBoardBitmap = null;
    private Paint paint = null;
    private Canvas boardCanvas = null;
    private Canvas overlayCanvas = null;
    /**
     * This adds bitmap filtering (Paint flag 2) and clears no flags.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 2);
    public CharSequence[] messageItems = null;
    public Vector<Coordinate> placedTiles = null;
    public int[] boardOffset = new int[2];
    public boolean isLoading = false;
    public boolean gameStarting = false;
    public boolean boardDirty = false;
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
    public int tileGap = 0;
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
    private Timer refreshTimer = null;
    public boolean isActive = true;
    private int activePointerId = -1;
    private String gameId = null;
    private String logText = null;
    private TranslateAnimation[] slideAnimations = new TranslateAnimation[8];
    boolean awaitingResponse = false;
    private AlertDialog.Builder errorDialogBuilder = null;
    private String lastMessage = "";
    private Bitmap tileBitmap = null;
    private AlertDialog.Builder exitDialogBuilder = null;
    private int[] lastTouchPoint = {-1, -1};
    private int[] bestScores = {-1, -1};
    private InterstitialAdManager adConfig = null;
    GameOverView gameMenuView = null;
    AlertDialog connectionDialog = null;
    private boolean isPaused = false;
    boolean isRematchPending = false;

    /**
     * If no installed app handles the URI, startActivity throws ActivityNotFoundException, and
     * this method does not catch it.
     */
    private void openUrl(String url) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    private void startTurnTimer() {
        // Views are touched here, and the timer is created on the UI thread so its ticks are
        // delivered there too. The catch covers only this setup; onTick runs later, outside it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only one countdown may drive the bars. A leftover timer would keep writing
                    // its own values into the same labels.
                    if (turnTimer != null) {
                        turnTimer.cancel();
                        turnTimer = null;
                    }
                    LayerDrawable layer = (LayerDrawable) localTimeBar.getProgressDrawable();
                    LayerDrawable layer2 = (LayerDrawable) opponentTimeBar.getProgressDrawable();
                    // Only layer 1 of each progress drawable is tinted; layer 0 keeps its own
                    // colour.
                    final Drawable bar = layer.getDrawable(1);
                    final Drawable bar2 = layer2.getDrawable(1);
                    // Both bars are reset to the inactive colour first. A tick then recolours only
                    // the bar of the player whose turn it is, and the other stays inactive.
                    bar.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_inactive), PorterDuff.Mode.SRC_IN);
                    bar2.setColorFilter(ContextCompat.getColor(GameBoardLiveActivity.this, R.color.live_progress_inactive), PorterDuff.Mode.SRC_IN);
                    LiveGame game = appStorage.getReporter();
                    // A missing or finished ("F") game starts no countdown and leaves both bars
                    // inactive.
                    if (game == null || game.gameStatus.equalsIgnoreCase("F"))
                        return;
                    long time_remaining = 0;
                    // If the current turn's player is missing from players, time_remaining stays
                    // 0. CountDownTimer then calls the empty onFinish at once and never ticks, so
                    // the bars keep the inactive colour set above.
                    if (game.players.containsKey(game.currentTurn)) {
                        time_remaining = Integer.parseInt(game.players.get(game.currentTurn).getTimeRemaining());
                        // Subtract the time already spent on this turn, only once
                        if (game.canPlay) {
                            // Clearing canPlay makes any later restart of the timer use the stored
                            // time as it is, so the elapsed time is never subtracted twice for one
                            // turn.
                            game.canPlay = false;
                            long system_time = System.currentTimeMillis() / 1000;
                            // lastUpdate is read as epoch seconds, so the elapsed time is whole
                            // seconds. For example, a stored 300 with lastUpdate 40 seconds ago
                            // leaves 260.
                            long turn_time_elapsed = system_time - Integer.parseInt(game.lastUpdate);
                            time_remaining -= turn_time_elapsed;
                        }
                    }
                    long time_remaining_mills = time_remaining * 1000;
                    turnTimer = new CountDownTimer(time_remaining_mills, 1000) {
                        @Override
                        public void onFinish() {}

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The countdown is shown in whole seconds, using integer division.
                            int time_seconds = (int) millisUntilFinished / 1000;
                            // This is the share of the whole game duration, not of the turn. For
                            // example, 150 seconds of a 300 duration gives 50; integer division
                            // truncates 149.9 to 149.
                            int percentage = time_seconds * 100 / Integer.parseInt(game.duration);
                            int minutes = time_seconds / 60;
                            // For example, 125 seconds gives minutes 2 and seconds 5, shown as
                            // "02:05". Minutes of 100 or more print three digits.
                            int seconds = time_seconds - minutes * 60;
                            String time_remaining2 = (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
                            // The game is read again on every tick because the turn can change
                            // while this timer runs; isMyTurn decides which bar and label this
                            // tick updates.
                            LiveGame currentGame = appStorage.getReporter();
                            if (currentGame != null) {
                                if (currentGame.isMyTurn) {
                                    // startTurnIfNeeded is called on every tick from 15 seconds
                                    // down to 0, so it can run about 16 times in one countdown.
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
                    turnTimer.start();
                }
                catch(Exception e) {MainActivity.logException(e);}
            }
        });
    }


    /**
     * This must run after initViews, because it reads boardSize, rackLayout and boardScroll, which
     * are set there.
     */
    private void initGameBoard() {
        applyLayoutSizes();
        placedTiles = new Vector<Coordinate>();
        appStorage.setRules(new GameRules(this, null, null));
        // An existing board in appStorage is reused; a new one is made only when none is stored.
        if(appStorage.getBoardGraphics() == null) {
            appStorage.setBoard(new BoardGraphics(this));
        }
        this.centerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_plus);
        // decodeResource returns an immutable bitmap, so a mutable ARGB_8888 copy is taken so that
        // it can be drawn on.
        this.sourceBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.l0l).copy(Bitmap.Config.ARGB_8888, true);
        // The four premium-square bitmaps are loaded only when dark mode is set. The night
        // versions are used only when the dark theme is also enabled, and otherwise the fields
        // stay null.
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
        this.paint = new Paint();
        this.paint.setTextScaleX(1.0f);
        this.paint.setAntiAlias(true);
        this.paint.setFakeBoldText(true);
        // The board sizes are set before drawBoard so that it draws at the current cell size.
        this.setBoardSize(this.boardSize, true);
        this.setDoubledBoardSize(this.boardSize, false);
        this.drawBoard(this.getZoomLevel());
        GameConstants.density = scaleDensityPx(20);
        GameConstants.scaledDensity = scaleDensityPx(30);
        // The rack holds 8 tiles plus padding. For example, rackTileSize 80 without scaled padding
        // gives 8 * 80 + 34 = 674 px.
        this.rackLayout.getLayoutParams().width = GameConstants.maxWordLength * 8 + (GameConstants.useScaledPadding ? this.scaleWidthPx(8) : 34);
        this.rackLayout.getLayoutParams().height = GameConstants.maxWordLength;
        // The height watch is set up only when scrolling is not locked and auto-scroll is wanted
        // or forced.
        if (!this.prefs.isScrollLocked() && (this.prefs.isAutoScroll() || GameConstants.forceAutoScroll)) {
            this.watchBoardHeight(this.boardScroll.getHeight());
        }
        // The board is laid out after the rack is sized, using the gap between tiles.
        appStorage.getBoardGraphics().layout(this.tileGap);
        this.effectViews = new Vector<RackTile>();
        // A pool of 100 RackTile views is made in advance.
        for (int i = 0; i < 100; ++i) {
            this.effectViews.add(new RackTile(this));
        }
    }

    private void watchBoardHeight(final int n) {
        (this.boardLayoutObserver = this.boardContainerLayout.getViewTreeObserver()).addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Auto-scroll is turned on once the container is taller than its first height by
                // more than two 25-unit margins. This check runs on every global layout while the
                // listener is attached.
                if (boardContainerLayout.getHeight() - n > scaleWidthPx(25) * 2) {
                    prefs.setAutoScroll(true);
                }
            }
        });
    }

    private void initViews() {
        boardScroll = (LockableScrollView) findViewById(R.id.gamebrd_scroll);
        boardScroll.setVerticalFadingEdgeEnabled(false);
        tileRackLayout = (RelativeLayout) findViewById(R.id.gmbheading);
        tileRackLayout.setOnClickListener(this);
        rackLeftPadding = (LinearLayout) findViewById(R.id.llUser1Main);
        rackRightPadding = (LinearLayout) findViewById(R.id.llUser2Main);
        localTimeBar = (ProgressBar) findViewById(R.id.pbUser1);
        opponentTimeBar = (ProgressBar) findViewById(R.id.pbUser2);
        // The opponent bar is turned 180 degrees, so it fills and drains from the opposite end to
        // the local bar.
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
        if(isLandscape) {
            topPanel = (RelativeLayout) findViewById(R.id.rl_all_container);
            bottomPanel = (RelativeLayout) findViewById(R.id.rl_others);
            endSectionLayout = (RelativeLayout) findViewById(R.id.rl_end_section);
        }
        // Each cell takes a fifteenth of the usable width after 16 px are reserved. For example, a
        // portrait screenSize of 1080 gives (1080 - 16) / 15 = 70. With a landscape ratio but not
        // landscape, 80% is used: (864 - 16) / 15 = 56.
        if(isLandscapeRatio()) {
            if(!isLandscape)
                boardSize = (int) (((GameConstants.thumbnailWidth * 0.8) - 16) / 15);
            else
                boardSize = (int) (((GameConstants.thumbnailWidth * 0.9) - 16) / 15);
        } else {
            boardSize = (GameConstants.thumbnailWidth - 16) / 15;
        }
        // The board is 15 cells plus the 16 reserved px, so 70 px cells give 1066.
        boardPixelSize = boardSize * 15 + 16;
        GameConstants.maxNameLength = boardSize;
        GameConstants.cellPadding = scaleWidthPx(6);
        tileGap = scaleWidthPx(1);
        if(isLandscape) {
            int total_width = GameConstants.thumbnailHeight;
            // In landscape the 8 rack tiles and their 7 gaps share the width left beside the
            // board. For example, (2400 - 1066 - 7 * 3) / 8 = 164.
            GameConstants.maxWordLength = (total_width - boardPixelSize - tileGap * 7) / 8;
        } else {
            int gap = scaleWidthPx(4);
            // In portrait the 8 tiles and 7 gaps span the screen less a margin on each side.
            GameConstants.maxWordLength = (GameConstants.thumbnailWidth - tileGap * 7 - (gap*2))/8;
        }
        // The nesting is scoreLayout, then boardLayout2, then boardImage, and both layouts are
        // exactly the board's pixel size.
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
        // 8 is View.GONE, so the ad tab takes no space.
        this.adContainer.setVisibility(8);
        this.popupContainer = (RelativeLayout) this.findViewById(R.id.rlGameOver);
        // The scale detector exists only when supportsAds() is true; otherwise it stays null.
        if(supportsAds()) {
            scaleDetector = new ScaleGestureDetector(this, new GameScaleListener());
        }
        rootLayout = (RelativeLayout)findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
    }

    // Moves every unlocked tile on the board back into the first free rack slots.
    private void returnTilesToRack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The board is a 15 by 15 grid.
                final int border = 15;
                BoardGraphics match = appStorage.getBoardGraphics();
                int slot = 0;
                for(int row=0; row < border; row++) {
                    for(int col=0; col < border; col++) {
                        Tile tile = match.cells[row][col].getTile();
                        // Locked tiles stay on the board; only unlocked tiles with a view are
                        // moved.
                        if(tile != null && !tile.locked) {
                            GameTileView tileView = match.placedTiles[row][col];
                            if(tileView != null) {
                                // The view is removed from the board layout before it is released.
                                boardLayout2.removeView(tileView);
                                tileView.release();
                                // The board's view table and the cell are both cleared, so neither
                                // keeps pointing at the removed view.
                                match.placedTiles[row][col] = null;
                                match.cells[row][col].setTileView(null);
                                // The search starts at slot, the count of tiles returned so far,
                                // and takes the first empty rack position from there up to 7.
                                for(int j=slot; j < 8; j++) {
                                    if(appStorage.getBoardGraphics().rackTiles[j] == null) {
                                        slot++;
                                        GameTileView newTileView = new GameTileView(GameBoardLiveActivity.this, tile.letter, j, border, false, false, isLandscape);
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

}
