/*
 * ListView that measures itself tall enough for every item, so an enclosing ScrollView does the
 * scrolling.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView: 按全部条目的高度测量, 所有条目都显示出来.
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST加一个很大的高度, ListView就会测出所有条目的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The large size is shifted right by two because MeasureSpec keeps the mode in the top two
		// bits; an unshifted Integer.MAX_VALUE would spill into them.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
