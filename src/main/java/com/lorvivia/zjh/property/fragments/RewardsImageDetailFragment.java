/*
 * Shows one large image whose url arrives as a fragment argument set by newInstance. The url is
 * read in onCreate, the views are found in onCreateView, and loading starts in onActivityCreated
 * once both exist. The progress bar is visible while ImageLoaderUtils loads the image and hidden
 * on success or failure; on failure an empty-photo placeholder is shown. A tap on the image calls
 * imageOnClickCallBack only when the host activity is a SinglePreviewActivity.
 */
package com.lorvivia.zjh.property.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.reward.SinglePreviewActivity;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 单张图片预览，点击图片时通知 {@link SinglePreviewActivity} 显示/隐藏标题栏
 */
public class RewardsImageDetailFragment extends Fragment {

	private static final String EXTRA_IMAGE_URL = "image_url";

	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar mProgressBar;

	/**
	 * The url travels in the arguments bundle, which the framework restores when it recreates the
	 * fragment.
	 */
	public static Fragment newInstance(String imageUrl) {
		RewardsImageDetailFragment fragment = new RewardsImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_IMAGE_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the url stays null and is passed to showBigImage as it is.
		mImageUrl = getArguments() != null ? getArguments().getString(EXTRA_IMAGE_URL) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rewards_image_detail, container, false);
		mImageView = (ImageView) view.findViewById(R.id.image);
		mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In any other host the tap does nothing.
				if (getActivity() instanceof SinglePreviewActivity) {
					((SinglePreviewActivity) getActivity()).imageOnClickCallBack();
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mImageView and mProgressBar are already set when the
		// listener fires.
		ImageLoaderUtils.showBigImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mProgressBar.setVisibility(View.GONE);
				// The placeholder replaces whatever the failed load left in the view.
				mImageView.setImageResource(R.drawable.empty_photo);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

}
