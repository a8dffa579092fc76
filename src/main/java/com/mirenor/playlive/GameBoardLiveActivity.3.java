package com.mirenor.playlive;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.playlive.board.BoardSquare;
import app.playlive.board.Coordinate;
import app.playlive.board.DictionaryDialog;
import app.playlive.board.PlayerAccount;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StatsSelectionDialog;
import com.mirenor.Mirenor.TwoLetterWordsDialog;
import com.mirenor.ads.BannerAdManager;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.dialog.BingoShowDialog;
import app.dialog.HostGameJoinView;
import app.game.Dictionary;
import java.util.Arrays;
import java.util.Vector;

public class GameBoardLiveActivity extends MainActivity {
    private String extraText = null;

    //Various labels
    private TextView hiddenLabel = null;
    private TextView middleLabel = null;
    private TextView bottomLabel = null;
    private TextView preMoveText = null;
    private TextView localPlayerName = null;
    private TextView opponentName = null;
    private TextView localScoreText = null;
    private TextView opponentScoreText = null;
    private TextView localTimeText = null;
    private TextView opponentTimeText = null;
    private int boardSize = 0;

    public RelativeLayout boardLayout = null;
    public RelativeLayout rackLayout = null;
    public RelativeLayout rackLayout2 = null;
    public RelativeLayout tileRackLayout = null;
    public RelativeLayout scoreLayout = null;
    public RelativeLayout boardLayout2 = null;
    public RelativeLayout bottomBar2 = null;
    public RelativeLayout gameboardContainer = null;
    public RelativeLayout popupContainer = null;
    public RelativeLayout overlayLayout = null;
    public ViewGroup boardContainer = null;

    private ImageView boardImage = null;
    private ImageView chatIcon = null;
    private ImageView backIcon = null;
    private ImageView recallIcon = null;
    private ImageView playButtonImage = null;

