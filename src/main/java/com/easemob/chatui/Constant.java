/*
 * String constants shared across the app: fixed usernames for special entries, action names for
 * pass-through messages and message attribute keys, partly grouped in nested classes. No logic
 * runs here.
 */
package com.easemob.chatui;

public class Constant {
    // account removed
    public static final String ACCOUNT_REMOVED = "account_removed";
    /**
     * Values differ from the field names (GROUP_USERNAME holds "item_groups"), so compare against
     * the constant rather than a typed literal.
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    // 接收透传消息的action常量
    public static final class TransparentMsgAction {
        // 工单处理过程中的消息事件
        public static final String ACTION_WORKORDER_NEW_MSG = "workorder_new_message_remind";
        // 发单处理过程中的消息事件
        public static final String ACTION_SENDORDER_NEW_MSG = "sendorder_new_message_remind";
    }

    /**
     * Message属性字段名称
     */
    public static final class MessageAttr {
        // 消息的来源
        public static final String MESSAGE_ATTR_SOURCE = "message_source";
        // 用于保存消息源中所携带的消息对象信息（如发单消息）
        public static final String MESSAGE_ATTR_BODY = "message_body";
        // 发单收到的已处理的工单信息
        public static final String WORK_ORDER_ALREADY_PROCESSED = "message_number";
    }

    /**
     * These attribute keys sit on Constant itself, not inside MessageAttr, so code must reference
     * them at this level.
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
