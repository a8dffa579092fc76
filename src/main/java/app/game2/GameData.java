/*
 * Holds one game's state for the local user: the players, four score strings, whose turn it is,
 * the next and previous positions and the last update time. It is filled from server JSON in one
 * of two layouts, chosen by the useNewFormat flag, or by startNewGame on an empty instance. It can
 * also be filled by copying another instance's players into a fresh game where the local user
 * moves first. Most lookups match players by id against userId and reuse the currentPlayer field
 * as scratch, so it holds whichever player the last loop touched.
 */
package app.game2;

import com.mirenor.Mirenor.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.json.JSONObject;

public class GameData {
	public int messageId;
	public String msgByPid;
	public String winnerUid="0";
	public String gameId="0";
	public String turnUid=null;
	public boolean canForceWin;
	public boolean canNudge;
	public long lastUpdateTime=0;
	public int nextPlayerIndex=0;
	/**
	 * Local user's position in players, or -1 until found; getCurrentPlayer resolves it lazily.
	 */
	public int playerIndex=-1;
	public Vector<PlayerEntry2> players = new Vector<PlayerEntry2>();
	public String scores[]={"0","0","0","0"};
	public ArrayList<String> remainingScores;
	public String lastMove=null;
	public String lastUpdate=null;
	public boolean isMyTurn=false;
	public boolean isLoaded=false;
	
	private String userId=null;
	private boolean isOwner=true;
	public String extraInfo=null;
	private PlayerEntry2 currentPlayer=null;

	public boolean isChallengeGame=false;
	public String tilesInBag = "73";
	public boolean usesNewFormat = false;
	private String scorePrefix="";
	private String scoreSuffix="";

	public String dictionary=null;
	public String title=null;
	public boolean visible=true;

	/**
	 * Set only by parseLocalJson; -1 means no previous player or that the previous player is the
	 * local user.
	 */
	private int previousPlayerIndex = -1;
	public int moveCount = 0;
	public int extraCount = 0;
	public String myScore = "";
	public boolean isFinished = false;
	public ArrayList<String> extraItems = new ArrayList<String>();

	public PlayerEntry2 getPreviousPlayer()
	{
		if(previousPlayerIndex == -1) return null;
		return players.get(previousPlayerIndex);
	}

	public String getPlayerExtra(String playerID)
	{
		for(int i=0;i<players.size();i++)
		{
			currentPlayer = players.get(i);
			if(currentPlayer.getId().equals(playerID)) return currentPlayer.getExtraInfo();
		}
		return null;
	}
	
	/**
	 * Returns the 1-based position as text, e.g. "3" for the third player, or null when no id
	 * matches exactly.
	 */
	public String getPlayerPosition(String playerID)
	{
		for(int i=0;i<players.size();i++)
		{
			currentPlayer = players.get(i);
			if(currentPlayer.getId().equals(playerID)) {String res = String.valueOf(i+1);return res;}
		}
		return null;
	}
	
	public int getNextPlayerNumber()
	{
		return nextPlayerIndex+1;
	}
	
	public PlayerEntry2 getNextPlayer()
	{
		return players.get(nextPlayerIndex);
	}
	
	public PlayerEntry2 getCurrentPlayer()
	{
		// Resolves the index by exact id match; with no break the last match wins, and if none
		// matches players.get(-1) throws.
		if(playerIndex==-1)
		{
			for(int i=0;i<players.size();i++)
			{
				currentPlayer = players.get(i);
				if(currentPlayer.getId().equals(userId)) playerIndex=i;
			}
		}
		return players.get(playerIndex);
	}
	public int getMyPlayerNumber()
	{
		return playerIndex+1;
	}
	
	/**
	 * Puts the local user's score first, then the others in player order, slash-separated. For
	 * three players, playerIndex 1 and scores 10, 20, 30, prefix is "20/" and suffix "/10/30",
	 * giving "20/10/30"; with playerIndex -1 it is "10/20/30".
	 */
	public String getScoreString()
	{
		scorePrefix = "";
		scoreSuffix = "";
		for(int i=0;i<players.size();i++)
		{					
			if(playerIndex==i)
				scorePrefix+=scores[i];
			else
				scoreSuffix+="/"+scores[i];

			if(i==3) break;
		}
		if(scorePrefix.length()>0)
			scorePrefix+="/";
		
		// Drops the suffix's leading slash, so at least one score outside playerIndex is needed.
		return scorePrefix+scoreSuffix.substring(1,scoreSuffix.length());
	}
	public String getUserId(){return userId;}
	public boolean isActive(){return isOwner;}
	
