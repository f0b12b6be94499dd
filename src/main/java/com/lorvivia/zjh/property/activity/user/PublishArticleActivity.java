/*
 * Lets the user write an article, attach photos and pick one category, then posts all of it as a
 * form to the group article URL. The chosen category comes back from SelectCategoryActivity and is
 * kept only as the tag of the tags MapView, which both validate and the send handler read. Camera
 * and gallery results reach the PhotoSelectView through onActivityResult. The send button submits
 * with request code 0, and httpCallbackOnUiThread closes the screen with RESULT_OK when the error
 * code is 0. The title back arrow and the system back key both go through showExitConfirmDialog.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.MapView;
import com.lorvivia.zjh.property.views.PhotoSelectView;
import com.lorvivia.zjh.property.views.dialog.ISimpleDialogListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表文章
 * 
 */
public class PublishArticleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the selected category twice: the CategoryVo object as its tag and the category name as
     * its shown value.
     */
    private MapView mMapViewTags;
    /**
     * Request code that onActivityResult matches to route the SelectCategoryActivity result,
     * beside the two PhotoSelectView codes.
     */
    public static final int REQ_CODE_CATEGORY = 220;
    private PhotoSelectView mPSView;
    private EditText mArticleContentTv;

    @Override
    protected int getContentRes() {
        return R.layout.activity_public_article;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // One listener serves both title buttons and tells them apart by view id: ib_back is the
        // left arrow and tv_right is the send button.
        mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal,
                R.string.send, R.string.public_, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.ib_back:
                                // The back arrow uses the same discard check as the system back
                                // key, so an unsaved draft is never dropped without asking.
                                showExitConfirmDialog();
                                break;
                            case R.id.tv_right:
                                // validate shows its own toast when it fails, so nothing else is
                                // needed on that path.
                                if (validate()) {
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    // Trimmed the same way as in validate, so text made only of
                                    // spaces never gets this far.
                                    String content = mArticleContentTv.getText().toString()
                                            .trim();
                                    params.put("content", content);
                                    // The cast holds because validate has just checked that the
                                    // tag is a CategoryVo, but categoryID can still be null, so it
                                    // is checked before being sent.
                                    SelectCategoryActivity.CategoryVo vo = (SelectCategoryActivity.CategoryVo) mMapViewTags.getTag();
                                    if (vo != null && vo.categoryID != null) {
                                        params.put("categoryID", vo.categoryID);
                                    }
                                    // userID and villageID are added only when login info exists,
                                    // and each is skipped when null.
                                    LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance()
                                            .getLoginInfo();
                                    if (loginInfo != null) {
                                        if (loginInfo.userID != null) {
                                            params.put("userID", loginInfo.userID);
                                        }
                                        // Only the first village of the logged-in user is sent;
                                        // for example, a user with villages A and B posts under
                                        // A's villageID.
                                        if (loginInfo.getVillage() != null && loginInfo.getVillage().size() > 0
                                                && loginInfo.getVillage().get(0).getVillageID() != null) {
                                            params.put("villageID", loginInfo.getVillage().get(0)
                                                    .getVillageID());
                                        }
                                    }
                                    // imageNums is the number of paths, and a null or empty list
                                    // gives 0. The list itself goes out as the "image" entry
                                    // either way.
                                    List<String> paths = mPSView.getImagePathList();
                                    if (paths != null && paths.size() > 0) {
                                        params.put("imageNums", paths.size());
                                    } else {
                                        params.put("imageNums", 0);
                                    }
                                    AbstractMap.SimpleEntry<String, List<String>> image = new AbstractMap.SimpleEntry<String, List<String>>(
                                            "image", paths);
                                    // Shown before the request starts and dismissed in the case 0
                                    // branch of httpCallbackOnUiThread.
                                    showSubmitDialog(R.string.submiting);
                                    // Request code 0 ties the reply to case 0 in
                                    // httpCallbackOnUiThread; this activity is passed as the
                                    // callback.
                                    mAsyncHttpClient
                                            .submitForm(0,
                                                    Constants.URL.GROUP_ARTICLE,
                                                    image, params,
                                                    PublishArticleActivity.this);
                                }
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tags view is clickable so that tapping it opens the category picker through onClick.
        mMapViewTags = (MapView) findViewById(R.id.mp_tags);
        mMapViewTags.setOnClickListener(this);
        mPSView = (PhotoSelectView) findViewById(R.id.photo_select_view);
        mArticleContentTv = (EditText) findViewById(R.id.article_content_tv);
    }

    /**
     * Checks the rules in order and reports only the first one that fails: non-empty trimmed
     * content first, then a CategoryVo tag. For example, "   " with a category selected shows the
     * empty-content toast and returns false.
     */
    private boolean validate() {
        boolean pass = false;
        String content = mArticleContentTv.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(PublishArticleActivity.this, R.string.content_not_allow_empty, Toast.LENGTH_LONG);
        } else {
            Object tag = mMapViewTags.getTag();
            if (tag != null && tag instanceof SelectCategoryActivity.CategoryVo) {
                pass = true;
            } else {
                ToastUtils.show(PublishArticleActivity.this, R.string.please_select_tags, Toast.LENGTH_LONG);
            }
        }
        return pass;
    }

    /**
     * Closes at once when the trimmed text is empty and no photo has been added; otherwise it asks
     * first. The negative button does nothing, which keeps the user on the page.
     */
    private void showExitConfirmDialog() {
        String contents = mArticleContentTv.getText().toString().trim();
        List<String> paths = mPSView.getImagePathList();
        if (TextUtils.isEmpty(contents) && paths.size() <= 0) {
            finish();
        } else {
            showConfirmDialog(getString(R.string.notice), getString(R.string.give_up_edit),
                    new ISimpleDialogListener() {

                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClicked(int requestCode) {
                        }
                    });
        }
    }

    @Override
    public void httpCallbackOnUiThread(int reqCode, String url, String data) {
        switch (reqCode) {
            case 0:
                dismissSubmitDialog();
                // Error code 0 means success. Any other code shows the server message and leaves
                // the screen open, so the user can send again.
                int errorCode = parseErrorCode(data);
                if (errorCode == 0) {
                    // An empty intent with RESULT_OK only tells the caller that the post
                    // succeeded.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    PublishArticleActivity.this.finish();
                } else {
                    ToastUtils.show(PublishArticleActivity.this, parseMsg(data), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mp_tags:
                Intent intent = new Intent(this, SelectCategoryActivity.class);
                // The chosen category arrives in the REQ_CODE_CATEGORY branch of onActivityResult.
                this.startActivityForResult(intent, REQ_CODE_CATEGORY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_CATEGORY:
                // A cancel, or a result without data, leaves any earlier choice unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    SelectCategoryActivity.CategoryVo vo = (SelectCategoryActivity.CategoryVo) data
                            .getSerializableExtra(SelectCategoryActivity.EXTRA_RESULT_CATEGORY);
                    if (vo != null) {
                        // Tag and shown name are set together, so what the user sees always
                        // matches what validate and the send handler read.
                        mMapViewTags.setTag(vo);
                        mMapViewTags.setValue(vo.name);
                    }
                }
                break;
            // image captured by the camera
            case PhotoSelectView.TAKE_PICTURE: {
                if (resultCode == RESULT_OK) {
                    // The camera writes to the path from getCapturePath, so only that path is
                    // added; the result intent is not read.
                    mPSView.addFile(mPSView.getCapturePath());
                }
                break;
            }
            // images picked from the gallery
            case PhotoSelectView.SELECT_GALLERY: {
                if (resultCode == RESULT_OK && data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> imagePaths = (ArrayList<String>) data
                            .getSerializableExtra(MultiSelectImageActivity.EXTRA_RESULT_GALLERY);
                    if (imagePaths != null) {
                        for (String path : imagePaths) {
                            mPSView.addFile(path);
                        }
                    }
                }
                break;
            }
            default:
                // Any other request code is passed on to BaseActivity.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with the discard check.
        showExitConfirmDialog();
    }
}
