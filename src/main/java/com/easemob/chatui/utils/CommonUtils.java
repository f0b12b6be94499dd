/*
 * Maps a chat message to a short digest string. Text messages yield their own body text, and the
 * other media types yield a fixed tip taken by position from a string-array resource. Null or
 * unhandled types yield an empty string.
 */
package com.easemob.chatui.utils;

import android.content.Context;

import com.lorvivia.zjh.property.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	/**
	 * 消息的简短描述（通知栏、会话列表用）：文本消息为其内容，
	 * 图片/语音/位置/视频/文件为对应的提示文字，其他为空串
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message == null || message.getType() == null) {
			return "";
		}
		// The array needs at least five entries, one per media case below.
		String[] tips = context.getResources().getStringArray(R.array.house_keeper_msg_tip);
		switch (message.getType()) {
		case TXT:
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			return txtBody == null || txtBody.getMessage() == null ? "" : txtBody.getMessage();
		case IMAGE:
			return tips[0];
		case VOICE:
			return tips[1];
		case LOCATION:
			return tips[2];
		case VIDEO:
			return tips[3];
		case FILE:
			return tips[4];
		default:
			return "";
		}
	}
}
