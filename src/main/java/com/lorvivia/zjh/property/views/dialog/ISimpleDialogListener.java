/*
 * Callback told by request code which simple dialog button was clicked.
 */
package com.lorvivia.zjh.property.views.dialog;

public interface ISimpleDialogListener {
	public void onPositiveButtonClicked(int requestCode);

	public void onNegativeButtonClicked(int requestCode);
}
