/*
 * Exposes the Application through a static getInstance and initialises the global ImageLoader once
 * at start. For the process it holds the signed-in IM user's name, password, contact map and
 * verification status. logout signs out of EMChatManager and then clears all of them.
 */
package com.pelveno.application;

import android.app.Application;

import com.android.chat.User;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * 应用入口: image loader set-up, IM user data, 审核状态
 */
public class PelveNoApplication extends Application {
	/**
	 * Set in onCreate; null before the application object has been created.
	 */
	private static PelveNoApplication instance;
	// The IM fields are set on the EaseMob callback thread.
	private volatile String userName;
	private volatile String password;
	private volatile Map<String, User> contactList;
	/**
	 * getVertifyStatus maps null back to "", so a null passed to the setter still reads as "".
	 */
	private String vertifyStatus = "";// 教练审核状态, e.g. "已通过"

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static PelveNoApplication getInstance() {
		return instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * Never null; "" until set
	 */
	public String getVertifyStatus() {
		return vertifyStatus == null ? "" : vertifyStatus;
	}

	public void setVertifyStatus(String vertifyStatus) {
		this.vertifyStatus = vertifyStatus;
	}

	/**
	 * 退出登录: leaves the IM server and forgets the user
	 */
	public void logout() {
		// The fields are cleared only after this call returns; if it throws, they keep their
		// values.
		EMChatManager.getInstance().logout();
		userName = null;
		password = null;
		contactList = null;
		vertifyStatus = "";
	}

}
