/*
 * Builds one row of the new-game option list: it inflates a layout, sizes its views through the
 * activity's ratio helpers, and picks an icon and a tag from rowType 0–5. The tag, "gl_" plus the
 * row type, is all the click listener reads to decide which activity action to run. The tags set
 * in the first switch and the cases in onClick must therefore stay in step. Several public fields
 * of the activity are read and reset on click. getView hands the finished row to the caller.
 */
package com.mirenor.models;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;
import com.mirenor.base.GoogleAnalyticsConst;

public class NewGameProperty {

	// PRIVATE MEMBERS	
	private GamesListActivity mBaseActivity                  = null;
	private View rowView                                     = null;
	private ImageView ivAvatar                               = null;
	private TextView txtOptionMainContent                    = null;
	private TextView txtOptionSubContent                     = null;
	private LinearLayout llNewGameOptionHolder               = null;
	private Lex mLex                                         = null;
	
	// CONSTRUCTOR	
	public NewGameProperty(GamesListActivity obj, int rowType, String mainText, String subText, int fbCount) {		
		mBaseActivity = obj;
		
		// Inflated with no parent, so the view returned by getView still has to be attached by the
		// caller.
		rowView = View.inflate(mBaseActivity,R.layout.new_game_container, null);
		
		View vFBLine = (View) rowView.findViewById(R.id.vFBLine);
		// The separator height is scaled through getVerticalRatio. Only the Facebook row with a
		// zero friend count hides it.
		vFBLine.getLayoutParams().height = mBaseActivity.getVerticalRatio(1);
		
		llNewGameOptionHolder = (LinearLayout) rowView.findViewById(R.id.llNewGameOptionHolder);
		llNewGameOptionHolder.getLayoutParams().height = mBaseActivity.getVerticalRatio(50);
		llNewGameOptionHolder.setPadding(10,5, 0, 5);
		
		ivAvatar = (ImageView) rowView.findViewById(R.id.ivAvatar); 
		// Icon size and left margin come from the activity's ratio helpers, so they follow the
		// screen size instead of fixed pixel values.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(25), mBaseActivity.getVerticalRatio(25));
		lp.setMargins(mBaseActivity.getVerticalRatio(5), 0, 0, 0);
		ivAvatar.setLayoutParams(lp);
		
		LinearLayout llGameOption = (LinearLayout)rowView.findViewById(R.id.llGameOption);
		llGameOption.getLayoutParams().width = mBaseActivity.getHorizontalRatio(243);
		llGameOption.setPadding(10, 0, 0, 0);
		
		txtOptionMainContent = (TextView) rowView.findViewById(R.id.txtOptionMainContent);
		// COMPLEX_UNIT_PX makes the ratio result a raw pixel size rather than a scaled sp value.
		txtOptionMainContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(12));
		
