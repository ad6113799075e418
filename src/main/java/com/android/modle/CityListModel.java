/*
 * Pairs a city name with its initial-letter key; both values can be set.
 */
package com.android.modle;

/**
 * 城市列表项
 */
public class CityListModel {
	private String city;
	private String key;// 首字母

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
