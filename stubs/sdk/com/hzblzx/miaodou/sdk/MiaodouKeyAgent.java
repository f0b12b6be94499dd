/*
 * Stand-in for the Miaodou Bluetooth door-lock SDK: a lock device is always in range. scanDevices
 * reports the scan and then the first key of keyList as found; openDoor opens the door (action
 * 1008). With no key it reports error -3005. Reports come on the main looper.
 */
package com.hzblzx.miaodou.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.util.List;

public class MiaodouKeyAgent {

	private static final int ACTION_SCAN = 1001;
	private static final int ACTION_OPEN_DOOR = 1008;
	private static final int ERROR_NO_KEY = -3005;

	/** The keys the next scan looks for. */
	public static List<MDVirtualKey> keyList;

	private static MDActionListener sListener;

	/** Nothing to set up: the stand-in's lock needs no radio. */
	public static void init(Context context) {
	}

	/** Nothing to follow: the stand-in's lock is always reachable. */
	public static void registerBluetooth(Context context) {
	}

	public static void unregisterMiaodouAgent() {
		sListener = null;
	}

	/** The stand-in reports no sensor data either way. */
	public static void setNeedSensor(boolean needSensor) {
	}

	public static void setMDActionListener(MDActionListener listener) {
		sListener = listener;
	}

	public static MDVirtualKey makeVirtualKey(Context context, String userID, String name, String community,
			String keyID) {
		return new MDVirtualKey(userID, name, community, keyID);
	}

	public static void scanDevices() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				MDActionListener listener = sListener;
				if (listener == null) {
					return;
				}
				listener.scaningDevices();
				final MDVirtualKey found = firstKey();
				handler.post(new Runnable() {
					@Override
					public void run() {
						MDActionListener listener = sListener;
						if (listener == null) {
							return;
						}
						if (found != null) {
							listener.findAvaliableKey(found);
						} else {
							listener.onError(ACTION_SCAN, ERROR_NO_KEY);
						}
					}
				});
			}
		});
	}

	public static void openDoor(final MDVirtualKey key) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MDActionListener listener = sListener;
				if (listener == null) {
					return;
				}
				if (key != null) {
					listener.onComplete(ACTION_OPEN_DOOR, key);
				} else {
					listener.onError(ACTION_OPEN_DOOR, ERROR_NO_KEY);
				}
			}
		});
	}

	public static void openDoor(Context context, String userID, String keyName, String community, String keyID) {
		openDoor(makeVirtualKey(context, userID, keyName, community, keyID));
	}

	private static MDVirtualKey firstKey() {
		List<MDVirtualKey> keys = keyList;
		if (keys != null) {
			for (MDVirtualKey key : keys) {
				if (key != null) {
					return key;
				}
			}
		}
		return null;
	}
}
