/*
 * ViewPager for zoomable images that treats an IllegalArgumentException thrown while deciding to
 * intercept a touch as "don't intercept".
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 用于缩放图片的ViewPager. 多指缩放时ViewPager拦截事件可能抛出
 * IllegalArgumentException(pointerIndex out of range), 这里吞掉它.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Not intercepting leaves the event with the child, so the zooming image keeps the
			// gesture.
			return false;
		}
	}
}
