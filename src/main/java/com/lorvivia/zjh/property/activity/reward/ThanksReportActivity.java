/*
 * Confirmation screen thanking the user for a report. Its title bar's back arrow and its right
 * "ok" button both just close it.
 */
package com.lorvivia.zjh.property.activity.reward;

import android.view.View;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;

public class ThanksReportActivity extends BaseActivity {

	@Override
	protected int getContentRes() {
		return R.layout.activity_report_thanks;
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		View.OnClickListener clickLis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_back:
					finish();
					break;
				case R.id.tv_right:
					finish();
					break;
				}
			}
		};
		// The same listener serves both title buttons, and each button simply finishes the
		// activity.
		mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal, R.string.ok, R.string.thanks_report, clickLis);
	}

}
