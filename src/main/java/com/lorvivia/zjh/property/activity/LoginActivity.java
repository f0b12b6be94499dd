/*
 * Login screen that validates the phone number and password, then runs two chained HTTP requests
 * behind one progress dialog. The version check runs first, and the login request runs only if
 * that response does not forbid login. Both responses arrive in httpCallbackOnUiThread, keyed by
 * request code, and every failure branch dismisses the dialog. On success the login info is stored
 * in the application object, an Easemob login starts on a worker and the main screen opens. The
 * last phone number used is saved in SPUtils and restored into the field on the next launch.
 */
package com.lorvivia.zjh.property.activity;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.user.ForgetPasswordActivity;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.async.LocalAsyncTask;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.UpdateJsonBean;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.utils.CommonTools;
import com.lorvivia.zjh.property.utils.MD5Utils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.ClearEditText;
import com.lorvivia.zjh.property.views.dialog.CustomUpdateDialogFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes are passed to sendRequestByPost and sendRequestByGet and matched again in
     * httpCallbackOnUiThread, so HTTP_REQ_LOGIN and HTTP_REQ_CHECK_UPDATE must stay distinct.
     */
    public static final int HTTP_REQ_LOGIN = 0;

    private ClearEditText mCellphone;// 输入的手机号
    private ClearEditText mPassword;// 输入的密码
    private LoginJsonBean mLoginInfo;
    private Button login;
    private TextView forgetPsw;// 忘记密码
    private TextView mServiceItem;

    /**
     * Set in login just before the request is sent, so it holds the digest of the last password
     * submitted.
     */
    private String encodePWD;// 加密后的密码

    public static final int HTTP_REQ_CHECK_UPDATE = 1;// 检查版本

    private Handler handler = new Handler();

    @Override
    protected int getContentRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        mCellphone = (ClearEditText) findViewById(R.id.et_cellphone);
        mPassword = (ClearEditText) findViewById(R.id.et_input_password);
        login = (Button) findViewById(R.id.btn_login);
        forgetPsw = (TextView) findViewById(R.id.tv_froget_password);
        mServiceItem = (TextView) findViewById(R.id.service_items);

        // Calling setText here re-enters onTextChanged, but the second pass sees text that already
        // equals its filtered form and stops, so it does not loop. Moving the selection keeps the
        // cursor after the last kept character; for example, typing "ab#" becomes "ab" with the
        // cursor at 2.
        mPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = mPassword.getText().toString();
                String filtered = stringFilter(text);
                if (!text.equals(filtered)) {
                    mPassword.setText(filtered);
                    mPassword.setSelection(filtered.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        login.setOnClickListener(this);
        forgetPsw.setOnClickListener(this);
        String text = getResources().getString(R.string.service_item_description);
        mServiceItem.setText(text);
        SpannableString ss = new SpannableString(mServiceItem.getText());

        // Every run of text inside 《 》 in the service-terms string becomes an underlined link that
        // opens WebBrowserActivity with the service-terms URL as extra_url.
        Pattern pattern = Pattern.compile("《[^》]+》");
        Matcher matcher = pattern.matcher(ss.toString());

        while (matcher.find()) {
            final String key = matcher.group();
            if (!"".equals(key)) {
                // The span range comes from the matched text's first index; for example, 《A》 found
                // at index 5 spans 5 to 8.
                int start = ss.toString().indexOf(key);
                int end = start + key.length();
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(LoginActivity.this, WebBrowserActivity.class);
                        String url = Constants.URL.SERVICE_ITEM;
                        intent.putExtra("extra_url", url);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.main_blue));// 设置超链接文字颜色
                        ds.setUnderlineText(true); // 设置超链接文字下划线显示
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The text is set again after each span is added so the view shows the spanned
                // copy, and the movement method makes the spans clickable.
                mServiceItem.setText(ss);
                mServiceItem.setMovementMethod(LinkMovementMethod.getInstance());// 此处不给其设置Movement Method，是不会触发点击事件的
            }
        }

    }

    /**
     * 过滤特殊字符
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9_]";
        // Removes every character that is not an ASCII letter, digit or underscore, so "a b-c_1"
        // becomes "abc_1".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    private void initData() {
        // Restores the number saved by the version-check callback on an earlier attempt; null or
        // empty leaves the field blank.
        String phoneNumber = SPUtils.getInstance().getString("last_input_mobile", null);
        if (!TextUtils.isEmpty(phoneNumber)) {
            mCellphone.setText(phoneNumber);
            mCellphone.setSelection(phoneNumber.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_back_login:// 返回按钮
                finish();
                break;
            case R.id.btn_login:// 登录按钮

                // Both fields are trimmed here for validation, and they are read and trimmed again
                // from the views when the login request is finally built.
                String cellphone = mCellphone.getText().toString().trim();
                String password = mPassword.getText().toString().trim();

                // The dialog stays up across both requests and is closed by whichever callback
                // branch ends the chain.
                if (validate(cellphone, password)) {
                    // 显示登录对话框
                    showSubmitDialog(R.string.isLogining);
                    checkUpdate();
                }
                break;
            case R.id.tv_froget_password:// 忘记密码按钮
            {
                // 跳转到忘记密码界面
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
            break;

        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // The version check sends the fixed app id, the platform string and this build's version
        // code from CommonTools.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", 2);
        params.put("pd", "android");
        params.put("vcode", CommonTools.getVersionCode(this));
        sendRequestByGet(HTTP_REQ_CHECK_UPDATE, Constants.URL.API_CHECKUPDATE, params, false);
    }

    /**
     * 验证合法性
     */
    private boolean validate(String cellphone, String pwd) {
        // Checks run in order and stop at the first failure, showing its toast. Only lower bounds
        // are enforced: a 10-digit phone fails the length check, a 3-character password fails the
        // last check, and a 12-digit phone passes.
        if (TextUtils.isEmpty(cellphone)) {
            // 手机号为空
            ToastUtils.show(this, R.string.please_input_cellphone,
                    Toast.LENGTH_LONG);
            return false;
        }
        if (cellphone.length() < 11) {// 手机号位数不足
            ToastUtils.show(this, R.string.please_input_eleven_cellphone,
                    Toast.LENGTH_LONG);
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(this, R.string.please_input_password,
                    Toast.LENGTH_LONG);
            return false;
        }
        if (pwd.length() < 4) {// 密码位数小于4
            ToastUtils.show(this, R.string.password_more_than_four,
                    Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * 登录
     */
    private void login(String cellphone, String password) {
        // Only the MD5Utils digest is sent as the password field, not the typed text.
        encodePWD = MD5Utils.getMD5Str(password);

        // 发起登录请求
        Map<String, Object> loginInfo = new HashMap<String, Object>();
        loginInfo.put("appID", 2);
        loginInfo.put("account", cellphone);
        loginInfo.put("password", encodePWD);

        sendRequestByPost(HTTP_REQ_LOGIN, Constants.URL.API_LOGIN, loginInfo, false);
    }

    @Override
    public void httpCallbackOnUiThread(int reqCode, String url, String data) {
        switch (reqCode) {
            case HTTP_REQ_LOGIN:
                // An empty body only closes the dialog and shows no message.
                if (!TextUtils.isEmpty(data)) {
                    // A parseErrorCode result of 0 counts as success; any other value shows the
                    // server message from parseMsg.
                    int ret = parseErrorCode(data);
                    if (ret == 0) {
                        try {
                            JsonElement member = mJsonParser.parse(data);
                            JsonObject memberObj = member.getAsJsonObject();
                            // The user record sits under the response's data object. A missing or
                            // non-object data throws into the catch below, which shows the generic
                            // error and closes the dialog.
                            JsonObject joData = memberObj.get("data").getAsJsonObject();
                            mLoginInfo = mGson.fromJson(joData, LoginJsonBean.class);
                            if (mLoginInfo != null) {
                                ZJHPropertyApplication.getInstance().setLoginInfo(mLoginInfo);
                                // 在子线程单独登录环信
                                LocalAsyncTask.getInstance().postRunable(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginEasemob(mLoginInfo);
                                    }
                                });
                            }
                            // 关闭dialog
                            dismissSubmitDialog();
                            // MainActivity opens whenever parsing does not throw, even if Gson
                            // returned null, and this screen is finished.
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(this, R.string.unkown_error);
                            // 关闭dialog
                            dismissSubmitDialog();
                        }
                    } else {
                        ToastUtils.show(this, parseMsg(data), Toast.LENGTH_LONG);
                        dismissSubmitDialog();
                    }
                } else {
                    // 关闭dialog
                    dismissSubmitDialog();
                }
                break;
            case HTTP_REQ_CHECK_UPDATE: {
                if (!TextUtils.isEmpty(data)) {
                    int ret = parseErrorCode(data);
                    if (ret == 0) {
                        try {
                            JsonElement member = mJsonParser.parse(data);
                            JsonObject memberObj = member.getAsJsonObject();
                            JsonObject joUpdateInfo = memberObj.get("data").getAsJsonObject();
                            UpdateJsonBean mUpdateInfo = mGson.fromJson(joUpdateInfo, UpdateJsonBean.class);
                            if (mUpdateInfo != null) {
                                ZJHPropertyApplication.getInstance().setUpdateInfo(mUpdateInfo);
                            }
                            // An upgrade value equal to VERSION_NOT_ALLOW_LOGIN ends the chain
                            // with the update dialog; any other value goes on to the login
                            // request.
                            if (mUpdateInfo.upgrade == UpdateJsonBean.VERSION_NOT_ALLOW_LOGIN) {
                                dismissSubmitDialog();
                                CustomUpdateDialogFragment.show(LoginActivity.this, mUpdateInfo);
                            } else {
                                // Credentials are read again from the views here, so edits made
                                // while the check was running are what gets sent. The phone number
                                // is saved before the login request, whatever its outcome.
                                String cellphone = mCellphone.getText().toString().trim();
                                String password = mPassword.getText().toString().trim();
                                // 保存手机号
                                SPUtils.getInstance().putString("last_input_mobile", cellphone);
                                // 真正发起登录请求
                                login(cellphone, password);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(this, R.string.unkown_error);
                            dismissSubmitDialog();
                        }
                    } else { // 关闭dialog
                        dismissSubmitDialog();
                        ToastUtils.show(this, parseMsg(data),
                                Toast.LENGTH_LONG);
                    }
                } else { // 关闭dialog
                    dismissSubmitDialog();
                }
            }
            break;
        }
    }

    /**
     * 单独登录环信
     *
     * @param user
     */
    public void loginEasemob(LoginJsonBean user) {
        // The callback returns early on a null result or once the activity is finishing. Otherwise
        // success and failure are not acted on.
        ContactService.getInstance().loginEasemob(user, new CallbackHandler(new Handler()) {
            @Override
            public void callbackOnHandler(com.lorvivia.zjh.property.service.Callback.CallbackInfo<?> info) {
                if (info == null || isFinishing())
                    return;
                if (!info.bError) {
                    // 登录成功
                } else {
                    // 登录失败
                }
            }
        });
    }

}
