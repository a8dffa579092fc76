/*
 * Forwards the loaded user, opponent, head-to-head and rating-change stats to bindPlayers with the
 * live setup's summary and listeners; player rows are drawn only when user, opponent and
 * head-to-head are all non-null.
 */
package app.dialog;

import app.game2.GameStats;

// プレイヤーステータスリスナークラス
class PlayerSlotsListener implements StatsLoader.StatsListener
{
    final  LiveGameSetupRunnable setup;

    PlayerSlotsListener(LiveGameSetupRunnable setup)
    {
        this.setup = setup;
    }

    @Override
    public void onStatsLoaded(GameStats user, GameStats opponent,
                              GameStats h2hStat, GameStats ratingStats)
    {
        setup.joinView.bindPlayers(setup.summary, user, opponent, h2hStat, ratingStats,setup.acceptListener, setup.cancelListener);
    }

}
