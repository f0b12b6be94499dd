/*
 * Stand-in for the Miaodou Bluetooth door-lock SDK: what the lock agent reports to the app.
 */
package com.hzblzx.miaodou.sdk.core.bluetooth;

import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

public interface MDActionListener {

	/** A scan for lock devices has started. */
	void scaningDevices();

	/** The scan found a device that one of MiaodouKeyAgent.keyList opens. */
	void findAvaliableKey(MDVirtualKey key);

	/** action 1008: the door was opened with key. */
	void onComplete(int action, MDVirtualKey key);

	/** errorCode -3005: no key available. */
	void onError(int action, int errorCode);
}
