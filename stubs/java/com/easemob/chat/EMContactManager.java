// Stand-in for the Easemob IM SDK (com.easemob.chat.EMContactManager): contacts of the logged-in user from EMChatManager's state.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** A copy of the logged-in user's contact names; throws when nobody is logged in. */
	public List<String> getContactUserNames() throws EaseMobException {
		synchronized (EMChatManager.class) {
			String user = EMChatManager.getInstance().getCurrentUser();
			if (user == null) {
				throw new EaseMobException("not logged in");
			}
			List<String> names = EMChatManager.contacts.get(user);
			return names == null ? new ArrayList<String>() : new ArrayList<String>(names);
		}
	}
}
