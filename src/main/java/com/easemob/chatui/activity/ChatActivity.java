/*
 * Shows one chat conversation from the chat SDK and lets the user send text into it. onCreate
 * takes the partner or group id from the intent. onResume reloads the conversation and registers
 * for SDK events, and onPause unregisters, so events only arrive while the screen is visible.
 * Incoming events and sendText both lead into refresh, which rebuilds mMessages from the SDK
 * conversation. MessageAdapter reads that shared list to draw each message left or right.
 */
package com.easemob.chatui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：extras "userId"（对方环信用户名）、"chatType"（1 单聊；2/3 群聊，用 "groupId"）。
 * 显示会话中的文本消息并标为已读，可发送文本消息，新消息到达时刷新
 */
public class ChatActivity extends BaseActivity implements EMEventListener {

	/**
	 * Partner user name for one-to-one chat, or the group id otherwise; stays null when onCreate
	 * finishes early, which onResume checks.
	 */
	private String mToChatUsername;
	private ListView mListView;
	private EditText mEditText;
	/**
	 * Text-only copy of the conversation, rebuilt by refresh and read by MessageAdapter; only
	 * touched on the UI thread.
	 */
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private final MessageAdapter mAdapter = new MessageAdapter();

	@Override
	protected int getContentRes() {
		return R.layout.activity_chat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Chat type defaults to 1, so an intent without it is treated as one-to-one and reads the
		// "userId" extra; any other value reads "groupId".
		int chatType = getIntent().getIntExtra("chatType", 1);
		mToChatUsername = getIntent().getStringExtra(chatType == 1 ? "userId" : "groupId");
		// Without an id there is no conversation to open, so the screen closes before any view is
		// bound.
		if (TextUtils.isEmpty(mToChatUsername)) {
			finish();
			return;
		}

		mTitleBuilder.buildLeftBackTitle(ConversationActivity.getDisplayName(
				EMChatManager.getInstance().getConversation(mToChatUsername)));

		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		Button sendBtn = (Button) findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		// 群聊消息只能查看
		if (chatType != 1) {
			findViewById(R.id.bar_bottom).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guards the early-finish case from onCreate, where neither refresh nor listener
		// registration may run.
		if (mToChatUsername == null) {
			return;
		}
		// Reloading on every resume picks up messages that arrived while the listener was
		// unregistered.
		refresh();
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// SDK events arrive off the UI thread, hence the post through runOnUiThread before refresh
		// touches the list and the adapter.
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();
			// A new message only triggers a refresh when its sender is the current partner, so
			// other conversations' messages are ignored here; offline-message events always
			// refresh.
			if (message == null || !mToChatUsername.equals(message.getFrom())) {
				break;
			}
			// fall through
		case EventOfflineMessage:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			break;
		default:
			break;
		}
	}

	/** 重新读取会话中的文本消息，并全部标为已读 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(mToChatUsername);
		// Marking read on every reload means that just viewing this screen clears the unread count
		// shown in the conversation list.
		conversation.markAllMessagesAsRead();
		mMessages.clear();
		// Non-text messages are dropped, which lets the adapter cast every body to
		// TextMessageBody.
		for (EMMessage msg : conversation.getAllMessages()) {
			if (msg.getType() == EMMessage.Type.TXT) {
				mMessages.add(msg);
			}
		}
		mAdapter.notifyDataSetChanged();
		// Jumps to the newest message; skipped on an empty list, where size minus one would be -1.
		if (!mMessages.isEmpty()) {
			mListView.setSelection(mMessages.size() - 1);
		}
	}

	private void sendText() {
		String content = mEditText.getText().toString().trim();
		// Input is trimmed first, so text made only of whitespace is not sent.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 附带自己的昵称和头像
		LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
		// The nickname falls back to the account when it is empty; receivers read "userNickname"
		// back in ConversationActivity.getDisplayName.
		if (loginBean != null) {
			msg.setAttribute("userNickname", TextUtils.isEmpty(loginBean.nickname)
					? loginBean.account : loginBean.nickname);
			msg.setAttribute("extra_msg_field_avatarUrl", loginBean.userPhoto);
		}
		msg.addBody(new TextMessageBody(content));
		msg.setReceipt(mToChatUsername);
		// The message is added to the local conversation before sending, so the refresh below
		// shows it at once without waiting for the send callback.
		EMChatManager.getInstance().getConversation(mToChatUsername).addMessage(msg);
		EMChatManager.getInstance().sendMessage(msg, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// The send callback runs off the UI thread, so the failure toast is posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(ChatActivity.this, R.string.action_failure);
					}
				});
			}
		});
		mEditText.setText("");
		refresh();
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.listitem_chat_message, null);
			}
			TextView timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			TextView contentTv = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			EMMessage msg = getItem(position);
			timeTv.setText(TimeUtils.formatLogicTime6(msg.getMsgTime()));
			contentTv.setText(((TextMessageBody) msg.getBody()).getMessage());

			// 对方的消息靠左，自己的靠右
			boolean received = mToChatUsername.equals(msg.getFrom());
			// Gravity and colours are set on every bind, not only on inflate, because a recycled
			// row may have held a message from the other side.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentTv.getLayoutParams();
			params.gravity = received ? Gravity.LEFT : Gravity.RIGHT;
			contentTv.setLayoutParams(params);
			contentTv.setBackgroundColor(received ? 0xFFFFFFFF : 0xFF1976D2);
			contentTv.setTextColor(received ? 0xFF333333 : 0xFFFFFFFF);
			return convertView;
		}
	}
}
