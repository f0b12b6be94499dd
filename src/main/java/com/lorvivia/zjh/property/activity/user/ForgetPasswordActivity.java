/*
 * Resets a password using a verification code sent to a phone number. The get-code button starts a
 * 60-second TimeCount and POSTs the mobile number with type "password" as request 0. The confirm
 * button validates the three fields. It then PUTs the account, the code, the MD5-hashed password
 * and userType 1, signed by HttpHelper.generateKeysign, as request 1. httpCallbackOnUiThread
 * resets the countdown when the code request fails and closes the screen when the change succeeds.
 * A TextWatcher keeps the new-password field limited to ASCII letters, digits and underscore.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.MD5Utils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The phoneNumber field is written by confirmInfo; onClick reads a local variable of the same
	 * name instead.
	 */
	private Button identifyBtn,confirm;
	private EditText phoneNum,identifyCode,newPassword;
	private String phoneNumber;
	/**
	 * Created in initData, which onCreate calls after initView, so it exists before any click can
	 * reach onClick.
	 */
	private TimeCount time;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_back_login:
			finish();
			break;

		case R.id.get_identifying_code:
			if (!NetworkUtils.isNetworkConnected(this)) {
				ToastUtils.show(this, R.string.network_error, Toast.LENGTH_LONG);
			}
			// An empty number returns before the countdown starts, so the button stays usable.
			String phoneNumber = phoneNum.getText().toString().trim();
			if(TextUtils.isEmpty(phoneNumber)){
				ToastUtils.show(this, R.string.please_input_cellphone, Toast.LENGTH_LONG);
				return;
			}
			
			// 按钮计时开始
			time.start();
			// 请求获取验证码
			Map<String, Object> params = new HashMap<String, Object>();
			// The countdown is already running when this request goes out; a failure reply undoes
			// it through resetTimer.
			params.put("mobile", phoneNumber);
			params.put("type", "password");

			this.sendRequestByPost(0, Constants.URL.API_VERIFYCODE, params);

			break;

		case R.id.confirm_done:
			
			if(confirmInfo()){
				// 修改密码
				if (!NetworkUtils.isNetworkConnected(this))
				{
					ToastUtils.show(this, R.string.network_error, Toast.LENGTH_LONG);
				}
				String cellphone = phoneNum.getText().toString().trim();
				String verifyCode = identifyCode.getText().toString().trim();
				String password = newPassword.getText().toString().trim();
				Map<String,Object> param = new HashMap<String, Object>();
				param.put("account", cellphone);
				param.put("verifyCode", verifyCode);
				// Only the MD5 digest of the trimmed password is sent, never the typed text.
				param.put("password", MD5Utils.getMD5Str(password));
				param.put("userType", 1);
				// generateKeysign returns the map that is actually sent, so param is replaced by
				// its result.
				param = HttpHelper.generateKeysign(param);
				for(String key:param.keySet()){
					LogUtils.tagKevin("key::"+key);
				}
				LogUtils.tagKevin("url::" + Constants.URL.API_CHANGEPASSWORD);
				this.sendRequestByPut(1, Constants.URL.API_CHANGEPASSWORD, param);
				
			}
			
			break;
		}
		
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_forget_password;
	}
	
	protected void initView() {
		identifyBtn = (Button) findViewById(R.id.get_identifying_code);
		confirm = (Button) findViewById(R.id.confirm_done);
		phoneNum = (EditText) findViewById(R.id.forget_et_value);
		identifyCode = (EditText) findViewById(R.id.et_input_identifying_code);
		newPassword = (EditText) findViewById(R.id.new_password_value);
		// Strips disallowed characters as they are typed. setText fires this watcher again, but
		// the second pass finds the text unchanged and stops. For example, "ab c!" becomes "abc"
		// with the cursor placed at 3.
		newPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = newPassword.getText().toString();
				String filtered = stringFilter(text);
				if(!text.equals(filtered)){
					newPassword.setText(filtered);
					newPassword.setSelection(filtered.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		identifyBtn.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}
	
	 /**
	  * Removes every character outside A–Z, a–z, 0–9 and underscore; for example "pa-ss word1"
	  * becomes "password1".
	  */
	 public static String stringFilter(String str)throws PatternSyntaxException {       
		     String regEx="[^a-zA-Z0-9_]"; 
		     Pattern p = Pattern.compile(regEx);       
		     return p.matcher(str).replaceAll("").trim();   
		 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	protected void initData() {
	    // 60000 ms in total with 1000 ms ticks, so the button counts down once per second for a
	    // minute.
	    time = new TimeCount(60000,1000);
	}

	@Override
	public void httpCallbackOnUiThread(int reqCode, String url, String data) {
		switch (reqCode) {
		case 0:
			// Only failures are handled for the code request; on success the countdown keeps
			// running until onFinish.
			int errorCode = parseErrorCode(data);

			// the code reaches the user by phone; the server checks it with the new password
			if (errorCode != 0)
			{
				// 设置可点击,计时结束
				resetTimer();
				identifyBtn.setEnabled(true);
				ToastUtils.show(this, parseMsg(data), Toast.LENGTH_LONG);
				
			}
			break;
		case 1:
			// Success shows a toast and closes the screen; a failure shows the server message and
			// keeps the input for another try.
			if (parseErrorCode(data) == 0)
			{
				
				ToastUtils.show(this, R.string.change_pwd_success, Toast.LENGTH_LONG);
				finish();
				 
			}else {
				ToastUtils.show(this, parseMsg(data), Toast.LENGTH_LONG);
			}
			break;
		}
	}
	
	/**
	 * 计时结束重置文字和状态
	 */
	private void resetTimer(){
		// cancel does not trigger onFinish, so the label and enabled state are restored here
		// directly.
		if(time != null){
			time.cancel();
		}
		identifyBtn.setText(R.string.get_identifying_code);
		identifyBtn.setEnabled(true);
	}
	
	/**
	 * 当点击提交时验证文本
	 * @return
	 */
	private boolean confirmInfo(){
		// Checks run in order (phone, code, password, then length), and only the first failure
		// shows a toast; a three-character password such as "abc" is rejected.
		boolean flag = false;
		phoneNumber =  phoneNum.getText().toString().trim();
		String verifyCode = identifyCode.getText().toString().trim();
		String password = newPassword.getText().toString().trim();
		
		if(TextUtils.isEmpty(phoneNumber)){
			ToastUtils.show(this, R.string.please_input_cellphone, Toast.LENGTH_LONG);
		}else if(TextUtils.isEmpty(verifyCode)){
			ToastUtils.show(this, R.string.please_input_verifyCode, Toast.LENGTH_LONG);
		}else if(TextUtils.isEmpty(password)){
			ToastUtils.show(this, R.string.please_input_password, Toast.LENGTH_LONG);
		}else if(password.length() < 4){
			ToastUtils.show(this, R.string.password_more_than_four, Toast.LENGTH_LONG);
		}else {
			flag = true;
		}
		
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so they don't keep updating the button after the screen is destroyed.
		if(time != null){
			time.cancel();
		}
	}
	
	//验证码计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original label and makes the button usable again once the minute is up.
			identifyBtn.setText(R.string.get_identifying_code);
			identifyBtn.setEnabled(true);
			identifyBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds by integer division; for example 42500 ms remaining shows 42.
			identifyBtn.setEnabled(false);
			identifyBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
