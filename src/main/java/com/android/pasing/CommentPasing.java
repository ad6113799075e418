/*
 * Extends BasePasing with data as a list of CommentModle entries, one per evaluation.
 */
package com.android.pasing;

import com.android.modle.CommentModle;

import java.util.List;

/**
 * 评价列表解析
 */
public class CommentPasing extends BasePasing {
	private List<CommentModle> data;

	public List<CommentModle> getData() {
		return data;
	}

	public void setData(List<CommentModle> data) {
		this.data = data;
	}
	
	
	
}
