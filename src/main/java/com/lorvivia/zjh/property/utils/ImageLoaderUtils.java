/*
 * Displays images in ImageViews through the shared Universal Image Loader singleton, which must
 * already be initialised. Every showImage overload ends in the six-argument form. That form logs
 * the raw address, builds display options from three placeholder resource ids, and turns the
 * address into a full URL with reBuildURL before handing both to the loader. showBigImage follows
 * the same path and also strips the thumbnail suffix from the URL.
 */
package com.lorvivia.zjh.property.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.lorvivia.zjh.property.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class ImageLoaderUtils {

	public static final String TAG = ImageLoaderUtils.class.getSimpleName();

	/**
	 * Marker that showBigImage removes from URLs; String.replace drops every occurrence, not only
	 * the last one.
	 */
	private static final String THUMP_FILE_SUFFIX = "_thumb";

	public static void showImage(String uri, ImageView imageview) {
		showImage(uri, imageview, R.drawable.empty_photo, R.drawable.empty_photo, R.drawable.empty_photo, null);
	}

	public static void showImage(String uri, ImageView imageview, SimpleImageLoadingListener loadingListener) {
		// Zero ids mean no placeholders at all, because createDisplayImageOptions only applies ids
		// above zero.
		showImage(uri, imageview, 0, 0, 0, loadingListener);
	}

	public static void showRoundUserImage(String uri, ImageView imageview) {
		showImage(uri, imageview, R.drawable.default_headicon, R.drawable.default_headicon, R.drawable.default_headicon, null);
	}

	public static void showImage(String uri, ImageView imageview, int defaultImage) {
		showImage(uri, imageview, defaultImage, defaultImage, defaultImage);
	}

	public static void showImage(String uri, ImageView imageview, int onLoadingImage,
			int onEmptyImage, int onFailImage) {
		showImage(uri, imageview, onLoadingImage, onEmptyImage, onFailImage, null);
	}

	public static void showImage(String uri, ImageView imageView, int onLoadingImage,
			int onEmptyImage, int onFailImage, SimpleImageLoadingListener loadingListener) {
		LogUtils.i(TAG, "OriginalURL: " + uri);
		final DisplayImageOptions options = createDisplayImageOptions(onLoadingImage, onEmptyImage,
				onFailImage);
		// A null, empty or '' address becomes an empty URL, so the loader shows the empty-URI
		// image if one was set.
		final String url = reBuildURL(uri);
		ImageLoader.getInstance().displayImage(url, imageView, options, loadingListener);
	}

	public static void showBigImage(String uri, ImageView imageView, ImageLoadingListener listener) {

		LogUtils.i(TAG, "OriginalURL: " + uri);
		final DisplayImageOptions options = createDisplayImageOptions(0, 0, 0);
		String url = reBuildURL(uri) ;
		// For example, .../a_thumb.jpg becomes .../a.jpg. An empty URL skips the replace.
		if(!TextUtils.isEmpty(url) && url.contains(THUMP_FILE_SUFFIX)) {
			url= url.replace(THUMP_FILE_SUFFIX, "");
		}

		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	/**
	 * Keeps http, https, file and drawable addresses as they are and prefixes anything else with
	 * the API server, adding a slash only when the path lacks one. Both "/img/a.png" and
	 * "img/a.png" become API_SERVER + "/img/a.png", since File.separator is "/" on Android. Null,
	 * empty or the two-character string '' give an empty string.
	 */
	public static String reBuildURL(final String uri) {

		String url = "";
		if (!TextUtils.isEmpty(uri) && !"''".equals(uri)) {
			if (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("file://") || uri.startsWith("drawable://")) {
				url = uri;
			} else {
				if(uri.startsWith("/")) {
					url = Constants.URL.API_SERVER + uri;
				} else {
					url = Constants.URL.API_SERVER + File.separator + uri;
				}
			}
		}

		LogUtils.i(TAG, "RebuildURL: " + url);

		return  url;
	}

	public static DisplayImageOptions createDisplayImageOptions(int onLoadingImage, int onEmptyImage, int onFailImage) {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// An id of zero or less leaves that placeholder unset, so 0 works as "none".
		if (onLoadingImage > 0) {
			builder.showImageOnLoading(onLoadingImage);
		}
		if (onEmptyImage > 0) {
			builder.showImageForEmptyUri(onEmptyImage);
		}
		if (onFailImage > 0) {
			builder.showImageOnFail(onFailImage);
		}
		// NONE_SAFE keeps the original size unless the image exceeds the device's texture limit.
		// Results are cached in memory and on disk, and the EXIF orientation is honoured.
		builder.imageScaleType(ImageScaleType.NONE_SAFE);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		return builder.build();
	}

}
