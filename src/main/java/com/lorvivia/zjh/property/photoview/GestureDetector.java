/*
 * Touch handling contract: feed MotionEvents, query scaling state, and register an
 * OnGestureListener.
 */
package com.lorvivia.zjh.property.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent event);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
