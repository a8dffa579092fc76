/*
 * Holds one word-board game's state as strings and lists. The state is filled either from a server
 * JSON feed (fetchGameInfo, then parseGameInfo) or from a "~"-separated record that saveData
 * writes and loadRobotGameData reads back. fetchGameInfo also stores the given game property in
 * the app's shared data store. The chat-tracking methods later read that stored property to decide
 * whose message is last and to build a key into the app's chat map. __gOK reports whether the last
 * load succeeded, and callers should check it before trusting the other fields. Only player slots
 * 1 and 2 are in the saved record.
 */
package com.mirenor.models;

import com.mirenor.Mirenor.MainActivity;
import app.network.HttpClient;

import java.util.Vector;

import org.json.JSONObject;

public class GameInfo {

	/**
	 * Gives access to settings, the shared data store and the chat map; it must be non-null for
	 * fetchGameInfo and for all the chat methods.
	 */
	MainActivity													__context								= null;

	public Vector<MessageInfo>										__messages								= null;
	public Vector<String>											__tilesOnBoard							= null;
	/**
	 * Filled only when a feed's moves node has a positive count; reset does not clear it, so an
	 * earlier list stays when a later feed has none.
	 */
	private Vector<MoveDataStore>									__movelist								= null;

	public String													__forcewin								= null;
	public String													__resign								= null;
	public String													__gamePID								= null;
	public String													__gameId								= null;
	public String													__dictionary							= null;
	public String													__gameStatus							= null;
	public String													__gameType								= null;
	public String													__winner								= null;
	public String													__tilesInBag							= null;

	public String													__p1									= null;
	public String													__p2									= null;
	public String													__p3									= null;
	public String													__p4									= null;

	String															__p1Status								= null;
	String															__p2Status								= null;
	String															__p3Status								= null;
	String															__p4Status								= null;

	public String													__currentTurn							= null;

	public String													__p1Email								= null;
	public String													__p2Email								= null;
	public String													__p3Email								= null;
	public String													__p4Email								= null;

	public String													__p1Score								= null;
	public String													__p2Score								= null;
	public String													__p3Score								= null;
	public String													__p4Score								= null;

	String															__p1RackLen								= null;
	String															__p2RackLen								= null;
	String															__p3RackLen								= null;
	String															__p4RackLen								= null;

	public boolean													__isMyTurn								= false;
	public String													__myRack								= null;
	public String													__roboRack								= null;
	public String													__lastMoveWord							= null;
	public String													__lastMoveType							= null;
	public String													__lastMovePlayer						= null;
	public String													__lastMoveScore							= null;
	public String													__currentTurnPid						= null;
	String															__bdDes									= null;
	String															__bdSpSqVal								= null;
	String															__tileValues							= null;
	public String													__initialTilesInBag						= "AAAAAAAABBCCDDDEEEEEEEEEEEFFGGHHIIIIIIIIJKLLLMMNNNNNOOOOOOOPPQRRRRRSSSTTTTTUUUVVWWXYYYZ**";
	/**
	 * Set true only after a complete feed parse, or from the saved flag in loadRobotGameData;
	 * every failure path in fetchGameInfo and parseGameInfo sets it false.
	 */
	public boolean													__gOK									= false;
	public String													__robotOption							= null;
	public boolean													__isArchiveGame							= false;
	public String													__isArchiveGamePid						= null;
	public String													__lastmovetiles							= null;

	/**
	 * Holds the server's "message" text when a reply carries a non-empty "check"; a later
	 * successful fetch does not clear it.
	 */
	public String													__serverMsg								= null;

	public GameInfo(MainActivity context) {
		__context = context;
	}

