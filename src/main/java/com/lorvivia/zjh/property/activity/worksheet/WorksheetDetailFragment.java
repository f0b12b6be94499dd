/*
 * Shows one paged, pull-to-refresh list of work orders whose kind (grab, re-dispatch or in
 * progress) comes from the argument set by newInstance. The first page is requested in
 * onActivityCreated. Pulling down, or coming back from the detail screen with RESULT_OK, reloads
 * from offset 0, while pulling up asks for the next page using the current row count as the
 * offset. The mIsPullDown flag, set before each request, tells the shared callback whether to
 * replace or append rows, and the size of each page decides whether pull-up stays enabled.
 */
package com.lorvivia.zjh.property.activity.worksheet;

import com.lorvivia.zjh.property.utils.Constants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.user.WorksheetdetailActivity;
import com.lorvivia.zjh.property.bridge.WorkSheetListBean;
import com.lorvivia.zjh.property.fragments.BaseFragment;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 工单页面 
 *
 */
public class WorksheetDetailFragment extends BaseFragment{
    /**刷新列表**/
    private PullToRefreshListView mListView;
    /**视图*/
    private View mView;
    /**空状态视图**/
    private TextView mEmpty;
    /**进度条**/
    private ProgressBar mProgressBar;
    /**适配器**/
    private WorkSheetAdapter mAdapter;
    /**返回数据**/
    private List<WorkSheetListBean.WorkSheetDetail> mData = new ArrayList<WorkSheetListBean.WorkSheetDetail>();
    /**
     * One of WAIT_FOR_GRAB, NEED_TO_RECEIVE or IN_DOING, read from the arguments and sent with
     * every list request.
     */
    private int mType; // 工单类型,待领取、进行中、待接收
    /**
     * Read when a response arrives, not when it is sent, so it must be set before each loadData
     * call.
     */
    private boolean mIsPullDown = true;// 是否是下拉刷新
    /**
     * Only the first request shows the center progress bar; later ones rely on the pull-to-refresh
     * indicator.
     */
    private boolean mIsFirstLoad = true; // 是否第一次进入数据加载
    /** 工单详情页的请求码**/
    public static final int START_FOR_RESULT = 0;
    /**等待领取--待领取**/
    public static final int WAIT_FOR_GRAB = 0;
    /**等待接收--再派单**/
    public static final int NEED_TO_RECEIVE = 1;
    /**处理中  已领取/进行中**/
    public static final int IN_DOING = 2;
    /**工单类型key**/
    private static final String WORKSHEET_TYPE = "worksheet_type";
    /**分页大小*/
    private static final int LIMIT = 10;
    /** 以1970-01-01开头的预约时间视为未设置 */
    private static final String ORIGINTIME = "1970-01-01";
    
