// Stand-in for the Easemob IM SDK (com.easemob.chat.EMChatManager): the IM session, with the stand-in's in-memory state.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	// In-memory state of the IM service, shared by the managers of this package.
	/** Contact user names by owner user name. */
	static final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
	/** Group names. */
	static final List<String> groups = new ArrayList<String>();
	private static String currentUser;
	/** Text messages of every conversation, oldest first. */
	private static final List<EMMessage> messages = new ArrayList<EMMessage>();
	private static final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Answers on a background thread: onSuccess when user and password are both non-empty, else onError. */
	public void login(final String user, final String password, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (user == null || user.length() == 0 || password == null || password.length() == 0) {
					callBack.onError(-1, "invalid user or password");
					return;
				}
				synchronized (EMChatManager.class) {
					currentUser = user;
				}
				callBack.onSuccess();
			}
		}, "EMChatManager-login").start();
	}

	public void logout() {
		synchronized (EMChatManager.class) {
			currentUser = null;
		}
	}

	/** The logged-in user name, or null. */
	public String getCurrentUser() {
		synchronized (EMChatManager.class) {
			return currentUser;
		}
	}

	/** Records a text from the logged-in user to the peer and returns it. */
	public EMMessage sendTextMessage(String to, String text) {
		synchronized (EMChatManager.class) {
			EMMessage message = new EMMessage(currentUser, to, text, true);
			messages.add(message);
			return message;
		}
	}

	/** The peer's side (tests): records a text from the peer to the logged-in user, then tells the listeners. */
	public EMMessage deliverTextMessage(String from, String text) {
		EMMessage message;
		synchronized (EMChatManager.class) {
			message = new EMMessage(from, currentUser, text, false);
			messages.add(message);
		}
		for (EMMessageListener listener : listeners) {
			listener.onMessage(message);
		}
		return message;
	}

	/** The logged-in user's messages with the peer, oldest first. */
	public List<EMMessage> getConversation(String peer) {
		List<EMMessage> list = new ArrayList<EMMessage>();
		synchronized (EMChatManager.class) {
			for (EMMessage m : messages) {
				String me = m.isSent() ? m.getFrom() : m.getTo();
				String other = m.isSent() ? m.getTo() : m.getFrom();
				if (same(me, currentUser) && same(other, peer)) {
					list.add(m);
				}
			}
		}
		return list;
	}

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
