/*
 * Holds one game's state: game ID, whose turn it is, the last move and its time, tiles left, and
 * the player list with the indexes of the user (ownPid) and one opponent (oppPid). Instances come
 * from a JSON game entry, parsed by parseProperty for active games or parseArchiveProperty for
 * archived ones, or are set up locally by the copy constructor or setGlGameProperty, which put the
 * user at index 0 and the opponent at index 1. Parsing catches every exception and records success
 * in __isOk. The private __ply field is scratch that the parse and lookup loops share.
 */
package com.mirenor.models;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.json.JSONObject;

public class GLGameProperty{
	public String __gid = "0";
	public String __turnUid = null;
	/**
	 * Epoch milliseconds of the last move in the device's default time zone, derived from
	 * __lastMoveTime.
	 */
	public long __millisecondes = 0;
	public int oppPid = 0;
	/**
	 * Starts at -1 so that getOwn can tell the index has not been resolved yet.
	 */
	public int ownPid = -1;
	public Vector<GLPlayerDetails> __players = new Vector<GLPlayerDetails>();
	public String __lastMove = null;
	public String __lastMoveTime = null;
	public boolean __isMyTurn = false;
	public boolean __isOk = false;
	private String __Uid = null;
	
	private boolean emailGame = true;
	public String ltype = null;
	public boolean __canForceWin = false;
	public boolean __canNudge = false;
	
	private GLPlayerDetails __ply = null;
	
	public boolean __isChalangeGame = false;
	public String __tilecount = "73";
	public boolean __isArchiveGame = false;
	