	public GameData(String userId, boolean isOwner)
	{
		this.userId = userId;
		this.isOwner = isOwner;
	}
	public GameData(JSONObject jObject, String userId, boolean isOwner, boolean useNewFormat)
	{
		this.userId = userId;
		this.isOwner = isOwner;
		this.usesNewFormat = useNewFormat;
		
		if(this.usesNewFormat)
			parseOnlineJson(jObject);
		else
			parseLocalJson(jObject);
	}
	public void parseOnlineJson(JSONObject jObject)
	{
		try
		{
				messageId = jObject.optInt("mid");
				msgByPid = jObject.optString("msgbypid");

				gameId = jObject.optString("gameid");
				lastUpdate = jObject.optString("lastupdate");
				tilesInBag = jObject.optString("tilesinbag");
				if(jObject.optString("gametype").equalsIgnoreCase("C"))
					isChallengeGame = true;

				// lastUpdate is read as "y-M-d H:m:s" in the default time zone, with the month
				// lowered by one because Calendar months start at 0; any parse error falls to the
				// catch.
				if(!lastUpdate.equalsIgnoreCase(""))
				{
					String t[] = lastUpdate.split(" ");
					String d[] = t[0].split("-");
					String tm[] = t[1].split(":");
					Calendar c;
					Date dt;
					c = new GregorianCalendar(Integer.parseInt(d[0]), Integer.parseInt(d[1])-1, Integer.parseInt(d[2]),Integer.parseInt(tm[0]),Integer.parseInt(tm[1]),Integer.parseInt(tm[2]));
					dt = c.getTime();
					lastUpdateTime = dt.getTime();
				}
				JSONObject players = jObject.optJSONObject("players");
				int plen = players.length();

				for(int i=0;i<plen;i++)
				{
					// Players are keyed "1" to n, each value "id,name,extra"; fewer than three
					// comma parts throws and aborts the parse.
					String pinfo = players.getString(String.valueOf(i+1));
					String p[] = pinfo.split(",");
					PlayerEntry2 pe = new PlayerEntry2(p[0],p[1],p[2]);
					this.players.add(pe);
				}

				for(int i=0;i<this.players.size();i++)
				{
					currentPlayer = this.players.get(i);
					if(currentPlayer.getId().equalsIgnoreCase(this.userId))
					{
						this.playerIndex = i;				
						break;
					}
				}

				// Next is the player after the local user, wrapping to 0; if the user was not
				// found, -1 + 1 also gives 0.
				nextPlayerIndex = playerIndex+1;
				if(nextPlayerIndex==plen) nextPlayerIndex=0;

				JSONObject avatars = jObject.optJSONObject("avtar");
				if(avatars != null)
				{
					for(int i=0;i<this.players.size();i++)
					{
						currentPlayer = this.players.get(i);
						// When avatars are present, every player id needs an entry, or getString
						// throws and isLoaded ends false.
						currentPlayer.setAvatarCode(avatars.getString(currentPlayer.getId()));				
					}
				}
				JSONObject finscore = jObject.optJSONObject("finscore");
				if (finscore != null && !finscore.equals("")){

					for(int i=1;i<=this.players.size();i++)
					{	    
						this.scores[i-1] = finscore.getString(""+i);
					}
				}
				// WINNER UID
				winnerUid = jObject.optString("winuid");
				// "null" or "-1" become the text "null", an empty value (what optString gives for
				// a missing key) becomes "0", and any other id is kept.
				if(!winnerUid.equalsIgnoreCase("null") && !winnerUid.equalsIgnoreCase("-1"))
				{
					if("".equals(winnerUid)) winnerUid="0";
				}
				else
					winnerUid="null";
				
				isLoaded = true;
				
		}
		catch (Exception e)
		{
			// Fields set before the failing step keep their new values; only isLoaded reports the
			// failure.
			isLoaded = false;
			MainActivity.logException(e);
		}
		
	}
	