	/**
	 * Posts the game id, a player id and credentials, then parses the reply. The target feed and
	 * credentials depend on whether the game is an email game. A null property makes the call do
	 * nothing, and rm true sends player id "1" instead of the user's own.
	 */
	public void fetchGameInfo(GLGameProperty gameproperty, boolean rm) {
		JSONObject jsonresponse = null;
		if (gameproperty != null) {
			__isArchiveGame = gameproperty.__isArchiveGame;
			if (__isArchiveGame) {
				__isArchiveGamePid = gameproperty.getMyPid(gameproperty.get__Uid());
			}
			// Stored before the request, so the chat methods see this game's property even when
			// the fetch fails.
			__context.app.getGLDataStore().__curentGameProperty = gameproperty;
			JSONObject data = new JSONObject();
			String url = null;
			try {
				data.put("gid", gameproperty.__gid);

				if (rm) {
					data.put("pid", "1");
				}
				else {
					data.put("pid", gameproperty.getMyPid(gameproperty.get__Uid()));
				}

				if (!gameproperty.isEmailGame()) {
					data.put("fb_sig_user", __context.mSettings.getFBUserId());
					data.put("password", gameproperty.getMyGamePassword(__context.mSettings.getFBUserId()));
					url = "https://feed.game.example/fblexulous/engine/mob_gamefeed_v11.php?ver=IPH_4_0";
				}
				else {
					data.put("authuser", __context.mSettings.getEgUserName());
					data.put("authsecret", __context.mSettings.getEgUserPwd());
					url = "https://mailfeed.game.example/new/gamefeed?ver=IPH_4_0";
				}
				jsonresponse = HttpClient.postJson(false, url, data);
			}
			catch (Exception e) {
				// Any error while building or posting the request is treated as no reply, which
				// sets __gOK false below.
				jsonresponse = null;
			}
			if (jsonresponse != null) {
				// An empty or absent "check" marks a normal reply; any other value is an error
				// whose text is kept in __serverMsg.
				if (jsonresponse.optString("check").equalsIgnoreCase("")) {
					parseGameInfo(jsonresponse);
				}
				else {
					__gOK = false;
					__serverMsg = jsonresponse.optString("message");
				}
			}
			else {
				__gOK = false;
			}
		}
	}

