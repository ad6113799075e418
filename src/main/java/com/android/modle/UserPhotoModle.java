/*
 * Holds a trainee who booked a group class: photo, nickname, and the chat account, which is the
 * value ChatAty expects in its imAccount extra.
 */
package com.android.modle;

import java.io.Serializable;

/**
 * 预约团课的学员
 */
public class UserPhotoModle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String photo;
	private String nickname;
	private String imAccount;// 环信账号

	public String getPhoto() {
		return photo;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImAccount() {
		return imAccount;
	}

}
