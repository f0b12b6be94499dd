/*
 * RelativeLayout that tells a listener when the soft keyboard opens or closes, judged only from
 * its own height changes in onSizeChanged. It tracks the tallest height seen at the current width
 * as the keyboard-free height, treats a loss of more than 100dp as an open keyboard, and calls the
 * listener only when that state flips.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出/收起的RelativeLayout. 窗口为adjustResize时, 键盘弹出会使本布局变矮,
 * 据此回调状态: -3弹出, -2收起.
 */
public class KeyboardLayout extends RelativeLayout {

	/**
	 * Values passed to onKeyBoardStateChange.
	 */
	private static final int KEYBOARD_STATE_SHOW = -3;
	private static final int KEYBOARD_STATE_HIDE = -2;

	/** 高度减少超过此值(dp)才算键盘弹出, 以免被小的尺寸变化误判 */
	private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener mListener;
	/** 未弹键盘时的高度 */
	private int mMaxHeight;
	/**
	 * Kept after the keyboard closes, so the last open height stays readable.
	 */
	private int mKeyboardHeight;
	private boolean mKeyboardShown;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 最近一次弹出的软键盘高度(本布局被压缩的高度), 未弹出过时为0
	 */
	public int getKeyboardHeight() {
		return mKeyboardHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度变了(如旋转屏幕)就重新记录完整高度
		if (w != oldw) {
			mMaxHeight = h;
			mKeyboardShown = false;
			return;
		}
		// A taller height means the space has grown, so it becomes the new keyboard-free height.
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		// At density 2 the threshold is 200px; a 150px drop counts as no keyboard.
		int threshold = (int) (MIN_KEYBOARD_HEIGHT_DP * getResources().getDisplayMetrics().density);
		boolean shown = mMaxHeight - h > threshold;
		if (shown) {
			mKeyboardHeight = mMaxHeight - h;
		}
		// Repeated size changes in the same state, such as a keyboard changing height, call the
		// listener no more than once.
		if (shown != mKeyboardShown) {
			mKeyboardShown = shown;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
			}
		}
	}
}