	/**
	 * Starts a fresh game with gp's players: it keeps gp's ID, user, game kind and nudge and
	 * force-win flags, but gives the turn to the user, clears the last move and stamps the current
	 * time. Each player is copied into a new GLPlayerDetails, and the avatar passes through
	 * getAvatar, so it is clamped: a stored 75 becomes 49.
	 */
	public GLGameProperty(GLGameProperty gp) {
		__Uid = gp.__Uid;
		emailGame = gp.emailGame;
		__gid=gp.__gid;
		__turnUid =  __Uid;
		__canForceWin = gp.__canForceWin;
		__canNudge = gp.__canNudge;
		__lastMove = "";
		Calendar now = Calendar.getInstance();		
		// Rebuilding the date from calendar fields drops the milliseconds, so the value is in
		// whole seconds, as it is when a lastupdate string is parsed.
		Date d = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
									now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)).getTime();
		__millisecondes = d.getTime();
		// Fields are joined without zero padding and the 0-based Calendar month is raised by 1,
		// giving the Y-M-D h:m:s shape that the parsers split on space, dash and colon.
		__lastMoveTime = now.get(Calendar.YEAR)+"-"+(now.get(Calendar.MONTH)+1)+"-"+now.get(Calendar.DAY_OF_MONTH)
		+" "+now.get(Calendar.HOUR_OF_DAY)+":"+now.get(Calendar.MINUTE)+":"+now.get(Calendar.SECOND);
		__isMyTurn = true;
		__isChalangeGame = false;		
				
		for(int index = 0; index<gp.__players.size(); index++)
		{
			GLPlayerDetails ply = gp.__players.get(index);
			GLPlayerDetails ply1 = new GLPlayerDetails(ply.getUserID(), ply.getUserName(), ply.getGamePwd());
			ply1.setAvatar(Integer.toString(ply.getAvatar()));
			__players.add(ply1);
		}		
		// move the own player to the first position
		for(int i=0; i<__players.size(); i++){
			GLPlayerDetails __playerInfo = __players.get(i);
			// Swaps the user's entry into index 0 and stops at the first match, so that ownPid 0
			// and oppPid 1 below fit a two-player game; with no match the order stays as it was.
			if(__playerInfo.getUserID().equalsIgnoreCase(__Uid)){	
				if(i != 0){
					GLPlayerDetails t = __players.get(0);
					__players.set(0, __players.get(i));
					__players.set(i, t);
				}
				break;
			}
		}
		ownPid = 0;
		oppPid = 1;
		__isOk = true;
	}
	
	public GLGameProperty(String uid, boolean isEmailGame) {
		__Uid = uid;
		emailGame = isEmailGame;
	}

	public GLGameProperty(JSONObject data, String uid, boolean isEmailGame, boolean isArchive) {
		__Uid = uid;
		emailGame = isEmailGame;
		if(isArchive)
			parseArchiveProperty(data);
		else
			parseProperty(data);
	}

	public String get__Uid() {
		return __Uid;
	}

	public boolean isEmailGame() {
		return emailGame;
	}
	
	/**
	 * Sets up a two-player game: the user, with the given name, password and avatar, is inserted
	 * at index 0, and the opponent, with password X, at index 1. Entries already in __players are
	 * pushed up by the inserts.
	 */
	public void setGlGameProperty(String gid , String tname, String tpass , String tavtar, String ouid, String oname, String oavtar) {
		__turnUid = __Uid;
		__lastMove = "";
		__gid=gid;
		Calendar now = Calendar.getInstance();
		Date d = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
									now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)).getTime();
		__millisecondes = d.getTime();
		__lastMoveTime = now.get(Calendar.YEAR)+"-"+(now.get(Calendar.MONTH)+1)+"-"+now.get(Calendar.DAY_OF_MONTH)
		+" "+now.get(Calendar.HOUR_OF_DAY)+":"+now.get(Calendar.MINUTE)+":"+now.get(Calendar.SECOND);
		__isMyTurn = true;
		oppPid = 1; // position in the list
		ownPid = 0; // position in the list
		__players.add(0 ,new GLPlayerDetails(__Uid,tname,tpass));
		__players.get(0).setAvatar(tavtar);
		__players.add(1, new GLPlayerDetails(ouid,oname,"X"));
		__players.get(1).setAvatar(oavtar);
		__isOk = true;
		__isChalangeGame = false;
	}

	/**
	 * Any exception, such as a missing players object or a malformed player or time string, sets
	 * __isOk false and keeps the fields assigned before it.
	 */
	public void parseProperty(JSONObject data){
		try{
			__gid = data.optString("gameid");
			__turnUid = data.optString("turnuid");
			__canForceWin = data.optString("canforcewin").equalsIgnoreCase("y");
			__canNudge = data.optString("cannudge").equalsIgnoreCase("y");
			__lastMove = data.optString("lastmove");
			__lastMoveTime = data.optString("lastupdate");
			__tilecount = data.optString("tilesinbag");
			
			if(data.optString("gametype") != null && data.optString("gametype").equalsIgnoreCase("C"))
				__isChalangeGame = true;
			
			// lastupdate is read as Y-M-D h:m:s, and the month is lowered by 1 for
			// GregorianCalendar's 0-based months, so 3 becomes 2; a string with no space makes
			// tempdata[1] throw and the parse fails.
			if(!__lastMoveTime.equalsIgnoreCase("")){
				String[] tempdata = __lastMoveTime.split(" ");
				String[] timedateparam = tempdata[0].split("-");
				String[] timeparam = tempdata[1].split(":");
				tempdata = null;
				Date d = new GregorianCalendar(Integer.parseInt(timedateparam[0]), Integer.parseInt(timedateparam[1])-1, Integer.parseInt(timedateparam[2]),
									Integer.parseInt(timeparam[0]), Integer.parseInt(timeparam[1]), Integer.parseInt(timeparam[2])).getTime();
				__millisecondes = d.getTime();
				timedateparam = null;
			}
			
			JSONObject tempdata = data.optJSONObject("players");
			for(int i=0; i<tempdata.length(); i++){
				// Players are keyed 1 to n, and each value is uid,name,password split on commas; a
				// value with fewer than three parts throws.
				String[] __playerInfo = tempdata.getString(String.valueOf(i+1)).split(",");
				__players.add(new GLPlayerDetails(__playerInfo[0],__playerInfo[1],__playerInfo[2]));
				__playerInfo = null;
			}
			
			__isMyTurn = __turnUid.equals(__Uid);
			boolean __turnFlag = false;
			// Once the user's entry has been passed, the next player becomes the opponent if it is
			// the user's turn; otherwise the opponent is the player whose ID matches the turn.
			// Example: A (user), B, C with the turn on C gives ownPid 0 and oppPid 2; B, C, A
			// (user) with the turn on A leaves no later player, so oppPid keeps its default 0.
			for(int pt=0; pt<__players.size(); pt++){
				__ply = __players.get(pt);
				if(__ply.getUserID().equalsIgnoreCase(__Uid)){
					ownPid = pt;
					__turnFlag = true;
				} else {
					if((__turnFlag && __isMyTurn) || __ply.getUserID().equalsIgnoreCase(__turnUid)){
						oppPid = pt;
						break;
					}
				}
			}
			
			JSONObject avtardata = data.optJSONObject("avtar");
			if(avtardata != null){
				for(int pt=0; pt<__players.size(); pt++){
					__ply = __players.get(pt);
					// Every player needs a key in avtar, because getString throws for a missing ID
					// and that fails the whole parse.
					__ply.setAvatar(avtardata.getString(__ply.getUserID()));
				}
			}
			__isOk = true;
		} catch (Exception e){
			__isOk = false;
		}
	}
	
	
	/**
	 * Reads no turn, last move or nudge data; challenge marking and time parsing work as in
	 * parseProperty.
	 */
	public void parseArchiveProperty(JSONObject data){
		try{
			__gid = data.optString("gameid");
			__lastMoveTime = data.optString("lastupdate");
			__tilecount = data.optString("tilesinbag");
			
			if(data.optString("gametype").equalsIgnoreCase("C"))
				__isChalangeGame = true;
			
			if(!__lastMoveTime.equalsIgnoreCase("")){
				String[] tempdata = __lastMoveTime.split(" ");
				String[] timedateparam = tempdata[0].split("-");
				String[] timeparam = tempdata[1].split(":");
				tempdata = null;
				Date d = new GregorianCalendar(Integer.parseInt(timedateparam[0]), Integer.parseInt(timedateparam[1])-1, Integer.parseInt(timedateparam[2]),
									Integer.parseInt(timeparam[0]), Integer.parseInt(timeparam[1]), Integer.parseInt(timeparam[2])).getTime();
				__millisecondes = d.getTime();
				timedateparam = null;
			}
			
			JSONObject tempdata = data.optJSONObject("players");
			int pCount = tempdata.length();
			for(int i=0; i<pCount; i++){
				String[] __playerInfo = tempdata.getString(String.valueOf(i+1)).split(",");
				__players.add(new GLPlayerDetails(__playerInfo[0],__playerInfo[1],__playerInfo[2]));
				// The last matching entry wins; with no match ownPid stays -1.
				if(__playerInfo[0].equalsIgnoreCase(__Uid)){
					ownPid = i;
				}
			}
			
			// The opponent is the next player, wrapping to 0. Example: two players with the user
			// at 1 gives 2, which equals pCount, so 0; with no match, -1 + 1 gives 0.
			oppPid = ownPid+1;
			if(oppPid == pCount)
				oppPid = 0;
			
			JSONObject avtardata = data.optJSONObject("avtar");
			if(avtardata != null){
				for(int pt=0; pt<__players.size(); pt++){
					__ply = __players.get(pt);
					__ply.setAvatar(avtardata.getString(__ply.getUserID()));
				}
			}
			__isOk = true;
		} catch (Exception e){
			__isOk = false;
		}
	}

	/**
	 * Returns the 1-based position of an exact ID match as a string, for example "2" for index 1,
	 * or null.
	 */
	public String getMyPid(String uid){
		for(int i=0; i<__players.size(); i++){
			__ply = (GLPlayerDetails) __players.get(i);
			if(__ply.getUserID().equals(uid))
				return String.valueOf(i+1);
		}
		return null;
	}
	
	public String getMyGamePassword(String uid) {
		
		for(int i=0; i<__players.size(); i++){
			__ply = (GLPlayerDetails) __players.get(i);
			if(__ply.getUserID().equals(uid))
				return __ply.getGamePwd();
		}
		return null;
	}

	/**
	 * Unlike the getter, which stops at the first match, this sets the password on every player
	 * with that ID.
	 */
	public void setMyGamePassword(String uid, String pwd) {
		for(int i=0; i<__players.size(); i++){
			GLPlayerDetails __ply = (GLPlayerDetails) __players.get(i);
			if(__ply.getUserID().equals(uid))
				__ply.setGamePwd(pwd);
		}
	}

	/**
	 * Only ever clears __isMyTurn; when the flag is already false, it stays false.
	 */
	public void alterTurn(String oppname) {
		if(__isMyTurn)
			__isMyTurn = !__isMyTurn;
	}
	
	/**
	 * oppPid must be a valid index; after the two-argument constructor with no setup, __players is
	 * empty and get throws.
	 */
	public GLPlayerDetails getOpponent(){
		return __players.get(oppPid);
	}
	
	public GLPlayerDetails getOwn(){
		// Resolves ownPid on first use by exact ID match, the last match winning; with no match it
		// stays -1 and Vector.get throws ArrayIndexOutOfBoundsException.
		if(ownPid == -1)
			for(int i=0; i<__players.size(); i++){
				__ply = (GLPlayerDetails) __players.get(i);
				if(__ply.getUserID().equals(__Uid))
					ownPid = i;
			}
		return __players.get(ownPid);
	}
}
