/*
 * Text field that puts a clear icon in the right compound-drawable slot only while it holds text,
 * and empties itself when that icon is tapped. The constructor picks the icon, onTextChanged keeps
 * the slot in step with the text through updateClearIcon, and onTouchEvent tests touch-ups against
 * the icon's area at the right edge.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有内容时右侧显示清除图标, 点它清空内容.
 * 图标取布局中的drawableRight, 没有时用系统的清除图标.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	@SuppressWarnings("deprecation")
	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Compound drawables come back as left, top, right, bottom, so index 2 is the layout's
		// drawableRight.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			// setCompoundDrawables draws nothing without bounds, so the system icon is sized to a
			// square the height of the text.
			int size = (int) getTextSize();
			mClearDrawable.setBounds(0, 0, size, size);
		}
		// Hides the icon at once if the layout gave no starting text.
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造中设置文字时mClearDrawable还未赋值
		if (mClearDrawable != null) {
			updateClearIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only reacts while the icon is showing; with empty text the slot is null and taps at the
		// right edge behave like normal taps.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit area is the icon's width measured inward from the right padding, across the
			// full height of the view.
			int left = right - mClearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				// Clearing the text runs onTextChanged, which removes the icon again.
				setText("");
			}
		}
		// The event still goes to EditText so focus, cursor and keyboard handling are unchanged.
		return super.onTouchEvent(event);
	}

	private void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		// Left, top and bottom drawables from the layout are kept; only the right slot changes.
		Drawable right = length() > 0 ? mClearDrawable : null;
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}
}
