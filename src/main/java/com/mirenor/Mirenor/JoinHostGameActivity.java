/*
 * Runs the screen that lists hosted game tables a player can join, or offers to host one when
 * there are none. refreshGames replaces the shared host manager in appStorage on a background
 * thread and asks it for games. refreshTables then rebuilds the table rows on the UI thread,
 * splitting robot tables into their own section in live mode. Tapping a table opens a join panel
 * in rootLayout, and joinGame either posts an HTTP join or sends a join message over
 * PlayLiveConnection. The listener from registerGameCallbacks turns socket events into updates of
 * the shared fields hasJoinedGame, joinedGameId and gameRequests, which describe the one panel
 * that is shown.
 */
package com.mirenor.Mirenor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirenor.plibrary.PullToRefreshBase;
import com.mirenor.plibrary.PullToRefreshListView;
import com.mirenor.playlive.ChatSocketListener;
import com.mirenor.playlive.PlayLiveConnection;

import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.dialog.GameRowBuilder2;
import app.dialog.GameSummary;
import app.dialog.HostGameController;
import app.dialog.HostGameJoinView;
import app.dialog.JoinHostGamesAdapter;
import app.dialog.StatsLoader;
import app.dialog.TextRowBuilder;
import app.game2.ChatMessage;
import app.game2.FacebookPhotoTask;
import app.game2.GameHostManager;
import app.game2.GameStats;
import app.game2.PhotoEntry;
import app.game2.PlayerEntry2;
import app.game2.SessionManager;
import app.network.HttpClient;

public class JoinHostGameActivity extends MainActivity {

    /**
     * Read from the "data" intent extra in onCreate and forwarded to requestGames,
     * HostGameController and MyHostGameActivity; when true, releaseCallbacks skips photo cleanup
     * and refreshTables starts no photo task.
     */
    private boolean robotMode = false;
    /**
     * Read from the "playlive" extra. When true, joinGame uses the socket, refreshGames connects
     * live instead of rebuilding at once, and refreshTables splits human and robot tables.
     */
    private boolean isPlayLive = false;

    private RelativeLayout headingLayout = null;

    private RelativeLayout joinBodyLayout = null;
    /**
     * Shown in place of joinBodyLayout when the host manager reports no open games; holds the
     * emptyView content.
     */
    private LinearLayout hostCreateLayout = null;

    /**
     * Looked up in setupLayout rather than onCreate; refreshTables shows it only while open games
     * exist.
     */
    private LinearLayout joinBorder = null;

    private ImageView logoView = null;
    private ImageView backIcon = null;
    /**
     * Cleared by onRestart, so init lays out the screen and fetches games only on the first start,
     * not on each return.
     */
    private boolean isFirstLaunch = true;

    /**
     * Pull-to-refresh wrapper; its inner list holds just a hint row, and refreshTables calls
     * onRefreshComplete to end the spinner.
     */
    private PullToRefreshListView refreshList = null;
    private TextView hostNowButton = null;
    private ListView listView = null;
    private JoinHostGamesAdapter listAdapter = null;

    /**
     * Set false by a pull refresh and true again at the end of refreshTables; while false, table
     * taps are ignored so a row from the old list cannot be opened.
     */
    private boolean refreshEnabled = true;
    public ScrollView scrollView = null;
    /**
     * Rows are only added by refreshTables when this is non-null.
     */
    public LinearLayout tableContainer = null;
    private GameRowBuilder2 tableAdapter = null;
    private TextRowBuilder openTablesView = null;
    private TextRowBuilder robotTablesView = null;

    private TextView loadingText = null;

    /**
     * Players shown in the current join panel. It is cleared whenever a new panel is built or
     * clearJoinedGame runs, and updateGameRequest removes entries by token.
     */
    private Vector<GameStats> gameRequests = new Vector<>();
    /**
     * Request id of the game whose panel is open. It is set when a table is opened, when this
     * user's own join event arrives, or for the user's hosted game; socket updates for other ids
     * do not redraw the panel.
     */
    String joinedGameId = null;
    private HostGameJoinView gameListView = null;
    /**
     * Becomes true only in onEvent when the join event carries this user's guid
     * (GameConstants.pendingTarget). It decides whether back and close actions ask to leave the
     * game or just close the panel.
     */
    public boolean hasJoinedGame = false;

    /**
     * Created lazily the first time no open games are found, then reused; handleBack uses it to
     * confirm deleting the user's hosted game.
     */
    public HostGameController emptyView = null;

    /**
     * Photo task for FB_OTHERS pictures. Any running one is cancelled before a new one starts, and
     * again in releaseCallbacks.
     */
    private FacebookPhotoTask refreshTask = null;
    private AlertDialog.Builder dialogBuilder = null;
    private AlertDialog alertDialog = null;

    private Vector<String> friendNames = null;
    private Vector<String> opponentNames = null;
    private AlertDialog.Builder confirmBuilder = null;

    /**
     * Built once by showReconnectDialog and reused; onRetry cancels it when a retry begins.
     */
    AlertDialog reconnectDialog = null;

