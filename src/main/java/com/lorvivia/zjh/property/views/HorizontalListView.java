/*
 * Horizontal adapter view that lays every adapter item out side by side and scrolls its content
 * with scrollX. A data change, from setAdapter or the adapter's observer, sets mDataChanged; the
 * next onMeasure rebuilds all children from the adapter, measures them at natural width, and
 * onLayout places them left to right and computes mMaxScrollX. Dragging and flinging go through a
 * GestureDetector fed from dispatchTouchEvent, and every scroll position is clamped to
 * 0..mMaxScrollX. setSelection stores a position that onLayout scrolls into view. Every item gets
 * a child view, none are recycled off screen, so cost grows with the item count.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的列表: 子项从左到右排开, 项间隔为dividerWidth, 可左右拖动和快速滑动,
 * 点击某项回调OnItemClickListener. 适合项数不多的横条(如已选人员的头像).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Gap in pixels between neighbouring items, none before the first or after the last.
	 */
	private int mDividerWidth;
	/** 最大可滚动距离 */
	private int mMaxScrollX;
	/** 等待布局后滚动到可见的位置, -1表示没有 */
	private int mPendingSelection = -1;
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean mDataChanged = true;

	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	/**
	 * Both callbacks only mark the data stale; the rebuild waits for the next measure pass.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureListener());
	}

	public void setDividerWidth(int dividerWidth) {
		mDividerWidth = dividerWidth;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer relayout this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mDataChanged = true;
		// A new adapter starts scrolled to the left edge.
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selected-item state; setSelection only scrolls.
		return null;
	}

	/**
	 * 滚动到使该位置的项完全可见
	 */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	/**
	 * 数据变化后按适配器重新生成全部子项, 同类型时复用原来的视图
	 */
	private void rebuildChildren() {
		// Children are collected before removal so they can be passed back to the adapter as
		// convert views.
		List<View> oldChildren = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldChildren.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		// Reuse is by index, child i offered to item i, and only with one view type, so a convert
		// view never has the wrong layout.
		boolean reuse = mAdapter.getViewTypeCount() == 1;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View convertView = reuse && i < oldChildren.size() ? oldChildren.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Adapters may return views without layout params; the default keeps the measure
				// step from reading null params.
				params = generateDefaultLayoutParams();
			}
			// addViewInLayout adds without requesting another layout, which would otherwise happen
			// during measuring.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			rebuildChildren();
		}
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		// An UNSPECIFIED width lets each child take its natural width, since content may be wider
		// than the view and is scrolled.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(unspecified, 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, paddingV, lp.height));
			// The divider is added only between items: widths 40, 40, 40 with a divider of 10 give
			// 140.
			contentWidth += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// resolveSize caps the size at an AT_MOST limit and uses the given size under EXACTLY, so
		// a wide content row scrolls instead of growing the view.
		setMeasuredDimension(resolveSize(contentWidth + paddingH, widthMeasureSpec),
				resolveSize(maxHeight + paddingV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mDividerWidth;
		}
		// Takes back the divider added after the last child, so the content ends at the last
		// child's right edge.
		int contentRight = getChildCount() > 0 ? left - mDividerWidth : left;
		// With content ending at 500, right padding 10 and a view 300 wide, the maximum scroll is
		// 210; narrower content gives 0.
		mMaxScrollX = Math.max(0, contentRight + getPaddingRight() - (r - l));

		// Out-of-range positions are ignored but still cleared below.
		if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
			View target = getChildAt(mPendingSelection);
			int scrollX = getScrollX();
			// Scrolls the least distance: far enough right to show the item's right edge, or left
			// to show its left edge, otherwise not at all.
			if (target.getRight() + getPaddingRight() > scrollX + (r - l)) {
				scrollX = target.getRight() + getPaddingRight() - (r - l);
			} else if (target.getLeft() - getPaddingLeft() < scrollX) {
				scrollX = target.getLeft() - getPaddingLeft();
			}
			// A running fling would move the view off the chosen item on the next computeScroll.
			mScroller.forceFinished(true);
			scrollTo(scrollX, 0);
		}
		mPendingSelection = -1;
		// Clamps again on every layout, so shrinking content or a wider view never leaves the
		// scroll past the end.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int scrollX) {
		return Math.max(0, Math.min(scrollX, mMaxScrollX));
	}

	@Override
	public void computeScroll() {
		// Advances a running fling one frame and asks for another frame until the scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child handled it, so drags that start on an
		// item still scroll the row.
		handled |= mGestureDetector.onTouchEvent(ev);
		return handled;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Touching down stops a fling, and returning true lets the detector follow the rest of
			// the gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Stops an enclosing scrolling parent from taking over a horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is the previous minus the current finger position, so dragging left gives
			// a positive value and moves the content left.
			scrollTo(clamp(getScrollX() + (int) distanceX), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a finger moving right must lower scrollX; the bounds
			// keep the fling inside 0..mMaxScrollX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Adding scrollX turns the touch point into content coordinates, the ones children
			// were laid out in.
			float x = e.getX() + getScrollX();
			float y = e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
						&& y < child.getBottom()) {
					// The child index is the adapter position, since rebuildChildren adds one
					// child per item in order.
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	}
}
