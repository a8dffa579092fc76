/*
 * Builds one inflated layout that serves as the dialog body for several alerts: accepting a live
 * game, joining a three- or four-player game, play now or first move, and starting a new game.
 * Each show method posts its UI work to the activity's UI thread, tags the root view with an alert
 * type name and returns the root view at once, so its contents are filled in later. Stats reach
 * bindPlayers, which fills the head-to-head and rating-change texts and draws the player rows
 * through fillPlayerList. The loading text and the visibility of allRatingStatsContainer are
 * shared state with the setup runnables in this package.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.game2.GameStats;
import app.game2.SessionManager;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.text.DecimalFormat;
import java.util.Vector;

// 挑戦承諾ビュー構築ビューアダプタークラス
public class HostGameJoinView
{
    /**
     * Package-private so the setup runnables, listeners and timer can reach the activity;
     * showPlayerStats, showStartNewGame and the timer's onFinish check it for null before use.
     */
    MainActivity         activity;
    private LinearLayout    playerStatsContainer;
    LinearLayout    h2hStatContainer;
    LinearLayout    allRatingStatsContainer;
    LinearLayout    timeInfoContainer;
    private LinearLayout    wonDrawContainer;
    LinearLayout    changeRatingContainer;

    private TextView        h2hWonText;
    private TextView        h2hLostText;
    private TextView        wonChangeText;
    private TextView        lostChangeText;
    private TextView        drawnChangeText;
    private TextView        headToHeadText;
    TextView        gameTimeText;
    TextView        loadingText;
    Button                  acceptButton;
    Button                  cancelButton;
    private View            rootView;
    /**
     * Holds the running accept countdown; LiveGameSetupRunnable cancels any previous timer before
     * storing a new one, and the timer cancels it again when it finishes.
     */
    public CountDownTimer   countDownTimer   = null;

    // コンストラクター
    public HostGameJoinView(MainActivity activity)
    {
        // Views only styled here stay local; the drawn-count text is looked up again by id in
        // bindPlayers because it is not kept in a field.
        TextView        h2hDrawnText;
        TextView        changeRatingText;
        TextView        h2hWonLabel;
        TextView        h2hLostLabel;
        TextView        h2hDrawnLabel;
        TextView        wonChangeLabel;
        TextView        lostChangeLabel;
        TextView        drawnChangeLabel;
        TextView        gameTimeLabel;

        this.activity = activity;
        // Inflated with no parent, so the returned root view has to be attached by the caller;
        // every later lookup goes through this root.
        this.rootView = View.inflate(this.activity, R.layout.host_game_join_layout,null);
        this.playerStatsContainer   = this.rootView.findViewById(R.id.llPlayerStatsContainer);
        this.h2hStatContainer       = this.rootView.findViewById(R.id.llH2hStatConatiner);
        this.allRatingStatsContainer= this.rootView.findViewById(R.id.llAllRatingStatsContainer);
        this.timeInfoContainer      = this.rootView.findViewById(R.id.lltimeInfo);
        this.wonDrawContainer       = this.rootView.findViewById(R.id.ll_wonDraw);
        this.changeRatingContainer  = this.rootView.findViewById(R.id.llChangeRatingContainer);

        // In landscape the four stat sections get a top padding derived from scaleWidthPx(6),
        // spacing them out vertically.
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            int topMargin = this.activity.scaleWidthPx(6);
            this.h2hStatContainer.setPadding(0, topMargin, 0, 0);
            this.changeRatingContainer.setPadding(0, topMargin, 0, 0);
            this.timeInfoContainer.setPadding(0, topMargin, 0, 0);
            this.allRatingStatsContainer.setPadding(0, topMargin, 0, 0);
        }

        this.h2hWonText             = this.rootView.findViewById(R.id.tvH2hWon);
        this.h2hLostText            = this.rootView.findViewById(R.id.tvH2hLost);
        h2hDrawnText                = this.rootView.findViewById(R.id.tvH2hDrawn);
        this.wonChangeText          = this.rootView.findViewById(R.id.tvWonChng);
        this.lostChangeText         = this.rootView.findViewById(R.id.tvLostChng);
        this.drawnChangeText        = this.rootView.findViewById(R.id.tvDrawnChng);
        this.headToHeadText         = this.rootView.findViewById(R.id.tvHeadToHead);
        changeRatingText            = this.rootView.findViewById(R.id.tvChangeRating);
        gameTimeLabel               = this.rootView.findViewById(R.id.tvLblGameTime);
        this.gameTimeText           = this.rootView.findViewById(R.id.tvGameTime);
        this.loadingText            = this.rootView.findViewById(R.id.tvLoading);

        h2hWonLabel                 = this.rootView.findViewById(R.id.tvLblH2hWon);
        h2hLostLabel                = this.rootView.findViewById(R.id.tvLblH2hLost);
        h2hDrawnLabel               = this.rootView.findViewById(R.id.tvLblH2hDrawn);
        wonChangeLabel              = this.rootView.findViewById(R.id.tvLblWonChng);
        lostChangeLabel             = this.rootView.findViewById(R.id.tvLblLostChng);
        drawnChangeLabel            = this.rootView.findViewById(R.id.tvLblDrawnChng);
        this.timeInfoContainer      = this.rootView.findViewById(R.id.lltimeInfo);
        this.acceptButton           = this.rootView.findViewById(R.id.btnAccept);
        this.cancelButton           = this.rootView.findViewById(R.id.btnCancel);

        // Text sizes are set in raw pixels from scaleDensityPx, so these values replace any size
        // given in the layout file.
        h2hWonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        h2hLostLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        h2hDrawnLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        wonChangeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        lostChangeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        drawnChangeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.h2hWonText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.h2hLostText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        h2hDrawnText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.wonChangeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.lostChangeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.drawnChangeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.headToHeadText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.headToHeadText.setTypeface(this.activity.appStorage.getFonts().titleTypeface);
        changeRatingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        changeRatingText.setTypeface(this.activity.appStorage.getFonts().titleTypeface);
        gameTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        gameTimeLabel.setTypeface(this.activity.appStorage.getFonts().titleTypeface);
        this.gameTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.acceptButton.setTypeface(this.activity.appStorage.getFonts().titleTypeface);
        this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.cancelButton.setTypeface(this.activity.appStorage.getFonts().titleTypeface);
        this.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
        this.loadingText.setTypeface(this.activity.appStorage.getFonts().titleTypeface);

        // Button heights come from scaleWidthPx(48), so they follow the activity's width scaling.
        this.acceptButton.getLayoutParams().height = this.activity.scaleWidthPx(48);
        this.cancelButton.getLayoutParams().height = this.activity.scaleWidthPx(48);
        return;
    }

    // プレイヤーアイテムビュー構築
    private View buildPlayerItem(GameSummary gameSummary, String index,GameStats userStats)
    {
        // Returns the inflated row; it stays null only if inflation itself throws, and any later
        // exception is logged while the partly filled row is still returned.
        View                item = null;
        TextView            waitText;
        View                playerInfo;
        RelativeLayout      imgHolder;
        TextView            playerName;
        TextView            rating;
        TextView            played;
        TextView            won;
        TextView            labelDrtg;
        TextView            labelDpld;
        TextView            labelDwon;
        ImageView           playerImage;
        String              opponentName;
        int                 dimension;
        String              endTime;

        try
        {
            item        = View.inflate(this.activity, R.layout.user_stas_popup_item,  null);
            playerInfo  = item.findViewById(R.id.llInfoContainer);
            waitText    = item.findViewById(R.id.tvWaitingForPlayer);
            playerName  = item.findViewById(R.id.tvPlayerName);
            rating      = item.findViewById(R.id.tvPlayerRating);
            played      = item.findViewById(R.id.tvPlayed);
            won         = item.findViewById(R.id.tvWon);
            playerImage = item.findViewById(R.id.ivPlayerAvatar);
            imgHolder   = item.findViewById(R.id.rlImgHolder);

            labelDrtg   = item.findViewById(R.id.tvLblRating);
            labelDpld   = item.findViewById(R.id.tvLblPlayed);
            labelDwon   = item.findViewById(R.id.tvLblWon);

            // A null stats object marks an empty slot: the row shows the waiting text with the
            // 1-based slot label passed by fillPlayerList and hides the player info.
            if (userStats == null)
            {
                waitText.getLayoutParams().height = this.activity.scaleWidthPx(45);
                waitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
                waitText.setText(this.activity.getResources().getString(R.string.waiting_for_player,index));
                playerInfo.setVisibility(View.GONE);
                waitText.setVisibility(View.VISIBLE);
            }
            else
            {
                labelDrtg.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
                labelDpld.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
                labelDwon.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(14));
                won.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(12));
                playerName.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(10));
                rating.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(12));
                played.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.activity.scaleDensityPx(12));
                playerInfo.setPadding(0,this.activity.scaleWidthPx(6),0,0);

                dimension = this.activity.scaleWidthPx(45);
                imgHolder.getLayoutParams().width = dimension;
                imgHolder.getLayoutParams().height = dimension;

                // For finished stats the name starts as getLastWord; an active entry shows a tile
                // image picked by grid size, while an inactive one replaces both the name and the
                // avatar with the current session user.
                if(userStats.isFinished())
                {
                    opponentName = userStats.getLastWord();
                    if(userStats.isActive())
                    {
                        playerImage.setImageResource(GameConstants.tileDrawables[userStats.getGridSize()]);
                    }
                    else
                    {
                        opponentName = SessionManager.getInstance(this.activity).getUser().getProfileName();
                        this.activity.loadAvatarImage(SessionManager.getInstance(this.activity).getUser().getUserId(), playerImage, GameConstants.FacebookRequestType.FB_SESSIONS,  false);
                    }

                    playerName.setText(opponentName);
                }
                else
                {
                    // For stats that are not finished the name line shows the end time instead of
                    // a name; an inactive entry loads its avatar from the summary's guid, and when
                    // no summary is given (as from showStartNewGame) the layout's default image
                    // stays.
                    endTime = userStats.getEndTime();

                    if (userStats.isActive())
                    {
                        //active
                        playerName.setText(endTime);
                        playerImage.setImageResource(GameConstants.tileDrawables[userStats.getGridSize()]);
                    }
                    else
                    {
                        playerName.setText(endTime);
                        if(gameSummary != null)
                        {
                            this.activity.loadAvatarImage(gameSummary.getGuid(), playerImage, GameConstants.FacebookRequestType.FB_SESSIONS,  false);
                        }
                    }
                }

                // Short stat 0 is shown with a trailing comma, so it reads as the first item of
                // the line.
                rating.setText(userStats.getShortStat(0) + ",");


                // The counts are parsed with Integer.parseInt; a non-numeric stat throws, is
                // logged by the outer catch, and leaves the row partly filled.
                int playerPlayed = Integer.parseInt(userStats.getShortStat(2));
                int playerWon =  Integer.parseInt(userStats.getShortStat(3));
                // Example: 40 played and 25 won gives round(2500 / 40.0) = round(62.5) = 63; with
                // 0 played the rate is 0, avoiding a division by zero.
                int winRate = (playerPlayed > 0) ? (int)Math.round((playerWon*100.0)/playerPlayed) : 0;
                int playerCompleted =  Integer.parseInt(userStats.getShortStat(6));//games abandioned

                // Completion subtracts short stat 6 from the played count: 40 played with 3
                // subtracted gives 37 * 100 / 40 = 92.5, so the line reads "40 (63% W, 92.5%
                // completed)"; with 0 played it shows "0".
                String rate = (playerPlayed > 0) ? new DecimalFormat("#.#").format((playerPlayed-playerCompleted)*100.0 / playerPlayed) : "0";
                played.setText(playerPlayed+" ("+winRate+"% W, "+rate+"% completed)");

                won.setText(userStats.getBestScore());
                playerInfo.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
            MainActivity.logException(e);
        }

        return item;
    }

    /**
     * Moves the view from its loading state to showing stats by hiding the loading text and
     * showing allRatingStatsContainer; the visibility checks let repeated calls end in the same
     * state, and nothing happens when the activity is null.
     */
    final void showPlayerStats()
    {
        if(this.activity != null)
        {
            this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (loadingText != null && loadingText.getVisibility() == View.VISIBLE)
                        {
                            loadingText.setVisibility(View.GONE);
                        }
                        if (allRatingStatsContainer != null && allRatingStatsContainer.getVisibility() != View.VISIBLE)
                        {
                            allRatingStatsContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    catch(Exception e)
                    {
                        MainActivity.logException(e);
                    }
                }
            });
        }
    }

    // プレイヤーバインド処理
    final void bindPlayers(final GameSummary gameSummary, final GameStats user, final GameStats opponent, final GameStats h2hStat, final GameStats ratingStats,final OnClickListener acceptClickListener, final OnClickListener cancelClickListener)
    {
        // Runs on the UI thread and first makes the stats section INVISIBLE, keeping its space, so
        // the stats appear only after showPlayerStats. A call with all stats null, as
        // LiveGameSetupRunnable makes, only resets visibility and attaches the listeners.
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Vector<GameStats> players;
                int                 won;
                int                 lose;
                long                wonPercentage;
                long                losePercantage;
                double              total;
                try
                {
                    allRatingStatsContainer.setVisibility(View.INVISIBLE);
                    // User then opponent are added in that order; fillPlayerList walks the list
                    // from the last index down, so with two slots the opponent row comes first.
                    players = new Vector<GameStats>();
                    if(user != null) players.add(user);
                    if(opponent != null) players.add(opponent);

                    // Percentages use the double total, so the division is not truncated: 3 won, 1
                    // lost and 0 drawn gives total 4.0 and round(300 / 4.0) = 75%; a zero total
                    // shows 0% for each.
                    if(h2hStat != null)
                    {
                        won = Integer.parseInt(h2hStat.getStatText(1));
                        lose = Integer.parseInt(h2hStat.getStatText(2));
                        int drawn = Integer.parseInt(h2hStat.getStatText(3));
                        total = won + lose + drawn;
                        wonPercentage = (total > 0) ? Math.round((won * 100) / total) : 0;
                        losePercantage = (total > 0) ? Math.round((lose * 100) / total) : 0;

                        h2hWonText.setText(won + " (" + wonPercentage + "%)");
                        h2hLostText.setText(lose + " (" + losePercantage + "%)");
                        // The drawn-count text is found again by id because the constructor kept
                        // it only in a local variable.
                        TextView h2hDrawnText = rootView.findViewById(R.id.tvH2hDrawn);
                        h2hDrawnText.setText(drawn + " (" + ((total > 0) ? Math.round((drawn * 100) / total) : 0) + "%)");
                    }

                    // The won, lost and drawn rating-change texts come from count texts 1 to 3,
                    // and the section is shown only when rating stats are present.
                    if(ratingStats != null)
                    {
                        wonChangeText.setText(ratingStats.getCountText(1));
                        lostChangeText.setText(ratingStats.getCountText(2));
                        drawnChangeText.setText(ratingStats.getCountText(3));

                        changeRatingContainer.setVisibility(View.VISIBLE);
                    }

                    // Player rows are drawn only once user, opponent and head-to-head stats are
                    // all present; otherwise the old rows stay.
                    if(opponent != null && user != null && h2hStat != null)
                    {
                        fillPlayerList(gameSummary, 2, players, acceptClickListener,cancelClickListener);
                        showPlayerStats();
                    }
                }
                catch(Exception e)
                {
                    MainActivity.logException(e);
                }

                // Listeners are attached after the try block, so the buttons respond even when
                // parsing the stats threw.
                if(acceptButton != null) acceptButton.setOnClickListener(acceptClickListener);
                if(cancelButton != null) cancelButton.setOnClickListener(cancelClickListener);
            }// end run()
        });
    }

    // プレイヤーリスト描画処理
    final void fillPlayerList(final GameSummary gameSummary, final int count, final Vector<GameStats> players,final OnClickListener acceptClickListener, final OnClickListener cancelClickListener)
    {
        // Clears the container and rebuilds exactly count rows, from index count-1 down to 0;
        // indexes past the end of players become waiting rows. Example: count 4 with two players
        // gives waiting rows labelled 4 and 3, then players[1], then players[0]. When called from
        // the UI thread, Activity.runOnUiThread runs this at once.
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                View        v;

                try
                {
                    playerStatsContainer.removeAllViews();

                    for (int i = (count-1); i >= 0; i--)
                    {
                        v = buildPlayerItem(gameSummary, Integer.toString(i+1),players.size() > i? players.get(i) : null);
                        if (v != null)
                        {
                            playerStatsContainer.addView(v);
                        }
                    }
                }
                catch (Exception ex)
                {
                    MainActivity.logException(ex);
                }

                finally
                {
                    // The finally block re-attaches both listeners, so a failure while building
                    // rows leaves the buttons wired.
                    if (acceptButton != null) acceptButton.setOnClickListener(acceptClickListener);
                    if (cancelButton != null) cancelButton.setOnClickListener(cancelClickListener);
                }

            }// end run()
        });
    }

    // ライブゲーム参加実行
    public View showLiveGameJoin(boolean showCountdown,final GameSummary gameSummary, final OnClickListener acceptClickListener, final OnClickListener cancelClickListener)
    {
        // The setup runnable is only queued, so the view returned here may not yet show its
        // countdown or time text.
        this.activity.runOnUiThread(new LiveGameSetupRunnable( this,showCountdown,    gameSummary,    acceptClickListener,    cancelClickListener)  );

        this.rootView.setTag(GameConstants.AlertType.LIVE_GAME_JOIN_OR_REMATCH.name());
        return this.rootView;
    }

    // 参加プレイヤー実行処理
    public View showThreeFourPlayerJoin(boolean showStats,final GameSummary gameSummary, final Vector<GameStats> players, final OnClickListener acceptClickListener, final OnClickListener cancelClickListener)
    {
        // Queues the multi-player setup and returns the root view before the setup runs.
        this.activity.runOnUiThread(new JoinGameSetupRunnable( this,gameSummary,    players,    acceptClickListener,    cancelClickListener,    showStats)  );

        this.rootView.setTag(GameConstants.AlertType.THREE_FOUR_PLAYER_JOIN.name());
        return this.rootView;
    }

    // プレイナウ実行処理
    public View showPlayNowOrFirstMove(final OnClickListener listener, final boolean firstMove)
    {
        // Both branches hide the time, won/draw and rating-change sections and the cancel button;
        // only the accept button gets the listener. The first-move branch shows centred text built
        // from the stored first-move info with an "OK" button, and the other branch shows the
        // play-now label and the game-started text.
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(firstMove)
                    {
                        timeInfoContainer.setVisibility(View.GONE);
                        wonDrawContainer.setVisibility(View.GONE);
                        changeRatingContainer.setVisibility(View.GONE);
                        acceptButton.setText("OK");
                        headToHeadText.setText(activity.getResources().getString(R.string.first_move_alert_text,activity.appStorage.getFirstMoveInfo()));
                        headToHeadText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        changeRatingContainer.setVisibility(View.GONE);
                        timeInfoContainer.setVisibility(View.GONE);
                        wonDrawContainer.setVisibility(View.GONE);
                        acceptButton.setText(activity.getResources().getString(R.string.play_now));
                        headToHeadText.setText(activity.getResources().getString(R.string.your_game_has_started));
                        cancelButton.setVisibility(View.GONE);
                    }

                    allRatingStatsContainer.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    acceptButton.setOnClickListener(listener);
                }
                catch(Exception e)
                {
                    MainActivity.logException(e);
                }
            }
        });

        this.rootView.setTag(GameConstants.AlertType.PLAY_NOW_OR_FIRST_MOVE_ALERT.name());
        return this.rootView;
    }

    // ゲーム開始処理
    public View showStartNewGame(final GameStats user, final GameStats opponent, final GameStats h2hStat, final GameStats ratingStats, final OnClickListener acceptClickListener, final OnClickListener cancelClickListener)
    {
        // With a null activity no UI work is posted, but the root view is still tagged and
        // returned.
        if(this.activity != null)
        {
            this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        acceptButton.setText("Add To Game");
                        gameTimeText.setText("Correspondence");
                        // Called from the UI thread, so bindPlayers runs its own runnable at once;
                        // passing a null summary means inactive, unfinished rows get no avatar
                        // loaded.
                        bindPlayers(null, user, opponent, h2hStat, ratingStats, acceptClickListener, cancelClickListener);
                    }
                    catch(Exception e)
                    {
                        MainActivity.logException(e);
                    }
                }
            });
        }

        this.rootView.setTag(GameConstants.AlertType.START_NEW_GAME_WITH_OPPONENT.name());
        return this.rootView;
    }
}
