/*
 * A loading dialog that inflates a layout holding one tip TextView. Each showDialog variant sets
 * the tip first and shows the dialog only if it is hidden, so repeated calls while it is visible
 * just change the text.
 */
package com.lorvivia.zjh.property.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;

/**
 * Loading dialog with an optional tip text.
 */
public class ProgressUtils extends Dialog {

	private TextView mTipTextTv;

	public ProgressUtils(Context context) {
		super(context, R.style.loading_dialog_style);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_submit_dialog, null);
		mTipTextTv = (TextView) view.findViewById(R.id.tip_tv);

		setContentView(view);
	}

	public void showDialog(CharSequence message) {

		mTipTextTv.setText(message);

		if (!isShowing()) {
			show();
		}
	}

	public void showDialog(int resID) {

		mTipTextTv.setText(resID);

		if (!isShowing()) {
			show();
		}
	}

	public void showDialog() {

		// Clears any tip left from an earlier call, since the same dialog instance may be shown
		// again.
		mTipTextTv.setText("");

		if (!isShowing()) {
			show();
		}
	}

}
