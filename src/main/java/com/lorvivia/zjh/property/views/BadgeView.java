/*
 * Red unread badge built on a TextView, with its shape set up entirely in the constructor.
 * setBadgeCount turns a count into text or hides the view, and the setText override makes any
 * later text, empty or not, show the view. onMeasure picks the shape: empty text gives a fixed
 * small dot, other text the normal TextView size with a minimum. mInitialized keeps text set while
 * the TextView constructor runs from changing the visibility given in the layout.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 红色的未读提示: 有数字时显示数字(超过99显示"99+"), 文字为空时显示一个小红点.
 * setBadgeCount(0)隐藏, setText("")显示红点.
 */
public class BadgeView extends TextView {

	/**
	 * Counts above this are shown as "99+".
	 */
	private static final int MAX_COUNT = 99;
	/** 红点直径, dp */
	private static final int DOT_SIZE_DP = 8;
	/** 数字时的最小宽高, dp */
	private static final int MIN_SIZE_DP = 16;

	/** 构造结束前为false: 布局中给的文字不改变布局中给的可见性 */
	private boolean mInitialized;

	@SuppressWarnings("deprecation")
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// Corner radius of 16dp is at least half of any height the badge takes here, so the ends
		// are fully round: a circle for one digit, a pill for "99+".
		background.setCornerRadius(dp(MIN_SIZE_DP));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setIncludeFontPadding(false);
		setPadding(dp(4), 0, dp(4), 0);
		setMinWidth(dp(MIN_SIZE_DP));
		setMinHeight(dp(MIN_SIZE_DP));
		// Set last, after every constructor call that could reach setText.
		mInitialized = true;
	}

	/**
	 * 显示未读数, 0及以下时隐藏
	 */
	public void setBadgeCount(int count) {
		// Only hides; the old text stays until the next positive count replaces it.
		if (count <= 0) {
			setVisibility(GONE);
		} else {
			// 150 gives "99+", 7 gives "7".
			setText(count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count));
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// 设了文字(含空文字的红点)就显示出来
		if (mInitialized) {
			setVisibility(VISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Empty text skips TextView measuring and takes a fixed square, which the rounded
		// background draws as a circle.
		if (TextUtils.isEmpty(getText())) {
			int size = dp(DOT_SIZE_DP);
			setMeasuredDimension(size, size);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, 8dp is 12 + 0.5, truncated to 12px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
