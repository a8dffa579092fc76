/*
 * Caches one rack tile string per game, optionally per player, in the rack_tiles_info table
 * through a lazily opened DatabaseHelper. loadRackTiles reads the stored rack and resets the
 * in-memory state. saveRackTiles writes on a background thread, updating when a rack was loaded
 * and inserting otherwise, and each save may wipe the table once it holds 500 rows. getInstance
 * hands out one shared instance, and close discards it with its database connection.
 */
package app.game2;

import android.content.ContentValues;
import android.database.Cursor;

import app.database.DatabaseHelper;

import com.mirenor.Mirenor.MainActivity;

public class RackTilesCache {
	private static RackTilesCache instance = null;

	private static MainActivity activity;
	/**
	 * Replaces the static activity on every call, even when the instance already exists.
	 */
	public static RackTilesCache getInstance(MainActivity act) {
		activity = act;
		if(instance == null) {
			instance = new RackTilesCache();
		}
		return instance;
	}

	DatabaseHelper database = null;
	public RackTilesCache() {
		database = null;
	}
	public synchronized void close() {
		instance = null;
		if (database != null) {
			database.closeDatabase();
			database = null;
		}
		cachedRack = null;
	}

	private String cachedRack = null;
	private String lastSavedRack = null;
	private String lastSavedGameid = null;

	public void loadRackTiles(String gameid, String playerID) {
		try {
			if (gameid == null)
				return;
			cachedRack = null;
			lastSavedRack = null;
			lastSavedGameid = gameid;

			Cursor cursor = null;
			if (database == null)
				database = new DatabaseHelper(activity);

			// Double quotes in the values are doubled so each stays inside its double-quoted SQL
			// literal.
			String query = "SELECT * FROM rack_tiles_info" + " where gameid=\"" + gameid.replace("\"", "\"\"") + "\"";
			if (playerID != null)
				query += " and action_site=\"" + playerID.replace("\"", "\"\"") + "\"";
			cursor = database.executeQuery(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String rack = cursor.getString(cursor.getColumnIndex("rack_tiles"));
					// If no row matches, cachedRack stays null.
					if (rack != null)
						cachedRack = rack;
				}
				cursor.close();
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	public String getRackTiles() {
		return cachedRack;
	}

	private final int maxRows = 500;
	/**
	 * Once the count reaches maxRows it deletes every row, not just the oldest, and clears the
	 * cached racks so the next save inserts afresh.
	 */
	public void trimCache() {
		try {
			if (database == null)
				database = new DatabaseHelper(activity);

			Cursor cursor = null;
			String query = "SELECT count(gameid) FROM rack_tiles_info";
			cursor = database.executeQuery(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int count = cursor.getInt(0);
					if (count >= maxRows) {
						database.executeSql("delete from rack_tiles_info");
						lastSavedRack = null;
						cachedRack = null;
					}
				}
				cursor.close();
			}
		} catch(Exception e) {
			MainActivity.logException(e);
		}
	}

	public void saveRackTiles(final String gameid, final String playerID, final String rackTiles) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shares the instance lock with close, so a save and a close do not interleave;
				// trimCache runs under the same lock.
				synchronized (RackTilesCache.this) {
				try {
					if (gameid != null) {
						// Skips the write when the rack matches the last one saved for this game.
						if (!(gameid.equals(lastSavedGameid) && rackTiles.equals(lastSavedRack))) {
							if (database == null)
								database = new DatabaseHelper(activity);

							String everything = "gameid=\"" + gameid.replace("\"", "\"\"") + "\"";
							if (playerID != null)
								everything += " and action_site=\"" + playerID.replace("\"", "\"\"") + "\"";

							ContentValues values = new ContentValues();
							// Update versus insert depends on cachedRack, so loadRackTiles for the
							// same game should run first; a null cachedRack makes the save insert
							// a new row.
							if (cachedRack != null) {
								values.put("rack_tiles", rackTiles);
								database.updateRecord("rack_tiles_info", values, everything);
							} else {
								values.put("gameid", gameid);
								values.put("rack_tiles", rackTiles);
								if (playerID == null) {
									values.put("action_site", "");
								} else {
									values.put("action_site", playerID);
								}
								database.insertRecord("rack_tiles_info", values);
							}
							cachedRack = rackTiles;
							lastSavedRack = rackTiles;
							lastSavedGameid = gameid;
						}
					}
					trimCache();
				} catch (Exception e) {
					MainActivity.logException(e);
				}
				}
			}
		}).start();
	}
	
	/**
	 * Presetting this lets a later save of the same rack for lastSavedGameid be skipped.
	 */
	public void setLastSavedRack(String rackTiles) {
		lastSavedRack = rackTiles;
	}
}
