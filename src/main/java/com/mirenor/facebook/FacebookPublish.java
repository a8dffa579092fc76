/*
 * Opens Facebook dialogs from the activity: an app request inviting someone, and feed posts
 * announcing a bingo or a new game. Each method builds a Bundle of dialog parameters and passes it
 * to the shared Facebook object's dialog together with one listener. Any exception while building
 * or opening the dialog is caught and dropped, so callers get no result either way.
 */
package com.mirenor.facebook;

import android.app.Dialog;
import android.os.Bundle;

import com.mirenor.Mirenor.MainActivity;

public class FacebookPublish extends Dialog {

	private MainActivity mBaseActivity	=	null;
	private Facebook mFacebook			=	null;
	
	/**
	 * The activity is both the Dialog's context and the source of the app-wide Facebook object and
	 * the stored user settings.
	 */
	public FacebookPublish(MainActivity baseObj) {
		super(baseObj);	
		
		mBaseActivity				= baseObj;
		mFacebook					= baseObj.app.getFacebookObject();
	}
	
	/**
	 * to is put into the request unchanged as the recipient. The invitation text is fixed.
	 */
	public void doAppRequest(String to)
	{
		 try {
			 Bundle params = new Bundle();
			 	params.putString("to", to);
			 	
			 	final String message = "Join me for a quick game of Mirenor - the classic crossword game. You get to create words using " +
			 							"letters from your rack. May the highest scorer win!";				 
	            params.putString("message", message);
	         
	            mFacebook.dialog(mBaseActivity, "apprequests", params, mDialogListener);
	        } catch (Exception e){
	        }
	}
	
	private final String message = "Mirenor is a crossword game where you get letter tiles to make words with on a 15x15 board. " +
				"Score more points by playing bigger words!";									

	private final String appRequestMessage = "Join me for a quick game of Mirenor - the classic crossword game. You get to create words using " +
			   						  	"letters from your rack. May the highest scorer win!";	
	/**
	 * Shared by all three dialogs. Because every callback is empty, completion, error and cancel
	 * look the same to callers.
	 */
	private Facebook.DialogListener mDialogListener = new Facebook.DialogListener() {
		@Override public void onComplete(Bundle values) {}
		@Override public void onFacebookError(FacebookError e) {}
		@Override public void onError(DialogError e) {}
		@Override public void onCancel() {}
	};
	
	    /**
		 * Solitaire Bingo Word Notification
		 * 
		 * Use the Feed Dialog.
		 */ 
		public void doPublishBingo(String word, String point)
		{
			try {
				 
				 Bundle params = new Bundle();
				 // The post is addressed to the user's own stored Facebook id rather than to
				 // another person.
				 params.putString("to"			,mBaseActivity.mSettings.getFBUserId());
				 params.putString("name"		,"Mirenor");
			     params.putString("caption"		,"Hey, I have played a bingo.");
			     // word and point are inserted as given, between two copies of the stored user
			     // name. For example, word QUIZ and point 42 produce "... played QUIZ for 42 in
			     // the Mirenor Crossword Game."
			     params.putString("description"	,
			     								mBaseActivity.mSettings.getFBUserName()+" played "+word+" for "+point+
			     								" in the Mirenor Crossword Game. "+mBaseActivity.mSettings.getFBUserName()+
			     								" is one of 5 million...  fans of the Mirenor Crossword Game. " +
			     								"This word game gives you 8 letters to make " +
			     								"words on a 15x15 grid. You can compete with friends or random players from all over the world!");
	              
	             params.putString("source"			, "http://cdn.example/images/mobile/bingo.png");
	             
	             mFacebook.dialog(mBaseActivity, "feed", params, mDialogListener);
	        } catch (Exception e){
	        }
		}
	    
		/**
		 * Start New Game Notification
		 * 
		 * Use the Feed Dialog.
		 */ 
		public void doPublishStartNewGame(String to)
		{
			try {
				 Bundle params = new Bundle();

				 // from is the stored user id and to is the recipient passed in. The name, caption
				 // and description are fixed text.
				 params.putString("from"		,mBaseActivity.mSettings.getFBUserId());
				 params.putString("to"			,to);
				 params.putString("name"		,"Mirenor");
			     params.putString("caption"		,"Hey, I have started a game of Mirenor with you! Join them and have fun :)");
			     params.putString("description"	,"Mirenor is a crossword game where you get letter tiles to make words with on a 15x15 board. Score more points by playing bigger words!");
	             
	             params.putString("source"			, "http://cdn.example/images/mobile/host.png");
	             
	             mFacebook.dialog(mBaseActivity, "feed", params, mDialogListener);
	        } catch (Exception e){
	        }
		}
}
