/*
 * Sets up the join view for a three- or four-player game on the UI thread, choosing button labels
 * and time text by whether the activity is hosting, has already joined, or is joining anew, then
 * drawing the player slots. It registers a JoinedPlayerListener on the activity's liveGameListView
 * and either shows stats at once or starts a JoinStatusRunnable on a new thread to load them. The
 * stored players vector is shared with that listener, which adds opponents to it as stats arrive.
 */
package app.dialog;

import android.view.View;

import app.common.GameConstants;
import app.game2.GameStats;

import com.mirenor.Mirenor.JoinHostGameActivity;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.util.Vector;

// ゲーム作成実行クラス
class JoinGameSetupRunnable implements Runnable
{
    final HostGameJoinView joinView;
    final GameSummary summary;
    final Vector<GameStats> players;
    final boolean showStats;
    final View.OnClickListener acceptListener;
    final View.OnClickListener cancelListener;

    JoinGameSetupRunnable(HostGameJoinView joinView,final GameSummary gameSummary, final Vector<GameStats> players, final View.OnClickListener acceptClickListener, final View.OnClickListener cancelClickListener, final boolean showStats)
    {
        this.joinView = joinView;
        this.summary = gameSummary;
        this.players = players;
        this.acceptListener = acceptClickListener;
        this.cancelListener = cancelClickListener;
        this.showStats = showStats;
    }

    @Override
    public void run()
    {
        try
        {
            // With a null summary the runnable does nothing, leaving the view as it was.
            if (this.summary != null)
            {
                // The loading text is shown only while stats are still hidden (INVISIBLE) and the
                // loading text is currently gone.
                if (this.joinView.allRatingStatsContainer.getVisibility() == View.INVISIBLE && this.joinView.loadingText.getVisibility() == View.GONE) this.joinView.loadingText.setVisibility(View.VISIBLE);

                this.joinView.h2hStatContainer.setVisibility(View.GONE);
                this.joinView.changeRatingContainer.setVisibility(View.GONE);

                // The cast needs the activity to be a JoinHostGameActivity; any other activity
                // throws a ClassCastException, which the outer catch logs. The host sees a delete
                // button and no cancel button.
                if(  ((JoinHostGameActivity)(this.joinView.activity)).isHostGame())
                {
                    this.joinView.acceptButton.setText(R.string.delete_game_caps);
                    this.joinView.cancelButton.setVisibility(View.GONE);
                    // Time limit indexes past the end of timeLimitMinutes fall back to index 4.
                    int min = Integer.parseInt(this.joinView.activity.prefs.getHostSpeedLive());
                    min = (min < GameConstants.timeLimitMinutes.length) ? min : 4;
                    this.joinView.gameTimeText.setText(GameConstants.timeLimitMinutes[min] + " " + this.joinView.activity.getResources().getString(R.string.min_per_player));
                }
                else if( ((JoinHostGameActivity)(this.joinView.activity)).hasJoinedGame)
                {
                    this.joinView.acceptButton.setText(this.joinView.activity.getResources().getString(R.string.leave_game));
                    this.joinView.cancelButton.setVisibility(View.GONE);
                    // The summary's duration is divided by 60 with integer division: a duration of
                    // "600" shows 10 minutes per player.
                    String timeText = (Integer.parseInt(this.summary.getDuration()) / 60) + " " + this.joinView.activity.getResources().getString(R.string.min_per_player);
                    this.joinView.gameTimeText.setText(timeText);
                    this.joinView.timeInfoContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.joinView.acceptButton.setText(this.joinView.activity.getResources().getString(R.string.join_game));
                    this.joinView.cancelButton.setText(this.joinView.activity.getResources().getString(R.string.cancel_caps));
                    String timeText = (Integer.parseInt(this.summary.getDuration()) / 60) + " " + this.joinView.activity.getResources().getString(R.string.min_per_player);
                    this.joinView.gameTimeText.setText(timeText);
                    this.joinView.timeInfoContainer.setVisibility(View.VISIBLE);
                }

                // The slot count comes from getPlyCount, so with fewer players than slots the
                // extra rows show the waiting text.
                this.joinView.fillPlayerList(this.summary, this.summary.getPlyCount(), this.players,this.acceptListener, this.cancelListener);
                // Without a liveGameListView no listener is registered and no stats load starts,
                // so the loading text set above stays visible.
                if (this.joinView.activity.liveGameListView != null)
                {
                    this.joinView.activity.liveGameListView.setListener(new JoinedPlayerListener(this));
                    if (this.showStats)
                    {
                        this.joinView.showPlayerStats();
                    }
                    else
                    {
                        new Thread(new JoinStatusRunnable(this)).start();
                    }
                }
            }
        }
        catch(Exception e)
        {
            MainActivity.logException(e);
        }
    }

}
