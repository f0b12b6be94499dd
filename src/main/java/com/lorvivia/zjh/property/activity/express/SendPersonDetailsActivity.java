/*
 * Collects the sender's name, phone and address for SendNoramlActivity. Save checks the three
 * fields in order and, once all pass, returns them as extras and finishes. The back arrow and the
 * cancel button both finish without setting a result.
 */
package com.lorvivia.zjh.property.activity.express;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendPersonDetailsActivity extends BaseActivity {

	private EditText addressTextView;
	private EditText name;
	private EditText phone;
	private Button saveButton;
	private String nameString;
	private String phoneNumber;
	private String personAddress;
	private List<String> addrLists = new ArrayList<String>();
	public final int BACK_PERSON_INFO = 30049;
	private Map<String, Object> mapParams;

	@Override
	protected int getContentRes() {
		return R.layout.activity_edit_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// Both title buttons share one listener that switches on view id. Finishing without
		// setResult gives the caller RESULT_CANCELED and null data.
		mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal,R.string.cancel, R.string.write_detail_message,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ib_back://返回
							finish();
							break;
						case R.id.tv_right://取消
							finish();
							break;

						default:
							break;
						}
					}
				});

	}

	private void initView() {
		name = (EditText) findViewById(R.id.edt_person_name);// 真实姓名
		phone = (EditText) findViewById(R.id.edt_phone_number);// 手机号码
		addressTextView = (EditText) findViewById(R.id.tv_edit_address);// 填写地址
		saveButton = (Button) findViewById(R.id.btn_edit_message_save);
	}

	private void initData() {

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each value is trimmed first, so a name made only of spaces counts as empty.
				nameString = name.getText().toString().trim();
				phoneNumber = phone.getText().toString().trim();
				personAddress = addressTextView.getText().toString().trim();
				
				// Checks run name first, then phone via CommonUtils.isPhoneNumberValid, then
				// address. The first failure shows a toast, and the screen stays open for
				// correction.
				if (nameString==null||nameString.isEmpty()) {
					ToastUtils.show(getApplicationContext(), "请填写真实名字");
					
				} else {
					if (!CommonUtils.isPhoneNumberValid(phoneNumber)) {
						ToastUtils.show(getApplicationContext(), "请填写正确的手机号码");

					}else {
						if (personAddress==null||personAddress.isEmpty()) {
							ToastUtils.show(getApplicationContext(), "地址不能为空");
							
						} else {
							Intent intent = new Intent();
							// These extra keys must match the names SendNoramlActivity reads in
							// onActivityResult.
							intent.putExtra("nameString", nameString);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("personAddress", personAddress);
							
							// The result code is BACK_PERSON_INFO rather than RESULT_OK; the
							// caller tests only that data is non-null.
							setResult(BACK_PERSON_INFO, intent);

							finish();
						}
					}
					
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
