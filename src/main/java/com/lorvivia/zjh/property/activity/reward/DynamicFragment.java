/*
 * Shows a pull-to-refresh feed of reward and penalty posts for the logged-in user's first village.
 * Pages are requested by the last post's create time and the count already loaded, and the boolean
 * given to newInstance selects the hot or the latest feed. DynamicAdapter binds each post into a
 * recycled row: the sender (masked when anonymous), flower and knife counts, heat, images,
 * praises, comments and target-user avatars. Its row clicks store the post's position and ID in
 * mCurrentItem and mMessageID, which the comment bar, the heat dialog's save and onActivityResult
 * later read. mIsPullDown decides whether a load replaces or extends mDynamicList, and
 * verdictInterent is checked before loading, commenting and saving heat.
 */
package com.lorvivia.zjh.property.activity.reward;

import com.lorvivia.zjh.property.utils.Constants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.user.ImagePagerActivity;
import com.lorvivia.zjh.property.activity.user.WorksheetdetailActivity;
import com.lorvivia.zjh.property.beans.DynamicBean;
import com.lorvivia.zjh.property.beans.DynamicBeanList;
import com.lorvivia.zjh.property.beans.DynamicCommentBean;
import com.lorvivia.zjh.property.beans.DynamicToUserBean;
import com.lorvivia.zjh.property.beans.GoodBean;
import com.lorvivia.zjh.property.beans.RewardToWorkSheetBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean.Village;
import com.lorvivia.zjh.property.fragments.BaseFragment;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.UserService;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ScreenUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.GridViewForScrollView;
import com.lorvivia.zjh.property.views.KeyboardLayout;
import com.lorvivia.zjh.property.views.RoundImageView;
import com.lorvivia.zjh.property.views.dialog.DynamicDialog;
import com.lorvivia.zjh.property.views.dialog.DynamicDialog.DynamicDialogListener;
import com.easemob.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 最新表情动态Fragment
 * 
 */
