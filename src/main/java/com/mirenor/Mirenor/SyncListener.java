/*
 * Callbacks for the live-play connection opened by SyncRunnable. On open it connects the live game
 * if the runnable asked for it. On close it tells the logger about the disconnect. Each message is
 * parsed as JSON and handed to the reporter, with a GameState reporter created first if none
 * exists.
 */
package com.mirenor.Mirenor;

import com.mirenor.playlive.GameState;
import com.mirenor.playlive.PlayLiveConnection;

import org.json.JSONObject;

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
			if (runnable.activity.appStorage.getLogger() != null) {
				runnable.activity.appStorage.getLogger().onDisconnected();
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
		
	}

	@Override
	public void onMessage(String message) {
		try {
			if (runnable.activity.appStorage.getReporter() == null) {
				runnable.activity.appStorage.setReporter(new GameState(runnable.activity));
			}
			
			runnable.activity.appStorage.getReporter().handleResponse(new JSONObject(message), 
					runnable.activity.appStorage.getLogger());
			
		} catch (Exception e) {
			// Bad JSON or handler errors are only printed, not passed to logException.
			e.printStackTrace();
		}
		
	}
}
