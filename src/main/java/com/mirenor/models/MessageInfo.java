/*
 * Holds one chat message: its id, time, sender's player id and text. A message is built either
 * from one "~!~"-joined string or from separate values, and toString formats all four fields for
 * display.
 */
package com.mirenor.models;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageInfo {

	private String	__msgId		= null;
	private String	__msgTime	= null;
	private String	__msgByPid	= null;
	private String	__message	= null;

	/**
	 * Needs exactly four parts; any other count leaves all four fields null.
	 */
	public MessageInfo(String data) {
		String temp[] = data.split("~!~");
		if (temp.length == 4) {
			set__msgId(new String(temp[0]));
			set__msgTime(new String(temp[1]));
			set__msgByPid(new String(temp[2]));
			set__message(new String(temp[3]));
		}
	}

	public MessageInfo(String msgid, String msgTime, String msgbypid, String message) {
		set__msgId(new String(msgid));
		// A null or empty time is replaced with the current local time from getDate.
		if (msgTime != null && msgTime.length() != 0) {
			set__msgTime(new String(msgTime));
		}
		else {
			set__msgTime(getDate());
		}
		set__msgByPid(new String(msgbypid));
		set__message(new String(message));
	}

	public String get__msgId() {
		return __msgId;
	}

	public void set__msgId(String __msgId) {
		this.__msgId = __msgId;
	}

	public String get__msgTime() {
		return __msgTime;
	}

	public void set__msgTime(String __msgTime) {
		this.__msgTime = __msgTime;
	}

	public String get__msgByPid() {
		return __msgByPid;
	}

	public void set__msgByPid(String __msgByPid) {
		this.__msgByPid = __msgByPid;
	}

	public String get__message() {
		return __message;
	}

	public void set__message(String __message) {
		this.__message = __message;
	}

	public String getDate() {
		// The pattern gives day, short month name, two-digit year and 24-hour time, ending in a
		// space.
		Format formatter = new SimpleDateFormat("dd-MMM-yy HH:mm ");
		Date date = new Date();
		return formatter.format(date);
	}

	@Override
	public String toString() {
		String msg = "";
		msg += "MSG ID::" + get__msgId() + "\n";
		msg += "MSG TIME::" + get__msgTime() + "\n";
		msg += "MSG BY PID::" + get__msgByPid() + "\n";
		msg += "MSG::" + get__message() + "\n";
		return msg;
	}
}
