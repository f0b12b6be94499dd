/*
 * Displays the user's flower and hammer totals above a two-page pager holding a reward-record list
 * and a penalty-record list. The pages and a pair of radio buttons are kept in step both ways:
 * checking a button scrolls the pager, and selecting a page checks its button. onCreate must find
 * the views before it builds the pager and attaches the listeners, since both steps use them. The
 * totals are fetched again on every onStart, and the screen closes itself if no network is
 * available at that moment.
 */
package com.lorvivia.zjh.property.activity.user.wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.WalletBean;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;

import okhttp3.Request;

/**
 * 我的钱包界面
 */
public class WalletNewActivity extends BaseActivity {


    /**
     * Page indexes, used both as keys in mFragments and as pager positions.
     */
    private static final int REWARD_POSITION = 0;
    private static final int PUNISH_POSITION = 1;

    /**
     * Keyed by page position, filled once in initData and read by the pager adapter, whose count
     * is the number of stored fragments.
     */
    private SparseArray<Fragment> mFragments;
    private RadioGroup mGroup;
    private RadioButton mRewardIndicater;
    private RadioButton mPunishIndicater;
    private ViewPager mViewpager;
    private TypePagerAdapter mAdapter;
    private TextView mHammerNum;
    private TextView mFlowerNum;

    @Override
    protected int getContentRes() {
        return R.layout.activity_new_wallet;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(getString(R.string.my_wallet));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running here rather than in onCreate refreshes the totals each time the screen comes
        // back to the foreground.
        loadFlowerAndHammerData();
    }

    private void initEvent() {
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown button id falls back to the reward page.
                int position = 0;
                switch (checkedId) {
                    case R.id.rb_wallet_state_reward:
                        position = REWARD_POSITION;
                        break;
                    case R.id.rb_wallet_state_punish:
                        position = PUNISH_POSITION;
                        break;
                }
                // When a swipe checks a button, this receives the page that is already current, so
                // the two listeners do not keep driving each other.
                mViewpager.setCurrentItem(position, true);
            }
        });
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case REWARD_POSITION:
                        mRewardIndicater.setChecked(true);
                        break;
                    case PUNISH_POSITION:
                        mPunishIndicater.setChecked(true);
                        break;
                    default:
                        mRewardIndicater.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Set after the listener is attached, so this initial check also moves the pager to the
        // reward page.
        mRewardIndicater.setChecked(true);
    }

    /**
     * 初始化适配器显示数据
     */
    private void initData() {
        mFragments = new SparseArray<Fragment>();
        WalletHistoryFragment rewardFragment = WalletHistoryFragment.newInstance(true);
        WalletHistoryFragment punishFragment = WalletHistoryFragment.newInstance(false);
        mFragments.put(REWARD_POSITION, rewardFragment);
        mFragments.put(PUNISH_POSITION, punishFragment);
        mAdapter = new TypePagerAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(mAdapter);
        // A limit of 2 covers both pages, so neither fragment's view is torn down when the user
        // switches tabs, and each keeps its loaded rows.
        mViewpager.setOffscreenPageLimit(2);
    }

    /**
     * 找到布局中的子控件
     */
    private void initView() {
        mGroup = (RadioGroup) findViewById(R.id.rg_my_wallet_state_group);
        mRewardIndicater = (RadioButton) findViewById(R.id.rb_wallet_state_reward);
        mPunishIndicater = (RadioButton) findViewById(R.id.rb_wallet_state_punish);
        mViewpager = (ViewPager) findViewById(R.id.vp_wallet_new_pager);
        mHammerNum = (TextView) findViewById(R.id.tv_my_wallet_hammer_number);
        mFlowerNum = (TextView) findViewById(R.id.tv_my_wallet_flower_number);
    }

    /**
     * 向服务器请求 花束和锤子的数量
     */
    private void loadFlowerAndHammerData() {

        // Without a network the whole screen closes after a toast, including on a later return
        // through onStart.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.show(WalletNewActivity.this, R.string.no_available_network);
            finish();
            return;
        }
        LoginJsonBean bean = ZJHPropertyApplication.getInstance().getLoginInfo();

        // With no login info nothing is requested, and the totals keep whatever text they already
        // show.
        if (bean != null) {
            RequestAction.getInstance()
                    .getWalletInfo(bean.userID, new IBusinessHandle<WalletBean>() {
                        @Override
                        public void onSuccess(WalletBean response) {

                            setUserValletInfo(response);
                        }

                        @Override
                        public void onError(Request request, ResphonseException e) {
                            ToastUtils.show(getApplicationContext(), e.getMessage());
                        }
                    });
        }
    }

    private void setUserValletInfo(WalletBean walletBean) {

        if (walletBean != null) {

            // A missing count shows as 0. For example, a null flower count and a hammer count of 5
            // display "0" and "5".
            Long flowerNum = walletBean.getFlower_num();
            Long hammerNum = walletBean.getKnife_num();
            String flower = String.valueOf(flowerNum == null ? 0 : flowerNum);
            String hammer = String.valueOf(hammerNum == null ? 0 : hammerNum);
            mHammerNum.setText(hammer);
            mFlowerNum.setText(flower);
        }
    }

    /**
     * getItem hands back the fragments built in initData instead of creating new ones per
     * position.
     */
    private class TypePagerAdapter extends FragmentPagerAdapter {
        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
