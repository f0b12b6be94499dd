package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the server stand-in runs, and the main looper is driven by hand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	/** Logs in from the login screen as a user would and returns the main screen. */
	public static com.lorvivia.zjh.property.activity.MainActivity login(String account, String password) {
		Activity login = submitLogin(account, password);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (com.lorvivia.zjh.property.activity.MainActivity) next(login);
	}

	/** Types the account and password into a new login screen, taps login and returns the screen. */
	public static Activity submitLogin(String account, String password) {
		Activity login = Robolectric.buildActivity(com.lorvivia.zjh.property.activity.LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_cellphone)).setText(account);
		((TextView) login.findViewById(R.id.et_input_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Opens the main screen's Me tab and taps the view with the id there. */
	public static void tapOnMeTab(Activity main, int id) {
		((RadioGroup) main.findViewById(R.id.tab_radio)).getChildAt(2).performClick();
		waitUntil(() -> main.findViewById(id) != null);
		main.findViewById(id).performClick();
	}

	/** Opens the main screen's office tab, taps its first menu entry, which shows the label, and returns the screen it opens. */
	public static Activity openFirstOfficeEntry(Activity main, String label) {
		waitUntil(() -> main.findViewById(R.id.gv_main_menu) != null);
		((RadioGroup) main.findViewById(R.id.tab_radio)).getChildAt(0).performClick();
		waitUntil(() -> true);
		GridView menu = main.findViewById(R.id.gv_main_menu);
		View first = menu.getAdapter().getView(0, null, menu);
		assertEquals(label, texts(first).replace(" |", ""));
		menu.performItemClick(first, 0, 0);
		return next(main);
	}

	/** Taps the positive or negative button of the dialog the activity shows last. */
	public static void clickDialogButton(Activity activity, boolean positive) {
		waitUntil(() -> true);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(positive ? R.id.btn_dialog_positive : R.id.btn_dialog_negative).performClick();
		waitUntil(() -> true);
	}

	/**
	 * Runs the main looper until the condition holds, the device's clock going on as the real
	 * one does; the app's requests finish on other threads.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			passTime(20);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper's delayed work run, as time passes on the device. */
	public static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the first row of the list that shows the text and returns the list's activity. */
	public static Activity tap(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				return (Activity) list.getContext();
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The view itself or the first view under it, depth first, of the type; null if none. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the visible text views under the view, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
