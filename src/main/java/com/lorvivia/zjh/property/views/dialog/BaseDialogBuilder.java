/*
 * Base for typed builders that collect cancel settings and subclass arguments, then create and
 * show a BaseDialogFragment. show() asks the subclass for its arguments, adds the touch-outside
 * flag, instantiates the fragment class by name with those arguments and commits it through the
 * fragment manager.
 */
package com.lorvivia.zjh.property.views.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 创建并显示BaseDialogFragment的构建器基类.
 *
 * @param <T> 子类自身, 用于链式调用
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

	/**
	 * Argument key read back by BaseDialogFragment.onCreateDialog.
	 */
	public final static String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

	/**
	 * Every dialog shown by these builders uses this one fragment tag.
	 */
	private final static String DEFAULT_TAG = "base_dialog";

	protected final Context mContext;
	protected final FragmentManager mFragmentManager;
	protected final Class<? extends BaseDialogFragment> mClass;

	/**
	 * Both default to true when the setters are never called.
	 */
	private boolean mCancelable = true;
	private boolean mCancelableOnTouchOutside = true;

	public BaseDialogBuilder(Context context, FragmentManager fragmentManager,
			Class<? extends BaseDialogFragment> clazz) {
		mContext = context;
		mFragmentManager = fragmentManager;
		mClass = clazz;
	}

	/**
	 * Returns the subclass instance so the setters chain without casts.
	 */
	protected abstract T self();

	/**
	 * 子类放入对话框要用的参数
	 */
	protected abstract Bundle prepareArguments();

	public T setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		return self();
	}

	public T setCancelableOnTouchOutside(boolean cancelable) {
		mCancelableOnTouchOutside = cancelable;
		return self();
	}

	/**
	 * 创建对话框并提交显示. 对话框视图在事务执行后(主线程的下一轮)才建好.
	 */
	public DialogFragment show() {
		// Called once for each show(), so each dialog gets its own Bundle.
		Bundle args = prepareArguments();
		if (args == null) {
			// A subclass may return null; the cancel flag still needs a Bundle to travel in.
			args = new Bundle();
		}
		args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);

		// Created through its class name and a public no-argument constructor, with arguments
		// attached, the form in which fragments can be recreated by the system.
		BaseDialogFragment fragment = (BaseDialogFragment) Fragment.instantiate(mContext,
				mClass.getName(), args);
		// Cancelable is set on the fragment itself, not in the arguments.
		fragment.setCancelable(mCancelable);
		// The commit runs later, so the returned fragment has no dialog or views yet.
		fragment.show(mFragmentManager, DEFAULT_TAG);
		return fragment;
	}
}
