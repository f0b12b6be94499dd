/*
 * Runs the work order home screen, with a one-line feed of recent activity above three tabbed
 * order lists. Each list is a WorksheetDetailFragment that is created on its first selection and
 * swapped in by switchFragment. Setup in onActivityCreated must keep its order: views are looked
 * up, then the adapter and timer are built and the first feed request goes out, then the tab
 * listener is set and the re-dispatch tab is checked. Fetched feed items wait in mTempData, and
 * each TimeCount tick moves one of them into mData, which the adapter renders. When a timer cycle
 * ends it asks the server for items newer than the last one seen.
 */
package com.lorvivia.zjh.property.activity.worksheet;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.bridge.SubtitlingBean;
import com.lorvivia.zjh.property.fragments.BaseFragment;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.views.BadgeView;
import com.lorvivia.zjh.property.views.userguide.UserGuideView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 工单主页：顶部跑马灯动态，下方切换待领取、再派单、进行中的工单列表
 */
public class WorkSheetMainFragment extends BaseFragment {
    /**
     * Padding in raw pixels, applied to all four sides of the feed list by setPadding.
     */
    private static final int PADDING = 16;

    private View mView;
    private ListView mSubtitling;
    private RadioGroup mGroup;
    // 待领取的工单
    private WorksheetDetailFragment mWaitForGrabFragment;
    // 待接收的工单
    private WorksheetDetailFragment mNeedToReceiveFragment;
    /**
     * The in-progress tab's list, created lazily like the other two and then kept.
     */
    private WorksheetDetailFragment mInDoingFragment; 
    private RadioButton mNeedReceive;
    private SubtitlingAdapter mAdapter; // 跑马灯适配器
    /**
     * Items the feed adapter renders, newest first, because each tick inserts at index 0.
     */
    private List<SubtitlingBean> mData = new ArrayList<SubtitlingBean>();// 跑马灯数据
    /**
     * Queue of fetched items not yet shown: responses are inserted at the front and ticks take
     * from the end.
     */
    private List<SubtitlingBean> mTempData = new ArrayList<SubtitlingBean>();// 临时数据，用于跑马灯
    /**
     * Drives both the one-item-per-tick display and the next poll; it is set to null in
     * onDestroyView, and the request callback checks for that before restarting it.
     */
    private TimeCount mTime; // 跑马灯时钟 *****
    private int mListViewHeight; // listview高度
    /**
     * The fragment now shown, so selecting the same tab again does nothing.
     */
    private Fragment mContent;
    private BadgeView mBadgeViewNewWorkOrder;
    private BadgeView mBadgeViewSenderOrder;// 再派单的未读消息提示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_property_worksheet_main,
                container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        /** 引导页 */
        if (isNeedShowUserGuide()) {
            // The cast requires the host to be MainActivity. The guide overlay covers the whole
            // activity content and points at its open-door button and the re-dispatch tab.
            final MainActivity activity = (MainActivity) getActivity();

            UserGuideView userGuideView = new UserGuideView(activity);
            android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            // The guide view is given the activity's open-door view and the re-dispatch radio
            // button as the two targets it highlights.
            userGuideView.setBlueTeethAndReceiveJob(activity.getOpenDoorView(),
                    mNeedReceive);
            activity.addContentView(userGuideView, params);

        }
    }

    /***
     * 初始化视图
     */
    private void initView() {

        mSubtitling = (ListView) mView
                .findViewById(R.id.lv_worksheet_subtitling);
        mGroup = (RadioGroup) mView.findViewById(R.id.rg_worksheet_group);
        mNeedReceive = (RadioButton) mView
                .findViewById(R.id.rb_worksheet_need_receive);// 再派单
        mBadgeViewNewWorkOrder = (BadgeView) mView
                .findViewById(R.id.bv_unread_msg_workorder);
        mBadgeViewSenderOrder = (BadgeView) mView
                .findViewById(R.id.bv_unread_msg_need);
        mSubtitling.setPadding(PADDING, PADDING, PADDING, PADDING);
    }

    /***
     * 初始化数据
     */
    private void initData() {
        mListViewHeight = mSubtitling.getLayoutParams().height;
        mAdapter = new SubtitlingAdapter();
        mSubtitling.setAdapter(mAdapter);
        // 60000 ms with a 2000 ms interval gives about 30 ticks per cycle, so at most about 30
        // queued items move into the list before onFinish polls again.
        mTime = new TimeCount(60000, 2000);
        // Null bounds request the initial feed; later calls from onFinish pass a range in seconds.
        loadData(null, null);

        // 是否含有新的工单消息
        boolean isThereNewWorkOrder = SPUtils.getInstance().getBoolean("is_there_new_workorder", false);
        // The stored flag is reset right after it is read, so the badge text is set only on the
        // first creation after the flag was raised.
        if ( isThereNewWorkOrder) {
            // 有新的工单消息
            mBadgeViewNewWorkOrder.setText("");
            SPUtils.getInstance().putBoolean("is_there_new_workorder", false);
        }

        // 是否含有新的再派单消息
        boolean isThereNewSenderOrder = SPUtils.getInstance().getBoolean("is_there_new_sendorder", false);
        // Same one-time read-and-reset rule as for the new work order flag, for the re-dispatch
        // badge.
        if ( isThereNewSenderOrder) {
            // 有新的再派单消息
            mBadgeViewSenderOrder.setText("");
            SPUtils.getInstance().putBoolean("is_there_new_sendorder", false);
        }


    }

    /***
     * 跑马灯数据
     *
     * @param startTime 离本次请求最近的一次的时间戳
     * @param endTime 当前时间戳
     */
    private void loadData(Long startTime, Long endTime) {
        RequestAction.getInstance().getMainpageSubtitling(startTime, endTime,
                new IBusinessHandle<List<SubtitlingBean>>() {

                    @Override
                    public void onSuccess(List<SubtitlingBean> response) {
                        // Once the view is destroyed the timer is gone, and so is the ticker.
                        if (response != null && getActivity() != null && mTime != null) {
                            // Inserting at the front keeps items left from earlier responses at
                            // the tail, so they are shown before this batch.
                            mTempData.addAll(0, response);
                            mTime.start();// 开始轮询
                        }
                    }

                    @Override
                    public void onError(Request request, ResphonseException e) {

                    }
                });
    }

    private void setListener() {
        // The listener is registered before the checkbox is set below, so setChecked can fire it
        // and open the first tab.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                // 等待领取
                case R.id.rb_worksheet_waiting:
                    if (mWaitForGrabFragment == null) {
                        // Each fragment is created on first selection and then kept, so
                        // switching tabs keeps each list's state.
                        mWaitForGrabFragment = WorksheetDetailFragment
                                .newInstance(WorksheetDetailFragment.WAIT_FOR_GRAB);

                    }
                    // The two other tab fragments are passed only so they get hidden; either may
                    // still be null if never opened.
                    switchFragment(mWaitForGrabFragment, mNeedToReceiveFragment,mInDoingFragment);
                    // Opening the tab hides its unread badge.
                    mBadgeViewNewWorkOrder.setVisibility(View.GONE); // 隐藏
                    break;
                // 再派单
                case R.id.rb_worksheet_need_receive:
                    if (mNeedToReceiveFragment == null) {
                        mNeedToReceiveFragment = WorksheetDetailFragment
                                .newInstance(WorksheetDetailFragment.NEED_TO_RECEIVE);

                    }
                    switchFragment(mNeedToReceiveFragment, mWaitForGrabFragment,mInDoingFragment);
                    mBadgeViewSenderOrder.setVisibility(View.GONE); // 隐藏在派单
                    break;
                // 已领取/进行中
                case R.id.rb_worksheet_indoing:
                    if (mInDoingFragment == null) {
                        mInDoingFragment = WorksheetDetailFragment
                                .newInstance(WorksheetDetailFragment.IN_DOING);

                    }
                    switchFragment(mInDoingFragment, mNeedToReceiveFragment,mWaitForGrabFragment);
                    break;
                default:
                    break;
                }
            }
        });
        // Checking this button fires the listener above and shows the re-dispatch list as the
        // starting tab.
        mNeedReceive.setChecked(true);
    }

    public void switchFragment(Fragment needShow, Fragment second, Fragment third) {
        // Uses the activity's fragment manager, so the tab fragments are added to the container in
        // this fragment's layout through the host activity.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // When the requested fragment is already current, nothing is committed, so reselecting a
        // tab leaves its list as it is.
        if (mContent != needShow) {
            mContent = needShow;
            if (second != null) {
                fragmentTransaction.hide(second);
            }
            if (third != null) {
                fragmentTransaction.hide(third);
            }
            // The first show adds the fragment to the container; later shows only unhide it, which
            // keeps its loaded rows and scroll position.
            if (!needShow.isAdded()) {
                // 先判断是否被add过
                fragmentTransaction.add(R.id.worksheet_fragment_container,needShow);
            } else {
                fragmentTransaction.show(needShow);
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * 首页轮播公告adapter
     */
    private class SubtitlingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public SubtitlingBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubtitlingHolder holder;
            if (convertView == null) {
                holder = new SubtitlingHolder();
                // The row view is inflated once per recycled view, and the holder saved as its tag
                // saves repeated findViewById calls.
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.simple_textview, parent, false);
                holder.text = (TextView) convertView
                        .findViewById(R.id.simple_textview);
                holder.text.setGravity(Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);
            } else {
                holder = (SubtitlingHolder) convertView.getTag();
            }
            SubtitlingBean bean = getItem(position);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String userName = null, action = null, result = null;
            // A missing real name shows a fixed anonymous label; a present one is trimmed so stray
            // spaces do not widen the colored span.
            if (bean.getTruename() == null) {
                userName = "匿名用户";
            } else {
                userName = bean.getTruename().trim();
            }
            SpannableString name = new SpannableString(userName);
            name.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.subtitling_name_color)), 0, userName.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            int type = bean.getType();
            // Types 0 and 4 show the finished-work-order text, 2 the open-door text, and 1, 3 and
            // any other value the generic dynamic text.
            switch (type) {
            // 完成工单
            case 0:
                action = getResources().getString(R.string.finish_work_sheet);
                break;
            case 1:
                action = getResources().getString(R.string.in_dynamic);
                break;
            // 使用了开门
            case 2:
                action = getResources().getString(R.string.use_open_door);
                break;
            case 3:
                action = getResources().getString(R.string.in_dynamic);
                break;
            case 4:
                action = getResources().getString(R.string.finish_work_sheet);
                break;
            default:
                action = getResources().getString(R.string.in_dynamic);
                break;
            }
            SpannableString subString = new SpannableString(action);
            subString.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.white)), 0, action.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            SpannableString resultStr;
            // 鲜花数大于0，说明送了鲜花
            if (bean.getFlower_num() > 0) {
                result = getResources().getString(R.string.send_flower,
                        bean.getFlower_num());
                resultStr = new SpannableString(result);
                resultStr.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.subtitling_flower_color)), 0,
                        result.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                result = getResources().getString(R.string.give_hammer,
                        bean.getKnife_num());
                resultStr = new SpannableString(result);
                resultStr.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.subtitling_hammer_color)), 0,
                        result.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // create_time is in seconds, so it is multiplied by 1000 before formatting, for
            // example 1500000000 becomes 1500000000000 ms; the row reads time, space, name, action
            // and result with no extra separators.
            ssb.append(
                    TimeUtils.formatLogicTime6(bean.getCreate_time() * 1000))
                    .append(" ").append(name).append(subString)
                    .append(resultStr);
            holder.text.setText(ssb);
            return convertView;
        }
    }

    /**
     * 跑马灯utv视图容器
     */
    public class SubtitlingHolder {
        /**
         * Cached text view of a recycled feed row.
         */
        TextView text;
    }

    /**
     * One cycle shows queued items one per tick and then, in onFinish, requests newer items; a
     * successful request starts the next cycle.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            Long startTime = null;
            // The lower bound is the create_time of the newest known item: the head of the queue,
            // which is the first item of the latest response, or else the top shown item.
            if (mTempData != null && mTempData.size() > 0) {
                startTime = mTempData.get(0).getCreate_time();
            } else if (mData != null && mData.size() > 0) {
                startTime = mData.get(0).getCreate_time();
            }
            // Seconds since the epoch, the same unit as create_time.
            Long endTime = System.currentTimeMillis() / 1000;
            // With no items queued or shown, startTime stays null, no request is sent and the
            // timer is not started again.
            if (startTime != null && startTime <= endTime) {
                loadData(startTime, endTime);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (mTempData != null && mTempData.size() > 0) {
                SubtitlingBean bean = mTempData.get(mTempData.size() - 1);
                // The oldest queued item goes to the top of the shown list, and it is removed from
                // the queue only after it is shown.
                mData.add(0, bean);
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() > 0) {
                    // Jumping to row 1 keeps the old top item in view, and the smooth scroll to
                    // row 0 over 1000 ms then slides the new item in from above.
                    mSubtitling.setSelection(1);
                    mSubtitling.smoothScrollToPositionFromTop(0, 0, 1000);
                }
                mTempData.remove(mTempData.size() - 1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTime != null) {
            // Cancelling and clearing the timer stops ticks on the destroyed views and makes any
            // late request callback skip restarting it.
            mTime.cancel();
            mTime = null;
        }

    }

    private boolean isNeedShowUserGuide() {
        boolean flag = false;

        // The guide is shown once per version name: the stored name is replaced with the current
        // one as soon as they differ, and on first launch the default is compared instead.
        String oldVersion = SPUtils.getInstance().getString("last_time_used_version", "1.0.0.a");
        String currentVersion = CommonUtils.getVersionName(getActivity());

        if (!currentVersion.equals(oldVersion)) {
            flag = true;
            SPUtils.getInstance().putString("last_time_used_version", currentVersion);

        }
        return flag;
    }

}
