/*
 * Lists friend invitations and lets the user accept or ignore those still pending. Invitations are
 * read through InviteMsgService.query into mInviteMsgs, which NewFriendsMsgAdapter renders, and
 * any InviteMessageDao change triggers the same full re-read. Accepting or ignoring calls the
 * service. A successful accept also sends the new friend a text message through the chat SDK,
 * carrying the user's nickname and avatar. Each resume clears ContactlistActivity.NEW_FRIEND_MSG,
 * the flag behind the new-friend dot on the contact list header.
 */
package com.easemob.chatui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.db.bean.InviteMessage;
import com.lorvivia.zjh.property.db.dao.DataObserver;
import com.lorvivia.zjh.property.db.dao.InviteMessageDao;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.InviteMsgService;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsMsgActivity extends BaseActivity {

	private ListView mListView;
	private List<InviteMessage> mInviteMsgs = new ArrayList<InviteMessage>();
	private NewFriendsMsgAdapter mInviteAdapter = new NewFriendsMsgAdapter();
	private InviteMsgService mInviteMsgService = new InviteMsgService();
	/**
	 * Created with the activity, on the main thread; both list queries pass it to CallbackHandler.
	 */
	private Handler handler = new Handler();

	@Override
	protected int getContentRes() {
		return R.layout.activity_new_friends_msg;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.new_friend);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mInviteAdapter);

		mInviteMsgService.query(new CallbackHandler(handler) {
			@Override
			public void callbackOnHandler(CallbackInfo<?> info) {
				// Replaces the whole list on each result rather than merging; a null result list
				// leaves it empty.
				mInviteMsgs.clear();

				List<InviteMessage> list = (List<InviteMessage>) info.mts;
				if (list != null) {
					mInviteMsgs.addAll(list);
				}
				mInviteAdapter.notifyDataSetChanged();
			}
		});

		// Registered after the first query starts and removed again in onDestroy.
		InviteMessageDao.getInstance().registerObserver(inviteMsgObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen also clears the flag;
		// ContactlistActivity listens for this key to hide its dot.
		SPUtils.getInstance().putBoolean(ContactlistActivity.NEW_FRIEND_MSG, false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		InviteMessageDao.getInstance().unRegisterObserver(inviteMsgObserver);
	}

	private DataObserver inviteMsgObserver = new DataObserver() {
		@Override
		public void onChangeOnUiThread(List<DataObserver.IDOperation> ids) {
			mInviteMsgService.query(new CallbackHandler(handler) {
				@Override
				public void callbackOnHandler(CallbackInfo<?> info) {
					mInviteMsgs.clear();
					List<InviteMessage> list = (List<InviteMessage>) info.mts;
					if (list != null) {
						mInviteMsgs.addAll(list);
					}
					mInviteAdapter.notifyDataSetChanged();
				}
			});
		};
	};

	public class NewFriendsMsgAdapter extends BaseAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(NewFriendsMsgActivity.this, R.layout.listitem_invite_msg,
						null);
				holder.avatorIv = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.reasonTv = (TextView) convertView.findViewById(R.id.tv_reason);
				holder.nickNameTv = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.resultTv = (TextView) convertView.findViewById(R.id.tv_result);
				holder.agreeBtn = (Button) convertView.findViewById(R.id.btn_agree);
				holder.ignoreBtn = (Button) convertView.findViewById(R.id.btn_ignore);
				holder.actionContainerLL = (LinearLayout) convertView.findViewById(R.id.btn_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled, so every field and listener below is set on each bind, not only
			// when the row is first created.
			final InviteMessage msg = getItem(position);

			if (msg != null) {
				ImageLoaderUtils.showImage(msg.fromUserPhoto, holder.avatorIv,
						R.drawable.ic_user_defaut);
				holder.nickNameTv
						.setText(TextUtils.isEmpty(msg.nickname) ? msg.account : msg.nickname);
				holder.reasonTv.setText(msg.getReason());

				// Pending requests show the action buttons. Agreed and refused ones hide the
				// buttons, clear the reason and show a result label.
				if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
					holder.resultTv.setVisibility(View.GONE);
					holder.actionContainerLL.setVisibility(View.VISIBLE);

					// An empty reason is replaced with a default request text, only for pending
					// rows.
					if (TextUtils.isEmpty(msg.getReason())) {
						holder.reasonTv.setText(R.string.Request_to_add_you_as_a_friend);
					}

					// The listeners capture the bound message's fromUserID; setting them again on
					// each bind keeps a recycled row from acting on an earlier message.
					holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							acceptInvitation(msg.fromUserID);
						}
					});

					holder.ignoreBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							refuseInvitation(msg.fromUserID);
						}
					});

				} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
					holder.resultTv.setVisibility(View.VISIBLE);
					holder.actionContainerLL.setVisibility(View.GONE);
					holder.reasonTv.setText("");
					holder.resultTv.setText(R.string.agreed);
				} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
					holder.resultTv.setVisibility(View.VISIBLE);
					holder.actionContainerLL.setVisibility(View.GONE);
					holder.reasonTv.setText("");
					holder.resultTv.setText(R.string.ignored);
				}
			}

			return convertView;
		}

		protected void refuseInvitation(final Long fromUserID) {
			// A blocking dialog stays up while the request is in flight; the callback dismisses it
			// unless the activity is finishing.
			NewFriendsMsgActivity.this.showSubmitDialog(R.string.please_wait);
			new InviteMsgService().refuseInvite(fromUserID, new CallbackHandler(new Handler()) {
				@Override
				public void callbackOnHandler(CallbackInfo<?> info) {
					if (NewFriendsMsgActivity.this == null || NewFriendsMsgActivity.this.isFinishing()) {
						return;
					}
					NewFriendsMsgActivity.this.dismissSubmitDialog();

					// Only failures produce a toast.
					if (info == null || info.bError) {
						ToastUtils.show(NewFriendsMsgActivity.this, R.string.action_failure);
					}

				}
			});

		}

		private class ViewHolder {
			ImageView avatorIv;
			TextView reasonTv;
			TextView nickNameTv;
			TextView resultTv;
			Button agreeBtn;
			Button ignoreBtn;
			LinearLayout actionContainerLL;
		}

		private void acceptInvitation(final Long userID) {
			NewFriendsMsgActivity.this.showSubmitDialog(R.string.please_wait);
			new InviteMsgService().agreeInvite(userID, new CallbackHandler(new Handler()) {
				@Override
				public void callbackOnHandler(CallbackInfo<?> info) {
					if (NewFriendsMsgActivity.this == null || NewFriendsMsgActivity.this.isFinishing()) {
						return;
					}
					NewFriendsMsgActivity.this.dismissSubmitDialog();

					// The tip message is sent only after the server accepts the request.
					if (info == null || info.bError) {
						ToastUtils.show(NewFriendsMsgActivity.this, R.string.add_contact_failure);
					} else {// 同意请求成功后则发一条通知
						NewFriendsMsgAdapter.this.sendAgreeApplyTip(userID);
					}

				}
			});

		}

		/** 发送通过申请后的提示 */
		private void sendAgreeApplyTip(final Long userID) {
			EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
			// 附带当前用户的昵称和头像
			LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
			if (loginBean != null) {
				msg.setAttribute("userNickname", TextUtils.isEmpty(loginBean.nickname)
						? loginBean.account : loginBean.nickname);
				msg.setAttribute("extra_msg_field_avatarUrl", loginBean.userPhoto);
			}
			TextMessageBody txtBody = new TextMessageBody(
					NewFriendsMsgActivity.this.getString(R.string.agree_friends_apply_tip));
			msg.addBody(txtBody);
			// The recipient is the user ID wrapped into the chat-service user name, the same key
			// used for the conversation below.
			msg.setReceipt(CommonUtils.wrapEaseMobUserName(userID));

			// 把messgage加到conversation中
			EMConversation conversation = EMChatManager.getInstance().getConversationByType(
					CommonUtils.wrapEaseMobUserName(userID), EMConversation.EMConversationType.Chat);
			// Added to the local conversation before sending, so the message appears in this
			// device's chat history with that user.
			conversation.addMessage(msg);
			EMChatManager.getInstance().sendMessage(msg, new EMCallBack() {

				@Override
				public void onSuccess() {
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});

		}

		@Override
		public InviteMessage getItem(int position) {
			// Indexes mInviteMsgs directly; this list has no header rows.
			return mInviteMsgs.get(position);
		}

		@Override
		public int getCount() {
			return (mInviteMsgs == null) ? 0 : mInviteMsgs.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
