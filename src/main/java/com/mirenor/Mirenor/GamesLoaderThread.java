package com.mirenor.Mirenor;

import app.game2.GameRepository;

/**
 * Loads the Facebook games and, when the archive list is on, the Facebook archive on one thread,
 * then marks both Facebook jobs done and hands the store to the games list. It is the single-thread
 * form of GamesListActivity.startFbLoadThreads.
 */
public class GamesLoaderThread extends Thread {

	private final GamesListActivity activity;
	private final GameRepository dataRep;

	public GamesLoaderThread(GamesListActivity activity, GameRepository dataRep) {
		this.activity = activity;
		this.dataRep = dataRep;
	}

	@Override
	public void run() {
		try {
			dataRep.loadGames(false);
			if (activity.prefs.isArchiveList())
				dataRep.loadArchive(false);
		} catch (Exception e) {
			MainActivity.logException(e);
		}
		activity.fbGamesLoaded = true;
		activity.fbFriendsLoaded = true;
		activity.onGamesLoaded(dataRep);
	}
}