public class DynamicFragment extends BaseFragment implements OnClickListener {
	/**
	 * Argument key under which newInstance stores the hot/latest flag that initView reads back
	 * into mIsHot.
	 */
	private static final String TYPE = "type";
	private Context mContext;
	private View mView;
	private Long mUserID;
	private Long mRoleID;
	private Long mVillageID;
	/**
	 * ID of the post whose heat control or chat icon was last clicked; saveData sends it, and it
	 * is re-fetched after a comment or a worksheet result.
	 */
	private Long mMessageID;
	private PullToRefreshListView mListView;
	private boolean mIsHot;
	/**
	 * True makes the next load result replace mDynamicList (first page); false appends it (pull-up
	 * paging). Each load trigger sets it before calling loadingData.
	 */
	private boolean mIsPullDown = true;
	/**
	 * initData replaces this with a fresh adapter once the user is known; both instances read
	 * mDynamicList.
	 */
	private DynamicAdapter mAdapter = new DynamicAdapter();
	private List<DynamicBean> mDynamicList = new ArrayList<DynamicBean>();
	private EditText mCommentEdit;
	private String mComment;
	private LinearLayout mCommentLinear;
	private LinearLayout mTouchReload;
	/**
	 * Position of the row last clicked for heat or comment; it picks the post to comment on, the
	 * row refreshPage replaces and the row OnKeyboard scrolls to.
	 */
	private int mCurrentItem;
	private KeyboardLayout mMainView;
	public TextView mCommentTextView;
	/**
	 * Pixel offset from the list top at which OnKeyboard places the target row: keyboard height
	 * minus comment bar height.
	 */
	private int mOffSet;
	/**
	 * 匿名 
	 */
	private Integer mNiMing;
	/**
	 * 输入框中的值
	 */
	private Long mNumber = 0l;
	/**
	 * 键盘弹起的高度
	 */
	private int mKeySoftHeight;
	/**
	 * 定位至输入框
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 10 is sent by a row's chat icon; it opens the soft keyboard for the comment
			// field through onFocusChange.
			if (msg.what == 10) {
				onFocusChange(true);
			}
		};
	};

	/**
	 * Builds the fragment with the feed type in its arguments; every load passes that flag
	 * unchanged to UserService.getDynamicList.
	 */
	public static DynamicFragment newInstance(boolean isHot) {
		DynamicFragment dynamicFragment = new DynamicFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(TYPE, isHot);
		dynamicFragment.setArguments(bundle);
		return dynamicFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in mView and returned again when the view is recreated, so the
		// layout is inflated once per fragment instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_reward_dynamic_new, container, false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData and onListener use the list, comment and
		// keyboard views it looks up.
		initView();
		initData();
		onListener();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// The arguments are set by newInstance; a fragment created without them has no arguments
		// Bundle to read here.
		mIsHot = getArguments().getBoolean(TYPE);
		mListView = (PullToRefreshListView) mView.findViewById(R.id.fragment_view_dynamic_new);
		mCommentEdit = (EditText) mView.findViewById(R.id.commentEdit);
		mCommentLinear = (LinearLayout) mView.findViewById(R.id.commentLinear);
		mTouchReload = (LinearLayout) mView.findViewById(R.id.dynamic_listview_empty);
		mMainView = (KeyboardLayout) mView.findViewById(R.id.keyboardLayout1);
		mCommentTextView = (TextView) mView.findViewById(R.id.commentButton);
		mCommentTextView.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		// Tapping the empty placeholder shows the list again and reloads the first page, unless a
		// refresh is already running.
		mTouchReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissEmptyView();
				if (!mListView.isRefreshing()) {
					mListView.setRefreshing();
					// setRefreshing only shows the refreshing state; it calls no refresh listener
					mIsPullDown = true;
					loadingData(0l, mVillageID, 0l);
				}
			}
		});
		// PauseOnScrollListener pauses image loading while the user drags the list (pauseOnScroll
		// true) but not while it flings (pauseOnFling false). Any scroll state change also hides
		// the keyboard if the comment bar is open.
		mListView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				initKeySoft();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		}));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Nothing loads when there is no login info; mContext also stays unset in that case.
		LoginJsonBean user = ZJHPropertyApplication.getInstance().getLoginInfo();
		if (user != null) {
			mUserID = user.getUserID();
			mRoleID = user.getRoleID();
			mContext = getActivity();
			mAdapter = new DynamicAdapter();
			mListView.setAdapter(mAdapter);
			if (user.getVillage() != null && user.getVillage().size() > 0) {
				// 加载之前先显示loading
				showLoadingDialog();
				// Only the first village of the login is used; a null village ID becomes -1 and is
				// still sent to the server.
				Village mVillage = user.getVillage().get(0);
				if (mVillage != null) {
					mVillageID = mVillage.getVillageID() == null ? -1 : mVillage.getVillageID();
				}
				// First page: start time 0 and offset 0. mIsPullDown is still true here, so the
				// result replaces the list.
				loadingData(0l, mVillageID, 0l);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 设置评论列表
	 * @param viewHolder
	 * @param beans
	 */
	private void setComments(ViewHolder viewHolder, List<DynamicCommentBean> beans, List<GoodBean> goods) {
		// The row view is recycled, so the old comment views are removed before rebuilding.
		viewHolder.mCommentContainer.removeAllViews();
		// A top divider separating the praise line from the comments is added only when both lists
		// are non-empty.
		if (goods != null && goods.size() > 0 && beans != null && beans.size() > 0) {
			View divierView = new View(mContext);
			divierView.setBackgroundColor(Color.parseColor("#dedede"));
			LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 0.5f));
			viewHolder.mCommentContainer.addView(divierView, dividerParams);
		}
		if (beans != null) {
			for (int i = 0; i < beans.size(); i++) {
				DynamicCommentBean bean = beans.get(i);
				if (bean != null) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_dynamic_list_comment, null, false);
					// 评论人
					TextView textView = (TextView) view.findViewById(R.id.tv_sender);
					// Writes the shared mNiMing field, which getView also uses; 1 means anonymous
					// and null counts as 0 (named).
					mNiMing = bean.anonymous == null ? 0 : bean.anonymous;
					// 0为实名
					if (mNiMing != 1) {
						textView.setText(bean.nickname);
					} else {
						// 匿名
						textView.setText(getAnonymousName(bean.nickname));
					}
					textView = (TextView) view.findViewById(R.id.tv_flower_or_knife_num);// 赠花、打刀
					// Flowers take precedence over knives: a comment with 3 flowers and 2 knives
					// shows only the flower text. The counter is hidden only when both are 0.
					if (bean.flower_num > 0) {
						textView.setText(getString(R.string.send_to_flower, bean.flower_num));
					} else if (bean.knife_num > 0) {
						textView.setText(getString(R.string.beat_count, bean.knife_num));
					} else if (bean.knife_num == 0 && bean.flower_num == 0) {
						textView.setVisibility(View.GONE);
					}
					textView = (TextView) view.findViewById(R.id.tv_comment);// 评论内容
					String content;
					if (TextUtils.isEmpty(bean.content)) {
						content = "";
					} else {
						content = bean.content.trim();
					}
					if (!TextUtils.isEmpty(content)) {
						textView.setText(content);
					} else {
						textView.setVisibility(View.GONE);
					}

					viewHolder.mCommentContainer.addView(view);
					// A divider goes between consecutive comments but not after the last, so 3
					// comments give 2 dividers.
					if (i != beans.size() - 1) {
						View divierView = new View(mContext);
						divierView.setBackgroundColor(Color.parseColor("#dedede"));
						LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 0.5f));
						viewHolder.mCommentContainer.addView(divierView, dividerParams);
					}
				}
			}
		}
		int goodsSize = 0;
		if (goods != null) {
			goodsSize = goods.size();
		}
		int beansSize = 0;
		if (beans != null) {
			beansSize = beans.size();
		}
		// The shared praise-and-comment block is hidden only when both lists are null or empty.
		if (goodsSize > 0 || beansSize > 0) {
			viewHolder.mPraiseCommentContainer.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mPraiseCommentContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * 图片展示
	 */
	public void initGridImage(GridViewForScrollView mGridView, final List<String> images) {
		// A null or empty image list hides the grid; otherwise each bind installs a fresh adapter
		// and click listener over this post's list.
		if (images != null && images.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(new ImageGridAdapter(images));
			mGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					startImage(position, images);
				}

				// Builds the full-size URL list by removing "_thumb" from each entry, so
				// "a_thumb.jpg" becomes "a.jpg". Null entries are skipped, and the clicked
				// position is passed as the starting index.
				private void startImage(int position, List<String> images) {
					if (images != null) {
						List<String> imagStrings = new ArrayList<String>();
						for (int i = 0; i < images.size(); i++) {
							if (images.get(i) != null) {
								String imageUrl;
								if (images.get(i).contains("_thumb")) {
									imageUrl = images.get(i).replace("_thumb", "");
								} else {
									imageUrl = images.get(i);
								}
								imagStrings.add(imageUrl);
							}
						}
						String[] urls = new String[imagStrings.size()];
						imagStrings.toArray(urls);
						Intent intent = new Intent(mContext, ImagePagerActivity.class);
						intent.putExtra("image_urls", urls);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				}
			});
		} else {
			mGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置谁赞了此条信息
	 * @param praiseLayout
	 * @param praiseTv
	 * @param goods
	 */
	private void setPraise(LinearLayout praiseLayout, TextView praiseTv, List<GoodBean> goods) {
		// Nicknames are joined with a full-width comma, and a null nickname shows as 匿名用户; the
		// trailing comma is then removed, so ["A", null] gives "A，匿名用户".
		if (goods != null && goods.size() > 0) {
			praiseLayout.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();
			for (GoodBean person : goods) {
				builder.append((person.getNickname() == null ? "匿名用户" : person.getNickname()) + "，");
			}
			builder.deleteCharAt(builder.length() - 1);
			praiseTv.setText(builder);
		} else {
			praiseLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 对匿名用户的隐式显示 
	 * @param userName
	 * @return
	 */
	private String getAnonymousName(final String userName) {
		// Masks a nickname: null or empty gives "**** (匿名)"; one or two characters keep the first,
		// so "ab" gives "a**** (匿名)"; longer names keep the first and last, so "abcde" gives
		// "a***e (匿名)".
		String name;
		if (userName == null) {
			name = "";
		} else {
			name = userName;
		}
		int length = name.length();
		StringBuilder sb = new StringBuilder();
		if (length <= 0) {
			sb.append("**** (匿名)");
		} else if (length > 0 && length <= 2) {
			sb.append(name.substring(0, 1)).append("**** (匿名)");
		} else {
			sb.append(name.substring(0, 1)).append("***").append(name.substring(name.length() - 1)).append(" (匿名)");
		}
		return sb.toString();
	}

	/**
	 * 设置目标用户头像，第一行最多5个，其余放到第二行
	 * @param viewHolder
	 * @param toUserList
	 */
	private void setToUsers(ViewHolder viewHolder, List<DynamicToUserBean> toUserList) {
		// Both avatar rows are cleared first because the row view is recycled.
		viewHolder.mToUserIconContainer0.removeAllViews();
		viewHolder.mToUserIconContainer1.removeAllViews();
		if (toUserList != null) {
			for (DynamicToUserBean toUser : toUserList) {
				if (toUser != null) {
					RoundImageView imageView = new RoundImageView(mContext);
					ImageLoaderUtils.showImage(toUser.userPhoto, imageView, R.drawable.default_headicon);
					int size = ScreenUtils.dip2px(mContext, 30);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					params.leftMargin = ScreenUtils.dip2px(mContext, 7);
					// The first five avatars fill the first row and the rest go to the second,
					// which is shown only once it receives one; 7 target users give 5 in row one
					// and 2 in row two. Each avatar is a 30dp square with a 7dp left margin.
					if (viewHolder.mToUserIconContainer0.getChildCount() < 5) {
						viewHolder.mToUserIconContainer1.setVisibility(View.GONE);
						viewHolder.mToUserIconContainer0.addView(imageView, params);
					} else {
						viewHolder.mToUserIconContainer1.setVisibility(View.VISIBLE);
						viewHolder.mToUserIconContainer1.addView(imageView, params);
					}
				}
			}
		}
	}

	/**
	 * 用户头像点击
	 */
	private void clickUserIcon(DynamicBean dynamicBean) {
		// Opens the sender's history for the user's own posts and for named senders; posts from
		// anonymous senders show a toast instead.
		if (dynamicBean != null) {
			Long senderID = dynamicBean.getSender_id();
			Long villageID = dynamicBean.getVillage_id();
			String senderName = dynamicBean.getNickname();
			Integer mAnonymous = dynamicBean.anonymous == null ? 0 : dynamicBean.anonymous;
			// 如果是自己,实名与匿名都可以点
			if (senderID.equals(mUserID)) {
				gotoPersonDynamicHistoryPage(senderID, villageID, senderName);
			} else { // 不是自己
				if (mAnonymous != 1) {// 如果是实名
					gotoPersonDynamicHistoryPage(senderID, villageID, senderName);
				} else {// 是匿名
					ToastUtils.show(mContext, R.string.can_not_review_anonymous_user, Toast.LENGTH_LONG);
				}
			}
		}
	}

	/**
	 * 加载数据
	 * @param start 开始时间
	 * @param villageID 项目ID
	 * @param startFlag 已加载的条数
	 */
	public void loadingData(Long start, Long villageID, Long startFlag) {
		// verdictInterent returns true when offline; it then shows a toast and ends the refresh
		// indicator itself, and no request is made.
		boolean isNoNetwork = verdictInterent();
		if (!isNoNetwork) {
			// Without a user or village ID no request is made, and the loading dialog is closed.
			if (mUserID != null && villageID != null) {
				// start is the create_time of the last loaded post and startFlag the count already
				// loaded; both are 0 for the first page.
				UserService.getDynamicList(mUserID, villageID, start, DynamicMainActivity.PAGE_LIMIT, mIsHot, startFlag, new CallbackHandler(new Handler()) {
					@Override
					public void callbackOnHandler(CallbackInfo<?> info) {
						dismissLoadingDialog();
						// A null result shows the placeholder and leaves the current list
						// untouched.
						if (info == null) {
							showEmptyView();
						} else {
							// A first-page load clears the old posts only when its response
							// arrives, so the old list stays visible during the request.
							if (mIsPullDown) {
								mDynamicList.clear();
								mAdapter.notifyDataSetChanged();
							}
							if (info.bError) {
								// On error the toast shows the server's message.
								showEmptyView();
								ToastUtils.show(getActivity(), info.errorMsg);
							} else {
								List<DynamicBean> tempList = new ArrayList<DynamicBean>();
								DynamicBeanList dynamicBeanList = (DynamicBeanList) info.mt;
								if (dynamicBeanList != null && dynamicBeanList.getRows() != null) {
									tempList = dynamicBeanList.getRows();
									mDynamicList.addAll(tempList);
								}
								mListView.onRefreshComplete();
								mAdapter.notifyDataSetChanged();
								// A page shorter than PAGE_LIMIT means there are no more posts, so
								// pull-up is switched off (PULL_FROM_START); a full page enables
								// both directions again.
								if (tempList.size() < DynamicMainActivity.PAGE_LIMIT.intValue()) {
									mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
							}
							// Decided on the whole list, so an error on a later page still shows
							// the posts already loaded, while an error on a first-page load leaves
							// the placeholder.
							if (mDynamicList.size() <= 0) {
								showEmptyView();
							} else {
								dismissEmptyView();
							}
							mListView.onRefreshComplete();
							dismissLoadingDialog();
						}
					}
				});
			} else {
				dismissLoadingDialog();
			}
		}
	}

	/**
	 * 显示空页面
	 */
	private void showEmptyView() {
		// The list and placeholder are toggled together so only one is visible.
		mListView.setVisibility(View.GONE);
		mTouchReload.setVisibility(View.VISIBLE);
	}

	/**
	 * 去除空页面
	 */
	private void dismissEmptyView() {
		mListView.setVisibility(View.VISIBLE);
		mTouchReload.setVisibility(View.GONE);
	}

	/**
	 * 人员最近表情动态信息
	 */
	private void gotoPersonDynamicHistoryPage(Long senderID, Long villageID, String senderName) {
		// Extras are nested in a Bundle under "person_bean"; any null argument is left out of it.
		Intent intent = new Intent(mContext, PersonDynamicHistoryActivity.class);
		Bundle b = new Bundle();
		if (senderID != null) {
			b.putLong("sender_id", senderID);
		}
		if (villageID != null) {
			b.putLong("village_id", villageID);
		}
		if (senderName != null) {
			b.putString("sender_name", senderName);
		}
		intent.putExtra("person_bean", b);
		startActivity(intent);
	}

	/**
	 * 根据Id刷新页面
	 */
	public void refreshPage(final Long mId, final int mRefreshItem) {
		// Re-fetches one post and replaces it in place. mRefreshItem must still index the same
		// post when the response arrives; ArrayList.set throws if it is outside the list.
		UserService.getSingle(mId, new CallbackHandler(new Handler()) {

			@Override
			public void callbackOnHandler(CallbackInfo<?> info) {
				if (info != null && !info.bError) {
					DynamicBean bean = (DynamicBean) info.mt;
					if (bean != null) {
						mDynamicList.set(mRefreshItem, bean);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * 软键盘隐藏与弹出
	 * 
	 * @param isFocus
	 */
	private void onFocusChange(final boolean isFocus) {
		// Runs 100 ms later on a new Handler. true toggles the keyboard open; false hides it from
		// the comment field's window.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) mCommentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (isFocus) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
				}
			}
		}, 100);
	}

	/**
	 * 检查评论内容，不为空时清空输入框并返回true
	 * 
	 * @return boolean
	 */
	private boolean isEditNotEmpty() {
		// The trimmed text is kept in mComment before the field is cleared, so sendComment can
		// still send it. An empty entry only shows a toast.
		boolean hasText = false;
		mComment = mCommentEdit.getText().toString().trim();
		if (mComment.equals("")) {
			Toast.makeText(mContext, R.string.no_comment, Toast.LENGTH_SHORT).show();
		} else {
			mCommentEdit.setText("");
			hasText = true;
		}
		return hasText;
	}

	/**
	 * 下拉/上拉刷新监听与键盘布局显示隐藏监听
	 */
	private void onListener() {
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads from the first page and replaces the list.
				mIsPullDown = true;
				loadingData(0l, mVillageID, 0l);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for posts after the last loaded one: with 20 loaded it sends that
				// post's create_time and startFlag 20. An empty list sends nothing.
				mIsPullDown = false;
				int size = mDynamicList.size();
				if (size > 0) {
					DynamicBean bean = mDynamicList.get(size - 1);
					if (bean != null) {
						loadingData(bean.create_time, mVillageID, (long) size);
					}
				}

			}
		});

		// The comment bar follows the keyboard: it appears when the keyboard opens and is hidden,
		// with its text cleared, when it closes.
		mMainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) {
				switch (state) {
					// 键盘弹出
					case -3:
						mCommentLinear.setVisibility(View.VISIBLE);
						break;
					// 键盘隐藏
					case -2:
						mCommentLinear.setVisibility(View.GONE);
						mCommentEdit.setText("");
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commentButton:
				// Order matters: isEditNotEmpty fills mComment and empties the field, then the
				// keyboard is hidden, then the comment goes to the post at mCurrentItem chosen by
				// the last chat-icon click.
				if (isEditNotEmpty()) {
					onFocusChange(false);
					sendComment(mUserID, mComment, mDynamicList.get(mCurrentItem).getId());
				}
				break;
		}
	}

	/**
	 * 提交热度值
	 */
	private void saveData(Long mHotvalue, final DynamicDialog dialog) {
		// Needs a post chosen by a heat click and a parsed value; when offline it returns with the
		// dialog still open.
		if (mMessageID != null && mHotvalue != null) {
			// 如果没有网络
			if (verdictInterent()) {
				return;
			}
			RequestAction.getInstance().setHeatValue(new IBusinessHandle<String>() {

				@Override
				public void onSuccess(String t) {
					// In the hot feed the whole list is reloaded from the first page; in the
					// latest feed only the edited row is re-fetched. The dialog closes only after
					// the server accepts the value.
					if (mIsHot) {
						switchVillage(mVillageID);
					} else {
						refreshPage(mMessageID, mCurrentItem);
					}
					dialog.dismiss();
				}

				// A failed save does nothing here, so the dialog stays open.
				@Override
				public void onError(Request request, ResphonseException e) {

				}
			}, mMessageID, mHotvalue);
		}
	}

	/**
	 * 评论
	 * 
	 * @param mSenderId 评论人id
	 * @param mContent 评论内容
	 * @param messageId 信息Id
	 */
	private void sendComment(Long mSenderId, String mContent, Long messageId) {
		boolean isNoNetwork = verdictInterent();
		if (!isNoNetwork) {
			// On success the post in mMessageID is re-fetched into row mCurrentItem so the new
			// comment appears.
			UserService.sendDynamicComment(mSenderId, mContent, messageId, new CallbackHandler(new Handler()) {
				@Override
				public void callbackOnHandler(CallbackInfo<?> info) {
					dismissLoadingDialog();
					if (info != null) {
						if (info.bError) {
							ToastUtils.show(mContext, info.errorMsg);
						} else {
							refreshPage(mMessageID, mCurrentItem);
						}
					}
				}
			});
		}
	}

	/**
	 * 判断网络是否不可用，不可用时给出提示
	 * 
	 * @return boolean
	 */
	private boolean verdictInterent() {
		// Returns true when there is no connection. The refresh indicator is ended 2 seconds later
		// rather than at once.
		boolean isNoNetwork = false;
		if (!NetworkUtils.isNetworkConnected(mContext)) {
			dismissLoadingDialog();
			isNoNetwork = true;
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.onRefreshComplete();
				}
			}, 2000);
			ToastUtils.show(mContext, R.string.no_available_network);
		}
		return isNoNetwork;
	}

	/**
	 * 切换项目刷新
	 */
	public void switchVillage(Long mVillageID) {
		// A null ID is ignored. The list is cleared here, so the first page lands in an empty list
		// even when mIsPullDown is still false after a pull-up.
		if (mVillageID != null) {
			this.mVillageID = mVillageID;
			if (mDynamicList != null) {
				mDynamicList.clear();
				mAdapter.notifyDataSetChanged();
			}
			loadingData(0l, mVillageID, 0l);
			mListView.getRefreshableView().setSelection(0);
		}
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param bean
	 */
	private void initGoWhere(DynamicBean bean) {
		Intent intent = new Intent();
		// is_workorder 0 opens the conversion screen for result with request code 0, which
		// onActivityResult answers by refreshing the row. Any other value opens the worksheet
		// detail page.
		if (bean.getIs_workorder() == 0) {
			RewardToWorkSheetBean mWorkBean = new RewardToWorkSheetBean();
			mWorkBean.setPicSrc(bean.images);
			mWorkBean.setmSenderId(bean.sender_id);
			mWorkBean.setmVillageId(mVillageID);
			mWorkBean.setMessageId(mMessageID);
			String mTrueNameString;
			// Uses the real name when it is present and non-empty, otherwise the nickname.
			if (bean.getTruename() != null && !bean.getTruename().isEmpty()) {
				mTrueNameString = bean.getTruename();
			} else {
				mTrueNameString = bean.getNickname();
			}
			mWorkBean.setTrueName(mTrueNameString);
			mWorkBean.setUserName(bean.getUsername());
			mWorkBean.setQuestionDescription(bean.getContent());
			intent.putExtra("reward_to_worksheet_bean", mWorkBean);
			intent.setClass(mContext, ChangeToWorksheetActivity.class);
			startActivityForResult(intent, 0);
		} else {
			intent.setClass(mContext, WorksheetdetailActivity.class);
			Long repairID;
			if (bean.getRepairID() != null) {
				repairID = bean.getRepairID();
			} else {
				repairID = 0l;
			}
			// A missing repair ID becomes 0 in the detail URL.
			intent.putExtra("extra_url", Constants.URL.WORK_SHEET_DETIAL_WEB + repairID);
			startActivity(intent);
		}
	}

	/**
	 * Binds mDynamicList to list rows. mAutoHeat and mManualHeat are shared between getView and
	 * the heat dialog.
	 */
	public class DynamicAdapter extends BaseAdapter {
		private Long mAutoHeat;
		private Long mManualHeat;

		@Override
		public int getCount() {
			return mDynamicList == null ? 0 : mDynamicList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDynamicList == null ? null : mDynamicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are looked up once per inflated row and cached in a ViewHolder tag; the fields are
		 * then set for the current post, because the row may have shown another one.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DynamicBean bean = mDynamicList.get(position);
			if (bean != null) {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_dynamic_image, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.mFlower = (TextView) convertView.findViewById(R.id.tv_flowers);
					viewHolder.mHotHeat = (TextView) convertView.findViewById(R.id.tv_hot_heat);
					viewHolder.mKnife = (TextView) convertView.findViewById(R.id.tv_penalty);
					viewHolder.mSenderAvatorIv = (ImageView) convertView.findViewById(R.id.iv_sender_avator);
					viewHolder.mRewardPunishIv = (RoundImageView) convertView.findViewById(R.id.tv_reward_punish);
					viewHolder.mCreateTimeTv = (TextView) convertView.findViewById(R.id.tv_create_time);
					viewHolder.mSenderNameTv = (TextView) convertView.findViewById(R.id.tv_sender);
					viewHolder.mChatTv = (ImageView) convertView.findViewById(R.id.tv_chat);
					viewHolder.mChangeNumber = (LinearLayout) convertView.findViewById(R.id.layout_item_change_number);
					viewHolder.mGridView = (GridViewForScrollView) convertView.findViewById(R.id.grideview);
					viewHolder.mContentTv = (TextView) convertView.findViewById(R.id.tv_content);
					viewHolder.mPraiseLayout = (LinearLayout) convertView.findViewById(R.id.ll_praise_layout);
					viewHolder.mToUserIconContainer1 = (LinearLayout) convertView.findViewById(R.id.ll_to_user_container1);
					viewHolder.mToUserIconContainer0 = (LinearLayout) convertView.findViewById(R.id.ll_to_user_container0);
					viewHolder.mPraiseTv = (TextView) convertView.findViewById(R.id.tv_praise_persons);
					viewHolder.mCommentContainer = (LinearLayout) convertView.findViewById(R.id.comment_container);
					viewHolder.mPraiseCommentContainer = (LinearLayout) convertView.findViewById(R.id.praise_and_comment_container);
					viewHolder.mIsWorkOrder = (ImageView) convertView.findViewById(R.id.img_is_workorder);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// 角色为8时可以调整热度
				if (mRoleID == 8) {
					// Visibility is set in both branches because the row view is recycled.
					viewHolder.mChangeNumber.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mChangeNumber.setVisibility(View.GONE);
				}
				// 送花数
				viewHolder.mFlower.setText(CommonUtils.formatNumber((long) (bean.flower_num == null ? 0 : bean.flower_num)));
				// 打刀数
				viewHolder.mKnife.setText(CommonUtils.formatNumber((long) (bean.knife_num == null ? 0 : bean.knife_num)));
				// The heat shown is auto plus manual, each null read as 0, so auto 12 and manual
				// -2 show 10.
				mAutoHeat = bean.getAuto_heat() == null ? 0 : bean.getAuto_heat();
				mManualHeat = bean.getManual_heat() == null ? 0 : bean.getManual_heat();
				Long mHotHeatLong = mAutoHeat + mManualHeat;
				// 热度
				viewHolder.mHotHeat.setText(getString(R.string.int_number, mHotHeatLong));
				// 显示是否在标识为工单
				if (bean.is_workorder != null && bean.is_workorder == 1) {
					viewHolder.mIsWorkOrder.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mIsWorkOrder.setVisibility(View.GONE);
				}

				// 调热度点击事件
				viewHolder.mChangeNumber.setOnClickListener(new OnClickListener() {
					private String mIsWorkOrder;
					private EditText mManualEv;

					@Override
					public void onClick(View v) {
						// Records the row for saveData and onActivityResult, and re-reads the heat
						// values from this bean, because getView overwrote the shared fields while
						// binding other rows.
						mCurrentItem = position;
						mMessageID = bean.getId();
						mAutoHeat = bean.getAuto_heat() == null ? 0 : bean.getAuto_heat();
						mManualHeat = bean.getManual_heat() == null ? 0 : bean.getManual_heat();
						// is_workorder 0 labels the dialog's button with the workorder string and
						// any other value with the order-detail string, matching the two targets
						// in initGoWhere.
						if (bean.getIs_workorder() == 0) {
							mIsWorkOrder = getResources().getString(R.string.workorder);
						} else {
							mIsWorkOrder = getResources().getString(R.string.orderdetail);
						}
						// initDiaLog resizes the window after show(), placing it at the bottom at
						// full screen width.
						DynamicDialog dialog = getDynamicDialog();
						dialog.show();
						mManualEv = (EditText) dialog.findViewById(R.id.tv_heat_per_person);
						initTextChanged(mManualEv);// 初始化输入框监听
						initDiaLog(dialog);
					}

					private DynamicDialog getDynamicDialog() {
						// The dialog receives this row's auto and manual heat and the label for
						// its worksheet button.
						DynamicDialog dialog = new DynamicDialog(mContext, mAutoHeat, mManualHeat, mIsWorkOrder);
						dialog.setClickListener(getListener(dialog));
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						return dialog;
					}

					private DynamicDialogListener getListener(final DynamicDialog dialog) {
						return new DynamicDialogListener() {
							@Override
							public void onClick(View view) {
								// Each button first runs addOrSubtract, so mNumber matches what is
								// typed before stepping or saving; typing 15 and then tapping add
								// gives 16.
								switch (view.getId()) {
									case R.id.img_minus:
										addOrSubtract(mManualEv);
										imgForMinus(mManualEv);
										break;
									case R.id.img_add:
										addOrSubtract(mManualEv);
										imgForAdd(mManualEv);
										break;
									case R.id.tv_save:
										addOrSubtract(mManualEv);
										saveData(mNumber, dialog);
										break;
									case R.id.layout_to_workorder:
										// Going to the worksheet closes the dialog without saving
										// the heat value.
										initGoWhere(bean);
										dialog.dismiss();
										break;

									default:
										break;
								}
							}
						};
					}
				});
				// 评论信息
				viewHolder.mChatTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the row, sends message 10 to open the keyboard, focuses the
						// comment field and then scrolls the row above the keyboard.
						mCurrentItem = position;
						mMessageID = bean.getId();
						mHandler.sendEmptyMessage(10);
						mCommentEdit.requestFocus();
						mCommentEdit.setFocusable(true);
						OnKeyboard();
					}

				});
				// 赏罚图标
				if (bean.praise_negative == 0) {
					// praise_negative 0 shows the reward icon; any other value shows the penalty
					// icon.
					viewHolder.mRewardPunishIv.setImageResource(R.drawable.reward);
				} else {
					viewHolder.mRewardPunishIv.setImageResource(R.drawable.penalty);
				}
				// 是否匿名
				mNiMing = bean.anonymous == null ? 0 : bean.anonymous;
				// 0为实名
				if (mNiMing != 1) {
					// Anonymous senders get the default avatar and a masked name instead of their
					// photo and nickname.
					ImageLoaderUtils.showImage(bean.userPhoto, viewHolder.mSenderAvatorIv, R.drawable.default_headicon);
					viewHolder.mSenderNameTv.setText(bean.nickname);
				} else { // 匿名
					try {
						viewHolder.mSenderAvatorIv.setImageResource(R.drawable.default_headicon);
						viewHolder.mSenderNameTv.setText(getAnonymousName(bean.nickname));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// create_time is in seconds and is multiplied by 1000 to milliseconds before
				// formatting.
				viewHolder.mCreateTimeTv.setText(TimeUtils.formatLogicTime2(bean.create_time * 1000l));
				// 设置目标用户头像
				setToUsers(viewHolder, bean.to_users);
				// 设置内容
				String content;
				if (bean.content == null) {
					content = "";
				} else {
					content = bean.content.trim();
				}
				// Blank or whitespace-only content hides the text view.
				if (!TextUtils.isEmpty(content)) {
					viewHolder.mContentTv.setVisibility(View.VISIBLE);
					viewHolder.mContentTv.setText(content);
				} else {
					viewHolder.mContentTv.setVisibility(View.GONE);
				}
				// 加载图片，设置点击监听
				initGridImage(viewHolder.mGridView, bean.getImages());
				// 设置谁赞过
				setPraise(viewHolder.mPraiseLayout, viewHolder.mPraiseTv, bean.goods);
				// 设置评论
				setComments(viewHolder, bean.comments, bean.goods);
				// 设置头像点击事件
				viewHolder.mSenderAvatorIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickUserIcon(bean);
					}
				});

			}
			return convertView;
		}

		/**
		 * Installed on each new dialog's manual-heat field; it limits the length and removes
		 * leading zeros.
		 */
		protected void initTextChanged(EditText mManualEv) {
			mManualEv.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A leading sign allows 5 characters and no sign allows 4, so typed values
					// stay within ±9999 like the buttons, as in "-9999" or "9999".
					if (s.toString().trim().startsWith("+") || s.toString().trim().startsWith("-")) {
						mManualEv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
					} else {
						mManualEv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s != null && !s.toString().trim().isEmpty()) {
						String ssString = s.toString().trim();
						mManualEv.setSelection(s.toString().trim().length());
						// Each setText re-enters this watcher, so leading zeros are removed one
						// per pass: "007" becomes "07" and then "7", "-05" becomes "-5", and "+05"
						// becomes "5", dropping the plus. A lone "0" is kept.
						if (ssString.startsWith("0") && ssString.length() > 1) {
							mManualEv.setText(ssString.substring(1));
						}
						if (ssString.startsWith("-0")) {
							mManualEv.setText(ssString.replace("-0", "-"));
						}
						if (ssString.startsWith("+0")) {
							mManualEv.setText(ssString.replace("+0", ""));
						}
					}
				}
			});
		}
	}

	/**
	 * 设置热度+
	 */
	private void imgForAdd(EditText mManualEv) {
		// Steps up by one and stops at 9999; at 9999 the field is rewritten with 9999 unchanged.
		if (mNumber < 9999) {
			mNumber++;
		}
		mManualEv.setText(getString(R.string.int_number, mNumber));
	}

	/**
	 * 设置热度-
	 */
	private void imgForMinus(EditText mManualEv) {
		// Steps down by one and stops at -9999.
		if (mNumber > -9999) {
			mNumber--;
		}
		mManualEv.setText(getString(R.string.int_number, mNumber));
	}

	/**
	 * 读取输入框的值，为“+”或者“-”，或者为空时，将值设置为0
	 */
	private void addOrSubtract(EditText mManualEv) {
		// Empty text, "+" or "-" count as 0; otherwise Long.parseLong reads the text, and it
		// accepts a leading "+", so "+12" gives 12.
		String mTrim = mManualEv.getText().toString().trim();
		if (mTrim.isEmpty()) {
			mNumber = 0l;
		} else {
			if (mTrim.equals("+") || mTrim.equals("-")) {
				mNumber = 0l;
			} else {
				mNumber = Long.parseLong(mTrim);
			}
		}
	}

	/**
	 * Caches one row's views, stored as the row view's tag.
	 */
	private static class ViewHolder {
		private ImageView mIsWorkOrder;
		private ImageView mChatTv;

		private TextView mFlower;
		private TextView mHotHeat;
		private TextView mKnife;

		private LinearLayout mChangeNumber;

		private ImageView mSenderAvatorIv;
		private TextView mSenderNameTv;
		private TextView mCreateTimeTv;

		private LinearLayout mToUserIconContainer0;
		private LinearLayout mToUserIconContainer1;
		private RoundImageView mRewardPunishIv;

		private TextView mContentTv;
		private GridViewForScrollView mGridView;
		private TextView mPraiseTv;
		private LinearLayout mPraiseLayout;
		private LinearLayout mCommentContainer;
		private LinearLayout mPraiseCommentContainer;
	}

	/**
	 * 初始化Dialog
	 * 
	 * @param dialog
	 */
	private void initDiaLog(DynamicDialog dialog) {
		// Positions the shown dialog at the bottom and sets its width to the full display width in
		// pixels.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = outMetrics.widthPixels;
		dialog.getWindow().setAttributes(lp);
	};

	private static class ImageViewHold {
		public ImageView mImageView;
	}

	public class ImageGridAdapter extends BaseAdapter {

		/**
		 * Holds the caller's list itself, not a copy; getCount reads its size.
		 */
		private List<String> mImages = new ArrayList<String>();

		public ImageGridAdapter(List<String> images) {
			this.mImages = images;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ImageViewHold imageViewHold;
			if (view == null) {
				imageViewHold = new ImageViewHold();
				view = LayoutInflater.from(mContext).inflate(R.layout.image_grideview_item, parent, false);
				imageViewHold.mImageView = (ImageView) view.findViewById(R.id.img_gride_item);
				view.setTag(imageViewHold);
			} else {
				imageViewHold = (ImageViewHold) view.getTag();
				// Recycled image views are switched to center-crop without bounds adjustment;
				// freshly inflated ones keep their layout's settings.
				imageViewHold.mImageView.setAdjustViewBounds(false);
				imageViewHold.mImageView.setScaleType(ScaleType.CENTER_CROP);
			}
			String imageUrl = null;
			// Paths are prefixed with API_SERVER, with "/" added when missing, so "img/a.jpg"
			// becomes API_SERVER + "/img/a.jpg". A null entry passes a null URL with the grey
			// placeholder.
			if (mImages.get(position) != null) {
				if (mImages.get(position).startsWith("/")) {
					imageUrl = Constants.URL.API_SERVER + mImages.get(position);
				} else {
					imageUrl = Constants.URL.API_SERVER + "/" + mImages.get(position);
				}
			}
			ImageLoaderUtils.showImage(imageUrl, imageViewHold.mImageView, R.drawable.bg_grey);
			return view;
		}

	}

	/**
	 * 获取数据刷新列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from initGoWhere; on RESULT_OK the post in mMessageID is re-fetched
		// into row mCurrentItem.
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					refreshPage(mMessageID, mCurrentItem);
				}
				break;

			default:
				break;
		}
	};

	private void OnKeyboard() {
		// After 600 ms the keyboard height is read and the list scrolls so row mCurrentItem + 2
		// sits at keyboard height minus bar height from the top; an 800 px keyboard and a 120 px
		// bar give 680 px.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				int height = mCommentLinear.getHeight();
				mKeySoftHeight = mMainView.getKeyboardHeight();
				mOffSet = mKeySoftHeight - height;
				mListView.getRefreshableView().setSelectionFromTop(mCurrentItem + 2, mOffSet);
			}
		}, 600);
	}

	/**
	 * Called on every scroll state change; hides the keyboard only while the comment bar is shown.
	 */
	public void initKeySoft() {
		if (mCommentLinear.isShown()) {
			onFocusChange(false);
		}
	}
}
