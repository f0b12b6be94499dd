/*
 * Lets the user pick a reason for reporting a message and sends it to the server. initView reads
 * the message id from the launching intent and tracks the checked radio button as a reason code,
 * defaulting to rumor. The title bar's send button calls sendReport, which posts message_id,
 * reason and sender_id. When the base class delivers the reply, the loading dialog closes, the
 * thanks screen opens and this screen finishes.
 */
package com.lorvivia.zjh.property.activity.reward;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends BaseActivity {

	/**
	 * Codes sent as the reason parameter; the radio listener maps each button to one of them.
	 */
	private static final int OTHER = 0;
	private static final int SEX = 1;
	private static final int ADVERTISE = 2;
	private static final int SHARE = 3;
	private static final int RUMOR = 4;
	private static final int POLITIC = 5;
	
	private int mCurrentChooseStatus;
	private RadioGroup mReportReason;
	
	/**
	 * Id of the message being reported, taken from the intent extra message_id; it is 0 when the
	 * extra is absent.
	 */
	private long mMessageId;
	@Override
	protected int getContentRes() {
		return R.layout.activity_report;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		OnClickListener clickLis = new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_back:
					ReportActivity.this.finish();
					break;
				case R.id.tv_right:
				    sendReport();
					break;
				default:
					break;
				}
			}
			
		};
		// Back arrow on the left and send button on the right; clickLis tells them apart by view
		// id.
		mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal, R.string.send, R.string.choose_cause, clickLis);
	}
	
	private void sendReport(){
	
		showLoadingDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("message_id",mMessageId);
		params.put("reason",mCurrentChooseStatus);
		// If reading the logged-in user id throws, the error is printed and the request goes out
		// without sender_id.
		try{
		params.put("sender_id",ZJHPropertyApplication.getInstance().getLoginInfo().getUserID());
		}catch(Exception e){
			e.printStackTrace();
		}
		sendRequestByPost(123456,Constants.URL.REPORT_MESSAGE, params, true);
	}
	@Override
	public void httpCallbackOnUiThread(int reqCode, String url, String data) {
		dismissLoadingDialog();
		this.startActivity(new Intent(ReportActivity.this,ThanksReportActivity.class));//先推到感谢界面
		// Finishing here means pressing back on the thanks screen skips the report form.
		ReportActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mMessageId = getIntent().getLongExtra("message_id", 0);
		mCurrentChooseStatus = RUMOR;
		mReportReason = (RadioGroup)findViewById(R.id.rg_report_reason);
		// Matches the RUMOR default set just above; checking before the listener is attached does
		// not call it.
		mReportReason.check(R.id.rb_report_rumor);//默认选中
		mReportReason.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_report_sex:
					mCurrentChooseStatus = SEX;
					break;
				case R.id.rb_report_advertise:
				    mCurrentChooseStatus = ADVERTISE;
					break;
				case R.id.rb_report_share:
					mCurrentChooseStatus = SHARE;
					break;
				case R.id.rb_report_politic:
					mCurrentChooseStatus = POLITIC;
					break;
				case R.id.rb_report_other:
					mCurrentChooseStatus = OTHER;
					break;
				// Any id not listed above, the rumor button included, maps to RUMOR.
				default:
					mCurrentChooseStatus = RUMOR;
					break;
				}
			}
		});
		findViewById(R.id.tv_report_report_notice).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReportActivity.this, ReportNoticeActivity.class));
			}
		});
	}

}
