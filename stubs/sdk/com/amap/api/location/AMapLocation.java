/*
 * Stand-in for the AMap location SDK: a location fix with its address (here made from its
 * coordinates, "lat,lng") and the request's outcome.
 */
package com.amap.api.location;

import android.location.Location;

import java.util.Locale;

public class AMapLocation extends Location {

	private final String address;
	private final AMapLocException exception;

	/** A successful fix. */
	AMapLocation(Location location) {
		super(location);
		this.address = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
		this.exception = new AMapLocException(0);
	}

	/** A failed request. */
	AMapLocation(String provider, int errorCode) {
		super(provider);
		this.address = null;
		this.exception = new AMapLocException(errorCode);
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
