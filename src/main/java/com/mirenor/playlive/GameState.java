/*
 * Holds the client-side model of one live word game and updates it from server JSON replies.
 * handleResponse reads each reply's action and check fields, folds game data into the public
 * fields through parseGameState and its helpers, and then calls the matching ChatSocketListener
 * callback so the caller can refresh. parseGameState reads the lxls object for players, turn,
 * scores, board tiles, status and chat. reset clears per-game state before a new, rematched or
 * joined game is parsed. Fields are changed in place, so readers see whatever the latest parsed
 * reply left.
 */
package com.mirenor.playlive;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.playlive.PlayLiveConnection.Action;

import app.playlive.board.ChatMessage;
import app.playlive.board.PlayerAccount;
import app.common.GameConstants;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameState {
	/**
	 * Static, so one list is shared by every GameState instance, and reset on any instance empties
	 * it for all of them.
	 */
	public static Vector<String> pendingKeys = new Vector<String>();
	
	private MainActivity activity = null;
	
	/**
	 * Appended by addChatMessage and emptied only by reset, so chat arrays parsed repeatedly
	 * without a reset accumulate duplicates.
	 */
	public Vector<ChatMessage> chatMessages = new Vector<>();	
	public boolean hasNewChat = false;
	public int unreadChatCount = 0;
	
	/**
	 * Filled by parseMoveTiles with fields 3, 1 and 2 of each comma-separated tile string, for
	 * example "p,7,8,A" becomes "A,7,8"; entries accumulate until reset.
	 */
	public Vector<String> moveTiles = new Vector<>();	
	
	public JSONArray moveTilesJson = null;

	public JSONArray wordsPlayedJson = null;

	public String gameId = null;
	public String dictionary = null;
	
	/**
	 * Numeric values are kept as the strings the server sent, with "0" until a reply supplies
	 * them.
	 */
	public String startTime = "0";
	public String lastUpdate = "0";
	public String duration = "0";
	public String gameStatus = "";
	public String gameType = null;
	
	public String winner = null;
	
	public String tilesInBag = "0";
	
	/**
	 * Set when a player's guid equals GameConstants.pendingTarget; every other player carrying a
	 * guid is written to opponentPlayerId, so with more than two such players the last one listed
	 * wins.
	 */
	public String myPlayerId = null;
	
	public String opponentPlayerId = null;
	
	public String lastMoveId = "0";
	
	public int waitTime = 0;
	
	public boolean pendingFlag = false; 
	
	public String secret = null;
	
	public String senderGuid = null;
	
	public String senderAvatar = null;
	
	public String senderName = null;
	
	public String liveGameDuration = null;
	
	public String currentTurn = null;
	
	public String increment = "0";
	
	public boolean isMyTurn = false;
	
	public boolean canPlay = true;
	
	public String firstMoveCoord = "";
	
	public String firstMoveWord = "";
	
	public String firstMovePlayerId = "";
	
	public String lastTurnScore = "0";
	
	public String pendingScore = "0";
	
	public String lastMoveCoords = null;
	
	public GameConstants.DictionaryState dictionaryType = GameConstants.DictionaryState.DIC_NULL;
	
	public String extraInfo = null;

	public String gameOverReason = null;

	/**
	 * Compared by name, case-insensitively, against the gameover_reason string; in this class only
	 * LIVETIMEOUTRESIGN is checked.
	 */
	public enum EndReason{
		NORMAL,
		RESIGN,
		LIVETIMEOUTRESIGN,
		OPPONENT_DISCONNECT,
		MAX3PASS,
		CONTINUOUSPASS,
		LIVETIMEOUTNOFIRSTMOVE
	}

	/**
	 * Keyed by pid; entries are created only from player objects that carry a guid, and later
	 * guid-less updates require the entry to exist.
	 */
	public HashMap<String, PlayerAccount> players = new HashMap<>();
	
	public GameState(MainActivity activity) {
		this.activity = activity;		
	}	
	
	/**
	 * Marks the game finished with "F"; when data lacks gameover_reason the previous reason is
	 * kept.
	 */
	private void handleGameDeleted(JSONObject data){
		try {
			gameStatus = "F";
			if(data != null && data.has("gameover_reason")){
				gameOverReason = data.optString("gameover_reason");
			}
			
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	/**
	 * Flattens the movetiles groups into moveTiles and records the board coordinates of the last
	 * group only, as comma-joined pairs; for a last group of "p,7,8,A" and "p,7,9,B",
	 * lastMoveCoords becomes "7,8,7,9".
	 */
	private void parseMoveTiles(JSONArray movetiles){
		try {
			if(movetiles != null){
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < movetiles.length(); i++) {
					JSONArray jarr = movetiles.getJSONArray(i);
					for (int j = 0; j < jarr.length(); j++) {
						String[] pts = jarr.getString(j).split(",");
						String s = pts[3]+","+pts[1]+","+pts[2];
						if (i == movetiles.length()-1) {
							if(sb.length() > 0){
								sb.append(",");
							}
							sb.append(pts[1]).append(",").append(pts[2]);
						}
						moveTiles.addElement(s);
					}
				}
				this.lastMoveCoords = sb.toString();
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}	
	
	/**
	 * The lxls game_status defaults to "f" when missing, so a reply without it is treated as
	 * finished and reparsed in full through parseGameState.
	 */
	private void handleResign(JSONObject data){
		try {
			if(data != null){
				JSONObject jsondat = data.optJSONObject("lxls");
				if(jsondat != null && !jsondat.optString("game_status", "f").equalsIgnoreCase("f")){
					// Game goes on: drop the resigned players and pick another opponent
					currentTurn = jsondat.optString("current_turn");
					isMyTurn = (currentTurn).equalsIgnoreCase(myPlayerId);
					
					JSONArray array = jsondat.optJSONArray("players");
					if(array != null){
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonPlayer = array.optJSONObject(i);
							if(jsonPlayer != null && jsonPlayer.has("pid")){
								String pid = jsonPlayer.optString("pid");
								players.remove(pid);
								// The replacement opponent is the first remaining key that is not
								// mine in HashMap iteration order, which is unspecified when
								// several remain.
								if(opponentPlayerId.equalsIgnoreCase(pid)){
									for (String s : players.keySet()){
										if(!s.equalsIgnoreCase(myPlayerId)){
											opponentPlayerId = s;
											break;
										}
									}
								}
							}
						}					
					}				
				} else {
					parseGameState(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matching ignores case, so "twl" gives "US"; every dictionary other than FR, TWL and IT maps
	 * to "UK".
	 */
	public String getCountryCode() {
		if (dictionary.equalsIgnoreCase("FR"))
			return "FR";
		else if (dictionary.equalsIgnoreCase("TWL"))
			return "US";
		else if (dictionary.equalsIgnoreCase("IT"))
			return "IT";
		else 
			return "UK";
	}
	
	/**
	 * Only messages flagged new and sent by someone other than myPlayerId raise the unread count,
	 * so echoes of your own chat never count as unread.
	 */
	public void addChatMessage(JSONObject data, boolean isNew){
		if(data != null){
			String sender = data.optString("sender");
			String time = data.optString("time");
			String msg = data.optString("msg");
			chatMessages.add(new ChatMessage(sender, time, msg));
			if(isNew && !sender.equalsIgnoreCase(myPlayerId)){
				unreadChatCount ++;
				hasNewChat = true;
			}
		}
	}
	
	/**
	 * Fields absent from lxls mostly keep their old values, but currentTurn, gameType and
	 * gameOverReason are overwritten with "" when their keys are missing.
	 */
	public void parseGameState(JSONObject data) {
		if(data != null) {
			try {
				waitTime = data.optInt("wait", 0);
				
				// Defaulting to null rather than "" lets callers tell an absent secret from an
				// empty one.
				secret = data.optString("secret", null);
				JSONObject sender = data.optJSONObject("sender");
				if (sender != null){
					senderGuid = sender.optString("guid");					
					senderName = sender.optString("name");
					senderAvatar = sender.optString("avtar");	
				}
				
				JSONObject livegame = data.optJSONObject("livegame");
				if(livegame != null){
					liveGameDuration = livegame.optString("duration");
				}
				
				JSONObject jsondat = data.optJSONObject("lxls");
				if (jsondat != null) {
					// Passing the current value as the default keeps the previous tile count when
					// the key is missing.
					tilesInBag = jsondat.optString("tilesinbag", tilesInBag);
					currentTurn = jsondat.optString("current_turn");
					
					if(jsondat.has("gid")){
						gameId = jsondat.optString("gid");
					}
					if (jsondat.has("dic")) {				
						dictionary = jsondat.optString("dic");
					}
					
					if (jsondat.has("starttime")) {
						startTime = jsondat.optString("starttime");	
					}

					if (jsondat.has("lastupdate")) {
						lastUpdate = jsondat.optString("lastupdate");
					}
					
					JSONObject livegameobj = jsondat.optJSONObject("livegame");
					if(livegameobj != null){
						if(livegameobj.has("duration")){
							duration = livegameobj.optString("duration");
						}
						
						if(livegameobj.has("increament")){
							increment = livegameobj.optString("increament");
						}
					}					

					lastMoveId = jsondat.optString("lastmoveid", lastMoveId);
					
					JSONArray array = jsondat.optJSONArray("players");
					if(array != null){
						for (int i = 0; i < array.length(); i++) {
							JSONObject player = array.optJSONObject(i);
							// A null guid marks a partial update for a player already in the map;
							// a guid means a full record that replaces the entry.
							String guest_id = player.optString("guid",null);
							String pid = player.optString("pid");
							String current_score = player.optString("current_score"); 
							String player_status = player.optString("status"); 
							String timeleft = player.optString("timeleft"); 
							String currentrack = player.optString("currentrack");
							if(guest_id != null) {
								String plyrname = player.optString("name");
								String racklen = player.optString("racklen");
								String avatarurl = player.optString("avtar");
								String lxCommunityUserId = player.optString("lexcom");
								String lxFacebookUserId = player.optString("fb");
								if(guest_id.equalsIgnoreCase(GameConstants.pendingTarget)) {
									myPlayerId = pid;
								} else {
									opponentPlayerId = pid;
								}
								players.put(pid, new PlayerAccount(guest_id, lxCommunityUserId, lxFacebookUserId, plyrname, pid, current_score, racklen, player_status, timeleft, currentrack, avatarurl));
							} else {
								// If the pid has no entry, get returns null and the resulting
								// exception jumps to the outer catch, leaving the rest of this
								// reply unparsed.
								players.get(pid).setCurrentScore(current_score);
								players.get(pid).setTimeLeft(timeleft);
								players.get(pid).setCurrentRack(currentrack);
							}
						}
					}					
					
					// optString returns "" rather than null for a missing current_turn, so this
					// comparison does not fail on that case.
					isMyTurn = (currentTurn).equalsIgnoreCase(myPlayerId);
					
					gameType = "";
					if(jsondat.has("gametype")){
						gameType = jsondat.optString("gametype");
					}
					
					JSONObject bdObj = jsondat.optJSONObject("boarddata");
					if (bdObj != null) {
						JSONArray wp = bdObj.optJSONArray("wordsplayed");
						if (wp != null) {
							// Only the last wordsplayed group is read; each string holds player
							// id, coordinate, score and word, in that order.
							JSONArray jarr = wp.optJSONArray(wp.length()-1);
							if(jarr != null){
		 						int score = 0;
		 						for (int i = 0; i < jarr.length(); i++) {
		 							String[] pts = jarr.optString(i).split(",");
		 							if (i == 0) {
		 								firstMoveCoord = pts[1];
		 								firstMovePlayerId = pts[0];
		 								firstMoveWord = pts[3];
		 							}
		 							// Scores of every word in the group are summed, e.g.
		 							// "p,H8,12,CAT" and "p,H9,5,AT" give a lastTurnScore of "17".
		 							score += Integer.parseInt(pts[2]);
		 						}
		 						lastTurnScore = ""+score;
		 					}
						}						

						moveTilesJson = bdObj.optJSONArray("movetiles");
						parseMoveTiles(moveTilesJson);
					}
					
					gameStatus = jsondat.optString("game_status", gameStatus);
					gameOverReason = jsondat.optString("gameover_reason");
					   					
					JSONArray warr = jsondat.optJSONArray("winner");
					if (warr != null && warr.length() > 0) {
						winner = warr.getString(0);
					}
						
					JSONArray chats = jsondat.optJSONArray("chat");
					if (chats != null) {
						for (int i = 0; i < chats.length(); i++) {
							// Only the newest message in the array may count as unread; earlier
							// ones are added as history.
							if(i == chats.length()-1){
								addChatMessage(chats.optJSONObject(i), true);
							}else{
								addChatMessage(chats.optJSONObject(i), false);
							}
						}
					}
				}	
			} catch (Exception e) {
				MainActivity.logException(e);
			}
		}
	}	
	
	/**
	 * Replies whose check is neither success nor failure change nothing; any exception is printed,
	 * and callbacks already made are not undone.
	 */
	public void handleResponse(JSONObject json, ChatSocketListener listener){
		try {
			if (json != null) {
				String action = json.optString("action");
				// Notifications are forwarded before the check field is looked at, so they reach
				// the listener whatever their status.
				if(action.equalsIgnoreCase(Action.GET_NOTIFICATION.getValue())) {
					if(listener != null){
						listener.send(json);
					}
				} else {
					if(json.optString("check").equalsIgnoreCase("success")) {
						JSONObject data = json.optJSONObject("data");
						if(action.equalsIgnoreCase(Action.LOGIN.getValue())) {
							
							JSONObject jsonobj = json.optJSONObject("settings");
							if(jsonobj != null){
								// The setting is parsed as an integer and divided by 60 with
								// integer division, so "600" gives 10 and "90" gives 1.
								int latest_version = Integer.parseInt(jsonobj.optString("nofirstmovedeleteduration", "0"))/60;
								activity.appStorage.loadAppVersionName(latest_version+"");
							}
							
							if(data != null){
								if(listener != null){
									listener.onRetry();					
								}
							}						
						} else if(action.equalsIgnoreCase(Action.START_NEW_GAME.getValue()) || action.equalsIgnoreCase(Action.GAMEFEED.getValue()) ||
								action.equalsIgnoreCase(Action.ACCEPT_REMATCH.getValue())) {
							// State is only reset here, so when the listener or data is null the
							// old fields stay cleared and nothing is parsed.
							reset();
							if(listener != null && data != null){
								waitTime = data.optInt("wait", 0);
								// A positive wait keeps the existing players map and parses on top
								// of it; otherwise players is cleared first so a fresh game
								// rebuilds it from scratch.
								if(waitTime > 0) {
									parseGameState(data);
									listener.onResume();
								} else {
									players.clear();
									parseGameState(data);
									listener.onToggle(true);				
								}
							}
						} else if(action.equalsIgnoreCase(Action.MOVE.getValue()) || action.equalsIgnoreCase(Action.PASS.getValue()) || 
								action.equalsIgnoreCase(Action.SWAP.getValue())){
							parseGameState(data);
							
							if(listener != null){
								// When the last word group starts with my id, my updated rack is
								// passed to onNotice; a missing entry in players would raise an
								// exception here.
								if(firstMovePlayerId.equalsIgnoreCase(myPlayerId)){
									PlayerAccount player = players.get(myPlayerId);
									listener.onNotice(player.getCurrentRack());
								}
								
								listener.onPause();
								listener.onHistory(moveTilesJson);
								
								if(gameStatus.equalsIgnoreCase("F")){									
									// After a timeout resignation won by me, the opponent's time
									// left is set to "0" before onClose.
									if(gameOverReason.equalsIgnoreCase(EndReason.LIVETIMEOUTRESIGN.name()) && winner != null && winner.equalsIgnoreCase(myPlayerId)){
										PlayerAccount opponentObj = players.get(opponentPlayerId);
										opponentObj.setTimeLeft("0");
									}
									listener.onClose();
								}
							}
						} else if(action.equalsIgnoreCase(Action.CANCEL_MATCH.getValue())){							
							if(listener != null){
								listener.onStart();
							}
						} else if(action.equalsIgnoreCase(Action.RESIGN.getValue())) {
							handleResign(data);
							if(listener != null){
								listener.onClose();
							}
						} else if(action.equalsIgnoreCase(Action.DELETE_GAME.getValue())) {
							handleGameDeleted(data);
							if(listener != null){
								listener.onClose();
							}
						} else if(action.equalsIgnoreCase(Action.CHAT.getValue())) {
							addChatMessage(data, true);
							if(listener != null){
								listener.onReady();
							}
						} else if(action.equalsIgnoreCase(Action.HOST_GAME.getValue())) {
							if(listener != null){
								listener.onConnecting();
							}
						} else if(action.equalsIgnoreCase(Action.GET_HOSTED_GAME.getValue()) || action.equalsIgnoreCase(Action.ADD_HOSTED_GAME.getValue())) {
							if(listener != null){
								JSONArray hostedgamearray = data.optJSONArray("hostedgames");
								listener.onRoomList(hostedgamearray);
							}
						} else if(action.equalsIgnoreCase(Action.JOIN_HOST_GAME.getValue())) {
							if(data != null && data.has("lxls")){
								reset();
								players.clear();
								parseGameState(data);
							
								if(listener != null){
									listener.onDisconnected();					
								}
							} else {
								if(listener != null){
									listener.onEvent(data);
								}
							}						
						} else if(action.equalsIgnoreCase(Action.DELETE_HOST_GAME.getValue())) {
							if(listener != null){
								String gameid = data.optString("gameid");
								listener.onStatus(gameid);
							}
						} else if(action.equalsIgnoreCase(Action.GET_STATS.getValue())) {
							if(listener != null){
								// These statistics actions read data from the reply itself as an
								// array or object, not from the data object fetched above.
								JSONArray jarray = json.optJSONArray("data");	
								listener.onBatch(jarray);
							}
						} else if(action.equalsIgnoreCase(Action.GET_TOP_BINGO.getValue())) {
							if(listener != null){
								JSONArray jarray = json.optJSONArray("data");	
								listener.onPost(jarray);
							}
						} else if(action.equalsIgnoreCase(Action.GET_H2H_STATS.getValue())) {
							if(listener != null){
								JSONObject jsonObj = json.optJSONObject("data");	
								listener.onAlert(jsonObj);
							}
						} else if(action.equalsIgnoreCase(Action.GET_CHANGE_RATING_Ck.getValue())) {
							if(listener != null){
								JSONArray jarray = json.optJSONArray("data");	
								listener.onList(jarray);
							}
						} else if (action.equalsIgnoreCase(Action.LEAVE_HOSTED_GAME.getValue())) {
							if(listener != null){
								listener.onResult(data);
							}
						}
					} else if(json.optString("check").equalsIgnoreCase("failure")) {
						// A failed term action is dropped without any callback.
						if(action.equalsIgnoreCase("term")){
							return;
						}
						String code = json.optString("extcode");
						String reason = json.optString("msg", null);	
						if(action.equalsIgnoreCase(Action.GET_H2H_STATS.getValue())){
							if(listener != null){
								listener.onAlert(null);
							}
						}else{
							if(listener != null) {
								listener.onUpdate(reason, code, true);
							}
						}
					}
				}
			} else
				if (listener != null) {
					// A null reply is reported as a failure with no reason or code.
					listener.onUpdate(null, null, true);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears turn, move, chat, secret and sender fields, but keeps gameId, dictionary, players,
	 * both player ids, gameStatus, winner, tilesInBag and the time fields; callers that need a
	 * fresh player list clear players themselves.
	 */
	public void reset(){	
		currentTurn = null;
		gameType = null;
		isMyTurn = false;
		canPlay = true;
		firstMoveCoord = "";
		firstMoveWord = "";
		firstMovePlayerId = "";
		lastTurnScore = "0";
		lastMoveId = "0";
		
		this.moveTilesJson = null;
		moveTiles.clear();					
		lastMoveCoords = null;
		
		chatMessages.clear();
		
		hasNewChat = false;
		unreadChatCount = 0;
		
		// pendingKeys is static, so this also empties it for every other GameState instance.
		pendingKeys.clear();
		
		secret = null;
		
		waitTime = 0;
		senderGuid = null;
		senderAvatar = null;
		senderName = null;
		liveGameDuration = null;
		gameOverReason = null;
	}
}
