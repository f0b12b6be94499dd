/*
 * Extends the chat SDK helper with this app's event handling. After the base listener setup, it
 * registers one event listener with the chat manager. That listener hands new messages to the
 * notifier only while no BaseActivity is alive, marks delivery and read receipts on the message,
 * and relays command messages as an in-app broadcast whose receiver sets shared-preference flags
 * for new work orders or send orders. The helper also supplies the notification text and the
 * Intent opened from a notification, builds ZJHHXSDKModel as the data model, and logs out through
 * ContactService on a login conflict or when the account is removed.
 */
package com.lorvivia.zjh.property;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.activity.ChatActivity;
import com.easemob.chatui.utils.CommonUtils;
import com.easemob.util.EMLog;

import java.util.List;

/**
 * 类功能描述：SDK Helper 对象
 */
public class ZJHHXSDKHelper extends HXSDKHelper {

    public static final String TAG = ZJHHXSDKHelper.class.getSimpleName();
    private Handler handler = new Handler();

    //环信事件监听器
    protected EMEventListener mEmEventListener = null;

    /*
     * (non-Javadoc)
     * @see com.easemob.applib.controller.HXSDKHelper#initListener()
     */
    @Override
    protected void initListener() {
        // The base setup runs before this class's event listener is created and registered.
        super.initListener();
        //初始化事件
        initEventListener();
    }

