/*
 * Stand-in for the AMap location SDK: the outcome of a location request (error code 0 = success).
 */
package com.amap.api.location;

public class AMapLocException {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
