/*
 * A gallery grid screen for picking one avatar. Tapping an image center-crops it into a 320-pixel
 * square JPEG at the avatar file location and returns that path to the caller with RESULT_OK.
 * Check marks are hidden because each tap picks a single image. A failed crop leaves the screen
 * open and shows a toast.
 */
package com.lorvivia.zjh.property.activity.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.user.GalleryGridActivity;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从相册选择一张头像
 * <p>
 * 选中的图片裁成正方形后存入 {@link UserDetailActivity#IMAGE_FILE_LOCATION}，路径通过 extra "pic" 返回
 */
public class SelectImageActivity extends GalleryGridActivity {

	private static final String EXTRA_PIC = "pic";

	/** 头像边长，与拍照裁剪的输出一致 */
	private static final int PORTRAIT_SIZE = 320;

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.select_from_gallery);
	}

	@Override
	protected void bindCheck(ImageView check, String path) {
		check.setVisibility(View.GONE);
	}

	/**
	 * 裁成正方形头像写入临时文件，返回其路径
	 */
	@Override
	protected void onImageClick(String path) {
		// crop removes the file scheme prefix so the location can be used as a plain filesystem
		// path.
		String target = ImageDownloader.Scheme.FILE.crop(UserDetailActivity.IMAGE_FILE_LOCATION);
		if (savePortrait(path, target)) {
			Intent data = new Intent();
			data.putExtra(EXTRA_PIC, target);
			setResult(RESULT_OK, data);
			finish();
		} else {
			ToastUtils.show(this, R.string.action_failure);
		}
	}

	private boolean savePortrait(String srcPath, String targetPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads the size without allocating pixels; an unreadable file gives
		// non-positive sizes and fails the check below.
		BitmapFactory.decodeFile(srcPath, options);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		if (shortSide <= 0) {
			return false;
		}
		options.inSampleSize = 1;
		// Doubles the sample size while the short side would still stay at least 320. A 4000x3000
		// photo goes to 2, 4 and 8 and stops before 16 because 3000/16=187, so it decodes near
		// 500x375 and is only ever scaled down.
		while (shortSide / (options.inSampleSize * 2) >= PORTRAIT_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeFile(srcPath, options);
		if (src == null) {
			return false;
		}
		int side = Math.min(src.getWidth(), src.getHeight());
		// Crops the centred square: for a 500x375 bitmap the offset is (62, 0) and the side is
		// 375.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		Bitmap portrait = Bitmap.createScaledBitmap(square, PORTRAIT_SIZE, PORTRAIT_SIZE, true);

		File file = new File(targetPath);
		File dir = file.getParentFile();
		// The parent directory is created first so that opening the stream does not fail on a
		// missing folder.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return portrait.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
