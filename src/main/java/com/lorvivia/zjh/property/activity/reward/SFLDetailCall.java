/*
 * Handles a call from a web page that opens the detail screen for one dynamic record. call reads
 * the id parameter, and startRewardDetailPage fetches the record through UserService and then
 * starts DynamicDetailActivity with it under the extra dynamic_bean. No result is passed back to
 * the page, since both callback getters return null.
 */
package com.lorvivia.zjh.property.activity.reward;

import android.content.Intent;
import android.os.Handler;

import com.lorvivia.zjh.property.activity.webview.BaseBrowserActivity;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.jscall.JsCall;
import com.lorvivia.zjh.property.service.Callback;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.UserService;

import java.util.Map;

public class SFLDetailCall extends JsCall {

	public SFLDetailCall(BaseBrowserActivity activity,
			Map<String, String> params) {
		super(activity, params);
	}

	@Override
	public void call() {
		String id =  mParams.get("id");
		startRewardDetailPage(id);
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
	 * Shows the loading dialog first; it is closed in the response handler while the activity is
	 * still running, or at once if the request cannot be made.
	 */
	private void startRewardDetailPage(String id){
		mWebActivity.showLoadingDialog();
		try {
	    	// A missing or non-numeric id throws NumberFormatException here, and the catch prints
	    	// it and closes the dialog.
	    	Long detailID = Long.parseLong(id);
			// new Handler() binds to the Looper of the calling thread.
			UserService.getSingleDynamic(detailID, new CallbackHandler(new Handler()) {
				@Override
                public void callbackOnHandler(Callback.CallbackInfo<?> info) {
                    if (info != null) {
                        if (!mWebActivity.isFinishing()) {
                            if (info != null && !info.bError) {
                            	
    	                        PersonDynamicHistoryBean historyBean = (PersonDynamicHistoryBean) info.mt;
    	                        // A failed or empty response opens nothing; the dialog is still
    	                        // dismissed below.
    	                        if (historyBean != null) {
    	                            Intent intent = new Intent(mWebActivity, DynamicDetailActivity.class);
    	                            intent.putExtra("dynamic_bean", historyBean);
    	                            mWebActivity.startActivity(intent);
    	                        }
    	                    }
    	                    mWebActivity.dismissLoadingDialog();
                        }
                    } 
                }
			});
		} catch (Exception e) {
			e.printStackTrace();
			mWebActivity.dismissLoadingDialog();
		}
	}

}
