/*
 * Dialog using the loading style and layout, closed by the back key but not by a touch outside.
 */
package com.lorvivia.zjh.property.views;

import android.app.Dialog;
import android.content.Context;

import com.lorvivia.zjh.property.R;

/**
 * 加载中的对话框: 转圈加"正在加载". 返回键可取消, 点外部不取消.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog_style);
		setContentView(R.layout.view_loading_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
