/*
 * Covers the start of the app. The guide screen's delayed handoff leads to login or main depending
 * on a saved login. Also covered: the login screen's terms link and field checks, the tabs and
 * stored session after a login, and logging off from settings. Each launch test advances 600 ms on
 * the guide before reading the screen it opened.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.lorvivia.zjh.property.activity.GuideActivity;
import com.lorvivia.zjh.property.activity.LoginActivity;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.settings.SettingsActivity;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.utils.Constants;
import com.lorvivia.zjh.property.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start: launch, log in, main screen, log out. */
public class StartTest extends AppTest {
	@Test
	public void launchWithNoSavedLoginShowsTheLoginScreen() {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Advances 600 ms so the guide's delayed handoff has run before next() reads it.
		passTime(600);
		assertEquals(LoginActivity.class, next(guide).getClass());
	}

	@Test
	public void theLoginScreensServiceTermsLinkOpensTheTermsInTheBrowser() {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		passTime(600);
		Activity login = next(guide);
		TextView terms = login.findViewById(R.id.service_items);
		Spanned text = (Spanned) terms.getText();
		// Exactly one clickable span must exist, covering 《服务条款》; the test calls its onClick
		// directly to tap it.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("《服务条款》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(terms);
		WebBrowserActivity browser = (WebBrowserActivity) next(login);
		assertEquals(Constants.URL.SERVICE_ITEM, shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void launchWithASavedLoginOpensTheMainScreenAndLogsInToChat() {
		// Saves a login, then logs out of chat, so the later isLoggedIn check can only pass if the
		// launch logs in again.
		login("13800000003", "654321").finish();
		com.easemob.chat.EMChatManager.getInstance().logout();
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		passTime(600);
		assertEquals(MainActivity.class, next(guide).getClass());
		waitUntil(() -> EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void loginChecksItsFieldsAndOpensTheMainScreenWithItsTabs() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView phone = login.findViewById(R.id.et_cellphone), password = login.findViewById(R.id.et_input_password);
		// Empty phone, seven-digit phone, empty password and three-character password must each be
		// refused with a non-empty toast; toasts are reset between inputs so each check sees its
		// own.
		String[][] bad = {{"", "123456"}, {"1380000", "123456"}, {"13800000001", ""}, {"13800000001", "123"}};
		for (String[] input : bad) {
			phone.setText(input[0]);
			password.setText(input[1]);
			login.findViewById(R.id.btn_login).performClick();
			assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
			ShadowToast.reset();
		}
		phone.setText("13800000001");
		// A well-formed but wrong password goes to the server, which refuses it, so no screen
		// starts.
		password.setText("000000");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());

		MainActivity main = login("13800000001", "123456");
		assertTrue(texts(main.findViewById(R.id.title_container)).contains("阳光花园"));
		RadioGroup tabs = main.findViewById(R.id.tab_radio);
		ViewPager pager = main.findViewById(R.id.view_pager);
		// Tapping tab i must bring the pager to page i, for the first three tabs.
		for (int i = 0; i < 3; i++) {
			tabs.getChildAt(i).performClick();
			waitUntil(() -> true);
			assertEquals(i, pager.getCurrentItem());
		}
		// The login must store a session cookie containing PHPSESSID; the message shows the stored
		// value, or "null" if there is none.
		assertTrue(SPUtils.getInstance().getString("cookie", "null"), SPUtils.getInstance().getString("cookie", "").contains("PHPSESSID"));
		assertEquals(1001L, (long) ZJHPropertyApplication.getInstance().getLoginInfo().getUserID());
	}

	@Test
	public void logOffClearsTheLoginAndShowsTheLoginScreen() {
		login("13800000002", "123456");
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.rl_personal_logoff).performClick();
		waitUntil(() -> true);
		clickDialogButton(settings, true);
		waitUntil(() -> ZJHPropertyApplication.getInstance().getLoginInfo() == null);
		// The log-off must also reach the server's logout endpoint.
		waitUntil(() -> server.calls.contains("POST /v3/public/logout"));
		assertEquals(LoginActivity.class, next(settings).getClass());
		// Logging off also ends the chat login.
		assertFalse(EMChat.getInstance().isLoggedIn());
	}
}
