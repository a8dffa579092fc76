/*
 * Prepares the join view for a two-player live game on the UI thread: it shows the loading text,
 * hides the stats, sets the time text, and when a countdown is requested starts an
 * AcceptCountdownTimer from the reporter's wait time. It then resets the view through bindPlayers
 * with no stats, registers a PlayerSlotsListener on the activity's liveGameListView, and starts a
 * LiveGameStatusRunnable on a new thread to load the stats.
 */
package app.dialog;

import android.view.View;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

// ライブゲーム構築実行クラス
class LiveGameSetupRunnable implements Runnable
{
    final boolean       showCountdown;
    final GameSummary   summary;
    final View.OnClickListener acceptListener;
    final View.OnClickListener cancelListener;
    final HostGameJoinView joinView;

    LiveGameSetupRunnable(HostGameJoinView joinView,boolean showCountdown,    final GameSummary gameSummary, final View.OnClickListener acceptClickListener, final View.OnClickListener cancelClickListener)
    {
        this.joinView = joinView;
        this.showCountdown = showCountdown;
        this.summary = gameSummary;
        this.acceptListener = acceptClickListener;
        this.cancelListener = cancelClickListener;
    }

    @Override
    public void run()
    {
        int                     minutes;
        String                  timeText;
        try
        {
            this.joinView.loadingText.setVisibility(View.VISIBLE);
            this.joinView.allRatingStatsContainer.setVisibility(View.INVISIBLE);

            // Without a liveGameListView only the loading state is set; no timer, time text or
            // stats load follows.
            if (this.joinView.activity.liveGameListView != null)
            {
                if (this.showCountdown)
                {
                    // The reporter's duration is divided by 60 with integer division: "300" shows
                    // 5 minutes per player.
                    minutes = Integer.parseInt(this.joinView.activity.appStorage.getReporter().duration)/60;
                    this.joinView.timeInfoContainer.setVisibility(View.VISIBLE);
                    this.joinView.gameTimeText.setText(minutes + " "+this.joinView.activity.getResources().getString(R.string.min_per_player));

                    // A previous timer is cancelled first so that two timers never rewrite the
                    // same button label.
                    if(this.joinView.countDownTimer != null)
                    {
                        this.joinView.countDownTimer.cancel();
                        this.joinView.countDownTimer = null;
                    }

                    // The wait time is multiplied by 1000 to give milliseconds, ticking every
                    // second: a wait time of 30 runs 30000 ms. start() returns the same timer,
                    // which is what gets stored.
                    this.joinView.countDownTimer = new AcceptCountdownTimer( this,this.joinView.activity.appStorage.getReporter().waitTime*1000, 1000).start();
                }
                else
                {
                    this.joinView.acceptButton.setText("Accept");

                    // Time
                    timeText = this.summary.getSpeed();
                    //这里我们需要显示时间
                    timeText = this.summary.isLive() ? (Integer.parseInt(this.summary.getDuration()) / 60) + " " + this.joinView.activity.getResources().getString(R.string.min_per_player) : timeText;

                    this.joinView.timeInfoContainer.setVisibility(View.VISIBLE);
                    this.joinView.gameTimeText.setText(timeText);
                }

                this.joinView.bindPlayers(this.summary, null, null, null, null, this.acceptListener, this.cancelListener);
                this.joinView.activity.liveGameListView.setListener(new PlayerSlotsListener(this));
                new Thread(new LiveGameStatusRunnable(this)).start();
            }
        }
        catch (Exception e)
        {
            MainActivity.logException(e);
            // On any failure the activity's wait dialog is dismissed as well as the exception
            // being logged.
            this.joinView.activity.dismissWaitDialog();
        }

    }
}
