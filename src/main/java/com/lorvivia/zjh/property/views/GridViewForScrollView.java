/*
 * GridView that reports the height of all its rows, taking the measuring of NoScrollGridView
 * unchanged.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ScrollView中的GridView: 按全部行的高度测量, 所有行都显示出来(测量同NoScrollGridView).
 */
public class GridViewForScrollView extends NoScrollGridView {

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
