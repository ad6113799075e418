/*
 * Adds to BasePasing a data field holding the parsed CityListModel list, read and written through
 * accessors.
 */
package com.android.pasing;

import com.android.modle.CityListModel;

import java.util.List;

/**
 * 城市列表解析
 */
public class CityListParsing extends BasePasing {
	private List<CityListModel>	data;

	public List<CityListModel> getData() {
		return data;
	}

	public void setData(List<CityListModel> data) {
		this.data = data;
	}
	
}
