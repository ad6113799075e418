/*
 * Extends BasePasing so that data carries the notice list as OfficialMessageModle entries, read
 * through getData.
 */
package com.android.pasing;

import com.android.modle.OfficialMessageModle;

import java.util.List;

/**
 * 通知列表解析
 */
public class OfficialMessagePasing extends BasePasing {
	private List<OfficialMessageModle> data;

	public List<OfficialMessageModle> getData() {
		return data;
	}

	public void setData(List<OfficialMessageModle> data) {
		this.data = data;
	}
	
}