    //Bitmaps and canvases used to draw the board
    private Bitmap sourceBitmap = null;
    public Bitmap boardBitmap = null;
    public Bitmap altBoardBitmap = null;
    private Paint paint = null;
    private Canvas boardCanvas = null;
    private Canvas overlayCanvas = null;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG);

    public Vector<Coordinate> placedTiles = null;

    public boolean gameStarting = false;
    public boolean boardDirty = false;

    private int lastTileCount = 0;
    private int boardRow = 0;

    private LinearLayout rowLayout1 = null;
    private LinearLayout bottomBar = null;
    private LinearLayout playerSlot2 =  null;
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
    private LockableScrollView boardScroll = null;

    private BannerAdManager adManager  = null;

    private boolean isLandscape = false;

    private boolean dataLoaded = false;

    private ProgressBar localTimeBar = null;
    private ProgressBar opponentTimeBar = null;

    ChatDialog progressDialog = null;
    private StatsSelectionDialog finishDialog = null;
    DictionaryDialog errorDialog2 = null;
    TwoLetterWordsDialog gameMenuDialog = null;
    FeedbackDialog moveHistory = null;
    SwapDialog swapDialog = null;
    private BingoShowDialog bingoDialogView = null;
    public boolean isActive = true;

    private String logText = null;
    private Bitmap tileBitmap = null;

    private int[] bestScores = {-1, -1};

    GameOverView gameMenuView = null;
    private boolean isPaused = false;

    private void applyOrientation(){
        try {
            // A landscape preference is ignored on Arc devices. Those fall through to the
            // unspecified case, where isLandscape stays false.
            if (prefs != null && prefs.getDisplayMode().equalsIgnoreCase(GameConstants.OrientationMode.LAND.name()) && !isArcDevice()) {
                isLandscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (prefs != null && prefs.getDisplayMode().equalsIgnoreCase(GameConstants.OrientationMode.PORT.name())) {
                isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // With no fixed preference, isLandscape follows the current configuration.
                isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isArcDevice();
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    private void drawBoardBitmap(int bitmapWidth, int tileWidth, int lineWidth, boolean createSquares) {
        // The square-creating pass draws onto boardBitmap and rebuilds the BoardSquare objects.
        // The other pass draws onto altBoardBitmap and only rescales hit bounds.
        if(createSquares){
            if(boardBitmap != null){
                // The old bitmap is recycled before the new one is made. If scaling then fails,
                // the field stays null.
                boardBitmap.recycle();
                boardBitmap = null;
            }
            // store tile locations
            boardBitmap = Bitmap.createScaledBitmap(sourceBitmap, bitmapWidth, bitmapWidth, false);
            boardCanvas = new Canvas(boardBitmap);
            boardCanvas.setDrawFilter(drawFilter);
            drawBoardTiles(bitmapWidth, tileWidth, lineWidth, createSquares, boardCanvas);
        } else {
            try{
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

    private void updateBestScore() {
        // {-1, -1} is kept when placedTiles is empty.
        bestScores[0] = bestScores[1] = -1;
        for(int index = 0; index<placedTiles.size(); index++){
            Coordinate tmp = placedTiles.get(index);
            // A tile replaces the stored coordinate when its x exceeds the stored x. Otherwise it
            // replaces it when its y exceeds the stored y.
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
        try{
            // start the time warning sound once the board has changed
            if(prefs.warningPlayer==null && boardDirty){
                prefs.startTimeWarningSound();
            }
        } catch (Exception e){
            logException(e);
        }
    }

    private void updatePlayerTimes() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameState state = appStorage.getReporter();
                    PlayerAccount myAccount = state.players.get(state.myPlayerId);
                    // With more than two players, the shown opponent is whoever holds the turn,
                    // unless it is our turn or the game is finished ("F"). In those cases
                    // opponentPlayerId is used.
                    PlayerAccount oppAccount = state.players.get(((state.players.size()) > 2 ?
                            (!state.myPlayerId.equalsIgnoreCase(state.currentTurn) && !state.gameStatus.equalsIgnoreCase("F") ? state.currentTurn
                                    : state.opponentPlayerId) : state.opponentPlayerId));
                    localPlayerName.setText("You");
                    opponentName.setText(oppAccount != null ? oppAccount.getName() : "");
                    int myTimeLeft = Integer.parseInt(myAccount != null ? myAccount.getTimeLeft() : "0");
                    // An empty opponent time counts as 0. A non-numeric value throws and is caught
                    // below, so nothing after it is updated.
                    int opponentTimeLeft = Integer.parseInt((oppAccount != null && oppAccount.getTimeLeft().length() > 0) ? oppAccount.getTimeLeft() : "0");
                    // Progress is a whole-number percent of the game duration. For example, 90
                    // seconds left of 300 gives 30. Zero or negative time gives 0 without
                    // dividing.
                    int myProgress = myTimeLeft>0 ? myTimeLeft * 100/ Integer.parseInt(state.duration):0;
                    int opponentProgress = opponentTimeLeft>0 ? opponentTimeLeft * 100/ Integer.parseInt(state.duration):0;
                    localTimeBar.setProgress(myProgress);
                    opponentTimeBar.setProgress(opponentProgress);
                    // Seconds are formatted as mm:ss, so 125 becomes "02:05". Minutes are not
                    // capped, so 6000 becomes "100:00".
                    int myTimeOutMinutes = (myTimeLeft/60);
                    int myTimeOutSeconds = ((myTimeLeft - myTimeOutMinutes*60));
                    String myutTime = (myTimeOutMinutes<10?"0":"") + myTimeOutMinutes + ":" + (myTimeOutSeconds<10?"0":"") + myTimeOutSeconds;
                    localTimeText.setText(myutTime);
                    int opponentTimeOutMinutes = (opponentTimeLeft/60);
                    int opponentTimeOutSeconds = ((opponentTimeLeft - opponentTimeOutMinutes*60));
                    String opponentTime = (opponentTimeOutMinutes<10?"0":"") + opponentTimeOutMinutes + ":" + (opponentTimeOutSeconds<10?"0":"") + opponentTimeOutSeconds;
                    opponentTimeText.setText(opponentTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updatePlayerScores() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameState state = appStorage.getReporter();
                    // The opponent is chosen the same way as for the time display, so names, times
                    // and scores refer to the same player.
                    PlayerAccount opponentPlayer = state.players.get((state.players.size()) > 2 ?
                            (!state.myPlayerId.equalsIgnoreCase(state.currentTurn) && !state.gameStatus.equalsIgnoreCase("F")
                                    ? state.currentTurn : state.opponentPlayerId) : state.opponentPlayerId);
                    PlayerAccount myAccount = state.players.get(state.myPlayerId);
                    localScoreText.setText(" (" + (myAccount != null ? myAccount.getScore() : 0) + ")");
                    opponentScoreText.setText(" (" + (opponentPlayer != null ? opponentPlayer.getScore() : 0) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showWordListDialog() {
        try{
            if (progressDialog != null) {
                progressDialog = null;
            }
            // A new chat dialog is built on every call rather than reused.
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
            errorDialog2 = new DictionaryDialog(this,isLandscape);
            if(!isFinishing())
                errorDialog2.open();
            logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.getLabel(),TrackingAction.MENU_BAR.getLabel(), TrackingAction.GAMEBOARD_DICTIONARY_BUTTON.getLabel(),-1L);
        }catch (Exception e) {logException(e);}
    }

    private void showTwoLetterDialog() {
        try {
            // The feedback dialog is created once and reused on later calls.
            if(moveHistory == null ) moveHistory = new FeedbackDialog(this);
            if(!isFinishing()) moveHistory.show();
            logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.getLabel(),TrackingAction.MENU_BAR.getLabel(), TrackingAction.GAMEBOARD_TWO_LETTER_TAB.getLabel(),-1L);
        }catch (Exception e) {logException(e);}
    }

    private void showGameOverView(final int result, final boolean started) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    gameStarting = started;
                    if (popupContainer != null) {
                        popupContainer.removeAllViews();
                        // The view is built and attached on the UI thread. popupContainer is
                        // emptied first so only one popup is shown.
                        gameMenuView = new GameOverView(GameBoardLiveActivity.this, isLandscape, result, started);
                        popupContainer.addView(gameMenuView.createView());
                        if (hiddenLayout != null) {
                            // hidden for games with more than two players
                            hiddenLayout.setVisibility(appStorage.getReporter().players.size() > 2 ? View.GONE : View.VISIBLE);
                        }
                        gameMenuView.setOnButtonClickListener(new GameOverView.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int viewId) {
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
                        // The field is cleared, but the view stays in popupContainer and keeps its
                        // listener until the container is emptied.
                        gameMenuView = null;
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    private void showInfoDialog() {
        try{
            // The play-now or first-move view is shown only while no move tiles have been
            // recorded.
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

    private String firstLetters(String input){
        // Takes the first character of each comma-separated word, so "cat,dog" gives "cd".
        // Trailing empty segments are dropped by split. An empty input or an empty inner segment
        // throws on charAt(0).
        String[] words = input.split(",");
        String reverseString = "";
        for(int i=0;i<words.length;i++){
            reverseString += words[i].charAt(0);
        }
        return reverseString;
    }

    private void refreshSyncTask() {
        // The Thread is used only as a Runnable. It is never started, and run executes on the UI
        // thread.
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

    private void showAds() {
        // The banner is shown only without an ad purchase and while isNotificationsOn is false.
        // One manager instance is reused across calls.
        if(!prefs.isAdPurchased() && !GameConstants.isNotificationsOn)	{
            if(adManager == null) {
                adManager  = BannerAdManager.getInstance(this);
            }
            adManager.attachTo(adContainer);
        }
    }

    private void showWordDefinition() {
        try {
            final GameState state = appStorage.getReporter();
            if(state != null && !isFinishing()) {
                // Blank tiles stored as '*' are shown as spaces, and letters are uppercased for
                // the swap dialog.
                final String rack = state.players.get(state.myPlayerId).getRack().replace('*',' ').toUpperCase();
                String board = hasPlacedTiles() ? buildTileString().replace('*',' ').toUpperCase() : null;
                swapDialog = new SwapDialog(this, isLandscape,  rack, board,new SwapDialog.SwapListener() {
                    @Override
                    public void onSwap(String swapTiles){
                        // A swap is sent only while the game is not finished. The dialog is
                        // cancelled either way.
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

    private String sortLetters(String input){
        char[] tempArray = input.toCharArray();
        // Sorts by char value, so uppercase letters come before lowercase ones; for example, "ZAB"
        // becomes "ABZ".
        Arrays.sort(tempArray);
        return new String(tempArray);
    }

    private void loadDictionary(final String dicStr) {
        // The dictionary loads off the UI thread. The state is marked DIC_LOADING before any work,
        // so readers can tell a load is in progress.
        Thread loadDicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    appStorage.getReporter().dictionaryType = GameConstants.DictionaryState.DIC_LOADING;
                    if(dicStr != null) {
                        switch (dicStr) {
                            case "twl":
                                // Loading is skipped when the requested dictionary type is already
                                // set in appStorage.
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_TWL) {
                                    appStorage.getReporter().extraInfo = GameConstants.DictionaryCode.twl.name();
                                    Dictionary.loadDictionary((byte) 1, GameBoardLiveActivity.this);
                                    appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_TWL);
                                    appStorage.getReporter().dictionaryType = GameConstants.DictionaryState.DIC_LOADED;
                                }
                                break;
                            case "sow":
                                if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_SOW) {
                                    appStorage.getReporter().extraInfo = GameConstants.DictionaryCode.sow.name();
                                    Dictionary.loadDictionary((byte) 0, GameBoardLiveActivity.this);
                                    appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_SOW);
                                    appStorage.getReporter().dictionaryType = GameConstants.DictionaryState.DIC_LOADED;
                                }
                                break;
                            default:
                                // An unknown code or a null code clears the loaded nodes and marks
                                // the dictionary as absent.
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
                } catch(Exception e) {}
            }
        });
        loadDicThread.start();
    }

    private void drawBoardTiles(int bitmapWidth, int tileWidth, int lineWidth,
                                boolean createSquares, Canvas gameBoardCanvas) {

        // Grid lines are black in dark theme and light grey otherwise.
        if (isDarkThemeEnabled()) {
            paint.setARGB(255, 0, 0, 0);
        } else {
            paint.setARGB(255, 203, 201, 201);
        }
        int row = 0, hLine1 = 0, hLine2 = 0, col = 0, vLine1 = 0, vLine2 = 0,
                index = 0;

        // The grid is fixed at 15 by 15. Each pass draws one horizontal line of lineWidth, then
        // one strip of tiles below it. row is the top of the current tile strip and hLine1 is its
        // bottom.
        for (int j = 0; j < 15; j++) {
            // code to draw the board
            hLine2 = hLine1 + lineWidth;
            gameBoardCanvas.drawRect(0, row, bitmapWidth, hLine2, paint);
            row += lineWidth;
            hLine1 = hLine2 + tileWidth;
            col = lineWidth;
            vLine1 = 0;
            for (int k = 0; k < 15; k++) {
                // The left border of each tile strip is drawn once, before the first column.
                if (k == 0)
                    gameBoardCanvas.drawRect(vLine1, row, col, hLine1, paint);
                vLine2 = vLine1 + lineWidth;
                col = col + tileWidth;
                // index runs from 0 to 224 in row-major order (j*15 + k), so boardLayoutCode needs
                // at least 225 characters when squares are created.
                if (createSquares) {
                    appStorage.getBoardGraphics().squares[j][k] = new BoardSquare(
                            vLine2, row, col,
                            hLine1, boardLayoutCode.charAt(index));
                } else {
                    // This branch only moves hit bounds for the new scale. The squares must
                    // already exist from an earlier pass with createSquares set, or this throws.
                    appStorage.getBoardGraphics().squares[j][k].setHitBounds(vLine2, row,
                            col, hLine1);
                }
                vLine1 = vLine2 + tileWidth;
                col = col + lineWidth;
                gameBoardCanvas.drawRect(vLine1, row, col, hLine1, paint);
                index = index + 1;
            }
            row = row + tileWidth;
        }
        // Closes the grid with the bottom line below the last tile strip.
        gameBoardCanvas.drawRect(0, row, bitmapWidth, hLine1 + lineWidth, paint);
    }

    private void setBoardSize(int tileWidth, boolean createSquares) {
        // Each of the 15 rows and columns has one line before it plus one closing line, so 16
        // lines of width 1 are added. For tileWidth 30 the bitmap is 15*30 + 16 = 466 pixels
        // square.
        this.drawBoardBitmap(15 * tileWidth + 16,tileWidth,1, createSquares);
    }
    private void setDoubledBoardSize(int tileWidth, boolean createSquares) {
        boardSize = 2*tileWidth;
        drawBoardBitmap(15*boardSize + 32, boardSize,2,createSquares);
    }

    /**
     * isPaused is the pre-move toggle. While set, the play button is green and the label is
     * highlighted.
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

    private void dismissWordDialog() {
        try {
            if(prefs!=null) prefs.playSound(GameConstants.moveCounter);
            Dialog dialog = progressDialog;
            // If the chat dialog is open, its messages are reloaded. Otherwise only the unread
            // indicator is refreshed.
            if(dialog != null && dialog.isShowing()){
                progressDialog.reloadMessages();
            } else {
                updateChatIndicator();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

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
        // The game board is released and cleared from storage, so any later board drawing needs a
        // fresh board with squares created again.
        if(appStorage.getBoardGraphics() != null){
            appStorage.getBoardGraphics().release();
            appStorage.setBoard(null);
        }
    }

}
