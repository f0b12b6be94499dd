/*
 * Lists every chat SDK conversation that has at least one message, newest first, with partner
 * name, message digest, time and unread badge, and opens ChatActivity on tap. refresh rebuilds
 * mConversations from the SDK on resume and on new or offline message events, which are posted to
 * the UI thread. The listener is registered only between onResume and onPause. getDisplayName
 * resolves each user name once, and mNames caches the result for the adapter to read when binding
 * rows; ChatActivity also calls getDisplayName for its title.
 */
package com.easemob.chatui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.db.bean.User;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表：当前环信账号的所有会话（对方名称、最后一条消息、时间、未读数），
 * 点击进入聊天页面
 */
public class ConversationActivity extends BaseActivity implements EMEventListener {

	private ListView mListView;
	/**
	 * Holds conversations that have a last message, sorted by descending last-message time; it is
	 * rebuilt in place so the adapter keeps the same list reference.
	 */
	private final List<EMConversation> mConversations = new ArrayList<EMConversation>();
	/** 环信用户名 -> 显示名称 */
	private final Map<String, String> mNames = new HashMap<String, String>();
	private final ConversationAdapter mAdapter = new ConversationAdapter();

	@Override
	protected int getContentRes() {
		return R.layout.activity_conversation;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftRightImageTitle(R.drawable.title_go_back, "消息", R.drawable.icon_contact_list,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// One listener serves both title buttons and tells them apart by view id;
						// any click not on the right button finishes the screen.
						if (v.getId() == R.id.title_ib_right) {// 通讯录
							startActivity(new Intent(ConversationActivity.this, ContactlistActivity.class));
						} else {
							finish();
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.ll_community_notice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConversationActivity.this, CommunityNoticeActivity.class));
			}
		});
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.tv_empty));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ConversationActivity.this, ChatActivity.class);
				// Opens a one-to-one chat (chatType 1) keyed by the conversation's user name.
				intent.putExtra("userId", mAdapter.getItem(position).getUserName());
				intent.putExtra("chatType", 1);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// Registered after the first refresh and dropped in onPause, so updates only flow while
		// the list is visible.
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
		case EventOfflineMessage:
			// Events come from an SDK thread; the refresh is posted to the UI thread because it
			// changes the adapter's list.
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

	/** 重新加载会话，最新的在前 */
	private void refresh() {
		mConversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are skipped, which also keeps the comparator and
			// getView from meeting a null last message.
			if (conversation.getLastMessage() != null) {
				mConversations.add(conversation);
				// Names are computed once per user name for the life of this activity, so a later
				// nickname change only shows after the activity is recreated.
				if (!mNames.containsKey(conversation.getUserName())) {
					mNames.put(conversation.getUserName(), getDisplayName(conversation));
				}
			}
		}
		Collections.sort(mConversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Sorts descending by time: last-message times 200 and 100 compare as -1, so the
				// 200 conversation comes first. The explicit comparison avoids casting a long
				// difference to int.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 对方的显示名称：本地联系人的昵称（无昵称用账号），否则对方消息里带的昵称，否则环信用户名
	 */
	static String getDisplayName(EMConversation conversation) {
		String username = conversation.getUserName();
		// When the user name yields a numeric id, the local contact store is tried first.
		Long userID = CommonUtils.cropEaseMobUserName(username);
		if (userID != null) {
			User user = ContactService.getInstance().queryByUserID(userID);
			if (user != null) {
				// Nickname wins over account; if both are empty, the search goes on to the
				// messages.
				String name = TextUtils.isEmpty(user.getNickname()) ? user.getAccount() : user.getNickname();
				if (!TextUtils.isEmpty(name)) {
					return name;
				}
			}
		}
		List<EMMessage> messages = conversation.getAllMessages();
		// Walks backwards from the newest message and takes the first non-empty "userNickname"
		// attribute sent by the partner, as set in ChatActivity.sendText; the user's own messages
		// are skipped.
		for (int i = messages.size() - 1; i >= 0; i--) {
			EMMessage msg = messages.get(i);
			if (username.equals(msg.getFrom())) {
				String nickname = msg.getStringAttribute("userNickname", null);
				if (!TextUtils.isEmpty(nickname)) {
					return nickname;
				}
			}
		}
		// Final fallback when neither a contact nor a nickname attribute gives a name.
		return username;
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in a ViewHolder tag, which
			// recycled rows reuse.
			if (convertView == null) {
				convertView = View.inflate(ConversationActivity.this, R.layout.listitem_conversation, null);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.messageTv = (TextView) convertView.findViewById(R.id.tv_message);
				holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
				holder.unreadTv = (TextView) convertView.findViewById(R.id.tv_unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EMConversation conversation = getItem(position);
			EMMessage last = conversation.getLastMessage();
			holder.nameTv.setText(mNames.get(conversation.getUserName()));
			holder.messageTv.setText(com.easemob.chatui.utils.CommonUtils.getMessageDigest(last,
					ConversationActivity.this));
			holder.timeTv.setText(TimeUtils.formatLogicTime6(last.getMsgTime()));
			// The badge caps at two digits: 5 shows "5" and 150 shows "99+". Zero hides the badge,
			// so a recycled row does not keep an old count.
			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				holder.unreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
				holder.unreadTv.setVisibility(View.VISIBLE);
			} else {
				holder.unreadTv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView nameTv;
		TextView messageTv;
		TextView timeTv;
		TextView unreadTv;
	}
}
