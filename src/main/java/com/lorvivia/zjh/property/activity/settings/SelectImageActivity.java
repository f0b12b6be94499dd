package com.lorvivia.zjh.property.activity.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.user.MultiSelectImageActivity;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 从相册选择一张头像
 * <p>
 * 选中的图片裁成正方形后存入 {@link UserDetailActivity#IMAGE_FILE_LOCATION}，路径通过 extra "pic" 返回
 */
public class SelectImageActivity extends BaseActivity {

	private static final String EXTRA_PIC = "pic";

	/** 头像边长，与拍照裁剪的输出一致 */
	private static final int PORTRAIT_SIZE = 320;
	private static final int REQUEST_PERMISSION = 1;
	private static final int NUM_COLUMNS = 3;

	private View mEmptyView;
	private ArrayList<String> mImagePaths = new ArrayList<String>();
	private ImageAdapter mAdapter;

	@Override
	protected int getContentRes() {
		return R.layout.activity_select_image;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.select_from_gallery);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView gridView = (GridView) findViewById(R.id.grid);
		mEmptyView = findViewById(R.id.empty);
		mAdapter = new ImageAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(mImagePaths.get(position));
			}
		});

		String permission = MultiSelectImageActivity.readImagesPermission();
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { permission }, REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadImages();
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadImages() {
		mImagePaths.clear();
		mImagePaths.addAll(MultiSelectImageActivity.queryGalleryImages(getContentResolver()));
		mAdapter.notifyDataSetChanged();
		mEmptyView.setVisibility(mImagePaths.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 裁成正方形头像写入临时文件，返回其路径
	 */
	private void select(String path) {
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
		BitmapFactory.decodeFile(srcPath, options);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		if (shortSide <= 0) {
			return false;
		}
		options.inSampleSize = 1;
		while (shortSide / (options.inSampleSize * 2) >= PORTRAIT_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeFile(srcPath, options);
		if (src == null) {
			return false;
		}
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		Bitmap portrait = Bitmap.createScaledBitmap(square, PORTRAIT_SIZE, PORTRAIT_SIZE, true);

		File file = new File(targetPath);
		File dir = file.getParentFile();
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

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImagePaths.size();
		}

		@Override
		public String getItem(int position) {
			return mImagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
				int size = getResources().getDisplayMetrics().widthPixels / NUM_COLUMNS;
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, size));
				convertView.findViewById(R.id.check).setVisibility(View.GONE);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageLoaderUtils.showImage("file://" + getItem(position), image);
			return convertView;
		}
	}

}
