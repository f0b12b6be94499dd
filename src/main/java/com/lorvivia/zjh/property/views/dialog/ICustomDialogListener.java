/*
 * Callback receiving a sign string and int barginPrice when an item is selected.
 */
package com.lorvivia.zjh.property.views.dialog;

public interface ICustomDialogListener {

	public void onListItemSelected(String sign, int barginPrice); // 重写该方法
	
}
