/*
 * Single-field edit screen: it pre-fills the text passed under the "modify" extra and returns the
 * trimmed edit under "resault". The caller reads the result through the activity-result mechanism,
 * with RESULT_OK meaning a new value was entered.
 */
package com.lorvivia.zjh.property.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.views.ClearEditText;

/**
 * 
 * @classname ModifyActivity
 * @Description 修改页面
 */

public class ModifyActivity extends BaseActivity {

	private String content = "";
	private ClearEditText modifyEdit;
	private Button confirm;

	@Override
	protected int getContentRes() {
		return R.layout.activity_modify_page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	protected void initView() {
		modifyEdit = (ClearEditText) findViewById(R.id.clear_edit_text);
		confirm = (Button) findViewById(R.id.btn_confirm_change);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is trimmed, so whitespace-only input counts as empty.
				content = ModifyActivity.this.modifyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					// Finishing without setResult leaves Android's default RESULT_CANCELED, so the
					// caller can tell "nothing entered" from a real edit.
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("resault", content);
					ModifyActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	protected void initData() {
		String origin = getIntent().getStringExtra("modify");
		if (origin != null) {
			modifyEdit.setText(origin);
			// The cursor is placed after the pre-filled text so typing continues at the end.
			modifyEdit.setSelection(origin.length());
			modifyEdit.requestFocus();
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.modify);
	}

}
