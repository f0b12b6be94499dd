/*
 * A non-scrolling grid of chosen images, with an optional add tile kept as the last entry of
 * mDataList. Entries hold a file path, a drawable resource or a URL, and the adapter draws each
 * one and wires its click. A click on the add tile opens a camera or gallery dialog, and a click
 * on any other tile opens ImagePagerActivity with all images. Camera and gallery results go to the
 * hosting Activity under TAKE_PICTURE or SELECT_GALLERY. The host then passes images back in
 * through addFile or addUrls, and for the camera it reads the file path from getCapturePath. That
 * path is written to SP on save and read back on restore when the field is empty.
 */
package com.lorvivia.zjh.property.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.user.ImagePagerActivity;
import com.lorvivia.zjh.property.activity.user.MultiSelectImageActivity;
import com.lorvivia.zjh.property.utils.BitmapUtils;
import com.lorvivia.zjh.property.utils.Constants;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.dialog.SelectDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片选择控件
 */
public class PhotoSelectView extends NoScrollGridView {

	/** 设置IMAGE_LIMIT的时候，必须要考虑到如果是否存在add_photo图片 */
	public static int IMAGE_LIMIT = 9;
	public static int COLUMN_NUM = 3;
	/**
	 * These pixel sizes are filled in once by the static block below and shared by every instance.
	 */
	public static int IMAGE_WIDTH = 0;
	public static int IMAGE_HEIGHT = 0;
	public static int IMAGE_SPAN = 0;

	/**
	 * The adapter reads mDataList directly, so every method that changes the list calls
	 * notifyDataSetChanged afterwards.
	 */
	private ImageViewAdapter mAdapter;

	private List<ImageEntity> mDataList;
	/**
	 * One placeholder instance per view, told apart from real images by identity (contains,
	 * remove, ==).
	 */
	private ImageEntity mAddPhotoEntity;
	private String mCapturePath;
	/**
	 * Request codes for startActivityForResult; the host activity compares them to route the
	 * result.
	 */
	public static final int TAKE_PICTURE = 34121;
	public static final int SELECT_GALLERY = 34658;

	static{
		// Runs when the class loads, so the application instance must already exist by then.
		Resources resource = ZJHPropertyApplication.getInstance().getResources();
		IMAGE_WIDTH = resource.getDimensionPixelSize(R.dimen.photo_select_width);
		IMAGE_HEIGHT = resource.getDimensionPixelSize(R.dimen.photo_select_height);
		IMAGE_SPAN = resource.getDimensionPixelSize(R.dimen.photo_select_span);
	}
	
	public PhotoSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ImageViewAdapter();
		mDataList = new ArrayList<ImageEntity>();
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		//Column width
		setColumnWidth(IMAGE_WIDTH);
		//Horizontal spacing
		setHorizontalSpacing(IMAGE_SPAN);
		//Vertical spacing
		setVerticalSpacing(IMAGE_SPAN);
		//Column numbers
		setNumColumns(COLUMN_NUM);
		// NO_STRETCH keeps every column at exactly IMAGE_WIDTH pixels.
		setStretchMode(NO_STRETCH);

