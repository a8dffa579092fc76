/*
 * Holds what one incoming game notification carries. That is the flags for the invite, load,
 * ticket and word-of-day cases, the ids passed in, and a GameData parsed from the game JSON when
 * one is supplied.
 */
package app.game2;

import org.json.JSONObject;

public class GameInfo
{
	public boolean loaded = false;
	public boolean invited = false;
	public boolean hasWordOfDay = false;
	public boolean pending = false;
	public boolean hasTicket = false;
	public GameData game = null;
	public String  gameId = null;
	public boolean enterprise = false;
	public String  wordOfDayData = null;
	public String  ticketId = null;
	
	/**
	 * Expects a games object and a useruid string. On any parse failure the trace is printed and
	 * game keeps its previous value.
	 */
	private void parseGameJson(String rawData)
	{
		try
		{
			JSONObject result = new JSONObject(rawData);
			game = new GameData( result.getJSONObject("games"), result.getString("useruid"), enterprise, false); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setInvite(String gameId, String type, String gameData)
	{
		this.invited = true;
		this.gameId = gameId;
		// Set before parsing because the GameData constructor receives it; only "E", in any letter
		// case, counts as enterprise.
		this.enterprise = type.equalsIgnoreCase("E") ? true : false; 
		
		parseGameJson(gameData);
	}
	
	public void setLoaded(String gameId)
	{
		this.loaded = true;
		this.gameId = gameId;
	}
	
	public void setLoadedWithData(String gameId, String type, String gameData)
	{
		this.loaded = true;
		this.gameId = gameId;
		this.enterprise = type.equalsIgnoreCase("E") ? true : false; 
		
		parseGameJson(gameData);
	}
	
	public void setRemoved(String userUid)
	{
		this.hasTicket = true;
		this.ticketId = userUid;
	}
	
	/**
	 * Stores the uid as wordOfDayData and sets hasWordOfDay; setRemoved does the same with
	 * ticketId and hasTicket.
	 */
	public void setEndedBy(String userUid)
	{
		this.hasWordOfDay = true;		
		this.wordOfDayData = userUid;
	}
}
