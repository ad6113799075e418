/*
 * Adds to BasePasing one PrivateEducationModle as data, carrying the verification status and
 * detail list together.
 */
package com.android.pasing;

import com.android.modle.PrivateEducationModle;

/**
 * 私教专区统一解析
 */
public class PrivateEducationPasing extends BasePasing {
	private PrivateEducationModle data;

	public PrivateEducationModle getData() {
		return data;
	}

	public void setData(PrivateEducationModle data) {
		this.data = data;
	}
	
}
