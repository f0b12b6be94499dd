/*
 * Shows the logged-in user's star rating summary and a paged list of user evaluations fetched from
 * the server. onCreate reads the star ID from the login info, looks up the views, starts the first
 * load from offset 0 and wires the reload tap and the pull listeners. Each loadingData call asks
 * for PAGE_LIMIT items from a given offset. On success, handleViewData fills the header and
 * handleRefresh appends the items, picks the pull mode and toggles the empty view, then the
 * adapter redraws. The list mUserEvaluates is the adapter's only data source, and mIsPullDown
 * decides whether a response replaces it or extends it.
 */
package com.lorvivia.zjh.property.activity.worksheet;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.MouthEvaluateBean;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.ListViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 星级评价主界面
 */
public class MouthEvaluateActivity extends BaseActivity {

    //pull
    private PullToRefreshScrollView mScrollView;
    //listview
    private ListViewForScrollView mListView;
    //adapter
    private MouthAdapter mAdapter;
    //Star levels
    private RatingBar mRatingBar;
    //Star level score
    private TextView mStarNum;
    //User evaluation
    private TextView mEvaluate;
    //The number of evaluation
    private TextView mEvNumber;
    //Ranking
    private TextView mStarLevel;
    //Tap to reload
    private LinearLayout mTouchReload;

    //star id
    private Long mStarId;
    //Whether the last refresh was a pull-down
    private boolean mIsPullDown;
    //Evaluation data collection
    private List<MouthEvaluateBean.UserEvaluateEntity> mUserEvaluates = new ArrayList<>();
    //Page items
    public static final Integer PAGE_LIMIT = 20;

    @Override
    protected int getContentRes() {
        return R.layout.activity_mouth_evaluate;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.mouth_evaluate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without login info mStarId stays null, and loadingData then sends no request, so the
        // screen keeps its initial layout.
        LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
        if(loginInfo != null){
            mStarId = loginInfo.getStarID();
        }
        // initView must run before initData and initClick, because both use the views and the
        // adapter it sets up, including inside the first load's callbacks.
        initView();
        initData();
        initClick();
    }

