package com.mirenor.Mirenor;

import com.mirenor.playlive.GameState;
import com.mirenor.playlive.PlayLiveConnection;

import org.json.JSONObject;

/**
 * Connection callbacks for a SyncRunnable. The runnable's connectLive flag, fixed at construction,
 * decides whether opening also joins the live game.
 */
class SyncListener implements PlayLiveConnection.ConnectionListener {

	final SyncRunnable runnable;
	SyncListener(SyncRunnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public void onOpen() {
		if (runnable.connectLive) {
			runnable.activity.connectLiveGame();
		}
	}

	@Override
	public void onError() {
		
	}

	@Override
	public void onClosed() {
		try {
			if (runnable.activity.appStorage.getLiveGame() != null) {
				runnable.activity.appStorage.getLiveGame().onDisconnected();
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
		
	}

	@Override
	public void onMessage(String message) {
		try {
			// The game state is created on the first message, so handleResponse always has a
			// target. The live game passed with it may be null.
			if (runnable.activity.appStorage.getGameState() == null) {
				runnable.activity.appStorage.setGameState(new GameState(runnable.activity));
			}
			
			runnable.activity.appStorage.getGameState().handleResponse(new JSONObject(message), 
					runnable.activity.appStorage.getLiveGame());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
