/*
 * Opens the in-app browser directly on a fixed page and checks how it loads, steps back and
 * handles links. tapLink hands a URL to the WebView's client, as the page would, and requires the
 * app to claim it. The tests then read from the activity's shadow what the browser started.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lorvivia.zjh.property.activity.reward.DynamicDetailActivity;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The in-app browser: its page, its back button and the page's zjh:// calls. */
public class BrowserTest extends AppTest {
	/**
	 * This is the page given to the browser through the "extra_url" extra.
	 */
	private static final String PAGE = "http://webapp.propertyapp.example/village/Notice/detail/101";

	private static WebBrowserActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class).putExtra("extra_url", PAGE);
		return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
	}

	/** The page's link, as the WebView hands it to its client. */
	private static void tapLink(WebBrowserActivity browser, String url) {
		WebView web = browser.findViewById(R.id.webview);
		// A return of true means the app handled the link itself instead of letting the WebView
		// load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		// Lets the work posted to the main looper run before the caller looks for started
		// activities.
		waitUntil(() -> true);
	}

	@Test
	public void theBrowserLoadsThePageAndItsBackGoesBackThenCloses() {
		WebBrowserActivity browser = open();
		WebView web = browser.findViewById(R.id.webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// An ordinary http link returns false, so the WebView loads it in place.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?page=2"));
		// With two history entries, the first back press stays in the browser; the second press,
		// at the first entry, finishes it.
		shadowOf(web).pushEntryToHistory(PAGE);
		shadowOf(web).pushEntryToHistory(PAGE + "?page=2");
		browser.findViewById(R.id.ib_back).performClick();
		assertFalse(browser.isFinishing());
		browser.findViewById(R.id.ib_back).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aPagesZjhLinksShareTheQrcodeAndLoadThePost() {
		// The share actions are tested with a logged-in user.
		login("13800000002", "123456");
		WebBrowserActivity browser = open();
		ShadowActivity shadow = shadowOf(browser);
		// The SMS share opens smsto: with no recipient and the code as the message body.
		tapLink(browser, "zjh://call?action=sms_qrcode&qrcode=PASS123");
		Intent sms = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getData().toString());
		assertEquals("PASS123", sms.getStringExtra("sms_body"));

		// The other share targets one app package and sends the code as plain text.
		tapLink(browser, "zjh://call?action=weixin_qrcode&qrcode=PASS123");
		Intent wx = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, wx.getAction());
		assertEquals("com.tencent.mm", wx.getPackage());
		assertEquals("PASS123", wx.getStringExtra(Intent.EXTRA_TEXT));

		// Earlier started intents are cleared so the detail screen is the next one found.
		shadow.clearNextStartedActivities();
		tapLink(browser, "zjh://call?action=sfl_detail&id=7");
		// Loading the post takes a request first, so the test waits until a screen has been
		// started.
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		Activity detail = next(browser);
		assertEquals(DynamicDetailActivity.class, detail.getClass());
		// The id from the link arrives as the id of the bean passed to the detail screen.
		assertEquals(7L, (long) ((PersonDynamicHistoryBean) detail.getIntent().getSerializableExtra("dynamic_bean")).getId());
	}
}
