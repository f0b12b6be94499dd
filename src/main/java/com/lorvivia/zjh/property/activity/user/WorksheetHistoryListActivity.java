/*
 * Lists the worker's completed work orders (type 3), fifteen at a time, under a header of flower
 * and hammer totals, service count and rank. Creation binds the views, sends the first page
 * request and the header request, then attaches the listeners. Pull-down and a tap on the empty
 * view reload from offset 0 and replace the list. Pull-up requests from the current list size and
 * appends. mIsPullUp tells the shared success callback which of these to do. After each page,
 * pull-up is turned off if fewer than fifteen rows arrived. Tapping a row opens that order's
 * detail page in a web browser screen.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.bridge.WorkSheetListBean;
import com.lorvivia.zjh.property.bridge.WorkerRankInfoBean;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.views.ListViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 工单历史列表，展示已完成 （3）
 * 历史工单的Header要显示请求返回成功的flower_num(总共的小红花) 和 knife_num (总共的锤子),rank(当前排名)
 */
public class WorksheetHistoryListActivity extends BaseActivity {
    private static final int PER_PAGER_LIMIT=15;//完成列表数据每页加载的数
    private static final int TYPE=3;//工单历史列表数据传入type的值，status=3，查询类型为已完成


    private LinearLayout mLinearReload;//展示无数据时候的XML
    private PullToRefreshScrollView mScrollView;//下拉刷新，上拉加载更多需要使用滚动View包含
    private ListViewForScrollView mListView;

