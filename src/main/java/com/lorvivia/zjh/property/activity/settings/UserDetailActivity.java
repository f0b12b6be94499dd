/*
 * Shows the logged-in user's profile from the application-wide login info and lets the user change
 * the avatar, nickname, sex, signature and tags through child activities and dialogs. It uploads
 * the pending changes as a multipart form. Edits are buffered in fields: a non-null nickname, sex,
 * sign or tags, or a String tag on the avatar view, marks that item as changed. The title's right
 * button submits with request code 0, and httpCallbackOnUiThread merges the returned user data
 * into the login bean captured in onCreate, stores it back on the application and finishes with
 * RESULT_OK. Both back paths go through confirm2Exit, which asks before discarding unsent edits.
 */
package com.lorvivia.zjh.property.activity.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.BitmapUtils;
import com.lorvivia.zjh.property.utils.Constants;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ScreenUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.MapView;
import com.lorvivia.zjh.property.views.dialog.CustomListDialogFragment;
import com.lorvivia.zjh.property.views.dialog.ICustomDialogListener;
import com.lorvivia.zjh.property.views.dialog.ISimpleDialogListener;
import com.lorvivia.zjh.property.views.dialog.SelectDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：个人资料
 */
public class UserDetailActivity extends BaseActivity {
    public static final String ARG_USER_ID = "uid";
    public static final String MOFIDY_USERINFO_RESULT = "modifyresult";

    public static final int USER_FLAG_OWN = 1;
    public static final int USER_FLAG_FRIEND = 2;
    public static final int USER_FLAG_STRANGER = 3;


    /**
     * Request codes matched in onActivityResult. They must stay distinct from each other,
     * including TAKE_PICTURE, SELECT_GALLERY (0x10 = 16) and CROP_PICTURE (0x11 = 17).
     */
    public static final int REQUEST_PORTRAIT = 1;
    public static final int REQUEST_NICKNAME = 2;
    public static final int REQUEST_CELLPHONE = 3;
    public static final int REQUEST_SEX = 4;
    public static final int REQUEST_SIGN = 5;
    public static final int REQUEST_TAGS = 6;
    public static final int REQUEST_ADDRESS = 7;

    public static final int REQUEST_REALNAME = 8;
    public static final int TAKE_PICTURE = 9;
    public static final int SELECT_GALLERY = 0x10;
    public static final int CROP_PICTURE = 0x11;
    public static final String IMAGE_FILE_LOCATION = "file:///sdcard/zjh_property/images/temp_portrait.jpg";



    /**
     * The tag of this view holds the local path of a newly chosen avatar. A String tag means a
     * portrait change is pending, and it is copied into imageList on submit or exit.
     */
    private ImageView headicon;
    private LinearLayout portrait;
    private MapView mNicknameMv;//昵称
    private MapView mCellphoneMv;//手机号
    private MapView mSexMv;//性别
    private MapView mSignMv;//签名
    private MapView mTagsMv;//兴趣
    private MapView mChangePsw;//修改密码

    private MapView mInviteCode; // 邀请码

    /**
     * These stay null until the user edits the matching item. Null means unchanged, and that key
     * is left out of the upload.
     */
    private String nickname;
    private String sex;
    private String sign;
    private String tags;
    /**
     * Raw JSON-array tag string. It starts from loginInfo.tags, is replaced by TagActivity's
     * result, and is what gets uploaded and handed back to TagActivity.
     */
    private String tagArray = "";
    /**
     * Server code for the chosen sex: "GG" for the first dialog option (male) and "MM" for the
     * second.
     */
    private String sexStr = "";
    /**
     * Local file paths sent as the "image" part. Only the avatar path is ever added, and a
     * contains check prevents duplicates.
     */
    private List<String> imageList = new ArrayList<String>();
    private String female;
    private String male;
    /**
     * File the camera is told to write to. It is set just before the capture intent and read back
     * when the TAKE_PICTURE result arrives.
     */
    private String mCapturePath;
    private LoginJsonBean loginInfo;
    /**
     * Captured after initData. setLoginBean updates it in place and saves it back to the
     * application.
     */
    private LoginJsonBean mOldLoginJsonBean;

