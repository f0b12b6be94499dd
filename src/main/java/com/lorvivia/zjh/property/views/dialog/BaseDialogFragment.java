/*
 * DialogFragment base whose dialog content comes from a Builder filled by the subclass.
 * onCreateDialog creates a plain light dialog, reads the touch-outside flag from the arguments,
 * calls build with a fresh Builder and sets the view from create() as content. create inflates
 * dialog_base and hides every title, message, custom area or button that was never set.
 */
package com.lorvivia.zjh.property.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;

/**
 * 对话框Fragment的基类. 子类在build(Builder)中设置标题、内容、自定义视图和按钮,
 * 本类据此生成对话框的内容视图(layout/dialog_base).
 */
public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A plain Dialog with no title bar, since the title is part of dialog_base.
		Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		// 没有参数时默认可点击外部取消
		Bundle args = getArguments();
		boolean cancelableOnTouchOutside = args == null
				|| args.getBoolean(BaseDialogBuilder.ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true);
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);

		// build runs on each dialog creation, including after recreation, so it must be able to
		// run more than once.
		Builder builder = build(new Builder(getActivity()));
		dialog.setContentView(builder.create());
		return dialog;
	}

	/**
	 * 子类在此填充对话框的内容
	 */
	protected abstract Builder build(Builder builder);

	/**
	 * 收集对话框的各部分, 由create()生成内容视图. 未设置的部分不显示.
	 */
	public static class Builder {
		/**
		 * Resolves text resource ids and inflates the layout.
		 */
		private final Context mContext;

		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;

		private CharSequence mPositiveButtonText;
		private View.OnClickListener mPositiveButtonListener;
		private CharSequence mNegativeButtonText;
		private View.OnClickListener mNegativeButtonListener;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * getText keeps any styling in the resource.
		 */
		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(int textId, View.OnClickListener listener) {
			mPositiveButtonText = mContext.getText(textId);
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, View.OnClickListener listener) {
			mNegativeButtonText = mContext.getText(textId);
			mNegativeButtonListener = listener;
			return this;
		}

		View create() {
			// Inflated without a parent because the dialog's content frame adopts it in
			// setContentView.
			View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_base, null);

			TextView title = (TextView) content.findViewById(R.id.tv_dialog_title);
			// A null or empty title hides the title view entirely.
			if (TextUtils.isEmpty(mTitle)) {
				title.setVisibility(View.GONE);
			} else {
				title.setText(mTitle);
			}

			TextView message = (TextView) content.findViewById(R.id.tv_dialog_message);
			if (TextUtils.isEmpty(mMessage)) {
				message.setVisibility(View.GONE);
			} else {
				message.setText(mMessage);
			}

			FrameLayout custom = (FrameLayout) content.findViewById(R.id.fl_dialog_custom);
			// Without a custom view the frame is hidden, so it leaves no gap.
			if (mView == null) {
				custom.setVisibility(View.GONE);
			} else {
				// 同一视图再次build时(如重建对话框)先从旧的父视图移除
				if (mView.getParent() instanceof ViewGroup) {
					((ViewGroup) mView.getParent()).removeView(mView);
				}
				// Added with the frame's default layout params.
				custom.addView(mView);
			}

			Button positive = (Button) content.findViewById(R.id.btn_dialog_positive);
			Button negative = (Button) content.findViewById(R.id.btn_dialog_negative);
			setButton(positive, mPositiveButtonText, mPositiveButtonListener);
			setButton(negative, mNegativeButtonText, mNegativeButtonListener);
			// The button row is hidden only when neither button was set; with one, only the other
			// is hidden.
			if (mPositiveButtonText == null && mNegativeButtonText == null) {
				content.findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
			}
			return content;
		}

		private void setButton(Button button, CharSequence text, View.OnClickListener listener) {
			// The check is on null text; a button given a resource whose text is empty still
			// shows.
			if (text == null) {
				button.setVisibility(View.GONE);
			} else {
				button.setText(text);
				button.setOnClickListener(listener);
			}
		}
	}
}
