/*
 * Sends the player's chat allow-or-mute choice for the first stored game to a game server, and
 * offers a confirmation dialog whose confirm button sends the mute. sendChatStatus runs on its own
 * thread. It shows the loading dialog, builds a JSON body shaped by whether the game is active,
 * and posts it with up to three attempts. It then hides the loader and either fires the registered
 * BlockCallback or plays a sound and shows a network error.
 */
package app.game2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.common.GameConstants;
import app.network.HttpClient;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import org.json.JSONObject;

public class ChatBlocker {

  private MainActivity activity;

  public interface BlockCallback {
    void onSuccess();
  }

  /**
   * Called only when the server replies with check equal to SUCCESS; while null, a success passes
   * silently.
   */
  private BlockCallback callback = null;
  private AlertDialog.Builder dialog = null;

  public ChatBlocker(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * true requests type allow and false requests mute; the callback and error handling run on the
   * worker thread, not the caller's.
   */
  public void sendChatStatus(final boolean val) {
    Thread th = new Thread(new Runnable() {
      public void run() {
        try {
          activity.showLoadingDialog();
          GameRepository gamedata = activity.appStorage.getDataStore();
          GameData gameData = gamedata.firstGame;
          JSONObject params = new JSONObject();
          params.put("gid", gameData.gameId);
          params.put("pid", gameData.getPlayerPosition(gameData.getUserId()));
          String url = null;
          // Active games authenticate with the stored username and password at one endpoint; other
          // games send the session's user id, session key and that user's per-game extra value,
          // plus action CHATSTATUS, to a second endpoint.
          if (gameData.isActive()) {
            params.put("authuser", activity.prefs.getUserName());
            params.put("authsecret", activity.prefs.getUserPwd());
            url =
                "https://emailgame.wordgame.example/new/gamepost/chatStatus/";
            if (val) {
              params.put("type", "allow");
            } else {
              params.put("type", "mute");
            }
          } else {
            // parameters for chat enable and disable
            params.put("fb_sig_user",SessionManager.getInstance(activity).getUser().getUserId());
            params.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
            params.put("userkey", gameData.getPlayerExtra(SessionManager.getInstance(activity).getUser().getUserId()));
            if (val) {
              params.put("action", "CHATSTATUS");
              params.put("type", "allow");
            } else {
              params.put("action", "CHATSTATUS");
              params.put("type", "mute");
            }
            url =
                "https://api.gameserver.example/fbgame/engine/mob_gamepost_v11.php?ver=APH_4_0";
          }
          // A null result counts as no reply and the post repeats: null, null, then a reply makes
          // three calls, while three nulls end the loop with result still null.
          int retryCnt = 0;
          JSONObject result = null;
          do {
            result = HttpClient.postJson(false, url, params);
            retryCnt++;
          } while (retryCnt < 3 && result == null);
          activity.hideLoadingDialogOnUi();
          // optString gives an empty string when check is absent, so such a reply takes the error
          // branch like a null one.
          if (result != null && result.optString("check").equalsIgnoreCase("SUCCESS")) {
            if (callback != null)
              callback.onSuccess();
            return;
          } else {
            activity.prefs.playSound(GameConstants.moveTimeout);
            activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
          }
        } catch (final Exception we) {
          activity.hideLoadingDialogOnUi();
          MainActivity.logException(we);
        }
      }
    });
    th.start();
  }

  public void setCallback(BlockCallback callback) {
    this.callback = callback;
  }

  /**
   * Builds a fresh cancelable dialog on every call; only the confirm button sends a request.
   */
  public void showBlockDialog() {
    try {
      if (dialog != null) {
        dialog = null;
      }
      String oopstxt = activity.getString(R.string.chat_popup_block_message);
      dialog = new AlertDialog.Builder(activity);
      dialog.setMessage(oopstxt).setCancelable(true)
          .setPositiveButton("Yes, please block", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              sendChatStatus(false);
              dialog.cancel();
              ChatBlocker.this.dialog = null;
            }
          }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();

              ChatBlocker.this.dialog = null;
            }
          });
      dialog.create().show();
    } catch (Exception ex) {

    }
  }
}
