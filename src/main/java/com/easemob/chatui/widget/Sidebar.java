/*
 * Draws a vertical strip of 27 index labels, A to Z and #, and on touch or drag scrolls an
 * attached ListView to the matching section. The strip height is split evenly among the labels,
 * and the same split maps a touch y back to a label. Scrolling goes through the list adapter's
 * SectionIndexer; a header-wrapped adapter is unwrapped first and the result is offset by the
 * header count.
 */
package com.easemob.chatui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 列表右侧的字母索引条：按下/滑动到某个字母时，通过列表适配器的
 * {@link SectionIndexer} 把列表滚动到该字母分组的第一行
 */
public class Sidebar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#555555"));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label's baseline sits a quarter slot above the slot's bottom edge, placing the text
		// roughly in the middle of its slot.
		float itemHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Maps y to a slot. On a 540-pixel strip each slot is 20 pixels, so y=45 gives
			// 45/540*27=2.25, truncated to 2, label C; the clamp keeps drags above or below the
			// strip on A or #.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			scrollToSection(LETTERS[index]);
			// Consuming the down event keeps the gesture coming to this view, so later MOVE events
			// keep scrolling the list.
			return true;
		default:
			return true;
		}
	}

	/** 滚动列表到以 letter 开头的分组 */
	private void scrollToSection(String letter) {
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		int headerCount = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Without a SectionIndexer, or with a null section array, touches do nothing.
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			if (letter.equals(String.valueOf(sections[i]))) {
				int position = indexer.getPositionForSection(i);
				// A negative position is ignored; adding the header count turns the adapter
				// position into the ListView's own index.
				if (position >= 0) {
					mListView.setSelection(position + headerCount);
				}
				return;
			}
		}
	}
}
