/*
 * Opens the live-play connection when isOpen2(true) reports it closed, passing a SyncListener that
 * carries the connectLive flag; any failure is logged.
 */
package com.mirenor.Mirenor;

import com.mirenor.playlive.PlayLiveConnection;

class SyncRunnable implements Runnable {

	final MainActivity activity;
	final boolean connectLive;
	
	SyncRunnable(MainActivity activity, boolean connectLive) {
		this.activity = activity;
		this.connectLive = connectLive;
	}
	
	@Override
	public void run() {
		try {
			if (!PlayLiveConnection.getInstance(activity).isOpen2(true)) {
				PlayLiveConnection.getInstance(activity).connect(true, new SyncListener(this));
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
		
	}
}
