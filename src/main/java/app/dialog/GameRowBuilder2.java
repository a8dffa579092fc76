/*
 * Builds one list row for a GameSummary by inflating a layout, sizing each child through the
 * activity's scale helpers and filling in the player name, rating, country, speed or time control,
 * note and avatar. A touch on the row gives pressed feedback, and a release hands the game to the
 * GameSelectListener given through setListener, so that listener must be set before any row is
 * tapped. Each buildView call inflates a new row and overwrites the view fields, so one builder
 * can make many rows, but the fields only ever point at the latest one.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;
import app.common.MessageEncoder;
import app.game2.PhotoEntry;
import app.game2.SessionManager;

public class GameRowBuilder2 {
	private MainActivity activity	= null;
	/**
	 * When true, touches skip the check against the current user.
	 */
	private boolean isMyGame		= false;
	
	/**
	 * Receives the game on ACTION_UP.
	 */
	private GameSelectListener listener = null;
	
	/**
	 * Reused for each text view in turn: both headings, the avatar caption and the note.
	 */
	private TextView heading = null;
	private View rowView = null;
	
	private RelativeLayout iconContainer = null;
	private ImageView avatar = null;
	private LinearLayout gameArea = null;
	private LinearLayout.LayoutParams gameAreaParams = null;
	private RelativeLayout nameContainer = null;
	private Drawable nameBackground = null;	
	private LinearLayout.LayoutParams dividerParams = null;
	
	private View divider = null;
	
	
	public GameRowBuilder2(MainActivity a, boolean isMyGame)
	{
		this.activity = a;
		this.isMyGame = isMyGame;
	}
	
	public View buildView(final GameSummary game)
	{
		// A fresh row for every call, so rows built earlier are left untouched.
		rowView = android.view.View.inflate(activity, R.layout.host_game_details_container, null);
		final LinearLayout container = (LinearLayout) rowView.findViewById(R.id.llRowContainer);		
		container.setPadding(activity.scaleWidthPx(5), activity.scaleHeightPx(5),
				activity.scaleWidthPx(5), activity.scaleHeightPx(5));
		
		iconContainer = (RelativeLayout) rowView.findViewById(R.id.rlIconContainer);
		int width = activity.scaleWidthPx(32);
		// The icon container is a square 32 scaled px on each side.
		gameAreaParams = new LinearLayout.LayoutParams(width, width);
		iconContainer.setLayoutParams(gameAreaParams);

		avatar = (ImageView) rowView.findViewById(R.id.ivAvatar);
		width = activity.scaleWidthPx(22);
		avatar.getLayoutParams().width = width;
		avatar.getLayoutParams().height = width;
		
		gameArea = (LinearLayout) rowView.findViewById(R.id.llGameArea);
		// The game area takes thumbnailWidth less 65 scaled px and gets 5 scaled px margins on
		// both sides below.
		width = GameConstants.thumbnailWidth - activity.scaleWidthPx(65);
		gameAreaParams = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		gameAreaParams.setMargins(activity.scaleWidthPx(5), 0,
				activity.scaleWidthPx(5), 0);
		
		gameArea.setLayoutParams(gameAreaParams);
		
		String userName = game.getUsername();
		// Names longer than 8 characters are cut: "abcdefghij" with rating 1450 gives "abcdefgh
		// 1450 - ".
		String heading1 = userName.length() > 8 ? userName.substring(0, 8) : userName;		
		heading1 += " " + game.getRating() + " - ";
		
		heading = (TextView) rowView.findViewById(R.id.heading1);
		heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		heading.setTypeface(activity.appStorage.getFonts().primaryTypeface);
		heading.setText(heading1);
		
		heading = (TextView) rowView.findViewById(R.id.heading2);
		heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		heading.setTypeface(activity.appStorage.getFonts().primaryTypeface);
		
		String speed = game.getSpeed();
		
		String countryCode = game.getCountry();
		// The default color is used for every country code other than US, UK and FR, which
		// includes the "IT" that GameSummary gives unknown dictionaries.
		String colorCode = "<font color=#8E44AD>";
		
		if (countryCode.equalsIgnoreCase("US"))
			colorCode = "<font color=#007AFF>";
		else if (countryCode.equalsIgnoreCase("UK"))
			colorCode = "<font color=#34aadc>";
		else if (countryCode.equalsIgnoreCase("FR"))
			colorCode = "<font color=#ff3a5f>"; 
		
		// Closes the country font and opens the speed font with " (". This default covers any
		// speed that is not FAST or MEDIUM, such as the "Slow" label from GameSummary, since the
		// compare ignores case.
		String colorCode1 = "</font><font color=\"#4CD964\"> (";
		
		if (speed.equalsIgnoreCase("FAST"))
			colorCode1 = "</font><font color=\"#ff3b30\"> (";
		else if (speed.equalsIgnoreCase("MEDIUM"))
			colorCode1 = "</font><font color=\"#ff9500\"> (";		
		String heading2 = "";
		if(game.isLive())
		{
			// Live games show whole minutes by integer division plus any increment: duration "300"
			// and increment 5 give "5 min, 5 inc", "90" gives "1 min", and an increment of 0 adds
			// nothing.
			heading2 = (Integer.parseInt(game.getDuration())/60) + " min" + (game.getIncrement() > 0?(", " + game.getIncrement() + " inc"):"");
		}
		else
			heading2 = speed;
		// For example "US" with a non-live "Fast" game renders as "US (Fast)", each part in its
		// own font color.
		heading.setText(Html.fromHtml(colorCode + countryCode + colorCode1 + heading2 + ")</font>"));
		
		width = activity.scaleWidthPx(10);
		nameContainer = (RelativeLayout) rowView.findViewById(R.id.rlIconName);
		nameContainer.getLayoutParams().height = width;
		nameContainer.getLayoutParams().width = activity.scaleWidthPx(32);
		nameBackground = nameContainer.getBackground();
		// Alpha 150 out of 255 makes the name strip's background partly see-through over the
		// avatar.
		nameBackground.setAlpha(150);
		
		heading = (TextView) rowView.findViewById(R.id.tvAvatar);
		heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(8));
		heading.setTypeface(activity.appStorage.getFonts().secondaryTypeface);	
		userName = game.getUsername();
		// The same 8-character cut as the first heading, used for the caption under the avatar.
		heading1 = userName.length() > 8 ? userName.substring(0, 8) : userName;
			
		heading.setText(heading1);
		
		//playing header
		ImageView playing = (ImageView) rowView.findViewById(R.id.ivPlayingInvite);
		playing.getLayoutParams().width = activity.scaleWidthPx(12);		
		playing.getLayoutParams().height = activity.scaleWidthPx(22);
		
		heading = (TextView) rowView.findViewById(R.id.txtNote);
		heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(10));
		heading.setTypeface(activity.appStorage.getFonts().secondaryTypeface);
		heading.setTextColor(activity.getResources().getColor(R.color.textColorHostedGameNote));
		
		String brag = game.getBrag();
		
		// Only the notes of open games are decoded; the others are shown as stored.
		if(game.isOpen() && brag != null && brag.length() > 0)
		{
				brag = MessageEncoder.decode(brag);
		}		
			
		// A missing or empty note hides the note view with GONE, so it takes no space in the row.
		if(brag != null && brag.length() > 0)
			heading.setText(brag);
		else
			heading.setVisibility(View.GONE);		
		
		// Open games and the player's own games use a built-in tile chosen by avatarId; any other
		// game has its avatar loaded by the activity from the game's guid.
		if(game.isOpen() || isMyGame)
		{
			avatar.setImageResource(GameConstants.tileDrawables[game.avatarId]);
		}
		else
			activity.loadAvatarImage(game.getGuid(), avatar, GameConstants.FacebookRequestType.FB_OTHERS, false);
		
		LinearLayout allContainer = (LinearLayout) rowView.findViewById(R.id.ll_all_container);
		allContainer.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try
				{		
					String playername = null;
					// Returning false leaves the event unhandled, so a row hosted by the current
					// user can't be selected. Open games are matched by the stored user name and
					// the others by the session user id against the game guid; an exception during
					// this check also ignores the touch.
					if(!isMyGame)
					{
						if(game.isOpen()) {
							playername = activity.prefs.getUserName();
							if(playername.equalsIgnoreCase(game.getUsername()))
								return false;
						}
						else {
							if(SessionManager.getInstance(activity).getUser().getUserId().equalsIgnoreCase(game.getGuid()))
								return false;
						}
					}
				}
				catch(Exception ex)
				{
					return false;
				}
				// Once past the check, the row consumes every event: DOWN shows the gray pressed
				// color, UP restores it and selects the game, and CANCEL restores it without
				// selecting.
				switch (event.getAction()) 
				{	
					case MotionEvent.ACTION_UP:
						container.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));
						if(!game.isOpen()) {
							// For a game that isn't open, any cached item under "FB" plus the guid
							// is switched to the FB_SESSIONS source before the listener runs.
							String thumbKey = "FB" + game.getGuid();
							if(thumbKey != null && activity.appStorage.getItemMap().containsKey(thumbKey))
								activity.appStorage.getItemMap().get(thumbKey).setSource(GameConstants.FacebookRequestType.FB_SESSIONS);
						}
						listener.onGameSelected(game);						
						break;
					case MotionEvent.ACTION_DOWN:
						container.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_GRAY_COLOR));
						break;
					case MotionEvent.ACTION_CANCEL:
						container.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));
						break;
				}
				return true;
			}
		});		
		// The divider fills the row's width and is 1 scaled px high.
		dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  activity.scaleHeightPx(1));
		divider = rowView.findViewById(R.id.vView);
		divider.setLayoutParams(dividerParams);
		return rowView;
	}
		
	public void setListener(GameSelectListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Callback that a row uses to report the game tapped in it.
	 */
	public interface GameSelectListener
	{
		void onGameSelected(final GameSummary game);
	}
}
