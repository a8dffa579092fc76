/*
 * Holds one chat message and treats a body wrapped in "**" with at least three "_" parts as an
 * image name. setBody strips the stars, then either adds a "_blur" suffix or, when
 * GameConstants.isAutoTileOn is true, appends the name to the shared GameData2.pendingList at
 * once. markUnblurred later removes the suffix and appends the name to that list. A message is
 * built from four separate values or from one string whose fields are joined by "~!~".
 */
package app.game2;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.GameConstants;

public class ChatMessage2 {
	private String id = "";
	private String time = "";
	private String senderPid = "";
	private String body = "" ;
	public boolean marked = false ;
	public boolean pendingBlur = true ;
	
	public String currentTimestamp() {
		final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm ");
		return sdf.format(new Date());
	}
	
	public ChatMessage2( String msgId , String time , String senderPId, String msg ) {
		setId(new String(msgId));
		
		if(time == null || time.length() == 0) {
			setTime(currentTimestamp());
		}else {
			setTime(new String(time));
		}
		
		setSenderPid(new String(senderPId));
		// setBody calls split on its argument, so a null body is handled here: the message becomes
		// unmarked with an empty body.
		if(msg != null ) {
			setBody(msg) ;
		}
		else {
			marked = false;
			body ="" ;
		}
	}
	
	public ChatMessage2(String msg) {
		// Needs exactly four fields in id, time, sender, body order; any other count leaves every
		// field at its empty default.
		String[] lines = msg.split("~!~");
		if ( lines.length == 4 ) {
			setId(new String(lines[0]));
			setTime(new String(lines[1]));
			setSenderPid(new String(lines[2]));
			setBody(new String(lines[3]));
		}
	}
	

	public String getBody() {
		return body;
	}
	
	public String getSenderPid() {
		return senderPid;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTime() {
		return time;
	}
	
	/**
	 * Example: "a_b_c_blur.jpg" becomes "a_b_c.jpg" and is appended to GameData2.pendingList; a
	 * second call appends the same name again.
	 */
	public void markUnblurred() {
		body = body.replace("_blur","");
		GameData2.pendingList.add(body) ;
		
	}

	public void setBody(String img_name) {
		String[] bodyParts = img_name.split("_") ;

		// image bodies are wrapped in "**" and hold at least three "_"-separated parts
		if(bodyParts.length >= 3 && img_name.startsWith("**") && img_name.endsWith("**") ) {	
			img_name = img_name.replace("*","") ;
			body =  img_name ;
			if(GameConstants.isAutoTileOn == false) {
				//append _blur in body
				body = body.replace(".jpg","") ;
				body += "_blur.jpg" ;
				pendingBlur = true ;
			}else {
				GameData2.pendingList.add(body) ;
				pendingBlur = false ;
			}
			marked = true ;
			
		}else {
			marked = false ;
			body = img_name ;
		}
	}

	public void setSenderPid(String from) {
		if(from != null) {
			senderPid = from;
		}
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	@Override
	public String toString() {
		String msg = "";
		msg = "MSG ID::" + getId() + "\n";
		msg += "MSG TIME::" + getTime() + "\n";
		msg += "MSG BY PID::" + getSenderPid() + "\n";
		msg += "MSG::" + getBody() + "\n";
		return msg;
	}
}
