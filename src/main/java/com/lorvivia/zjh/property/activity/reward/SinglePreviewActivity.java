/*
 * Shows one post's images full screen in a swipeable pager, with a title bar, a bottom bar of
 * counts and text, and a row of round avatars for the post's recipients. onCreate reads the page
 * index and the post bean from the launching intent, binds views, fills every section from the
 * bean, then builds the "more" popup. Tapping an image calls imageOnClickCallBack, which hides or
 * shows both bars together. The popup's single entry opens the report screen for this post, and
 * the page-change listener keeps the "n/total" index current.
 */
package com.lorvivia.zjh.property.activity.reward;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.beans.DynamicToUserBean;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.fragments.RewardsImageDetailFragment;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.views.HackyViewPager;
import com.lorvivia.zjh.property.views.ImagePanelLayout;
import com.lorvivia.zjh.property.views.RoundImageView;

import java.util.List;

/**
 * <pre>
 * @className: SinglePreviewActivity
 * @description: 图片单张预览
 * </pre>
 */
public class SinglePreviewActivity extends BaseActivity implements View.OnClickListener {

	public static final String POSITION = "position";
	public static final int EXTRA_CREATE_FLOWER_KNIFE = 678;
	/**
	 * Extra key under which the post id is handed to ReportActivity.
	 */
	private static final String MESSAGE_ID = "message_id";
	private PopupWindow mMorePopup;
	private ImageView mMoreIcon;

	/**
	 * Horizontal offset in pixels for the "more" popup, shifting it left of its anchor icon.
	 */
	private static final int COORDINATE_X_OFF = -200;
	/**
	 * Popup size in dp, converted to pixels with dip2px when the popup is built.
	 */
	private static final int POPUP_WINDOW_WIDTH = 90;
	private static final int POPUP_WINDOW_HEIGHT = 40;

	private HackyViewPager mPager;
	private int mPagerPosition;
	private TextView mImageIndexTv;
	private TextView mRewardsTv;
	private TextView mPublishMentTv;
	private TextView mPraiseTv;
	private TextView mTimeTv;
	private TextView mDescriptionTv;
	private RelativeLayout mBottomLayout;
	private RelativeLayout mTitleLayout;
	private PersonDynamicHistoryBean mBean;
	private LinearLayout mAvatarLayout;
	private RoundImageView mRewardPublishImg;
	/**
	 * Extra size in dp added to the reward icon's size to get each avatar cell's size.
	 */
	private static final int AVATAR_CIRCLE_MARGAIN = 3;
	private ImagePanelLayout mRoundImgLayout;

	@Override
	protected int getContentRes() {
		return R.layout.rewards_single_preview;
	}