	/**
	 * Rebuilds the fields from a feed reply and returns __gOK. getJSONObject throws when
	 * "messages", "boardnode" or "gameinfo" is absent, so a missing node lands in the catch and
	 * returns false. Fields set before the throw keep their new values.
	 */
	public boolean parseGameInfo(JSONObject jsonresponse) {
		try {
			if (jsonresponse != null) {
				// Clears the fields that not every source fills, so stale robot, board or
				// dictionary values do not survive this load.
				reset();
				// parse the jsonresponse to the object variables
				__messages = new Vector<MessageInfo>();
				JSONObject mess = jsonresponse.getJSONObject("messages");
				if (mess != null) {
					int cnt = mess.optInt("cnt");
					for (int i = 0; i < cnt; i++) {
						// Messages are keyed m1 to mcnt; for example, cnt 2 reads "m1" and "m2". A
						// missing key yields "", which MessageInfo leaves with null fields.
						__messages.add(new MessageInfo(mess.optString("m" + (i + 1))));
					}
				}
				// add parse for movenode
				JSONObject __jsonObj = jsonresponse.optJSONObject("movesnode");
				if (__jsonObj != null) {
					int __cnt = __jsonObj.optInt("cnt");
					if (__cnt > 0) {
						__movelist = new Vector<MoveDataStore>();
						// Move keys run x1 to xcnt, one-based like the loop.
						for (int i = 1; i <= __cnt; i++) {
							__movelist.add(new MoveDataStore((__jsonObj.optString("x" + i))));
						}
					}
				}
				// Parse BOARD json node here
				JSONObject boardnode = jsonresponse.getJSONObject("boardnode");
				if (boardnode != null) {
					__tilesOnBoard = new Vector<String>();
					// For example, "A|B|" yields two entries, because split drops trailing empty
					// pieces.
					String[] eachnodeval = boardnode.getString("nodeval").split("\\|");
					for (int i = 0; i < eachnodeval.length; i++) {
						__tilesOnBoard.addElement(eachnodeval[i]);
					}
					__lastmovetiles = boardnode.getString("lastmovetiles");
				}

				JSONObject gameinfo = jsonresponse.getJSONObject("gameinfo");
				__p1Email = gameinfo.optString("p1email");
				__p2Email = gameinfo.optString("p2email");
				__p3Email = gameinfo.optString("p3email");
				__p4Email = gameinfo.optString("p4email");

				__p1 = gameinfo.optString("p1");
				__p2 = gameinfo.optString("p2");
				__p3 = gameinfo.optString("p3");
				__p4 = gameinfo.optString("p4");

				__p1Status = gameinfo.optString("p1status");
				__p2Status = gameinfo.optString("p2status");
				__p3Status = gameinfo.optString("p3status");
				__p4Status = gameinfo.optString("p4status");

				__p1Score = gameinfo.optString("p1score");
				__p2Score = gameinfo.optString("p2score");
				__p3Score = gameinfo.optString("p3score");
				__p4Score = gameinfo.optString("p4score");

				__p1RackLen = gameinfo.optString("p1racklen");
				__p2RackLen = gameinfo.optString("p2racklen");
				__p3RackLen = gameinfo.optString("p3racklen");
				__p4RackLen = gameinfo.optString("p4racklen");

				__gameId = gameinfo.optString("gameid");
				__dictionary = gameinfo.optString("dictionary");
				__gameStatus = gameinfo.optString("status");
				__gameType = gameinfo.optString("gametype");
				__winner = gameinfo.optString("winner");
				__currentTurnPid = gameinfo.optString("currentturnpid");
				__tilesInBag = gameinfo.optString("tilesinbag");
				__currentTurn = gameinfo.optString("currentturn");
				// Only "y", in either case, counts as the user's turn.
				__isMyTurn = gameinfo.optString("myturn").equalsIgnoreCase("y") ? true : false;
				__myRack = gameinfo.optString("myrack");
				__lastMoveWord = gameinfo.optString("lastmoveword");
				__lastMoveType = gameinfo.optString("lastmovetype");
				__lastMovePlayer = gameinfo.optString("lastmoveplayer");
				__lastMoveScore = gameinfo.optString("lastmovepoints");

				__bdDes = gameinfo.optString("boarddes");
				__bdSpSqVal = gameinfo.optString("bdsqval");
				__tileValues = gameinfo.optString("tilevalues");
				__gOK = true;
			}
		}
		catch (Exception e) {
			__gOK = false;
		}

		return __gOK;
	}

	/**
	 * Clears only messages, board tiles, robot rack and option, force-win, resign, dictionary and
	 * last-move tiles; every other field keeps its value until overwritten.
	 */
	public void reset() {
		__messages = null;
		__tilesOnBoard = null;
		__roboRack = null;
		__robotOption = null;
		__forcewin = null;
		__resign = null;
		__dictionary = null;
		__lastmovetiles = null;
	}