	public void parseLocalJson(JSONObject jObject)
	{
		try
		{
			{
				messageId = jObject.optInt("mid");
				msgByPid = jObject.optString("msgbypid");
				dictionary = jObject.optString("dic");
				gameId = jObject.optString("gameid");
				turnUid = jObject.optString("turnuid");
				String flag = jObject.optString("canforcewin");
				canForceWin = flag.equalsIgnoreCase("y");
				flag = jObject.optString("cannudge");
				canNudge = flag.equalsIgnoreCase("y");
				lastMove = jObject.optString("lastmove");
				lastUpdate = jObject.optString("lastupdate");
				tilesInBag = jObject.optString("tilesinbag");
				if(jObject.optString("gametype")!=null && jObject.optString("gametype").equalsIgnoreCase("C"))
					isChallengeGame = true;



				if(!lastUpdate.equalsIgnoreCase(""))
				{
					String t[] = lastUpdate.split(" ");
					String d[] = t[0].split("-");
					String tm[] = t[1].split(":");
					Calendar c;
					Date dt;
					c = new GregorianCalendar(Integer.parseInt(d[0]), Integer.parseInt(d[1])-1, Integer.parseInt(d[2]),Integer.parseInt(tm[0]),Integer.parseInt(tm[1]),Integer.parseInt(tm[2]));
					dt = c.getTime();
					lastUpdateTime = dt.getTime();
				}
				JSONObject players = jObject.optJSONObject("players");
				int plen = players.length();
				for(int i=0;i<plen;i++)
				{
					String pinfo = players.getString(String.valueOf(i+1));
					String p[] = pinfo.split(",");
					PlayerEntry2 pe = new PlayerEntry2(p[0],p[1],p[2]);
					this.players.add(pe);
				}
				// Exact, case-sensitive match, unlike the case-insensitive playerIndex lookup
				// below.
				if(this.turnUid.equals(userId)) this.isMyTurn = true;
				else this.isMyTurn = false;
				for(int i=0;i<this.players.size();i++)
				{
					currentPlayer = this.players.get(i);
					if(currentPlayer.getId().equalsIgnoreCase(this.userId))
					{
						this.playerIndex = i;				
						break;
					}
				}
				// If the turn holder is the local user, next is the player after them, otherwise
				// the turn holder itself. With three players and the user at 0, turn at 0 gives 1
				// and turn at 2 gives 2. If turnUid matches nobody, next stays 0.
				nextPlayerIndex=0;
				for(int i=0;i<this.players.size();i++)
				{
					currentPlayer = this.players.get(i);
					if(currentPlayer.getId().equalsIgnoreCase(turnUid))
					{

						if(this.playerIndex==i) 
						{
							nextPlayerIndex = playerIndex+1;
							if(nextPlayerIndex==this.players.size()) nextPlayerIndex=0;
						}
						else nextPlayerIndex = i;
						break;					
					}
				}
				// With a last move recorded, previous is the player before the turn holder,
				// wrapping (turn at 0 of three gives 2), and becomes -1 when that is the local
				// user.
				if(lastMove.length()>0)
				{
					for(int i=0;i<this.players.size();i++)
					{
						currentPlayer = this.players.get(i);
						if(currentPlayer.getId().equalsIgnoreCase(turnUid))
						{
							previousPlayerIndex=i-1; 
							if(previousPlayerIndex==-1)
								previousPlayerIndex=this.players.size()-1;
							if(playerIndex==previousPlayerIndex)
								previousPlayerIndex = -1;
								
							break;					
						}
					}
				}

				JSONObject avatars = jObject.optJSONObject("avtar");
				if(avatars != null)
				{
					for(int i=0;i<this.players.size();i++)
					{
						currentPlayer = this.players.get(i);
						currentPlayer.setAvatarCode(avatars.getString(currentPlayer.getId()));				
					}
				}

				JSONObject score = jObject.optJSONObject("score");
				if (score != null && !score.equals("")){
					for(int i=1;i<=this.players.size();i++)
					{	    
						this.scores[i-1] = score.getString(""+i);
					}
				}
				winnerUid = jObject.optString("winuid");
				// Empty or "null" ids become "0"; unlike the online parser, "-1" is kept.
				if("".equals(winnerUid)||winnerUid==null||winnerUid.equalsIgnoreCase("null")) winnerUid="0";
				
				isLoaded = true;
			}
		}
		catch (Exception e)
		{
			isLoaded = false;
			MainActivity.logException(e);
		}
		
	}
	
