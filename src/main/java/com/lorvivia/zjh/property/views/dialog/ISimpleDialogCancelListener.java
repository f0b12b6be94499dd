/*
 * Callback told by request code that a simple dialog was cancelled.
 */
package com.lorvivia.zjh.property.views.dialog;

public interface ISimpleDialogCancelListener {
	public void onCancelled(int requestCode);
}
