/*
 * Shows the logged-in employee's profile page, with photo, name, star score, flower count, order
 * and evaluation counts, and rows that open related screens. onCreateView inflates the layout;
 * onActivityCreated then looks up the views, makes this fragment the click listener and registers
 * a receiver for unread message counts, which onDestroyView unregisters. On each onResume, and on
 * each successful return from the user detail screen, it requests the employee info by user ID and
 * binds it with setUserInfo. The receiver updates the badge whenever a broadcast carries a count.
 */
package com.lorvivia.zjh.property.activity.worksheet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.settings.SettingsActivity;
import com.lorvivia.zjh.property.activity.settings.SuggestionActivity;
import com.lorvivia.zjh.property.activity.settings.UserDetailActivity;
import com.lorvivia.zjh.property.activity.user.InviteCodeZxingActivity;
import com.lorvivia.zjh.property.activity.user.WorksheetHistoryListActivity;
import com.lorvivia.zjh.property.activity.user.wallet.WalletNewActivity;
import com.lorvivia.zjh.property.bridge.EmployeeInfoBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.fragments.BaseFragment;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.views.BadgeView;
import com.lorvivia.zjh.property.views.RoundImageView;
import com.easemob.chatui.activity.ConversationActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 个人页面
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Broadcast action this fragment listens for to refresh the unread badge; senders put the
     * count under UPDATE_COMING_MSG_COUNT.
     */
    public static final String ACTION_UPDATE_USERINFO_MSG_COUNT = "action_update_userinfo_msg_count";
    /**
     * Int extra key for the unread count; a missing value reads as -1 and is ignored.
     */
    public static final String UPDATE_COMING_MSG_COUNT = "update_coming_msg_count";
    /**
     * Root view from onCreateView; every lookup in initView goes through it, so initView needs
     * onCreateView to have run first.
     */
    private View mView;

    //设置
    private ImageView mSetting;
    //新消息
    private ImageView mNewMessage;
    //用户头像
    private RoundImageView mHeadIcon;
    //名字
    private TextView mName;
    //星级评级
    private RatingBar mRatingbar;
    //评分
    private TextView mScore;
    //云朵数
    private TextView mFlowerNum;
    //历史工单
    private RelativeLayout mWorksheetHistory;

    /**
     * Shows the order count in parentheses, e.g. "(12)".
     */
    private TextView mWorksheetHistoryNumber;

    //邀请分享
    private RelativeLayout mInviteShare;
    //建议反馈
    private RelativeLayout mSuggestionFeedback;

    //星级评价
    private RelativeLayout mWorksheetEvaluate;

    /**
     * Shows the evaluation count in parentheses.
     */
    private TextView mWorksheetEvaluateNumber;
    //我的钱包
    private RelativeLayout mValletsheet;

    /**
     * Tapping the score area opens the evaluation screen, the same as the evaluation row.
     */
    private LinearLayout mScoreLayout;

    /**
     * Tapping the flower area opens the wallet screen, the same as the wallet row.
     */
    private LinearLayout mFlowerLayout;

    /**
     * Request code for the user detail screen; onActivityResult refetches the profile only for
     * this code with RESULT_OK.
     */
    private static final int MODIFY_USER_INFO = 0x01;
    //小红点
    private BadgeView mBadgeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout parameters from the XML are not
        // applied and nothing is attached here.
        mView = inflater.inflate(R.layout.fragment_user_info,null,false);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up before listeners are attached, since initListener uses them.
        initView();
        initListener();
        // Registered on the host activity; the matching unregister is in onDestroyView, so
        // registration and removal follow the view's lifetime.
        getActivity().registerReceiver(mReceiver,new IntentFilter(ACTION_UPDATE_USERINFO_MSG_COUNT));
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    /**
     * 初始化控件
     */

    private void initView() {
        mSetting = (ImageView) mView.findViewById(R.id.iv_user_info_setting);
        mNewMessage = (ImageView) mView.findViewById(R.id.iv_user_info_newmessage);
        mHeadIcon = (RoundImageView) mView.findViewById(R.id.ri_user_head_icon);
        mName = (TextView) mView.findViewById(R.id.tv_user_name);
        mRatingbar = (RatingBar) mView.findViewById(R.id.rb_user_info_rating_bar);
        mScore = (TextView) mView.findViewById(R.id.tv_user_score);
        mFlowerNum = (TextView) mView.findViewById(R.id.tv_user_flower_number);
        mWorksheetHistory = (RelativeLayout) mView.findViewById(R.id.rl_worksheet_history);
        mWorksheetEvaluate = (RelativeLayout) mView.findViewById(R.id.rl_worksheet_evaluate);
        mValletsheet = (RelativeLayout) mView.findViewById(R.id.rl_vallet_sheet);
        mInviteShare = (RelativeLayout) mView.findViewById(R.id.rl_invite_to_share);
        mSuggestionFeedback = (RelativeLayout) mView.findViewById(R.id.rl_suggestion_feedback);

        mWorksheetHistoryNumber = (TextView) mView.findViewById(R.id.worksheet_history_number);
        mWorksheetEvaluateNumber = (TextView) mView.findViewById(R.id.worksheet_evaluate_number);

        mScoreLayout =(LinearLayout) mView.findViewById(R.id.ll_user_score_layout);
        mFlowerLayout = (LinearLayout) mView.findViewById(R.id.ll_user_flower_layout);
        mBadgeView = (BadgeView) mView.findViewById(R.id.bv_user_info_unread_msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the counts after returning from any of the screens
        // opened here.
        initData();
    }

    private void initData() {
        LoginJsonBean user = ZJHPropertyApplication.getInstance().getLoginInfo();
        // Without login info no request is made, and the views keep what they last showed.
        if(user != null){
            Long userID = user.getUserID();
            Map<String, Object> params = new HashMap<>();
            params.put("userID", userID);
            RequestAction.getInstance().getUserInfo(params, new IBusinessHandle<EmployeeInfoBean>() {

                @Override
                public void onSuccess(EmployeeInfoBean response) {
                    setUserInfo(response);

                }

                // Failures are ignored, leaving whatever was last bound.
                @Override
                public void onError(Request request, ResphonseException e) {
                }
            });
        }
    }

    /**
     * 初始化监听
     *
     *
     */
    private void initListener() {
        mHeadIcon.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mNewMessage.setOnClickListener(this);
        mWorksheetHistory.setOnClickListener(this);
        mWorksheetEvaluate.setOnClickListener(this);
        mValletsheet.setOnClickListener(this);
        mInviteShare.setOnClickListener(this);
        mSuggestionFeedback.setOnClickListener(this);
        mScoreLayout.setOnClickListener(this);
        mFlowerLayout.setOnClickListener(this);
    }

    /**
     * 个人页面数据绑定
     */

    private void setUserInfo(EmployeeInfoBean bean) {
        if (bean != null) {
            ImageLoaderUtils.showImage(bean.getUserPhoto(),mHeadIcon,R.drawable.default_headicon);
            String userName;
            // The real name is used when present; the nickname is used only when the real name is
            // null.
            if(bean.getTruename() == null){
               userName = bean.getNickname();
            }else{
                userName = bean.getTruename();
            }
            mName.setText(userName);
            float showScore = 0;
            // A null or negative star level is shown as 0.
            if(bean.getStarLevel() != null) {
                if (bean.getStarLevel() < 0) {
                    showScore = 0;
                } else {
                    showScore = bean.getStarLevel();
                }
            }
            // Truncates to one decimal: 4.68 becomes 4.6, shown as the text "4.6" and as 4.5
            // stars.
            showScore = (float) (Math.floor(showScore * 10) /10);
            mRatingbar.setRating(toRatingLevel(showScore));
            mScore.setText(""  + showScore);
            mFlowerNum.setText(""  + bean.getFlower_num());
            mWorksheetHistoryNumber.setText("(" + bean.getOrderNum() + ")");//历史工单数目
            mWorksheetEvaluateNumber.setText("(" + bean.getEvaluteNum() + ")");//历史评价数目
        }
    }

    /**
     * 点击事件处理
     *
     */
    @Override
    public void onClick(View view) {
        // Several targets share destinations: the score area and the evaluation row both open the
        // evaluation screen, and the flower area and the wallet row both open the wallet.
        switch (view.getId()) {
            case R.id.iv_user_info_setting:
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_user_info_newmessage:
                Intent messageIntent = new Intent(getActivity(), ConversationActivity.class);
                startActivity(messageIntent);
                break;
            case R.id.ri_user_head_icon:
                Intent headIntent = new Intent(getActivity(), UserDetailActivity.class);
                // Started for a result, so a successful edit triggers a refetch in
                // onActivityResult.
                startActivityForResult(headIntent,MODIFY_USER_INFO);
                break;
            case R.id.ll_user_score_layout:
                Intent scoreIntent = new Intent(getActivity(),MouthEvaluateActivity.class);
                startActivity(scoreIntent);
                break;
            case R.id.ll_user_flower_layout:
                Intent flowerIntent = new Intent(getActivity(), WalletNewActivity.class);
                startActivity(flowerIntent);
                break;
            case R.id.rl_worksheet_history:
                Intent worksheetHistoryIntent = new Intent(getActivity(),WorksheetHistoryListActivity.class);
                startActivity(worksheetHistoryIntent);
                break;
            case R.id.rl_worksheet_evaluate:
                Intent worksheetEvaluateIntent = new Intent(getActivity(),MouthEvaluateActivity.class);
                startActivity(worksheetEvaluateIntent);
                break;
            case R.id.rl_vallet_sheet:
                LogUtils.tagKevin("userInfoFragment:点击了");
                Intent valletSheetIntent = new Intent(getActivity(), WalletNewActivity.class);
                startActivity(valletSheetIntent);
                break;
            case R.id.rl_invite_to_share:
                Intent inviteToShareIntent = new Intent(getActivity(), InviteCodeZxingActivity.class);
                startActivity(inviteToShareIntent);

                break;
            case R.id.rl_suggestion_feedback:
                Intent suggestionIntent = new Intent(getActivity(), SuggestionActivity.class);
                startActivity(suggestionIntent);
                break;
            default:
               break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case MODIFY_USER_INFO:
                // Any other result, such as a cancelled edit, leaves the shown data as it is.
                if(resultCode == Activity.RESULT_OK){
                    initData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same half-star rounding as on the evaluation screen, on a primitive float: 4.6 gives integer
     * 4, and 4.6 ≥ 4.5, so 4.5; 4.4 gives 4.
     */
    private float toRatingLevel(float starLevel) {
        int integerPart = (int)(Math.floor(starLevel * 10) / 10); //整数部分
        float level;
        //小数位的处理
        if(starLevel < integerPart + 0.5){
            level = integerPart;
        }else{
              level = (float) (integerPart + 0.5);
        }
        return level;
    }


    /**
     * Updates the unread badge from broadcasts; it receives only while registered, between
     * onActivityCreated and onDestroyView.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra(UPDATE_COMING_MSG_COUNT,-1);
            LogUtils.tagKevin("收到了"+count);
            // A count of 0 is still applied; only the -1 default is skipped.
            if(count != -1){
                mBadgeView.setBadgeCount(count);
            }
        }
    };
}