    /**
     * Runs on a new thread so network work stays off the UI thread. isStatus is true from init,
     * which shows a loading dialog, and false from pull-to-refresh, where the pull indicator shows
     * progress instead. After requesting games, live mode calls connectLiveGame and later rebuilds
     * from onRoomList; otherwise refreshTables is posted straight away.
     */
    private void refreshGames(boolean isStatus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isStatus)
                    showLoadingDialog();
                // The previous manager is released and cleared before a new one is stored, so
                // appStorage holds one manager at a time.
                if (appStorage.getHostManager() != null) {
                    appStorage.getHostManager().release();
                    appStorage.setHostManager(null);
                }
                appStorage.setHostManager(new GameHostManager(JoinHostGameActivity.this));
                appStorage.getHostManager().requestGames(robotMode, isPlayLive);
                if (isPlayLive) {
                    connectLiveGame();
                } else {
                    refreshTables();
                }
                // Only hides the dialog this call showed; pull refreshes never showed one.
                if (isStatus)
                    hideLoadingDialogOnUi();
            }
        }).start();
    }


    /**
     * Disconnects the live socket without the flag set, finishes, and plays the slide-right
     * animation, the reverse of the one openHostGame uses.
     */
    private void exitScreen() {
        PlayLiveConnection.getInstance(JoinHostGameActivity.this).disconnect(false);
        finish();
        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
    }

    /**
     * Posted to the UI thread because it resizes views. Each size is a design value scaled for the
     * screen; for example the 44-unit header height and the 44x44 back and join touch areas. The
     * back and join borders are wired here, and their clicks reach onClick through their R.id
     * values.
     */
    private void setupLayout() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                headingLayout.getLayoutParams().height = scaleHeightPx(44);

                logoView.getLayoutParams().width = scaleWidthPx(126);
                logoView.getLayoutParams().height = scaleWidthPx(28);

                LinearLayout backLayout = (LinearLayout) findViewById(R.id.backborder);
                backLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
                backLayout.getLayoutParams().height = scaleWidthPx(44);
                backLayout.getLayoutParams().width = scaleWidthPx(44);
                backLayout.setOnClickListener(JoinHostGameActivity.this);

                backIcon.getLayoutParams().width = scaleWidthPx(12);
                backIcon.getLayoutParams().height = scaleWidthPx(20);

                joinBorder = (LinearLayout) findViewById(R.id.joinborder);
                joinBorder.setPadding(0, 0, scaleWidthPx(10), 0);
                joinBorder.getLayoutParams().width = scaleWidthPx(90);
                joinBorder.getLayoutParams().height = scaleWidthPx(44);
                joinBorder.setOnClickListener(JoinHostGameActivity.this);

                hostNowButton.setTypeface(appStorage.getFonts().regular);
                hostNowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
            }
        });
    }

    /**
     * Builds the waiting-list panel used for games with more than two players. gameRequests is
     * emptied first so players from an earlier panel do not appear. A fresh StatsLoader is stored
     * in liveGameListView, which the onAlert, onList and onBatch callbacks feed. Join uses the
     * summary's open flag; cancel hides the panel and clears the joined state.
     */
    final void showGameRequest(final GameSummary summary) {
        try {
            this.gameRequests.clear();
            this.liveGameListView = new StatsLoader(JoinHostGameActivity.this);
            this.gameListView = new HostGameJoinView(this);
            final OnClickListener exitClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinGame(summary.isOpen(), summary.getGameReqId());
                }
            };
            final OnClickListener cancelClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideViewWithAnimation(rootLayout);
                    clearJoinedGame();
                }
            };
            // Built with false as the first argument, while updateGameRequest redraws the same
            // panel with true.
            replaceViewOnUi(this.rootLayout, this.gameListView.showThreeFourPlayerJoin(false, summary, this.gameRequests, exitClick, cancelClick), false);
        } catch (final Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Passes the same robot and live flags on. The result comes back as request 10026 in
     * onActivityResult, which exits on a finished live game or rebuilds the tables otherwise.
     */
    private void openHostGame() {
        launchIntent = new Intent(JoinHostGameActivity.this, MyHostGameActivity.class);
        launchIntent.putExtra("data", robotMode);
        launchIntent.putExtra("playlive", isPlayLive);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(launchIntent, 10026);
        overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
    }


    /**
     * Sends the leave message over the socket. A null or empty id sends nothing, and any JSON or
     * send error is only logged. The uuid and guid fields come from the same GameConstants values
     * used by the join message in joinGame.
     */
    final void leaveHostedGame(final String gid) {
        try {
            if (gid != null && gid.length() > 0) {
                final JSONObject jO = new JSONObject();
                jO.put("uuid", GameConstants.pendingMessage);
                jO.put("guid", GameConstants.pendingTarget);
                jO.put("action", PlayLiveConnection.Action.LEAVE_HOSTED_GAME.getValue());
                jO.put("channel", "lxls");
                jO.put("reqgameid", gid);
                PlayLiveConnection.getInstance(JoinHostGameActivity.this).send(jO);
            }
        } catch (final Exception e) {
            MainActivity.logException(e);
        }
    }


    /**
     * Called from releaseCallbacks; drops the view and adapter references so the activity no
     * longer holds them.
     */
    private void clearViews() {
        headingLayout = null;
        logoView = null;
        joinBodyLayout = null;
        refreshList = null;
        listView = null;
        listAdapter = null;
        hostNowButton = null;
    }

    /**
     * Removes the request with the given guid from the list and redraws the join view.
     *
     * @param gid     guid of the player who left
     * @param summary game request info
     */
    private void updateGameRequest(String gid, final GameSummary summary) {
        // Main button: a host goes to handleBack (delete confirmation), a joined player gets the
        // leave dialog, and anyone else joins with the open flag false. The cancel listener exists
        // only before joining, so a joined player's panel gets null and has no plain close action.
        try {
            final OnClickListener b = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isHostGame()) {
                        handleBack();
                    } else {
                        if (hasJoinedGame) {
                            showLeaveDialog(summary.getGameReqId());
                        } else {
                            joinGame(false, summary.getGameReqId());
                        }
                    }
                }
            };
            OnClickListener c = null;
            if (!hasJoinedGame) {
                c = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideViewWithAnimation(rootLayout);
                        clearJoinedGame();
                    }
                };
            }
            GameStats r;
            // Removes only the first entry whose token matches gid, ignoring case, and breaks at
            // once so the loop index never runs past a removed element. When nothing matches, the
            // list is unchanged but the panel is still redrawn.
            for (int i = 0; i < gameRequests.size(); i++) {
                r = gameRequests.get(i);
                if (r != null && r.getToken().equalsIgnoreCase(gid)) {
                    gameRequests.remove(i);
                    break;
                }
            }

            // Skipped until a panel has been built by showGameRequest or showHostedGameRequest.
            if (this.gameListView != null)
                replaceViewOnUi(this.rootLayout, this.gameListView.showThreeFourPlayerJoin(true, summary, this.gameRequests, b, c), false);
        } catch (final Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Runs on a new thread and records the tapped game as joinedGameId first, so socket events for
     * that id can redraw the panel. The player count picks the panel: 3 or 4 go to
     * showGameRequest's waiting list, and 2 gets a direct live join panel whose cancel only hides
     * it.
     */
    private void openJoinedGame(final GameSummary summary) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    joinedGameId = summary.getGameReqId();
                    final OnClickListener joinOnClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            joinGame(summary.isOpen(), summary.getGameReqId());
                            hideViewWithAnimation(rootLayout);
                        }
                    };
                    final OnClickListener cancelOnClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideViewWithAnimation(rootLayout);
                        }
                    };
                    // With plyCount 3, showGameRequest builds its own listeners, so joinOnClick
                    // and cancelOnClick here serve only the two-player branch.
                    if (summary.getPlyCount() > 2) {
                        showGameRequest(summary);
                    } else {
                        liveGameListView = new StatsLoader(JoinHostGameActivity.this);
                        final HostGameJoinView v = new HostGameJoinView(JoinHostGameActivity.this);
                        replaceViewOnUi(rootLayout, v.showLiveGameJoin(false, summary, joinOnClick, cancelOnClick), false);
                    }
                } catch (final Exception e) {
                    MainActivity.logException(e);
                }
            }
        }).start();
    }


    /**
     * Opens GameBoardActivity through GameConstants.settingsActivityClass as request 10007; on
     * return onActivityResult sets new_game_status 1 as this screen's result and calls handleBack.
     */
    @Override
    public void ensureGameManager() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    GameConstants.settingsActivityClass = GameBoardActivity.class;
                    launchIntent = new Intent(JoinHostGameActivity.this, GameConstants.settingsActivityClass);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(launchIntent, 10007);
                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }

    /**
     * Drops the table adapter and view references. Outside robot mode it also cancels the photo
     * task and removes every FB_OTHERS photo entry from the shared item map, clearing each bitmap
     * first.
     */
    @Override
    public void releaseCallbacks() {
        tableAdapter = null;
        clearViews();
        if (!robotMode) {
            if (refreshTask != null) {
                refreshTask.cancel(true);
                refreshTask = null;
            }
            if (appStorage.getItemMap() != null && appStorage.getItemMap().size() > 0) {
                Vector<String> keywords = new Vector<String>();
                // Matching keys are gathered first and removed in a second loop, so the map is not
                // changed while its entry set is being iterated.
                for (Map.Entry<String, PhotoEntry> map : appStorage.getItemMap().entrySet()) {
                    PhotoEntry data = map.getValue();
                    if (data != null && data.getSource() == GameConstants.FacebookRequestType.FB_OTHERS) {
                        keywords.add(map.getKey());
                        data.clearBitmap();
                    }
                }
                for (int i = 0; i < keywords.size(); i++) {
                    appStorage.getItemMap().remove(keywords.get(i));
                }
                keywords.clear();
            }
        }
    }

    /**
     * Runs on a new thread behind a loading dialog. Outside live mode, status chooses the request:
     * true posts the email-game join with the stored user name and password, and false posts the
     * social join with the session user id and key. In live mode it sends a JOIN_HOST_GAME message
     * instead. Every path hides the dialog in finally, even after an exception.
     */
    public void joinGame(final boolean status, final String token) {
        new Thread(new Runnable() {
            public void run() {
                showLoadingDialog();
                try {
                    if (!isPlayLive) {
                        JSONObject args1 = new JSONObject();
                        if (status) {
                            args1 = new JSONObject();
                            args1.put("gametype", "R");
                            args1.put("reqgameid", token);
                            args1.put("authuser", prefs.getUserName());
                            args1.put("authsecret", prefs.getUserPwd());
                            JSONObject b = null;
                            // Counts attempts 1 to 3; the loop ends early as soon as a response
                            // arrives.
                            byte retry = 0;
                            // up to three attempts while the server gives no response
                            do {
                                b = HttpClient.fetchJson(false, "https://mail.game.example/new/emailgame/joinagame?ver=IPH_4_0", args1);
                                retry++;
                            } while (retry < 3 && b == null);
                            if (b != null) {
                                // Response handling: check FAILURE shows the server's message; a
                                // non-empty gid starts the game; a reply with neither shows
                                // no_user_found.
                                if (b.optString("check").equalsIgnoreCase("FAILURE")) {
                                    prefs.playSound(GameConstants.moveTimeout);
                                    showErrorDialog(R.string.d_oops, b.optString("message"));
                                    hideLoadingDialogOnUi();
                                } else if (b.optString("gid").length() > 0) {
                                    // The message takes the opponent id and the STC_EG target;
                                    // title is the game id, detail A the user's avatar and detail
                                    // B the opponent's avatar.
                                    final ChatMessage m = new ChatMessage(b.optString("oppid"),
                                            GameConstants.ScreenTarget.STC_EG);
                                    m.setTitle(b.optString("gid"));
                                    m.setDetailA(prefs.getAvatar());
                                    m.setDetailB(b.optString("oppavtar"));
                                    startGame(m);
                                } else {
                                    prefs.playSound(GameConstants.moveTimeout);
                                    showErrorDialog(R.string.d_oops, getString(R.string.no_user_found));
                                    hideLoadingDialogOnUi();
                                }
                            } else {
                                prefs.playSound(GameConstants.moveTimeout);
                                showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                                hideLoadingDialogOnUi();
                            }
                        } else {
                            // args1 is still the empty object from above, so only these
                            // social-join fields are sent.
                            args1.put("gametype", "R");
                            args1.put("reqgameid", token);
                            args1.put("action", "mob_joinhostedgames");
                            args1.put("fb_sig_user", SessionManager.getInstance(JoinHostGameActivity.this).getUser().getUserId());
                            args1.put("fb_sig_session_key", SessionManager.getInstance(JoinHostGameActivity.this).getUser().getSessionKey());
                            JSONObject b = null;
                            byte retry = 0;
                            do {
                                b = HttpClient.fetchJson(false, "https://api.game.example/fbgame/mob_game_v12.php?ver=IPH_4_0", args1);
                                retry++;
                            } while (retry < 3 && b == null);
                            if (b != null) {
                                if (b.optString("check").equalsIgnoreCase("FAILURE")) {
                                    prefs.playSound(GameConstants.moveTimeout);
                                    showErrorDialog(R.string.d_oops, b.optString("message"));
                                    hideLoadingDialogOnUi();
                                } else if (b.optString("gid").length() > 0) {
                                    // Same as the email path but with the STC_FB target; detail C
                                    // carries the returned password and detail A the session user
                                    // id.
                                    final ChatMessage m = new ChatMessage(b.optString("oppid"),
                                            GameConstants.ScreenTarget.STC_FB);
                                    m.setTitle(b.optString("gid"));
                                    m.setDetailC(b.optString("password"));
                                    m.setDetailA(SessionManager.getInstance(JoinHostGameActivity.this).getUser().getUserId());
                                    m.setDetailB(m.getText());
                                    new FacebookPhotoTask(JoinHostGameActivity.this, m.getText());
                                    startGame(m);
                                } else {
                                    prefs.playSound(GameConstants.moveTimeout);
                                    showErrorDialog(R.string.d_oops, getString(R.string.no_user_found));
                                    hideLoadingDialogOnUi();
                                }
                            } else {
                                prefs.playSound(GameConstants.moveTimeout);
                                showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
                            }
                        }
                    } else {
                        // Live join: source marks the hosted-game list, and reqgameid carries the
                        // table's request id.
                        final JSONObject jO = new JSONObject();
                        jO.put("uuid", GameConstants.pendingMessage);
                        jO.put("guid", GameConstants.pendingTarget);
                        jO.put("action", PlayLiveConnection.Action.JOIN_HOST_GAME.getValue());
                        jO.put("channel", "lxls");
                        jO.put("source", "HSTDGME");
                        jO.put("reqgameid", token);
                        returnToMenu = false;
                        PlayLiveConnection.getInstance(JoinHostGameActivity.this).send(jO);
                    }
                    hideLoadingDialogOnUi();
                } catch (final Exception e) {
                    MainActivity.logException(e);
                    hideLoadingDialogOnUi();
                } finally {
                    // The dialog is hidden here on every path, including after a caught exception.
                    hideLoadingDialogOnUi();
                }
            }
        }).start();
    }

    /*****
     * Rebuilds the open tables list from the host manager's games
     */
    public void refreshTables() {
        // Posted to the UI thread because it is also called from socket callbacks and background
        // threads. In live mode size excludes robot tables: with 5 open games of which 2 are
        // robots, the open header shows 3 and the robot header shows 2.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    int rCount = appStorage.getHostManager().getRobotGameCount();
                    int size = appStorage.getHostManager().getOpenGames().size();
                    if (isPlayLive) {
                        size = size - rCount;
                    }
                    // Tests the full open list, so a live list holding only robot tables still
                    // shows the join body, with the open header skipped because size is 0.
                    if (appStorage.getHostManager().getOpenGames().size() > 0) {
                        hostCreateLayout.setVisibility(View.GONE);
                        joinBodyLayout.setVisibility(View.VISIBLE);
                        joinBorder.setVisibility(View.VISIBLE);
                        // The flag is set before the dialog is shown, so the hint appears once.
                        if (prefs.isTableHintPending()) {
                            prefs.setTableHintShown();
                            showErrorDialog(R.string.d_message, getString(R.string.set_your_own_table));
                        }
                        // A new builder on each rebuild; its listener opens the tapped game's
                        // panel.
                        tableAdapter = new GameRowBuilder2(JoinHostGameActivity.this, isPlayLive);
                        tableAdapter.setListener(new GameRowBuilder2.GameSelectListener() {
                            @Override
                            public void onGameSelected(GameSummary summary) {
                                // Ignores taps while a pull refresh is pending.
                                if (!refreshEnabled) {
                                    return;
                                }
                                openJoinedGame(summary);
                            }
                        });
                        if (tableContainer != null) {
                            // Cleared first so a rebuild never duplicates rows.
                            tableContainer.removeAllViews();
                            if (size > 0) {
                                openTablesView = new TextRowBuilder(JoinHostGameActivity.this);
                                tableContainer.addView(openTablesView.createView(getString(R.string.OPEN_TABLES, size), 0, false));
                            }
                            if (isPlayLive) {
                                // Robot rows are gathered in this separate column and added after
                                // the robot header, and only when rCount is above zero.
                                LinearLayout botTable = new LinearLayout(JoinHostGameActivity.this);
                                botTable.setOrientation(LinearLayout.VERTICAL);
                                botTable.removeAllViews();
                                for (int i = 0; i < appStorage.getHostManager().getOpenGames().size(); i++) {
                                    GameSummary summary = appStorage.getHostManager().getOpenGames().get(i);
                                    // robot tables ("r") are collected below the human ones
                                    if (summary != null && !summary.getUserType().equalsIgnoreCase("r")) {
                                        tableContainer.addView(tableAdapter.buildView(summary));
                                    } else {
                                        botTable.addView(tableAdapter.buildView(summary));
                                    }
                                }
                                if (rCount > 0) {
                                    robotTablesView = new TextRowBuilder(JoinHostGameActivity.this);
                                    tableContainer.addView(robotTablesView.createView(getString(R.string.OPEN_ROBOT_TABLES, rCount), 0, false));
                                    tableContainer.addView(botTable);
                                }
                            } else {
                                // Outside live mode size was not reduced, so this covers the whole
                                // open list.
                                for (int i = 0; i < size; i++) {
                                    GameSummary summary = appStorage.getHostManager().getOpenGames().get(i);
                                    if (summary != null) {
                                        tableContainer.addView(tableAdapter.buildView(summary));
                                    }
                                }
                            }
                        }
                        // Photos are fetched only for the non-robot, non-live list; any earlier
                        // task is cancelled first so one runs at a time.
                        if (!robotMode && !isPlayLive) {
                            if (refreshTask != null) {
                                refreshTask.cancel(true);
                                refreshTask = null;
                            }
                            refreshTask = new FacebookPhotoTask(JoinHostGameActivity.this, GameConstants.FacebookRequestType.FB_OTHERS);
                            refreshTask.execute();
                        }
                    } else {
                        // No open games: the join body and the join border are hidden and the
                        // host-create view is shown instead.
                        joinBorder.setVisibility(View.GONE);
                        joinBodyLayout.setVisibility(View.GONE);
                        hostCreateLayout.setVisibility(View.VISIBLE);
                        // The controller is kept across rebuilds, and its view is refreshed each
                        // time.
                        if (emptyView == null) {
                            emptyView = new HostGameController(JoinHostGameActivity.this, robotMode, isPlayLive);
                        }
                        hostCreateLayout.removeAllViews();
                        hostCreateLayout.addView(emptyView.refreshView());
                    }
                    // Runs after either branch: it ends the pull spinner, re-enables taps, and
                    // hides the loading text that onCreate showed in live mode.
                    refreshList.onRefreshComplete();
                    refreshEnabled = true;
                    if (loadingText.getVisibility() == View.VISIBLE)
                        loadingText.setVisibility(View.GONE);
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }

    /**
     * Callbacks and listeners for play live connections
     */

    @Override
    public void registerGameCallbacks() {
        // Installs one ChatSocketListener in appStorage; init calls this on every start, so the
        // most recent registration is the one in effect. The callbacks run the join flow: player
        // joins and leaves redraw the panel, room lists and deletions rebuild the tables, and
        // stats messages go to liveGameListView.
        appStorage.setLogger(new ChatSocketListener() {
            // On start, any lobby countdown and game timer are finished early and the reporter's
            // wait time is reset to zero.
            @Override
            public void onStart() {
                if (gameLobbyView != null) {
                    if (gameLobbyView.countDownTimer != null) {
                        gameLobbyView.countDownTimer.onFinish();
                    }
                }
                appStorage.getReporter().waitTime = 0;
                if (gameTimer != null) {
                    gameTimer.onFinish();
                }
            }

            // Always asks for live, non-robot games, whatever robotMode holds.
            @Override
            public void onConnecting() {
                if (appStorage.getHostManager() != null)
                    appStorage.getHostManager().requestGames(false, true);
            }

            // Offers the saved game, drops any joined state and rebuilds the tables from the
            // manager's current lists.
            @Override
            public void onDisconnected() {
                continueSavedGame(true);
                clearJoinedGame();
                refreshTables();
            }

            @Override
            public void onUpdate(String title, String message, boolean isCancel) {
                showGameErrorDialog(title, message);
            }

            // Plays the score-limit sound before showing the lobby.
            @Override
            public void onResume() {
                prefs.playSound(GameConstants.scoreLimit);
                showGameLobby();
            }

            // Handles a player leaving. Both guid and reqgameid are required, or the message is
            // ignored. The player is removed from the manager first.
            @Override
            public void onResult(JSONObject input) {
                try {
                    if (input != null) {
                        if (!input.has("guid") || !input.has("reqgameid"))
                            return;
                        String id = input.optString("reqgameid", " ");
                        String id2 = input.optString("guid", " ");
                        if (appStorage.getHostManager() != null)
                            appStorage.getHostManager().removePlayer(input);
                        // The leaving player is this user, for example after confirming
                        // showLeaveDialog, so the panel closes and the joined state is reset.
                        if (id2.equalsIgnoreCase(GameConstants.pendingTarget)) {
                            clearJoinedGame();
                            hideViewWithAnimation(rootLayout);
                        } else if (appStorage.getHostManager() != null && rootLayout.getVisibility() == View.VISIBLE && id.equalsIgnoreCase(joinedGameId)) {
                            // Another player left the open panel's game: the summary is looked up
                            // among hosted games when hosting and open games otherwise, and the
                            // panel is redrawn without that player. If no summary matches, null is
                            // passed on.
                            GameSummary gameInfo = null;
                            Vector<GameSummary> reqList = isHostGame() ?
                                    appStorage.getHostManager().getHostedGames() : appStorage.getHostManager().getOpenGames();
                            for (GameSummary summary : reqList) {
                                if (summary.getGameReqId().equalsIgnoreCase(id)) {
                                    gameInfo = summary;
                                    break;
                                }
                            }
                            updateGameRequest(id2, gameInfo);
                        }
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }

            // Handles a player joining. This message uses the key gamereqid where onResult uses
            // reqgameid, and both it and guid must be present.
            @Override
            public void onEvent(JSONObject data) {
                if (data != null) {
                    try {
                        if (!data.has("guid") || !data.has("gamereqid"))
                            return;
                        String reqId = data.optString("gamereqid");
                        String guid = data.optString("guid", "");
                        // Seeing this user's own guid marks the game as joined and makes it the
                        // panel's game, so the check below passes whenever the panel is visible.
                        if (guid.equalsIgnoreCase(GameConstants.pendingTarget)) {
                            hasJoinedGame = true;
                            joinedGameId = reqId;
                        }
                        if (appStorage.getHostManager() != null)
                            appStorage.getHostManager().addPlayer(data);
                        // The panel is redrawn only for its own game and only while rootLayout is
                        // visible.
                        if (reqId.equalsIgnoreCase(joinedGameId) && rootLayout.getVisibility() == View.VISIBLE) {
                            // Defaults used when no matching summary is found: no app id, duration
                            // "0", 3 players and the user's own name.
                            String appId = "";
                            String duration = "0";
                            String pCount = "3";
                            String pName = prefs.getUserName();
                            Vector<GameSummary> reqList = null;
                            if (appStorage.getHostManager() != null) {
                                reqList = isHostGame() ?
                                        appStorage.getHostManager().getHostedGames() : appStorage.getHostManager().getOpenGames();
                                for (GameSummary summary : reqList) {
                                    if (summary.getGameReqId().equalsIgnoreCase(reqId)) {
                                        duration = summary.getDuration();
                                        pCount = "" + summary.getPlyCount();
                                        pName = summary.getUsername();
                                        appId = summary.getGuid();
                                        break;
                                    }
                                }
                            }
                            GameSummary summary = new GameSummary(true);
                            // One player entry comes from the event: the event guid, or the
                            // summary's guid when the event guid is empty; the event name and
                            // avatar, falling back to the looked-up name and the user's avatar.
                            summary.players.add(0, new PlayerEntry2((guid.length() > 0) ? guid : appId,
                                    data.optString("name", pName), "X"));
                            summary.players.get(0).setAvatarCode(data.optString("avtar", prefs.getAvatar()));
                            summary.setDuration(duration);
                            // pCount was stored as text, so it is parsed back; the default "3"
                            // gives 3.
                            summary.setPlyCount(Integer.parseInt(pCount));
                            // Same choices as updateGameRequest's button, except that joining here
                            // passes the open flag as true.
                            OnClickListener jClick = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isHostGame()) {
                                        handleBack();
                                    } else {
                                        if (hasJoinedGame) {
                                            showLeaveDialog(reqId);
                                        } else {
                                            joinGame(true, reqId);
                                        }
                                    }
                                }
                            };
                            // Only an unjoined viewer gets a close action; a joined player's panel
                            // gets null.
                            OnClickListener cancelOnClick = null;
                            if (!hasJoinedGame) {
                                cancelOnClick = new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideViewWithAnimation(rootLayout);
                                        clearJoinedGame();
                                    }
                                };
                            }
                            if (gameListView != null)
                                replaceViewOnUi(rootLayout, gameListView.showThreeFourPlayerJoin(false, summary, gameRequests, jClick, cancelOnClick), false);
                        }
                    } catch (final Exception e) {
                        MainActivity.logException(e);
                    }
                }
            }

            // Stores the new room list. When hosting and the first hosted game has more than two
            // players, the hosted waiting panel is shown. Live mode then rebuilds the tables.
            @Override
            public void onRoomList(JSONArray data) {
                if (appStorage.getHostManager() != null)
                    appStorage.getHostManager().updateGames(data);
                if (isHostGame()) {
                    if (appStorage.getHostManager().getHostedGames().get(0).getPlyCount() > 2)
                        showHostedGameRequest();
                }
                if (isPlayLive)
                    refreshTables();
            }

            // Head-to-head data is applied only while a join panel's StatsLoader exists.
            @Override
            public void onAlert(JSONObject info) {
                if (liveGameListView != null)
                    liveGameListView.applyHeadToHead(info);
            }

            @Override
            public void onList(JSONArray data) {
                if (liveGameListView != null)
                    liveGameListView.parseRatingChange(data);
            }

            // Ignored while the app is in the background. In live mode, isOpen2(true) closed with
            // isOpen2(false) open calls refreshActiveGames(false); isOpen2(true) open,
            // isOpen2(false) closed and the connection enabled reconnects, rebuilds and shows the
            // reconnect dialog; any other case calls refreshActiveGames(true). Outside live mode
            // it acts only when isOpen2(true) is closed.
            @Override
            public void onStop() {
                if (!isAppInForeground()) {
                    return;
                }
                if (isPlayLive) {
                    if (!PlayLiveConnection.getInstance(JoinHostGameActivity.this).isOpen2(true) &&
                            PlayLiveConnection.getInstance(JoinHostGameActivity.this).isOpen2(false)) {
                        refreshActiveGames(false);
                    } else if (PlayLiveConnection.getInstance(JoinHostGameActivity.this).isOpen2(true) &&
                            !PlayLiveConnection.getInstance(JoinHostGameActivity.this).isOpen2(false) &&
                            PlayLiveConnection.getInstance(JoinHostGameActivity.this).isEnabled()) {
                        connectLiveGame();
                        refreshTables();
                        showReconnectDialog();
                    } else {
                        refreshActiveGames(true);
                    }
                } else if (!PlayLiveConnection.getInstance(JoinHostGameActivity.this).isOpen2(true)) {
                    refreshActiveGames(false);
                }
            }

            // Only the online transition resumes the saved game; going offline does nothing here.
            @Override
            public void onToggle(boolean isOnline) {
                if (isOnline) {
                    continueSavedGame(true);
                }
            }

            // The reconnect dialog is cancelled only if it is showing and the activity is not
            // finishing; games are then requested again with this screen's flags.
            @Override
            public void onRetry() {
                if (reconnectDialog != null && reconnectDialog.isShowing() && !isFinishing()) {
                    reconnectDialog.cancel();
                }
                if (appStorage.getHostManager() != null) {
                    appStorage.getHostManager().requestGames(robotMode, isPlayLive);
                }
            }

            @Override
            public void onBatch(JSONArray data) {
                if (liveGameListView != null)
                    liveGameListView.applyStats(data);
            }

            // Handles a deleted game: it is dropped from the manager and, in live mode, the tables
            // are rebuilt.
            @Override
            public void onStatus(String statusId) {
                try {
                    if (appStorage.getHostManager() != null)
                        appStorage.getHostManager().removeGame(statusId);
                    if (isPlayLive)
                        refreshTables();
                    // For the panel's game, the panel closes with a deleted message only if the
                    // user had joined; the joined state is cleared either way.
                    if (joinedGameId != null && joinedGameId.equalsIgnoreCase(statusId)) {
                        if (hasJoinedGame) {
                            hideViewWithAnimation(rootLayout);
                            showErrorDialog(R.string.d_oops, getResources().getString(R.string.your_joined_game_has_been_deleted));
                        }
                        clearJoinedGame();
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }


    /**
     * Show the host game join
     */
    public void showHostedGameRequest() {
        // Uses the first hosted game and records its id as joinedGameId, so join and leave events
        // redraw this panel. The only button runs handleBack, which asks to delete the hosted
        // game; no cancel listener is given.
        try {
            if (appStorage.getHostManager() != null) {
                gameRequests.clear();
                joinedGameId = appStorage.getHostManager().getHostedGames().get(0).getGameReqId();
                liveGameListView = new StatsLoader(JoinHostGameActivity.this);
                gameListView = new HostGameJoinView(this);
                final OnClickListener exitClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                };
                replaceViewOnUi(rootLayout, gameListView.showThreeFourPlayerJoin(false, appStorage.getHostManager().getHostedGames().get(0), gameRequests, exitClick, null), false);
            }
        } catch (final Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Back handling in priority order: a host with emptyView gets the delete confirmation, a
     * joined player gets the leave dialog, and anyone else leaves the screen through exitScreen.
     * The back key, the back buttons, the reconnect Cancel button and the return from the game
     * board all use it.
     */
    public void handleBack() {
        if (emptyView != null && isHostGame()) {
            emptyView.confirmDeleteGame();
        } else {
            if (hasJoinedGame) {
                showLeaveDialog(joinedGameId);
            } else {
                exitScreen();
            }
        }
    }

    /**
     * True only when a hosted game exists and the first one is live. Any exception, such as a
     * missing manager, is logged and the method returns false.
     */
    public boolean isHostGame() {
        boolean status = false;
        try {
            final Vector<GameSummary> reqList = appStorage.getHostManager().getHostedGames();
            if (reqList.size() > 0 && reqList.get(0).isLive()) {
                status = true;
            }
        } catch (final Exception e) {
            MainActivity.logException(e);
        }
        return status;
    }

    /**
     * Resets the three fields that describe the panel's game but does not hide the panel; callers
     * hide it separately when needed.
     */
    public void clearJoinedGame() {
        try {
            gameRequests.clear();
            hasJoinedGame = false;
            joinedGameId = null;
        } catch (final Exception e) {
            MainActivity.logException(e);
        }
    }


    /**
     * Not cancelable, so it closes only through a button. Yes sends the leave message and logs the
     * analytics event; hasJoinedGame stays set until onResult sees this user's guid leave.
     */
    public void showLeaveDialog(final String reqId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(JoinHostGameActivity.this);
                builder.setMessage(getResources().getString(R.string.do_you_want_to_leave_joined_game)).
                        setPositiveButton(getResources().getString(R.string.tutorial_dialog_yes), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                leaveHostedGame(reqId);
                                logAnalyticsEvent(TrackingScreen.JOIN_GAME_SCREEN.getLabel(), TrackingAction.LEAVE_3_4_PLAYER_GAME.getLabel(), null, -1L);
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false).show();
            }
        });
    }

    /**
     * Builds the dialog once and keeps it in reconnectDialog. Cancel closes it and runs
     * handleBack. It is shown only when the activity is not finishing and the dialog is not
     * already showing, so repeated onStop calls do not stack dialogs.
     */
    public void showReconnectDialog() {
        runOnUiThread(new Thread() {
            public void run() {
                try {

                    if (reconnectDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(JoinHostGameActivity.this);
                        builder.setTitle(getString(R.string.play_live_connection)).setMessage("Reconnecting...")
                                .setCancelable(false)
                                .setPositiveButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                dialog.cancel();
                                                handleBack();
                                            }
                                        });
                        reconnectDialog = builder.create();
                    }
                    if (!isFinishing()) {
                        if (!reconnectDialog.isShowing())
                            reconnectDialog.show();
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }

    /**
     * The listener is registered on every call so socket events reach this screen after a return.
     * Layout, the first game fetch with its loading dialog, and the screen message run only on
     * first launch. resumeGameIfActive runs each time.
     */
    @Override
    public void init() {
        registerGameCallbacks();
        if (isFirstLaunch) {
            setupLayout();
            refreshGames(true);
            onGameMessage(TrackingScreen.JOIN_GAME_SCREEN.getLabel());
        }
        resumeGameIfActive();
    }


    /**
     * Opens StatisticsActivity through GameConstants.loginActivityClass as request 10002; the
     * class reference is cleared when that request returns.
     */
    @Override
    public void onStatsLoaded() {
        runOnUiThread(new Thread() {
            public void run() {
                try {
                    GameConstants.loginActivityClass = StatisticsActivity.class;
                    launchIntent = new Intent(JoinHostGameActivity.this, GameConstants.loginActivityClass);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(launchIntent, 10002);
                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
    }

    /**
     * Results by request: 10002 clears the statistics class, 10007 reports new_game_status 1 and
     * goes back, 10026 exits after a finished live game or rebuilds the tables when the result is
     * not OK, and 10027 reconnects or refreshes when the socket flag is set and exits when the
     * result is not OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10002:
                GameConstants.loginActivityClass = null;
                break;
            case 10007:
                final Intent intent = new Intent();
                intent.putExtra("new_game_status", 1);
                setResult(RESULT_OK, intent);
                handleBack();
                break;
            case 10026:
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("playliveGameOver", false)) {
                        exitScreen();
                    }
                } else {
                    refreshTables();
                }
                break;
            case 10027:
                if (resultCode == RESULT_OK) {
                    // Without the socketCon flag nothing happens; with it, connectLiveGame runs
                    // when isOpen2(true) is open and isOpen2(false) is closed, otherwise
                    // refreshActiveGames(true).
                    boolean isSocketConn = data.getBooleanExtra("socketCon", false);
                    if (isSocketConn) {
                        if (PlayLiveConnection.getInstance(JoinHostGameActivity.this).isOpen2(true) &&
                                !PlayLiveConnection.getInstance(JoinHostGameActivity.this).isOpen2(false))
                            connectLiveGame();
                        else
                            refreshActiveGames(true);
                    }
                } else {
                    exitScreen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every click plays the tiles-left sound first. Back targets hide the keyboard and go back,
     * and both host targets open MyHostGameActivity.
     */
    @Override
    public void onClick(View v) {
        prefs.playSound(GameConstants.tilesLeft);
        switch (v.getId()) {
            case R.id.backborder:
            case R.id.ivBack:
                hideKeyboard(null);
                handleBack();
                break;
            case R.id.txt_hostnow:
            case R.id.joinborder:
                openHostGame();
                break;
            // A tap on the panel's backdrop closes it only for a viewer who neither hosts nor has
            // joined; otherwise the panel stays open.
            case R.id.rlBottomDialogView:
                if (!isHostGame() && !hasJoinedGame) {
                    hideViewWithAnimation(rootLayout);
                }
                break;
        }
    }

    /**
     * Both extras default to the fields' initial false values. Views are found here, while
     * setupLayout sizes them later from init. The live loading text stays visible until the first
     * refreshTables hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyThemeSetting();
        setContentView(R.layout.joinhostgame_layout);
        applyOrientationSetting();
        robotMode = getIntent().getBooleanExtra("data", robotMode);
        isPlayLive = getIntent().getBooleanExtra("playlive", isPlayLive);
        headingLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
        logoView = (ImageView) findViewById(R.id.ivMirenor);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        if (isPlayLive)
            loadingText.setVisibility(View.VISIBLE);
        backIcon = (ImageView) findViewById(R.id.ivBack);
        backIcon.setOnClickListener(this);
        hostNowButton = (TextView) findViewById(R.id.txt_hostnow);
        hostNowButton.setOnClickListener(this);
        hostNowButton.setText(getString(R.string.Host));
        rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
        joinBodyLayout = (RelativeLayout) findViewById(R.id.rlJoinGameBody);
        hostCreateLayout = (LinearLayout) findViewById(R.id.llHostCreate);
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // A pull refresh blocks table taps and refetches without the loading dialog; refreshTables
        // turns taps back on.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshEnabled = false;
                refreshGames(false);
            }
        });
        listView = refreshList.getRefreshableView();
        // The pull list shows a single hint row; the game rows live in tableContainer instead.
        Vector<String> keywords = new Vector<String>();
        keywords.add(getString(R.string.pull_release_to_refresh));
        listAdapter = new JoinHostGamesAdapter(this, R.layout.scroll, keywords);
        listView.setAdapter(listAdapter);
        listView.setVerticalFadingEdgeEnabled(false);
    }

    /**
     * Any restart marks later init calls as not first, so the screen is not laid out again and the
     * games are not fetched again automatically.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isFirstLaunch = false;
    }

    /**
     * With the panel open and no game joined, back closes the panel and clears its state; in every
     * other case, including a joined player with the panel open, it goes through handleBack.
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootLayout.getVisibility() == View.VISIBLE && !hasJoinedGame) {
                hideViewWithAnimation(rootLayout);
                clearJoinedGame();
            } else {
                handleBack();
            }
        }
    }
}
