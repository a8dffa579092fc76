/*
 * Declares the actions a screen controller exposes, grouped by the comments below into lifecycle,
 * game list, game board, email and cross-screen loading and result calls.
 */
package com.mirenor.base;

import android.view.KeyEvent;
import android.view.View;

public interface IScreenTasks {


	public void init();
	public void cleanup();

	//GAMELIST SCREEN
	public void doDeleteGame();
	public void doFetchGameList();
	public void autoAvatarIconUpdate();
	public void doFacebookSection();

	//GAMEBOARD SCREEN
	public void doRematch();
	public void doResignGame();
	public void doForceWinGame();
	/**
	 * Both ad classes call a blockAd of this name on MainActivity once their content has loaded.
	 */
	public void blockAd();
	public void sendChat();

	public void handleKeys(int keyCode, KeyEvent event);
	public void onClick(View v);

	//EMAIL SCREEN
	public void goEmailUserNameScreen();

	//OTHER
	public void loadGameBoardFRomMain();
	public void loadFBFriendListFRomMain();
	public void collectFacebookGamelist();
	public void collectContactList();
	public void getPassResult();
	public void getMoveResult();
	public void getSwapResult(String string);
	public void inviteFriendsList();
}
