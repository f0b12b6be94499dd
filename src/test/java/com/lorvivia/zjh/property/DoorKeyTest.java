/*
 * Robolectric tests that open a door from the app's screens, then check the shared server object's
 * door_records table for a new row belonging to user 1002. Each test sets the Bluetooth adapter's
 * state, logs in and acts on the title's left button. A click opens a door or shows a dialog, and
 * a long click leads to the key list. Record counts are taken before each opening, so the checks
 * compare growth rather than totals and are not thrown off by rows that other tests left behind.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.bluetoothkey.OpenDoorsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Door keys: open a door from the main screen (tap or shake) or from the key list. */
public class DoorKeyTest extends AppTest {
	/**
	 * Toast text that every successful opening is checked against; the tests poll for it with
	 * waitUntil rather than asserting at once.
	 */
	private static final String OPENED = "开门成功";

	/** The phone's notification tone, which a door opened plays. */
	@Before
	public void setUpTone() {
		// Gives TYPE_NOTIFICATION a default URI, so a lookup of the notification tone returns this
		// file URI rather than nothing.
		RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_NOTIFICATION,
				Uri.parse("file:///system/media/audio/notification.ogg"));
		// ShadowMediaPlayer needs media info for each data source it is handed; this provider
		// answers every source with a default MediaInfo, so preparing a player on the tone does
		// not fail.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void theMainScreenAsksForBluetoothThenOpensTheDoorByTapAndByShake() {
		// Registers an accelerometer with the shadow SensorManager, so the shake detection can
		// find a sensor and later receive the event sent below.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		// Bluetooth starts off, so the first tap must go through the enable dialog.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity main = login("13800000002", "123456");

		main.findViewById(R.id.title_ib_left).performClick();
		waitUntil(() -> true);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("开门需要打开蓝牙"));
		// Passing true presses the dialog's positive button, which must turn the adapter on.
		clickDialogButton(main, true);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		// Baseline count of user 1002's records; the later waits look for records + 1 and then
		// records + 2.
		int records = records(1002);
		main.findViewById(R.id.title_ib_left).performClick();
		waitUntil(() -> OPENED.equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> records(1002) == records + 1);
		assertTrue(lastRecord().contains("阳光花园南门"));

		// Clears the last toast so the next wait sees the toast caused by the shake, not the one
		// left over from the tap.
		ShadowToast.reset();
		// Readings of 20 on x and 9.8 (gravity) on z count as a shake; they must open the door a
		// second time.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {20f, 0f, 9.8f}).build());
		waitUntil(() -> OPENED.equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> records(1002) == records + 2);
	}

	@Test
	public void aLoginWithNoKeysGetsTheNoKeysDialog() {
		// Bluetooth is already on, so the tap skips the enable dialog and goes straight to the key
		// check for an account with no keys.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainActivity main = login("13800000003", "654321");
		main.findViewById(R.id.title_ib_left).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还没有可用的钥匙"));
	}

	@Test
	public void myKeysListsTheKeysRefusesAnExpiredOneAndOpensWithAValidOne() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainActivity main = login("13800000002", "123456");
		// A long click, not a click, on the same button opens the key list.
		main.findViewById(R.id.title_ib_left).performLongClick();
		Activity keys = next(main);
		assertEquals(OpenDoorsActivity.class, keys.getClass());
		ListView list = keys.findViewById(R.id.view_simple_list);
		waitUntil(() -> list.getChildCount() == 2);
		// texts joins a view's strings with " | ", so each row reads door name, label and expiry.
		assertTrue(texts(list.getChildAt(0)).contains("阳光花园南门 | 有效期至： | 2100-01-01 00:00"));
		assertTrue(texts(list.getChildAt(1)).contains("阳光花园地库 | 有效期至： | 2015-01-01 00:00"));

		int records = records(1002);
		// The second key expired in 2015, so its refusal toast is checked at once with no wait;
		// the valid key's opening is then awaited.
		list.getChildAt(1).findViewById(R.id.tv_open_door).performClick();
		assertEquals("钥匙已过期，请重新申请", ShadowToast.getTextOfLatestToast());
		list.getChildAt(0).findViewById(R.id.tv_open_door).performClick();
		waitUntil(() -> OPENED.equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> records(1002) == records + 1);
		assertTrue(lastRecord().contains("阳光花园南门"));
	}

	/**
	 * Counts the door_records rows whose userID matches, holding server's monitor so any code that
	 * also locks server cannot add a row mid-count.
	 */
	private int records(long userID) {
		int n = 0;
		synchronized (server) {
			for (JsonElement e : server.table("door_records")) {
				n += e.getAsJsonObject().get("userID").getAsLong() == userID ? 1 : 0;
			}
		}
		return n;
	}

	private String lastRecord() {
		synchronized (server) {
			// Expects at least one row, since an empty table makes the index -1.
			return server.table("door_records").get(server.table("door_records").size() - 1).toString();
		}
	}
}
