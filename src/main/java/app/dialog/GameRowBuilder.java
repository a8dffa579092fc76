/*
 * Builds one archived-game row view from a layout resource and a `GameData`. All sizes are scaled
 * through the activity's `scaleWidthPx`, `scaleHeightPx` and `scaleDensityPx` helpers. The row is
 * then filled with the avatar, the result text and colours, and a score line, plus a short name
 * tag for non-challenge games. A touch listener highlights the row while it is pressed. On release
 * it calls the `RowClickListener` with the game and the row's progress container, so `setListener`
 * must be called before any row is touched. The view fields are reassigned by every `buildRow`
 * call, so after several rows they refer to the last row built.
 */
package app.dialog;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.game2.GameData;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class GameRowBuilder {
    private MainActivity activity = null;
    /**
     * Root of the most recently built row; `buildRow` replaces it on each call.
     */
    private View rowView = null;
    /**
     * Scratch size reused for several icons: 32 scaled px for the icon container, then 22 for the
     * avatar and the badge.
     */
    private int iconSize = 0;

    private RelativeLayout iconContainer = null;
    private LinearLayout rowArea = null;
    private LinearLayout badgeContainer = null;
    private ImageView avatarView = null;
    private TextView nameText = null;
    private TextView wonText = null;
    private TextView timeText = null;
    private TextView analysisText = null;
    private ImageView badgeView = null;
    private View dividerView = null;
    private LinearLayout.LayoutParams badgeParams = null;
    private LinearLayout.LayoutParams wonParams = null;
    private LinearLayout.LayoutParams rowAreaParams = null;
    private LinearLayout.LayoutParams iconParams = null;

    /**
     * Read inside the touch handler without a null check, so it must be set before a row is
     * released.
     */
    private RowClickListener listener = null;

    public GameRowBuilder(MainActivity _activity) {
        this.activity = _activity;
    }

    public View buildRow(final GameData game) {
        // Inflates a fresh row on every call, so no state carries over from earlier rows.
        rowView = View.inflate(activity, R.layout.archive_game_details_container, null);

        // The unread indicator gets a 20 by 20 scaled size with asymmetric margins of 5 and 10. It
        // is shown only for games whose `visible` flag is false.
        ImageView unreadBackgroundImage = (ImageView) rowView.findViewById(R.id.iv_chatNotification);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(activity.scaleWidthPx(20), activity.scaleWidthPx(20));
        lp.setMargins(activity.scaleWidthPx(5), 0, activity.scaleWidthPx(10), 0);
        unreadBackgroundImage.setLayoutParams(lp);

        if (!game.visible) {
            unreadBackgroundImage.setVisibility(View.VISIBLE);
        }

        final RelativeLayout gameRowContainer = (RelativeLayout) rowView.findViewById(R.id.rlGameRowContainer);
        // Fixes the row height at 50 width-scaled px so rows line up regardless of their content.
        gameRowContainer.getLayoutParams().height = activity.scaleWidthPx(50);

        final RelativeLayout progressBar = (RelativeLayout) rowView.findViewById(R.id.rlProgressBar);

        final LinearLayout gameContainer = (LinearLayout) rowView.findViewById(R.id.llArchiveGameContainer);
        gameContainer.setPadding(activity.scaleWidthPx(5), activity.scaleHeightPx(5), activity.scaleWidthPx(5), activity.scaleHeightPx(5));

        gameContainer.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));


        iconContainer = (RelativeLayout) rowView.findViewById(R.id.rlIconContainer);
        // The container is sized at 32 px before `iconSize` is changed to 22, so the avatar sits
        // inside a larger box.
        iconSize = activity.scaleWidthPx(32);
        iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconContainer.setLayoutParams(iconParams);
        avatarView = (ImageView) rowView.findViewById(R.id.ivAvatar);
        iconSize = activity.scaleWidthPx(22);
        avatarView.getLayoutParams().width = iconSize;
        avatarView.getLayoutParams().height = iconSize;

        rowArea = (LinearLayout) rowView.findViewById(R.id.llArchiveGameRowArea);
        // The text area takes the thumbnail width minus a scaled 157 px left for the icon, badge
        // and arrow. For example, with a thumbnail width of 480 and a scale of 1, the area is 323
        // px wide.
        rowAreaParams = new LinearLayout.LayoutParams((GameConstants.thumbnailWidth - activity.scaleWidthPx(157)), LinearLayout.LayoutParams.WRAP_CONTENT);
        rowAreaParams.setMargins(activity.scaleWidthPx(5), 0, activity.scaleWidthPx(5), 0);
        rowArea.setLayoutParams(rowAreaParams);

        analysisText = (TextView) rowView.findViewById(R.id.analiseTxt);
        analysisText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
        analysisText.setTypeface(activity.appStorage.getFonts().bold);
        analysisText.setPadding(0, 0, activity.scaleWidthPx(10), 0);

        nameText = (TextView) rowView.findViewById(R.id.txtUserName);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
        nameText.setTypeface(activity.appStorage.getFonts().regular);

        wonText = (TextView) rowView.findViewById(R.id.txtWon);
        wonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
        wonText.setTypeface(activity.appStorage.getFonts().regular);

        wonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wonParams.setMargins(activity.scaleWidthPx(8), 0, 0, 0);
        wonText.setLayoutParams(wonParams);

        timeText = (TextView) rowView.findViewById(R.id.txtTime);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
        timeText.setTypeface(activity.appStorage.getFonts().bold);

        badgeContainer = (LinearLayout) rowView.findViewById(R.id.llArchiveBadge);
        // The badge column is 22 px wide and fills the row height, with a 15 px left margin
        // separating it from the text.
        badgeParams = new LinearLayout.LayoutParams(activity.scaleWidthPx(22), LinearLayout.LayoutParams.MATCH_PARENT);
        badgeParams.setMargins(activity.scaleWidthPx(15), 0, activity.scaleWidthPx(1), 0);
        badgeContainer.setLayoutParams(badgeParams);

        badgeView = (ImageView) rowView.findViewById(R.id.ivBadge);
        iconSize = activity.scaleWidthPx(22);
        badgeView.getLayoutParams().width = iconSize;
        badgeView.getLayoutParams().height = iconSize;
        badgeView.setBackgroundResource(R.drawable.winner);

        final ImageView arrow = (ImageView) rowView.findViewById(R.id.ivArrow);
        arrow.getLayoutParams().width = activity.scaleWidthPx(12);
        arrow.getLayoutParams().height = activity.scaleWidthPx(22);

        // Next players whose id starts with "t" get the placeholder photo. Active games use a
        // bundled tile drawable indexed by the player's avatar index. Any other game loads the
        // image through the activity.
        if (game.getNextPlayer().getId().startsWith("t")) {
            avatarView.setImageResource(R.drawable.no_photo);
        } else {
            if (game.isActive()) {
                avatarView.setImageResource(GameConstants.tileDrawables[game.getNextPlayer().getAvatarIndex()]);
            } else {
                activity.loadAvatarImage(game.getNextPlayer().getId(), avatarView, GameConstants.FacebookRequestType.FB_SESSIONS, false);
            }
        }

        // Must run before `remainingScores` is read in the score line below.
        game.computeRemainingScores();

        final String playerName = game.getNextPlayer().getName();


        // When the winner is the current user, the row shows "You", the winner badge, and the won
        // text in green (61, 148, 0).
        if (game.winnerUid.equalsIgnoreCase(game.getUserId())) {
            nameText.setText(activity.getString(R.string.You));
            badgeView.setVisibility(View.VISIBLE);
            wonText.setText(activity.getString(R.string.won) + "!");
            nameText.setTextColor(activity.getResources().getColor(R.color.textColorArchiveGameListElement));
            wonText.setTextColor(Color.rgb(61, 148, 0));
        } else if ((game.winnerUid.equalsIgnoreCase("null") == false) && (game.winnerUid.equalsIgnoreCase(null) == false)) {
			nameText.setText(playerName.length() > 12 ? playerName.substring(0, 12) + "..." : playerName);
			badgeView.setVisibility(View.GONE);
			wonText.setText(activity.getString(R.string.won));
			nameText.setTextColor(Color.parseColor("#808080"));
			wonText.setTextColor(Color.parseColor("#808080"));
		} else {
			// Otherwise the game is shown as a tie, with both the badge and the won text hidden.
			nameText.setText(activity.getString(R.string.game_ended_in_a_tie));
			badgeView.setVisibility(View.GONE);
			wonText.setVisibility(View.GONE);

			nameText.setTextColor(Color.parseColor("#808080"));
		}

		// Appends my score followed by one remaining score per opponent; for three players this
		// reads like "Scores 120 / 95 / 80". Player counts other than 2, 3 or 4 leave the time
		// text as inflated.
		if (game.players.size() == 2) {
			timeText.append(activity.getString(R.string.Scores) + " " + game.myScore + " / " + game.remainingScores.get(0));
		} else if (game.players.size() == 3) {
			timeText.append(activity.getString(R.string.Scores) + " " + game.myScore + " / " + game.remainingScores.get(0) +
					" / " + game.remainingScores.get(1));
		} else if (game.players.size() == 4) {
			timeText.append(activity.getString(R.string.Scores) + " " + game.myScore + " / " + game.remainingScores.get(0) +
					" / " + game.remainingScores.get(1) + " / " + game.remainingScores.get(2));
		}



		if (!game.isChallengeGame) {
			final RelativeLayout iconName = (RelativeLayout) rowView
					.findViewById(R.id.rlIconName);
			// In offline mode the tag is sized from the height scale, otherwise from the width
			// scale. In both cases it is 10 by 32.
			iconName.getLayoutParams().height = GameConstants.isOfflineMode ? activity
					.scaleHeightPx(10) : activity.scaleWidthPx(10);
			iconName.getLayoutParams().width = GameConstants.isOfflineMode ? activity
					.scaleHeightPx(32) : activity.scaleWidthPx(32);

			// An alpha of 150 out of 255 makes the tag background partly see-through over the
			// avatar.
			iconName.getBackground().setAlpha(150);
			TextView avatarName = (TextView) rowView.findViewById(R.id.tvAvatar);
			avatarName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(8));
			avatarName.setTypeface(activity.appStorage.getFonts().bold);
			// Uses only the first whitespace-separated word, capped at 8 characters, e.g.
			// "Christopher" becomes "Christop".
			String avatarText = playerName.split("\\s+")[0];
			avatarName.setText((avatarText.length() > 8) ? avatarText.substring(0, 8) : avatarText);
		}

        arrow.setBackgroundResource(R.drawable.archive_arrow_normal);
        // Tags the container with "gl_" plus the game id, e.g. "gl_42".
        gameContainer.setTag("gl_" + game.gameId);


        // The touch listener below returns true for every event, so this click listener does not
        // drive the row.
        gameContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        gameContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // On press, the row turns gray and the arrow switches to its hover image.
                    case MotionEvent.ACTION_DOWN: {
                        gameContainer.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_GRAY_COLOR));

                        arrow.setBackgroundResource(R.drawable.archive_arrow_hover);
                        break;
                    }
                    // On release, the normal look is restored first, then the listener receives
                    // the game and this row's progress container.
                    case MotionEvent.ACTION_UP: {
                        gameContainer.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));

                        arrow.setBackgroundResource(R.drawable.archive_arrow_normal);

                        listener.onRowClick(game, progressBar);
                        break;
                    }
                    // A cancelled gesture restores the normal look without notifying the listener.
                    case MotionEvent.ACTION_CANCEL: {
                        gameContainer.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));

                        arrow.setBackgroundResource(R.drawable.archive_arrow_normal);
                        break;
                    }
                }
                return true;
            }
        });

        // create the divider view
        dividerView = rowView.findViewById(R.id.vView);
        // The divider is one height-scaled pixel tall.
        dividerView.getLayoutParams().height = activity.scaleHeightPx(1);

        return rowView;
    }

    public void setListener(RowClickListener _listener) {
        this.listener = _listener;
    }

    /**
     * Callback for a finished tap on a row.
     */
    public interface RowClickListener {
        public void onRowClick(GameData game, ViewGroup progressBar);

    }
}
