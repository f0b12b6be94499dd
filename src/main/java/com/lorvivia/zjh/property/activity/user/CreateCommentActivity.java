/*
 * Collects a comment's text and optional images for an article, posts them as a multipart form,
 * and hands the new comment back to the caller. The title bar's right button validates the text
 * and fills the shared mCommentsParams map from the intent extras and login info. It then submits
 * through mAsyncHttpClient under HTTP_REQ_CREATE_COMMENT. The reply arrives in
 * httpCallbackOnUiThread, which builds a CommentVo from the same extras and text and sets it as
 * the RESULT_OK result. Camera and gallery results come back through onActivityResult into the
 * PhotoSelectView, whose path list is read at submit time.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.beans.CommentVo;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.KeyboardUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.PhotoSelectView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateCommentActivity extends BaseActivity {

	/**
	 * Extras supplied by the caller: the article id and an optional reply target (user id and
	 * nickname); a missing id reads as 0.
	 */
	public static final String EXTRA_ARTICLE_ID = "extra_article_id";
	public static final String EXTRA_TO_USER_ID = "extra_to_user_id";
	public static final String EXTRA_TO_NICK_NAME = "extra_to_nick_name";

	/**
	 * Result key under which a CommentVo is returned after a successful post.
	 */
	public static final String EXTRA_COMMENT_RESULT = "extra_comment_result";

	private EditText mCommentsEt;
	private PhotoSelectView mPSView;
	/**
	 * Form fields kept across submit attempts; each retry overwrites the same keys, because the
	 * intent extras it reads from don't change.
	 */
	private Map<String, Object> mCommentsParams = new HashMap<String, Object>();

	/**
	 * Request code matched in httpCallbackOnUiThread to recognise the comment reply.
	 */
	public static final int HTTP_REQ_CREATE_COMMENT = 0;

	@Override
	protected int getContentRes() {
		return R.layout.activity_comment;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftImageRightButtonTitle(
				R.drawable.btn_return_arrow_normal, R.string.confirm_done,
				R.string.comments, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ib_back:
							finish();
							break;
						case R.id.tv_right:
							// An empty or whitespace-only comment stops here, before any field is
							// filled or any request is sent.
							if (validate()) {
								long articleID = getIntent().getLongExtra(
										EXTRA_ARTICLE_ID, 0);
								mCommentsParams.put("articleID", articleID);

								LoginJsonBean loginInfo = ZJHPropertyApplication
										.getInstance().getLoginInfo();
								if (loginInfo != null) {
									mCommentsParams.put("userID",
											loginInfo.userID);
								}
								mCommentsParams.put("content", mCommentsEt
										.getText().toString().trim());

								long toUserID = getIntent().getLongExtra(
										EXTRA_TO_USER_ID, 0);
								// Only a positive target id is sent, so a plain comment, where the
								// extra is absent and reads 0, carries no touserID field.
								if (toUserID > 0) {
									mCommentsParams.put("touserID", toUserID);
								}
								String toNickname = getIntent().getStringExtra(
										EXTRA_TO_NICK_NAME);
								if (!TextUtils.isEmpty(toNickname)) {
									mCommentsParams.put("toNickname",
											toNickname);
								}

								final List<String> paths = mPSView
										.getImagePathList();
								// imageNums reports how many files accompany the form: three
								// picked photos give 3, and a null or empty list gives 0.
								if (paths != null && paths.size() > 0) {
									mCommentsParams.put("imageNums",
											paths.size());
								} else {
									mCommentsParams.put("imageNums", 0);
								}

								// All paths go as one entry under the field name "image"; the list
								// may be null or empty when nothing was picked.
								AbstractMap.SimpleEntry<String, List<String>> image = new AbstractMap.SimpleEntry<String, List<String>>(
										"image", paths);

								// The progress dialog stays up until httpCallbackOnUiThread
								// dismisses it.
								showSubmitDialog(R.string.submiting);
								mAsyncHttpClient
										.submitForm(
												HTTP_REQ_CREATE_COMMENT,
												Constants.URL.GROUP_ARTICLE_COMMENT,
												image, mCommentsParams,
												CreateCommentActivity.this);
							}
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
		mCommentsEt = (EditText) findViewById(R.id.comments_et);
		mPSView = (PhotoSelectView) findViewById(R.id.photo_select_view);

		// Opens the soft keyboard on the comment box 500 ms after creation rather than
		// immediately.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				KeyboardUtils.showKeyboard(CreateCommentActivity.this,
						mCommentsEt);
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		KeyboardUtils.hideKeyboard(this, mCommentsEt);
	}

	@Override
	public void httpCallbackOnUiThread(int reqCode, String url, String data) {
		switch (reqCode) {
		case HTTP_REQ_CREATE_COMMENT:
			dismissSubmitDialog();
			// On a nonzero error code the server message is shown and the screen stays open, so
			// the user can submit again.
			if (parseErrorCode(data) != 0) {
				ToastUtils.show(this, parseMsg(data), Toast.LENGTH_LONG);
			} else {
				ToastUtils.show(this, R.string.comment_success,
						Toast.LENGTH_LONG);
				// The returned comment is assembled locally from the intent extras, the trimmed
				// text and the device clock in milliseconds, not parsed from the server reply.
				CommentVo commentVo = new CommentVo();
				Intent intent = getIntent();
				commentVo.articleID = intent.getLongExtra(EXTRA_ARTICLE_ID, 0);
				commentVo.content = mCommentsEt.getText().toString().trim();
				commentVo.createTime = System.currentTimeMillis();
				LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance()
						.getLoginInfo();
				if (loginInfo != null) {
					commentVo.nickname = loginInfo.nickname;
					commentVo.userID = loginInfo.userID;
				}
				commentVo.toNickname = intent
						.getStringExtra(EXTRA_TO_NICK_NAME);
				commentVo.touserID = intent.getLongExtra(EXTRA_TO_USER_ID, 0);
				Intent result = new Intent();
				result.putExtra(EXTRA_COMMENT_RESULT, commentVo);
				setResult(RESULT_OK, result);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false and shows a toast when the trimmed text is empty; for example "   " fails and
	 * "ok" passes.
	 */
	private boolean validate() {
		boolean pass = true;
		String comment = mCommentsEt.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			pass = false;
			ToastUtils.show(this, R.string.comment_not_allow_empty,
					Toast.LENGTH_LONG);
		}
		return pass;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// photo taken with the camera
		case PhotoSelectView.TAKE_PICTURE:
			// The camera writes to the view's capture path, so on success that same path is added
			// as a file.
			if (resultCode == RESULT_OK) {
				mPSView.addFile(mPSView.getCapturePath());
			}
			break;
		// pictures picked from the gallery
		case PhotoSelectView.SELECT_GALLERY:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The gallery returns an ArrayList of path strings, which are added in order;
					// null data or a missing list adds nothing.
					@SuppressWarnings("unchecked")
					ArrayList<String> imagePaths = (ArrayList<String>) data
							.getSerializableExtra(MultiSelectImageActivity.EXTRA_RESULT_GALLERY);
					if (imagePaths != null) {
						for (String path : imagePaths) {
							mPSView.addFile(path);
						}
					}
				}
			}
			break;
		default:
			// Request codes not owned by PhotoSelectView go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
