/*
 * Draws a first-run overlay: a dark translucent layer over the whole view with the two target
 * views punched out, a tip under each, and a closing hint at the bottom. The targets come from
 * setBlueTeethAndReceiveJob. Each onDraw recomputes their bounds relative to this view from window
 * coordinates, skipping any target that is hidden or not laid out. A click anywhere removes the
 * view from its parent.
 */
package com.lorvivia.zjh.property.views.userguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首次使用的引导层: 盖住整个界面的半透明蒙层, 把蓝牙开门按钮和再派单标签"挖空"高亮,
 * 并在旁边写上说明. 点击任意处移除引导层.
 */
public class UserGuideView extends View {

	private static final String TIP_OPEN_DOOR = "点这里蓝牙开门，长按查看门禁钥匙";
	private static final String TIP_RECEIVE_JOB = "再派单的工单在这里领取";
	private static final String TIP_CLOSE = "点击任意位置关闭";

	private View mOpenDoorView;
	private View mTab;

	/**
	 * CLEAR mode makes every pixel this paint covers fully transparent, which is what cuts the
	 * holes.
	 */
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mMargin;

	public UserGuideView(Context context) {
		super(context);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		// This is 8dp converted to pixels. It spaces tips from their targets and keeps them off
		// the edges, and four of it lift the closing hint from the bottom.
		mMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());

		// 点击即移除自己; 同时挡住下层界面的触摸
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getParent() instanceof ViewGroup) {
					((ViewGroup) getParent()).removeView(UserGuideView.this);
				}
			}
		});
	}

	/**
	 * @param openDoorView 标题栏左边的开门按钮
	 * @param tab 再派单标签
	 */
	public void setBlueTeethAndReceiveJob(View openDoorView, View tab) {
		mOpenDoorView = openDoorView;
		mTab = tab;
		// Redraws so the holes follow the new targets.
		invalidate();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect openDoorRect = boundsOf(mOpenDoorView);
		Rect tabRect = boundsOf(mTab);

		// 在离屏层上画蒙层再挖空, CLEAR才不会把窗口背景也清掉
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		// Fills the layer with black at alpha 0xB0, about 69% opaque.
		canvas.drawColor(0xB0000000);
		if (openDoorRect != null) {
			// The door button is cut as an oval inscribed in its bounds, while the tab is cut as a
			// plain rectangle.
			canvas.drawOval(new RectF(openDoorRect), mClearPaint);
		}
		if (tabRect != null) {
			canvas.drawRect(tabRect, mClearPaint);
		}
		// Restoring the layer composites it onto the view, so the holes show the UI beneath. The
		// tips are drawn afterwards, so CLEAR never touches them.
		canvas.restoreToCount(layer);

		if (openDoorRect != null) {
			drawTip(canvas, TIP_OPEN_DOOR, openDoorRect.left, openDoorRect.bottom + mMargin);
		}
		if (tabRect != null) {
			drawTip(canvas, TIP_RECEIVE_JOB, tabRect.left, tabRect.bottom + mMargin);
		}
		float closeWidth = mTextPaint.measureText(TIP_CLOSE);
		// The hint is centred horizontally: with a view width of 1080 and a text width of 300, x =
		// 390.
		canvas.drawText(TIP_CLOSE, (getWidth() - closeWidth) / 2f, getHeight() - mMargin * 4, mTextPaint);
	}

	/**
	 * 在(left, top)处写一行说明, 超出右边时左移
	 */
	private void drawTip(Canvas canvas, String text, int left, int top) {
		float width = mTextPaint.measureText(text);
		// Clamps x into [mMargin, width - textWidth - mMargin]. With width 1080, text 400 and
		// margin 24, a left of 900 becomes 656. If the text is wider than the view, the lower
		// bound wins and the text starts at mMargin.
		float x = Math.max(mMargin, Math.min(left, getWidth() - width - mMargin));
		// ascent() is negative, so subtracting it moves the baseline down by the ascent and puts
		// the top of the glyphs at top.
		float y = top - mTextPaint.ascent();
		canvas.drawText(text, x, y, mTextPaint);
	}

	/**
	 * 目标视图在本视图坐标中的位置, 不可见或未布局时为null
	 */
	private Rect boundsOf(View target) {
		// A width of 0 means the target has not been laid out yet. isShown() also checks the
		// visibility of every ancestor.
		if (target == null || !target.isShown() || target.getWidth() == 0) {
			return null;
		}
		int[] targetLocation = new int[2];
		int[] selfLocation = new int[2];
		target.getLocationInWindow(targetLocation);
		getLocationInWindow(selfLocation);
		// Subtracting this view's own window position turns the target's window coordinates into
		// the coordinates this canvas uses.
		int left = targetLocation[0] - selfLocation[0];
		int top = targetLocation[1] - selfLocation[1];
		return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
	}
}
