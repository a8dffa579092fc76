/*
 * Handles picks from the three-item long-press menu: index 0 opens the game through the row
 * listener, 1 sends a reminder, and 2 (cancel) or any other index does nothing.
 */
package app.dialog;

import android.content.DialogInterface;

import com.mirenor.Mirenor.MainActivity;

import app.common.TrackingAction;
import app.common.TrackingSection;
import app.game2.SessionManager;

class ItemClickHandler implements DialogInterface.OnClickListener
{
	final LongPressHandler longPress;

	ItemClickHandler(LongPressHandler _longPress)
	{
		this.longPress = _longPress;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		case 0:
			longPress.owner.listener.onRowAction(longPress.game, longPress.layout);
			break;

		case 1:
			// Active games get the HTTP nudge; otherwise a refresh callback is registered before
			// login, so NudgeCallback sends the request once the session refreshes.
			if(longPress.game.isActive())
			{
				MainActivity.logAnalyticsEvent(TrackingSection.GAMELIST_SECTION.name(), TrackingAction.GAMELIST_EMAIL_NUDGE_REQUEST.getLabel(), null, -1L);
				longPress.owner.sendNudge(longPress.game);
			}
			else
			{
				SessionManager.getInstance(longPress.owner.activity).setRefreshCallback(new NudgeCallback(this));
				SessionManager.getInstance(longPress.owner.activity).getUser().login(true, false);
			}
			break;

		case 2:
			break;

		default:
			break;
		}
	}
}
