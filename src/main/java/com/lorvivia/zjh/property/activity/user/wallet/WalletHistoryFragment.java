/*
 * Shows one paged, pull-to-refresh list of reward or penalty records, chosen by a boolean fixed in
 * the fragment arguments. The first page loads when the view is created. Pulling down reloads from
 * cursor 0 and replaces the rows, while pulling up requests the page after the last row's
 * create_time and appends it. The shared isPullDown flag, set before each request, tells the
 * single success callback whether to clear first. After each reply, pull-up is turned off when a
 * page comes back short, and a reload text replaces the list on error, on no network, or when
 * nothing is loaded.
 */
package com.lorvivia.zjh.property.activity.user.wallet;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.bridge.RewardHistoryListBean;
import com.lorvivia.zjh.property.fragments.BaseFragment;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 钱包 打赏/受罚记录界面
 */

public class WalletHistoryFragment extends BaseFragment {

    /**
     * Argument key for the reward or penalty choice. onCreateView reads it, so instances have to
     * come from newInstance.
     */
    private static final String IS_REWARD = "IS_REWARD";

    /**
     * true:打赏记录，false：受罚记录
     */
    private boolean isReward;

    /**
     * Page size sent with each request and compared with the returned row count to detect the last
     * page.
     */
    public static final int PAGE_LIMIT = 15;
    /**
     * The same list instance is handed to the adapter, so rows are cleared and appended in place
     * for the adapter to see.
     */
    private List<RewardHistoryListBean.RewardHistoryEntity> mData;
    private PullToRefreshListView mListView;
    private TextView mReload;
    /**
     * Set to true before a reload from the top and to false before a pull-up page. The success
     * callback reads it to decide whether to clear the list.
     */
    private boolean isPullDown;
    private BaseActivity mActivity;
    private WalletHistoryAdapter mAdapter;

    public static WalletHistoryFragment newInstance(boolean isReward) {

        Bundle args = new Bundle();
        args.putBoolean(IS_REWARD, isReward);
        WalletHistoryFragment fragment = new WalletHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on the arguments that newInstance always supplies.
        isReward = getArguments().getBoolean(IS_REWARD);
        mActivity = (BaseActivity) getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_wallet_history, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.ptrl_my_wallet_history);
        mReload = (TextView) view.findViewById(R.id.tv_wallet_touch_reload);
        initData();
        initListener();
        return view;
    }

    private void initData() {
        mData = new ArrayList<>();
        mAdapter = new WalletHistoryAdapter(getActivity(), mData, isReward);
        mListView.setAdapter(mAdapter);

        // isPullDown is still false on this first load, which needs no clearing because the list
        // starts empty.
        showLoadingDialog();
        loadData(0);
    }

    private void initListener() {
        ListView refreshableView = mListView.getRefreshableView();
        refreshableView.setDivider(new ColorDrawable(Color.argb(33, 33, 33, 33)));
        refreshableView.setDividerHeight(CommonUtils.dip2px(mActivity, 0.5f));

        // BOTH enables pull-down reload and pull-up paging. loadData narrows it to start-only
        // after a short page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = true;
                loadData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                // The next page is keyed by the create_time of the last loaded row. An empty list,
                // or a missing or non-numeric time, sends no request.
                String create_time = mData.isEmpty() ? null : mData.get(mData.size() - 1).getCreate_time();
                if (!TextUtils.isEmpty(create_time) && TextUtils.isDigitsOnly(create_time)) {
                    loadData(Long.valueOf(create_time));
                }
            }
        });

        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is shown again before the refresh starts, so its refreshing header can
                // be seen.
                dissmissListView(false);

                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                mListView.setRefreshing();
                // setRefreshing only shows the refreshing state; it calls no refresh listener
                isPullDown = true;
                loadData(0);
            }
        });
    }

    /**
     * 加载网络数据
     *
     * @param create_time
     */
    private void loadData(long create_time) {
        String cookie = HttpHelper.getCookie();
        // 只记录是否拿到cookie，不输出其内容
        LogUtils.tagKevin("获得的cookie:" + !TextUtils.isEmpty(cookie));

        // Without a network, all indicators stop and the reload text replaces the list even if
        // rows were already loaded, and no request is sent.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            dismissLoadingDialog();
            dissmissListView(true);
            mListView.onRefreshComplete();
            ToastUtils.show(getContext(), "网络不可用!请检查网络");
            return;
        }
        // Called with 0 for a reload from the top, and with the last row's create_time when paging
        // onward.
        RequestAction.getInstance().queryRewardHistory(isReward, create_time, PAGE_LIMIT, new IBusinessHandle<RewardHistoryListBean>() {
            @Override
            public void onSuccess(RewardHistoryListBean response) {
                dismissLoadingDialog();
                dissmissListView(false);
                mListView.onRefreshComplete();
                // The indicators stop before this check, so a finishing activity or a null reply
                // still leaves no spinner behind.
                if (mActivity.isFinishing() || response == null) {
                    return;
                }
                //清空数据
                if (isPullDown) {
                    // Rows are cleared only once a reply has arrived, so a failed reload keeps the
                    // old rows in the list data even while the list view is hidden.
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                }
                //刷新数据
                if (response.getRows() != null) {
                    mData.addAll(response.getRows());
                    mAdapter.notifyDataSetChanged();

                    // A short page marks the end. For example, 15 rows keeps BOTH, while 9 rows
                    // switches to PULL_FROM_START so no further pull-up request is made.
                    if (response.getRows().size() < PAGE_LIMIT) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                //展示数据
                dissmissListView(mData.size() <= 0);
            }

            @Override
            public void onError(Request request, ResphonseException e) {
                dismissLoadingDialog();
                LogUtils.tagKevin("WalletHistoryFragment:申请打赏记录" + e.getMessage());
                // An error hides the list whatever it holds and offers the reload text.
                dissmissListView(true);
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * true hides the list and shows the reload text, and false does the reverse, so exactly one of
     * the two is visible.
     */
    private void dissmissListView(boolean isDimiss) {
        mListView.setVisibility(isDimiss ? View.GONE : View.VISIBLE);
        mReload.setVisibility(isDimiss ? View.VISIBLE : View.GONE);
    }
}
