/*
 * Splash screen that starts an update check and, after a half-second delay, routes to the login
 * screen when the application holds no login info, or to the main screen when it does. On the
 * main-screen path it also starts an Easemob chat login on the LocalAsyncTask worker if the chat
 * client is not logged in. Both routes finish this activity, so it does not stay on the back
 * stack.
 */
package com.lorvivia.zjh.property.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.async.LocalAsyncTask;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.service.UpdateService;
import com.easemob.chat.EMChat;

public class GuideActivity extends BaseActivity {

    @Override
    protected int getContentRes() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查更新
        UpdateService.getInstance().checkUpdate(null);

        // The Handler is bound to the main thread's looper, so verify runs on the UI thread 500 ms
        // after creation.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                verify();
            }
        }, 500);
    }

    /** 校验 app 状态 */
    private void verify() {
        final LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
        if (loginInfo == null) {
            startLoginActivity();
        } else {
            startMainActivity();
            if (!EMChat.getInstance().isLoggedIn()) {
                // The chat login is posted after the main screen is launched, so navigation never
                // waits for it, and no callback is passed.
                LocalAsyncTask.getInstance().postRunable(new Runnable() {
                    @Override
                    public void run() {
                        ContactService.getInstance().loginEasemob(loginInfo, null);
                    }
                });
            }
        }
    }

    /** 进入登录UI */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /** 进入MainUI */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
