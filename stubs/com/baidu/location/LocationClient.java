// Stand-in for the Baidu location SDK (a device position; not served by any registry): start() delivers one fix
// to the registered listeners on the main thread, read from System property carwash.location
// ("lat,lng"), else a point in Lanzhou (36.061, 103.834). Its address is "兰州市 lat,lng".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		String[] p = System.getProperty("carwash.location", "36.061,103.834").split(",");
		double lat = Double.parseDouble(p[0].trim());
		double lng = Double.parseDouble(p[1].trim());
		final BDLocation fix = new BDLocation(lat, lng, 30f, String.format(Locale.US, "兰州市 %.6f,%.6f", lat, lng));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(fix);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
