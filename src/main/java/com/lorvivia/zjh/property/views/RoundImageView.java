/*
 * ImageView that draws its image clipped to the circle inscribed in the padded area, with an
 * optional white ring on top. onDraw clips to a circle inset by the border thickness, lets
 * ImageView draw into it, then restores the canvas and strokes the ring.
 */
package com.lorvivia.zjh.property.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的ImageView: 图片裁成内切圆显示, 可加一圈白色边框.
 */
public class RoundImageView extends ImageView {

	/** 边框宽度, px. 0表示无边框 */
	private int mBorderThickness = 0;

	/**
	 * Reused across draws to avoid a new Path each frame.
	 */
	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		// clipPath在硬件加速下要到API 18才支持
		if (Build.VERSION.SDK_INT < 18) {
			// Software layers are used on older platforms so that clipPath takes effect.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setmBorderThickness(int borderThickness) {
		mBorderThickness = borderThickness;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn before the view has space inside its padding.
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The smaller side sets the circle, so a non-square view shows a centred circle.
		float radius = Math.min(width, height) / 2f;

		mClipPath.reset();
		// The clip is inset by the full border so the image ends where the ring begins.
		mClipPath.addCircle(cx, cy, radius - mBorderThickness, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);

		if (mBorderThickness > 0) {
			mBorderPaint.setStrokeWidth(mBorderThickness);
			// A stroke is centred on its path, so half the thickness inward puts the ring's outer
			// edge at radius: with radius 50 and thickness 4 the ring spans 46 to 50, against an
			// image clipped at 46.
			canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mBorderPaint);
		}
	}
}