	/**
	 * Inverse of saveData: splits on "~" and reads each field by position, so the two field orders
	 * must stay in step. Fields the record lacks, such as ids, emails, statuses and board
	 * descriptors, are set to null.
	 */
	public void loadRobotGameData(String data) {
		reset();
		String gameinfo[] = data.split("~");
		__messages = null;
		String[] tilesOnBoard = gameinfo[0].split("\\|");
		// A board with no tiles is saved as an empty first field, which split turns into one ""
		// entry; that entry is stored as "empty" instead.
		if (tilesOnBoard[0].equals("")) {
			tilesOnBoard[0] = "empty";
		}
		__tilesOnBoard = new Vector<String>();
		for (int i = 0; i < tilesOnBoard.length; i++) {
			__tilesOnBoard.addElement(tilesOnBoard[i]);
		}
		__gameId = null;
		__dictionary = gameinfo[4];
		__gameStatus = gameinfo[5];
		__gameType = null;
		__winner = null;
		__tilesInBag = gameinfo[7];

		String[] player = gameinfo[1].split(",");
		__p1 = player[0];
		// saveData writes a null second player as the text "null", and that text is turned back
		// into null here; other null fields come back as the text "null".
		__p2 = player[1].equalsIgnoreCase("null") ? null : player[1];

		__p1Status = null;
		__p2Status = null;

		__currentTurn = gameinfo[14];

		__p1Email = null;
		__p2Email = null;

		String[] score = gameinfo[2].split(",");
		__p1Score = score[0];
		__p2Score = score[1];

		String[] racklen = gameinfo[3].split(",");
		__p1RackLen = racklen[0];
		__p2RackLen = racklen[1];

		__isMyTurn = gameinfo[8].equalsIgnoreCase("y") ? true : false;
		__myRack = gameinfo[9];
		__roboRack = gameinfo[16];
		__lastMoveWord = gameinfo[10];
		__lastMoveType = gameinfo[15];
		__lastMovePlayer = gameinfo[11];
		__lastMoveScore = gameinfo[12];
		__currentTurnPid = gameinfo[6];

		__bdDes = null;
		__bdSpSqVal = null;
		__tileValues = null;
		__gOK = gameinfo[13].equalsIgnoreCase("y") ? true : false;
		__robotOption = gameinfo[17];
		// split drops trailing empty strings, so an empty last-move-tiles field leaves only 18
		// parts, and that case stores null.
		if (gameinfo.length >= 19) {
			__lastmovetiles = gameinfo[18];
		}
		else {
			__lastmovetiles = null;
		}
	}

	/**
	 * Writes the record that loadRobotGameData reads: board tiles, each followed by "|", then 18
	 * "~"-separated fields in a fixed order. StringBuilder writes null strings as "null", and the
	 * booleans are written as "y" or "n".
	 */
	public String saveData() {
		StringBuilder sb = new StringBuilder();
		// A null board writes nothing here, so the first field is empty.
		for (int i = 0; __tilesOnBoard != null && i < __tilesOnBoard.size(); i++) { // tilesonboard
			sb.append(__tilesOnBoard.elementAt(i));
			sb.append("|");
		}
		sb.append("~");
		sb.append(__p1);// player1
		sb.append(",");
		sb.append(__p2);// player2
		sb.append("~");
		sb.append(__p1Score);// Score1
		sb.append(",");
		sb.append(__p2Score);// Score2
		sb.append("~");
		sb.append(__p1RackLen);// racklen1
		sb.append(",");
		sb.append(__p2RackLen);// racklen2
		sb.append("~");
		sb.append(__dictionary);// dictionary
		sb.append("~");
		sb.append(__gameStatus);// gamestatus
		sb.append("~");
		sb.append(__currentTurnPid);// current turn pid
		sb.append("~");
		sb.append(__tilesInBag);// tiles in bag
		sb.append("~");
		sb.append(__isMyTurn ? "y" : "n");// isMyturn
		sb.append("~");
		sb.append(__myRack);// myRack
		sb.append("~");
		sb.append(__lastMoveWord);// last move word
		sb.append("~");
		sb.append(__lastMovePlayer);// last move player
		sb.append("~");
		sb.append(__lastMoveScore);// last move score
		sb.append("~");
		sb.append(__gOK ? "y" : "n");// game ok flag
		sb.append("~");
		sb.append(__currentTurn);// currentturn
		sb.append("~");
		sb.append(__lastMoveType);// last move type
		sb.append("~");
		sb.append(__roboRack);// roborack
		sb.append("~");
		sb.append(__robotOption);// robotoption
		sb.append("~");
		sb.append(__lastmovetiles);// last move tiles
		return sb.toString();
	}

	/**
	 * Returns "" for a pid outside 1 to 4, and that slot's current value (null before any load)
	 * otherwise.
	 */
	public String getPlayerEmail(int pid) {
		String ret = "";
		switch (pid) {
			case 1:
				ret = __p1Email;
				break;
			case 2:
				ret = __p2Email;
				break;
			case 3:
				ret = __p3Email;
				break;
			case 4:
				ret = __p4Email;
				break;
		}
		return ret;
	}

