/*
 * Wraps an InComingZoneModle, with its balance and income list, as the data of BasePasing.
 */
package com.android.pasing;

import com.android.modle.InComingZoneModle;

/**
 * 收入专区解析
 */
public class InComingAccountPasing extends BasePasing {
	private InComingZoneModle data;

	public InComingZoneModle getData() {
		return data;
	}

	public void setData(InComingZoneModle data) {
		this.data = data;
	}
	
	
}