    @Override
    protected int getContentRes() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // Left back arrow and right upload button share one listener that is routed by view id.
        mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal,
                R.string.upload, R.string.personal_center,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ib_back:
                                confirm2Exit();
                                break;
                            case R.id.tv_right:
                                // 做修改
                                if (!NetworkUtils.isNetworkConnected(UserDetailActivity.this)) {
                                    ToastUtils.show(UserDetailActivity.this, R.string.network_error, Toast.LENGTH_LONG);
                                    return;
                                }
                                // The entry wraps the imageList reference itself, so the portrait
                                // path added a few lines below is still included when submitForm
                                // reads it.
                                AbstractMap.SimpleEntry<String, List<String>> image = new AbstractMap.SimpleEntry<String, List<String>>("image", imageList);
                                Map<String, Object> param = new HashMap<String, Object>();
                                // The user id is read from the application at click time and is
                                // omitted when no one is logged in.
                                LoginJsonBean currentLogin = ZJHPropertyApplication.getInstance().getLoginInfo();
                                if (currentLogin != null && currentLogin.userID != null) {
                                    param.put("userID", currentLogin.userID);
                                }
                                Object portraitTag = headicon.getTag();
                                // The contains check stops the same path from being added twice,
                                // for example after confirm2Exit already added it or after a
                                // failed upload is retried.
                                if (portraitTag != null && portraitTag instanceof String && !imageList.contains(portraitTag)) {
                                    imageList.add(portraitTag.toString());
                                }
                                if (nickname != null) {
                                    param.put("nickname", nickname);
                                }
                                // The server gets the code in sexStr, not the localized display
                                // text held in sex.
                                if (sex != null && sexStr != null) {
                                    param.put("sex", sexStr);
                                }
                                if (sign != null) {
                                    param.put("sign", sign);
                                }
                                // A non-null tags triggers the upload, but the value sent is the
                                // raw JSON string in tagArray, not the space-joined text shown on
                                // screen.
                                if (tags != null) {
                                    param.put("tags", tagArray);
                                }
                                // imageNums tells the server how many image parts to expect: 1
                                // after an avatar change, otherwise 0.
                                if (imageList != null && imageList.size() > 0) {
                                    param.put("imageNums", imageList.size());
                                } else {
                                    param.put("imageNums", 0);
                                }
                                // Request code 0 routes the response to case 0 of
                                // httpCallbackOnUiThread, which is also where the loading dialog
                                // is dismissed.
                                mAsyncHttpClient.submitForm(0, Constants.URL.UPLOAD_USERINFO, image, param, UserDetailActivity.this);
                                showLoadingDialog();
                                break;
                        }
                    }
                });
    }

    /**
     * Folds a pending avatar into imageList first, so an avatar-only change counts as unsaved.
     * With nothing edited it finishes at once. Otherwise the positive button discards the edits by
     * finishing, and the negative button keeps the screen open.
     */
    private void confirm2Exit() {
        Object portraitTag = headicon.getTag();
        if (portraitTag != null && portraitTag instanceof String && !imageList.contains(portraitTag)) {
            imageList.add(portraitTag.toString());
        }

        if (nickname == null && sex == null && sign == null && tags == null && imageList.size() == 0) {
            finish();
        } else {
            showConfirmDialog(getString(R.string.notice), getString(R.string.change_not_upload),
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

    /**
     * initView must run before initData, because initData writes into the MapViews that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        mOldLoginJsonBean = ZJHPropertyApplication.getInstance().getLoginInfo();
    }

    protected void initView() {
        // 头像
        headicon = (ImageView) findViewById(R.id.iv_head_image);
        portrait = (LinearLayout) findViewById(R.id.ll_head_image);
        mNicknameMv = (MapView) findViewById(R.id.mv_nickname);
        mCellphoneMv = (MapView) findViewById(R.id.mv_cellphone);
        mSexMv = (MapView) findViewById(R.id.mv_sex);
        mSignMv = (MapView) findViewById(R.id.mv_sign);
        mTagsMv = (MapView) findViewById(R.id.mv_tags);
        mChangePsw = (MapView) findViewById(R.id.mv_change_password);
        mInviteCode = (MapView) findViewById(R.id.mv_invite_code);

        //绑定事件
        portrait.setOnClickListener(listener);
        // The cellphone and invite-code rows get no listener, so they are display-only.
        mNicknameMv.setOnClickListener(listener);
        mSexMv.setOnClickListener(listener);
        mSignMv.setOnClickListener(listener);
        mTagsMv.setOnClickListener(listener);
        mChangePsw.setOnClickListener(listener);
    }

    /**
     * A single handler is shared by all editable rows. The intent field is reused for the
     * nickname, signature and tag screens.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        Intent intent;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_image:
                    showSelectPhoto();
                    break;
                case R.id.mv_nickname:
                    // 昵称
                    String name = mNicknameMv.getValue().toString().trim();
                    intent = new Intent(UserDetailActivity.this, ModifyActivity.class);
                    if (name != null) {
                        intent.putExtra("modify", name);
                    }
                    startActivityForResult(intent, REQUEST_NICKNAME);
                    break;
                case R.id.mv_change_password:
                    /** 修改密码 */
                    Intent passwordIntent = new Intent(UserDetailActivity.this, ModifyPasswordActivity.class);
                    startActivity(passwordIntent);
                    break;
                case R.id.mv_sex:
                    // 性别
                    String[] sexs = new String[]{male, female};
                    CustomListDialogFragment.show(UserDetailActivity.this, getString(R.string.sex), sexs,
                            new ICustomDialogListener() {
                                @Override
                                public void onListItemSelected(String value, int number) {
                                    switch (number) {
                                        case 0:
                                            mSexMv.setValue(value);
                                            sex = value;
                                            sexStr = "GG";
                                            break;
                                        case 1:
                                            mSexMv.setValue(value);
                                            sex = value;
                                            sexStr = "MM";
                                            break;
                                    }
                                }
                            });
                    break;
                case R.id.mv_sign:
                    // 个性签名
                    String signInfo = mSignMv.getValue().toString().trim();
                    intent = new Intent(UserDetailActivity.this, ModifyActivity.class);
                    if (signInfo != null) {
                        intent.putExtra("modify", signInfo);
                    }
                    startActivityForResult(intent, REQUEST_SIGN);
                    break;
                case R.id.mv_tags:
                    // 标签选择
                     intent = new Intent(UserDetailActivity.this, TagActivity.class);
                    intent.putExtra(TagActivity.EXTRA_SELECTED_TAGS, tagArray);
                    startActivityForResult(intent, REQUEST_TAGS);
                    break;
            }
        }
    };

    //初始化数据
    protected void initData() {
        // Loaded first because the sex row here and the sex dialog both use these strings.
        male = getResources().getString(R.string.male);
        female = getResources().getString(R.string.female);
        loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
        if (loginInfo != null) {
            // Tags are stored as a JSON array string. tagArray keeps the raw form, while the row
            // shows the joined text.
            if (loginInfo.tags != null && !loginInfo.tags.equals("")) {
                StringJsonTags2String(loginInfo.tags);
                tagArray = loginInfo.tags;
                mTagsMv.setValue(StringJsonTags2String(loginInfo.tags));// 标签
            }
            if (loginInfo.userPhoto != null) {
                showImage(loginInfo.userPhoto, headicon, R.drawable.default_headicon, R.drawable.default_headicon, R.drawable.default_headicon);
            }
            if (loginInfo.nickname != null) {
                mNicknameMv.setValue(loginInfo.nickname);
            }
            if (loginInfo.account != null) {
                mCellphoneMv.setValue(loginInfo.account);
            }
            // Example: "GG" shows the male text and "MM" the female text; any other non-null value
            // shows an empty string.
            if (loginInfo.sex != null) {
                if (loginInfo.sex.equals("GG")) {
                    mSexMv.setValue(male);
                } else if (loginInfo.sex.equals("MM")) {
                    mSexMv.setValue(female);
                } else {
                    mSexMv.setValue("");
                }
            }
            if (loginInfo.sign != null) {
                mSignMv.setValue(loginInfo.sign);
            }

            // 邀请码
            if (!TextUtils.isEmpty(loginInfo.getInvite_code())) {
                mInviteCode.setValue(loginInfo.getInvite_code());
                mInviteCode.adjustInviteChange();
            }
        }
    }

    /**
     * Parses a JSON array and appends each element followed by a space, so ["a","b"] becomes "a b
     * " with a trailing space. If parsing fails, or the input is not an array, the stack trace is
     * printed and whatever was built so far is returned, often "".
     */
    private String StringJsonTags2String(String str) {
        String tagStr = "";
        try {
            JsonArray arr = mJsonParser.parse(str).getAsJsonArray();
            for (int i = 0; i < arr.size(); i++) {
                tagStr = tagStr + arr.get(i).getAsString() + " ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagStr;
    }

    @Override
    public void httpCallbackOnUiThread(int reqCode, String url, String data) {
        switch (reqCode) {
            case 0:
                // 0 means success. On any other code the server message is shown and the dialog
                // dismissed, and the screen stays open so the edits can be sent again.
                int resp = parseErrorCode(data);
                if (resp == 0) {
                    ToastUtils.show(UserDetailActivity.this, R.string.upload_userinfo_ok, Toast.LENGTH_LONG);
                    try {
                        // "data" may be an object or an array; for an array only the first element
                        // is used, and an empty array leaves the stored login unchanged. On a
                        // parse error only the dialog is dismissed here, since setLoginBean
                        // normally does it.
                        JsonElement joData = mJsonParser.parse(data).getAsJsonObject().get("data");
                        // "data" may be an object or an array of user info
                        if (joData.isJsonObject()) {
                            LoginJsonBean updatedInfo = mGson.fromJson(joData, LoginJsonBean.class);
                            setLoginBean(updatedInfo);
                        } else if (joData.isJsonArray()) {
                            List<LoginJsonBean> loginBeans = mGson.fromJson(joData, new TypeToken<List<LoginJsonBean>>() {
                            }.getType());
                            if (loginBeans != null && loginBeans.size() > 0) {
                                setLoginBean(loginBeans.get(0));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                    }
                    // Reached on every success code, even when the response data could not be
                    // parsed, because the upload itself was accepted.
                    setResult(RESULT_OK);
                    finish();

                } else {
                    ToastUtils.show(UserDetailActivity.this, parseMsg(data), Toast.LENGTH_LONG);
                    dismissLoadingDialog();
                }
                break;
        }
    }

    /**
     * 设置个人信息
     *
     * @param bean
     */
    private void setLoginBean(LoginJsonBean bean) {
        // Merges the server bean into the saved one: only non-null fields overwrite, so a response
        // carrying just a new nickname leaves token, photo and the rest unchanged. Fields outside
        // this list, such as userID, are never copied.
        if (bean.account != null) {
            mOldLoginJsonBean.setAccount(bean.getAccount());
        }
        if (bean.getNickname() != null) {
            mOldLoginJsonBean.setNickname(bean.getNickname());
        }

        if (bean.getToken() != null) {
            mOldLoginJsonBean.setToken(bean.getToken());
        }
        if (bean.getSex() != null) {
            mOldLoginJsonBean.setSex(bean.getSex());
        }
        if (bean.getUserPhoto() != null) {
            mOldLoginJsonBean.setUserPhoto(bean.getUserPhoto());
        }
        if (bean.sign != null) {
            mOldLoginJsonBean.setSign(bean.getSign());
        }
        if (bean.getTags() != null) {
            mOldLoginJsonBean.setTags(bean.getTags());
        }
        ZJHPropertyApplication.getInstance().setLoginInfo(mOldLoginJsonBean);
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Text results are read under the key "resault". A null data, as when the child screen
        // returns without a result, leaves that field and its row unchanged.
        switch (requestCode) {
            case REQUEST_NICKNAME:
                if (data != null) {
                    nickname = data.getExtras().getString("resault");
                    mNicknameMv.setValue(nickname);
                }
                break;
            case REQUEST_SIGN:
                if (data != null) {
                    sign = data.getExtras().getString("resault");
                    mSignMv.setValue(sign);
                }
                break;
            case REQUEST_TAGS:
                if (data != null) {
                    // The result is a JSON array string. It is kept raw in tagArray for upload and
                    // shown as joined text.
                    tags = data.getExtras().getString("resault");
                    mTagsMv.setValue(StringJsonTags2String(tags));
                    tagArray = tags;
                }
                break;
            case TAKE_PICTURE:
                // The camera wrote to mCapturePath. That file is handed to the crop screen, whose
                // output lands in IMAGE_FILE_LOCATION and returns as CROP_PICTURE.
                if (resultCode == RESULT_OK) {
                    cropImageUri(Uri.fromFile(new File(mCapturePath)), CROP_PICTURE);
                }
                break;
            case SELECT_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The preview is decoded from the crop output path. The tag, which is what
                    // gets uploaded, is the path SelectImageActivity returned under "pic".
                    headicon.setImageBitmap(BitmapUtils.getCompressedImage(
                            ImageDownloader.Scheme.FILE.crop(IMAGE_FILE_LOCATION),
                            ScreenUtils.getScreenWidth(this),
                            ScreenUtils.getScreenHeight(this), 200));
                    String picpath = data.getStringExtra("pic");
                    headicon.setTag(picpath);
                }
                break;
            case CROP_PICTURE:
                if (resultCode == RESULT_OK) {
                    headicon.setImageBitmap(BitmapUtils.getCompressedImage(
                            ImageDownloader.Scheme.FILE.crop(IMAGE_FILE_LOCATION), ScreenUtils
                                    .getScreenWidth(this), ScreenUtils
                                    .getScreenHeight(this), 200));
                    // The tag is the plain path of the crop output, so that file is what the
                    // upload sends.
                    headicon.setTag(ImageDownloader.Scheme.FILE.crop(IMAGE_FILE_LOCATION));
                }
                break;
        }
    }

    /**
     * 裁剪图片uri
     */
    public void cropImageUri(Uri uri, int requestCode) {
        // Requests a square 1:1 crop scaled to 320x320. With return-data false the JPEG is written
        // to IMAGE_FILE_LOCATION instead of being returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320); // 输出图片大小
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true); // 无论相机放大多少，都固定选中区域为裁剪框的大小。
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);// true:不返回uri，false：返回uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(IMAGE_FILE_LOCATION));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 头像识别会启动人脸识别
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 选择相机还是图库
     */
    public void showSelectPhoto() {
        // Offers two items: index 0 takes a photo and index 1 picks from the gallery. The dialog
        // is dismissed before either launch.
        final SelectDialog psd = new SelectDialog(this);
        List<String> dataList = new ArrayList<String>();
        dataList.add(getResources().getString(R.string.take_photo));
        dataList.add(getResources().getString(R.string.select_from_gallery));
        psd.setItems(dataList);
        psd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:// 相机拍照
                        psd.dismiss();
                        // 判断是否挂载了SD卡
                        String state = Environment.getExternalStorageState();
                        // The camera is launched only when external storage is mounted, since the
                        // photo is written there. Otherwise a toast asks the user to check the SD
                        // card.
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            File dir = new File(Constants.FILE.CAPTURE_IMAGE_DIR);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // A timestamped name such as "IMG_<millis>.jpg" keeps each capture in
                            // its own file inside CAPTURE_IMAGE_DIR.
                            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
                            // 拍照的图片路径
                            mCapturePath = dir + "/" + fileName;
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(mCapturePath)));
                            intent.putExtra("android.intent.extra.videoQuality", 1);
                            startActivityForResult(intent, TAKE_PICTURE);
                        } else {
                            ToastUtils.show(UserDetailActivity.this, R.string.please_confirm_sdcard);
                        }
                        break;
                    case 1:// 从图库选择
                        psd.dismiss();
                        Intent intent = new Intent(UserDetailActivity.this,
                                SelectImageActivity.class);
                        startActivityForResult(intent, SELECT_GALLERY);
                        break;
                }
            }
        });
        psd.show();
    }

    @Override
    public void onBackPressed() {
        confirm2Exit();
    }

}
