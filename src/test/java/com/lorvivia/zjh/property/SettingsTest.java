/*
 * Covers the settings screen and the update checks, which read the stub server's version record in
 * server.db. Tests that change that record or a system property put them back in finally,
 * restoring versionCode 21 and its other fields whatever the outcome. One test checks the cache
 * size and clearing, the no-update answer and the about screen. The others raise the version to
 * get an update dialog and check that it returns after a state restore. They also take a newer
 * build from a release record named by a system property, and block login below a minimum version.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.lorvivia.zjh.property.activity.LoginActivity;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.GuideActivity;
import com.lorvivia.zjh.property.activity.settings.AboutZJHActivity;
import com.lorvivia.zjh.property.activity.settings.SettingsActivity;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.utils.Constants;
import com.lorvivia.zjh.property.views.MapView;
import com.lorvivia.zjh.property.views.dialog.CustomUpdateDialogFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings (version, cache, about, check update) and the update dialogs. */
public class SettingsTest extends AppTest {
	@Test
	public void settingsShowTheVersionClearTheCacheOpenAboutAndFindNoUpdate() throws Exception {
		// Writes one file of 2048 bytes, which the screen must show as 2.00KB (2048 / 1024 = 2).
		File cache = new File(Constants.FILE.IMAGE_CACHE);
		cache.mkdirs();
		Files.write(new File(cache, "a.jpg").toPath(), new byte[2048]);
		Activity settings = openSettings(login("13800000001", "123456"));
		MapView clear = settings.findViewById(R.id.mv_clear_cache);
		assertEquals("2.00KB", clear.getValue());
		assertTrue(texts(settings.findViewById(R.id.mv_check_update)).contains("当前版本: 2.0.3.7765"));

		clear.performClick();
		waitUntil(() -> ShadowToast.showedToast("缓存已清除"));
		assertEquals("0B", clear.getValue());
		// Clearing must empty the directory itself, not just reset the label.
		assertEquals(0, cache.list().length);

		settings.findViewById(R.id.mv_check_update).performClick();
		waitUntil(() -> ShadowToast.showedToast("当前已是最新版本"));

		settings.findViewById(R.id.rl_about_zjh).performClick();
		Activity about = next(settings);
		assertEquals(AboutZJHActivity.class, about.getClass());
		assertTrue(texts(about.getWindow().getDecorView()).contains("2.0.3.7765"));
		about.findViewById(R.id.tv_service_and_privacy).performClick();
		Activity web = next(about);
		assertEquals(WebBrowserActivity.class, web.getClass());
		assertEquals(Constants.URL.SERVICE_ITEM, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aNewerVersionIsOfferedAndItsPackageDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JsonObject version = server.db.getAsJsonObject("version");
		try {
			// 22 is one above the 21 the record holds by default, restored below, so the login
			// must offer version 2.0.4.
			version.addProperty("versionCode", 22);
			version.addProperty("version", "2.0.4");
			MainActivity main = login("13800000001", "123456");
			waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("检测到新版本: 2.0.4"));
			clickDialogButton(main, true);
			File apk = new File(Constants.FILE.APK_FILE);
			// Even with the failure toast, the file at APK_FILE must be as long as the stub
			// server's APK.
			waitUntil(() -> ShadowToast.showedToast("下载更新失败"));
			assertEquals(new File("stubs/server/files/apk/zjh_property.apk").length(), apk.length());

			// Clears the recorded dialogs, so the wait below can only be met by the dialog opened
			// from settings.
			ShadowDialog.reset();
			Activity settings = openSettings(main);
			settings.findViewById(R.id.mv_check_update).performClick();
			waitUntil(() -> ShadowDialog.getLatestDialog() != null
					&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("检测到新版本: 2.0.4"));

			// the process is killed, and the system brings the screen back with its dialog
			Bundle state = new Bundle();
			// Saves the screen's state, then clears the static sUpdateInfo and the recorded
			// dialogs. The rebuilt activity's dialog text can then only come from the saved
			// bundle.
			InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(settings, state);
			CustomUpdateDialogFragment.sUpdateInfo = null;
			ShadowDialog.reset();
			Robolectric.buildActivity(SettingsActivity.class, settings.getIntent()).setup(state);
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("检测到新版本: 2.0.4"));

			// a newer version with no download link yet: the loading dialog goes
			version.addProperty("url", "");
			settings.findViewById(R.id.mv_check_update).performClick();
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			version.addProperty("versionCode", 21);
			version.addProperty("version", "2.0.3.7765");
			version.addProperty("url", "http://api.propertyapp.example/apk/zjh_property.apk");
		}
	}

	@Test
	public void theDistributionServicesNewerBuildIsOfferedAndItsDownloadOpens() throws Exception {
		String url = "http://api.propertyapp.example/apk/zjh_property.apk";
		// The release record offers versionCode 22 with a note and the download URL, and the
		// stub.pgyer property points at its file.
		File record = File.createTempFile("pgyer", ".json");
		Files.write(record.toPath(), ("{\"versionCode\": 22, \"releaseNote\": \"新增快递寄件\", \"downloadURL\": \"" + url + "\"}")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.pgyer", record.getPath());
		try {
			MainActivity main = login("13800000001", "123456");
			waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(texts(offer.getWindow().getDecorView()).contains("新增快递寄件"));
			// Accepting must hand the link to the system as an ACTION_VIEW intent whose data is
			// the record's URL.
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(url, download.getDataString());
		} finally {
			System.clearProperty("stub.pgyer");
		}
	}

	@Test
	public void aVersionNotAllowedToLogInOffersOnlyDownloadOrLogOut() {
		// Logs in once so a login is saved, then finishes the main screen.
		login("13800000003", "654321").finish();
		JsonObject version = server.db.getAsJsonObject("version");
		try {
			// The server now requires at least version 22, above the 21 the record held, so
			// logging in must show the update dialog and start no screen.
			version.addProperty("versionCode", 23);
			version.addProperty("minVersionCode", 22);
			Activity login = submitLogin("13800000003", "654321");
			waitUntil(() -> ShadowDialog.getLatestDialog() != null
					&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("检测到新版本"));
			assertEquals(null, shadowOf(login).peekNextStartedActivity());

			ShadowDialog.reset();
			Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
			// Waits until the app's update info holds upgrade 2 before letting the guide's 600 ms
			// pass.
			waitUntil(() -> ZJHPropertyApplication.getInstance().getUpdateInfo().upgrade == 2);
			passTime(600);
			Activity main = next(guide);
			waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前版本过低，已不能登录"));
			// The negative button must clear the saved login and open the login screen.
			clickDialogButton(main, false);
			waitUntil(() -> ZJHPropertyApplication.getInstance().getLoginInfo() == null);
			assertEquals(LoginActivity.class, next(main).getClass());
		} finally {
			version.addProperty("versionCode", 21);
			version.addProperty("minVersionCode", 1);
		}
	}

	/** Opens the settings from the Me tab. */
	static Activity openSettings(MainActivity main) {
		tapOnMeTab(main, R.id.iv_user_info_setting);
		Activity settings = next(main);
		assertEquals(SettingsActivity.class, settings.getClass());
		return settings;
	}
}
