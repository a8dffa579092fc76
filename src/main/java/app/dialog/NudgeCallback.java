/*
 * After the login started by ItemClickHandler refreshes the session, logs the nudge event, sends a
 * nudge request for the next player and game, and calls setScreenDimension(2, "Yes"); a failure
 * does nothing.
 */
package app.dialog;

import com.mirenor.Mirenor.MainActivity;

import app.common.TrackingAction;
import app.common.TrackingSection;
import app.game2.SessionManager;

class NudgeCallback implements SessionManager.RefreshCallback
{
	final ItemClickHandler itemClick;

	NudgeCallback(ItemClickHandler _itemClick)
	{
		this.itemClick = _itemClick;
	}

	@Override
	public void onRefresh()
	{
		MainActivity.logAnalyticsEvent(TrackingSection.GAMELIST_SECTION.name(), TrackingAction.GAMELIST_FACEBOOK_NUDGE_REQUEST.getLabel(), null, -1L);
		SessionManager.getInstance(itemClick.longPress.owner.activity).getUser().sendNudgeRequest(itemClick.longPress.game.getNextPlayer().getId(), itemClick.longPress.game.gameId);
		itemClick.longPress.owner.activity.setScreenDimension(2, "Yes");
	}

	@Override
	public void onFailure()
	{
	}
}