	/**
	 * Toggles the overlay: hides both bars and drops the avatar strip background to about half
	 * alpha (127 of 255), or shows both bars at full alpha. mBottomLayout's visibility alone
	 * decides the direction, so the two bars stay in step.
	 */
	public void imageOnClickCallBack() {
		if (mBottomLayout.getVisibility() == View.VISIBLE) {
			mBottomLayout.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.GONE);
			mAvatarLayout.getBackground().setAlpha(127);
			titleBarAnimationOut(mTitleLayout);
		} else {
			mBottomLayout.setVisibility(View.VISIBLE);
			mTitleLayout.setVisibility(View.VISIBLE);
			mAvatarLayout.getBackground().setAlpha(255);
			titleBarAnimationIn(mTitleLayout);
		}
	}

	private void initView() {
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mRewardsTv = (TextView) findViewById(R.id.rewards);
		mPublishMentTv = (TextView) findViewById(R.id.publishment);
		mPraiseTv = (TextView) findViewById(R.id.praise);
		mRewardPublishImg = (RoundImageView) findViewById(R.id.reward_punish_round_img);
		mImageIndexTv = (TextView) findViewById(R.id.image_index);
		mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_bar);
		mRoundImgLayout = (ImagePanelLayout) findViewById(R.id.round_img_layout);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_container);
		mAvatarLayout = (LinearLayout) findViewById(R.id.avatar_layout);
		mTimeTv = (TextView) findViewById(R.id.time);
		mDescriptionTv = (TextView) findViewById(R.id.description);
		mMoreIcon = (ImageView) findViewById(R.id.iv_rewards_single_preview_more);
		mMoreIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.punishment_right:
			rewardspublish();
			break;
		case R.id.iv_rewards_single_preview_more:
			// Drops the popup below the icon, shifted by the title bar's height minus the icon's
			// bottom. For example, a 120 px title and an icon bottom at 100 push it 20 px lower.
			// mMorePopup must already exist, which onCreate ensures by calling initPopup.
			mMorePopup.showAsDropDown(mMoreIcon, COORDINATE_X_OFF, mTitleLayout.getHeight() - mMoreIcon.getBottom());
			break;
		case R.id.tv_popup_more:
			Intent reportIntent = new Intent(this, ReportActivity.class);
			// The bean id is sent so the report screen knows which post is being reported.
			reportIntent.putExtra(MESSAGE_ID, mBean.id);
			startActivity(reportIntent);
			// Dismissed after starting the report screen so the popup is not left open on return.
			mMorePopup.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the first image when no position extra is given.
		mPagerPosition = getIntent().getIntExtra(POSITION, 0);
		mBean = (PersonDynamicHistoryBean) getIntent().getSerializableExtra("dynamic_bean");
		// initView must run first, because initData and the listeners write into the views it
		// looks up.
		initView();
		initData();
		initPopup();
	}

	/**
	 * FragmentStatePagerAdapter drops off-screen fragments and keeps only their saved state, so
	 * long image lists do not keep every page in memory.
	 */
	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> mFileList;

		public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
			super(fm);
			this.mFileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager rather than an exception.
			return mFileList == null ? 0 : mFileList.size();
		}

		@Override
		public Fragment getItem(int position) {
	        System.out.println("sssssssssssss instantiateItem position = " + position);
			String url = mFileList.get(position);
			String imageUrl;
			// relative paths are resolved against the image server
			if (url.startsWith("http://") || url.startsWith("https://")) {
				imageUrl = url;
			} else if (url.startsWith("/")) {
				imageUrl = Constants.URL.API_SERVER + url;
			} else {
				imageUrl = Constants.URL.API_SERVER + "/" + url;
			}
			return RewardsImageDetailFragment.newInstance(imageUrl);
		}
		@Override
		public Object instantiateItem(View container, int position) {
	        System.out.println("sssssssssssss instantiateItem position = " + position);
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
	        System.out.println("sssssssssssss destroyItem position = " + position);
		}
	}

	private void initData() {
		// Without a bean no section is filled, and the views keep their layout defaults.
		if (mBean != null) {
			initTitleBar();
			initPreivewImages();
			initAvatar();
			initBottomBar();
		}

	}

	private void initBottomBar() {
		// Zero counts show as blank text instead of "0". The praise count below is always shown.
		if (mBean.flower_num > 0) {
			mRewardsTv.setText(mBean.flower_num.toString());
		} else{
			mRewardsTv.setText("");
		}
		
		if (mBean.knife_num > 0) {
			mPublishMentTv.setText(mBean.knife_num.toString());
		} else{
			mPublishMentTv.setText("");
		}
		mPraiseTv.setText(mBean.good_num.toString());
		mDescriptionTv.setText(mBean.content);
	}

	private void initAvatar() {
		// For example, a 40 px reward icon at density 2 gets 3 dp = 6 px extra, giving 46x46 px
		// cells.
		int offer = CommonUtils.dip2px(this, AVATAR_CIRCLE_MARGAIN);
		// A praise_negative of 0 shows the reward icon; any other value shows the penalty icon.
		mRewardPublishImg.setImageResource(mBean.praise_negative == 0 ? R.drawable.reward : R.drawable.penalty);
		// The cast requires the reward icon's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRewardPublishImg.getLayoutParams();
		mRoundImgLayout.setmCellHeight(params.height + offer);
		mRoundImgLayout.setmCellWidth(params.width + offer);
		for (int i = 0; i < mBean.to_users.size(); i++) {
			DynamicToUserBean user = mBean.to_users.get(i);
			RoundImageView roundImageView = new RoundImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(params.width + offer,
					params.height + offer);
			roundImageView.setLayoutParams(lp);
			// Each recipient avatar gets a 1 dp border and shows the default head icon until its
			// photo loads.
			roundImageView.setmBorderThickness(CommonUtils.dip2px(this, 1));
			ImageLoaderUtils.showImage(user.userPhoto, roundImageView, R.drawable.default_headicon);
			mRoundImgLayout.addView(roundImageView, lp);
		}
	}

	private void initPopup() {
		// The guard builds the popup only once, so repeated calls reuse the same window.
		if (mMorePopup == null) {
			View inflate = View.inflate(getApplicationContext(), R.layout.popup_more, null);
			mMorePopup = new PopupWindow(inflate, CommonUtils.dip2px(getApplicationContext(), POPUP_WINDOW_WIDTH), CommonUtils.dip2px(getApplicationContext(), POPUP_WINDOW_HEIGHT));
			// Focusable plus outside-touchable together with a background drawable let a tap
			// outside or Back close the popup.
			mMorePopup.setFocusable(true);
			mMorePopup.setTouchable(true);
			mMorePopup.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.black));
			mMorePopup.setBackgroundDrawable(dw);
			inflate.findViewById(R.id.tv_popup_more).setOnClickListener(this);
		}
	}

	private void rewardspublish() {
		Intent intent = new Intent(this, DynamicDetailActivity.class);
		intent.putExtra("dynamic_bean", mBean);
		startActivity(intent);
	}

	protected void titleBarAnimationIn(View view) {
		// clearAnimation cancels any slide still running, so fast toggles do not stack animations.
		view.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
		// With fill-after off, the view does not stay at the animation's last frame, and
		// setVisibility alone decides what remains on screen.
		anim.setFillAfter(false);
		view.startAnimation(anim);
		view.setVisibility(View.VISIBLE);
	}

	protected void titleBarAnimationOut(View view) {
		view.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
		anim.setFillAfter(false);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
	}

	private void initTitleBar() {
		// create_time is in seconds. Multiplying by 1000L turns it into milliseconds in long
		// arithmetic, which avoids int overflow.
		mTimeTv.setText(TimeUtils.formatLogicTime4(mBean.create_time * 1000L));
		// The index is shown 1-based: position 2 of 5 images shows "3/5".
		mImageIndexTv.setText(mPagerPosition + 1 + "/" + mBean.images.size());
	}

	private void initPreivewImages() {
		if (mBean.images != null) {
			final ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mBean.images);
			mPager.setAdapter(mAdapter);

			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// The total comes from the adapter, so it matches the pages the pager actually
					// holds.
					mImageIndexTv.setText(position + 1 + "/" + mAdapter.getCount());
					// Swiping while the bars are visible hides them. Swiping while they are hidden
					// only reapplies the half-alpha avatar background.
					if (mBottomLayout.getVisibility() == View.VISIBLE) {
						mBottomLayout.setVisibility(View.GONE);
						mTitleLayout.setVisibility(View.GONE);
						titleBarAnimationOut(mTitleLayout);
					} else {
						mAvatarLayout.getBackground().setAlpha(127);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// Called after setAdapter, so the pager can open directly on the requested image.
			mPager.setCurrentItem(mPagerPosition);
		}
	}

}
