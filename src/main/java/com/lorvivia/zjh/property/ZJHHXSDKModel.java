/*
 * Chat SDK model for this app that keeps the base model's behaviour but makes both overridden
 * settings, message notification and vibration, always return true.
 */
package com.lorvivia.zjh.property;

import android.content.Context;

import com.easemob.applib.model.HXSDKModel;

/**
 * 类功能描述：环信 SDK 数据模型，提供本应用的聊天设置
 */
public class ZJHHXSDKModel extends HXSDKModel {

    public ZJHHXSDKModel(Context context) {
        super(context);
    }

    /**
     * 新消息通知栏提示：总是开启
     */
    @Override
    public boolean getSettingMsgNotification() {
        return true;
    }

    /**
     * 新消息/好友请求振动：总是开启
     */
    @Override
    public boolean getSettingMsgVibrate() {
        return true;
    }
}
