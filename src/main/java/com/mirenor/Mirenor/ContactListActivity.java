/*
 * Shows the phone's contacts in a list and lets the player start a game with one of them. onCreate
 * sizes the views through the inherited ratio helpers. On the first start only, init attaches ads
 * and fills the list from app.getMobileContactList(), or shows an error panel when that list is
 * empty. Tapping a row opens a Yes/No dialog that starts a new game against that contact's primary
 * email. When the game board opened by loadGameBoardFRomMain returns, this screen finishes itself.
 */
package com.mirenor.Mirenor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.ads.GenerateAds;
import com.mirenor.base.Constants;
import com.mirenor.models.LexContactsModel;
import com.mirenor.models.StartNewGame;
import com.mirenor.part.ContactListCellAdapter;

public class ContactListActivity extends MainActivity 
{
	private ListView lv = null;
	private LinearLayout llContactListContainer = null, llContactListErr = null;
	private TextView txtContactListErr = null;
	/**
	 * Request code that ties the game board launched in loadGameBoardFRomMain to the finish() in
	 * onActivityResult.
	 */
	private static final int RECOGNIZER_GAMEBOARD = 10005;
	
	// Ads and the contact list are only set up on the first start, not after a restart
	private boolean isRefresh = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist_layout);
		// Every size below goes through getHorizontalRatio, getVerticalRatio or getTextRatio, so
		// fixed design values such as 44 or 135 become this screen's pixel sizes; text sizes are
		// set in raw pixels to match.
		findViewById(R.id.rlHeading).getLayoutParams().height = getVerticalRatio(44);
		ImageView ivMirenor = (ImageView)findViewById(R.id.ivMirenor);
		ivMirenor.getLayoutParams().width = getHorizontalRatio(135);
		ivMirenor.getLayoutParams().height = getVerticalRatio(30);

		// The body fills the space under the heading, with side margins of 6 and a bottom margin
		// of 52 in the same scaled units.
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ll.addRule(RelativeLayout.BELOW, R.id.rlHeading);
		ll.setMargins(getHorizontalRatio(6), 0, getHorizontalRatio(6), getVerticalRatio(52));		
		RelativeLayout rlBodyMainTag = (RelativeLayout) findViewById(R.id.rlBodyMainTag);
		rlBodyMainTag.setLayoutParams(ll);
		
		findViewById(R.id.llBodyTag1).getLayoutParams().height = getVerticalRatio(44);
		LinearLayout llTxtToolTag = (LinearLayout) findViewById(R.id.llTxtToolTag);
		llTxtToolTag.getLayoutParams().width = getHorizontalRatio(110);
		llTxtToolTag.getLayoutParams().height = getVerticalRatio(20);
		
		TextView txtTooltip = (TextView)findViewById(R.id.txtTooltip);
		txtTooltip.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextRatio(12));
		
		ImageView ivContactListBack = (ImageView)findViewById(R.id.ivContactListBack);
		ivContactListBack.getLayoutParams().width = getHorizontalRatio(120);
		ivContactListBack.getLayoutParams().height = getVerticalRatio(30);
		// The activity itself is the click listener; onClick picks the action by view id.
		ivContactListBack.setOnClickListener(this);
		
		lv = (ListView)findViewById(R.id.lvContactList);
		lv.setDividerHeight(getHorizontalRatio(1));
		
		llContactListContainer = (LinearLayout) findViewById(R.id.llContactListContainer);
		llContactListContainer.setPadding(getHorizontalRatio(5), getVerticalRatio(5), getHorizontalRatio(5), getVerticalRatio(5));
		
		llContactListErr = (LinearLayout) findViewById(R.id.llContactListErr);
		llContactListErr.setPadding(getHorizontalRatio(5), getVerticalRatio(5), getHorizontalRatio(5), getVerticalRatio(5));
		txtContactListErr = (TextView) findViewById(R.id.txtContactListErr);
		txtContactListErr.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextRatio(10));
	}
	
	@Override
	public void init() {
		if(isRefresh){
			mGenerateAds = new GenerateAds(ContactListActivity.this, ((LinearLayout) findViewById(R.id.llContactListAdTab)));
			showContactList();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		isRefresh = false;
	}
	
	public void showContactList()
	{
		// The adapter, the click listener and the dialog all index this same list from app, so a
		// row position is also the index of its contact.
		if(app.getMobileContactList().size()>0)
		{
			lv.setTextFilterEnabled(true);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setOnItemClickListener(new ContactListClickListener());
			lv.setAdapter(new ContactListCellAdapter(this, R.layout.contactlistcelllayout,app.getMobileContactList()));
		} else {
			// With no contacts, the list container is hidden and the error panel shown instead; no
			// adapter or listener is set.
			llContactListContainer.setVisibility(View.GONE);
			llContactListErr.setVisibility(View.VISIBLE);
			txtContactListErr.setText("Application does not found any contacts that containts email ID. Please add email with your contacts. Then It will be visible.");
		}
	}
	
	public void startContactGameDialog(String opponent,final int position) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back or an outside touch does not close it; only Yes or No does.
		builder.setMessage("Start a new game with " + opponent +"?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, final int id) 
			{	
				// The contact is looked up again by position when Yes is pressed, so the list must
				// not change while the dialog is open. The game is keyed by the primary email, not
				// by the name shown in the question.
				startNewGameWithOpponent(new StartNewGame(((LexContactsModel) app.getMobileContactList().get(position)).getContactPrimaryEmail(), Constants.SiteCode.STC_EG),true);				
				dialog.dismiss();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, final int id) 
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.lex_icon_new);
		alert.show();
	}
	
	public class ContactListClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> adapterview, View v, int position, long id) 
		{
			// Passes the display name for the question and the position for the later email
			// lookup.
			startContactGameDialog(((LexContactsModel) app.getMobileContactList().get(position)).getContactName(), position);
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
		// The slide transition is set right after finish() so that it applies to closing this
		// screen.
		finish();
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}

	@Override
	public void onClick(View v) 
	{
		// The button sound plays on every click, even for ids the switch does not handle.
		mSettings.playGameSound(Constants.__BTN_SND);
		switch (v.getId()) 
		{
			case R.id.ivContactListBack:
				goPreviousScreen();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
	    	case RECOGNIZER_GAMEBOARD:
	    		// Any return from the game board also closes this screen, whatever the resultCode.
	    		finish();
	    	break;
	    	default:
    		break;
		}
	}
	
	@Override
	public void loadGameBoardFRomMain() 
	{
		// Only the run() body is used, posted to the UI thread; no separate thread is started.
		// REORDER_TO_FRONT brings an existing GameBoardActivity in the task to the front instead
		// of creating another.
		runOnUiThread(new Thread() {
			
			@Override
			public void run() {
				nextPage = new Intent(ContactListActivity.this, GameBoardActivity.class);
				nextPage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ContactListActivity.this.startActivityForResult(nextPage, RECOGNIZER_GAMEBOARD);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			}
		});
		
	}

}
