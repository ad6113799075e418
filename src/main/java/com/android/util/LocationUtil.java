/*
 * Owns one location client: the constructor registers the listener, and startLocation and
 * stopLocation control when fixes arrive. getCityInfo and getLaAndLo turn a fix into the strings
 * the app uses.
 */
package com.android.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Wraps the Baidu LocationClient; the listener gets each fix.
 */
public class LocationUtil {

	private LocationClient client;

	public LocationUtil(Context context, BDLocationListener listener) {
		// The application context keeps the client from holding on to the calling activity.
		client = new LocationClient(context.getApplicationContext());
		client.registerLocationListener(listener);
	}

	public void startLocation() {
		// Fixes reach the registered listener only between this call and stopLocation.
		client.start();
	}

	public void stopLocation() {
		client.stop();
	}

	/**
	 * City name without a trailing "市" ("北京市" gives "北京"); "" when the fix has no city.
	 */
	public String getCityInfo(BDLocation location) {
		String city = location.getCity();
		if (city == null) {
			return "";
		}
		if (city.endsWith("市")) {
			city = city.substring(0, city.length() - 1);
		}
		return city;
	}

	/**
	 * "longitude,latitude".
	 */
	public String getLaAndLo(BDLocation location) {
		// Longitude comes first, then latitude, joined by a comma with no space.
		return location.getLongitude() + "," + location.getLatitude();
	}
}
