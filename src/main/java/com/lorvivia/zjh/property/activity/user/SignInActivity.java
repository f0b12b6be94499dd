/*
 * Two-tab sign-in screen in which a radio group switches between a SignInFragment and a
 * BaseBrowserFragment that loads the sign-in history URL of the logged-in user. Both fragments are
 * created only when the login info has a userID. The sign-in fragment is placed first, and the
 * history fragment is added on the first switch and then only shown or hidden. mContent tracks
 * which fragment is visible.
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
import com.lorvivia.zjh.property.fragments.SignInFragment;
import com.lorvivia.zjh.property.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class SignInActivity extends BaseActivity {
    public static final int REQUESTCODE = 1;
    // 动态处理fragment
    private RadioGroup group;
    private RadioButton rb_operate, rb_history;
    private SignInFragment signFragment;
    private BaseBrowserFragment historyFragment;
    /**
     * The fragment now visible; switchFragment compares its target against it.
     */
    private Fragment mContent;

    @Override
    protected int getContentRes() {
        return R.layout.activity_pass;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.sign_in);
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
        // Checked before the listener is attached, so this does not call switchFragment.
        rb_operate.setChecked(true);
        rb_operate.setText(R.string.signin);
        rb_history.setText(R.string.sign_in_history);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pass_operate:
                        switchFragment(historyFragment, signFragment);
                        break;
                    case R.id.rb_pass_history:
                        switchFragment(signFragment, historyFragment);
                        break;
                }
            }
        });
    }

    /**
     * Without login info that has a userID, neither fragment is created, both fields stay null,
     * and the container stays empty.
     */
    private void initData() {
        LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
        if (loginInfo != null && loginInfo.userID != null) {
            signFragment = new SignInFragment();
            historyFragment = new BaseBrowserFragment();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userID", loginInfo.getUserID());
            Bundle bundle = new Bundle();
            // The history URL carries the user's ID as a parameter and is handed to the browser
            // fragment under "extra_url".
            bundle.putString("extra_url",
                    HttpHelper.buildUrl(Constants.URL.SIGN_HISTORY, params));
            historyFragment.setArguments(bundle);
            // Only the sign-in fragment goes in at start; the history fragment waits until it is
            // first selected.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, signFragment).commit();
            mContent = signFragment;

        }
    }

    // 切换fragment
    public void switchFragment(Fragment from, Fragment to) {
        // Selecting the visible tab again does nothing. The first switch to a fragment hides the
        // current one and adds the target. Later switches only hide and show, so each fragment
        // keeps its state.
        if (mContent != to) {
            mContent = to;
            if (!to.isAdded()) { // 先判断是否被add过
                getSupportFragmentManager().beginTransaction().hide(from)
                        .add(R.id.fragment_container, to, "BaseBrowserFragment").commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                getSupportFragmentManager().beginTransaction().hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

}
