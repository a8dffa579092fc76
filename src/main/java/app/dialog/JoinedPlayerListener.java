/*
 * Receives loaded stats for a multi-player join, adds the opponent to the shared players vector
 * unless a player with the same token, compared ignoring case, is already in it, then redraws the
 * slots and shows the stats section.
 */
package app.dialog;

import com.mirenor.Mirenor.MainActivity;

import app.game2.GameStats;

// プレイヤーリスナークラス
class JoinedPlayerListener implements StatsLoader.StatsListener
{
    final  JoinGameSetupRunnable setup;

    JoinedPlayerListener(JoinGameSetupRunnable setup)
    {
        this.setup = setup;
    }

    @Override
    public void onStatsLoaded(GameStats user, GameStats opponent,
                              GameStats h2hStat, GameStats ratingStats)
    {
        try
        {
            // An empty vector takes the opponent with no check; otherwise the loop scans for a
            // matching token before adding.
            if(setup.players.size()  > 0)
            {
                boolean add = true;
                for(GameStats player : setup.players)
                {
                    if(player.getToken().equalsIgnoreCase(opponent.getToken()))
                    {
                        add = false;
                        break;
                    }
                }

                if(add) setup.players.add(opponent);
            }
            else
            {
                setup.players.add(opponent);
            }

            // Rows are redrawn for the summary's full slot count, so slots still without a player
            // keep their waiting text.
            setup.joinView.fillPlayerList(setup.summary, setup.summary.getPlyCount(), setup.players,setup.acceptListener, setup.cancelListener);
            setup.joinView.showPlayerStats();
        }
        catch(Exception e)
        {
            MainActivity.logException(e);
        }
    }

}
