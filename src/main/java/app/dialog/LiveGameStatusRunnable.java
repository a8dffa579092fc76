/*
 * Started on its own thread by LiveGameSetupRunnable; asks the activity's liveGameListView to load
 * stats for the stored live summary.
 */
package app.dialog;

// ライブゲームステータス取得実行クラス
class LiveGameStatusRunnable implements Runnable
{
    final LiveGameSetupRunnable setup;

    LiveGameStatusRunnable(LiveGameSetupRunnable setup)
    {
        this.setup = setup;
    }

    @Override
    public void run()
    {
        setup.joinView.activity.liveGameListView.load(true, setup.summary,false);
    }

}
