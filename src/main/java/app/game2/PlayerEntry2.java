/*
 * Holds one player's id, name, extra info and avatar code, a numeric string defaulting to "16" and
 * clamped when read as an index.
 */
package app.game2;

import app.common.GameConstants;

public class PlayerEntry2 {
	private String playerId;
	private String playerName;
	private String extraInfo; 
	private String avatarCode = "16";

	public int getAvatarIndex() { 
		// Non-numeric codes throw here; values past the last tileDrawables index clamp to it, and
		// negatives become 16.
		int avatarId = Integer.parseInt(avatarCode);
		if (avatarId > GameConstants.tileDrawables.length - 1) {
			avatarId = GameConstants.tileDrawables.length - 1; 
		} else if (avatarId < 0) {
			avatarId = 16;
		}
		return avatarId; 
	}
	public String getExtraInfo() {
		return new String(extraInfo);
	}
	public String getId() {
		return new String(playerId);
	}
	public String getName() { 
		return new String(playerName);
	}
	public void setAvatarCode(String code) {
		// Ignoring these keeps the previous code.
		if (code == null || code.equalsIgnoreCase("") || code.equalsIgnoreCase("null"))
			return;

		avatarCode = code;
	}
	
	public void setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
	}

	public PlayerEntry2(String player_id, String player_name, String extra) {
		playerId = player_id;
		playerName = player_name;
		extraInfo = extra;
	}

}
