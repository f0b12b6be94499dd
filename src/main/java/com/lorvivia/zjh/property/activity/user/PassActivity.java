/*
 * Hosts two tabs for the pass feature: a scan fragment and a web history fragment loading
 * PASS_HISTORY with the user's id. initData creates both fragments only when a user id is
 * available and puts the scan fragment in the container. The radio group's listener calls
 * switchFragment, which hides the current fragment and adds or shows the other one. mContent
 * tracks which fragment is visible. reloadUri lets callers refresh the history page.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.fragments.BaseBrowserFragment;
import com.lorvivia.zjh.property.fragments.ScanSRcodeFragment;
import com.lorvivia.zjh.property.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class PassActivity extends BaseActivity {

	private RadioGroup group;
	private RadioButton rb_operate, rb_history;
	/**
	 * The fragment currently visible; switchFragment compares against it to ignore a tab that is
	 * already shown.
	 */
	private Fragment mContent;
	private ScanSRcodeFragment scanFragment;
	private BaseBrowserFragment historyFragment;

	@Override
	protected int getContentRes() {
		return R.layout.activity_pass;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.let_pass);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {

		group = (RadioGroup) findViewById(R.id.rg_pass_operate_history);
		rb_operate = (RadioButton) findViewById(R.id.rb_pass_operate);
		rb_history = (RadioButton) findViewById(R.id.rb_pass_history);
		// Checked before the listener is attached, so no switch runs at startup.
		rb_operate.setChecked(true);
		rb_operate.setText(R.string.pass_operate);
		rb_history.setText(R.string.pass_history);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_pass_operate:
					switchFragment(historyFragment, scanFragment);
					break;

				case R.id.rb_pass_history:
					switchFragment(scanFragment, historyFragment);
					break;

				default:
					break;
				}
			}
		});

	}

	private void initData() {
		// 设置默认Fragment
		LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
		// Without a logged-in user id, no fragment is created and the container stays empty.
		if (loginInfo != null && loginInfo.userID != null) {

			scanFragment = new ScanSRcodeFragment();
			historyFragment = new BaseBrowserFragment();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userID", loginInfo.getUserID());
			Bundle args = new Bundle();
			args.putString("extra_url", HttpHelper.buildUrl(Constants.URL.PASS_HISTORY, params));
			historyFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, scanFragment).commit();
			mContent = scanFragment;
		}

	}

	/*
	 * 隐藏或者显示合适的Fragment
	 */
	public void switchFragment(Fragment from, Fragment to) {
		if (mContent != to) {
			mContent = to;
			// The first time a fragment is chosen it is added with the tag "BaseBrowserFragment";
			// later switches only hide and show, so each fragment's views are kept rather than
			// rebuilt.
			if (!to.isAdded()) {
				getSupportFragmentManager().beginTransaction().hide(from).add(R.id.fragment_container, to, "BaseBrowserFragment").commit();
			} else {
				getSupportFragmentManager().beginTransaction().hide(from).show(to).commit();
			}
		}
	}

	public void reloadUri() {
		historyFragment.reload();
	}
}
