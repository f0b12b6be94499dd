package com.lorvivia.zjh.property.activity.user;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选
 * <p>
 * 传入 {@link #EXTRA_MAX_NUM} 最多可选张数，返回 {@link #EXTRA_RESULT_GALLERY} 选中图片的文件路径列表
 */
public class MultiSelectImageActivity extends BaseActivity {

	/** 最多可选的图片张数（int） */
	public static final String EXTRA_MAX_NUM = "extra_max_num";

	/** 选中的图片路径（ArrayList&lt;String&gt;） */
	public static final String EXTRA_RESULT_GALLERY = "extra_result_gallery";

	private static final int DEFAULT_MAX_NUM = 9;
	private static final int REQUEST_PERMISSION = 1;
	private static final int NUM_COLUMNS = 3;

	private GridView mGridView;
	private View mEmptyView;
	private Button mConfirmBtn;

	private int mMaxNum;
	private ArrayList<String> mImagePaths = new ArrayList<String>();
	private ArrayList<String> mSelectedPaths = new ArrayList<String>();
	private ImageAdapter mAdapter;

	@Override
	protected int getContentRes() {
		return R.layout.activity_multi_select_image;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal,
				R.string.confirm_done, R.string.select_from_gallery, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ib_back:
							finish();
							break;
						case R.id.tv_right:
							confirm();
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, DEFAULT_MAX_NUM);
		mConfirmBtn = (Button) findViewById(R.id.tv_right);
		mGridView = (GridView) findViewById(R.id.grid);
		mEmptyView = findViewById(R.id.empty);
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mImagePaths.get(position));
			}
		});
		updateConfirmText();

		String permission = readImagesPermission();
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

	/** 读取相册所需的权限 */
	public static String readImagesPermission() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	private void loadImages() {
		mImagePaths.clear();
		mImagePaths.addAll(queryGalleryImages(getContentResolver()));
		mAdapter.notifyDataSetChanged();
		mEmptyView.setVisibility(mImagePaths.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 从媒体库读取图片路径，最新的在前
	 */
	public static List<String> queryGalleryImages(ContentResolver resolver) {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).exists()) {
						paths.add(path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}

	private void toggle(String path) {
		if (mSelectedPaths.contains(path)) {
			mSelectedPaths.remove(path);
		} else if (mSelectedPaths.size() >= mMaxNum) {
			Toast.makeText(this, "最多只能选择" + mMaxNum + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelectedPaths.add(path);
		}
		mAdapter.notifyDataSetChanged();
		updateConfirmText();
	}

	private void updateConfirmText() {
		mConfirmBtn.setText(getString(R.string.confirm_done) + "(" + mSelectedPaths.size() + "/"
				+ mMaxNum + ")");
	}

	private void confirm() {
		Intent data = new Intent();
		data.putExtra(EXTRA_RESULT_GALLERY, mSelectedPaths);
		setResult(RESULT_OK, data);
		finish();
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
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView check = (ImageView) convertView.findViewById(R.id.check);
			String path = getItem(position);
			ImageLoaderUtils.showImage("file://" + path, image);
			check.setImageResource(mSelectedPaths.contains(path) ? R.drawable.btn_choice_yes_normal
					: R.drawable.btn_frame_choice_normal);
			return convertView;
		}
	}

}
