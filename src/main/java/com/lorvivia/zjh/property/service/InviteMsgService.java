/*
 * Keeps friend-invitation messages and added contacts in local storage, using InviteMessageDao for
 * invitations and the shared ContactService for user lookups and the user table. saveFriendInvite
 * and onContactAdded take Easemob user names, turn them into numeric IDs, fetch those users from
 * the server and then write the results. agreeInvite and refuseInvite answer the invitation
 * through Easemob on a new thread and update the stored invitation's status only after that call
 * succeeds.
 */
package com.lorvivia.zjh.property.service;

import android.os.Handler;

import com.lorvivia.zjh.property.db.bean.InviteMessage;
import com.lorvivia.zjh.property.db.bean.User;
import com.lorvivia.zjh.property.db.dao.InviteMessageDao;
import com.lorvivia.zjh.property.http.ThreadPoolUtils;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

public class InviteMsgService {

	private InviteMessageDao mInviteMsgDao;
	
	private ContactService mContactService;
	
	public InviteMsgService() {
		mInviteMsgDao = InviteMessageDao.getInstance();
		mContactService = ContactService.getInstance();
	}
	
	public void insertOrUpdate(InviteMessage inviteMsg) {
		mInviteMsgDao.insertOrUpdate(inviteMsg);
	}
	
	public InviteMessage queryByFromUserID(Long fromUserID) {
		return mInviteMsgDao.queryByFromUserID(fromUserID);
	}
	
	public void query(final Callback callback) {
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				CallbackInfo<InviteMessage> cbInfo = new CallbackInfo<>();
				List<InviteMessage> list = mInviteMsgDao.query();
				cbInfo.bError = false;
				cbInfo.mts = list;
				if(callback != null) {
					callback.callback(cbInfo);
				}
			}
		});
	}
	
	public void deleteByFromUserID(Long fromUserID) {
		mInviteMsgDao.deleteByFromUserID(fromUserID);
	}
	
	public void deleteByFromUserIDs(List<Long> fromUserIDs) {
		mInviteMsgDao.deleteByUserIDs(fromUserIDs);
	}
	
	/**
	 * Keeps one invitation per sender: any stored invitation from the same user is deleted before
	 * the new one is written. The invitation is saved even when the profile lookup fails, just
	 * without photo, nickname and account.
	 */
	public void saveFriendInvite(String emUsername, final String reason) {
		List<Long> userIDs = new ArrayList<Long>();
		final Long userID = CommonUtils.cropEaseMobUserName(emUsername);
		userIDs.add(userID);
		mContactService.queryUserFromServer(userIDs, null, new Callback() {
			
			@Override
			public void callback(CallbackInfo<?> info) {
				InviteMessage existInvite = queryByFromUserID(userID);
				if(existInvite != null) {
					deleteByFromUserID(userID);
				}
				InviteMessage inviteMsg = new InviteMessage();
		        inviteMsg.fromUserID = userID;
		        inviteMsg.reason = reason;
		        inviteMsg.status = InviteMessage.InviteMesageStatus.BEINVITEED;
		        // The receive time is taken when the server lookup finishes, not when the
		        // invitation arrived.
		        inviteMsg.time = System.currentTimeMillis();
		        
				if(info != null && !info.bError) {
					List<User> users = (List<User>)info.mts;
					if(users != null && users.size() > 0) {
						User user = users.get(0);
						inviteMsg.fromUserPhoto = user.userPhoto;
						inviteMsg.nickname = user.getNickname();
						inviteMsg.account = user.getAccount();
					}
				}
				
				insertOrUpdate(inviteMsg);
			}
		}, false);
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this method must be called from a
	 * thread that has one, such as the main thread.
	 */
	public void onContactAdded(List<String> emUsernames) {
        //保存增加的联系人
		List<Long> userIDs = new ArrayList<Long>();
		if(emUsernames != null) {
			for(String emUsername : emUsernames) {
				Long userID = CommonUtils.cropEaseMobUserName(emUsername);
				userIDs.add(userID);
			}
		}
		mContactService.queryUserFromServer(userIDs, null, new CallbackHandler(new Handler()) {
			
			@Override
			public void callbackOnHandler(CallbackInfo<?> info) {
				// On a server error mts is never set, so users is null here and the loop is
				// skipped.
				List<User> users = (List<User>)info.mts;
				if(users != null) {
					for(User user : users) {
						if(user != null) {
						User existUser = mContactService.queryByUserID(user.userID);
						if(existUser != null) {
							// Reuses the stored row id and unread count, so the upsert updates the
							// existing row instead of adding a copy and does not reset unread
							// messages to the server value.
							user.id = existUser.id;
							user.unReadMsgCount = existUser.unReadMsgCount;
						}
						}
					}
				}
				mContactService.insertOrUpdate(users);
			}
		}, false);
	}
	
	/**
	 * The SDK accept runs first, and the stored invitation becomes AGREED only if it did not
	 * throw. On any exception the callback gets bError true and the stored status stays as it was.
	 */
	public void agreeInvite(final Long userID, final Callback callback) {
		final CallbackInfo<Void> cbInfo = new CallbackInfo<>();
		 new Thread(new Runnable() {
             public void run() {

                 try {
                     // 调用sdk的同意方法
                     
                     EMChatManager.getInstance().acceptInvitation(CommonUtils.wrapEaseMobUserName(userID));
                     
             		 InviteMessage inviteMsg = queryByFromUserID(userID);
					if(inviteMsg != null) {
							inviteMsg.status = InviteMessage.InviteMesageStatus.AGREED;
							insertOrUpdate(inviteMsg);
                     }
                     cbInfo.bError = false;
                     if(callback != null) {
                    	 callback.callback(cbInfo);
                     }
                 } catch (Exception e) {
                     cbInfo.bError = true;
                     if(callback != null) {
                    	 callback.callback(cbInfo);
                     }
                 }
             }
         }).start();
	}
	
	/**
	 * Mirrors agreeInvite: refuses through the SDK first, then marks the stored invitation REFUSED
	 * only if that call did not throw.
	 */
	public void refuseInvite(final Long userID, final Callback callback) {
		final CallbackInfo<Void> cbInfo = new CallbackInfo<>();
		 new Thread(new Runnable() {
            public void run() {

                try {
                    // 调用sdk的拒绝方法
                    EMChatManager.getInstance().refuseInvitation(CommonUtils.wrapEaseMobUserName(userID));
                    
            		 InviteMessage inviteMsg = queryByFromUserID(userID);
					if(inviteMsg != null) {
							inviteMsg.status = InviteMessage.InviteMesageStatus.REFUSED;
							insertOrUpdate(inviteMsg);
                    }
                    cbInfo.bError = false;
                    if(callback != null) {
                   	 callback.callback(cbInfo);
                    }
                } catch (Exception e) {
                    cbInfo.bError = true;
                    if(callback != null) {
                   		 callback.callback(cbInfo);
                   }
                }
            }
        }).start();
	}
}