	/**
	 * Expects an empty players list, since players are inserted at fixed positions; the local user
	 * takes slot 0 and the first turn.
	 */
	public void startNewGame(String title, String gameId, String player0name, String extra0, String avatar0, String player1ID, String player1name, String avatar1,String player2ID, String player2name, String player3ID, String player3name)
	{
		this.turnUid = userId;
		this.lastMove = "";
		this.gameId = gameId;
		Date dt;
		Calendar c = Calendar.getInstance();
		// Rebuilding the calendar from its fields zeroes the milliseconds, so lastUpdateTime
		// matches what the parsers derive from lastUpdate's whole seconds.
		c = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND));
		dt = c.getTime();
		lastUpdateTime = dt.getTime();
		// The layout the parsers read back, without zero padding.
		lastUpdate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":"+c.get(Calendar.SECOND);
		this.isMyTurn = true;
		nextPlayerIndex = 1;
		this.playerIndex = 0;
		PlayerEntry2 pe = new PlayerEntry2(userId,player0name,extra0);
		pe.setAvatarCode(avatar0);
		this.players.add(0, pe);

		pe = new PlayerEntry2(player1ID,player1name,"X");
		pe.setAvatarCode(avatar1);
		this.players.add(1, pe);

		// A third or fourth player is added only when both id and name are non-empty; they keep
		// the default avatar.
		if(player2ID!=null && player2ID.length()>0 && player2name!=null && player2name.length()>0)
		{
			pe = new PlayerEntry2(player2ID,player2name,"X");
			this.players.add(2, pe);
		}

		if(player3ID!=null && player3ID.length()>0 && player3name!=null && player3name.length()>0)
		{
			pe = new PlayerEntry2(player3ID,player3name,"X");
			this.players.add(3, pe);
		}
		isLoaded=true;
		this.isChallengeGame = false;
		
		if(title!=null) this.title = title;
	}

	public void setPlayerExtra(String playerId, String extra)
	{
		PlayerEntry2 player;
		for(int i=0;i<players.size();i++)
		{
			player = players.get(i);
			if(player.getId().equals(playerId))
				player.setExtraInfo(extra);
		}
	}
	
	public void setScore(int index, String scoreText)
	{
		scores[index]=scoreText;
	}

	/**
	 * Copies all four slots, then moves the local user's score into myScore and removes it from
	 * the list. With the user at index 1 and scores 5, 9, 0, 0, myScore is "9" and remainingScores
	 * is 5, 0, 0. If the user is not found, myScore is unchanged and all four remain.
	 */
	public void computeRemainingScores()
	{
		remainingScores = new ArrayList<String>();
		for(int i=0;i<scores.length;i++)
		{
			remainingScores.add(scores[i]);
		}
		
		for(int i=0;i<players.size();i++)
		{
			currentPlayer = players.get(i);
			if(currentPlayer.getId().equals(userId))
			{
				myScore = remainingScores.get(i);
				remainingScores.remove(i);
				break;
			}
		}
	}
	/**
	 * Starts a fresh game with the same players: turn and timestamp are reset, lastMove is empty
	 * and scores keep their default "0"s.
	 */
	public GameData(GameData gameData)
	{
		this.userId = gameData.userId;
		this.isOwner = gameData.isOwner;
		this.gameId = gameData.gameId;
		this.turnUid = this.userId;
		canForceWin = gameData.canForceWin;
		canNudge = gameData.canNudge;
		this.lastMove = "";
		Date dt;
		Calendar c = Calendar.getInstance();
		c = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND));
		dt = c.getTime();
		lastUpdateTime = dt.getTime();
		lastUpdate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":"+c.get(Calendar.SECOND);
		this.isMyTurn = true;
		this.isChallengeGame = false;

		for(int i=0;i<gameData.players.size();i++)
		{
			PlayerEntry2 player = gameData.players.get(i);
			PlayerEntry2 newPlayer = new PlayerEntry2(player.getId(), player.getName(), player.getExtraInfo());
			// Passing through getAvatarIndex gives the copy the clamped number, not the raw code.
			newPlayer.setAvatarCode(Integer.toString(player.getAvatarIndex()));
			players.add(newPlayer);
		}

		// Swaps the local user into slot 0 so the fixed indices 0 and 1 below hold; e.g. A, B, U
		// becomes U, B, A.
		for(int i=0;i<this.players.size();i++)
		{
			if(this.players.get(i).getId().equalsIgnoreCase(this.userId))
			{
				if(i!=0)
				{
					PlayerEntry2 temp = this.players.get(0);
					this.players.set(0,this.players.get(i));
					this.players.set(i, temp);
				}
				break;
			}
		}
		this.playerIndex = 0;
		this.nextPlayerIndex = 1;
		this.isLoaded=true;
	}
}
