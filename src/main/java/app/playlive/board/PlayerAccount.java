package app.playlive.board;

/**
 * One player of a live game, as the server lists it in lxls.players. Every value is kept as the
 * server's text; the score, clock and rack change on each move.
 */
public class PlayerAccount {
	private String guid;
	private String lexId;
	private String fbId;
	private String name;
	private String id;
	private String currentScore;
	private String rackLength;
	private String status;
	private String timeLeft;
	private String currentRack;
	private String avatar;

	public PlayerAccount(String guid, String lexcomId, String fbId, String name, String pid, String currentScore,
			String rackLen, String status, String timeLeft, String currentRack, String avatarUrl) {
		this.guid = guid;
		this.lexId = lexcomId;
		this.fbId = fbId;
		this.name = name;
		this.id = pid;
		this.currentScore = currentScore;
		this.rackLength = rackLen;
		this.status = status;
		this.timeLeft = timeLeft;
		this.currentRack = currentRack;
		this.avatar = avatarUrl;
	}

	public String getGuid()			{ return guid; }
	public String getUserId()		{ return guid; }
	public String getLexId()		{ return lexId; }
	public String getFbId()			{ return fbId; }
	public String getName()			{ return name; }
	public String getId()			{ return id; }
	public String getScore()		{ return currentScore; }
	public String getTileCount()	{ return rackLength; }
	public String getTimeLeft()		{ return timeLeft; }
	public String getTimeRemaining(){ return timeLeft; }
	public String getCurrentRack()	{ return currentRack; }
	public String getRack()			{ return currentRack; }
	public String getRackLetters()	{ return currentRack; }

	/**
	 * The avatar is the index of one of GameConstants.tileDrawables; anything else shows the
	 * first one (no photo).
	 */
	public int getAvatarIndex() {
		try {
			return Integer.parseInt(avatar);
		} catch (Exception e) {
			return 0;
		}
	}

	public int getAvatarId()		{ return getAvatarIndex(); }

	public void setCurrentScore(String currentScore)	{ this.currentScore = currentScore; }
	public void setTimeLeft(String timeLeft)			{ this.timeLeft = timeLeft; }
	public void setCurrentRack(String currentRack)		{ this.currentRack = currentRack; }
}
