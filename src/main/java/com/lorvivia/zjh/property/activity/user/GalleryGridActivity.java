/*
 * Abstract base for screens that show device images in a three-column grid. onCreate binds the
 * grid and either loads images at once or asks for the read permission; that request's result then
 * loads the images or shows the empty view. Image paths come from the media store, newest first,
 * into mImagePaths, which the adapter and the click handler share by position. Subclasses decide
 * what a tap does and how each cell's check mark looks.
 */
package com.lorvivia.zjh.property.activity.user;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片网格：申请读取权限，从媒体库读取图片按三列显示
 * <p>
 * 子类决定点击图片与勾选标记
 */
public abstract class GalleryGridActivity extends BaseActivity {

	private static final int REQUEST_PERMISSION = 1;
	private static final int NUM_COLUMNS = 3;

	private View mEmptyView;
	/**
	 * The adapter and the click listener index this list the same way, so a position from the grid
	 * maps straight to a path.
	 */
	private ArrayList<String> mImagePaths = new ArrayList<String>();
	/**
	 * Protected so subclasses can call notifyDataSetChanged when their check marks change.
	 */
	protected BaseAdapter mAdapter;

	@Override
	protected int getContentRes() {
		return R.layout.activity_gallery_grid;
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
				onImageClick(mImagePaths.get(position));
			}
		});

		String permission = readImagesPermission();
		// Images load at once when permission is already held; otherwise loading waits for
		// onRequestPermissionsResult.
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
				// A refusal leaves the grid empty and shows the empty view instead.
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 读取相册所需的权限 */
	public static String readImagesPermission() {
		// From API 33 (TIRAMISU) reading images needs READ_MEDIA_IMAGES; older versions use
		// READ_EXTERNAL_STORAGE.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	private void loadImages() {
		mImagePaths.clear();
		mImagePaths.addAll(queryGalleryImages(getContentResolver()));
		mAdapter.notifyDataSetChanged();
		// The empty view follows the reload result: shown for zero images, hidden otherwise.
		mEmptyView.setVisibility(mImagePaths.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 从媒体库读取图片路径，最新的在前
	 */
	public static List<String> queryGalleryImages(ContentResolver resolver) {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Only the file path column is read, ordered by DATE_ADDED descending so the newest
			// images come first.
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Rows with a null path, or whose file is no longer on disk, are skipped.
					if (path != null && new File(path).exists()) {
						paths.add(path);
					}
				}
			}
		} catch (Exception e) {
			// A failed query is logged, and the paths collected so far are returned, possibly an
			// empty list.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}

	/** 点击了网格中的一张图片 */
	protected abstract void onImageClick(String path);

	/** 设置图片右上角的勾选标记 */
	protected abstract void bindCheck(ImageView check, String path);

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
				// Row height is the screen width divided by the column count, so a 1080-pixel-wide
				// screen gives 360-pixel rows; it is set only on inflate because recycled views
				// keep it.
				int size = getResources().getDisplayMetrics().widthPixels / NUM_COLUMNS;
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, size));
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			String path = getItem(position);
			ImageLoaderUtils.showImage("file://" + path, image);
			// This subclass hook runs on every bind, recycled views included, so it has to set the
			// check's state each time.
			bindCheck((ImageView) convertView.findViewById(R.id.check), path);
			return convertView;
		}
	}

}