	/**
	 * Checks only slots 1 and 2, skipping empty emails and any email equal to the signed-in user's
	 * id from settings.
	 */
	public Vector<String> getOppFBEmails() {
		Vector<String> temp = new Vector<String>();
		if (__p1Email != null && __p1Email.length() > 0 && !__p1Email.equals(__context.mSettings.getFBUserId())) {
			temp.add(__p1Email);
		}
		if (__p2Email != null && __p2Email.length() > 0 && !__p2Email.equals(__context.mSettings.getFBUserId())) {
			temp.add(__p2Email);
		}
		return temp;
	}

	public String getDictionaryLegacyForm() {
		return __dictionary;
	}

	/**
	 * True when the last message came from another player and its id differs from the id recorded
	 * for this game in the app's chat map, or when no id is recorded. The key is "E" for email
	 * games or "F" otherwise, plus the game id; for example, email game 123 gives "E123". Any
	 * exception, such as a null stored property, returns false.
	 */
	public boolean gameHasUnrepliedChatMessage() {
		boolean flg = false;
		if (__messages == null || __messages.size() == 0) {
			return flg;
		}
		try {
			MessageInfo minfo = __messages.lastElement();
			if (minfo != null) {
				GLGameProperty glProperty = __context.app.getGLDataStore().__curentGameProperty;
				if (!minfo.get__msgByPid().equalsIgnoreCase(glProperty.getMyPid(glProperty.get__Uid()))) {
					String key = (__context.app.getGLDataStore().__curentGameProperty.isEmailGame() ? "E" : "F") + __gameId;
					if (__context.app.getGameChatInfo().containsKey(key)) {
						if (!minfo.get__msgId().equalsIgnoreCase(__context.app.getGameChatInfo().get(key))) {
							flg = true;
						}
					}
					else {
						flg = true;
					}
				}
			}
		}
		catch (Exception ex) {
			return flg;
		}
		return flg;
	}

	/**
	 * Records the last message's id under the key that gameHasUnrepliedChatMessage reads, so that
	 * method returns false until a newer message arrives. Messages sent by the user are not
	 * recorded. A null message list throws into the empty catch, and nothing is recorded.
	 */
	public void addGameChatInfo() {
		try {
			if (__messages.size() > 0) {
				MessageInfo minfo = __messages.lastElement();
				if (minfo != null) {
					GLGameProperty glProperty = __context.app.getGLDataStore().__curentGameProperty;
					if (!minfo.get__msgByPid().equalsIgnoreCase(glProperty.getMyPid(glProperty.get__Uid()))) {
						String key = (__context.app.getGLDataStore().__curentGameProperty.isEmailGame() ? "E" : "F") + __gameId;
						if (__context.app.getGameChatInfo().containsKey(key)) {
							__context.app.getGameChatInfo().remove(key);
						}
						__context.app.getGameChatInfo().put(key, minfo.get__msgId());
					}
				}
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Drops the recorded id, so gameHasUnrepliedChatMessage again returns true whenever the last
	 * message is from another player.
	 */
	public void deleteGameChatInfo() {
		try {
			String key = (__context.app.getGLDataStore().__curentGameProperty.isEmailGame() ? "E" : "F") + __gameId;
			if (__context.app.getGameChatInfo().containsKey(key)) {
				__context.app.getGameChatInfo().remove(key);
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Maps "SOW" to "UK" and "TWL" to "US", ignoring case, and anything else to "". __dictionary
	 * must not be null, and it stays null after reset until a load sets it.
	 */
	public String getDictionaryType() {
		return __dictionary.equalsIgnoreCase("SOW") ? "UK" : __dictionary.equalsIgnoreCase("TWL") ? "US" : "";
	}

	/**
	 * Compares uid with the four emails in slot order and returns the score of the first match, or
	 * null if none match; uid must not be null.
	 */
	public String getScoreFromId(String uid) {
		return uid.equalsIgnoreCase(__p1Email) ? __p1Score
				: uid.equalsIgnoreCase(__p2Email) ? __p2Score
						: uid.equalsIgnoreCase(__p3Email) ? __p3Score : uid.equalsIgnoreCase(__p4Email) ? __p4Score : null;
	}
}
