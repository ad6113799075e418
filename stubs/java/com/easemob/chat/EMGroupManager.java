// Stand-in for the Easemob IM SDK (com.easemob.chat.EMGroupManager): group names from EMChatManager's state.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** A copy of the group names; throws when nobody is logged in. */
	public List<String> getGroupsFromServer() throws EaseMobException {
		synchronized (EMChatManager.class) {
			if (EMChatManager.getInstance().getCurrentUser() == null) {
				throw new EaseMobException("not logged in");
			}
			return new ArrayList<String>(EMChatManager.groups);
		}
	}
}
