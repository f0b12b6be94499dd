/*
 * Stand-in for the AMap location SDK: a location request answers once, on the main looper, with the
 * platform LocationManager's newest last known location of any provider (a Robolectric run sets it
 * through ShadowLocationManager), or with an error code when there is none.
 */
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static final int ERROR_NO_FIX = 12;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		removeUpdates(listener);
		Runnable report = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				Location last = lastKnownLocation();
				listener.onLocationChanged(last != null ? new AMapLocation(last) : new AMapLocation(provider, ERROR_NO_FIX));
			}
		};
		pending.put(listener, report);
		handler.post(report);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = pending.remove(listener);
		if (report != null) {
			handler.removeCallbacks(report);
		}
	}

	public void destroy() {
		for (Runnable report : pending.values()) {
			handler.removeCallbacks(report);
		}
		pending.clear();
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String name : manager.getAllProviders()) {
			try {
				Location location = manager.getLastKnownLocation(name);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}
}
