// Stand-in for the Easemob IM SDK (com.easemob.chat.EMMessageListener): told of each text a peer delivers to the logged-in user.
package com.easemob.chat;

public interface EMMessageListener {
	/** Runs on the thread that delivered the message. */
	void onMessage(EMMessage message);
}