		// 设置添加按钮
		mAddPhotoEntity = new ImageEntity();
		mAddPhotoEntity.type = ImageEntityType.RES;
		// The value is an Integer resource id, which getView casts back for setBackgroundResource.
		mAddPhotoEntity.value = R.drawable.add_photo;
		// 读取配置信息
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoSelectView);
		// enableAdd defaults to true. When enabled, the add placeholder is kept as the last entry.
		mEnableAdd = typedArray.getBoolean(R.styleable.PhotoSelectView_enableAdd, true);
		typedArray.recycle();
		if (mEnableAdd){
			// When adding is enabled, the add tile starts as the only entry.
			mDataList.add(mAddPhotoEntity);
		}
		setAdapter(mAdapter);
	}
	boolean mEnableAdd;
	public String getCapturePath() {
		return mCapturePath;
	}

	public void addFile(String imagePath) {
		ImageEntity entity = new ImageEntity();
		entity.type = ImageEntityType.FILE;
		entity.value = imagePath;
		// Inserts before the add placeholder while it is the last entry, else at the end.
		mDataList.add(mDataList.contains(mAddPhotoEntity) ? mDataList.size() - 1 : mDataList.size(), entity);
		// With a limit of 9, eight images plus the tile make 9 entries. A ninth image makes 10, so
		// the tile is removed and 9 images remain. After that, further files are appended at the
		// end and nothing more is removed.
		if(mDataList.size() > IMAGE_LIMIT ){
			mDataList.remove(mAddPhotoEntity);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void clear(){
		// This also drops the add tile, which is re-added when adding is enabled, so the tile
		// returns even after addFile had removed it.
		mDataList.clear();
		if (mEnableAdd){
			mDataList.add(mAddPhotoEntity);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void addUrls(List<String> urlList) {
		if (urlList != null) {
			int len = urlList.size();
			for (int i = 0; i < len; i++) {
				String url = urlList.get(i);
				if (url != null) {
					ImageEntity entity = new ImageEntity();
					entity.type = ImageEntityType.HTTP;
					entity.value = url;
					if (mEnableAdd){
						// Inserts before the last entry, which is the add tile position while
						// adding is enabled. Unlike addFile, no IMAGE_LIMIT check follows.
						mDataList.add(mDataList.size() - 1, entity);
					}else{
						mDataList.add(mDataList.size(), entity);}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public static enum ImageEntityType {
		FILE, RES, HTTP;
	}

	public static class ImageEntity {
		public ImageEntityType type;
		/**
		 * Holds a String path or URL for FILE and HTTP entries, and an Integer resource id for RES
		 * entries.
		 */
		public Object value;
	}

	public List<String> getImagePathList(){
		List<String> retValue = new ArrayList<String>();
		String item = null;
		for (ImageEntity en : mDataList){
			if (en != null && en.value != null){
				// The add tile is skipped by identity; any other entry contributes its value's
				// text.
				if (en != mAddPhotoEntity){
					item = en.value.toString();
					retValue.add(item);
				}}}
		return retValue;
	}

	public void showSelectPhoto(Activity activity){
		final SelectDialog psd = new SelectDialog(activity);
		List<String> dataList = new ArrayList<String>();
		dataList.add(getContext().getString(R.string.take_photo));
		dataList.add(getContext().getString(R.string.select_from_gallery));
		psd.setItems(dataList);
		psd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0: {
					psd.dismiss();
					Intent intent = null;
					String state = Environment.getExternalStorageState();
					// The camera option is offered only with external storage mounted, because the
					// output file is written to the capture directory.
					if(Environment.MEDIA_MOUNTED.equals(state)){
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File dir = new File(Constants.FILE.CAPTURE_IMAGE_DIR);
						if(!dir.exists()){
							dir.mkdirs();
						}
						// The file name is based on the timestamp (IMG_<millis>.jpg) and is kept
						// in mCapturePath so the host can find the file once the camera returns.
						mCapturePath = dir + "/" + "IMG_" + System.currentTimeMillis() + ".jpg";
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(mCapturePath)));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						Activity activity = (Activity) getContext();
						activity.startActivityForResult(intent, TAKE_PICTURE);
					}else {
						ToastUtils.show(getContext(), R.string.please_confirm_sdcard);
					}
				}
				break;
				case 1: {
					psd.dismiss();
					Intent intent = new Intent(getContext(), MultiSelectImageActivity.class);
					// Gives the slots still free; for example 9 minus 4 images leaves 5. The add
					// tile is not counted, and a negative result sends no limit extra.
					int mMaxPictureNum = IMAGE_LIMIT - getImagePathList().size();
					if(mMaxPictureNum >= 0)
						intent.putExtra(MultiSelectImageActivity.EXTRA_MAX_NUM, mMaxPictureNum);
					Activity activity = (Activity) getContext();
					activity.startActivityForResult(intent, SELECT_GALLERY);
				}
				break;
				}
			}
		});
		psd.show();
	}

	public class ImageViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			LogUtils.tagKevin("getCount::" + mDataList.size());
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not provided; getView reads mDataList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			// Reuses a recycled view when the grid hands one back, and otherwise builds a tile of
			// the fixed image size.
			if (convertView == null) {
				imageView = createImageView();
			} else {
				imageView = (ImageView) convertView;
			}
			
			ImageEntity entity = mDataList.get(position);
			if (entity != null) {
				switch (entity.type) {
				case FILE: {
					// Decodes and scales the file to tile size on every getView call, then sets it
					// as the background rather than the image content.
					Bitmap bm = BitmapUtils.getCompressedImage(entity.value.toString(), IMAGE_WIDTH, IMAGE_HEIGHT, 10);
					imageView.setBackgroundDrawable(new BitmapDrawable(bm));
				}
				break;
				case RES: {
					imageView.setBackgroundResource((Integer) entity.value);
				}
				break;
				case HTTP: {
					// A null URL value is passed on as an empty string.
					ImageLoaderUtils.showImage(entity.value == null ? "" : entity.value.toString(), imageView);
				}
				break;
				}
			}
			
			// A recycled view may still carry the previous entry's listener, so it is cleared
			// before one of the two branches sets a new listener.
			imageView.setOnClickListener(null);
			if (mDataList.get(position) == mAddPhotoEntity){
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Context context = getContext();
						if (context instanceof Activity)
						{
							Activity activity = (Activity) context;
							showSelectPhoto(activity);
						}
					}
				});
				
			}else{
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pager gets every entry except a trailing add tile; for example, 3
						// images plus the tile give 3 URLs. Because the tile is last, the clicked
						// position is also the index into urls.
						int len = 0;
						if (mDataList.contains(mAddPhotoEntity)){
							len = mDataList.size() - 1;
						}else{
							len = mDataList.size();
						}
						String[] urls = new String[len];
						ImageEntity entity = null;
						for (int i = 0; i < len; i++) {
							entity = mDataList.get(i);
							if (entity != null && entity.type != null && entity.value != null) {
								switch (entity.type) {
								case FILE:
									urls[i] = ImageDownloader.Scheme.FILE.wrap(entity.value
											.toString());
									break;
								case RES:
									urls[i] = ImageDownloader.Scheme.DRAWABLE.wrap(entity.value
											.toString());
									break;
								case HTTP:
									urls[i] = entity.value.toString();
									break;
								}

							}
						}
						startImageBrower(position, urls);
					}
				});
			}
			
			return imageView;
		}

		public ImageView createImageView() {
			ImageView imageView = new ImageView(getContext());
			final AbsListView.LayoutParams params = new AbsListView.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(params);
			return imageView;
		}
	}

	private void startImageBrower(int position, final String[] urls) {
		Context context = getContext();
		if (context instanceof Activity){
			Activity activity = (Activity) context;
			Intent intent = new Intent(activity, ImagePagerActivity.class);
			// The pager starts on the URL at image_index within image_urls.
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			activity.startActivity(intent);
		}
	}

	private static final String SP_KEY_PS_PATH = "ps_path";
	
	@Override
	public Parcelable onSaveInstanceState() {
		// keep the capture path in SP so it can be restored later
		SPUtils.getInstance().putString(SP_KEY_PS_PATH, mCapturePath);
		// The capture path lives outside the returned state, so the superclass state is passed
		// through unchanged.
		return super.onSaveInstanceState();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Falls back to the SP path when the field is empty, so a camera result that arrives after
		// the restore still finds its file through getCapturePath.
		if (TextUtils.isEmpty(mCapturePath)){
			mCapturePath = SPUtils.getInstance().getString(SP_KEY_PS_PATH, null);
		}
		super.onRestoreInstanceState(state);
	}
	
	
	
}
