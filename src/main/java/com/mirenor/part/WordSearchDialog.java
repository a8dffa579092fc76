/*
 * Lets the player type a word and check it against a remote dictionary, then shows the returned
 * status inside the dialog. The constructor sizes every part through the game activity's ratio
 * helpers and wires the search and cancel buttons to onClick, and the text field to a KeyHandler.
 * A search runs wsearch, then doCheckWords on a new thread, which requests the dictionary page,
 * pulls a status from the reply and hands it to showMessageStatus. That method posts the text
 * update to the UI thread. The activity also shows a loading indicator for the length of each
 * request.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;
import com.mirenor.network.HttpJsonClient;

public class WordSearchDialog extends Dialog  implements  OnClickListener {
	
	private  GameBoardActivity mBaseActivity = null;
	/**
	 * Sent unchanged as the dic query parameter of every search, so it must be set by the caller
	 * at construction.
	 */
	private  String  		dictionaryType = null;
	/**
	 * Kept as a field because the background thread writes into it through showMessageStatus long
	 * after the constructor returns.
	 */
	private  TextView 		searchWordStatus = null;
	private  EditText 		searchWord = null;
	
	public WordSearchDialog(GameBoardActivity context,String dicType) {
		super(context); 
		mBaseActivity = context ;
		dictionaryType = dicType ;
		// Window features must be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wordsearch);
		getWindow().setBackgroundDrawableResource(R.drawable.whiteroundedcorners);
		setCancelable(true);
        LinearLayout llWordSearchContainer =  (LinearLayout) findViewById(R.id.llWordSearchContainer);
        llWordSearchContainer.getLayoutParams().width 	        = 	mBaseActivity.getHorizontalRatio(272);
        llWordSearchContainer.setPadding(3, 3, 3, 3);
        
        LinearLayout llWordSearchHeader =  (LinearLayout) findViewById(R.id.llWordSearchHeader);
        llWordSearchHeader.getLayoutParams().height 		= 	mBaseActivity.getVerticalRatio(47);
		TextView tvWordSearchHeaderTxt = (TextView) findViewById(R.id.tvWordSearchHeaderTxt);
		tvWordSearchHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(17));
		
	    View lWordSearchBodyFirst   = findViewById(R.id.llWordSearchBodyFirst)    ;
	    lWordSearchBodyFirst.getLayoutParams().height 	= 	mBaseActivity.getVerticalRatio(25);
	    TextView llWordSearchBodyFirstTxt = (TextView) findViewById(R.id.llWordSearchBodyFirstTxt);
	    llWordSearchBodyFirstTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(15));
	    
	    View llWordSearchBodyMid   = findViewById(R.id.llWordSearchBodyMid)    ;
	    llWordSearchBodyMid.getLayoutParams().height 	    = 	mBaseActivity.getVerticalRatio(36); 
	    
	    View lWordSearchBodyLast   = findViewById(R.id.llWordSearchBodyLast)    ;
	    lWordSearchBodyLast.getLayoutParams().height 	    = 	mBaseActivity.getVerticalRatio(25);
	    
	    searchWordStatus = (TextView) findViewById(R.id.wordstatus);
	    searchWordStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(15));
	    
	    searchWord = (EditText) findViewById(R.id.etSearchWord); 
	    searchWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(15));
	    // The field fills the parent's width, and its height matches the scaled 36 given to the
	    // middle body row above.
	    LinearLayout.LayoutParams etWordParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,mBaseActivity.getVerticalRatio(36));
	    // Only the top margin is set, and it is scaled with getHorizontalRatio even though it is a
	    // vertical gap.
	    etWordParams.setMargins(0, mBaseActivity.getHorizontalRatio(2), 0, 0);
	    searchWord.setLayoutParams(etWordParams);
	    // The handler receives this dialog, which gives key events on the field a path back into
	    // it.
	    searchWord.setOnKeyListener(new KeyHandler(8, this));
	   
	    ImageView searchWordButton = (ImageView) findViewById(R.id.searchWordButton);
		LinearLayout.LayoutParams wBtnParams = new LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(66), mBaseActivity.getVerticalRatio(24));
		searchWordButton.setLayoutParams(wBtnParams);
		searchWordButton.setOnClickListener(this);
	    
	    ImageView searchCancelButton = (ImageView) findViewById(R.id.searchCancelButton);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(66), mBaseActivity.getVerticalRatio(24));
		btnParams.setMargins(mBaseActivity.getHorizontalRatio(10), 0, 0, 0);
		searchCancelButton.setLayoutParams(btnParams);
		searchCancelButton.setOnClickListener(this);
		
		LinearLayout llWordSearchFooter 	= (LinearLayout) findViewById(R.id.llWordSearchFooter);
		llWordSearchFooter.getLayoutParams().height 		= 	mBaseActivity.getVerticalRatio(47);
	  
	}
	
	/**
	 * Every call starts a new thread, so repeated searches can run side by side, each one showing
	 * and then removing the loading view.
	 */
	public void doCheckWords(final String word)
    {
    	Thread t = new Thread (new Runnable() 
	    {
	    	
	    	public void run()
	    	{
	    		String url="";
	    		
	    		// Runs on the worker thread before the request, so the loading indicator covers
	    		// the whole network wait.
	    		mBaseActivity.showLoading(R.string.loading_searchword,false);
	    		// Uri.encode escapes the word, so spaces or an ampersand in it cannot split the
	    		// query; dictionaryType is appended as it is.
	    		url = "http://dictionary.example/fblexulous/engine/dictionary_search.php?mobile=y&word="+Uri.encode(word)+"&dic="+dictionaryType;
	    		String response = HttpJsonClient.getStringResponseFor(url);
	    		String status = null;
	    		if(response != null)
	    		{
	    			// the fourth '&'-separated field holds the result as key=value
	    			String[] spliter = response.split("&");
	    			// For a reply such as "a=1&b=2&c=3&result=yes", spliter[3] is "result=yes" and
	    			// status becomes "yes"; fewer than four fields or a field without '=' leaves
	    			// status null.
	    			if(spliter.length > 3)
	    			{
	    				String[] section3 = spliter[3].split("=");
	    				if(section3.length > 1)
	    					status = section3[1];
	    			}
	    		}
	    		// A null status covers both a null response and an unparsable one, and either case
	    		// ends up in the same network error message.
	    		if(status != null)
	    		{
	    			showMessageStatus(status);
	    		}
	    		else
	    		{
		    		mBaseActivity.mSettings.playGameSound(Constants.__ERR_SND);
		    		mBaseActivity.showMessageInfo(R.string.network_err_msg);
	    		}
	    		// Reached after both branches, so the loading view is cleared whether the lookup
	    		// succeeded or failed.
	    		mBaseActivity.removeLoading();
	    	}
	    });
	    t.start();
    }
	
	/**
	 * Callers may run on any thread, so the text update is posted to the activity's UI thread;
	 * only the run body is used there, and the Thread object is never started.
	 */
	private void showMessageStatus(final String response)
	{
		mBaseActivity.runOnUiThread(new Thread()
	    {
	    	public void run()
	    	{
	    		searchWordStatus.setText(response);
	    	}
	    });
	}
	/**
	 * Trimming first means input made only of spaces counts as empty and starts no request.
	 */
	public void wsearch()
	{
		String searchw =     searchWord.getText().toString().trim();
		if(searchw!=null && searchw.length()>0)
		{
			mBaseActivity.hideSoftKeyBoard(searchWord);
			// Clears the previous result before the new lookup, so an old status is never shown
			// beside a new word.
			showMessageStatus("");
			doCheckWords(searchw);
		}
	}
	
	/**
	 * Only the search and cancel buttons lead anywhere past the sound; a search leaves the dialog
	 * open to show its result, while cancel closes it.
	 */
	@Override	
		public void onClick(View v) 
		{
			mBaseActivity.mSettings.playGameSound(Constants.__BTN_SND);
			switch (v.getId()) 
			{
				case R.id.searchWordButton:
					wsearch();
				    break;
				case R.id.searchCancelButton:
					dismiss();
					break;	
			}
		}
}
