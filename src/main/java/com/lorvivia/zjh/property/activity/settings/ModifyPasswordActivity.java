/*
 * Password change screen. Both fields are filtered live to letters, digits and underscores. On
 * submit, the inputs are validated, both passwords are MD5-hashed and sent with the logged-in
 * account as a PUT request. The reply arrives in httpCallbackOnUiThread under request code 0,
 * which shows a success toast and closes the screen, or shows the server's message. The loading
 * dialog opened on submit is dismissed on both outcomes.
 */
package com.lorvivia.zjh.property.activity.settings;

import com.lorvivia.zjh.property.utils.Constants;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.MD5Utils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.ClearEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ModifyPasswordActivity extends BaseActivity {

	private String phoneNumber;
	private String oldPsdStr;

	private String newPsdStr;
	private String encodeOldPwd;
	private String encodeNewPwd;
	private Button changePwd;
	private ClearEditText oldPsd;
	private ClearEditText newPsd;

	@Override
	protected int getContentRes() {
		return R.layout.activity_account_safe_modify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	protected void initView() {
		oldPsd = (ClearEditText) findViewById(R.id.et_old_password);
		newPsd = (ClearEditText) findViewById(R.id.et_new_password);
		changePwd = (Button) findViewById(R.id.btn_change_password);
		
		oldPsd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Calling setText here fires this watcher again, but the second pass finds the
				// text already filtered, so the loop stops after one extra call.
				String text = oldPsd.getText().toString();
				String filtered = stringFilter(text);
				if(!text.equals(filtered)){
					oldPsd.setText(filtered);
					// setText moves the cursor to the start, so it is put back at the end.
					oldPsd.setSelection(filtered.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		newPsd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = newPsd.getText().toString();
				String filtered = stringFilter(text);
				if(!text.equals(filtered)){
					newPsd.setText(filtered);
					newPsd.setSelection(filtered.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		changePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isModifyPwd also stores the trimmed inputs in oldPsdStr and newPsdStr, so it
				// must run before they are hashed below.
				if (isModifyPwd()) {
					encodeOldPwd = MD5Utils.getMD5Str(oldPsdStr);
					encodeNewPwd = MD5Utils.getMD5Str(newPsdStr);

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("account", phoneNumber);
					params.put("oldPassword", encodeOldPwd);
					params.put("password", encodeNewPwd);
					// The account comes from the login info read in initData, and stays null if no
					// user is logged in.
					params.put("userType", 1);

					// Request code 0 is the case httpCallbackOnUiThread handles.
					sendRequestByPut(0, Constants.URL.API_CHANGEPASSWORD, params, true);
					showLoadingDialog();
				}
			}
		});
	}
	// keeps only letters, digits and underscores
	public static String stringFilter(String str)throws PatternSyntaxException{
	    String  regEx  =  "[^a-zA-Z0-9_]";
	    Pattern   p   =   Pattern.compile(regEx);     
	    Matcher  m   =   p.matcher(str);     
	    return   m.replaceAll("").trim();
	}

	protected void initData() {
		LoginJsonBean user = ZJHPropertyApplication.getInstance().getLoginInfo();
		if (user != null) {
			phoneNumber = user.account;
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.change_password);
	}

	@Override
	public void httpCallbackOnUiThread(int reqCode, String url, String data) {
		switch (reqCode) {
		case 0:
			// An error code of 0 is treated as success. Any other code shows the server's message
			// and keeps the screen open.
			if (parseErrorCode(data) == 0) {
				ToastUtils.show(this, R.string.change_pwd_success, Toast.LENGTH_LONG);
				dismissLoadingDialog();
				finish();
			} else {
				dismissLoadingDialog();
				ToastUtils.show(ModifyPasswordActivity.this, parseMsg(data), Toast.LENGTH_LONG);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Checks run in order and only the first failure shows a toast: empty old password, then empty
	 * new password, then a new password shorter than 4 characters (for example "abc").
	 */
	private boolean isModifyPwd() {
		boolean res = true;
		oldPsdStr = oldPsd.getText().toString().trim();
		newPsdStr = newPsd.getText().toString().trim();

		if (TextUtils.isEmpty(oldPsdStr)) {
			res = false;
			ToastUtils.show(this, R.string.please_input_old_password, Toast.LENGTH_LONG);
		} else if (TextUtils.isEmpty(newPsdStr)) {
			res = false;
			ToastUtils.show(this, R.string.please_input_new_password, Toast.LENGTH_LONG);
		} else if(newPsdStr.length() < 4){
			res = false;
			ToastUtils.show(this, R.string.password_more_than_four, Toast.LENGTH_LONG);
		}

		return res;
	}

}
