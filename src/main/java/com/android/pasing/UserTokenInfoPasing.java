/*
 * Extends BasePasing with one UserTokenInfoModle as data, holding the returned user information.
 */
package com.android.pasing;

import com.android.modle.UserTokenInfoModle;

/**
 * 用户信息解析
 */
public class UserTokenInfoPasing extends BasePasing {
	private UserTokenInfoModle data;

	public UserTokenInfoModle getData() {
		return data;
	}

	public void setData(UserTokenInfoModle data) {
		this.data = data;
	}
	
}
