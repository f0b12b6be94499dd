/*
 * Tests the gate keeper's exit and entry screen, scanning visitor passes through the real capture
 * screen fed a generated camera frame. scan opens the capture screen from the host's request,
 * supplies a QR frame built by frame, and returns the capture result to the host the way the
 * system would. The tests then read the pass shown and the server's pass records. A pass code is
 * the employee pass URL followed by a passID, and passes are kept in the server's tables.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvivia.zjh.property.activity.user.CaptureActivity;
import com.lorvivia.zjh.property.activity.user.PassActivity;
import com.lorvivia.zjh.property.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Exit and entry: scan a visitor pass and let it through. */
public class PassTest extends AppTest {
	private static final String PASS_URL = Constants.URL.EMPLOYEE_PASS + "?passID=";

	@Test
	public void scanningAPassShowsItLetsItThroughAndReloadsTheHistory() throws Exception {
		PassActivity pass = openPass();
		pass.findViewById(R.id.rb_pass_history).performClick();
		waitUntil(() -> true);
		// The history tab shows a web view in the BaseBrowserFragment, loaded with the gate
		// keeper's user id.
		WebView history = pass.getSupportFragmentManager().findFragmentByTag("BaseBrowserFragment").getView().findViewById(R.id.webview);
		assertEquals(Constants.URL.PASS_HISTORY + "?userID=1002", shadowOf(history).getLastLoadedUrl());
		pass.findViewById(R.id.rb_pass_operate).performClick();

		scan(pass, R.id.scan_qr_code, PASS_URL + "1");
		// Letting a pass through records it on the server and reloads the history once.
		waitUntil(() -> shadowOf(history).getReloadInvocations() == 1);
		assertTrue(server.calls.contains("POST /v3/employee/pass/record"));
		String shown = texts(pass.findViewById(R.id.qr_code_info));
		// The shown info must include the validity, the visitor, the address, the goods and the
		// dial button.
		for (String s : new String[] {"放行码有效", "陈静", "阳光花园3幢2单元501", "纸箱两件", "一键拨号"}) {
			assertTrue(shown, shown.contains(s));
		}
		assertEquals(2, ((LinearLayout) pass.findViewById(R.id.ll_image)).getChildCount());
		// The dial button opens the dialer with the pass's phone, without placing a call.
		pass.findViewById(R.id.tv_one_key_to_dail).performClick();
		Intent dial = shadowOf(pass).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void aUsedUnknownOrForeignPassOrAnotherCodeIsNotLetThrough() throws Exception {
		PassActivity pass = openPass();
		// The first scan of pass 2 records it; the record count must then not grow on the three
		// refused scans.
		scan(pass, R.id.scan_qr_code, PASS_URL + "2");
		waitUntil(() -> server.find("passRecords", "passID", 2) != null);
		int records = server.table("passRecords").size();
		// A second scan of a recorded pass is refused with a toast but still shows the pass's
		// details.
		scan(pass, R.id.scan_qr_code, PASS_URL + "2");
		waitUntil(() -> "该通行码已使用".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(pass.findViewById(R.id.qr_code_info)).contains("刘洋"));
		scan(pass, R.id.scan_qr_code, PASS_URL + "999");
		waitUntil(() -> "通行码不存在".equals(ShadowToast.getTextOfLatestToast()));
		scan(pass, R.id.scan_qr_code, PASS_URL + "3");
		waitUntil(() -> "不是本小区的通行码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(records, server.table("passRecords").size());

		// A code from another host is shown as invalid, and the dial button is hidden.
		scan(pass, R.id.scan_qr_code, "http://other.example/v3/employee/pass?passID=1");
		assertEquals("放行码无效", ((TextView) pass.findViewById(R.id.tv_code_available)).getText().toString());
		assertEquals(View.INVISIBLE, pass.findViewById(R.id.tv_one_key_to_dail).getVisibility());
	}

	@Test
	public void aPassWithoutPicturesIsLetThroughAndAnInvalidCodeShowsNoPictures() throws Exception {
		// One JSON row template, filled with a passID and an optional extra field; Gson's
		// parseString accepts the unquoted keys and single quotes.
		String row = "{passID: %d, villageID: 1, userID: 2001, position: '阳光花园2幢101', passTime: 1767225600, type: 1%s}";
		// Pass 11 has one picture and pass 12 has none.
		server.table("passes").add(JsonParser.parseString(String.format(row, 11, ", imgUrls: '/images/pass1.png'")));
		server.table("passes").add(JsonParser.parseString(String.format(row, 12, "")));
		PassActivity pass = openPass();
		LinearLayout images = pass.findViewById(R.id.ll_image);
		scan(pass, R.id.scan_qr_code, PASS_URL + "11");
		waitUntil(() -> images.getChildCount() == 1);
		scan(pass, R.id.scan_qr_code, "http://other.example/v3/employee/pass?passID=11");
		// An invalid code clears the pictures of the pass shown before it.
		assertEquals(0, images.getChildCount());
		scan(pass, R.id.scan_qr_code, PASS_URL + "12");
		waitUntil(() -> server.find("passRecords", "passID", 12) != null);
		// Pass 12 is let through and shown although it has no pictures.
		assertTrue(texts(pass.findViewById(R.id.qr_code_info)).contains("阳光花园2幢101"));
	}

	/** Logs in as the gate keeper (roleID 3) and opens exit/entry from the office tab. */
	private static PassActivity openPass() {
		return (PassActivity) openFirstOfficeEntry(login("13800000002", "123456"), "退场入场");
	}

	/**
	 * Taps the scan button, shows the code to the camera of the capture screen that opens and
	 * hands its result back, as the system would.
	 */
	static void scan(Activity host, int button, String code) throws Exception {
		host.findViewById(button).performClick();
		// The scan button starts the capture screen for a result; its intent and request code are
		// kept.
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		// The capture screen needs a back camera and the camera permission before it can open one.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// A CaptureActivity is built from the requested intent.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// Calling every surfaceCreated callback plays the part of the preview surface appearing,
		// which lets the capture screen start its camera.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// The opened camera is private to the capture screen and read by reflection; its preview
		// size fixes the frame's dimensions.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One preview frame holding the code goes to the camera's preview callback.
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		waitUntil(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The result is passed to the host's onActivityResult with the original request code.
		shadowOf(host).callOnActivityResult(request.requestCode, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		waitUntil(() -> true);
	}

	/** An NV21 preview frame that shows the QR code of the text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds a full-size luma plane followed by half-size interleaved chroma, so a 640 by
		// 480 frame takes 307200 plus 153600 bytes; 128 makes all the chroma neutral.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each luma byte is 0 for a dark module and 255 for a light one, so the frame is a
				// grey picture of the code.
				frame[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}
}
