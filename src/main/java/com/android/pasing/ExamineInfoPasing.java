/*
 * Adds to BasePasing one ExamineInfoModle as data, holding the review and verification
 * information.
 */
package com.android.pasing;

import com.android.modle.ExamineInfoModle;

/**
 * 审核认证信息解析
 */
public class ExamineInfoPasing extends BasePasing {
	private ExamineInfoModle data;

	public ExamineInfoModle getData() {
		return data;
	}

	public void setData(ExamineInfoModle data) {
		this.data = data;
	}

	
}
