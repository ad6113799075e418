/*
 * Holds one chat contact's username, the only value UserDao stores.
 */
package com.android.chat;

/**
 * 环信联系人
 */
public class User {
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