    /**
     * The type travels in the arguments bundle, so it is kept when the system recreates the
     * fragment.
     */
    public static WorksheetDetailFragment newInstance(int worksheetType) {
        WorksheetDetailFragment fragment = new WorksheetDetailFragment();
        Bundle args = new Bundle();
        args.putInt(WORKSHEET_TYPE, worksheetType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.simple_listview, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /***
     * 初始化视图
     */
    private void initView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.simple_listview);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mEmpty = (TextView) mView.findViewById(R.id.tv_touch_reload);
        mListView.setEmptyView(mEmpty);
        // Image loading pauses while the user drags the list, but not during a fling.
        mListView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsPullDown = true;
                // Offset 0 with mIsPullDown set makes the callback replace all rows with the first
                // page.
                loadData(mType, 0);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsPullDown = false;
                // The row count is the next offset, for example 20 loaded rows request rows from
                // 20 on; an empty list sends no request.
                if(mData != null){
                    int size = mData.size();
                    if(size > 0){
                        loadData(mType, size);
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Row 0 is not an order, so the list position is shifted by one: position 3 opens
                // mData at index 2.
                if (position > 0) {
                    Long repairID = mData.get(position - 1).getRepairID();

                    // 工单详情页
                    Intent intent = new Intent(getActivity(), WorksheetdetailActivity.class);
                    // The detail screen loads a web page whose URL is the base detail URL followed
                    // by the repair ID.
                    intent.putExtra("extra_url", Constants.URL.WORK_SHEET_DETIAL_WEB + repairID);
                    // 需要result返回值接收
                    startActivityForResult(intent, START_FOR_RESULT);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 点击工单详情的返回值
        if (requestCode == START_FOR_RESULT && resultCode == Activity.RESULT_OK) {
            // 刷新列表
            mIsPullDown = true;
            // A result of OK from the detail screen reloads the first page, since the order may
            // have moved between lists.
            loadData(mType, 0);
        }
    }

    /***
     * 初始化数据
     */
    private void initData() {
        // Without arguments no adapter is set and nothing is loaded; the type defaults to
        // WAIT_FOR_GRAB when the key is missing.
        if (getArguments() != null) {
            mType = getArguments().getInt(WORKSHEET_TYPE, 0);
            mAdapter = new WorkSheetAdapter();
            mListView.setAdapter(mAdapter);
            loadData(mType, 0);
        }
    }
    
    /***
     * 
     * @param workType 工单类型
     * @param start 开始的结果集索引
     */
    private void loadData (int workType , int start){
        if (mIsFirstLoad) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Cleared on every call, whether or not the request succeeds.
        mIsFirstLoad = false;
        RequestAction.getInstance().getWorkSheetList(workType, start, LIMIT, new IBusinessHandle<WorkSheetListBean>() {

            @Override
            public void onSuccess(WorkSheetListBean response) {
                // Ends the pull indicator before the checks, so it stops even when the fragment
                // has lost its activity.
                mListView.onRefreshComplete();
                if(response != null && getActivity() != null){
                    mProgressBar.setVisibility(View.GONE);
                    List<WorkSheetListBean.WorkSheetDetail> temp = response.getRows();
                    if(temp != null){
                        // On refresh the old rows are dropped only once new rows have arrived, so
                        // a failed or null response keeps the current list.
                        if(mIsPullDown){
                            mData.clear();
                        }
                        mData.addAll(temp);
                        mAdapter.notifyDataSetChanged();
                        // A short page means the end was reached: with LIMIT 10, a page of 7 rows
                        // disables pull-up and 10 rows keeps both directions enabled.
                        if(temp.size() < LIMIT){
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                }
            }

            @Override
            public void onError(Request request, ResphonseException e) {
                // On error the rows already loaded stay as they are; only the progress bar and
                // pull indicator are reset.
                mProgressBar.setVisibility(View.GONE);
                mListView.onRefreshComplete();
            }
        });
    }
    
    /***
     * 工单列表适配器，三种工单类型共用
     */
    private class WorkSheetAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData == null? 0: mData.size();
        }

        @Override
        public WorkSheetListBean.WorkSheetDetail getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkSheetHolder holder;
            if(convertView == null){
                holder = new WorkSheetHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.worksheet_list_item, null);
                holder.mThumbPic = (ImageView) convertView.findViewById(R.id.iv_worksheet_image);
                holder.mDetailProblem = (TextView) convertView.findViewById(R.id.tv_worksheet_detail);
                holder.mBookTime = (TextView) convertView.findViewById(R.id.tv_worksheet_time);
                holder.mType = (TextView) convertView.findViewById(R.id.tv_worksheet_type);
                convertView.setTag(holder);
            }else{
                holder = (WorkSheetHolder) convertView.getTag();
            }
            WorkSheetListBean.WorkSheetDetail workSheet = getItem(position);
            if(workSheet != null){
                ImageLoaderUtils.showImage(workSheet.getThumbPic(), holder.mThumbPic, R.drawable.worksheet_empty);
                holder.mDetailProblem.setText(workSheet.getDescription());
                String handleTime = workSheet.getHandleTime();
                // An empty handle time, or one starting with ORIGINTIME, counts as no appointment,
                // and the row shows the creation time instead.
                if(TextUtils.isEmpty(handleTime) || handleTime.startsWith(ORIGINTIME)){
                    holder.mBookTime.setText(getResources().getString(R.string.create_time,workSheet.getCreateTime()));
                }else{
                    holder.mBookTime.setText(getResources().getString(R.string.book_time,handleTime));
                }
                
                holder.mType.setText(workSheet.getCateName());
            }
            return convertView;
        }
        
    }
    
    /**
     * Cached child views of a recycled work order row, stored as the row's tag.
     */
    private static class WorkSheetHolder{
      // 缩略图
        private ImageView mThumbPic; 
     // 具体的问题描述
        private TextView mDetailProblem;
      // 预约时间
        private TextView mBookTime;
        // 工单类型
        private TextView mType;
    }
    
}
