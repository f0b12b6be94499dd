/*
 * Shows or hides the soft keyboard for a given EditText; both methods do nothing when the activity
 * or the view is null.
 */
package com.lorvivia.zjh.property.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示/隐藏
 */
public class KeyboardUtils {

	public static void showKeyboard(Activity activity, EditText editText) {
		if (activity == null || editText == null) {
			return;
		}
		// The view needs focus before showSoftInput, or the input method has nothing to attach to.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is a request the system may ignore.
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Activity activity, EditText editText) {
		if (activity == null || editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding uses the view's window token, so it has no effect if the view is not attached to
		// a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
