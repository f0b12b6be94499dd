/*
 * Shows a paged list of notices for the user's current village, fetched through NoticeService:
 * pulling down reloads from the start, and pulling up fetches the next page after the last loaded
 * item's createTime. The shared flag mIsPullDown tells the one response callback whether to
 * replace the list or append to it. Read article IDs are kept in a set. The set is restored from
 * per-user preferences at creation and written back in onStop, and read rows show a seal image.
 * Tapping a row marks it read and opens its detail page in WebBrowserActivity. The village at
 * index 0 of mVillages is the one every request uses; picking another in the dialog moves it to
 * the front and reloads.
 */
package com.easemob.chatui.activity;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean.Village;
import com.lorvivia.zjh.property.bridge.VillageNoticeBean;
import com.lorvivia.zjh.property.bridge.VillageNoticeListBean;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.service.Callback;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.service.NoticeService;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.dialog.CustomListDialogFragment;
import com.lorvivia.zjh.property.views.dialog.ICustomDialogListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CommunityNoticeActivity extends BaseActivity {
	/**
	 * Joined as WEB_SERVER + this path + article ID, e.g. an article ID of 42 ends the URL with
	 * "/village/Notice/detail/42".
	 */
	private static final String ARTICLE_URL = "/village/Notice/detail/";
	/**
	 * Preference key whose value is each read ID followed by '#', e.g. "12#7#".
	 */
	private static final String MY_READ_ARTICLE = "my_read_article_id";
	/**
	 * Page size sent with each request; a response with fewer rows than this is treated as the
	 * last page.
	 */
	private static final int PAGE_LIMIT = 15;
	private PullToRefreshListView mListView;
	private RefreshAdapter mAdapter;
	/**
	 * Set just before each loadData call and read when the response arrives, so it reflects the
	 * most recent request, not necessarily the one answering.
	 */
	private boolean mIsPullDown = true;
	private List<VillageNoticeBean> mNoticeList;
	private HashSet<Long> mPastReadArticleId;// 读过的文章ID列表
	private LinearLayout mTouchReload;
	private TextView mSelectedVillageName;
	/**
	 * Order matters: element 0 is the current village, and its ID is passed to every loadData
	 * call.
	 */
	private List<Village> mVillages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNoticeList = new ArrayList<VillageNoticeBean>();
		mPastReadArticleId = new HashSet<Long>();
		// For "12#7#", split gives "12" and "7"; any empty piece, such as one from a doubled '#',
		// is skipped before parsing.
		String myReadArticleId = SPUtils.getInstanceByLoginUser().getString(MY_READ_ARTICLE, null);
		if (!TextUtils.isEmpty(myReadArticleId)) {
			LogUtils.tagKevin(" myReadArticleId"+myReadArticleId);
			String[] split = myReadArticleId.split("#");
			for (int i = 0; i < split.length; i++) {
				if(!TextUtils.isEmpty(split[i])) {
					mPastReadArticleId.add(Long.parseLong(split[i]));
				}
			}
		}
		mVillages = ZJHPropertyApplication.getInstance().getLoginInfo().getVillage();
		// Without a village nothing can be requested, so the activity finishes before any list
		// wiring or loading happens.
		if (mVillages == null || mVillages.isEmpty()) {
			ToastUtils.show(getApplicationContext(), "没有关联物业");
			finish();
			return;
		}
		mSelectedVillageName.setText(mVillages.get(0).getName() == null ? "" : mVillages.get(0).getName());
		mTouchReload = (LinearLayout) findViewById(R.id.dynamic_listview_empty);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.getRefreshableView().setSelector(getResources().getDrawable(R.color.transparent));
		mListView.setMode(Mode.BOTH);
		// Images stop loading while the list is scrolled by touch (pauseOnScroll true) but keep
		// loading during a fling (pauseOnFling false).
		mListView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDown = true;
				loadData(0L, mVillages.get(0).getVillageID());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDown = false;
				// The last notice's createTime is the cursor for the next page; with an empty list
				// no request is made.
				int size = mNoticeList.size();
				if (size > 0) {
					VillageNoticeBean bean = mNoticeList.get(size - 1);
					if (bean != null) {
						loadData(bean.createTime, mVillages.get(0).getVillageID());
					}
				}

			}
		});
		mTouchReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The error view is hidden first so the list is visible when its refreshing state
				// is shown.
				dismissEmptyView();
				if (!mListView.isRefreshing()) {
					mListView.setRefreshing();
					// setRefreshing only shows the refreshing state; it calls no refresh listener
					mIsPullDown = true;
					loadData(0L, mVillages.get(0).getVillageID());
				}
			}

		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbsListView listView = (AbsListView) parent;
				ListAdapter adapter = listView.getAdapter();
				VillageNoticeBean item = (VillageNoticeBean) adapter.getItem(position);
				Long articleId = item.articleID;//文章id
				// Marked read and redrawn before the browser opens, so the seal is already shown
				// on return.
				mPastReadArticleId.add(articleId);
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent(CommunityNoticeActivity.this, WebBrowserActivity.class);
				String url = Constants.URL.WEB_SERVER + ARTICLE_URL;
				url += articleId;
				Map<String, Object> params = new HashMap<String, Object>();

				LoginJsonBean user = ZJHPropertyApplication.getInstance().getLoginInfo();
				if (user != null) {
					Long userID = user.getUserID();
					if (userID != null) {
						// userID is added as a query parameter only when both the login info and
						// its ID are non-null; HttpHelper.buildUrl joins the parameters with the
						// article URL.
						params.put("userID", userID);
					}
				}

				String wholeUrl = HttpHelper.buildUrl(url, params);
				intent.putExtra("extra_url", wholeUrl);
				startActivity(intent);

			}
		});
		mAdapter = new RefreshAdapter();
		mListView.setAdapter(mAdapter);
		showLoadingDialog();
		loadData(0L, mVillages.get(0).getVillageID());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs every time the activity leaves the foreground, so read marks added since creation
		// reach preferences.
		saveReadArticleId();
	}

	/**
	 * 保存被看过的文章ID
	 */
	private void saveReadArticleId() {
		// Produces e.g. "12#7#"; the trailing '#' leaves an empty piece, which onCreate skips.
		// Order follows HashSet iteration and carries no meaning.
		StringBuilder builder = new StringBuilder();
		for (Long element : mPastReadArticleId) {
			builder.append(element+"#");
		}
		SPUtils.getInstanceByLoginUser().putString(MY_READ_ARTICLE, builder.toString());
	}

	/**
	 * Caches the row's subviews in the view's tag so recycled rows skip findViewById.
	 */
	private class NoticeViewHolder {
		private ImageView mPic;
		private TextView mTitle;
		private TextView mContent;
		private ImageView mSeal;
		private TextView mAuthor;
		private TextView mDateAndTime;
	}

	class RefreshAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mNoticeList.size() == 0 ? 0 : mNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeViewHolder holder = null;
			// A row is inflated and its holder built only when no recycled view is passed in.
			if (convertView == null) {
				holder = new NoticeViewHolder();
				convertView = View.inflate(CommunityNoticeActivity.this, R.layout.item_community_notice, null);
				holder.mTitle = (TextView) convertView.findViewById(R.id.tv_item_community_notice_title);
				holder.mContent = (TextView) convertView.findViewById(R.id.tv_item_community_notice_content);
				holder.mAuthor = (TextView) convertView.findViewById(R.id.tv_item_community_notice_author);
				holder.mDateAndTime = (TextView) convertView.findViewById(R.id.tv_item_community_notice_date);
				holder.mPic = (ImageView) convertView.findViewById(R.id.iv_item_community_notice_pic);
				holder.mSeal = (ImageView) convertView.findViewById(R.id.iv_item_community_notice_ic_seal);
				convertView.setTag(holder);
			} else {
				holder = (NoticeViewHolder) convertView.getTag();
			}
			holder.mAuthor
					.setText(mNoticeList.get(position).getAuthor() == null ? "" : "发布者:"
							+ mNoticeList.get(position).getAuthor());
			holder.mTitle
					.setText(mNoticeList.get(position).getTitle() == null ? "" : mNoticeList.get(position).getTitle());
			holder.mContent.setText(mNoticeList.get(position).getContent() == null ? "" : mNoticeList.get(position)
					.getContent());
			// createTime is scaled by 1000 before formatting, e.g. 1500000000 becomes
			// 1500000000000.
			String formatLogicTime = TimeUtils.formatLogicTime5(mNoticeList.get(position).getCreateTime() * 1000L);
			if (!TextUtils.isEmpty(formatLogicTime)) {
				holder.mDateAndTime.setText(formatLogicTime);
			}
			// Thumbnail URLs already carry the API_SERVER prefix added in loadData; rows with no
			// thumbnail hide the image.
			if (TextUtils.isEmpty(mNoticeList.get(position).getThumbPic())) {
				holder.mPic.setVisibility(View.GONE);
			} else {
				holder.mPic.setVisibility(View.VISIBLE);
				ImageLoaderUtils.showImage(mNoticeList.get(position).getThumbPic(), holder.mPic);
			}
			// Both branches set visibility because a recycled row may still show the previous
			// item's seal.
			if (mPastReadArticleId.contains(mNoticeList.get(position).getArticleID())) {
				holder.mSeal.setVisibility(View.VISIBLE);
			} else {
				holder.mSeal.setVisibility(View.GONE);
			}
			return convertView;
		}
	};

	@Override
	protected int getContentRes() {
		return R.layout.activity_community_notice;
	}

	/**
	 * 标题栏的初始化
	 */
	@Override
	protected void initTitle() {
		super.initTitle();
		mSelectedVillageName = (TextView) findViewById(R.id.tv_community_select_village);
		findViewById(R.id.title_community_ib_left).setOnClickListener(new View.OnClickListener() {// 左边键
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		findViewById(R.id.ll_community_select_village).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showSelectVillage();
					}
				});
	}

	private void loadData(Long start, Long villageID) {
		// With no network no request is sent; the loading dialog closes, and the pull indicator is
		// stopped after a two-second delay.
		if (!NetworkUtils.isNetworkConnected(this)) {
			dismissLoadingDialog();
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.onRefreshComplete();
				}
			}, 2000);
			ToastUtils.show(CommunityNoticeActivity.this, R.string.network_unavailable);
		} else {
			NoticeService.getNoticeList(villageID, start, PAGE_LIMIT, new Callback() {
				@SuppressWarnings("unchecked")
				@Override
				public void callback(CallbackInfo<?> info) {
					// A null result or a finishing activity shows the error view and stops here.
					if (info == null || isFinishing()) {
						showEmptyView();
						return;
					}
					// Pull-down and reload responses replace the list; pull-up responses are
					// appended.
					if (mIsPullDown) {
						mNoticeList.clear();
						mAdapter.notifyDataSetChanged();
					}
					if (!info.bError) {
						VillageNoticeListBean noticeListBean = (VillageNoticeListBean) info.mt;
						List<VillageNoticeBean> tempList = new ArrayList<VillageNoticeBean>();
						/*
						 * 将返回的url设置thumbPic
						 */
						if (noticeListBean != null && noticeListBean.getRows() != null) {
							tempList = noticeListBean.getRows();
							if (tempList != null) {
								for (int i = 0; i < tempList.size(); i++) {
									// A relative thumbnail path such as "/img/a.jpg" becomes
									// API_SERVER + "/img/a.jpg", done once on arrival so getView
									// gets a full URL.
									if (!TextUtils.isEmpty(tempList.get(i).getThumbPic())) {
										tempList.get(i).setThumbPic(
												Constants.URL.API_SERVER + tempList.get(i).getThumbPic());
									}
								}
								mNoticeList.addAll(tempList);
							}
						}
						mListView.onRefreshComplete();
						mAdapter.notifyDataSetChanged();
						// A short page, e.g. 8 of 15 rows, switches to pull-down only; a full page
						// of 15 keeps both directions. When rows are absent, tempList stays empty
						// and counts as short.
						if (tempList != null && tempList.size() < PAGE_LIMIT) {//向后拉没有数据了,只允许下拉,向后拉显示“加载完毕,没有更多还有数据了”				
							mListView.setMode(Mode.PULL_FROM_START);
						} else {
							mListView.setMode(Mode.BOTH);
						}
					} else {
						// A server error shows the error view and the server's message.
						showEmptyView();
						ToastUtils.show(CommunityNoticeActivity.this, info.errorMsg);
					}

					// Final visibility depends only on the list after this response, so an empty
					// first page shows the tap-to-reload view.
					if (mNoticeList.size() <= 0) {
						showEmptyView();
					} else {
						dismissEmptyView();
					}
					mListView.onRefreshComplete();
					dismissLoadingDialog();

				}
			});
		}
	}

	/**
	 * 错误提示页面UI
	 */
	private void showEmptyView() {
		// The error view and the list are swapped, never both shown.
		mTouchReload.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 去掉错误提示页面UI
	 */
	private void dismissEmptyView() {
		mTouchReload.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 选择切换小区
	 */
	private void showSelectVillage() {
		if (mVillages != null && mVillages.size() > 0) {
			// Labels follow mVillages' current order, so the index the dialog returns points at
			// the matching village.
			String[] villages = new String[mVillages.size()];
			for (int i = 0; i < mVillages.size(); i++) {
				villages[i] = mVillages.get(i).getName();
			}
			CustomListDialogFragment.show(this, getString(R.string.select_village_to_communitiy), villages,
					new ICustomDialogListener() {
						@Override
						public void onListItemSelected(String value, int number) {
							// All requests use index 0 as the current village. The chosen village
							// is moved to the front, and the list reloads for it.
							Village selectVillage = mVillages.get(number);
							// Remove then reinsert at 0, e.g. [A, B, C] with number 2 becomes [C,
							// A, B].
							mVillages.remove(number);
							mVillages.add(0, selectVillage);
							mSelectedVillageName.setText(mVillages.get(0).getName() == null ? "" : mVillages.get(0)
									.getName());
							dismissEmptyView();
							mListView.setRefreshing();
							mIsPullDown = true;
							loadData(0L, mVillages.get(0).getVillageID());
						}

					});
		} else {
			ToastUtils.show(CommunityNoticeActivity.this, "未获取到您的小区信息");
		}

	}
}
