/*
 * Holds one word game's state as the server reports it: board tiles, the ids, emails, scores and
 * racks of up to four players, the last move, chat messages and a turn/chat-read flag. refreshGame
 * posts a game-feed request, then parseGameJson fills the fields and updateTurnState sets turnOver
 * from the chat messages and a per-game record kept in SharedPreferences. parseGameString and
 * toGameString read and write a compact "~"-separated form with "|"-separated board tiles, which
 * carries only two players. Both parsers call reset first, and reset also clears the static
 * pendingList shared by every instance. Several methods read the data store's firstGame, which
 * refreshGame sets.
 */
package app.game2;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.GameConstants;
import com.mirenor.Mirenor.MainActivity;

import java.util.GregorianCalendar;
import java.util.Vector;

import org.json.JSONObject;
import app.network.ServerApi;
import app.network.HttpClient;

public class GameData2 {

	public String gameUrl = null;
	public String gameTag = null;
	public String gameNote = null;
	public String gameId = null;
	public String dictionary = null;
	public String status =null;
	public String gameType = null;
	public String winner = null;
    public String tilesInBag = null;
    public String player1Id = null;
    public String player2Id = null;
    public String player3Id = null;
    public String player4Id = null;

    String player1Status = null;
    String player2Status = null;
    String player3Status = null;
    String player4Status = null;

    public String currentTurn = null;
    public String player1Email = null;
    public String player2Email = null;
    public String player3Email = null;
    public String player4Email = null;
    public String player1Score = null;
    public String player2Score = null;
    public String player3Score = null;
    public String player4Score = null;
    public String pendingTurn = null;
    public String pendingScore = null;
    public String pendingNote = null;
    public String pendingId = null;
    public String pendingDictionary = null;
    public String pendingStatus = null;
    public String pendingType = null;
    public String pendingWinner = null;
    public boolean isDirty = false;
    String player1RackLength = null;
    String player2RackLength = null;
    String player3RackLength = null;
    String player4RackLength = null;
    public String player1Rack = null;
    public String player2Rack = null;
    public String player3Rack = null;
    public String player4Rack = null;
	public boolean chatDisabled = false;
	public boolean myTurn = false;
	public String myRack = null;
	public String extraData = null;
    public String lastMoveWord = null;
    public String lastMoveType = null;
    public String lastMovePlayer = null;
    public String lastMovePoints = null;
    public String lastUpdate = null;
    /**
     * Derived from lastUpdate in parseGameJson and read in the device's default time zone; it
     * stays at its old value when lastUpdate is empty.
     */
    public long lastUpdateMillis = 0;
	public String currentTurnPid = null;
	public String boardDescription = null;
	public String boardSquareValues = null;
	public String tileValues = null;
	public boolean loaded = false;
	public String chatData = null;
	public boolean isFlagged = false;
	public String previousPlayer = null;
	public String lastMoveTiles = null;
	public String errorMessage = null;
	public int moveCount = 0;
	/**
	 * Kept as text so that parseGameString and toGameString can carry it as is; getMoveNumber
	 * parses it, and reset restores "0".
	 */
	private String moveNumber = "0";
    public GameConstants.DictionaryState dictionaryState = GameConstants.DictionaryState.DIC_NULL;
	public String statusText = null;
	/**
	 * Set by updateTurnState and by parseGameJson when there are no messages; false means the
	 * newest chat message came from another player and its count differs from the stored read
	 * record.
	 */
	public boolean turnOver = true;
	public Vector<ChatMessage2> messages = null;
	public Vector<String> boardTiles = null;
	/**
	 * Replaced only when the moves node reports a count above zero; reset does not clear it.
	 */
	private Vector<CsvRecord> moves = null;
	/**
	 * Assigned in the refreshGame callback before updateTurnState runs, because updateTurnState
	 * dereferences it.
	 */
	private GameData currentGame = null;
	/**
	 * Fetched lazily from the "chat_msg_preferences" file. Each entry is keyed by gameId and holds
	 * JSON with "mid" (the message count already seen), "date" and "flgrd".
	 */
	private SharedPreferences chatPrefs = null;
	/**
	 * Static, so every GameData2 shares it: reset and parseGameJson on any instance clear or
	 * replace the list for all of them.
	 */
	public static Vector<String> pendingList = null;

