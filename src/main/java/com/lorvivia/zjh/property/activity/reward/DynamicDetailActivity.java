/*
 * Shows one post that arrives as a serialized bean in the launching intent. The post's sender,
 * reward or penalty badge, flower and knife counts, recipient avatars, text, image grid, praise
 * avatars and comments are bound once in initData. The comment bar appears and disappears with the
 * soft keyboard. Sending a comment goes through UserService, and on success refreshPage fetches
 * the post again and refills the shared comment list in place for CommentAdapter. onCreate must
 * run initView before initData and scroll, because both of those use the views it looks up, and
 * every later handler depends on the mBean set in initData.
 */
package com.lorvivia.zjh.property.activity.reward;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.user.ImagePagerActivity;
import com.lorvivia.zjh.property.beans.DynamicBean;
import com.lorvivia.zjh.property.beans.DynamicCommentBean;
import com.lorvivia.zjh.property.beans.DynamicToUserBean;
import com.lorvivia.zjh.property.beans.GoodBean;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.service.Callback;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.UserService;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ScreenUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.GridViewForScrollView;
import com.lorvivia.zjh.property.views.KeyboardLayout;
import com.lorvivia.zjh.property.views.ListViewForScrollView;
import com.lorvivia.zjh.property.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the post. The value is read back with getSerializableExtra and cast to
     * PersonDynamicHistoryBean, so callers must put a bean of that type under this key.
     */
    public static final String DYNAMIC_BEAN = "dynamic_bean";

    private ImageView mSenderPhoto;
    private TextView mSenderName;
    private TextView mFlower;
    private TextView mKnife;
    private ImageView mStatus;
    private LinearLayout mToUsersContainer1;
    private LinearLayout mToUsersContainer2;
    private TextView mContent;
    private GridViewForScrollView mImages;
    private GridViewForScrollView mPraisedPersons;
    private TextView mTime;
    private ListViewForScrollView mCommentListView;

    private PersonDynamicHistoryBean mBean;

    private CommentAdapter mCommentAdapter;
    private PraiseAdapter mPraiseAdapter;

    private List<DynamicCommentBean> mCommentList;
    private LinearLayout mPraiseLayout;
    private LinearLayout mCommentLayout;
    private LinearLayout mPraiseAndComment;
    private LinearLayout mCommentLinear;
    private TextView mCommentTextView;
    private ImageView mCommentImage;
    private EditText mCommentEdit;
    private KeyboardLayout mMainView;
    private ScrollView mScrollView;
    /**
     * Trimmed comment text that isEditNotEmpty stores. Both send paths read it right after that
     * check, so it is only meaningful immediately after a successful isEditNotEmpty call.
     */
    private String mCommentString;

    /**
     * Receives what 10, which onClick sends for the chat icon, and answers it by opening the
     * keyboard through onFocusChange(true). That call adds its own 100 ms delay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                onFocusChange(true);
            }
        }
    };

    @Override
    protected int getContentRes() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicDetailActivity.this.finish();
                mCommentListView.setSelection(mCommentList.size());
            }
        });
    }

    /**
     * Views must exist before initData binds the bean to them and before scroll attaches its
     * listeners, so the three calls keep this order.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        scroll();
    }

    // 上下滑动键盘消失
    private void scroll() {
        // Returning false lets the ScrollView keep handling the touch, so scrolling still works. A
        // drag only hides the keyboard when the comment bar is showing.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mCommentLinear.isShown()) {
                        onFocusChange(false);
                    }
                }
                return false;
            }
        });

        // Only two state codes change anything. On -2 the comment bar is hidden and any half-typed
        // text is discarded. On -3 the bar is shown. Every other code is ignored.
        mMainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                case -2:
                    mCommentLinear.setVisibility(View.GONE);
                    mCommentEdit.setText("");
                    break;
                case -3:
                    mCommentLinear.setVisibility(View.VISIBLE);
                    break;
                }
            }
        });

        // Handles the keyboard's send key, following the same steps as the comment button in
        // onClick.
        mCommentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {// 当按了发送之后
                    if (isEditNotEmpty()) {
                        onFocusChange(false);
                        mCommentEdit.clearFocus();
                        // isEditNotEmpty must run first, because it fills mCommentString with the
                        // trimmed text and empties the field. Sending before it would post a stale
                        // or null comment.
                        sendComment(ZJHPropertyApplication.getInstance().getLoginInfo().getUserID(), mCommentString, mBean.getId());
                    }
                    // The send action is reported as handled even when the text was empty and
                    // nothing was sent. The toast from isEditNotEmpty is then the only feedback.
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void initView() {
        mMainView = (KeyboardLayout) findViewById(R.id.keyboardLayout1);
        mScrollView = (ScrollView) findViewById(R.id.dynamic_detail_refresh_scrollview);

        mSenderPhoto = (ImageView) findViewById(R.id.ynamic_detail_sender_avator);
        mSenderName = (TextView) findViewById(R.id.ynamic_detail_sender_name);
        mFlower = (TextView) findViewById(R.id.tv_flowers);
        mKnife = (TextView) findViewById(R.id.tv_penalty);
        mStatus = (ImageView) findViewById(R.id.ynamic_detail_reward_punish);
        mToUsersContainer1 = (LinearLayout) findViewById(R.id.ll_to_user_container0);
        mToUsersContainer2 = (LinearLayout) findViewById(R.id.ll_to_user_container1);
        mContent = (TextView) findViewById(R.id.ynamic_detail_content);
        mImages = (GridViewForScrollView) findViewById(R.id.dynamic_detail_images);
        mTime = (TextView) findViewById(R.id.tv_create_time);
        mPraisedPersons = (GridViewForScrollView) findViewById(R.id.dynamic_detail_praised_person);
        mCommentListView = (ListViewForScrollView) findViewById(R.id.dynamic_detail_commments);

        mPraiseLayout = (LinearLayout) findViewById(R.id.dynamic_detail_praised_layout);
        mCommentLayout = (LinearLayout) findViewById(R.id.dynamic_detail_comment_layout);

        mPraiseAndComment = (LinearLayout) findViewById(R.id.dynamic_detail_praise_and_comment);
        mCommentEdit = (EditText) findViewById(R.id.commentEdit);
        mCommentLinear = (LinearLayout) findViewById(R.id.commentLinear);
        mCommentTextView = (TextView) findViewById(R.id.commentButton);
        mCommentImage = (ImageView) findViewById(R.id.tv_chat);

        // Tapping a grid image builds absolute URLs for the image viewer. Each stored path is
        // prefixed with API_SERVER, with "/" added when the path lacks one. For example,
        // "img/a.jpg" becomes API_SERVER + "/img/a.jpg", and "/img/a.jpg" becomes API_SERVER +
        // "/img/a.jpg". Null entries are left out of the array.
        mImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> imagelist = new ArrayList<String>();
                if (mBean.getImages() != null) {
                    for (int i = 0; i < mBean.getImages().size(); i++) {
                        if (mBean.getImages().get(i) != null) {
                            String url;
                            if (mBean.images.get(i).startsWith("/")) {
                                url = Constants.URL.API_SERVER + mBean.images.get(i);
                            } else {
                                url = Constants.URL.API_SERVER + "/" + mBean.images.get(i);

                            }
                            imagelist.add(url);
                        }
                    }
                    String[] imageArray = new String[imagelist.size()];
                    imagelist.toArray(imageArray);
                    LogUtils.e("", "美图地址------" + mBean.getImages().get(position));
                    startImageBrower(position, imageArray);
                }
            }
        });
        // Both views share this activity as listener, and onClick tells them apart by id.
        mCommentImage.setOnClickListener(this);
        mCommentTextView.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // When the extra is missing, mBean stays null and none of the bindings below run.
        mBean = (PersonDynamicHistoryBean) getIntent().getSerializableExtra(DYNAMIC_BEAN);
        if (mBean != null) {
            if (mBean.getUserPhoto() != null) {
                ImageLoaderUtils.showImage(mBean.getUserPhoto(), mSenderPhoto, R.drawable.default_headicon);
            }

            // The fetch starts here, but its callback reads mCommentList and mCommentAdapter,
            // which are assigned further down in this method.
            refreshPage(mBean.getId());

            // A null flag counts as 0, and only the value 1 turns on the masked name. Any other
            // number shows the nickname as is.
            Integer anonymous = mBean.anonymous == null ? 0 : mBean.anonymous;
            boolean isanonymous = false;
            if (anonymous == 1) {
                isanonymous = true;
            }
            if (!isanonymous) {
                mSenderName.setText(mBean.nickname);
            } else {
                mSenderName.setText(getAnonymousName(mBean.nickname));
            }

            // 0 selects the reward badge, and any other value selects the penalty badge.
            if (mBean.praise_negative == 0) {
                mStatus.setImageResource(R.drawable.reward);
            } else {
                mStatus.setImageResource(R.drawable.penalty);
            }

            // Null counts are shown as 0 before CommonUtils formats them.
            mFlower.setText(CommonUtils.formatNumber((long) (mBean.flower_num == null ? 0 : mBean.flower_num)));
            mKnife.setText(CommonUtils.formatNumber((long) (mBean.knife_num == null ? 0 : mBean.knife_num)));
            // Each non-null recipient gets a 30dp round avatar with a 7dp left margin. The first
            // row takes five avatars and the rest go to the second row. For example, seven
            // recipients give five in the first row and two in the second.
            if (mBean.to_users != null) {
                for (DynamicToUserBean toUser : mBean.to_users) {
                    if (toUser != null) {
                        RoundImageView imageView = new RoundImageView(this);
                        ImageLoaderUtils.showImage(toUser.userPhoto, imageView, R.drawable.default_headicon);
                        int imageWidth = ScreenUtils.dip2px(this, 30);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                        params.leftMargin = ScreenUtils.dip2px(this, 7);
                        if (mToUsersContainer1.getChildCount() < 5) {
                            mToUsersContainer1.addView(imageView, params);
                        } else {
                            mToUsersContainer2.addView(imageView, params);
                        }
                    }
                }
            }

            if (mBean.getContent() != null) {
                mContent.setText(mBean.getContent().toString().trim());
            }

            // The stored time is multiplied by 1000 before formatting, so it is treated as seconds
            // and turned into milliseconds.
            mTime.setText(TimeUtils.formatLogicTime2(mBean.getCreate_time() * 1000));

            if (mBean.getImages() != null) {
                mImages.setAdapter(new ImageAdapter(mBean.getImages()));
            }
            // A missing praise list becomes an empty list, so PraiseAdapter can count it and the
            // praise section hides below.
            List<GoodBean> goodList = null;
            if (mBean.getGoods() == null) {
                goodList = new ArrayList<GoodBean>();
            } else {
                goodList = mBean.getGoods();
            }

            // When the bean has comments, this is the bean's own list object. refreshPage later
            // clears and refills this same instance, so the adapter keeps seeing it.
            mCommentList = mBean.getComments() == null ? new ArrayList<DynamicCommentBean>() : mBean.getComments();

            mPraiseAdapter = new PraiseAdapter(goodList);
            mPraisedPersons.setAdapter(mPraiseAdapter);

            mCommentAdapter = new CommentAdapter(mCommentList);
            mCommentListView.setAdapter(mCommentAdapter);

            // Each section is hidden when its list is empty. The outer container is hidden only
            // when both sections are hidden.
            if (goodList.size() <= 0) {
                mPraiseLayout.setVisibility(View.GONE);
            } else {
                mPraiseLayout.setVisibility(View.VISIBLE);
            }

            if (mCommentList.size() <= 0) {
                mCommentLayout.setVisibility(View.GONE);
            } else {
                mCommentLayout.setVisibility(View.VISIBLE);
            }

            if (mPraiseLayout.getVisibility() == View.GONE && mCommentLayout.getVisibility() == View.GONE) {
                mPraiseAndComment.setVisibility(View.GONE);
            } else {
                mPraiseAndComment.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Masks a nickname for anonymous posts. Null or empty gives "**** (匿名)". One or two characters
     * keep the first character, so "Li" gives "L**** (匿名)". Longer names keep the first and last
     * characters around three stars, so "Alice" gives "A***e (匿名)".
     */
    private String getAnonymousName(String userName) {
        if (userName == null) {
            userName = "";
        }
        int nameLength = userName.length();
        StringBuilder sb = new StringBuilder();
        if (nameLength <= 0) {
            sb.append("**** (匿名)");
        } else if (nameLength > 0 && nameLength <= 2) {
            sb.append(userName.substring(0, 1)).append("**** (匿名)");
        } else {
            sb.append(userName.substring(0, 1)).append("***").append(userName.substring(userName.length() - 1)).append(" (匿名)");
        }
        return sb.toString();
    }

    /**
     * 启动图片浏览器
     * 
     * @param position
     *            显示图片的位置
     * @param urls
     *            加载图片的网址
     */
    private void startImageBrower(int position, String[] urls) {
        // The viewer receives the full URL array and the tapped index under these two extra keys.
        Intent i = new Intent(this, ImagePagerActivity.class);
        i.putExtra("image_urls", urls);
        i.putExtra("image_index", position);
        startActivity(i);
    }

    /**
     * Both directions wait 100 ms on a new Handler before acting. true calls toggleSoftInput,
     * which switches the keyboard between shown and hidden rather than forcing it open. false
     * hides the keyboard for the comment field's window.
     */
    private void onFocusChange(final boolean hasFocus) {
        Handler tHandler = new Handler();
        tHandler.postDelayed(new Runnable() {

            private InputMethodManager mImm;

            @Override
            public void run() {
                mImm = (InputMethodManager) mCommentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    mImm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    mImm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
                }
            }
        }, 100L);
    }

    /**
     * Has side effects as well as checking. It always stores the trimmed text in mCommentString.
     * Text that is empty or only spaces leaves the field untouched and shows a toast. Non-empty
     * text clears the field and returns true.
     */
    private boolean isEditNotEmpty() {
        // 输入文字
        boolean hasText = false;
        mCommentString = mCommentEdit.getText().toString().trim();
        if (mCommentString.equals("")) {
            Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
        } else {
            mCommentEdit.setText("");
            hasText = true;
        }
        return hasText;
    }

    /**
     * The chat icon queues message 10 to open the keyboard and focuses the field. The comment
     * button follows the same validate, hide, then send order as the keyboard send key.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_chat:
            mHandler.sendEmptyMessage(10);
            mCommentEdit.setFocusable(true);
            mCommentEdit.requestFocus();
            break;
        case R.id.commentButton:
            if (isEditNotEmpty()) {
                onFocusChange(false);
                mCommentEdit.clearFocus();
                sendComment(ZJHPropertyApplication.getInstance().getLoginInfo().getUserID(), mCommentString, mBean.getId());
            }
            break;

        }
    }

    /**
     * Posts the comment for the logged-in user. The callback dismisses the submit dialog first.
     * When info is non-null and the activity is not finishing, an error shows its message in a
     * toast, and success reloads the post so the new comment appears.
     */
    private void sendComment(Long senderId, String content, Long messageId) {
        LogUtils.e("sendComment", "---------------------------mSenderId=mContent=" + content + "messageId=" + messageId);
        UserService.sendDynamicComment(senderId, content, messageId, new CallbackHandler(new Handler()) {

            public void callbackOnHandler(Callback.CallbackInfo<?> info) {
                dismissSubmitDialog();
                if (info != null && !isFinishing()) {
                    if (info.bError) {
                        ToastUtils.show(getApplicationContext(), info.errorMsg);
                    } else {
                        refreshPage(mBean.getId());
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void refreshPage(Long id) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            dismissLoadingDialog();
            ToastUtils.show(this, R.string.no_available_network);
        } else {
            UserService.getSingle(id, new CallbackHandler(new Handler()) {

                @Override
                public void callbackOnHandler(Callback.CallbackInfo<?> info) {
                    if (info != null && !isFinishing()) {
                        if (info != null && !info.bError) {
                            DynamicBean bean = (DynamicBean) info.mt;
                            if (bean != null) {
                                if (!mCommentList.isEmpty()) {
                                    mCommentList.clear();
                                }
                                if (bean.getComments() != null) {
                                    mCommentList.addAll(bean.getComments());
                                }
                                if (mCommentList.size() <= 0) {
                                    mCommentLayout.setVisibility(View.GONE);
                                } else {
                                    mCommentLayout.setVisibility(View.VISIBLE);
                                }

                                if (mPraiseLayout.getVisibility() == View.GONE && mCommentLayout.getVisibility() == View.GONE) {
                                    mPraiseAndComment.setVisibility(View.GONE);
                                } else {
                                    mPraiseAndComment.setVisibility(View.VISIBLE);
                                }

                                // The same list instance is passed back, so the call's practical
                                // effect is notifyDataSetChanged, which redraws the rows from the
                                // refilled list.
                                mCommentAdapter.refreshData(mCommentList);
                                LogUtils.e("refreshPage", "这是请求回来的网络数据----------------" + bean.getComments());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Caches the one ImageView of a recycled grid cell, so getView skips findViewById.
     */
    public class ImageHolder {
        public ImageView mContentimage;
    }

    /**
     * Shows the post's image paths exactly as stored, handed straight to ImageLoaderUtils without
     * the API_SERVER prefix that the click handler adds. initData only builds it with a non-null
     * list, which getCount needs.
     */
    public class ImageAdapter extends BaseAdapter {
        private List<String> mImageList = new ArrayList<String>();

        public ImageAdapter(List<String> images) {
            mImageList = images;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public String getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder mHolder;
            // A new cell is inflated only when there is no view to recycle. A recycled cell gets
            // its holder back from the tag.
            if (convertView == null) {
                mHolder = new ImageHolder();
                convertView = LayoutInflater.from(DynamicDetailActivity.this).inflate(R.layout.simple_image, parent, false);
                mHolder.mContentimage = (ImageView) convertView.findViewById(R.id.iv_simpleimage);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ImageHolder) convertView.getTag();
            }
            ImageLoaderUtils.showImage(mImageList.get(position), mHolder.mContentimage, R.drawable.bg_grey);
            return convertView;
        }
    }

    /**
     * Holds the five views of one comment row.
     */
    public class CommentViewHolder {
        public ImageView mUserPhoto;
        public TextView mSenderName;
        public TextView mCreatTime;
        public TextView mFlowerNumber;
        public TextView mContent;
    }

    /**
     * Renders comments from the list it is given. getCount reports 0 for a null list, and
     * refreshData swaps in a list and then redraws.
     */
    public class CommentAdapter extends BaseAdapter {
        private List<DynamicCommentBean> mComments = new ArrayList<DynamicCommentBean>();

        public CommentAdapter(List<DynamicCommentBean> comm) {
            mComments = comm;
        }

        public void refreshData(List<DynamicCommentBean> comment) {
            mComments = comment;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mComments == null ? 0 : mComments.size();
        }

        @Override
        public DynamicCommentBean getItem(int position) {
            return mComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder mHolder;

            if (convertView == null) {
                mHolder = new CommentViewHolder();
                convertView = LayoutInflater.from(DynamicDetailActivity.this).inflate(R.layout.listitem_dynamic_detail_comment, parent, false);
                mHolder.mUserPhoto = (ImageView) convertView.findViewById(R.id.dynamic_detail_comment_photo);
                mHolder.mSenderName = (TextView) convertView.findViewById(R.id.dynamic_detail_comment_sender);
                mHolder.mCreatTime = (TextView) convertView.findViewById(R.id.dynamic_detail_comment_create_time);
                mHolder.mFlowerNumber = (TextView) convertView.findViewById(R.id.dynamic_detail_comment_flower_or_knife_num);
                mHolder.mContent = (TextView) convertView.findViewById(R.id.dynamic_detail_comment_comment);
                convertView.setTag(mHolder);
            } else {
                mHolder = (CommentViewHolder) convertView.getTag();
            }

            DynamicCommentBean bean = getItem(position);

            // Value 0 shows the commenter's photo and nickname. Any other value shows the default
            // avatar and a name masked by getAnonymousName.
            if (bean.anonymous == 0) {
                ImageLoaderUtils.showImage(bean.getUserPhoto(), mHolder.mUserPhoto, R.drawable.bg_grey);
                mHolder.mSenderName.setText(bean.getNickname());
            } else {
                mHolder.mUserPhoto.setImageResource(R.drawable.default_headicon);
                mHolder.mSenderName.setText(getAnonymousName(bean.getNickname()));
            }

            // Like the post time, the comment time is treated as seconds and scaled to
            // milliseconds.
            mHolder.mCreatTime.setText(TimeUtils.formatLogicTime2(bean.getCreate_time() * 1000));
            // Flowers take priority over knives. For example, flower_num 3 shows "赠送3朵花" whatever
            // the knife count is. flower_num 0 with knife_num 2 shows "敲了2下". When both are 0, the
            // text is cleared.
            if (bean.flower_num > 0) {
                mHolder.mFlowerNumber.setText("赠送" + bean.flower_num + "朵花");
            } else if (bean.knife_num > 0) {
                mHolder.mFlowerNumber.setText("敲了" + bean.knife_num + "下");
            } else if (bean.flower_num == 0 && bean.knife_num == 0) {
                mHolder.mFlowerNumber.setText("");
            }

            mHolder.mContent.setText(bean.getContent());

            return convertView;
        }
    }

    /**
     * Caches the avatar ImageView of a recycled praise cell.
     */
    public class PraiseHolder {
        public ImageView mPraiseimage;
    }

    /**
     * Draws each praising user's photo in the same simple_image cell used by the post images, with
     * a grey placeholder while it loads. Unlike CommentAdapter, getCount needs a non-null list.
     */
    public class PraiseAdapter extends BaseAdapter {
        private List<GoodBean> mPraises = new ArrayList<GoodBean>();

        public PraiseAdapter(List<GoodBean> goods) {
            mPraises = goods;
        }

        public void refreshData(List<GoodBean> good) {
            mPraises = good;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mPraises.size();
        }

        @Override
        public GoodBean getItem(int position) {
            return mPraises.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PraiseHolder mHolder;
            if (convertView == null) {
                mHolder = new PraiseHolder();
                convertView = LayoutInflater.from(DynamicDetailActivity.this).inflate(R.layout.simple_image, parent, false);
                mHolder.mPraiseimage = (ImageView) convertView.findViewById(R.id.iv_simpleimage);
                convertView.setTag(mHolder);
            } else {
                mHolder = (PraiseHolder) convertView.getTag();
            }
            ImageLoaderUtils.showImage(mPraises.get(position).getUserPhoto(), mHolder.mPraiseimage, R.drawable.bg_grey);

            return convertView;
        }
    }
}
