/*
 * Prepares a game session through the object returned by SessionManager.getInstance. It clears the
 * user's loginCancelled flag, installs a game listener and a board-state done listener, and then
 * asks the user to connect. Each listener looks up the current status listener at the moment it
 * fires and does nothing if none is set. Success is forwarded as onStatusChanged(true), failure as
 * onStatusChanged(false), and completion as onCancel. Because the lookup happens at fire time, a
 * status listener set after refresh is still reached.
 */
package app.game2;

import com.mirenor.Mirenor.MainActivity;

public class GameInitializer {
    private MainActivity activity;
    public GameInitializer(MainActivity activity) {
        this.activity = activity;
    }
    public void refresh() {
        try
        {
            SessionManager.getInstance(activity).getUser().loginCancelled = false;
            SessionManager.getInstance(activity).setGameListener(new SessionManager.GameEventListener() {
                @Override
                public void onSuccess() {
                    if (SessionManager.getInstance(activity).getStatusListener() != null)
                        SessionManager.getInstance(activity).getStatusListener().onStatusChanged(true);
                }
                @Override
                public void onFailure(boolean IsClosedByServer) {
                    // A failure closed by the server also resets the user's session before the
                    // status is reported.
                    if (IsClosedByServer) {
                        SessionManager.getInstance(activity).getUser().resetSession();
                    }
                    if (SessionManager.getInstance(activity).getStatusListener() != null)
                        SessionManager.getInstance(activity).getStatusListener().onStatusChanged(false);
                }
            });
            SessionManager.getInstance(activity).setBoardState(new SessionManager.DoneListener() {
                @Override
                public void onDone() {
                    if (SessionManager.getInstance(activity).getStatusListener() != null)
                        SessionManager.getInstance(activity).getStatusListener().onCancel();
                }
            });
            SessionManager.getInstance(activity).getUser().connect(false, true);
        } catch (Exception ex)
        {
            MainActivity.logException(ex);
        }
    }
    /**
     * The listeners read this field each time they fire, so a new activity also applies to
     * listeners registered earlier.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }
}
