/*
 * Extends BasePasing with data as a list of PicAndVedioModle entries for the returned pictures.
 */
package com.android.pasing;

import com.android.modle.PicAndVedioModle;

import java.util.List;

/**
 * 图片解析
 */
public class PicAndVedioPasing extends BasePasing {
	private List<PicAndVedioModle> data;

	public List<PicAndVedioModle> getData() {
		return data;
	}

	public void setData(List<PicAndVedioModle> data) {
		this.data = data;
	}
}
