/*
 * Sends a game's identifier to one of two analysis endpoints on a background thread. The outcome
 * goes to an AnalyzeListener or to an error dialog on the activity. Both methods build a JSON
 * request and post it up to three times until a reply arrives. They show a loading dialog around
 * the work and hide it at the end. The listener is called on the worker thread.
 */
package app.game2;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import org.json.JSONObject;

import app.common.GameConstants;
import app.network.HttpClient;

public class GameAnalyzer
{
	public interface AnalyzeListener
	{
		void onUnsupported(GameData game);
		void onAnalyzed(GameData game);
	}

	private MainActivity activity;
	private AnalyzeListener listener = null;
	
	public GameAnalyzer(MainActivity activity, AnalyzeListener listener)
	{
		super();
		this.activity = activity;
		this.listener = listener;
	}


	/**
	 * Credentials depend on the game. An active game sends the stored user name and secret with
	 * type EG; any other game sends the Facebook session user and key with type FB. A null game
	 * does nothing. A reply whose check is not Success calls no listener and shows no dialog.
	 */
	public void analyzeTransaction(final GameData game)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				if(game != null)
				{
					activity.showLoadingDialog();

				try
				{
					JSONObject request = new JSONObject();

					request.put("gid", game.gameId);

					if (game.isActive())
					{
						request.put("authuser", activity.prefs.getUserName());
						request.put("authsecret", activity.prefs.getUserPwd());
						request.put("type", "EG");
					}
					else
					{
						request.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
						request.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
						request.put("type", "FB");
					}

					byte count = 0;
					JSONObject response = null;

					// Posts until a reply arrives or three attempts are made. Three null replies
					// leave count at 3 and response still null, which leads to the network error
					// branch.
					while(true)
					{
						response = HttpClient.postJson(false, "https://emailgame.example/new/emailgame/setanalyzetransaction", request);
						++count;

						if(count < 3)
							if(response == null) continue;

						break;
					}

					if(response != null)
					{
						boolean success = response.optString("check").equalsIgnoreCase("Success");

						if(success)
						{
							if(listener != null)
								listener.onAnalyzed(game);
						}
					}
					else
					{
						activity.prefs.playSound(GameConstants.moveTimeout);
						activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
					}
				}
				catch (Exception e)
				{
					MainActivity.logException(e);
				}

					activity.hideLoadingDialogOnUi();
				}
			}
		}.start();
	}
	
	/**
	 * Here the type follows the game state, but the credentials follow what is available: stored
	 * credentials and a logged-in Facebook session are both sent when both exist.
	 */
	public void analyzeGame(final GameData game)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(game != null)
				{
					activity.showLoadingDialog();

				try
				{
					JSONObject request = new JSONObject();
					request.put("gid", game.gameId);
					request.put("type", game.isActive() ? "EG" : "FB");

					if (activity.prefs.hasUserCredentials())
					{
						request.put("authuser", activity.prefs.getUserName());
						request.put("authsecret", activity.prefs.getUserPwd());
					}

					if (SessionManager.isLoggedIn())
					{
						request.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
						request.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
					}

					byte count = 0;
					JSONObject response = null;

					while(true)
					{
						response = HttpClient.postJson(false, "https://emailgame.example/new/emailgame/androidgameanalyze", request);
						++count;

						if(count < 3)
							if(response == null) continue;

						break;
					}

					if(response != null)
					{
						// Any check other than Success counts as unsupported.
						// GameConstants.isShowMeanings then decides between notifying the listener
						// and showing the billing error dialog.
						boolean notSupported = !response.optString("check").equalsIgnoreCase("Success");

						if (!notSupported)
						{
							if(listener != null)
								listener.onAnalyzed(game);
						}
						else
						{
							if (GameConstants.isShowMeanings)
							{
								if (listener != null)
									listener.onUnsupported(game);
							}
							else
							{
								activity.prefs.playSound(GameConstants.moveTimeout);
								activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.billing_not_support));
							}
						}
					}
					else
					{
						activity.prefs.playSound(GameConstants.moveTimeout);
						activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
					}
				}
				catch (Exception e)
				{
					MainActivity.logException(e);
				}

					// Runs after the try even when an exception was logged, so the dialog is
					// hidden on every path where it was shown.
					activity.hideLoadingDialogOnUi();
				}
			}
		}).start();
	}

}
