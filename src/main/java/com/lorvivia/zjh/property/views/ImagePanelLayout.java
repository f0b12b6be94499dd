/*
 * Grid layout that gives every visible child the same cell and wraps cells into rows from the
 * left. onMeasure fixes the cell size, measuring children exactly when both set sizes are positive
 * and otherwise taking the largest child, then derives the column count from the available width.
 * It stores cell size and column count for onLayout, which places children by their position among
 * non-GONE children, so onLayout depends on the preceding measure.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片格子面板: 子视图按固定大小的格子从左到右排列, 一行放不下就换行.
 * 格子大小由setmCellWidth/setmCellHeight给定, 未给定时取子视图自身的大小.
 */
public class ImagePanelLayout extends ViewGroup {

	private int mCellWidth;
	private int mCellHeight;
	/** 上次测量得出的格子大小和列数, 供onLayout使用 */
	private int mUsedCellWidth;
	private int mUsedCellHeight;
	/**
	 * Starts at 1 so that the division and modulo in onLayout never see zero.
	 */
	private int mColumns = 1;

	public ImagePanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int cellWidth) {
		mCellWidth = cellWidth;
		requestLayout();
	}

	public void setmCellHeight(int cellHeight) {
		mCellHeight = cellHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		// With only one size set, the set value is a floor that larger children can still raise.
		int cellWidth = mCellWidth;
		int cellHeight = mCellHeight;
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			count++;
			// Both sizes must be positive for children to be forced to the cell size exactly.
			if (mCellWidth > 0 && mCellHeight > 0) {
				child.measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
			} else {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
				cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
			}
		}

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int available = MeasureSpec.getSize(widthMeasureSpec) - paddingH;
		int columns;
		// With no width limit, or no cell width to divide by, every child goes on a single row.
		if (widthMode == MeasureSpec.UNSPECIFIED || cellWidth <= 0) {
			columns = Math.max(count, 1);
		} else {
			// With 330px available and 100px cells, 3 columns fit; a cell wider than the space
			// still gives 1 column.
			columns = Math.max(available / cellWidth, 1);
		}
		mUsedCellWidth = cellWidth;
		mUsedCellHeight = cellHeight;
		mColumns = columns;
		// Rounds up: 7 children in 3 columns make 3 rows; no visible children make 0.
		int rows = (count + columns - 1) / columns;
		// Fewer children than columns shrink the width: 2 children in 3 columns of 100px give 200
		// plus padding.
		int width = Math.min(count, columns) * cellWidth + paddingH;
		int height = rows * cellHeight + paddingV;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// The index counts only visible children: the fifth (index 4) with 3 columns is at
			// column 1, row 1.
			int left = getPaddingLeft() + (index % mColumns) * mUsedCellWidth;
			int top = getPaddingTop() + (index / mColumns) * mUsedCellHeight;
			// Children keep their own measured size, which can be smaller than the cell when sizes
			// come from the largest child.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			index++;
		}
	}
}
