/*
 * Extends BasePasing with one ReservationDetailsModle as data, holding a course booking's details.
 */
package com.android.pasing;

import com.android.modle.ReservationDetailsModle;

/**
 * 课程预约详情解析
 */
public class ReservationDetailsPasing extends BasePasing {
	private ReservationDetailsModle data;

	public ReservationDetailsModle getData() {
		return data;
	}

	public void setData(ReservationDetailsModle data) {
		this.data = data;
	}
}
