/*
 * Loads a local image at reduced resolution, then lowers JPEG quality step by step until the data
 * fits a size limit. It can return either the bytes or a Bitmap decoded from them, and can also
 * encode an existing Bitmap to JPEG bytes.
 */
package com.lorvivia.zjh.property.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：按尺寸采样，再按质量压到指定大小以内
 */
public class BitmapUtils {

	/**
	 * 读取本地图片，边长采样到不超过width/height，再以JPEG压缩到maxSizeKB以内
	 * @return JPEG数据，读取失败时为null
	 */
	public static byte[] getCompressedImage2ByteArray(String path, int width, int height, int maxSizeKB) {
		// Returns null when the file cannot be read or decoded, before any compression is tried.
		Bitmap bitmap = decodeSampledBitmap(path, width, height);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 per pass, from 100 down to at least 10. With maxSizeKB 100 the
		// target is 102400 bytes, and if even quality 10 is larger, that larger output is
		// returned.
		while (baos.size() > maxSizeKB * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The sampled bitmap is recycled here because only the JPEG bytes leave this method.
		bitmap.recycle();
		return baos.toByteArray();
	}

	/**
	 * 同{@link #getCompressedImage2ByteArray}，返回压缩后的Bitmap，失败时为null
	 */
	public static Bitmap getCompressedImage(String path, int width, int height, int maxSizeKB) {
		byte[] data = getCompressedImage2ByteArray(path, width, height, maxSizeKB);
		if (data == null) {
			return null;
		}
		// Decodes the already-compressed JPEG, so its pixels show the same quality loss as the
		// returned bytes.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Bitmap转JPEG数据，bitmap为null时返回空数组 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Recycles only when asked, because the caller may still be using the bitmap.
		if (needRecycle) {
			bitmap.recycle();
		}
		return baos.toByteArray();
	}

	private static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or non-image file leaves the dimensions at 0 or -1, which is treated as
		// failure.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// 采样到宽高都不超过要求
		while (width > 0 && height > 0 && (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height)) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// The second pass decodes pixels at 1/sampleSize of each dimension.
		return BitmapFactory.decodeFile(path, options);
	}
}
