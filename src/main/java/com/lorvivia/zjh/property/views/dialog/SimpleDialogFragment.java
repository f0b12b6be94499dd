/*
 * Builds a confirm dialog from a fluent builder. SimpleDialogBuilder collects a title, a message
 * and button text resource ids, and prepareArguments() packs them into a Bundle. build() reads
 * that Bundle back when the dialog is created. Each button that is shown dismisses the dialog and
 * then reports to the listener set through setSimpleDialogListener, passing REQUEST_CODE.
 */
package com.lorvivia.zjh.property.views.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * 带标题、内容和确定/取消按钮的简单对话框. 按钮点击后关闭对话框并回调ISimpleDialogListener.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE_BUTTON = "positive_button";
	private static final String ARG_NEGATIVE_BUTTON = "negative_button";

	/** 没有调用方区分对话框, 回调统一传0 */
	private static final int REQUEST_CODE = 0;

	private ISimpleDialogListener mListener;

	/**
	 * This is the entry point for callers. It hands this class to the builder's base so the
	 * builder is tied to SimpleDialogFragment.
	 */
	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
	}

	public void setSimpleDialogListener(ISimpleDialogListener listener) {
		mListener = listener;
	}

	@Override
	protected Builder build(Builder builder) {
		Bundle args = getArguments();
		// Without arguments the builder is returned untouched, giving a dialog with no title,
		// message or buttons.
		if (args == null) {
			return builder;
		}
		builder.setTitle(args.getCharSequence(ARG_TITLE));
		builder.setMessage(args.getCharSequence(ARG_MESSAGE));

		// getInt yields 0 both for a missing key and for a button whose text was never set, so 0
		// means no button. Android resource ids are non-zero, so any id that was set passes the
		// check.
		int positiveId = args.getInt(ARG_POSITIVE_BUTTON);
		if (positiveId != 0) {
			builder.setPositiveButton(positiveId, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onPositiveButtonClicked(REQUEST_CODE);
					}
				}
			});
		}

		int negativeId = args.getInt(ARG_NEGATIVE_BUTTON);
		if (negativeId != 0) {
			builder.setNegativeButton(negativeId, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onNegativeButtonClicked(REQUEST_CODE);
					}
				}
			});
		}
		return builder;
	}

	public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {
		/**
		 * These fields hold values until prepareArguments() runs. The int fields are string
		 * resource ids and stay 0 when unset.
		 */
		private CharSequence mTitle;
		private CharSequence mMessage;
		private int mPositiveButtonText;
		private int mNegativeButtonText;

		protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager,
				Class<? extends SimpleDialogFragment> clazz) {
			super(context, fragmentManager, clazz);
		}

		@Override
		protected SimpleDialogBuilder self() {
			return this;
		}

		/**
		 * The title is taken as a String but stored as a CharSequence, matching the
		 * putCharSequence/getCharSequence pair used for the Bundle.
		 */
		public SimpleDialogBuilder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public SimpleDialogBuilder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textResId) {
			mPositiveButtonText = textResId;
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textResId) {
			mNegativeButtonText = textResId;
			return this;
		}

		/**
		 * The keys here must match the ones build() reads. For example, setPositiveButtonText(id)
		 * with no negative text stores 0 under ARG_NEGATIVE_BUTTON, so only the positive button
		 * appears.
		 */
		@Override
		protected Bundle prepareArguments() {
			Bundle args = new Bundle();
			args.putCharSequence(ARG_TITLE, mTitle);
			args.putCharSequence(ARG_MESSAGE, mMessage);
			args.putInt(ARG_POSITIVE_BUTTON, mPositiveButtonText);
			args.putInt(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
			return args;
		}
	}
}
