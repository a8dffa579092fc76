/*
 * Keeps one shared record of the current screen and two flags, visible and resumed. It also
 * forwards send-result JSON to whichever of five known screen types is current. Callers register
 * the screen with setActivity and set the flags themselves. notifyActivity and isGameScreen act on
 * whatever was registered last, including null.
 */
package app.game2;

import com.mirenor.Mirenor.ChatActivity;
import com.mirenor.Mirenor.DictionaryActivity;
import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.SettingsActivity;
import com.mirenor.playlive.GameBoardLiveActivity;

import org.json.JSONObject;

public class ActivityRouter
{
	private static ActivityRouter	instance	= null;
	private MainActivity			activity	= null;
	private boolean					visible		= false;
	private boolean					resumed		= false;

	public ActivityRouter()
	{
		super();
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards, so state set
	 * through it is seen by every caller.
	 */
	public static ActivityRouter getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityRouter();
		}
		return instance;
	}

	/**
	 * Parses raw as JSON and reads gameid and message from its games object. A missing games
	 * object or bad JSON throws inside the try and is only logged. Only the first matching screen
	 * type receives the call; any other registered screen gets nothing.
	 */
	public void notifyActivity(boolean success, String raw, String trn)
	{
		try
		{
			JSONObject message = new JSONObject(raw);
			JSONObject games = message.optJSONObject("games");
			String gid = games.optString("gameid");
			String text = games.optString("message");
			// Success is marked by a trailing period, so a trn of "T5" becomes "T5." on success
			// and stays "T5" on failure.
			String tag = trn + (success ? "." : "");

			if (activity != null)
			{
				if (activity instanceof GameBoardActivity)
				{
					((GameBoardActivity)activity).onInviteResponse(gid, success, text, tag);
				}
				else if (activity instanceof ChatActivity)
				{
					((ChatActivity)activity).handleSendResult(gid, success, text, tag);
				}
				else if (activity instanceof DictionaryActivity)
				{
					((DictionaryActivity)activity).showMessageSnackbar(gid, success, text, tag);
				}
				else if (activity instanceof SettingsActivity)
				{
					((SettingsActivity)activity).showSnackbar(gid, success, text, tag);
				}
				else if (activity instanceof GameBoardLiveActivity)
					((GameBoardLiveActivity)activity).showChatNotice(gid, success, text, tag);
			}
		}
		catch (Exception e)
		{
			MainActivity.logException(e);
		}
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public boolean isResumed()
	{
		return this.resumed;
	}

	public boolean isGameScreen()
	{
		return (activity != null
				&& (activity instanceof GameBoardActivity
						|| activity instanceof ChatActivity
						|| activity instanceof GameBoardLiveActivity
						|| activity instanceof DictionaryActivity
						|| activity instanceof SettingsActivity));
	}

	public void setVisible(boolean isVisible)
	{
		this.visible = isVisible;
	}

	public void setResumed(boolean isResumed)
	{
		this.resumed = isResumed;
	}

	public void setActivity(MainActivity activity)
	{
		this.activity = activity;
	}
}
