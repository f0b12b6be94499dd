/*
 * Opens the device's SMS composer with the page's qrcode parameter as the message body and no
 * recipient. The smsto: URI with ACTION_SENDTO leaves the number for the user to fill, and neither
 * callback getter returns a script to run.
 */
package com.lorvivia.zjh.property.jscall;

import android.content.Intent;
import android.net.Uri;

import com.lorvivia.zjh.property.activity.webview.BaseBrowserActivity;

import java.util.Map;

/**
 * 发送短信
 * @ClassName: SmsCall  
 */
public class SmsCall extends JsCall{

	public SmsCall(BaseBrowserActivity webActivity, Map<String, String> params) {
		super(webActivity, params);
	}

	@Override
	public void call() {
		String qrcode =  mParams.get("qrcode");
		// A missing qrcode becomes an empty body rather than a null extra.
		if (qrcode ==null){
			qrcode = "";
		}
		SendSMS(qrcode);
	}

	@Override
	public String jsCallbackFun() {
		return null;
	}

	@Override
	public String jsCallbackParams() {
		return null;
	}

	/**
     * 分享短信
     * @param body
     */
    public void SendSMS(String body){
        // 前面和uri和intent是预定义的，必须如此，smsto表示设置号码，类似于mailto
        Uri smsToUri = Uri.parse("smsto:");
        // 创建一个发送活动
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // 设置短信内容
        sendIntent.putExtra("sms_body", body);
        // 启动Activity
        mWebActivity.startActivity(sendIntent);
    }

}
