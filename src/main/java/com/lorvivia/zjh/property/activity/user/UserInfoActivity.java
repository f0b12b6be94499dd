/*
 * Shows a user's profile. It reads userID from the intent, requests the user API with it, takes
 * the first element of the returned data array, and fills in the avatar, name, address, signature,
 * tags and sex icon. The views are found in initView before initData sends the request, and the
 * reply arrives in httpCallbackOnUiThread, which passes the parsed user to setUserInfo.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.beans.BaseColumn;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.RoundImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户基本信息页面
 * 
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Request code that ties the user request to its branch in httpCallbackOnUiThread.
     */
    public static final int REQUEST_USER_INFO = 1;
    private RoundImageView headView;
    private TextView userName, address, sign, tags;
    private ImageView sex;
    /**
     * Replaced by the parsed response list.
     */
    private List<UserInfo> userList = new ArrayList<UserInfo>();

    @Override
    protected int getContentRes() {
        return R.layout.activity_user_info;

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.personal_center);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        headView = (RoundImageView) findViewById(R.id.rv_userinfo_head_image);
        userName = (TextView) findViewById(R.id.tv_userinfo_name);
        address = (TextView) findViewById(R.id.tv_userinfo_address);
        sign = (TextView) findViewById(R.id.tv_userinfo_personal_tag);
        tags = (TextView) findViewById(R.id.tv_userinfo_tags);
        sex = (ImageView) findViewById(R.id.iv_userinfo_sex);
    }

    private void initData() {
        // A missing extra reads as 0, which fails the > 0 check, so no request is sent and the
        // page stays blank.
        Long userID = getIntent().getLongExtra("userID", 0L);
        if (userID > 0 && userID != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userID", userID);
            sendRequestByGet(REQUEST_USER_INFO, Constants.URL.API_USER, params, true);
            showLoadingDialog();
        }
    }

    /**
     * Only non-null fields overwrite the views, so the others keep their layout defaults. A null
     * nickname falls back to the fixed anonymous-user text, and the photo value goes to
     * ImageLoaderUtils as it is.
     */
    private void setUserInfo(UserInfo userInfo) {
        ImageLoaderUtils.showRoundUserImage(userInfo.userPhoto, headView);
        if (userInfo.nickname != null) {
            userName.setText(userInfo.nickname);
        } else {
            userName.setText("匿名用户");
        }
        if (userInfo.villageAddress != null) {
            address.setText(userInfo.villageAddress);
        }
        if (userInfo.sign != null) {
            sign.setText(userInfo.sign);
        }
        if (userInfo.tags != null) {
            tags.setText(StringJsonTags2String(userInfo.tags));
        }
        if (userInfo.sex != null) {
            // Only the exact value "MM" gives the female icon. Any other non-null value gives the
            // male icon, and null leaves the icon unchanged.
            if (userInfo.sex.equals("MM")) {
                sex.setImageResource(R.drawable.female);
            } else {
                sex.setImageResource(R.drawable.male);
            }
        }
    }

    /**
     * Parses tags as a JSON array and joins each element with a trailing space; for example,
     * ["a","b"] becomes "a b ". Null or empty input gives "". A parse error is caught and logged,
     * and the text built so far is returned.
     */
    private String StringJsonTags2String(String str) {
        String tagStr = "";
        try {
            if (!TextUtils.isEmpty(str)) {
                JsonArray arr = mJsonParser.parse(str).getAsJsonArray();
                for (int i = 0; i < arr.size(); i++) {
                    tagStr = tagStr + arr.get(i).getAsString() + " ";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagStr;
    }

    /**
     * Gson fills the fields by matching JSON keys to these field names.
     */
    public class UserInfo extends BaseColumn {
        public Long userID;
        public String account;
        public String password;
        public String truename;
        public String nickname;
        public String sex;
        public String userPhoto;
        public Long villageID;
        public String villageName;
        public String villageAddress;
        public Long loginTime;
        public String tags;
        public String sign;

        public Long getUserID() {
            return userID;
        }

        public void setUserID(Long userID) {
            this.userID = userID;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getTruename() {
            return truename;
        }

        public void setTruename(String truename) {
            this.truename = truename;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getUserPhoto() {
            return userPhoto;
        }

        public void setUserPhoto(String userPhoto) {
            this.userPhoto = userPhoto;
        }

        public Long getVillageID() {
            return villageID;
        }

        public void setVillageID(Long villageID) {
            this.villageID = villageID;
        }

        public String getVillageName() {
            return villageName;
        }

        public void setVillageName(String villageName) {
            this.villageName = villageName;
        }

        public String getVillageAddress() {
            return villageAddress;
        }

        public void setVillageAddress(String villageAddress) {
            this.villageAddress = villageAddress;
        }

        public Long getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(Long loginTime) {
            this.loginTime = loginTime;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

    }

    @Override
    public void httpCallbackOnUiThread(int reqCode, String url, String data) {
        // Dismissed before the switch, so any reply closes the loading dialog.
        dismissLoadingDialog();
        switch (reqCode) {
            case REQUEST_USER_INFO:
                int errorCode = parseErrorCode(data);
                if (errorCode == 0) {
                    try {
                        JsonObject joRetValue = mJsonParser.parse(data).getAsJsonObject();
                        // data is read as a list, and only its first user is shown.
                        JsonElement json = joRetValue.get("data");
                        userList = mGson.fromJson(json, new TypeToken<List<UserInfo>>() {
                        }.getType());
                        if (userList != null && userList.size() > 0) {
                            UserInfo userInfo = userList.get(0);
                            if (userInfo != null) {
                                setUserInfo(userInfo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.show(UserInfoActivity.this, parseMsg(data), Toast.LENGTH_LONG);
                }
                break;
        }
    }
}
