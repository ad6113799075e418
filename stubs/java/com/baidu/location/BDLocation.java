// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one location fix.
package com.baidu.location;

public class BDLocation {

	private final double longitude;
	private final double latitude;
	private final String city;

	BDLocation(double longitude, double latitude, String city) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city name, like "北京市". */
	public String getCity() {
		return city;
	}
}
