/*
 * Builds one row of the games list from a GLGameProperty. The constructor inflates the row layout
 * and sizes each child from the activity's ratio helpers. It then fills in the opponent's avatar
 * and name, a relative time, the tiles left, a last-move summary and a colored status bar. The
 * clickable item is tagged with the game id, and a click hands the same game object back to the
 * activity's getGameDetails. Callers take the finished row through getView, while diffTwoDate
 * turns a GMT timestamp into a short elapsed-time label and keeps it in the shared retStr field.
 */
package com.mirenor.part;

import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;
import com.mirenor.models.GLGameProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GameListElement {
	private GamesListActivity mBaseActivity 	= null;	
	private View rowView 					= null;
	/**
	 * Holds the label from the latest diffTwoDate call; it is reset to "" at the start of each
	 * call, so a timestamp that fails to parse yields an empty label.
	 */
	private String retStr					= "";
	private LinearLayout llGameListItem		= null;
	/**
	 * The tag put on the clickable item: "gl_" followed by the game id.
	 */
	private String stag						= null;
	
	/**
	 * isYourTurn picks the turn text and the status color, and isArchive overrides both with the
	 * finished-game forms. Sizes come from getHorizontalRatio, getVerticalRatio and getTextRatio,
	 * so they follow the activity's scaling; only the row padding is a fixed 5 pixels.
	 */
	public  GameListElement(final GamesListActivity baseObj, final GLGameProperty gdata, boolean isYourTurn, boolean isArchive) {
		mBaseActivity = baseObj;
		
		rowView = View.inflate(mBaseActivity, R.layout.game_details_container, null);	
		LinearLayout llGameRowContainer = (LinearLayout) rowView.findViewById(R.id.llGameRowContainer);
        llGameRowContainer.getLayoutParams().height = mBaseActivity.getVerticalRatio(55);
        llGameRowContainer.setPadding(0, 5, 0, 5);
		ImageView mAvatar = (ImageView)rowView.findViewById(R.id.ivAvatar);
		android.widget.LinearLayout.LayoutParams layoutParams1;
		layoutParams1 = new android.widget.LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(40), mBaseActivity.getVerticalRatio(40));                   
		layoutParams1.setMargins
		(
				mBaseActivity.getVerticalRatio(5), 
				0, 
				0, 
				0
		);
		mAvatar.setLayoutParams(layoutParams1);
		LinearLayout llGameArea = (LinearLayout) rowView.findViewById(R.id.llGameArea);
		android.widget.LinearLayout.LayoutParams layoutParams2;
		layoutParams2 = new android.widget.LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(220), LinearLayout.LayoutParams.MATCH_PARENT);                   
		layoutParams2.setMargins
		(
				mBaseActivity.getVerticalRatio(5), 
				0, 
				0, 
				0
		);
		llGameArea.setLayoutParams(layoutParams2);
        LinearLayout llMoveInfo = (LinearLayout) rowView.findViewById(R.id.llMoveInfo);
        llMoveInfo.getLayoutParams().width = mBaseActivity.getHorizontalRatio(120);
        TextView txtUserName = (TextView) rowView.findViewById(R.id.txtUserName);
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(14));
        ImageView ivGameStatus = (ImageView) rowView.findViewById(R.id.ivGameStatus);
        android.widget.LinearLayout.LayoutParams layoutParams3;
        layoutParams3 = new android.widget.LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(43), mBaseActivity.getVerticalRatio(15));                   
		layoutParams3.setMargins
		(
				mBaseActivity.getVerticalRatio(7), 
				0, 
				0, 
				0
		);
		ivGameStatus.setLayoutParams(layoutParams3);
		ImageView ivGameInfoArrow = (ImageView) rowView.findViewById(R.id.ivGameInfoArrow);
		android.widget.LinearLayout.LayoutParams layoutParams4;
		layoutParams4 = new android.widget.LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(10), mBaseActivity.getVerticalRatio(14));                   
		layoutParams4.setMargins
		(
				mBaseActivity.getVerticalRatio(7), 
				0, 
				0, 
				0
		);
		ivGameInfoArrow.setLayoutParams(layoutParams4);
		TextView txtLastMove = (TextView) rowView.findViewById(R.id.txtLastMove);       
        txtLastMove.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(12));  
        LinearLayout llMoveProperty = (LinearLayout) rowView.findViewById(R.id.llMoveProperty);
        llMoveProperty.getLayoutParams().width = mBaseActivity.getHorizontalRatio(50);
        TextView txtLastTime = (TextView) rowView.findViewById(R.id.txtLastTime);        
        txtLastTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(9));
        TextView txtLastTileCount = (TextView) rowView.findViewById(R.id.txtLastTileCount);  
        txtLastTileCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(9));
        llGameListItem = (LinearLayout)rowView.findViewById(R.id.llGameListItem);
		// Email games show a bundled avatar, picked from Constants.avatarList by the opponent's
		// avatar index; other games have the activity load the image for the opponent's user id.
		if(gdata.isEmailGame())
			mAvatar.setImageResource(Constants.avatarList[gdata.getOpponent().getAvatar()]);
		else
			mBaseActivity.showImage(gdata.getOpponent().getUserID(), mAvatar);
		// A stored time that already contains "few sec ago" (in any case) is shown as it is; any
		// other value is parsed by diffTwoDate, so a timestamp two hours old becomes "2h ago".
		txtLastTime.setText(!gdata.__lastMoveTime.toLowerCase().contains("few sec ago")?diffTwoDate(gdata.__lastMoveTime):gdata.__lastMoveTime);
		// An empty tile count shows nothing; otherwise a count of "7" becomes "7 tiles left".
		txtLastTileCount.setText(gdata.__tilecount.equalsIgnoreCase("")?"":gdata.__tilecount+" tiles left");
		String lastMove = gdata.__lastMove;
		if(lastMove != null && lastMove.length()>0)
		{
			// lastMove is a comma list: first the move text or a count, then a one-letter code,
			// then an optional extra. For example, "WORD,r,15" shows "WORD (15).", "3,s" shows "3
			// Tiles swapped." and "x,p" shows "Turn passed.". Any other code, or an r code with
			// only two parts, leaves the layout's own text.
			String[] lastMoveParts = lastMove.split(",");
			if(lastMoveParts[1].equalsIgnoreCase("p"))
				txtLastMove.setText("Turn passed.");
			else if(lastMoveParts[1].equalsIgnoreCase("s"))
				txtLastMove.setText(lastMoveParts[0]+" Tiles swapped.");
			else if(lastMoveParts[1].equalsIgnoreCase("r") && lastMoveParts.length > 2)
				txtLastMove.setText(lastMoveParts[0]+" ("+lastMoveParts[2]+")."); 
		}else {
			// With no last move, archived games read "Game over"; otherwise the text says whose
			// turn it is.
			if(isArchive)txtLastMove.setText("Game over");else
			txtLastMove.setText(isYourTurn?"Your turn.":"Opp's turn.");
		}
		
		String playerName = gdata.getOpponent().getUserName();
		// Names over 12 characters are cut to their first 12 plus "...". A 15-character name still
		// shows 15 characters, and one of exactly 12 stays whole.
		if(playerName.length()>12)
			playerName = playerName.substring(0, 12) + "...";
		
		txtUserName.setText(playerName);
		// Black marks an archived game; otherwise the bar is red on your turn and blue on the
		// opponent's.
		if(isArchive)ivGameStatus.setBackgroundResource(R.drawable.black_view);else
		ivGameStatus.setBackgroundResource(isYourTurn?R.drawable.red_view:R.drawable.blue_view);
		// A game id of 42 gives the tag "gl_42".
		stag = new StringBuilder("gl_").append(gdata.__gid).toString();
		llGameListItem.setTag(stag);
		// gdata is captured as final, so the click reports the same object this row was built
		// from.
		llGameListItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {	
				mBaseActivity.getGameDetails(gdata);
			}
		});
		View vGameListSep = rowView.findViewById(R.id.vGameInfoSep);
		vGameListSep.getLayoutParams().height = mBaseActivity.getVerticalRatio(1); 
	}
	
	/**
	 * Returns the row built by the constructor; each call gives the same View.
	 */
	public View getView() {		
		return rowView;		
	}
	
	/**
	 * Parses moveTime as yyyy-MM-dd HH:mm:ss in GMT and compares it with the current instant,
	 * keeping only the largest whole unit: days, then hours, then minutes.
	 */
	public String diffTwoDate(String moveTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		retStr = "";
		try {		
			Date movedate = simpleDateFormat.parse(moveTime);	    	
	        Date today = (Date)date.getTime();		    	    	    		        		   
	        // Elapsed whole seconds. 90061 s gives 1 day, so "1d ago"; 7200 s gives 0 days and 2
	        // hours, so "2h ago"; 59 s falls through to "few sec ago". A time in the future gives
	        // a negative difference, and that also ends at "few sec ago".
	        long difference = (today.getTime() - movedate.getTime())/ 1000;			        	                	         
	        long daysCount = (long) (difference / (60*60*24));			        	       
	        
	        if(daysCount>0)retStr = new StringBuilder().append(daysCount).append("d ago").toString(); else {	        
		        long hoursCount = (long) (difference / (60*60));	        	       		        
		        if(hoursCount>0)retStr = new StringBuilder().append(hoursCount).append("h ago").toString(); else {	 		        		        	        	        
		        	long minutesCount = (long) (difference / (60));
		        	if(minutesCount>0)retStr = new StringBuilder().append(minutesCount).append("m ago").toString(); else retStr = "few sec ago";
		        }
	        }
        } catch (ParseException e) {}
		return retStr;
	}
}
