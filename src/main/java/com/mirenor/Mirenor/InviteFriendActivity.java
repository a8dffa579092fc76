/*
 * Lists the phone's contacts as selectable rows and sends an email invitation to the chosen
 * addresses. On the first start, init creates emailList, builds one InviteFriendElement view per
 * contact (or shows an error panel when there are none), and attaches ads. emailList is the shared
 * state. When the invite button is pressed, it is turned into a send intent with one To address
 * and the rest as BCC, offered through a chooser. Back and invite presses also play a sound and
 * send an analytics event.
 */
package com.mirenor.Mirenor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirenor.ads.GenerateAds;
import com.mirenor.base.Constants;
import com.mirenor.base.GoogleAnalyticsConst;
import com.mirenor.models.LexContactsModel;
import com.mirenor.part.InviteFriendElement;

import java.util.Vector;

public class InviteFriendActivity extends MainActivity 
{
	private LinearLayout  llInviteFriendListContainer = null, llContactListErr=null,llInviteFriendHolder = null;
	private TextView txtContactListErr = null;
	/**
	 * Rebuilt on each invite. It is kept as a field but only used inside doSendFriendInvitation.
	 */
	private Intent emailInviteIntent = null;
	
	// Ads and the contact list are only set up on the first start, not after a restart
	private boolean isRefresh = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_invite_layout);
		findViewById(R.id.rlHeading).getLayoutParams().height = getVerticalRatio(44);
		ImageView ivMirenor = (ImageView)findViewById(R.id.ivMirenor);
		ivMirenor.getLayoutParams().width = getHorizontalRatio(135);
		ivMirenor.getLayoutParams().height = getVerticalRatio(30);
		
		RelativeLayout rlBodyTag = (RelativeLayout)findViewById(R.id.rlBodyTag);
		// This uses the same scaling scheme: fixed design values are converted through the ratio
		// helpers, and text sizes are set in raw pixels.
		rlBodyTag.setPadding(getHorizontalRatio(6), 0, getHorizontalRatio(6), getVerticalRatio(2));
		
		findViewById(R.id.llBodyTag1).getLayoutParams().height = getVerticalRatio(44);
		LinearLayout llTxtToolTag = (LinearLayout)findViewById(R.id.llTxtToolTag);
		llTxtToolTag.getLayoutParams().width = getHorizontalRatio(110);
		llTxtToolTag.getLayoutParams().height = getVerticalRatio(20);
		TextView txtTooltip = (TextView)findViewById(R.id.txtTooltip);
		txtTooltip.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextRatio(12));
		
		ImageView ivInviteFriendBack = (ImageView)findViewById(R.id.ivInviteFriendBack);
		// The back button gets new layout params of 42 by 30 scaled units with a 10-unit right
		// margin, replacing those from the layout file.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(getHorizontalRatio(42),getVerticalRatio(30)); 
		ll.setMargins(0, 0, getHorizontalRatio(10), 0);
		ivInviteFriendBack.setLayoutParams(ll);
		ivInviteFriendBack.setOnClickListener(this);
		
		ImageView ivInviteFriend = (ImageView)findViewById(R.id.ivInviteFriend);
		ivInviteFriend.getLayoutParams().width = getHorizontalRatio(120);
		ivInviteFriend.getLayoutParams().height = getVerticalRatio(30);
		ivInviteFriend.setOnClickListener(this);
		
		llInviteFriendListContainer = (LinearLayout) findViewById(R.id.llInviteFriendListContainer);
		ScrollView svInviteFriendListContainer = (ScrollView) findViewById(R.id.svInviteFriendListContainer);
		svInviteFriendListContainer.setPadding(getHorizontalRatio(5), getVerticalRatio(5), getHorizontalRatio(5), getVerticalRatio(5));
		
		llContactListErr = (LinearLayout) findViewById(R.id.llContactListErr);
		llContactListErr.setPadding(getHorizontalRatio(5), getVerticalRatio(5), getHorizontalRatio(5), getVerticalRatio(5));
		txtContactListErr = (TextView) findViewById(R.id.txtContactListErr);
		txtContactListErr.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextRatio(10));
		
		llInviteFriendHolder = (LinearLayout) findViewById(R.id.llInviteFriendHolder);
	}
	
	/**
	 * Public, so code outside this class can add or remove addresses; here it is only created in
	 * init and read in doSendFriendInvitation. Order matters: index 0 becomes the To address.
	 */
	public Vector<String> emailList = null;
	@Override
	public void init() {
		if(isRefresh){
			// Created before the rows are built, so it already exists when any row is shown. After
			// a restart isRefresh is false, and the existing list and rows are kept.
			emailList = new Vector<String>();
			showContactList();
			mGenerateAds = new GenerateAds(InviteFriendActivity.this, ((LinearLayout) findViewById(R.id.llInviteFriendAdTag)));
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		isRefresh = false;
	}
	
	private void showContactList()
	{
		if(app.getMobileContactList().size()>0)
		{
			InviteFriendElement mInviteFriendElement;
			
			// The size is read once. The last flag is true only for the final row; with 3
			// contacts, only i == 2 gets true.
			int pt = app.getMobileContactList().size();
			for(int i=0;i<pt;i++)
			{
				mInviteFriendElement = new InviteFriendElement(InviteFriendActivity.this,(LexContactsModel) app.getMobileContactList().get(i),((i==(pt-1))));
				// Rows are appended in contact list order and nothing clears the holder first, so
				// this must run only once per activity instance, which the isRefresh check in init
				// ensures.
				llInviteFriendHolder.addView(mInviteFriendElement.getView());
			}
			
			
		} else {
			// With no contacts, the list container is hidden and the error text shown; no rows are
			// added.
			llInviteFriendListContainer.setVisibility(View.GONE);
			llContactListErr.setVisibility(View.VISIBLE);
			txtContactListErr.setText("Application does not found any contacts that containts email ID. Please add email with your contacts. Then It will be visible.");
		}
	}
	
	@Override
	public void handleKeys(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goPreviousScreen();
		}
	}
	

	
	public void goPreviousScreen() {
		finish();
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}

	@Override
	public void onClick(View v) 
	{
		mSettings.playGameSound(Constants.__BTN_SND);
		switch (v.getId()) 
		{
			case R.id.ivInviteFriendBack:
				goPreviousScreen();
				// goPreviousScreen only schedules the finish, so the analytics event after it
				// still runs. The category is the enum name with the app version code appended,
				// and the value 1 counts one press.
				tracker.trackEvent(GoogleAnalyticsConst.EventCategory.INVITE_FRIEND_SECTION.name()+Constants.appVersionCode, GoogleAnalyticsConst.EventAction.INVITE_FRIEND_BACK.name(), null, 1);
				break;
			case R.id.ivInviteFriend:
				doSendFriendInvitation();
				tracker.trackEvent(GoogleAnalyticsConst.EventCategory.INVITE_FRIEND_SECTION.name()+Constants.appVersionCode, GoogleAnalyticsConst.EventAction.INVITE_FRIEND_INVITE.name(), null, 1);
				break;
		}
	}
	
	private String[] bccarray = null;
	private String[] toarray = null;
	private void doSendFriendInvitation()
	{
		try
		{
			// Nothing is sent unless at least one address was chosen; otherwise a message asks for
			// a selection.
			if(emailList.size()>0)
			{
				toarray = new String[1];
				toarray[0] = emailList.get(0).toString();
				 emailInviteIntent = new Intent(Intent.ACTION_SEND);
				 emailInviteIntent.setType("text/plain");
				 emailInviteIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toarray);
				 int pt;
				 // First address goes to "To", the rest to BCC
				 if(emailList.size()>1)
				 {
					 // With three entries [a, b, c], toarray is [a] and bccarray has length 2
					 // holding [b, c]; with one entry, no BCC extra is added.
					 bccarray = new String[emailList.size()-1];
					 for(pt=1;pt<emailList.size();pt++)
					 {
						 bccarray[pt-1] = emailList.get(pt).toString();
					 }
					 emailInviteIntent.putExtra(android.content.Intent.EXTRA_BCC, bccarray);
				 }
				 
				 emailInviteIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I want to play the Mirenor Word Game with you");
				 emailInviteIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi,\n\n" +
							"I've just installed the Mirenor Word Game " +
							"and would like to play with you.\n\n" +
							"You can download it for free from one of the following links:" +
							"\n\nAndroid: https://play.google.com/store/apps/details?id=com.mirenor.Mirenor&hl=en" +
							"\n\niPhone: http://itunes.apple.com/us/app/mirenor/id315322445?mt=8" +
							"\n\nBlackBerry: http://appworld.blackberry.com/webstore/content/1141/?lang=en" +
							"\n\nWebsite: http://www.wordboard.example" +
							"\n\nLook forward to playing with you soon!");
				 // The chooser lets the user pick any app that handles a plain-text ACTION_SEND.
				 // If no activity is found, the exception is caught and the method returns with
				 // nothing shown.
				 startActivity(Intent.createChooser(emailInviteIntent,"Choose option"));
				 // The arrays are dropped after launch because the intent already holds the
				 // addresses.
				 bccarray = null;
				 toarray = null;
			} else {
				showMessageInfo("Please select at-least one.");
			}
		} catch (ActivityNotFoundException e) {
			
		}
	}
}
