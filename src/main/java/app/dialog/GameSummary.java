/*
 * Turns one game JSON object into the fields a list row shows. Two shapes are read: a live game
 * carries a "live" object and has its host inside a "uid" object, while any other game has its
 * host fields at the top level. After the branch, the raw speed and dictionary codes become a
 * speed label and a country code, and the host is put at the front of players. Any exception is
 * logged, so fields read before the failure keep their values and the rest keep their defaults.
 * The second constructor gives an empty summary that is not open, and only duration and ply count
 * can be set on it afterwards.
 */
package app.dialog;

import com.mirenor.Mirenor.MainActivity;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.game2.PlayerEntry2;

/**
 * Holds the attributes of one listed game.
 */
public class GameSummary {
	private String userType 			= null;
	private int	increment				= 0;
	private String gameReqId			= null;
	private String userGuid				= null;
	private String speed				= null;
	private String dictionary			= null;
	private String country				= null;
	public	int	avatarId				= 0;
	private String brag					= null;
	private String username				= null;
	private int	rating					= 0;
	/**
	 * Set by the constructor, not from JSON; rows use it to decide whether the note is decoded and
	 * how the avatar is loaded.
	 */
	private boolean isOpen				= true;
	private String ratingTitle			= null;
	private String extraInfo			= "";
	private int plyCount				= 0;
	public Vector<PlayerEntry2> players 	= new Vector<PlayerEntry2>();
	public Vector<PlayerEntry2> joinedPlayers = new Vector<PlayerEntry2>();
	private boolean isLive				= false;
	/**
	 * Held as text; rows parse it as an integer for live games.
	 */
	private String duration				= "0";
	
	
	/**
	 * Builds the summary from a game json object.
	 * @param obj
	 * @param isOpen
	 */
	public GameSummary(JSONObject obj, boolean isOpen)
	{
		this.isOpen = isOpen;
		parse(obj);			
	}
	
	// get game properties
	public String getSpeed() 			{return speed;			}
	public String getUserType() 		{return userType;		}
	public String getGameReqId() 		{return gameReqId;		}
	public String getBrag()				{return brag;			}
	public int getRating()				{return rating;			}	
	public int getIncrement()			{return increment;		}
	public String getCountry()			{return country;		}
	public String getUsername()			{return username;		}
	public boolean isOpen()				{return isOpen;			}
	public int getPlyCount()			{return plyCount;		}
	public boolean isLive()				{return isLive;			}
	public String getDuration()			{return duration;		}
	public String getGuid()				{return userGuid;		}
	
	/**
	 * "f" gives Fast and "m" gives Medium, in either case; every other value, the empty string
	 * included, gives Slow.
	 */
	private String toSpeedLabel(String speed)
	{
		if (speed.equalsIgnoreCase("f"))
			return "Fast";
		
		if (speed.equalsIgnoreCase("m"))
			return "Medium";

		return "Slow";
	}
	
	/**
	 * "sow" gives UK, "twl" gives US and "fr" gives FR; any other dictionary code, the empty
	 * string included, gives IT.
	 */
	private String toCountryCode(String dict)
	{
		if (dict.equalsIgnoreCase("sow"))
			return "UK";
			
		if (dict.equalsIgnoreCase("twl"))
			return "US";
		
		if (dict.equalsIgnoreCase("fr"))
			return "FR";
		
		return "IT";
	}
	
	/**
	 * The bands are 200 points wide: 1450 gives Amateur, 2399 gives Champion, 2400 and above give
	 * Grandmaster, and anything up to 1199, negatives included, gives Newbie.
	 */
	private String toRatingTitle(int ratingVal)
	{
		if (ratingVal <= 1199)
			return "Newbie";
			
		if (ratingVal >= 1200 && ratingVal <= 1399)
			return "Beginner";
			
		if (ratingVal >= 1400 && ratingVal <= 1599)
			return "Amateur";
			
		if (ratingVal >= 1600 && ratingVal <= 1799)
			return "Professional";
			
		if (ratingVal >= 1800 && ratingVal <= 1999)
			return "Gifted";
		
		if (ratingVal >= 2000 && ratingVal <= 2199)
			return "Genius";
			
		if (ratingVal >= 2200 && ratingVal <= 2399)
			return "Champion";
			
		return "Grandmaster";
	}

	public void parse(JSONObject obj)
	{
		try {
			// The presence of a "live" object is what selects the live shape.
			JSONObject gameObj = obj.optJSONObject("live");
			JSONObject userObj = null;
			if(gameObj != null) { // for live games
				isLive = true;
				duration = gameObj.optString("duration", "0");				
				userObj = obj.optJSONObject("uid");
				// If "uid" is missing or isn't an object, guid, name and type stay null and
				// avatarId stays 0.
				if(userObj != null) {
					userGuid = userObj.optString("guid");
					avatarId = userObj.optInt("avtar");
					username = userObj.optString("name");
					userType = userObj.optString("usrtype");
				}
				dictionary = obj.optString("dic");
				rating = obj.optInt("rating");
				
				// The increment is read only for live games, under the key as it is spelled here.
				if(gameObj.has("increament"))
					increment = gameObj.optInt("increament");
			}
			else
			{
				userGuid = obj.optString("uid");
				dictionary = obj.optString("dictionary");
				avatarId = obj.optInt("avtar");
				username = obj.optString("username");
				rating = obj.optInt("rating");
				// Only non-live games get a rating title.
				ratingTitle = toRatingTitle(rating);
			}
			
			if(obj.has("numplys"))
				plyCount = obj.optInt("numplys");
			
			JSONArray players = obj.optJSONArray("jndplys");
			// The joined players are replaced only when the array has entries. Entries that aren't
			// objects are skipped, missing guid and name become "", and a missing avatar becomes
			// "16".
			if(players != null && players.length() > 0) {
				joinedPlayers.clear();
				for(int i=0; i<players.length(); i++) {
					JSONObject jndPlayer = players.optJSONObject(i);
					if(jndPlayer != null) {
						PlayerEntry2 pe = new PlayerEntry2(jndPlayer.optString("guid", ""),
								jndPlayer.optString("name", ""), "X");
						pe.setAvatarCode(jndPlayer.optString("avtar", "16"));
						joinedPlayers.add(pe);
					}
				}
			}
			
			gameReqId = obj.optString("gamereqid");
			speed = obj.optString("speed");
			// optString returns "" for an absent key, so speed and dictionary are never null at
			// this point: a missing speed becomes "Slow" and a missing dictionary becomes "IT".
			brag = obj.optString("brag");
					
			if (speed != null)
				speed = toSpeedLabel(speed);
					
			if (dictionary != null)
			{
				country = toCountryCode(dictionary);
			}
			
			// The host is inserted at index 0 with avatarId as text. players is never cleared, so
			// every call to parse adds another entry at the front.
			PlayerEntry2 user = new PlayerEntry2(userGuid, username, "X");
			this.players.add(0, user);
			this.players.get(0).setAvatarCode(avatarId+"");
		}
		catch(Exception ex)
		{
			MainActivity.logException(ex);
		}
	}
	
	public void setDuration(String duration_m) {
		duration = duration_m;
	}
	
	public void setPlyCount(int n) {
		plyCount = n;
	}	
		
	/**
	 * Creates an empty summary that is not open.
	 * @param isLive
	 */
	public GameSummary(boolean isLive)
	{
		this.isLive = isLive;
		this.isOpen = false;
	}
}
