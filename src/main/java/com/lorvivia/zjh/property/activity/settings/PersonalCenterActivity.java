/*
 * Personal center: shows the logged-in user's photo, nickname and community name, and opens the
 * user detail, settings or feedback screen from three rows. The header is filled once, in
 * onCreate, from the application-wide login info.
 */
package com.lorvivia.zjh.property.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.views.RoundImageView;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout personalInfo;
	private LinearLayout feedback;
	private LinearLayout settings;
	private RoundImageView protrait;
	private TextView userName;
	private TextView village;

	@Override
	protected int getContentRes() {
		return R.layout.activity_personal_center;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.personal_center);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * All three rows share this activity's onClick, which tells them apart by view id.
	 */
	private void initView() {
		personalInfo = (LinearLayout) findViewById(R.id.ll_personal_info);
		feedback = (LinearLayout) findViewById(R.id.ll_feed_back);
		settings = (LinearLayout) findViewById(R.id.ll_personal_settings);

		protrait = (RoundImageView) findViewById(R.id.ri_personal_protrait);
		userName = (TextView) findViewById(R.id.tv_user_name);
		village = (TextView) findViewById(R.id.tv_user_village);

		personalInfo.setOnClickListener(this);
		feedback.setOnClickListener(this);
		settings.setOnClickListener(this);
	}

	private void initData() {
		LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();

		// Each field is set only when present, so a missing value keeps the layout's default
		// content.
		if (loginInfo != null) {
			if (null != loginInfo.getUserPhoto()) {
				ImageLoaderUtils.showRoundUserImage(loginInfo.getUserPhoto(), protrait);
			}
			if (null != loginInfo.getNickname()) {
				userName.setText(loginInfo.getNickname());
			}
			if (null != loginInfo.getVillageName()) {
				village.setText(loginInfo.getVillageName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is reused, and setClass picks the target screen for the tapped row.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_personal_info:
			intent.setClass(this, UserDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_personal_settings:
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_feed_back:
			intent.setClass(this, SuggestionActivity.class);
			startActivity(intent);
			break;
		}
	}
}
