/*
 * Vertical index bar that draws its letters in equal-height rows and turns touch position into a
 * letter index. onTouchEvent keeps mChoose as the current letter, calls the listener and fills the
 * optional TextView only when the index changes, and clears both on finger-up or cancel. onDraw
 * highlights the letter at mChoose.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条. 手指按下或滑动到某个字母时回调该字母,
 * 并在setTextView给的TextView中放大显示它, 抬起时隐藏.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Default letters, replaceable through setIndexLetter.
	 */
	private String[] mLetters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/** 当前按住的字母下标, -1表示没有 */
	private int mChoose = -1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	/**
	 * A null array is ignored; a new array clears the selection since old indices may not match.
	 */
	public void setIndexLetter(String[] letters) {
		if (letters != null) {
			mLetters = letters;
			mChoose = -1;
			invalidate();
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLetters.length == 0) {
			return;
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Rows share the padded height equally, so with many letters the rows get thinner.
		float cellHeight = (float) height / mLetters.length;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Half the ascent plus descent, negated, moves the baseline so the glyphs sit centred in
		// their row.
		float textOffset = -(fm.ascent + fm.descent) / 2f;
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#1976D2") : Color.parseColor("#555555"));
			float y = getPaddingTop() + cellHeight * i + cellHeight / 2f + textOffset;
			canvas.drawText(mLetters[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mLetters.length == 0 || height <= 0) {
			return false;
		}
		// With a 540px area and 27 letters, touching at y 100 gives 100 / 540 × 27 = 5, the sixth
		// letter; the cast truncates toward zero, so a point slightly above the top still gives 0.
		int index = (int) ((event.getY() - getPaddingTop()) / height * mLetters.length);
		switch (event.getAction()) {
		// Lifting or cancelling always clears the highlight and hides the enlarged letter.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// Down and move share this branch; staying within one letter's row changes nothing,
			// and positions past the last row are dropped.
			if (index != mChoose && index >= 0 && index < mLetters.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(mLetters[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(mLetters[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Returns true even outside the letters so later moves in the same gesture keep arriving.
		return true;
	}
}
