/*
 * Drives the two ways to change a password through the app's screens against the stub server held
 * in `server`. The first changes it from the profile using the old password. The second resets it
 * from the login screen with a verify code read back from the server's verify_codes table. Each
 * path first checks the validation toasts, then a wrong-credential attempt that keeps the screen
 * open, then a success that finishes it. Both end by showing the old password is refused and the
 * new one logs in.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lorvivia.zjh.property.activity.LoginActivity;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.settings.ModifyPasswordActivity;
import com.lorvivia.zjh.property.activity.user.ForgetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Change the password from the profile, and set a new one with a code from the login screen. */
public class PasswordTest extends AppTest {
	@Test
	public void changeThePasswordFromTheProfile() {
		MainActivity main = login("13800000072", "123456");
		tapOnMeTab(main, R.id.ri_user_head_icon);
		Activity detail = next(main);
		detail.findViewById(R.id.mv_change_password).performClick();
		Activity change = next(detail);
		assertEquals(ModifyPasswordActivity.class, change.getClass());
		TextView oldPassword = change.findViewById(R.id.et_old_password), newPassword = change.findViewById(R.id.et_new_password);

		// With both fields empty the click is refused on the spot, so the toast is read at once
		// with no wait.
		change.findViewById(R.id.btn_change_password).performClick();
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		oldPassword.setText("123456");
		// The new-password field drops the "!" as it is typed, so "12!3" becomes "123": three
		// characters, one short of the four-character minimum checked next.
		newPassword.setText("12!3");
		assertEquals("123", newPassword.getText().toString());
		change.findViewById(R.id.btn_change_password).performClick();
		assertEquals("密码不能少于4位", ShadowToast.getTextOfLatestToast());

		// A wrong old password with a valid new one is refused by the server, so the screen must
		// not finish.
		oldPassword.setText("111111");
		newPassword.setText("abcd_72");
		change.findViewById(R.id.btn_change_password).performClick();
		waitUntil(() -> ShadowToast.showedToast("原密码错误"));
		assertFalse(change.isFinishing());
		oldPassword.setText("123456");
		change.findViewById(R.id.btn_change_password).performClick();
		waitUntil(() -> ShadowToast.showedToast("密码修改成功") && change.isFinishing());

		// Proves the change reached the server: the old password is now refused and the new one
		// logs in.
		assertLoginFails("13800000072", "123456");
		login("13800000072", "abcd_72");
	}

	@Test
	public void setANewPasswordWithACodeFromTheLoginScreen() {
		Activity forget = forgetPassword();
		assertEquals(ForgetPasswordActivity.class, forget.getClass());
		TextView getCode = forget.findViewById(R.id.get_identifying_code);
		getCode.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

		((TextView) forget.findViewById(R.id.forget_et_value)).setText("13800000073");
		getCode.performClick();
		// The code is taken from the server's table, so the test waits for the request to store a
		// row for this mobile.
		waitUntil(() -> lastCode("13800000073") != null);
		// Two seconds after the request the button must still be disabled and show a number from
		// 50 to 59 followed by 秒.
		passTime(2000);
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("5\\d秒"));

		String code = lastCode("13800000073");
		((TextView) forget.findViewById(R.id.et_input_identifying_code)).setText(code.equals("123456") ? "654321" : "123456");
		((TextView) forget.findViewById(R.id.new_password_value)).setText("new_73");
		forget.findViewById(R.id.confirm_done).performClick();
		waitUntil(() -> ShadowToast.showedToast("验证码错误"));
		((TextView) forget.findViewById(R.id.et_input_identifying_code)).setText(code);
		forget.findViewById(R.id.confirm_done).performClick();
		waitUntil(() -> ShadowToast.showedToast("密码修改成功") && forget.isFinishing());

		assertLoginFails("13800000073", "123456");
		login("13800000073", "new_73");

		// the server checks the code: one asked for before the screen was left still holds
		Activity first = forgetPassword();
		((TextView) first.findViewById(R.id.forget_et_value)).setText("13800000073");
		// Counts rows first, so the wait below ends only once this request's code is stored, not
		// on an older one.
		int sent = server.table("verify_codes").size();
		first.findViewById(R.id.get_identifying_code).performClick();
		waitUntil(() -> server.table("verify_codes").size() > sent);
		// The second screen types the stored code without asking for one itself, so its success
		// shows the check is made against the server's table.
		first.onBackPressed();
		Activity again = forgetPassword();
		((TextView) again.findViewById(R.id.forget_et_value)).setText("13800000073");
		((TextView) again.findViewById(R.id.et_input_identifying_code)).setText(lastCode("13800000073"));
		((TextView) again.findViewById(R.id.new_password_value)).setText("again_73");
		again.findViewById(R.id.confirm_done).performClick();
		waitUntil(again::isFinishing);
		login("13800000073", "again_73");
	}

	private static Activity forgetPassword() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_froget_password).performClick();
		return next(login);
	}

	/**
	 * Walks the whole table and overwrites on each match, so it returns the code of the last row
	 * for that mobile in table order, or null if there is none; it holds the server's monitor
	 * during the scan.
	 */
	private String lastCode(String mobile) {
		String code = null;
		synchronized (server) {
			for (JsonElement e : server.table("verify_codes")) {
				if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
					code = e.getAsJsonObject().get("verifyCode").getAsString();
				}
			}
		}
		return code;
	}

	private static void assertLoginFails(String account, String password) {
		// Clears earlier toasts so a leftover failure message cannot end the wait below early.
		ShadowToast.reset();
		Activity login = submitLogin(account, password);
		waitUntil(() -> ShadowToast.showedToast("账号或密码错误"));
		// No started activity means the login stayed on the login screen.
		assertNull(shadowOf(login).peekNextStartedActivity());
	}
}
