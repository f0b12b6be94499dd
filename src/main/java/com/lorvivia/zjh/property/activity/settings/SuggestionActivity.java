/*
 * Collects feedback text and optional photos and posts them as a multipart form. The upload click
 * validates the trimmed text, then fills mCommentsParams with content, optional user id, source,
 * local IP and image count, and submits these with the image paths through mAsyncHttpClient. The
 * reply arrives in httpCallbackOnUiThread, which closes the submit dialog and either finishes on
 * error code 0 or toasts the server message. Camera and gallery results come back through
 * onActivityResult and are added to the PhotoSelectView.
 */
package com.lorvivia.zjh.property.activity.settings;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.user.MultiSelectImageActivity;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.KeyboardUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.PhotoSelectView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestionActivity extends BaseActivity {
	
	/**
	 * Request code passed to submitForm and matched again in httpCallbackOnUiThread.
	 */
	public static final int HTTP_REQ_SUGGESTION = 0;
	
	private PhotoSelectView mPSView;
	
	//参数
	private Map<String, Object> mCommentsParams = new HashMap<String, Object>();
	
	private EditText suggestionEt;
	private Button upload;
	
	/**
	 * Set by validate and read by the upload click right after it, so validate must run first.
	 */
	private String suggestion;
	
	@Override
	protected int getContentRes() {
		return R.layout.activity_suggestion;
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.feedback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
	}
	
	private void initView() {
		mPSView = (PhotoSelectView) findViewById(R.id.suggestion_photo_select);
		suggestionEt = (EditText) findViewById(R.id.et_suggestion);
		upload = (Button) findViewById(R.id.btn_upload_suggestion);
	}
	
	/**
	 * The keyboard is posted 500 ms later on a main-thread Handler instead of being shown directly
	 * in onCreate.
	 */
	private void initData() {
		// 延迟显示键盘
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(SuggestionActivity.this,
						suggestionEt);
			}
		}, 500);
		
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginJsonBean info = ZJHPropertyApplication.getInstance()
						.getLoginInfo();
				// The map is a field, so values persist across clicks. userID is only put when
				// login info has one, so an earlier click's value can remain.
				if (validate()) {
					mCommentsParams.put("content", suggestion);
					if (info != null && info.getUserID() != null) {
						mCommentsParams.put("userID", info.getUserID());
					}
					
					//发送请求到网络
					mCommentsParams.put("source", "android");
					mCommentsParams.put("ipaddress",NetworkUtils.getLocallIpAddress());
					LogUtils.i("SuggestionActivity",NetworkUtils.getLocallIpAddress());
					
					//图片
					List<String> paths = mPSView.getImagePathList();
					// imageNums is 0 when the list is null or empty. The path list is still passed
					// as the image entry, even when it is null.
					if(paths != null && paths.size() > 0) {
						mCommentsParams.put("imageNums", paths.size());
					} else {
						mCommentsParams.put("imageNums", 0);
					}
					
					// Pairs the form field name "image" with every selected path for submitForm.
					AbstractMap.SimpleEntry<String, List<String>> images = new AbstractMap.SimpleEntry<String, List<String>>("image", paths);
					// Shown before the request and dismissed first thing in
					// httpCallbackOnUiThread.
					showSubmitDialog(R.string.submiting);
					mAsyncHttpClient.submitForm(HTTP_REQ_SUGGESTION, Constants.URL.API_FEEDBACK, images, mCommentsParams, SuggestionActivity.this);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		KeyboardUtils.hideKeyboard(this, suggestionEt);
	}
	
	private boolean validate() {
		boolean result = false;
		// Trimming makes whitespace-only input count as empty, so it is rejected with a toast.
		suggestion = suggestionEt.getText().toString().trim();
		if (TextUtils.isEmpty(suggestion)) {
			ToastUtils.show(this, R.string.suggestion_not_allow_empty, Toast.LENGTH_SHORT);
		} else
			result = true;
		return result;
	}
	
	@Override
	public void httpCallbackOnUiThread(int reqCode, String url, String data) {
		dismissSubmitDialog();
		switch (reqCode) {
		case HTTP_REQ_SUGGESTION:
			// Error code 0 means success: toast and close. Any other code shows the server's
			// message for a long duration and keeps the form open.
			if(parseErrorCode(data) == 0) {
				ToastUtils.show(this, R.string.upload_suggestion_ok, Toast.LENGTH_SHORT);
				finish();
			} else {
				ToastUtils.show(this, parseMsg(data), Toast.LENGTH_LONG);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TAKE_PICTURE adds the path the view captured to, SELECT_GALLERY adds every path from the
		// result extra, and other codes go to super.
		switch (requestCode) {
		case PhotoSelectView.TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				mPSView.addFile(mPSView.getCapturePath());
			}
			break;
		case PhotoSelectView.SELECT_GALLERY:
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra(MultiSelectImageActivity.EXTRA_RESULT_GALLERY);
				if(paths != null) {
					for(String path : paths) {
						mPSView.addFile(path);
					}
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
