/*
 * Holds what login, registration or a password change returns: the API access token, and the chat
 * account with its Base64-encoded password.
 */
package com.android.modle;

/**
 * 登录/注册/修改密码返回的用户令牌信息
 */
public class UserTokenInfoModle {
	private String accessToken;
	private String imAccount;// 环信账号
	private String imPassword;// 环信密码, Base64

	public String getAccessToken() {
		return accessToken;
	}

	public String getImAccount() {
		return imAccount;
	}

	public String getImPassword() {
		return imPassword;
	}

}
