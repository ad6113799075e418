/*
 * Adds to BasePasing a single AllClassInfoModle as data, for one course's details.
 */
package com.android.pasing;

import com.android.modle.AllClassInfoModle;

/**
 * 课程详情解析
 */
public class ClassDetailsPasing extends BasePasing {
	private AllClassInfoModle data;

	public AllClassInfoModle getData() {
		return data;
	}

	public void setData(AllClassInfoModle data) {
		this.data = data;
	}
	
	
}
