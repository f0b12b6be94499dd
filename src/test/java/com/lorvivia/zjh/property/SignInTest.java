/*
 * Checks sign-in and sign-off against a last-known network location set on the shadow
 * LocationManager. Each action must show the name, time and position, and reload the history page.
 * With no location known, nothing is posted. openSignIn grants both location permissions, then
 * logs in and opens the 签到 entry of the office tab.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import com.lorvivia.zjh.property.activity.user.SignInActivity;
import com.lorvivia.zjh.property.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in and off where the staff is. */
public class SignInTest extends AppTest {
	@Test
	public void signingInAndOffShowsNameTimeAndPlaceAndReloadsTheHistory() {
		// A fixed position that the result table must show with six decimals, as
		// 30.274100,120.155100.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.2741);
		here.setLongitude(120.1551);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		SignInActivity sign = openSignIn("13800000001", "123456");
		sign.findViewById(R.id.rb_pass_history).performClick();
		waitUntil(() -> true);
		// The history WebView sits in the fragment tagged BaseBrowserFragment; its URL carries
		// userID 1001, the user this mobile logs in as.
		WebView history = sign.getSupportFragmentManager().findFragmentByTag("BaseBrowserFragment").getView().findViewById(R.id.webview);
		assertEquals(Constants.URL.SIGN_HISTORY + "?userID=1001", shadowOf(history).getLastLoadedUrl());
		sign.findViewById(R.id.rb_pass_operate).performClick();

		String[] results = {"签到成功", "签退成功"};
		int[] buttons = {R.id.ll_sign_in, R.id.ll_sign_off};
		for (int i = 0; i < 2; i++) {
			// Copied into a local the lambda can capture: the history's reload count must reach 1
			// after sign-in and 2 after sign-off.
			int reloads = i + 1;
			sign.findViewById(buttons[i]).performClick();
			waitUntil(() -> shadowOf(history).getReloadInvocations() == reloads);
			String shown = texts(sign.findViewById(R.id.tl_sign_info));
			// The time cell must begin with 20, the first digits of the year.
			assertTrue(shown, shown.startsWith(results[i] + " | 姓名 | 张伟 | 时间 | 20"));
			assertTrue(shown, shown.endsWith("地点 | 30.274100,120.155100 |"));
		}
		// The last two stored rows must be the sign-in (type 1), then the sign-off (type 2).
		int n = server.table("signins").size();
		assertEquals(2L, server.table("signins").get(n - 1).getAsJsonObject().get("type").getAsLong());
		assertEquals(1L, server.table("signins").get(n - 2).getAsJsonObject().get("type").getAsLong());
	}

	@Test
	public void withNoLocationYetNothingIsSent() {
		// This test sets no last-known location, so signing in has no position to send.
		SignInActivity sign = openSignIn("13800000003", "654321");
		// Counts earlier POSTs to the sign-in endpoint; the same count two seconds after the click
		// shows that no request went out.
		long sent = server.calls.stream().filter("POST /v3/employee/signin"::equals).count();
		sign.findViewById(R.id.ll_sign_in).performClick();
		waitUntil(() -> "获取位置失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		passTime(2000);
		assertEquals(sent, server.calls.stream().filter("POST /v3/employee/signin"::equals).count());
		// The result table stays hidden when nothing was sent.
		assertEquals(View.GONE, sign.findViewById(R.id.tl_sign_info).getVisibility());
	}

	/** Logs in and opens sign-in from the office tab. */
	private static SignInActivity openSignIn(String account, String password) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		return (SignInActivity) openFirstOfficeEntry(login(account, password), "签到");
	}
}
