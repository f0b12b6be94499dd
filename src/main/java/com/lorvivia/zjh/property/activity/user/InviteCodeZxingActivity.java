/*
 * Shows the logged-in user's invite code and a QR image that encodes a fixed download address on
 * the web server. The code text is set only when login info exists and the code is non-empty. The
 * QR bitmap comes from EncodingHandler.createQRCode with size 240.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.scan.EncodingHandler;
import com.google.zxing.WriterException;

public class InviteCodeZxingActivity extends BaseActivity {
	
	/**
	 * The QR content is the same for every user; the invite code is not part of it.
	 */
	private final static String CODE_STR = Constants.URL.WEB_SERVER + "/share/index/down";
	@Override
	protected int getContentRes() {
		return R.layout.activity_invite_code_and_zxing;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.invite_to_share);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
		if(loginInfo != null ){
			String inviteCode = loginInfo.getInvite_code();
			TextView codeText = (TextView) findViewById(R.id.tv_invite_code_text);
			if(!TextUtils.isEmpty(inviteCode)){
				codeText.setText("邀请码:" + "\t" +"\t"+inviteCode);
			}
		}
		
		Bitmap qrCode;
		// If encoding throws WriterException, the trace is printed and the image view keeps its
		// layout default.
		try {
			qrCode = EncodingHandler.createQRCode(CODE_STR, 240);
			ImageView qrImage = (ImageView) findViewById(R.id.iv_invite_code_xzing_image);
			qrImage.setImageBitmap(qrCode);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
	}

}
