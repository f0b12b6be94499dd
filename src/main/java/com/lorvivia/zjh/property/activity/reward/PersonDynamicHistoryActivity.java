/*
 * Lists one sender's posts in one village as a pull-to-refresh list fetched through
 * UserService.getPersonPublishHistory. Sender ID, village ID and name arrive in a Bundle stored
 * under PERSONBEAN. The first load and each pull-down request time 0 with no limit and replace
 * mBeans. A pull-up requests rows after the last row's create_time, 15 at a time, and appends
 * them, and mIsPullUp tells the shared callback which of the two to do. HistoryAdapter reads
 * mBeans directly. It shows a date header only where the date changes, and picks an image layout
 * by image count capped at 4.
 */
package com.lorvivia.zjh.property.activity.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.beans.DynamicToUserBean;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryListBean;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.UserService;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.ScreenUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.views.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人动态发布历史
 */
public class PersonDynamicHistoryActivity extends BaseActivity {

	/**
	 * Sent only with pull-up requests; first loads and pull-downs pass null.
	 */
	private static final int LIMIT = 15;
	private PullToRefreshListView mHistoryList;
	private HistoryAdapter mAdapter;
	/**
	 * The adapter indexes this list directly. A refresh swaps in the response's list, and a
	 * pull-up appends to it.
	 */
	private List<PersonDynamicHistoryBean> mBeans = new ArrayList<PersonDynamicHistoryBean>();
	public static final String PERSONBEAN = "person_bean";
	public static final String SENDER_ID = "sender_id";
	public static final String VILLAGE_ID = "village_id";
	public static final String SENDER_NAME = "sender_name";
	private Long mSenderID;
	private Long mVillageID;
	/**
	 * 是否是上拉加载
	 */
	public boolean mIsPullUp = false;

