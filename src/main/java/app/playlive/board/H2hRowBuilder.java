package app.playlive.board;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.StatsSelectionDialog;

import app.common.GameConstants;
import app.game2.GameStats;

/**
 * Builds one player row of the live game's head-to-head stats: avatar, name and rating, the
 * player's overall won/lost/drawn counts, and the head-to-head counts from that player's side.
 */
public class H2hRowBuilder
{
	private StatsSelectionDialog host;

	public H2hRowBuilder(StatsSelectionDialog host)
	{
		this.host = host;
	}

	/**
	 * stat is the player's own stats reply (score holds the rating, wordsFound, wordsNotFound and
	 * bonusPoints the games won, lost and drawn). h2h holds the head-to-head counts as seen by
	 * this user, so they are turned round for an opponent's row. Either may still be null while
	 * the replies are awaited.
	 */
	public View buildRow(PlayerAccount player, GameStats stat, GameStats h2h)
	{
		LinearLayout row = new LinearLayout(host.activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(host.activity.scaleWidthPx(10), host.activity.scaleHeightPx(4), host.activity.scaleWidthPx(10), host.activity.scaleHeightPx(4));

		ImageView avatar = new ImageView(host.activity);
		int avatarIndex = player.getAvatarIndex();
		avatar.setImageResource(GameConstants.tileDrawables[avatarIndex >= 0 && avatarIndex < GameConstants.tileDrawables.length ? avatarIndex : 0]);
		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(host.activity.scaleWidthPx(36), host.activity.scaleWidthPx(36));
		avatarParams.rightMargin = host.activity.scaleWidthPx(8);
		row.addView(avatar, avatarParams);

		LinearLayout texts = new LinearLayout(host.activity);
		texts.setOrientation(LinearLayout.VERTICAL);

		TextView name = new TextView(host.activity);
		name.setTextColor(Color.BLACK);
		name.setTypeface(host.activity.appStorage.getFonts().boldFont);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.activity.scaleDensityPx(14));
		name.setText(player.getName() + (stat != null ? " (" + stat.score + ")" : ""));
		texts.addView(name);

		if (stat != null)
		{
			TextView overall = new TextView(host.activity);
			overall.setTextColor(Color.DKGRAY);
			overall.setTypeface(host.activity.appStorage.getFonts().regularFont);
			overall.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.activity.scaleDensityPx(12));
			overall.setText("Won " + stat.wordsFound + "  Lost " + stat.wordsNotFound + "  Drawn " + stat.bonusPoints);
			texts.addView(overall);
		}

		if (h2h != null)
		{
			boolean isMe = player.getGuid().equalsIgnoreCase(GameConstants.pendingTarget);
			TextView headToHead = new TextView(host.activity);
			headToHead.setTextColor(Color.DKGRAY);
			headToHead.setTypeface(host.activity.appStorage.getFonts().regularFont);
			headToHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.activity.scaleDensityPx(12));
			headToHead.setText("Head to head: won " + (isMe ? h2h.wordsFound : h2h.wordsNotFound)
					+ "  lost " + (isMe ? h2h.wordsNotFound : h2h.wordsFound) + "  drawn " + h2h.bonusPoints);
			texts.addView(headToHead);
		}

		row.addView(texts);
		return row;
	}
}
