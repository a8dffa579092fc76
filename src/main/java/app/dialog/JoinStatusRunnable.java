/*
 * Worker-thread task, started by JoinGameSetupRunnable, that asks the activity's liveGameListView
 * to load stats for the stored summary.
 */
package app.dialog;

import app.common.GameConstants;

// ゲーム作成ステータス実行クラス
class JoinStatusRunnable implements Runnable
{
    final JoinGameSetupRunnable setup;

    JoinStatusRunnable(JoinGameSetupRunnable setup)
    {
        this.setup = setup;
    }

    @Override
    public void run()
    {
        // The first flag is false only when the first player's id equals pendingTarget, ignoring
        // case.
        setup.joinView.activity.liveGameListView.load(!setup.summary.players.elementAt(0).getId().equalsIgnoreCase(GameConstants.pendingTarget), setup.summary,true);
    }

}
