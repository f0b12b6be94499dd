/*
 * Full-screen image viewer that pages through the URL array passed in the intent, starting at the
 * requested index. A "current/total" indicator is kept in step by the page-change listener. Each
 * page is a new ImageView filled by the image loader, and tapping any image closes the viewer.
 */
package com.lorvivia.zjh.property.activity.user;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.views.HackyViewPager;

/**
 * 图片浏览器
 * <p>
 * extra "image_urls"：图片地址数组（http://、file://、drawable:// 或相对路径）<br>
 * extra "image_index"：首先显示的图片位置
 */
public class ImagePagerActivity extends BaseActivity {

	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private HackyViewPager mPager;
	private TextView mIndicator;
	private String[] mUrls;

	@Override
	protected int getContentRes() {
		return R.layout.activity_image_pager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (mUrls == null) {
			// A missing array becomes empty, so the adapter reports zero pages and the indicator
			// stays blank.
			mUrls = new String[0];
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// An out-of-range start index falls back to the first image: with 5 URLs, an index of 7
		// becomes 0.
		if (index < 0 || index >= mUrls.length) {
			index = 0;
		}

		mPager = (HackyViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
		mPager.setCurrentItem(index);
		// Set directly because for index 0 the pager is already on that page and reports no
		// selection change.
		updateIndicator(index);
	}

	private void updateIndicator(int position) {
		if (mUrls.length > 0) {
			// Shows a 1-based position: the third of five images reads "3/5".
			mIndicator.setText((position + 1) + "/" + mUrls.length);
		} else {
			mIndicator.setText("");
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their ImageView itself, which is what instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 点击图片关闭浏览
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoaderUtils.showBigImage(mUrls[position], imageView, null);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view when the pager drops it, so only the pages the pager keeps
			// stay attached.
			container.removeView((View) object);
		}
	}

}
