/*
 * Counts down the time left to accept a live game: each tick rewrites the accept button label, and
 * finishing hides the activity's root layout and cancels the view's stored timer.
 */
package app.dialog;

import android.os.CountDownTimer;

import java.util.Locale;

// カウントダウンタイマークラス
class AcceptCountdownTimer extends CountDownTimer
{
    final LiveGameSetupRunnable setup;

    AcceptCountdownTimer(LiveGameSetupRunnable setup, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.setup = setup;
    }

    @Override
    public void onFinish()
    {
        if(setup.joinView.activity != null)
            setup.joinView.activity.hideViewWithAnimation(setup.joinView.activity.rootLayout);
        setup.joinView.countDownTimer.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        if(setup.joinView.acceptButton != null)
        {
            // Only the seconds modulo 60 are shown, padded to two digits: 65000 ms left gives 65 %
            // 60 = 5, shown as "(05)".
            setup.joinView.acceptButton.setText("Accept Live Game("+String.format(Locale.getDefault(),"%02d",(int)((millisUntilFinished / 1000) % 60))+")");
        }
    }
}
