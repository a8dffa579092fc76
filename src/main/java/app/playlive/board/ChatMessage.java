package app.playlive.board;

/**
 * One chat line of a live game, as the server sends it in "chat" and "gamechat": the sender's
 * pid, the time it was sent and the text.
 */
public class ChatMessage {
	public String senderId;
	public String time;
	public String text;

	public ChatMessage(String sender, String time, String msg) {
		this.senderId = sender;
		this.time = time;
		this.text = msg;
	}
}
