/*
 * Builds one list row per game from an inflated layout, sizing every view through the activity's
 * scale helpers and filling in avatar, name, last move, time, tile count, score and arrow.
 * setListener has to run before createGameRow, because it creates the timeFormatter used for most
 * timestamps and sets the listener that a touch release calls. A long press goes to
 * LongPressHandler, which, together with ItemClickHandler, DismissHandler and NudgeCallback, works
 * through this builder's package fields dialog, options and actionPending. The per-row view fields
 * are reassigned on each createGameRow call, so they only point at the last row built.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;
import app.game2.GameData;
import app.game2.TimeAgoFormatter;
import app.network.HttpClient;

import java.util.Vector;

import org.json.JSONObject;

public class GamesListRowBuilder  {

	/**
	 * Source of scaling helpers, fonts, preferences and strings; the handler classes in this
	 * package also reach it through their owner reference.
	 */
	GamesListActivity activity = null;
	private String listTag = null;	
	GameRowListener listener = null;
	public TimeAgoFormatter timeFormatter = null;
		
	final Handler handler = new Handler();
	/**
	 * Menu state written by LongPressHandler; DismissHandler empties options and clears
	 * actionPending when the dialog closes.
	 */
	AlertDialog.Builder dialogBuilder = null;
	AlertDialog dialog = null;
	Vector<String> options = null;
	/**
	 * True while a long press has taken over the gesture, so the following ACTION_UP does not also
	 * open the game; reset on every ACTION_DOWN and on dialog dismiss.
	 */
	boolean actionPending = false;
	
	
	/**
	 * These view fields are rebound on every createGameRow call and end up referring to the most
	 * recently built row.
	 */
	private LinearLayout gameArea = null;
	private int iconSize = 0;
	private LinearLayout.LayoutParams iconParams = null;
	private LinearLayout.LayoutParams textParams = null;

	private ImageView avatar = null;
	private TextView nameView = null;
	private TextView playedView = null;
	private TextView timeView = null;
	private TextView lastMoveView = null;
	private TextView playNowView = null;
	private TextView tileCountView = null;

	private String lastMove = null;
	private String displayName = null;
	private String swapText = null;

	private View dividerView = null;
	private View rowView = null;

	/**
	 * Reset to true per row; set to false for a pass, a swap or an absent last move, which keeps
	 * playedView from getting textParams.
	 */
	private boolean playedVisible = true;
	private Drawable iconBackground = null;

	private RelativeLayout iconContainer = null;


	public GamesListRowBuilder(GamesListActivity context) {
		this.activity = context;
	}

	public interface GameRowListener
	{
		public void onRowAction(GameData game, ViewGroup progresView);
	}

	/**
	 * Posts a reminder for the player whose turn it is on a new thread and reports through
	 * showNudgeToast; with no stored credentials it does nothing, with no toast or loading dialog.
	 */
	final void sendNudge(GameData game)
	{
		new Thread(new Runnable() {
			public void run() {
				if(activity.prefs.hasUserCredentials())
				{
					try
					{
						activity.showLoadingDialog();
						JSONObject nudgeParams = new JSONObject();
						nudgeParams.put("authuser", activity.prefs.getUserName());
						nudgeParams.put("authsecret", activity.prefs.getUserPwd());
						nudgeParams.put("gid", game.gameId);
						// The target is the next player; the only caller in these files reaches
						// here from the menu LongPressHandler offers when it is not the user's
						// turn.
						nudgeParams.put("opp_uid", game.getNextPlayer().getId());
						nudgeParams.put("opp_pid", game.getNextPlayerNumber());
						nudgeParams.put("pid", game.getMyPlayerNumber());
						String nudgeUrl = "https://emailgame.boardgame.example/new/gamepost/nudgeNew/";
						JSONObject nudgeResponse = HttpClient.post(false, nudgeUrl, nudgeParams);
						// A null response shows no toast; a "check" of "success" in any letter
						// case shows the sent message, and any other value, including a missing
						// field read as an empty string, shows the error message.
						if(nudgeResponse != null)
						{
							if(nudgeResponse.optString("check").equalsIgnoreCase("success"))
							{
								showNudgeToast(true);
							}
							else
							{
								showNudgeToast(false);
							}
						}
						// The catch block hides the loading dialog too, so it is dismissed after
						// an exception as well.
						activity.hideLoadingDialogOnUi();
					}
					catch(Exception e)
					{
						activity.hideLoadingDialogOnUi();
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void showNudgeToast(final Boolean sendNudge)
	{
		// Toasts are posted to the UI thread because sendNudge calls this from its worker thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(sendNudge)
				{
					Toast.makeText(activity, activity.getString(R.string.nudge_sent), Toast.LENGTH_LONG).show(); 
				}
				else
				{
					Toast.makeText(activity, activity.getString(R.string.nudge_sending_error), Toast.LENGTH_LONG).show(); 
				}
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	public View createGameRow(final GameData game) {

		ImageView img;
		LayoutParams p;

		rowView = View.inflate(activity, R.layout.game_details_container, null);
		img = (ImageView) rowView.findViewById(R.id.iv_chatNotification);
		// The chat notification icon is sized 20 by 20 scaled pixels and made visible only when
		// game.visible is false; otherwise its layout visibility is kept.
		p = new LayoutParams(activity.scaleWidthPx(20), activity.scaleWidthPx(20));
		p.setMargins(activity.scaleWidthPx(5), 0, activity.scaleWidthPx(10), 0);
		img.setLayoutParams(p);
		if (!game.visible)
			img.setVisibility(View.VISIBLE);

		RelativeLayout linearLayout1 = (RelativeLayout) rowView.findViewById(R.id.rlGameRowContainer);
		linearLayout1.getLayoutParams().height = activity.scaleWidthPx(50);

		final RelativeLayout progressBar = (RelativeLayout) rowView.findViewById(R.id.rlProgressBar);
		final LinearLayout rowContainer = (LinearLayout) rowView.findViewById(R.id.llGameRowContainer);
		rowContainer.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));

		View linearLayout = rowView.findViewById(R.id.llGameRowContainer2);
		linearLayout.setPadding(activity.scaleWidthPx(5), 0, activity.scaleWidthPx(5), 0);

		this.iconContainer = (RelativeLayout)rowView.findViewById(R.id.rlIconContainer);
		// iconSize is set twice: the 32 value sizes the icon container, then 22 sizes the avatar
		// inside it, and 22 is what the field keeps.
		this.iconSize = activity.scaleWidthPx(32);
		this.iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconContainer.setLayoutParams(iconParams);

		avatar = (ImageView)rowView.findViewById(R.id.ivAvatar);
		this.iconSize = activity.scaleWidthPx(22);
		avatar.getLayoutParams().width = iconSize;
		avatar.getLayoutParams().height = iconSize;

		gameArea = (LinearLayout)rowView.findViewById(R.id.llGameArea);
		if(game.isMyTurn)
			p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		else
			p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.setMargins(activity.scaleWidthPx(5), 0, activity.scaleWidthPx(5), 0);
		gameArea.setLayoutParams(p);

		playNowView = (TextView) rowView.findViewById(R.id.playNowTxt);
		playNowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		playNowView.setTypeface(activity.appStorage.getFonts().boldFont);
		playNowView.setPadding(0, 0, activity.scaleWidthPx(10), 0);
		// The play-now label is removed from layout on the opponent's turn.
		if(!game.isMyTurn)
			playNowView.setVisibility(View.GONE);

		nameView = (TextView) rowView.findViewById(R.id.txtUserName);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		if (activity.appStorage != null &&  activity.appStorage.getFonts() != null){
			nameView.setTypeface(activity.appStorage.getFonts().regularFont);
		}
		playedView = (TextView) rowView.findViewById(R.id.txtPlayed);
		playedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		playedView.setTypeface(activity.appStorage.getFonts().regularFont);

		// Shared params with a small left margin, applied to last move, tile count, score and,
		// when it stays shown, the played text.
		textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(activity.scaleWidthPx(4), 0, 0, 0);



		playedVisible = true;
		// A dash fills the played text on the user's turn; the last-move parsing below may clear
		// it.
		if(game.isMyTurn)
			playedView.setText("-");

		lastMoveView = (TextView) rowView.findViewById(R.id.txtLastMove);
		lastMoveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		lastMoveView.setTypeface(activity.appStorage.getFonts().regularFont);
		lastMoveView.setLayoutParams(textParams);


		timeView = (TextView) rowView.findViewById(R.id.txtTime);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		timeView.setTypeface(activity.appStorage.getFonts().boldFont);

		tileCountView = (TextView) rowView.findViewById(R.id.txtTileCount);
		tileCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		tileCountView.setTypeface(activity.appStorage.getFonts().boldFont);
		tileCountView.setLayoutParams(textParams);

		final TextView scoreView = (TextView) rowView.findViewById(R.id.txtScore);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		scoreView.setTypeface(activity.appStorage.getFonts().boldFont);
		scoreView.setLayoutParams(textParams);
		final ImageView arrow = (ImageView) rowView.findViewById(R.id.ivArrow);
		arrow.getLayoutParams().width = activity.scaleWidthPx(12);
		arrow.getLayoutParams().height = activity.scaleWidthPx(22);

		// A next-player id starting with "t" gets the placeholder image; an active game picks a
		// bundled drawable by the avatar index of the previous player, or of the next player when
		// there is none; any other game loads that same player's image by user id.
		if (game.getNextPlayer().getId().startsWith("t"))
		{
			avatar.setImageResource(R.drawable.no_photo);
		}
		else if (game.isActive()){
			avatar.setImageResource(GameConstants.tileDrawables[game.getPreviousPlayer() == null ? game.getNextPlayer().getAvatarIndex() : game.getPreviousPlayer().getAvatarIndex()]);
		}
		else
		{
			String uId = game.getPreviousPlayer() == null ? game.getNextPlayer().getId() : game.getPreviousPlayer().getId();
			activity.loadAvatarImage(uId, avatar ,GameConstants.FacebookRequestType.FB_SESSIONS, false);
		}
		String time = "";
		// Only lastUpdate is lowercased, so the value is passed through unchanged when it contains
		// the seconds-format resource text exactly as written, and formatted as elapsed time
		// otherwise.
		if(!game.lastUpdate.toLowerCase().contains(activity.getString(R.string.TIME_SECONDS_FORMAT)))
			time = timeFormatter.formatElapsed(game.lastUpdate);
		else
			time = game.lastUpdate;
		// A comma is always appended, so an empty tile count still shows ",".
		timeView.setText(time + ",");
		// An empty tilesInBag yields an empty string instead of the formatted tile count.
		String tileCount = game.tilesInBag.equalsIgnoreCase("") ? "" : activity.getString(R.string.TILE_COUNT, game.tilesInBag);
		tileCountView.setText(tileCount + ",");
		// The previous player's name is used when there is one; otherwise it falls back to the
		// next player on the user's turn and to the localized "You" on the opponent's turn.
		if (game.isMyTurn)
		{
			if(game.getPreviousPlayer() == null)
				displayName = game.getNextPlayer().getName();
			else
				displayName = game.getPreviousPlayer().getName();
		}
		else 
		{
			if(game.getPreviousPlayer() == null)
				displayName = activity.getString(R.string.You);
			else
				displayName = game.getPreviousPlayer().getName();
		}
		// Names over 12 characters keep the first 12 and gain "...": a 15-character name becomes
		// its first 12 characters plus "...", 15 in all.
		displayName = displayName.length() > 12 ? displayName.substring(0, 12) + "..." : displayName;
		nameView.setText(displayName);
		lastMove = game.lastMove;
		// lastMove is comma-separated with a move code in the second field, so it must contain a
		// comma; "p" shows a pass with a zero count, "s" shows the swap text with the first field
		// as count, and "r" with a third field shows "first (third)". Any other code leaves
		// lastMoveView and playedView as set above.
		if (lastMove != null && lastMove.length() > 0)
		{
			String[] words = lastMove.split(",");

			if(words[1].equalsIgnoreCase("p"))
			{
				lastMoveView.setText(activity.getString(R.string.TURN_PASSED) +" (" + "0" + ")");
				playedView.setText("");
				playedVisible = false;
			}
			else if(words[1].equalsIgnoreCase("s"))
			{
				swapText = activity.getString(R.string.swapped_tile);
				if(swapText != null)
				{
					swapText += " (" + words[0] + ")";
				}
				lastMoveView.setText(swapText);
				playedView.setText("");
				playedVisible = false;
			}
			else if(words[1].equalsIgnoreCase("r") && words.length > 2)
			{
				lastMoveView.setText(words[0] + " (" + words[2] + ")");
			}
		}
		else
		{
			// With no last move, the opponent-turn text replaces the name on the opponent's turn,
			// and both move texts are cleared.
			if(!game.isMyTurn)
				nameView.setText(activity.getString(R.string.OPP_TURN));
			lastMoveView.setText("");
			playedView.setText("");
			playedVisible = false;
		}

		if(playedVisible)
			playedView.setLayoutParams(textParams);

		if (game.isMyTurn){
			nameView.setTextColor(activity.getResources().getColor(R.color.myTurnGameListItemUsernameTxtColor));
			playedView.setTextColor(Color.parseColor("#565a5c"));
			lastMoveView.setTextColor(Color.parseColor("#259b24"));
		}
		else
		{
			nameView.setTextColor(Color.parseColor("#808080"));
			playedView.setTextColor(Color.parseColor("#808080"));
			lastMoveView.setTextColor(activity.getResources().getColor(R.color.myTurnGameListItemUsernameTxtColor));
		}

		RelativeLayout iconNameContainer = (RelativeLayout)rowView.findViewById(R.id.rlIconName);
		// Offline mode sizes this overlay by height scaling, otherwise by width scaling.
		iconNameContainer.getLayoutParams().height = (GameConstants.isOfflineMode ? activity.scaleHeightPx(10) : activity.scaleWidthPx(10));
		iconNameContainer.getLayoutParams().width = (GameConstants.isOfflineMode ? activity.scaleHeightPx(32) : activity.scaleWidthPx(32));
		iconBackground = iconNameContainer.getBackground();
		// Alpha 150 of 255 makes the overlay background partly transparent.
		iconBackground.setAlpha(150);
		TextView avatarName = (TextView)rowView.findViewById(R.id.tvAvatar);
		avatarName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(8));
		avatarName.setTypeface(activity.appStorage.getFonts().boldFont);

		iconNameContainer.setVisibility(game.isMyTurn?View.GONE:View.VISIBLE);
		String name = game.getNextPlayer().getName();
		// The overlay label takes the first whitespace-separated word of the next player's name,
		// capped at 8 characters, so "Abcdefghij Klm" gives "Abcdefgh".
		String[] textName = name.split("\\s+");
		String nm = textName[0].length() > 8 ? textName[0].substring(0, 8) : textName[0];
		avatarName.setText(nm);




		scoreView.setText(game.getScoreString());
		int img1 = R.drawable.view_arrow_normal;
		int img2 = R.drawable.right_arrow_normal;
		// The starting arrow is the right arrow on the user's turn and the view arrow otherwise.
		arrow.setBackgroundResource(game.isMyTurn ? img2 : img1);

		// The tag is "gl_" plus the game id, so id 42 gives "gl_42"; listTag keeps only the last
		// row's tag.
		this.listTag = "gl_" + game.gameId;
		rowContainer.setTag(listTag);
		rowContainer.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				// Pressing clears actionPending, greys the row and picks a hover arrow: a
				// winnerUid of "0" keeps the turn-based arrow, and any other value uses the
				// archive arrow.
				case MotionEvent.ACTION_DOWN:
					actionPending = false;
					rowContainer.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_GRAY_COLOR));
					int img1 = R.drawable.view_arrow_hover;
					int img2 = R.drawable.right_arrow_hover;

					if(game.winnerUid.equalsIgnoreCase("0"))
					{
						arrow.setBackgroundResource(game.isMyTurn ? img2 : img1);
					}
					else
					{
						arrow.setBackgroundResource(R.drawable.archive_arrow_hover);
					}
					break;

				// Release restores the normal look and opens the game through the listener unless
				// a long press set actionPending during the gesture.
				case MotionEvent.ACTION_UP:
					rowContainer.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));
					int img = R.drawable.right_arrow_normal;
					int img3 = R.drawable.view_arrow_normal;

					if(game.winnerUid.equalsIgnoreCase("0"))
						arrow.setBackgroundResource(game.isMyTurn ? img : img3);
					else
						arrow.setBackgroundResource(R.drawable.archive_arrow_normal);

					if(!actionPending)
						listener.onRowAction(game, progressBar);
					break;
				// Cancel restores the normal look but triggers no action.
				case MotionEvent.ACTION_CANCEL:
					rowContainer.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));
					int img4 = R.drawable.right_arrow_normal;
					int img5 = R.drawable.view_arrow_normal;

					if(game.winnerUid.equalsIgnoreCase("0"))
						arrow.setBackgroundResource(game.isMyTurn ? img4 : img5);
					else
						arrow.setBackgroundResource(R.drawable.archive_arrow_normal);
					break;

				default:
					break;
				}
				// Returning false lets the view keep processing the event, which its long-click
				// detection relies on.
				return false;
			}
		});
		// The long-click handler gets this builder, the game and the progress overlay, so its menu
		// can open the game the same way a tap does.
		rowContainer.setOnLongClickListener(new LongPressHandler(this, game, progressBar));

		// The divider is a 1-pixel line across the full width.
		p = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerView = rowView.findViewById(R.id.vView);
		dividerView.setLayoutParams(p);

		return rowView;		
	}

	public void setListener(GameRowListener listener) {
		// Also creates the TimeAgoFormatter that createGameRow relies on.
		this.listener = listener;
		this.timeFormatter = new TimeAgoFormatter(this.activity);
	}
	
	public int getRowHeight() {
		// The 50-unit width-scaled row height from createGameRow plus 5 height-scaled units
		// counted twice; if those scale to 100 and 10 pixels, the result is 120.
		return (activity.scaleWidthPx(50)+activity.scaleHeightPx(5)*2); 
	}
}
