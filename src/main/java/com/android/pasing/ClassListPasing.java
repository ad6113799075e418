/*
 * Extends BasePasing so that data holds a list of AllClassContentModle entries for the course
 * list.
 */
package com.android.pasing;

import com.android.modle.AllClassContentModle;

import java.util.List;

/**
 * 课程列表解析
 */
public class ClassListPasing extends BasePasing {
	private List<AllClassContentModle> data;

	public List<AllClassContentModle> getData() {
		return data;
	}

	public void setData(List<AllClassContentModle> data) {
		this.data = data;
	}

	
}
