/*
 * Shows the report notice page under a title bar with a back button and a fixed title.
 */
package com.lorvivia.zjh.property.activity.reward;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;

public class ReportNoticeActivity extends BaseActivity {

	@Override
	protected int getContentRes() {
		return R.layout.activity_report_notice;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle("举报须知");
	}

}