    private WorksheetHistoryAdapter mAdapter;
    /**
     * Serves both the adapter and the row clicks; it is cleared on refresh and appended to on
     * pull-up.
     */
    private List<WorkSheetListBean. WorkSheetDetail> mData;
    private boolean mIsPullUp;//是否是上拉加载
    private TextView mTotalFlower;//param 花的总数
    private TextView mTotalHammer;//param 锤子的总数
    private TextView mServicesTimes;//服务次数
    private TextView mRanking;//排名


    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.worksheet_history);
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_worksheet_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.tagKevin(ZJHPropertyApplication.getInstance().getLoginInfo().toString());
        // initView must run first, because the request callbacks started in initData write into
        // the views and the adapter that it creates.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化监听事件
     */
    private void initEvent() {
        mLinearReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty view is hidden before reloading; the success callback shows it again
                // if the list is still empty.
                dismissEmptyView();
                mScrollView.setRefreshing();
                // setRefreshing only shows the refreshing state; it calls no refresh listener
                mIsPullUp = false;
                loadingListData(0);
            }
        });

        // Both directions are allowed at first; loadingListData narrows this after each page.
        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                mIsPullUp = false;
                loadingListData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mIsPullUp = true;
               // The offset is the number of rows already held, so with 30 rows loaded the next
               // request starts at 30.
               if(mData!=null){loadingListData(mData.size());}
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mData directly, which matches the adapter because the
                // adapter serves mData in the same order.
                WorkSheetListBean.WorkSheetDetail bean = mData.get(position);
                Long repairID = bean.getRepairID();
                Intent intent = new Intent(WorksheetHistoryListActivity.this, WebBrowserActivity.class);
                String url = Constants.URL.WORK_SHEET_DETIAL_WEB;
                // The repair id is appended directly to the detail base URL; without an id the
                // bare base is used. The empty map is passed so that the URL still goes through
                // HttpHelper.buildUrl.
                if(repairID != null)url+= repairID.toString();
                Map<String,Object> params = new HashMap<String,Object>();
                String detailUrl = HttpHelper.buildUrl(url,params);
                intent.putExtra("extra_url", detailUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载HEADER数据，历史就不传参数了
     */
    private void loadingHeaderData() {
        RequestAction.getInstance().queryFlowersAndHammersRanksJobs(new IBusinessHandle<WorkerRankInfoBean>() {
            @Override
            public void onSuccess(WorkerRankInfoBean response) {
                LogUtils.tagKevin("获得的数据:"+response.toString());
                // Service count is updated only for a non-empty, all-digit value; isDigitsOnly
                // returns true for an empty string, hence the isEmpty check. Otherwise the text
                // from the layout stays.
                if(!TextUtils.isEmpty(response.order_num)){
                    if(TextUtils.isDigitsOnly(response.order_num)){
                        mServicesTimes.setText("服务次数"+response.order_num);
                    }
                }
                // Rank is shown exactly as received, with no check.
                mRanking.setText("财富排名"+response.rank);
                // Flower and hammer totals fall back to 0 when the value is empty or not purely
                // digits; for example, an empty knife_num shows 0.
                if(!TextUtils.isEmpty(response.flower_num) && TextUtils.isDigitsOnly(response.flower_num)){
                    mTotalFlower.setText(""+response.flower_num);
                }else{
                    mTotalFlower.setText("0");
                }
                if(!TextUtils.isEmpty(response.knife_num) && TextUtils.isDigitsOnly(response.knife_num)){
                    mTotalHammer.setText(""+response.knife_num);
                }else{
                    mTotalHammer.setText("0");
                }

            }

            @Override
            public void onError(Request request, ResphonseException e) {
                // On failure the header keeps whatever it already shows; only a log line is
                // written.
                LogUtils.tagKevin("获得header的数据失败:"+e.getMessage());
            }
        });
    }

    /**
     * 加载ListView数据
     */
    private void loadingListData(int index) {
        // index is a row offset, not a page number: 0 for a fresh load and mData.size() for the
        // next page.
        RequestAction.getInstance().getWorkSheetList(TYPE, index, PER_PAGER_LIMIT, new IBusinessHandle<WorkSheetListBean>() {
            @Override
            public void onSuccess(WorkSheetListBean response) {
                // Any success clears both the loading dialog from initData and the empty view
                // before deciding what to show.
                dismissLoadingDialog();
                dismissEmptyView();
                if(response != null && response.getRows() != null){
                    LogUtils.tagKevin(response.getRows().toString());
                }
                // A null response hides the list behind the reload view but leaves mData
                // unchanged.
                if(response == null){
                    showEmptyView();
                    mScrollView.onRefreshComplete();
                }else{
                    // A refresh replaces rows instead of appending, and re-enables pull-up in case
                    // a short page had disabled it.
                    if(!mIsPullUp){
                        mData.clear();
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    mScrollView.onRefreshComplete();
                    if(response.getRows()!=null&& response.getRows().size()!=0){
                        mData.addAll(response.getRows());
                    }else{
                        // An empty page shows the reload view only when no rows are held; an empty
                        // pull-up after existing rows keeps them visible.
                        if(mData.size()==0){
                            showEmptyView();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // A page shorter than PER_PAGER_LIMIT means no more rows, so only pull-down
                    // stays on. For example, 15 rows keep both directions and 9 rows turn pull-up
                    // off. A last page of exactly 15 leaves pull-up on until the next request
                    // returns none.
                    if (response.getRows() == null || response.getRows().size() != PER_PAGER_LIMIT) mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    else mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }

            @Override
            public void onError(Request request, ResphonseException e) {
                // Any error shows the reload view, whichever direction was loading, and ends the
                // refresh animation.
                dismissLoadingDialog();
                showEmptyView();
                mScrollView.onRefreshComplete();
                LogUtils.tagKevin("加载失败,获得数据是"+e.getMessage());
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {

        mLinearReload = (LinearLayout) findViewById(R.id.ll_worksheet_history_touch_reload);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.prlv_worksheet_history_main);
        mListView = (ListViewForScrollView) findViewById(R.id.lv_worksheet_history_items);
        mListView.setDividerHeight(0);

        //获取总花朵，总锤子，服务次数，排名
        mTotalFlower = (TextView)findViewById(R.id.tv_worksheet_history_worker_flower_numbers);
        mTotalHammer = (TextView)findViewById(R.id.tv_worksheet_history_worker_hammer_numbers);
        mServicesTimes = (TextView)findViewById(R.id.tv_worksheet_history_services_counts);
        mRanking = (TextView)findViewById(R.id.tv_worksheet_history_ranking);
        // The adapter is attached before mData exists; getCount returns 0 until initData creates
        // the list.
        mAdapter = new WorksheetHistoryAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The list must exist before the first request so that the success callback can clear it
        // and add to it.
        mData = new ArrayList<WorkSheetListBean.WorkSheetDetail>();
        // Either callback of loadingListData dismisses this dialog; the header request does not
        // touch it.
        showLoadingDialog();
        loadingListData(0);

        loadingHeaderData();
    }


    /**
     * 显示没有数据的情况
     */
    private void showEmptyView() {
        // The reload view and the list are kept mutually exclusive: one visible, the other gone.
        mLinearReload.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * 消失没有数据的情况
     */
    private void dismissEmptyView() {
        mLinearReload.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * ListView的Holder
     */
    private class ViewHolder {
        TextView mDesc;//工单描述
        TextView mTime;//时间
        TextView mType;// 工单类型（维修）
        TextView mStatus;//点赞，点扁了



    }

    /**
     * ListView的适配器
     */
    private class WorksheetHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int id) {
            // Every row reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WorkSheetListBean.WorkSheetDetail workSheetDetail = mData.get(position);

            ViewHolder holder = null;
            // Each row view is inflated once and its TextViews are cached in a ViewHolder stored
            // as the tag, which recycled views reuse.
            if (convertView == null) {
                convertView = View.inflate(WorksheetHistoryListActivity.this, R.layout.item_property_worksheet_history, null);
                holder = new ViewHolder();

                holder.mDesc = (TextView) convertView.findViewById(R.id.tv_worksheet_history_desc);
                holder.mTime = (TextView) convertView.findViewById(R.id.tv_worksheet_history_time);
                holder.mType = (TextView) convertView.findViewById(R.id.tv_worksheet_history_type);
                holder.mStatus = (TextView) convertView.findViewById(R.id.tv_worksheet_history_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Every field is rewritten on each bind, and the status is first reset to
            // getStatus_dis, so a recycled row never keeps evaluation text from another order.
            holder.mDesc.setText(workSheetDetail.getDescription());
            holder.mStatus.setText(workSheetDetail.getStatus_dis());
            holder.mType.setText(workSheetDetail.getCateName());
            holder.mTime.setText(workSheetDetail.getCreateTime());
            String evalute_type = workSheetDetail.getEvalute_type();
            String evalute_num = workSheetDetail.getEvalute_num();
            // Because && binds tighter than ||, this test passes exactly when the evaluation type
            // is "1" or "2".
            if(!TextUtils.isEmpty(evalute_type) && TextUtils.isDigitsOnly(evalute_type) && "1".equals(evalute_type) || "2".equals(evalute_type)){
                if(!TextUtils.isEmpty(evalute_num) && TextUtils.isDigitsOnly(evalute_num)){
                        Integer number = Integer.valueOf(evalute_num);
                        // A count of 0 shows plain completion. Otherwise type 1 reads as flowers
                        // awarded and type 2 as hammers; for example, type 2 with count 3 gives
                        // 被罚了3锤子.
                        if(number ==0){
                            holder.mStatus.setText("完成处理");
                        }else{
                            holder.mStatus.setText("1".equals(evalute_type)?"被赏了"+number+"朵花":"被罚了"+number+"锤子");
                        }
                }
            }

            return convertView;
        }

    }
}
