/*
 * Adds to BasePasing a data list of SpecialSkillModle entries, one per speciality in the returned
 * list.
 */
package com.android.pasing;

import com.android.modle.SpecialSkillModle;

import java.util.List;

/**
 * 专长列表解析
 */
public class SpecialSkillPasing extends BasePasing {
	private List<SpecialSkillModle> data;

	public List<SpecialSkillModle> getData() {
		return data;
	}

	public void setData(List<SpecialSkillModle> data) {
		this.data = data;
	}
	
	
}
