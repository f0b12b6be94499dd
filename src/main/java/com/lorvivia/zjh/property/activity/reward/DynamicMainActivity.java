/*
 * Shows two DynamicFragment pages in a ViewPager, the left radio button's page at index 0 and the
 * right one's at index 1, all held in mFragments by page index. The current village starts as the
 * first village in the login info. Picking a different one in a list dialog sends its ID to every
 * fragment through switchVillage. The radio group and the pager follow each other: checking a
 * button moves the pager, and selecting a page checks the matching button. Activity results are
 * passed on to every fragment.
 */
package com.lorvivia.zjh.property.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.dialog.CustomListDialogFragment;
import com.lorvivia.zjh.property.views.dialog.ICustomDialogListener;

import java.util.List;

/**
 * 动态首页
 */
public class DynamicMainActivity extends BaseActivity implements View.OnClickListener {
    public static final Integer PAGE_LIMIT = 10;// 每页数量
    /**
     * Page fragments keyed by pager index 0 and 1. The adapter uses size() as its page count.
     * switchVillage and onActivityResult walk keys 0 up to size()-1. instantiateItem overwrites
     * entries with the instances the pager actually shows.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    private ViewPager mViewPager;
    private RadioGroup mGroup;
    private RadioButton mRightButton, mLeftButton;// 切换优秀榜，最新动态按钮
    private TextView mSelectVillageTv;// 选择小区按钮
    private LoginJsonBean mLoginBean;// 用户基本信息
    /**
     * Null until onCreate finds at least one village. Then it holds the first village's ID, and it
     * changes only when the dialog picks a different non-null ID.
     */
    private Long mVillageID; // 当前选择小区的ID
    private String mVillageName; // 当前选择的小区名称

    @Override
    protected void initTitle() {
        // Both clicks go to onClick below.
        findViewById(R.id.title_ib_left).setOnClickListener(this);
        findViewById(R.id.tv_select_village).setOnClickListener(this);
    }

    @Override
    protected int getContentRes() {
        return R.layout.dynamicmainac_tivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_ib_left: //返回
                finish();
                break;
            case R.id.tv_select_village://选择小区
                showSelectVillage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here. A null bean or an empty village list leaves mVillageID and mVillageName
        // null, so the title keeps its layout text and the selector shows a toast instead of a
        // dialog.
        mLoginBean = ZJHPropertyApplication.getInstance().getLoginInfo();

        if (mLoginBean != null) {
            List<LoginJsonBean.Village> village = mLoginBean.getVillage();
            if (village != null && village.size() > 0) {
                mVillageID = mLoginBean.getVillage().get(0).getVillageID();
                mVillageName = mLoginBean.getVillage().get(0).getName();
            }
        }
        // initView must run first, because initData and initClick use the mViewPager and mGroup it
        // fills in.
        initView();
        initData();
        initClick();
    }

    /**
     * 初始化fragment
     */
    private void initData() {
        // Index 0 gets newInstance(false) and index 1 gets newInstance(true); the flag is
        // interpreted inside DynamicFragment.
        Fragment fragment1 = DynamicFragment.newInstance(false);
        Fragment fragment2 = DynamicFragment.newInstance(true);
        mFragments.put(0, fragment1);
        mFragments.put(1, fragment2);
        // Set after both put calls, so getCount already returns 2 when the pager first asks.
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.dynamic_viewpager);
        mGroup = (RadioGroup) findViewById(R.id.radioGroup_dynamic);
        mRightButton = (RadioButton) findViewById(R.id.hot_fragment_right);
        mLeftButton = (RadioButton) findViewById(R.id.new_fragment_left);
        mSelectVillageTv = (TextView) findViewById(R.id.tv_select_village);
        if (!TextUtils.isEmpty(mVillageName)) {
            mSelectVillageTv.setText(mVillageName);
        }
    }

    /**
     * 选择小区
     */
    private void showSelectVillage() {
        // Names are copied in the same order as getVillage(), so the dialog's item index maps
        // straight back to the same village.
        if (mLoginBean != null && mLoginBean.getVillage() != null && mLoginBean.getVillage().size() > 0) {
            String[] villages = new String[mLoginBean.getVillage().size()];
            for (int i = 0; i < mLoginBean.getVillage().size(); i++) {
                villages[i] = mLoginBean.getVillage().get(i).getName();
            }
            CustomListDialogFragment.show(this, getString(R.string.select_village_to_view_reward), villages, new ICustomDialogListener() {

                @Override
                public void onListItemSelected(String value, int number) {
                    // Re-reads the list and indexes it by the chosen position. For example,
                    // picking the second entry gives number 1, and that village's name goes into
                    // the title. The fragments are told only when its ID differs from mVillageID,
                    // so re-picking the current village sends nothing.
                    if (mLoginBean.getVillage() != null && mLoginBean.getVillage().size() > 0) {
                        mSelectVillageTv.setVisibility(View.VISIBLE);
                        Long currentVillageID = mLoginBean.getVillage().get(number).getVillageID();
                        mSelectVillageTv.setText(mLoginBean.getVillage().get(number).getName());
                        if (currentVillageID != null && !currentVillageID.equals(mVillageID)) {
                            mVillageID = currentVillageID;
                            //切换小区
                            switchVillage(mVillageID);
                        }
                    } else {
                        mSelectVillageTv.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            ToastUtils.show(this, "未获取到您的小区信息");
        }
    }

    /**
     * 切换小区
     *
     * @param villageID
     */
    private void switchVillage(Long villageID) {
        //通知子fragment切换小区
        for (int i = 0; i < mFragments.size(); i++) {
            ((DynamicFragment) mFragments.get(i)).switchVillage(villageID);
        }
    }

    /**
     * 设置监听
     */
    private void initClick() {
        // A checked button moves the pager through TabChangeListener, and the page listener below
        // checks the matching button.
        mGroup.setOnCheckedChangeListener(new TabChangeListener());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mRightButton.setChecked(false);
                        mLeftButton.setChecked(true);
                        // Only a login whose role ID equals 8 makes a page change re-send the
                        // current village to both fragments. Other logins keep whatever village
                        // the fragments already have.
                        if (mLoginBean != null && mLoginBean.getRoleID() == 8) {
                            switchVillage(mVillageID);
                        }
                        break;
                    case 1:
                        mRightButton.setChecked(true);
                        mLeftButton.setChecked(false);
                        if (mLoginBean != null && mLoginBean.getRoleID() == 8) {
                            //切换小区
                            switchVillage(mVillageID);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Called repeatedly during a swipe with the index of the leftmost visible page; that
            // fragment's initKeySoft runs each time.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ((DynamicFragment) mFragments.get(position)).initKeySoft();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class MyFragmentAdapter extends FragmentPagerAdapter {
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int positon) {
            return mFragments.get(positon);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager shows the fragments the manager kept, not the new ones
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Writing the instance back keeps mFragments pointing at the fragments on screen, so
            // switchVillage and onActivityResult reach the fragments that are actually displayed.
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // 2 once initData has run.
            return mFragments.size();
        }

    }

    public class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int positon = -1;
            // The left button maps to page 0 and the right to page 1, matching the indices
            // onPageSelected uses.
            switch (checkedId) {
                case R.id.new_fragment_left:
                    positon = 0;
                    break;
                case R.id.hot_fragment_right:
                    positon = 1;
                    break;
                default:
                    break;
            }
            mViewPager.setCurrentItem(positon);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //将结果转发给各fragment
        for (int i = 0; i < mFragments.size(); i++) {
            // Every result goes to both fragments, whatever the requestCode.
            mFragments.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

}
