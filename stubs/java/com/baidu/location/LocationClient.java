// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): the device's location, taken from the system property pelveno.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** System property "longitude,latitude,city" giving the fix. */
	private static final String LOCATION_PROPERTY = "pelveno.location";
	private static final String DEFAULT_LOCATION = "116.397,39.909,北京市";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Posts one fix to each registered listener on the main thread. */
	public void start() {
		started = true;
		String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",", 3);
		final BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()), parts[2].trim());
		Handler handler = new Handler(Looper.getMainLooper());
		for (final BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReceiveLocation(location);
				}
			});
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
