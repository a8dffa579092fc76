package com.mirenor.part;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

import com.mirenor.Mirenor.ChatActivity;
import com.mirenor.Mirenor.UsernameActivity;

/**
 * Runs the action for slot when Enter is pressed. Slots 0-5 need the LexDialog constructor, 6
 * ChatActivity, 7 UsernameActivity and 8 WordSearchDialog. Every other target stays null.
 */
public class KeyHandler implements OnKeyListener 
{	
	private int slot = -1;
	private boolean keyMode = true;
	private LexDialog mLexDialog = null;
	private ChatActivity mChatActivity = null;
	private UsernameActivity mUsernameActivity = null;
	private WordSearchDialog mWordSearchDialog = null;

	public KeyHandler(int _slot, ChatActivity baseObj)
	{
		super();
		slot = _slot;
		mChatActivity = baseObj;		
	}
	
	public KeyHandler(int _slot, UsernameActivity baseObj)
	{
		super();
		slot = _slot;
		mUsernameActivity = baseObj;		
	}
	
	public KeyHandler(int _slot, LexDialog baseObj)
	{
		super();
		slot = _slot;
		mLexDialog = baseObj;		
	}
	
	public KeyHandler(int _slot, WordSearchDialog baseObj)
	{
		super();
		slot = _slot;
		mWordSearchDialog = baseObj;		
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {		
		// A key press arrives as a down event, its repeats and an up event. It fires on the first
		// down event; after firing, keyMode turns false, so the next event only re-arms it and one
		// Enter press fires once.
		if ((keyMode == true) && keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) 
		{
			switch(slot)
			{
				case 0 : mLexDialog.press_go_email();		break;
				case 1 : mLexDialog.press_go_password();	break;
				case 2 : mLexDialog.press_go_username();	break;				
				case 3 : mLexDialog.press_go_forgotpass();	break;	
				case 4 : mLexDialog.press_go_reg_pass();	break;
				case 5 : mLexDialog.press_go_reg_confirmpass();	break;
				case 6 : mChatActivity.doChat();			break;
				case 7 : mUsernameActivity.doStartGame();	break;
				case 8 : mWordSearchDialog.wsearch();		break;
			}						
			keyMode = false;
		}
		else 
		{
			keyMode = true;			
		}
		// Returning false lets the view go on with its normal key handling.
		return false;				
	}	
}
