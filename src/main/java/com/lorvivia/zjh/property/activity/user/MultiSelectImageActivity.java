/*
 * Lets the user tick up to a maximum number of images in the grid inherited from
 * GalleryGridActivity and returns their file paths as the activity result. The limit comes from
 * the launching intent and defaults to 9. Each image click toggles that path in an ordered list,
 * refreshes the grid so bindCheck redraws the tick marks, and updates the "selected/max" counter
 * on the confirm button. The title's right button returns the list with RESULT_OK, while the back
 * arrow only calls finish().
 */
package com.lorvivia.zjh.property.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvivia.zjh.property.R;

import java.util.ArrayList;

/**
 * 相册多选
 * <p>
 * 传入 {@link #EXTRA_MAX_NUM} 最多可选张数，返回 {@link #EXTRA_RESULT_GALLERY} 选中图片的文件路径列表
 */
public class MultiSelectImageActivity extends GalleryGridActivity {

	/** 最多可选的图片张数（int） */
	public static final String EXTRA_MAX_NUM = "extra_max_num";

	/** 选中的图片路径（ArrayList&lt;String&gt;） */
	public static final String EXTRA_RESULT_GALLERY = "extra_result_gallery";

	private static final int DEFAULT_MAX_NUM = 9;

	private Button mConfirmBtn;

	private int mMaxNum;
	private ArrayList<String> mSelectedPaths = new ArrayList<String>();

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
		// When the intent carries no max extra, the limit falls back to DEFAULT_MAX_NUM.
		mMaxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, DEFAULT_MAX_NUM);
		// The title's right text view acts as the confirm button; this lookup runs after
		// super.onCreate, so the title must already be built here or mConfirmBtn stays null.
		mConfirmBtn = (Button) findViewById(R.id.tv_right);
		// Before any click this shows the label with "(0/9)" under the default limit.
		updateConfirmText();
	}

	@Override
	protected void onImageClick(String path) {
		// A selected path is removed even when the limit is reached, so the user can always
		// deselect. The contains check also keeps the list free of duplicates.
		if (mSelectedPaths.contains(path)) {
			mSelectedPaths.remove(path);
		} else if (mSelectedPaths.size() >= mMaxNum) {
			Toast.makeText(this, "最多只能选择" + mMaxNum + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelectedPaths.add(path);
		}
		// Every cell is rebound, so bindCheck shows the new selection state.
		mAdapter.notifyDataSetChanged();
		updateConfirmText();
	}

	@Override
	protected void bindCheck(ImageView check, String path) {
		check.setImageResource(mSelectedPaths.contains(path) ? R.drawable.btn_choice_yes_normal
				: R.drawable.btn_frame_choice_normal);
	}

	/**
	 * For example, two picks under a limit of 9 give the confirm label followed by "(2/9)".
	 */
	private void updateConfirmText() {
		mConfirmBtn.setText(getString(R.string.confirm_done) + "(" + mSelectedPaths.size() + "/"
				+ mMaxNum + ")");
	}

	private void confirm() {
		Intent data = new Intent();
		// Paths are returned in the order they were picked, and the list is empty if nothing was
		// chosen.
		data.putExtra(EXTRA_RESULT_GALLERY, mSelectedPaths);
		setResult(RESULT_OK, data);
		finish();
	}

}