		txtOptionSubContent  = (TextView) rowView.findViewById(R.id.txtOptionSubContent); 
		txtOptionSubContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(9));
		
		// rowType picks both icon and tag. A value outside 0–5 leaves the tag unset, and the row
		// then ignores clicks because the listener returns on a null tag.
		switch(rowType){
			case(0):
				ivAvatar.setBackgroundResource(R.drawable.facebook);
				llNewGameOptionHolder.setTag("gl"+ "_" + "0");
				if(fbCount == 0)
					vFBLine.setVisibility(View.GONE);
				break;
			case(1):
				ivAvatar.setBackgroundResource(R.drawable.random_opp);
				llNewGameOptionHolder.setTag("gl"+ "_" + "1");
				break;
			case(2):
				ivAvatar.setBackgroundResource(R.drawable.contact_list);
				llNewGameOptionHolder.setTag("gl"+ "_" + "2");
				break;
			case(3):
				ivAvatar.setBackgroundResource(R.drawable.user);
				llNewGameOptionHolder.setTag("gl"+ "_" + "3");
				break;
			case(4):
				ivAvatar.setBackgroundResource(R.drawable.gamepad);
				llNewGameOptionHolder.setTag("gl"+ "_" + "4");
				break;
			case (5):
				ivAvatar.setBackgroundResource(R.drawable.finvite);
				llNewGameOptionHolder.setTag("gl"+ "_" + "5");
			default:
				break;
		}
		
		txtOptionMainContent.setText(mainText);
		if(rowType == 0){
			// For the Facebook row the activity keeps a handle on this row's subtitle view.
			mBaseActivity.gamelistFacebookSubHeadingid = txtOptionSubContent;
		}
		txtOptionSubContent.setText(subText);
		
		llNewGameOptionHolder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Splits the tag back into prefix and number, e.g. "gl_3" gives {"gl","3"} and
				// runs the username branch. A missing tag or any other shape is ignored.
				String tag = (String)v.getTag();
				if(tag == null || tag.length() <= 0)
					return;
				
	    		String [] itemSelected = tag.split("_");
	    		if(itemSelected.length != 2)
	    			return;
	    		
	    		if(itemSelected[0].equalsIgnoreCase("gl")){	
	    			switch(Integer.parseInt(itemSelected[1])){
	    			case(0):
	    				//FB button pressed
	    				mBaseActivity.getFacebookFriendList();
	    				
	    				// Every event category is the section name with the app version code
	    				// appended.
	    				mBaseActivity.tracker.trackEvent(GoogleAnalyticsConst.EventCategory.GAMELIST_SECTION.name() + Constants.appVersionCode, GoogleAnalyticsConst.EventAction.GAMELIST_FACEBOOK_TAB.name(), null, 1);
	    				break;
	    			case(1):
	    				// Random Game option clicked
	    				if(mBaseActivity.randomGameOppClicked)
	    				{
	    					// randomGameOppClicked works as a one-shot gate. It is cleared before
	    					// the game starts, so further taps do nothing until the activity sets
	    					// it true again.
	    					mBaseActivity.randomGameOppClicked = false;
	    					mBaseActivity.doStartRandomGame();
	    					mBaseActivity.tracker.trackEvent(GoogleAnalyticsConst.EventCategory.GAMELIST_SECTION.name() + Constants.appVersionCode, GoogleAnalyticsConst.EventAction.GAMELIST_RANDOMOPP_TAB.name(), null, 1);
	    				}
	    				break;
	    			// Options 2 and 3 need an email session. Without one, a Lex screen opens at
	    			// the email request section, carrying the code of the option asked for. The
	    			// analytics event is sent on both paths.
	    			case(2):
	    				// Contact List option clicked
	    				if(mBaseActivity.mSettings.isValidSessionFromEmail())
	    				{
	    					mBaseActivity.doGetContactList(true);
	    				}else{
	    					mLex = new Lex(mBaseActivity, Constants.LexCode.LEX_CONTACT);
	    					mLex.changeSection(Constants.MainMenuTab.REQ_EMAIL_ID, true);
	    				}
	    				mBaseActivity.tracker.trackEvent(GoogleAnalyticsConst.EventCategory.GAMELIST_SECTION.name() + Constants.appVersionCode, GoogleAnalyticsConst.EventAction.GAMELIST_CONTACTLIST_TAB.name(), null, 1);
	    				break;
	    			case(3):
	    				//Username Option clicked
	    				if(mBaseActivity.mSettings.isValidSessionFromEmail())
	    				{
		    				mBaseActivity.goEmailUserNameScreen();
	    				}else{
	    					mLex = new Lex(mBaseActivity, Constants.LexCode.LEX_USERNAME);
	    					mLex.changeSection(Constants.MainMenuTab.REQ_EMAIL_ID, true);
	    				}
	    				mBaseActivity.tracker.trackEvent(GoogleAnalyticsConst.EventCategory.GAMELIST_SECTION.name() + Constants.appVersionCode, GoogleAnalyticsConst.EventAction.GAMELIST_USERNAME_TAB.name(), null, 1);
	    				break;
	    			case(4):
	    			{
	    				//Robot Option
	    				if(mBaseActivity.isQuickPlayFlag) {
	    					// Cleared before the robot setup, like the random-game flag, so
	    					// repeated taps are ignored until it is set again.
	    					mBaseActivity.isQuickPlayFlag = false;
	    					mBaseActivity.app.setRobotCode(Constants.SiteCode.STC_ROBOT_LIST);
	    					mBaseActivity.loadExistingRobotGameDialog();
	    					mBaseActivity.tracker.trackEvent(GoogleAnalyticsConst.EventCategory.GAMELIST_SECTION.name() + Constants.appVersionCode, GoogleAnalyticsConst.EventAction.GAMELIST_QUICKPLAY_TAB.name(), null, 1);
	    				}
	    				break;
	    			}
	    			// Calls the same contact-list method as option 2, but with false instead of
	    			// true.
	    			case(5):
	    				//Invite from friend clicked
	    				mBaseActivity.doGetContactList(false);
	    				mBaseActivity.tracker.trackEvent(GoogleAnalyticsConst.EventCategory.GAMELIST_SECTION.name() + Constants.appVersionCode, GoogleAnalyticsConst.EventAction.NEWGAME_INVITE_FRIEND_TAB.name(), null, 1);
	    				break;
	    				
	    			default:
	    				break;
	    			}
	    		}
			}
		});
		
		ImageView ivGameOptionArrow = (ImageView)rowView.findViewById(R.id.ivGameOptionArrow);
		// The arrow is sized by the same ratio helpers as the icon.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(10), mBaseActivity.getVerticalRatio(14)); 
		ivGameOptionArrow.setLayoutParams(layoutParams);
	}
		
	// PUBLIC METHODS	
	public View getView(){			
		return rowView;
	}
			
}
