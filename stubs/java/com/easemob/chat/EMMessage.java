// Stand-in for the Easemob IM SDK (com.easemob.chat.EMMessage): one text message of the stand-in's in-memory conversations.
package com.easemob.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;// epoch ms
	private final boolean sent;// true when the logged-in user sent it

	EMMessage(String from, String to, String text, boolean sent) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.sent = sent;
		this.msgTime = System.currentTimeMillis();
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isSent() {
		return sent;
	}
}