    /**
     * The initialization event
     *
     */
    private void initClick(){
        //load click
        mTouchReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty view is hidden before reloading; handleRefresh shows it again if the
                // list is still empty after the response.
                dismissEmptyView();
                // A tap during a running pull refresh starts no second request.
                if(!mScrollView.isRefreshing()){
                    loadingData(0L);
                }
            }
        });
        //pull listener
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Makes the next successful response replace the list rather than append to it.
                mIsPullDown = true;
                // The load is posted to this thread's message queue, so it runs after the pull
                // callback returns; onRefreshComplete then ends the pull animation at once, while
                // the loading dialog stays up until the response arrives.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingData(0L);
                        mScrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Keeps the current items so the next page is appended to them.
                mIsPullDown = false;
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The offset is the number of items already held, e.g. with two full pages
                        // loaded the request starts at 40.
                        Long size = (long)(mUserEvaluates == null ? 0 : mUserEvaluates.size());
                        loadingData(size);
                        mScrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initData() {
        // The network check only warns and schedules a refresh reset; the first load is still
        // requested right after it.
        verdictInternet();
        loadingData(0L);
    }

    /**
     * Loaded data
     *
     */
    private void loadingData(final Long startLong) {
        // No request and no loading dialog without a star ID.
        if (mStarId != null) {
            showLoadingDialog();
            RequestAction.getInstance().setMouthEvaluate(mStarId, PAGE_LIMIT, startLong, new IBusinessHandle<MouthEvaluateBean>() {
                @Override
                public void onSuccess(MouthEvaluateBean response) {
                    dismissLoadingDialog();
                    // Responses that arrive once the activity is finishing, or that are null, only
                    // close the dialog.
                    if(!isFinishing() && response != null) {
                        // Clearing before handleRefresh appends is what makes a pull-down page
                        // replace the list instead of being added after the old items.
                        if (mIsPullDown) {
                            mUserEvaluates.clear();
                        }
                        handleViewData(response);
                        handleRefresh(response);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Request request, ResphonseException e) {
                    // On error the loading dialog closes, the empty view is hidden and the list
                    // keeps whatever it already held.
                    dismissLoadingDialog();
                    dismissEmptyView();
                    LogUtils.i("e",e.toString());

                }
            });

        }
    }

    /**
     * Append the loaded items and update the refresh mode
     *
     * @param response The response result
     */
    private void handleRefresh(MouthEvaluateBean response) {
        // A null item list adds nothing but still goes through the mode and empty-view checks
        // below.
        if(response.getUser_evaluate() != null) {
            mUserEvaluates.addAll(response.getUser_evaluate());
        }
        // A page shorter than PAGE_LIMIT is taken as the last one and pull-up is switched off;
        // e.g. 12 items leaves only pull-down, while 20 items, or a null list, allows both
        // directions.
        if(response.getUser_evaluate() != null && response.getUser_evaluate().size() < PAGE_LIMIT){
            mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // The empty view depends on the whole accumulated list, not just on this page.
        if(mUserEvaluates.size() <= 0){
            showEmptyView();
        }else{
            dismissEmptyView();
        }
    }

    /**
     * Data binding
     *
     * @param response The response result
     */
    private void handleViewData(MouthEvaluateBean response) {
        // A null ratio leaves the previous text in place.
        if(response.getRatio() != null){
            mEvaluate.setText(getString(R.string.beat_same_profession,response.getRatio()));
        }

        // The score text is truncated to one decimal, not rounded: 4.68 becomes floor(46.8)/10 =
        // 4.6, while the stars use the half-step value from toRatingLevel.
        if(response.getStarlevel() != 0){
            mStarNum.setText(getString(R.string.float_number, Math.floor(response.getStarlevel() * 10) / 10));
            // Set star level
            mRatingBar.setRating(toRatingLevel(response.getStarlevel()));
        }else{
            // A zero score shows empty stars and the integer text form.
            mRatingBar.setRating(0);
            mStarNum.setText(getString(R.string.int_number, 0));
        }

        // A negative ranking or evaluation count leaves its text unchanged.
        if(response.getRanking() >= 0) {
            mStarLevel.setText(getString(R.string.top, response.getRanking()));
        }

        if(response.getEvaluate_num() >= 0) {
            mEvNumber.setText(getString(R.string.evaluate_number, response.getEvaluate_num()));
        }
    }

    private void initView(){
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.mouth_scrollview);
        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        mStarNum = (TextView) findViewById(R.id.tv_lft_star);
        mEvaluate = (TextView) findViewById(R.id.tv_content_evaluate);
        mEvNumber = (TextView) findViewById(R.id.tv_evaluate_number);
        mStarLevel = (TextView) findViewById(R.id.tv_star_level);
        mTouchReload = (LinearLayout) findViewById(R.id.dynamic_listview_empty);
        mListView = (ListViewForScrollView) findViewById(R.id.lv_mouth_evaluate);
        // Makes the list non-focusable, so it does not take focus from the surrounding scroll
        // view.
        mListView.setFocusable(false);
        mAdapter = new MouthAdapter();
        mListView.setAdapter(mAdapter);
    }

    //adapter
    public class MouthAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mUserEvaluates == null ? 0 : mUserEvaluates.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserEvaluates == null ? null : mUserEvaluates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as item IDs.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its child views are cached in a ViewHolder
            // tag only when no view is passed in; otherwise the cached holder is reused.
            if(view == null){
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mouth_list_item, viewGroup, false);
                holder.mItemContent = (TextView) view.findViewById(R.id.tv_item_content);
                holder.mItemTime = (TextView) view.findViewById(R.id.tv_item_time);
                holder.mItemRatingBar = (RatingBar) view.findViewById(R.id.tv_item_ratingbar);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            // A null entry leaves a recycled row showing the values of the item it showed before.
            MouthEvaluateBean.UserEvaluateEntity entity = mUserEvaluates.get(position);
            if(entity != null){
                // A missing create time is passed as 0; otherwise the stored value is multiplied
                // by 1000 before it is formatted.
                holder.mItemTime.setText(TimeUtils.formatLogicTime5(entity.getCreate_time() == null ? 0 : entity.getCreate_time() * 1000));
                holder.mItemContent.setText(entity.getEvaluate() == null ? "" : entity.getEvaluate().trim());
                // Each row's stars use the same half-step rounding as the header.
                holder.mItemRatingBar.setRating(toRatingLevel(entity.getStarlevel()));
            }
            return view;
        }
        //view cache
        private class ViewHolder{
            private TextView mItemTime;
            private TextView mItemContent;
            private RatingBar mItemRatingBar;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the held items when the screen is destroyed.
        mUserEvaluates.clear();
    }

    /**
     * Return event
     *
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Show the empty view
     *
     */
    private void showEmptyView(){
        // The empty layout replaces the list and is also the tap-to-reload target.
        mListView.setVisibility(View.GONE);
        mTouchReload.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the empty view
     *
     */
    private void dismissEmptyView(){
        mListView.setVisibility(View.VISIBLE);
        mTouchReload.setVisibility(View.GONE);
    }

    /**
     * Check whether the Internet is smooth
     *
     */
    private void verdictInternet(){
        // Without a connection a toast is shown and any running pull animation is stopped after
        // 2000 ms; the caller still goes on to request data.
        if(!NetworkUtils.isNetworkConnected(getApplicationContext())){
            dismissLoadingDialog();
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.onRefreshComplete();
                }
            }, 2000);
            ToastUtils.show(getApplicationContext(), R.string.no_available_network);
        }
    }

    /**
     * Rounds a score down to the nearest half star: the integer part comes from truncating to one
     * decimal, and a score at or above integer + 0.5 gets the half. E.g. 3.7 gives integer 3, and
     * 3.7 ≥ 3.5, so 3.5; 3.2 gives 3.0; null gives 0.
     */
    private float toRatingLevel(Float starLevel) {
        int integerPart = (int)(Math.floor(starLevel == null ? 0 : starLevel * 10) / 10); //整数部分
        float level;
        //小数位的处理
        if((starLevel == null ? 0 : starLevel) < integerPart + 0.5){
            level = integerPart;
        }else{
            level = (float) (integerPart + 0.5);
        }
        return level;
    }
}
