/*
 * Plain holder that links a player's symbol, email, score and chat flag to a GameData; the second
 * constructor fills defaults for a single active, already loaded entry.
 */
package app.game2;

public class GameRequest {

	public String symbol = null;
	public boolean active = false;
	public String email = null;
	public boolean hasChat = false;
	public String score = "0";
	public String name = null;
	public boolean loaded = false;
	public GameData game = null;
	
	public GameRequest(String symbol, boolean active, String email, boolean hasChat, String score, String name, GameData data) {
		this.symbol = symbol;
		this.active = active;
		this.email = email;
		this.hasChat = hasChat;
		this.score = score;
		this.name = name;
		
		this.game = data;
		
		loaded = false;
		
		
	}
	
	/**
	 * Uses symbol "X", score "0", no email and no chat, and marks the entry active and loaded.
	 */
	public GameRequest(String name, GameData data) {
		this.symbol = "X";
		this.active = true;
		this.email = null;
		this.hasChat = false;
		this.score = "0";
		this.name = name;
		this.loaded = true;
		this.game = data;
		
	}
	
}