    /**
    * 初始化消息监听器
    */
    protected void initEventListener() {
        mEmEventListener = new EMEventListener() {

            // Created on the first command message and kept in this listener, so the receiver is
            // registered with the application context only once, however many command messages
            // arrive.
            private BroadcastReceiver mBroadcastReceiver = null;

            @Override
            public void onEvent(EMNotifierEvent event) {
                // Stays null when the event data is not a single EMMessage; the offline-message
                // case reads the data as a list instead.
                EMMessage message = null;
                if (event.getData() instanceof EMMessage) {
                    message = (EMMessage) event.getData();
                    LogUtils.d(ZJHHXSDKHelper.TAG, "receive the event : " + event.getEvent() + ",id : "
                            + message.getMsgId());
                }
                switch (event.getEvent()) {
                    case EventNewMessage: //普通消息
                        //应用在后台，不需要刷新UI,通知栏提示新消息
                        if (ZJHPropertyApplication.getInstance().getActivityList().size() <= 0) {
                            HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                        }
                        break;
                    case EventOfflineMessage: //离线消息
                        if (ZJHPropertyApplication.getInstance().getActivityList().size() <= 0) {
                            EMLog.d(TAG, "received offline messages");
                            // For offline events the data is cast to a list of messages, and the
                            // notifier's list overload is used.
                            List<EMMessage> messages = (List<EMMessage>) event.getData();
                            HXSDKHelper.getInstance().getNotifier().onNewMesg(messages);
                        }
                        break;
                    case EventNewCMDMessage: //透传消息
                        EMLog.d(TAG, "收到透传消息");
                        LogUtils.tagKevin("收到透传消息");
                        // Command messages never reach the notifier; they are turned into a
                        // broadcast instead.
                        handleNewCMDMessage(message);
                        break;
                    //送达回执
                    case EventDeliveryAck:
                        message.setDelivered(true);
                        break;
                    //已读回执
                    case EventReadAck:
                        message.setAcked(true);
                        break;

                    default:
                        break;
                }
            }

            // Reads the command's action string and broadcasts it under the action
            // "<package>_easemob.new.cmd" with the extra "cmd_value". If the receiver does not
            // exist yet, it is created and registered for that action first, so the same listener
            // both sends and receives the broadcast.
            private void handleNewCMDMessage(EMMessage message) {
                CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
                final String action = cmdMsgBody.action;//获取自定义action
                EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));
                final String cmdToastBroadcast = mAppContext.getPackageName() + "_easemob.new.cmd";
                IntentFilter cmdFilter = new IntentFilter(cmdToastBroadcast);
                //接收工单新消息
                if (mBroadcastReceiver == null) {
                    mBroadcastReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            LogUtils.d(TAG, LogUtils.getThreadName());
                            String action = intent.getAction();
                            if (!TextUtils.isEmpty(action)) {
                                //透传过来的cmdValue
                                if (cmdToastBroadcast.equals(action)) {
                                    String cmdValue = intent.getStringExtra("cmd_value");
                                    // Only these two values set a flag: for example,
                                    // "workorder_new_message_remind" stores
                                    // is_there_new_workorder=true, and any other value is ignored.
                                    if ("workorder_new_message_remind".equals(cmdValue)) {
                                        //有新的工单消息
                                        SPUtils.getInstance().putBoolean("is_there_new_workorder", true);
                                    } else if ("sendorder_new_message_remind".equals(cmdValue)) {
                                        //有新的送物单消息
                                        SPUtils.getInstance().putBoolean("is_there_new_sendorder", true);
                                    }
                                }
                            }
                        }
                    };
                    // Registered on the application context, so it is not tied to any one
                    // activity.
                    mAppContext.registerReceiver(mBroadcastReceiver, cmdFilter);
                }

                //发送自定义广播
                Intent broadcastIntent = new Intent(cmdToastBroadcast);
                broadcastIntent.putExtra("cmd_value", action);
                // The null permission lets any receiver that matches the action get this
                // broadcast.
                mAppContext.sendBroadcast(broadcastIntent, null);
            }
        };
        //注册事件监听
        EMChatManager.getInstance().registerEventListener(mEmEventListener);
    }

    /**
     * 通知数据
     */
    @Override
    protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
        return new HXNotifier.HXNotificationInfoProvider() {
            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return 0;
            }

            /**
             * 获取消息文本信息
             */
            @Override
            public String getDisplayedText(EMMessage message) {
                LogUtils.d(TAG, LogUtils.getThreadName());
                // 设置状态栏的消息提示，可以根据message的类型做相应提示
                String ticker = CommonUtils.getMessageDigest(message, mAppContext);
                if (message.getType() == EMMessage.Type.TXT) {
                    // In text messages, bracketed tokens of two or three characters become "[表情]":
                    // for example, "hi[abc]" becomes "hi[表情]", while "[a]" and "[abcd]" stay
                    // unchanged.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                return ticker;
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }

            /**
             * 获取启动Intent
             */
            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // 设置点击通知栏跳转事件
                Intent intent = new Intent(mAppContext, ChatActivity.class);
                // While isVoiceCalling is true, the Intent opens ChatActivity with no extras.
                if (!isVoiceCalling) {
                    EMMessage.ChatType chatType = message.getChatType();
                    // The chatType extra is 1 for a one-to-one chat, with the sender as userId. It
                    // is 2 for a group chat and 3 for any other chat type, and both of those carry
                    // the recipient as groupId.
                    if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                        intent.putExtra("userId", message.getFrom());
                        intent.putExtra("chatType", 1);
                    } else { // 群聊信息
                        // message.getTo()為群聊id
                        intent.putExtra("groupId", message.getTo());
                        if (chatType == EMMessage.ChatType.GroupChat) {
                            intent.putExtra("chatType", 2);
                        } else {
                            intent.putExtra("chatType", 3);
                        }
                    }
                }
                return intent;
            }
        };
    }

    /**
     * 创建SDK数据模型
     */
    @Override
    protected HXSDKModel createModel() {
        return new ZJHHXSDKModel(mAppContext);
    }

    /**
     * 连接冲突时退出登录
     */
    @Override
    protected void onConnectionConflict() {
        LogUtils.i("im", "MyConnectListener", "EaseMob disconnected, ip=");
        // A conflicting login and a removed account both log the user out through ContactService;
        // a plain disconnect or connect only writes a log line.
        ContactService.getInstance().logout(mAppContext);
    }

    /**
     * 当前账号被移除时退出登录
     */
    @Override
    protected void onCurrentAccountRemoved() {
        LogUtils.i("im", "MyConnectListener", "EaseMob disconnected, ip=");
        ContactService.getInstance().logout(mAppContext);
    }

    /**
     * 连接断开
     */
    @Override
    protected void onConnectionDisconnected(int error) {
        LogUtils.i("im", "MyConnectListener", "EaseMob disconnected, ip=");
    }

    /**
     * 连接成功
     */
    @Override
    protected void onConnectionConnected() {
        LogUtils.i("im", "MyConnectListener", "EaseMob connected, ip=");
    }
}
