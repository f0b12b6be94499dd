/*
 * Shows a user's flower and hammer counts and links to their reward history. initData fetches
 * wallet data through UserService.getWalletInfo with a CallbackHandler bound to a Handler made on
 * the UI thread. setData then formats each count with a highlighted number. Tapping the history
 * row opens WebBrowserActivity on the MY_REVIEWS address, built with the user id.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.bridge.WalletBean;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.UserService;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.MapView;

import java.util.HashMap;
import java.util.Map;

public class MyRewardActivity extends BaseActivity {
	
	private MapView rewardHistory,myFlower,myHammer;

	@Override
	protected int getContentRes() {
		return R.layout.activity_my_reward;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.my_reward);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		rewardHistory = (MapView)findViewById(R.id.mv_my_reward_history);
		myFlower = (MapView) findViewById(R.id.mv_flower);
		myHammer = (MapView) findViewById(R.id.mv_hammer);
		// The row opens the page only when a user id is present; the URL is built from MY_REVIEWS
		// with userID as a parameter and passed under "extra_url".
		rewardHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long userID = ZJHPropertyApplication.getInstance().getLoginInfo().getUserID();
				Map<String, Object> params = new HashMap<String, Object>();
				if (userID != null)
				{

					params.put("userID", userID);

					Intent intent = new Intent(MyRewardActivity.this, WebBrowserActivity.class);
					intent.putExtra("extra_url", HttpHelper.buildUrl(Constants.URL.MY_REVIEWS, params));
					startActivity(intent);
				}
				
			}
		});
		
	}

	private void initData() {
		if (!NetworkUtils.isNetworkConnected(this))
		{
			// When offline, only a toast is shown; no request is made and the rows keep their
			// layout values.
			ToastUtils.show(this, R.string.network_unavailable);
		}
		else
		{
			Long userID = ZJHPropertyApplication.getInstance().getLoginInfo().getUserID();
			if (userID != null)
			{
				// The Handler is created during onCreate on the UI thread, so the callback runs
				// there and may touch views.
				UserService.getWalletInfo(userID, new CallbackHandler(new Handler())
				{

					@Override
					@SuppressWarnings("unchecked")
					public void callbackOnHandler(CallbackInfo<?> info)
					{
						// Skips the update when the screen is already closing, so views are not
						// filled after the user has left.
						if (info == null || isFinishing())
							return;

						// Error replies are ignored silently, leaving the rows unchanged.
						if (!info.bError)
						{
							WalletBean walletBean = ((CallbackInfo<WalletBean>) info).mt;
							setData(walletBean);
						}
					}
				});
			}
		}
	}

	private void setData(WalletBean walletBean) {
		if(walletBean != null){
			Long flowerNum = walletBean.getFlower_num();
			Long hammerNum = walletBean.getKnife_num();
			// A missing count is shown as 0.
			String flower = String.valueOf(flowerNum == null? 0 : flowerNum);
			String hammer = String.valueOf(hammerNum == null? 0 : hammerNum);
			
			String flowerStr = flower + "朵";
			String hammerStr = hammer + "锤";
			
			SpannableStringBuilder flowerSSB = new SpannableStringBuilder(flowerStr);
			// The colour span covers only the digits; for a count of 12 it spans characters 0–2,
			// and the unit suffix keeps the default colour.
			flowerSSB.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_orange)), 0, flower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			myFlower.setValue(flowerSSB);
			SpannableStringBuilder hammerSSB = new SpannableStringBuilder(hammerStr);
			hammerSSB.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_orange)), 0, hammer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			myHammer.setValue(hammerSSB);
		}
	}

}