    public String pendingEmail = null;
    public String pendingPassword = null;
    public String resignedUser = null;
    public String winnerPid = null;
    public String dictionaryCode = null;
    public String level = null;
    public String opponentRack = null;
    public String player1Name = null;
    public String player2Name = null;
    public String endReason = null;

	/**
	 * Fallback address for the direct HttpClient retries in refreshGame; it is reset to null in
	 * the callback's finally block.
	 */
	String requestUrl = null;
	
	MainActivity activity = null;
	
	public GameData2(MainActivity act){
		activity  = act;
		
	}
	
	/**
	 * Writes this game's chat-read record under gameId. When isNew is true it builds a fresh
	 * record with mid set to the current message count; otherwise it stores obj unchanged. Nothing
	 * is written when there are no messages, and any exception, including one from a null messages
	 * list, is only logged.
	 */
	private void saveChatState(boolean didFlag, JSONObject obj, boolean isNew){
		try{
			if(messages.size() > 0){
				if(chatPrefs == null)
					chatPrefs = activity.getSharedPreferences("chat_msg_preferences", Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor1 = chatPrefs.edit();
				
				if(isNew){
					JSONObject messageObj = new JSONObject();
					messageObj.put("gameid", gameId);
					messageObj.put("mid",  messages.size());
					messageObj.put("date",  System.currentTimeMillis());
					messageObj.put("flgrd", didFlag);
					editor1.putString(gameId, messageObj.toString());
				}
				else{
					editor1.putString(gameId, obj.toString());
				}
				
				editor1.commit();
				
				
			}
		}
		catch(Exception e){
			MainActivity.logException(e);
		}
	}
	
	/**
	 * Stores the id of the newest message in the settings map, but only when another player sent
	 * it. The key is "E" plus gameId when firstGame is active and "F" plus gameId otherwise, so
	 * game 123 gives "E123" or "F123".
	 */
	public void saveLastMessage(){
		try{
			if(messages.size() > 0){
				ChatMessage2 msg = messages.lastElement();
				
				if(msg != null){
					GameData dataObj = activity.appStorage.getDataStore().firstGame; 
					String placeholder = dataObj.getPlayerPosition( dataObj.getUserId() );
					if(!msg.getSenderPid().equalsIgnoreCase(placeholder)){
					
						String key = (activity.appStorage.getDataStore().firstGame.isActive() ? "E" : "F")  + gameId;
						if(activity.appStorage.getSettingsMap().containsKey(key))
							activity.appStorage.getSettingsMap().remove(key);

						activity.appStorage.getSettingsMap().put(key, msg.getId());

					}
				}
			}
		}
		catch(Exception e){
			MainActivity.logException(e);
		}
	}
	
	/**
	 * Returns without calling callback when data or appStorage is null. In all other cases
	 * callback runs once, either from the response handler's finally block or from the catch
	 * below.
	 */
	public void refreshGame(GameData data, boolean local,final CompletionListener callback){
		
		// Creates a repository marked as refreshing when storage exists but has no data store yet,
		// so the check below can pass.
		if ( activity.appStorage != null && activity.appStorage.getDataStore() == null)
		{
			GameRepository repo = new GameRepository(activity);
			repo.refreshing = true;
			activity.appStorage.setDataStore(repo);
		}
		
		if((data != null) && (activity.appStorage != null) && (activity.appStorage.getDataStore() != null)){
			
			// Copies usesNewFormat into isFlagged and, when it is true, records the user's
			// position in previousPlayer.
			if(isFlagged = data.usesNewFormat)
			{
				previousPlayer = data.getPlayerPosition(data.getUserId());	
					
			}
			
			// Stores the game as firstGame, which getPlayerSlot, saveLastMessage and
			// saveFinishedGame read later.
			activity.appStorage.getDataStore().firstGame =  data;
			
			final JSONObject params = new JSONObject();
			
			try{
				
				
				params.put("gid", data.gameId);
				params.put("noboarddes", "1");
				params.put("ver", GameConstants.defaultScoreText);
				params.put("device", "AP");
				
				// A local game always sends player position "1"; otherwise the user's real
				// position is sent.
				if(local)
					params.put("pid",  "1");
				else
					params.put("pid", data.getPlayerPosition(data.getUserId()));
			
				String endpoint;
				// Inactive games authenticate with the session user's id, session key and player
				// extra. Active games send the stored user name and password, plus showGameOver
				// for the new format. Each branch sets its own endpoint and fallback requestUrl.
				if(!data.isActive()){
					
					params.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
					params.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
					params.put("userkey", data.getPlayerExtra(SessionManager.getInstance(activity).getUser().getUserId()));
					
					requestUrl = "https://api.wordgame.example/fbgame/engine/mob_gamefeed_v11.php?ver=IPH_4_0";
					endpoint = ServerApi.ApiAction.GAME_FEED_FB.getEndpoint();
				}
				else{
					if(data.usesNewFormat){
						params.put("showGameOver", "1");
					}
					params.put("authuser", activity.prefs.getUserName());
					params.put("authsecret", activity.prefs.getUserPwd());
				
					requestUrl = "https://email.wordgame.example/new/gamefeed?ver=IPH_4_0";
					endpoint = ServerApi.ApiAction.GAME_FEED_LEX_COM.getEndpoint();
				}
			
				// Final copies so that the anonymous callback can reach the game and this
				// instance.
				final GameData game = data;
				
				final GameData2 gs = this;
				
				ServerApi.getInstance(activity).request(endpoint, params, new ServerApi.ApiCallback()
				{
					@Override
					public void onResult(boolean ok, JSONObject obj)
					{
						 try
						 {
							// retry directly up to three times if the request failed
							if(!ok){
								int attempt = 0;
								do{
									obj = HttpClient.post(false, gs.requestUrl, params);
									attempt++;
								}while(attempt < 3 && obj == null);
							}
							
							if(obj != null){
								
								// A non-empty "check" field signals a server error: its "message"
								// goes to errorMessage and loaded is set to false.
								if(obj.optString("check").equalsIgnoreCase("")){
									
									gs.parseGameJson(obj);
									
									// currentGame must be assigned before updateTurnState, which
									// reads it.
									currentGame = game;
									
									updateTurnState(false);
								}
								else{
									gs.loaded = false;
									gs.errorMessage = obj.optString("message");
								}
								 
							}
							else
							{
								gs.loaded = false;
							}
						 }
						 catch(Exception e)
						 {
							 MainActivity.logException(e);
						 }
						 finally
						 {
							 
							 // Runs whether parsing succeeded, failed or threw, so the caller is
							 // always released.
							 gs.requestUrl = null;
							 if(callback != null)
								 callback.onComplete();
							 
						 }
						
					}
				});
				
			}
			catch(Exception e){
				// Reached if building the parameters or starting the request throws; the callback
				// still runs, so the caller does not wait forever.
				MainActivity.logException(e);
				if(callback != null)
					callback.onComplete();
			}
		}
	}
	
	public interface CompletionListener{
		
		public void onComplete();
	}

	/**
	 * Throws NumberFormatException if a parsed game string put a non-numeric value in moveNumber.
	 */
	public int getMoveNumber(){
		return Integer.parseInt(moveNumber);
	}
	public String getDictionary() {
		return dictionary;
	}
	
	/**
	 * Any dictionary other than FR, TWL or IT, including an empty one, maps to "UK". A null
	 * dictionary throws.
	 */
	public String getLocaleCode() {
		if(dictionary.equalsIgnoreCase("FR"))
			return "FR";
		else if(dictionary.equalsIgnoreCase("TWL"))
			return "US";
		else if(dictionary.equalsIgnoreCase("IT"))
			return "IT";
		else
			return "UK";
	}
	
	/**
	 * Returns the id for the slot chosen by getPlayerSlot; slot "1" and any unmatched value give
	 * player1Id.
	 */
	public String getCurrentPlayerId(){
		 String id = player1Id;
		 
		 switch(getPlayerSlot()){
		 
		 case "2":
			 id = player2Id;
			 break;
			 
		 case "3":
			 id = player3Id;
			 break;
			 
		 case "4":
			 id = player4Id;
			 break;
		 }
		 
		 return id;
	 }
	/**
	 * Returns the slot of the highest-scoring player who is not the user. Slots 3 and 4 count only
	 * when their ids are non-empty, and empty scores are skipped. Because the comparison is <=, a
	 * later slot wins a tie: if the user is player 1 and the scores are 10, 25 and 25, slot 2 is
	 * chosen first and slot 3 then replaces it. The result stays "1" when no other slot scores at
	 * least 0, and a parse error logs and returns the slot reached so far.
	 */
	public String getPlayerSlot(){
		
		String pos = "1";
		
		try{
			int playerCount = 2;
			
			if(player3Id != null && player3Id.length() > 0)
				playerCount++;
			
			if(player4Id != null && player4Id.length() > 0)
				playerCount++;
			
			int maxScore = 0;
			
			for(int  i =1; i<= playerCount; i++){
			
				if(activity.appStorage.getDataStore().firstGame.getMyPlayerNumber() != i){
					if((i == 1) && (player1Score != null && player1Score.length() > 0) && maxScore <= Integer.parseInt(player1Score)){
						pos = "1";
						maxScore = Integer.parseInt(player1Score);
					
					}
					else if((i == 2) && (player2Score != null && player2Score.length() > 0) && maxScore <= Integer.parseInt(player2Score)){
						pos = "2";
						maxScore = Integer.parseInt(player2Score);
						
					
					}
					else if((i == 3) && (player3Score != null && player3Score.length() > 0) && maxScore <= Integer.parseInt(player3Score)){
						pos = "3";
						maxScore = Integer.parseInt(player3Score);
					
					}
					else if((i == 4) && (player4Score != null && player4Score.length() > 0) && maxScore <= Integer.parseInt(player4Score)){
						pos = "4";
						maxScore = Integer.parseInt(player4Score);
					
					}
					
				
				}
			
				
				
			}
			
		}
		catch(Exception e){
			MainActivity.logException(e);
		}
		
		return pos;
	}
	
	/**
	 * Checks only slots 1 and 2, and excludes the session user by an exact, case-sensitive match
	 * on the user id.
	 */
	public Vector<String>getOpponentEmails(){
		Vector<String> oppEmails = new Vector<String>();
		
		if(player1Email != null && player1Email.length() > 0 && !player1Email.equals(SessionManager.getInstance(activity).getUser().getUserId())){
			oppEmails.add(player1Email);
		}
		
		if(player2Email != null && player2Email.length() > 0 && !player2Email.equals(SessionManager.getInstance(activity).getUser().getUserId())){
			oppEmails.add(player2Email);
		}
		
		return oppEmails;
	}
	
	/**
	 * A currentTurnPid of "1", or any value other than "2", "3" or "4", gives player1Id. A null
	 * currentTurnPid throws from the switch.
	 */
	public String getCurrentTurnPlayer(){
		String player = player1Id;
		
		switch(currentTurnPid){
		case "2":
			player = player2Id;
			break;
			
		case "3":
			
			player = player3Id;
			break;
			
		case "4":
			
			player = player4Id;
			break;
		}
		
		return player;
	}
	
	/**
	 * Matches player against the emails of slots 1 and 2 only, ignoring case, and returns null
	 * when neither matches.
	 */
	public String getRackLength(String player){
		String rackLen = null;
		
		if(player.equalsIgnoreCase(player1Email))
			rackLen = player1RackLength;
		else if(player.equalsIgnoreCase(player2Email))
			rackLen =  player2RackLength;
		
		return rackLen;
	
	}
	
	public String getScoreForSlot(String slot){
		
		String score = null;
		
		if(slot.equalsIgnoreCase("1"))
			score = player1Score;
		else if(slot.equalsIgnoreCase("2"))
			score =  player2Score;
		else if(slot.equalsIgnoreCase("3"))
			score =  player3Score;
		else if(slot.equalsIgnoreCase("4"))
			score =  player4Score;
		
		return score;
		
	}


	/**
	 * Worked values: FR gives (int) 102.4 = 102, IT gives 120, and every other dictionary gives
	 * (int) 89.6 = 89. A null dictionary throws.
	 */
	public int getFontSize(){
		if(dictionary.equalsIgnoreCase("FR"))
			return (int) (0.8f * 128);
		else if(dictionary.equalsIgnoreCase("IT"))
			return 120;
		else
			return (int) (0.7f * 128);
		
		
	}
	

	/**
	 * Gives "-1" when winner is empty or matches no id. The ids are checked in slot order,
	 * ignoring case, so the first matching slot wins. winner must not be null.
	 */
	public String getWinnerSlot(){
    	
    	return winner.length() == 0 ? "-1" : winner.equalsIgnoreCase(player1Id) ? "1" : winner.equalsIgnoreCase(player2Id) ? "2" : winner.equalsIgnoreCase(player3Id) ? "3" : winner.equalsIgnoreCase(player4Id) ? "4" : "-1";
    	
    }
	/**
	 * Reads the form written by toGameString. The indexes are: 0 board, 1 ids, 2 scores, 3 rack
	 * lengths, 4 dictionary, 5 status, 6 currentTurnPid, 7 tiles in bag, 8 myTurn, 9 myRack, 10
	 * last word, 11 last player, 12 last points, 13 loaded, 14 currentTurn, 15 last type, 16
	 * extraData, 17 chatData, then optionally 18 lastMoveTiles and 19 moveNumber. split drops
	 * trailing empty fields, and fewer than 18 fields throws ArrayIndexOutOfBoundsException.
	 */
	public void parseGameString(String inputStr){
		
		reset();
		final String[] samArray = inputStr.split("~");

	    messages = null;

		final String[] boardArray = samArray[0].split("\\|");
		
		// An empty board part, as toGameString writes when there are no tiles, splits to a single
		// empty cell, which becomes "empty". A trailing "|" adds no cell, so "A|B|" gives two
		// tiles.
		if(boardArray[0].equals(""))
			boardArray[0] = "empty";
		
		boardTiles = new Vector<String>();
		
		for(int i = 0; i<boardArray.length; i++){
			
			boardTiles.addElement(boardArray[i]);
		}
		
	    // These fields are not carried in the string form, so they are cleared rather than left
	    // over from an earlier parse.
	    gameId = null;
	    dictionary = samArray[4];
	    status = samArray[5];
	    gameType = null;
	    winner = null;
	    tilesInBag = samArray[7];
	    String[] playerArray = samArray[1].split(",");
	    player1Id = playerArray[0];
	    // toGameString writes a null player2Id as the text "null", so it is turned back into null
	    // here.
	    player2Id  = playerArray[1].equalsIgnoreCase("null") ? null : playerArray[1];
	    player1Status = null;
	    player2Status = null;
	    currentTurn = samArray[14];
	    player1Email = null;
	    player2Email = null;
	    playerArray = samArray[2].split(",");
	    player1Score  = playerArray[0];
	    player2Score = playerArray[1];
	    playerArray = samArray[3].split(",");
	    player1RackLength = playerArray[0];
	    player2RackLength = playerArray[1];
	    myTurn = samArray[8].equalsIgnoreCase("y");
	    myRack = samArray[9];
	    extraData = samArray[16];
	    lastMoveWord = samArray[10];
	    lastMoveType = samArray[15];
	    lastMovePlayer = samArray[11];
	    lastMovePoints = samArray[12];
	    currentTurnPid = samArray[6];
		boardDescription = null;
		boardSquareValues = null;
		tileValues = null;
	    loaded = (samArray[13].equalsIgnoreCase("y") ? true : false);
		chatData = samArray[17];

		if(samArray.length >= 19)
			lastMoveTiles = samArray[18];
		
		if(samArray.length >= 20)
			moveNumber = samArray[19];
	}

	/**
	 * Returns loaded. With a null jObj nothing is reset and the previous loaded value is returned.
	 * A missing "boardnode" or "gameinfo" makes getJSONObject throw; the catch then sets loaded to
	 * false, and the fields filled before the throw are kept.
	 */
	public boolean parseGameJson(JSONObject jObj){
		
		
        if(jObj != null){
        	
        	reset();
        	
        	messages = new Vector<ChatMessage2>();
        	
        	try{
	        	JSONObject chatObj = jObj.optJSONObject("messages");
	        	// Recreated empty on every parse, replacing the shared list for all instances.
	        	pendingList = new Vector<String>();
				if(chatObj != null){
		        	
					int msgCount = chatObj.optInt("cnt");
					
		        	
		        	for(int i =0; i<msgCount; i++){
		        		
		        		// Messages are read from the keys "m1" through "m" plus the count. For
		        		// example, cnt 3 reads m1, m2 and m3, and an absent key becomes an empty
		        		// string.
		        		messages.add(new ChatMessage2(chatObj.optString("m"+(i+1))));
		        		
		        	}
	        	}
				
				// With no messages the turn counts as over at once; otherwise updateTurnState
				// decides.
				if(messages.size() == 0)
					turnOver = true;
	        	
	        	JSONObject movesObj = jObj.optJSONObject("movesnode");
	        	
	        	if(movesObj != null){
	        		moveCount = movesObj.optInt("cnt");
	        		
	        		if(moveCount > 0){
	        			moves = new Vector<CsvRecord>();
	        		
		        		for(int i=1; i<=moveCount; i++){
		        			
		        			moves.add(new CsvRecord(movesObj.optString("x"+i)));
		        			
		        		}
		        		
	        		}
	        	}
	        	
	        	JSONObject boardObj = jObj.getJSONObject("boardnode");
	        	
	        	if(boardObj != null){
	        		
	        		boardTiles = new Vector<String>();
	        		
	        		final String[] boardArray = boardObj.getString("nodeval").split("\\|");
	        		
	        		for(int i = 0; i<boardArray.length; i++){
	        			
	        			boardTiles.addElement(boardArray[i]);
	        		}
	        			
	        		lastMoveTiles = boardObj.getString("lastmovetiles");
	        	}
	        	
	        	JSONObject gameDataObj = jObj.getJSONObject("gameinfo");
	        	
	        	
	        	
	        		// optString returns "" for absent keys, so players that are not present show
	        		// up as empty strings rather than null. The length checks in getPlayerSlot and
	        		// getWinnerSlot rely on this.
	        		player1Email = gameDataObj.optString("p1email");
	        		player2Email = gameDataObj.optString("p2email");
	        		player3Email = gameDataObj.optString("p3email");
	        		player4Email = gameDataObj.optString("p4email");
		    	    player1Id = gameDataObj.optString("p1");
		    		player2Id  = gameDataObj.optString("p2");
		    		player3Id = gameDataObj.optString("p3");
		    		player4Id  = gameDataObj.optString("p4");
		    		player1Status = gameDataObj.optString("p1status");
	    		    player2Status = gameDataObj.optString("p2status");
	    		    player3Status = gameDataObj.optString("p3status");
	    		    player4Status = gameDataObj.optString("p4status");
	    		    
		    	    player1Score  = gameDataObj.optString("p1score");
		    	    player2Score = gameDataObj.optString("p2score");
		    	    player3Score  = gameDataObj.optString("p3score");
		    	    player4Score = gameDataObj.optString("p4score");
		    	    
		    	    player1RackLength =  gameDataObj.optString("p1racklen");
		    	    player2RackLength = gameDataObj.optString("p2racklen");
		    	    player3RackLength =  gameDataObj.optString("p3racklen");
		    	    player4RackLength = gameDataObj.optString("p4racklen");		    	    
		    	    
		    	    player1Rack  = gameDataObj.optString("p1rack");
		    	    player2Rack = gameDataObj.optString("p2rack");
		    	    player3Rack  = gameDataObj.optString("p3rack");
		    	    player4Rack = gameDataObj.optString("p4rack");		    	    
		    	    
		    	    gameId = gameDataObj.optString("gameid");
		    	    dictionary = gameDataObj.optString("dictionary");
		    	    status = gameDataObj.optString("status");
		    	    gameType = gameDataObj.optString("gametype");
		    	    winner = gameDataObj.optString("winner");
		    	    currentTurnPid = gameDataObj.optString("currentturnpid");
		    	    tilesInBag = gameDataObj.optString("tilesinbag");
		    	    currentTurn = gameDataObj.optString("currentturn");
		    	    myTurn = gameDataObj.optString("myturn").equalsIgnoreCase("y");
		    	    myRack = gameDataObj.optString("myrack");
		    	    lastMoveWord = gameDataObj.optString("lastmoveword");
		    	    lastMoveType = gameDataObj.optString("lastmovetype");
		    	    lastMovePlayer = gameDataObj.optString("lastmoveplayer");
		    	    lastMovePoints = gameDataObj.optString("lastmovepoints");
		    		boardDescription =  gameDataObj.optString("boarddes");
		    		boardSquareValues = gameDataObj.optString("bdsqval");
		    		tileValues = gameDataObj.optString("tilevalues");
		    	    // Chat counts as disabled only when the status is exactly "n,n", ignoring
		    	    // case.
		    	    chatDisabled = gameDataObj.optString("chatStatus").equalsIgnoreCase("n,n");
		    	    lastUpdate = gameDataObj.optString("lastupdate");
		    	    
		    	    // Expects "year-month-day hour:minute:second"; the month has 1 subtracted
		    	    // because GregorianCalendar months start at 0. A value without a
		    	    // space-separated time part throws and ends the parse as not loaded.
		    	    if(!lastUpdate.equalsIgnoreCase("")){
		    	    
		    	    	String[] dateTimeStr = lastUpdate.split(" ");
		    	    	
		    	    	String[] dateStr = dateTimeStr[0].split("-");
		    	    	String[] timeStr = dateTimeStr[1].split(":");
		    	    
		    	    	lastUpdateMillis = new GregorianCalendar(Integer.parseInt(dateStr[0]), Integer.parseInt(dateStr[1])-1, Integer.parseInt(dateStr[2]), Integer.parseInt(timeStr[0]), Integer.parseInt(timeStr[1]), Integer.parseInt(timeStr[2])).getTime().getTime(); 
		    	    			    	    	
		    	    }

		    	    
		    	    resignedUser = gameDataObj.optString("resigned_user");
		    	 	winnerPid = gameDataObj.optString("winnerpid");
		    	 	// p1 and p2 carry the players' names; the ids are the p*email fields.
		    	 	player1Name = player1Id;
		    	 	player2Name = player2Id;
		    	 	// The opponent's rack is whichever of the slot 1 and slot 2 racks is not equal
		    	 	// to myRack; slot 2 is chosen when myRack equals the slot 1 rack.
		    	 	opponentRack = myRack.equalsIgnoreCase(player1Rack) ? player2Rack : player1Rack;
		    	 	// A non-empty resigned user gives RESIGN. Otherwise a last move of type "p"
		    	 	// worth "0" points gives ZERO_SCORE_MOVES, and anything else gives NORMAL.
		    	 	endReason = resignedUser.length() > 0 ? GameConstants.GameEndReason.RESIGN.getValue()
		    	 			: lastMoveType.equalsIgnoreCase("p") && lastMovePoints.equals("0") ? GameConstants.GameEndReason.ZERO_SCORE_MOVES.getValue()
		    	 			: GameConstants.GameEndReason.NORMAL.getValue();
	        	
	        	loaded = true;
        	}
        	catch(Exception e){
        		loaded = false;
        		MainActivity.logException(e);
        	}
        
        }
        
        return loaded;
	}
	
	/**
	 * Clears only the fields listed here. Player data, moves and loaded stay until the next parse
	 * overwrites them. The shared pendingList is emptied and then dropped, so any other holder of
	 * the same list also sees it empty.
	 */
	public void reset(){
		messages = null;
		boardTiles = null;
		extraData = null;
		chatData = null;
		gameUrl = null;
		gameTag = null;
		dictionary = null;
		lastMoveTiles = null;
		
		moveNumber = "0";
		
		if(pendingList != null)
			pendingList.clear();
		
		pendingList = null;
		
	}
	
	/**
	 * Writes the fields in the order that parseGameString reads them. Every tile is followed by
	 * "|", and null fields appear as "null". For example, tiles A and B with ids x and null start
	 * as "A|B|~x,null~".
	 */
	public String toGameString(){
				
		StringBuilder oneStr = new StringBuilder();
		
		for(int i = 0; boardTiles != null && i< boardTiles.size(); i++){
			oneStr.append(boardTiles.elementAt(i));
			oneStr.append("|");
		}
		
		oneStr.append("~");
		oneStr.append(player1Id);
		oneStr.append(",");
		oneStr.append(player2Id);
		oneStr.append("~");
		oneStr.append(player1Score);
		oneStr.append(",");
		oneStr.append(player2Score);
	    oneStr.append("~");
	    oneStr.append(player1RackLength);
	    oneStr.append(",");
	    oneStr.append(player2RackLength);
	    oneStr.append("~");
	    oneStr.append(dictionary);
	    oneStr.append("~");
	    oneStr.append(status);
	    oneStr.append("~");
	    oneStr.append(currentTurnPid);
	    oneStr.append("~");
	    oneStr.append(tilesInBag);
	    oneStr.append("~");
	    oneStr.append(myTurn ? "y" : "n");
	    oneStr.append("~");
	    oneStr.append(myRack);
	    oneStr.append("~");
	    oneStr.append(lastMoveWord);
	    oneStr.append("~");
	    oneStr.append(lastMovePlayer);
	    oneStr.append("~");
	    oneStr.append(lastMovePoints);
	    oneStr.append("~");
	    oneStr.append(!loaded ? "n" : "y");
	    oneStr.append("~");
	    oneStr.append(currentTurn);
	    oneStr.append("~");
	    oneStr.append(lastMoveType);
	    oneStr.append("~");
	    oneStr.append(extraData);
	    oneStr.append("~");
	    oneStr.append(chatData);
	    oneStr.append("~");
	    oneStr.append(lastMoveTiles);
	    oneStr.append("~");
	    oneStr.append(moveNumber);
	    
        return oneStr.toString();
	}
	
	/**
	 * Acts only when status is "F", ignoring case, and overwrites isFlagged with that result. The
	 * move texts are loaded only when dmObj's "cnt" is above zero. A missing or non-numeric cnt
	 * throws and is logged. The finished history, keyed by the user's position in firstGame, is
	 * handed to setAdsController.
	 */
	public void saveFinishedGame(JSONObject dmObj, JSONObject hpObj){
        
        try{
        	
        	isFlagged = status != null && status.equalsIgnoreCase("F");
        	
        	GameData dataObj = activity.appStorage.getDataStore().firstGame; 
        	
        	final String key = dataObj.getPlayerPosition( dataObj.getUserId() );
        	
        	if(isFlagged){
     	     
    			GameHistory data = new GameHistory();
				
			     if(Integer.parseInt( dmObj.optString("cnt")) > 0)
					data.loadMoveTexts(hpObj);
			
				data.loadMoves(dmObj);
				
				data.buildTurns(boardTiles);
			
				data.setPlayerKey(key);
				
				activity.appStorage.setAdsController(data);
				
        	}
			         	     
        }
        catch(Exception e){
        	MainActivity.logException(e);
        }
	       
	}
	
	public void setMoveNumber(int moveNo){
		moveNumber = ""+moveNo;
	}
	
	/**
	 * With hasValidMoves true, the game is marked visible and the turn is over. If the newest
	 * message came from another player, the stored mid is brought up to the current count,
	 * creating the record when none exists. With false, turnOver becomes false only when the
	 * newest message came from another player and no record exists or its mid differs. Example:
	 * with 5 messages, a stored mid of 4 and the last message from the opponent, the result is
	 * false; after a call with true stores 5, it becomes true.
	 */
	public void updateTurnState(boolean hasValidMoves){
	
		try{
			
			if(messages.size() > 0){
				
				if(chatPrefs == null){
					chatPrefs = activity.getSharedPreferences("chat_msg_preferences", Context.MODE_PRIVATE);
				}
				
				if(hasValidMoves){
					turnOver = true;
					
					currentGame.visible = true;
					
					// Compares the sender's position exactly, case-sensitively, with the user's
					// position in currentGame.
					if(!messages.get(messages.size()-1).getSenderPid().equals(currentGame.getPlayerPosition(currentGame.getUserId()))){
						
						JSONObject obj = null;
						
						if(chatPrefs.contains(gameId)){
							final String msgStatus = chatPrefs.getString(gameId, null);
							if(msgStatus != null)
								obj = new JSONObject(msgStatus);
						}
						
						if(obj != null && obj.length() > 0){
							if(obj.getInt("mid") != messages.size()){
								obj.put("mid", messages.size());
								saveChatState(true, obj, false);
							}
						}
						else
							saveChatState(true, null, true);
					
					
					}
				}
				
				else{
				
					if(!messages.get(messages.size()-1).getSenderPid().equals(currentGame.getPlayerPosition(currentGame.getUserId()))){
						
						JSONObject obj = null;
						
						if(chatPrefs.contains(gameId)){
							final String msgStatus = chatPrefs.getString(gameId, null);
							if(msgStatus != null)
								obj = new JSONObject(msgStatus);
							
						}
						
						if(obj != null && obj.length() > 0){
							if(obj.getInt("mid") != messages.size()){
								
								turnOver = false;
								
							}
							else{
								
								turnOver = true;
								
							}
							
						}
						else
							turnOver = false;
						
					}
					else{
						
						turnOver = true;
						
					}
			
				}
			}
			else
				turnOver = true;
		}
		catch(Exception e){
			MainActivity.logException(e);
		}
	}
}