	/**
	 * onActivityResult reloads the list when this request code returns RESULT_OK.
	 */
	private static final int VIEWDETAIL = 1;
	@Override
	protected int getContentRes() {
		return R.layout.activity_person_dynamic_history_list;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// Placeholder title, replaced by the sender name in initData.
		mTitleBuilder.buildLeftBackTitle(R.string.nullString);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		mHistoryList = (PullToRefreshListView)findViewById(R.id.person_dynamic_history_listview);
		// BOTH enables both gestures, routed to the two callbacks below.
		mHistoryList.setMode(PullToRefreshBase.Mode.BOTH);
		mHistoryList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullUp = false;
				// Time 0 with no limit fetches the newest rows, and because mIsPullUp is false the
				// callback replaces the list.
				loadingData(0L, null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mBeans.isEmpty()) {
					// 列表为空时没有可用的时间点，按下拉刷新处理
					mIsPullUp = false;
					loadingData(0L, null);
					return;
				}
				mIsPullUp = true;
				// The oldest loaded row's time is the page cursor. For example, if the last row
				// has create_time 1000, the request is (1000, 15), and the returned rows are
				// appended after it.
				Long creatTime = mBeans.get(mBeans.size() - 1).getCreate_time();
				loadingData(creatTime, LIMIT);
			}
		});
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is offset by one for the header row the pull-to-refresh list places at
				// position 0.
				PersonDynamicHistoryBean bean = mBeans.get(position - 1);
				if (bean != null) {
					List<String> images = mBeans.get(position - 1).getImages();
					Intent intent = new Intent();
					intent.putExtra("dynamic_bean", mBeans.get(position - 1));
					// Rows with at least one image open SinglePreviewActivity and others open
					// DynamicDetailActivity. Both receive the row under the extra "dynamic_bean".
					if (images != null && images.size() > 0) {
						intent.setClass(PersonDynamicHistoryActivity.this, SinglePreviewActivity.class);
					} else {
						intent.setClass(PersonDynamicHistoryActivity.this, DynamicDetailActivity.class);
					}
					startActivity(intent);
				}
			}

		});
	}

	private void initData() {
		// Without this bundle, mSenderID and mVillageID stay null and the title stays blank. A
		// missing key inside the bundle makes getLong return 0.
		Bundle bundle = getIntent().getBundleExtra(PERSONBEAN);
		if (bundle != null) {
			mSenderID = bundle.getLong(SENDER_ID);
			mVillageID = bundle.getLong(VILLAGE_ID);
			String senderName = bundle.getString(SENDER_NAME);
			if (senderName == null) {
				senderName = "匿名";
			}
			mTitleBuilder.setCenterTextViewText(senderName);

		}
		mAdapter = new HistoryAdapter();
		mHistoryList.setAdapter(mAdapter);

		mHistoryList.setRefreshing();
		// setRefreshing only shows the refreshing state; it calls no refresh listener
		loadingData(0L, null);

	}

	/**
	 * 加载资料
	 */
	private void loadingData(Long creatTime, Integer limit) {
		// One callback serves both directions. mIsPullUp is read when the response arrives, and
		// that decides between appending and replacing.
		UserService.getPersonPublishHistory(mSenderID, mVillageID,creatTime,limit, new CallbackHandler(new Handler()) {

			@Override
			public void callbackOnHandler(CallbackInfo<?> info) {
				// A null result, or a response that arrives while finishing, is dropped without
				// touching the list or the refresh indicator.
				if(null == info || isFinishing()) {
					return ;
				} else {
					// On an error the rows stay as they are, but the refresh indicator is still
					// cleared below.
					if(!info.bError) {
						PersonDynamicHistoryListBean bean = (PersonDynamicHistoryListBean) info.mt;
						if (bean != null) {
							if (mIsPullUp) {
								if (bean.getRows() != null) {
									mBeans.addAll(bean.getRows());
								}
							} else {
								// A refresh swaps in the response rows, or an empty list when rows
								// are null, so old rows never mix with a fresh first page.
								mBeans = bean.getRows() == null ? new ArrayList<PersonDynamicHistoryBean>() : bean.getRows();
							}
							mAdapter.notifyDataSetChanged();
						}
					}
					//刷新完成
					mHistoryList.onRefreshComplete();
				}
			}

		});
	}

	public class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Reads the field on every call, so the list swap in loadingData is seen after
			// notifyDataSetChanged.
			return mBeans.size();
		}

		@Override
		public PersonDynamicHistoryBean getItem(int position) {
			return mBeans.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The view type is the image count capped at 4. For example, 7 images give type 4 and
			// none gives type 0, so recycled rows come from rows of the same type.
			PersonDynamicHistoryBean bean = mBeans.get(position);
			int imageNum = 0;
			if (bean != null && bean.images != null) {
				if (bean.images.size() > 4){
					imageNum = 4;
				} else {
					imageNum = bean.images.size();
				}
			}
			return imageNum;
		}

		@Override
		public int getViewTypeCount() {

			// Every type returned above (0 to 4) stays below this count, as ListView requires.
			return 10;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and cached in the tag for recycled rows.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PersonDynamicHistoryActivity.this).inflate(R.layout.person_dynamic_history_listitem, parent, false);
				holder.mLayout = (LinearLayout)convertView.findViewById(R.id.person_dynamic_history_item_layout);
				holder.mDate = (TextView) convertView.findViewById(R.id.person_dynamic_history_time);
				holder.mImageContainer = (LinearLayout)convertView.findViewById(R.id.person_dynamic_history_images);
				holder.mContent = (TextView)convertView.findViewById(R.id.person_dynamic_history_content);
				holder.mStatus = (ImageView) convertView.findViewById(R.id.person_dynamic_history_status);
				holder.mPersonsContainer = (LinearLayout) convertView.findViewById(R.id.person_dynamic_history_praise_persons);
				holder.mFlower = (TextView) convertView.findViewById(R.id.person_dynamic_history_flower);
				holder.mKnife = (TextView) convertView.findViewById(R.id.person_dynamic_history_knife);
				holder.mPraise = (TextView) convertView.findViewById(R.id.person_dynamic_history__praise_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//数据显示
			PersonDynamicHistoryBean bean = getItem(position);
			// create_time is in seconds, so it is multiplied by 1000 for milliseconds.
			String date = TimeUtils.formatLogicTime3(bean.getCreate_time() * 1000L);
			// The first row always shows its date with 12 px top padding. A later row shows its
			// date with 30 px only when its formatted date differs from the row above; otherwise
			// the date is blanked and the padding set to 0.
			if(position == 0) {
				holder.mLayout.setPadding(0, 12, 0, 0);
				setFormatedText(holder.mDate, date);
			}else {
				String lastdate = TimeUtils.formatLogicTime3(getItem(position - 1).getCreate_time() * 1000L);
				if(!date.equals(lastdate)) {
					holder.mLayout.setPadding(0, 30, 0, 0);
					setFormatedText(holder.mDate, date);
				} else {
					holder.mLayout.setPadding(0, 0, 0, 0);
					holder.mDate.setText("");
				}
			}
			// Cleared every time, because a recycled row still holds the previous row's images.
			holder.mImageContainer.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(PersonDynamicHistoryActivity.this);
			if (bean.images != null) {
				if (bean.images.size()>= 0) {
					int imgNum = 0;
					if (bean.images.size() > 4){
						imgNum = 4;
					} else {
						imgNum = bean.images.size();
					}
					// The layout is found by name: 2 images load history_item_image2 and fill the
					// ids item_image0 and item_image1. Layouts history_item_image0 through
					// history_item_image4 must exist with those ids.
					int layoutResId = getResources().getIdentifier("history_item_image" + imgNum, "layout", getPackageName());//先加载相关的layout

					View view = inflater.inflate(layoutResId, null);

					// With an empty list, one placeholder is drawn: praise_negative 0 picks one
					// drawable, and any other value picks the other.
					if (imgNum == 0) {
						int imageId = getResources().getIdentifier("item_image0", "id", getPackageName());
						ImageView image = (ImageView)view.findViewById(imageId);
						if (bean.praise_negative == 0) {
							image.setImageResource(R.drawable.xiangqing_moren_tupian_normal);
						} else {
							image.setImageResource(R.drawable.xiangqing_moren_fa_normal);
						}
					} else {
						for (int i = 0; i < imgNum; i++) {
							int imageId = getResources().getIdentifier("item_image"+i, "id", getPackageName());
							ImageView image = (ImageView)view.findViewById(imageId);
							ImageLoaderUtils.showImage(bean.getImages().get(i), image, R.drawable.bg_grey);
						}
					}

					holder.mImageContainer.addView(view);
				}
			} else {
				// A null image list gets the same placeholder as an empty one.
				View view = inflater.inflate(R.layout.history_item_image0, null);
				ImageView image = (ImageView)view.findViewById(R.id.item_image0);
				if (bean.praise_negative == 0) {
					image.setImageResource(R.drawable.xiangqing_moren_tupian_normal);
				} else {
					image.setImageResource(R.drawable.xiangqing_moren_fa_normal);
				}
				holder.mImageContainer.addView(view);
			}



			holder.mContent.setText(bean.getContent());
			// praise_negative 0 shows the reward icon, and any other value shows the penalty icon.
			if (bean.praise_negative == 0) {
				holder.mStatus.setImageResource(R.drawable.reward);
			} else {
				holder.mStatus.setImageResource(R.drawable.penalty);
			}
			holder.mPersonsContainer.removeAllViews();

			if (bean.to_users != null) {
				// At most three avatars are shown, each 30 dp square with a 7 dp left margin; 5
				// users still show 3.
				int shownCount = bean.to_users.size() >= 3?3:bean.to_users.size();
				for (int j = 0; j < shownCount; j++) {

					DynamicToUserBean user = bean.to_users.get(j);
					RoundImageView picture = new RoundImageView(PersonDynamicHistoryActivity.this);
					ImageLoaderUtils.showImage(user.userPhoto, picture, R.drawable.default_headicon);
					int size = ScreenUtils.dip2px(PersonDynamicHistoryActivity.this, 30);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					params.leftMargin = ScreenUtils.dip2px(PersonDynamicHistoryActivity.this, 7);
					holder.mPersonsContainer.addView(picture, params);
				}
			}
			// Null counts are shown as 0 after formatting.
			holder.mFlower.setText(CommonUtils.formatNumber(Long.valueOf(bean.getFlower_num() == null ? 0 : bean.getFlower_num())));
			holder.mKnife.setText(CommonUtils.formatNumber(Long.valueOf(bean.getKnife_num() == null? 0 : bean.getKnife_num())));
			holder.mPraise.setText(CommonUtils.formatNumber(Long.valueOf(bean.getGood_num() == null ? 0 : bean.getGood_num())));
			// Both branches set the icon and clickability, because a recycled row would otherwise
			// keep the previous row's state.
			if (bean.isPraise) {
				holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_good_zambia_selected, 0, 0, 0);//赞不能再点
				holder.mPraise.setClickable(false);
			} else {
				holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_praise_hand_normal, 0, 0, 0);
				holder.mPraise.setClickable(true);
			}

			return convertView;
		}
	}

	public class ViewHolder {
		public LinearLayout mLayout;
		public TextView mDate;
		public LinearLayout mImageContainer;
		public TextView mContent;
		public ImageView mStatus;
		public LinearLayout mPersonsContainer;
		public TextView mFlower; // 菜花数量
		public TextView mKnife; // 刀子数量
		public TextView mPraise; // 赞数量
	}

	/**
	 * Spans are in dp. A 5-character date gets 28 dp for characters 0–1 and 16 dp for 2–4, and a
	 * date of 2 characters or fewer is all 28 dp.
	 */
	public void setFormatedText(final TextView text, final String date) {
		SpannableString ss = new SpannableString(date);
		if(ss.length() > 2) {
			ss.setSpan(new AbsoluteSizeSpan(28, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(16, true), 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss.setSpan(new AbsoluteSizeSpan(28, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setText(ss);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case VIEWDETAIL:
				// Shows the refresh indicator and requests from time 0 with no limit.
				if (resultCode == Activity.RESULT_OK) {
					mHistoryList.setRefreshing();
					loadingData(0L, null);
				}
				break;

			default:
				break;
		}
	}

}
