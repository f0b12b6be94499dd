/*
 * Keeps the local user table in step with the contact list held by the Easemob chat SDK and with
 * user records fetched over HTTP, and also signs in and out of Easemob. Network and SDK work runs
 * off the caller's thread (AsyncTask, ThreadPoolUtils or a new Thread), and results come back
 * through a Callback whose CallbackInfo carries bError for failure, mts for a list result and mt
 * for a single value. queryUserFromServer is the shared HTTP lookup that the account search and
 * the contact sync build on, and the sync writes what it gets into UserDao. Easemob user names and
 * numeric user IDs are converted with CommonUtils.wrapEaseMobUserName and cropEaseMobUserName.
 */
package com.lorvivia.zjh.property.service;

import com.lorvivia.zjh.property.utils.Constants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHHXSDKHelper;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.LoginActivity;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.db.bean.User;
import com.lorvivia.zjh.property.db.dao.UserDao;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.http.ThreadPoolUtils;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.JsonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatui.activity.VilliagePersonsActivity.UserExVo;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactService {

	/**
	 * Lazily created shared instance; the constructor is private, so getInstance is the only way
	 * to obtain the service.
	 */
	private static ContactService me;
	
	private UserDao mUserDao;
	
	public static ContactService getInstance() {
		if(me == null) {
			me = new ContactService();
		}
		return me;
	}
	
	private ContactService() {
		mUserDao = UserDao.getInstance();
	}
	
	/**
	 * Reads every stored user inside doInBackground, so the callback runs on the AsyncTask worker
	 * thread, not the UI thread; bError is always false on this path.
	 */
	public void query(final Callback callback) {
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				List<User> users = mUserDao.query();
				CallbackInfo<User> info = new CallbackInfo<>();
				info.bError = false;
				info.mts = users;
				if(callback != null) {
					callback.callback(info);
				}
				
		        return null;
			}
	    	
	    }.execute();
	}
	
	public User queryByUserID(Long userID) {
		return mUserDao.queryByUserID(userID);
	}
	
	/**
	 * 从服务器查询用户
	 * @param account
	 * @param callback
	 */
	public void queryByAccountFromServer(String account, final Callback callback) {
		
		// Searches by user name only (no IDs) and narrows the list result to its first user in mt.
		// Errors and null are passed on unchanged. An empty list is also passed on, so the caller
		// sees bError false with mt null and an empty mts.
		queryUserFromServer(null, account, new Callback() {
			
			@Override
			public void callback(CallbackInfo<?> info) {
				if (info == null) {
					if(callback != null) {
						callback.callback(null);
					}
				} else {
					if (info.bError) {
						if (callback != null) {
							callback.callback(info);
						}
					} else {
						// The cast holds because queryUserFromServer only ever puts a List<User>
						// into mts.
						List<User> userBeans = (List<User>)info.mts;
						if (userBeans != null && userBeans.size() > 0) {
							CallbackInfo<User> userInfo = new CallbackInfo<>();
							userInfo.bError = false;
							userInfo.mt = userBeans.get(0);
							
							if (callback != null) {
								callback.callback(userInfo);
							}
						} else {
							if (callback != null) {
								callback.callback(info);
							}
						}
					}
				}
			}
		}, true);
		
	}
	
	/**
	 * Builds the GET parameters from whichever inputs are given: userIDs become a comma-joined
	 * "userID" value and a non-empty account becomes "userName"; with neither, the request goes
	 * out with no parameters. The request and parsing run on the thread pool, and the callback is
	 * called once on that pool thread.
	 */
	public void queryUserFromServer(List<Long> userIDs, final String account, final Callback callback, final boolean async) {
		final Map<String, Object> params = new HashMap<>();
		StringBuilder paramsUserID = new StringBuilder();
		String pID = "";
		if(userIDs != null && userIDs.size() > 0) {
			for (Long userID : userIDs) {
				paramsUserID.append(userID + ",");
			}
			// The loop leaves a trailing comma, which is cut off here; for IDs [12, 34] the
			// builder holds "12,34," and pID becomes "12,34".
			pID = paramsUserID.substring(0, paramsUserID.lastIndexOf(",")).toString().trim();
			params.put("userID", pID);
		}
		
		if (!TextUtils.isEmpty(account)) {
			params.put("userName", account);
		}
		
		// Created before the runnable and captured as final, so the worker fills in this one
		// object and hands it to the callback.
		final CallbackInfo<User> info = new CallbackInfo<>();
		
		LogUtils.i("http", "http", "request url:" + Constants.URL.API_USER);
		LogUtils.i("http", "http", "request method:get");
		LogUtils.i("http", "request params:userName=" + account + ",userID=" + pID);
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				String data = HttpHelper.getRequest(Constants.URL.API_USER, params);
				try {
					LogUtils.i("http", "request " + Constants.URL.API_USER + "'s response:" + data);
					// An error code of 0 means success; any other code is turned into an error
					// whose message is read from the same response.
					int errCode = JsonUtils.parseErrorCode(data);
					if (errCode == 0) {
					
						JsonParser parser = new JsonParser();
						JsonObject joRetValue = parser.parse(data).getAsJsonObject();
						// Only the "data" field is mapped to users. If it is absent or JSON null,
						// Gson returns null and the branch below reports no_exist_user instead of
						// an empty success.
						List<User> userBeans = new Gson().fromJson(joRetValue.get("data"),   
					            new TypeToken<List<User>>() {}.getType());
						if(userBeans != null) {
							for (User user : userBeans) {
								user.convertNickNameSpell();
							}
							info.bError = false;
							info.mts = userBeans;
						} else {
							info.bError = true;
							info.errorMsg = ZJHPropertyApplication.getInstance().getString(R.string.no_exist_user);
						}
						if (callback != null) {
							callback.callback(info);
						}
					} else {
						info.bError = true;
						info.errorMsg = JsonUtils.parseMsg(data);
						if (callback != null) {
							callback.callback(info);
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					
					LogUtils.i("http", "request " + Constants.URL.API_USER + " error, errorMsg:" + e.getMessage());
					info.bError = true;
					info.errorMsg = ZJHPropertyApplication.getInstance().getString(R.string.data_format_error);
					if (callback != null) {
						callback.callback(info);
					}
				}
				
			}
			
		});
	}
	
	/**
	 * 添加朋友
	 * @param userID
	 * @param reason
	 * @param callback
	 */
	public void addFriend(final Long userID, final String reason, final Callback callback) {
		// Only positive IDs go on; for zero or a negative ID nothing is sent and the callback is
		// never called.
		if(userID > 0) {
			final String emUserName = CommonUtils.wrapEaseMobUserName(userID);
			final CallbackInfo<Void> cbInfo = new CallbackInfo<>();
			new Thread(new Runnable() {
				public void run() {

					try {
						// The friend request goes through Easemob with the reason text. Any
						// exception becomes bError true with no errorMsg set.
						EMContactManager.getInstance().addContact(emUserName, reason);
						
						cbInfo.bError = false;
						if (callback != null) {
							callback.callback(cbInfo);
						}
					} catch (Exception e) {
						cbInfo.bError = true;
						if (callback != null) {
							callback.callback(cbInfo);
						}
					}

				}
			}).start();
		}
	}
	
	/**
	 * Syncs contacts in three steps on a new thread: read the Easemob contact names, turn them
	 * into user IDs, then fetch those users from the server and upsert them into the local table.
	 */
	public void queryContactsFromServer(final Callback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<String> emusernames = EMContactManager.getInstance().getContactUserNames();

					LogUtils.i("EMlog", "contact list is " + CommonUtils.getListString(emusernames));

					// When Easemob is not logged in, the result is bError true and no server call
					// is made.
					if (EMChat.getInstance().isLoggedIn()) {
						List<Long> userIDs = new ArrayList<>();
						for (String emUserName : emusernames) {
							userIDs.add(CommonUtils.cropEaseMobUserName(emUserName));
						}
						
						// An empty contact list counts as success with no data, so no request is
						// sent for an empty ID list.
						if(userIDs != null && userIDs.size() > 0) {
						queryUserFromServer(userIDs, null, new Callback() {

							@Override
							public void callback(CallbackInfo<?> info) {
								
								if(info != null && !info.bError) {
									List<User> users = (List<User>)info.mts;
									if (users != null) {
										// Users are saved before the callback runs, so a caller
										// that reloads from the database inside the callback
										// already sees them.
										mUserDao.insertOrUpdate(users);
									}
								} else {
									// On failure the local table is left as it was, but the
									// callback still receives the error info.
									LogUtils.e("im", "queryContactsFromServer", "sync contact failure");
								}
								if(callback != null) {
									callback.callback(info);
								}
								
							}
						}, false);
							
						} else {
							CallbackInfo<User> cbInfo = new CallbackInfo<>();
							cbInfo.bError = false;
							if(callback != null) {
								callback.callback(cbInfo);
							}
						}
						
					} else if(callback != null) {
						CallbackInfo<User> cbInfo = new CallbackInfo<>();
						cbInfo.bError = true;
						callback.callback(cbInfo);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					CallbackInfo<User> cbInfo = new CallbackInfo<>();
					cbInfo.bError = true;
					if(callback != null) {
						callback.callback(cbInfo);
					}
				}
			}
		}).start();
	}
	
	public void insertOrUpdate(List<User> users) {
		mUserDao.insertOrUpdate(users);
	}
	
	public void deleteByUserIDs(List<Long> userIDs) {
		mUserDao.deleteByUserIDs(userIDs);
	}
	
	/**
	 * Removes the contact on Easemob first. The local user row is deleted only if that call did
	 * not throw, so after an EaseMobException both sides still keep the contact.
	 */
	public void deleteContact(final Long userID, final Callback callback) {
		final CallbackInfo<Void> cbInfo = new CallbackInfo<>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					EMContactManager.getInstance().deleteContact(CommonUtils.wrapEaseMobUserName(userID));
					
					cbInfo.bError = false;
					List<Long> userIDs = new ArrayList<>();
					userIDs.add(userID);
					deleteByUserIDs(userIDs);
					if(callback != null) {
						callback.callback(cbInfo);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					cbInfo.bError = true;
					if(callback != null) {
						callback.callback(cbInfo);
					}
				}
			}
			
		}).start();
	}
	
	/**
	 * Same request and parsing flow as queryUserFromServer, but against the village search URL
	 * with a comma-joined "villageID" parameter. For [5, 7] it sends "5,7", and a null or empty
	 * list sends no villageID at all.
	 */
	public void queryUserByVilliageIDsFromServer(List<Long> villiages, final Callback callback) {
		final Map<String, Object> paramsMap = new HashMap<>();

		if (villiages != null && villiages.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (Long villiage : villiages) {
				builder.append(villiage + ",");
			}
			String villageID = builder.subSequence(0,
					builder.lastIndexOf(",")).toString();
			paramsMap.put("villageID", villageID);
		}
		
		
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				String data = HttpHelper.getRequest(Constants.URL.SERACH_BY_VILLAGE, paramsMap);
				// Built inside the runnable, unlike queryUserFromServer, so each run fills its own
				// object.
				final CallbackInfo<User> info = new CallbackInfo<>();
				try {
					int errCode = JsonUtils.parseErrorCode(data);
					if (errCode == 0) {
					
						JsonParser parser = new JsonParser();
						JsonObject joRetValue = parser.parse(data).getAsJsonObject();
						List<User> userBeans = new Gson().fromJson(joRetValue.get("data"),   
					            new TypeToken<List<User>>() {}.getType());
						if(userBeans != null) {
							for (User user : userBeans) {
								user.convertNickNameSpell();
							}
							info.bError = false;
							info.mts = userBeans;
						} else {
							info.bError = true;
							info.errorMsg = ZJHPropertyApplication.getInstance().getString(R.string.no_exist_user);
						}
						if (callback != null) {
							callback.callback(info);
						}
					} else {
						info.bError = true;
						info.errorMsg = JsonUtils.parseMsg(data);
						if (callback != null) {
							callback.callback(info);
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					info.bError = true;
					info.errorMsg = ZJHPropertyApplication.getInstance().getString(R.string.data_format_error);
					if (callback != null) {
						callback.callback(info);
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Answers in mt with a Boolean: true only when userID is among the IDs taken from the current
	 * Easemob contact names. A null contact list counts as no friends.
	 */
	public void isMyFriendFromServer(final Long userID, final Callback callback) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CallbackInfo<Boolean> info = new CallbackInfo<>();
				try {
					List<String> emFriendsUserName = EMContactManager.getInstance().getContactUserNames();
					List<Long> friendUserNames = new ArrayList<>();
					if(emFriendsUserName != null) {
						for(String emusername : emFriendsUserName) {
							friendUserNames.add(CommonUtils.cropEaseMobUserName(emusername));
						}
					}
					
					// List.contains compares boxed Longs with equals, so IDs match by value, not
					// by object identity.
					if(friendUserNames.contains(userID)) {
						info.bError = false;
						info.mt = true;
					} else {
						info.bError = false;
						info.mt = false;
					}
					
					if(callback != null) {
						callback.callback(info);
					}
					
				} catch (EaseMobException e) {
					e.printStackTrace();
					info.bError = true;
					if(callback != null) {
						callback.callback(info);
					}
				}
			}
		}).start();
	}
	
	/**
	 * 通过小区ID查询出用户，并且判断这些用户中哪些是朋友
	 * @param villiages
	 * @param callback
	 */
	public void queryUserExByVilliageIDsFromServer(List<Long> villiages, final Callback callback) {
		// Runs the village search, then, on the same worker thread, wraps each non-null user in a
		// UserExVo and sets isMyFriend by matching user.userID against the current Easemob contact
		// IDs.
		queryUserByVilliageIDsFromServer(villiages, new Callback() {
			
			@Override
			public void callback(CallbackInfo<?> info) {
				CallbackInfo<UserExVo> cbInfo = new CallbackInfo<>();
				if(info != null && !info.bError) {
					List<User> users = (List<User>)info.mts;
					try {
						List<String> emFriendsUserName = EMContactManager.getInstance().getContactUserNames();
						List<Long> friendUserIDs = new ArrayList<>();
						if(emFriendsUserName != null) {
							for(String emusername : emFriendsUserName) {
								friendUserIDs.add(CommonUtils.cropEaseMobUserName(emusername));
							}
						}
						
						List<UserExVo> retValue = new ArrayList<>();
						if(users != null) {
							for(User user : users) {
								if(user != null) {
									UserExVo vo = new UserExVo(user);
									if(friendUserIDs.contains(user.userID)) {
										vo.isMyFriend = true;
									} else {
										vo.isMyFriend = false;
									}
									retValue.add(vo);
								}
							}
						}
						// The result fields are filled only when a callback exists, because
						// nothing else reads cbInfo.
						if(callback != null) {
							cbInfo.bError = false;
							cbInfo.mts = retValue;
							callback.callback(cbInfo);
						}
						
					} catch (EaseMobException e) {
						e.printStackTrace();
						if(callback != null) {
							cbInfo.bError = true;
							callback.callback(cbInfo);
						}
					}
				} else {
					if(callback != null) {
						cbInfo.bError = true;
						callback.callback(cbInfo);
					}
				}
			}
		});
	}
	/**
	 * 登录环信
	 * @param loginInfo
	 * @param callback
	 */
	public void loginEasemob(LoginJsonBean loginInfo, final Callback callback) {
		// Any existing Easemob session is logged out first. A null login bean, user name or
		// password is reported at once on the caller's thread with an errorMsg and no login
		// attempt. Otherwise the SDK result arrives through EMCallBack.
		final CallbackInfo<Void> cbInfo = new CallbackInfo<>();
		if(EMChat.getInstance().isLoggedIn()){
			EMChatManager.getInstance().logout();
		}
		if(loginInfo == null) {
			String errmsg = "loginEasemob fail, userinfo is null";
			cbInfo.bError = true;
			cbInfo.errorMsg = errmsg;
			LogUtils.e("loginEasemob", errmsg);
			if(callback != null) {
				callback.callback(cbInfo);
			}
		} else {
			String username = CommonUtils.wrapEaseMobUserName(loginInfo.userID);
			if(username == null) {
				String errmsg = "loginEasemob fail, username is null";
				cbInfo.bError = true;
				cbInfo.errorMsg = errmsg;
				LogUtils.e("loginEasemob", errmsg);
				if(callback != null) {
					callback.callback(cbInfo);
				}
			} else {
				String password = loginInfo.getHxpassword();
				if(password == null) {
					String errmsg = "loginEasemob fail, password is null";
					cbInfo.bError = true;
					cbInfo.errorMsg = errmsg;
					LogUtils.e("loginEasemob", errmsg);
					if(callback != null) {
						callback.callback(cbInfo);
					}
				} else {
					EMChatManager.getInstance().login(username,password, new EMCallBack() {

						@Override
						public void onSuccess() {
							// Auto-login is turned on only after a successful login and turned off
							// again in onError.
							EMChat.getInstance().setAutoLogin(true);
							cbInfo.bError = false;
							if (callback != null) {
								callback.callback(cbInfo);
							}
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int errorCode, String errorMsg) {
							EMChat.getInstance().setAutoLogin(false);
							cbInfo.bError = true;
							// The SDK's own error code and message are passed on unchanged.
							cbInfo.errorCode = errorCode;
							cbInfo.errorMsg = errorMsg;
							if (callback != null) {
								callback.callback(cbInfo);
							}
						}
					});
				}
			}
		}
		
	}

	
	/**
	 * Signs out of Easemob through the helper. Only on success are the user session and HTTP
	 * cookie cleared and the login screen shown. On error the failure is only logged and the local
	 * sign-in state is left as it was.
	 */
	public void logout(final Context context) {
		ZJHHXSDKHelper.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				UserService.logout();
				HttpHelper.clearCookie();
				LogUtils.i("logoutEasemob", "logoutEasemob success!");
				logoutSelf(context);
			}

			@Override
			public void onProgress(int progress, String status) {}

			@Override
			public void onError(int code, String message) {
				LogUtils.i("logoutEasemob", "logoutEasemob fail! errorMsg: " + message);
			}
        });
		
	}
	
	/**
	 * Clears the stored login, calls the application's exit, then opens LoginActivity.
	 */
	private void logoutSelf(Context context) {
		ZJHPropertyApplication.getInstance().clearLoginInfo();
        ZJHPropertyApplication.getInstance().exit();
        Intent logoff = new Intent(context, LoginActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application or a service context.
        if(!(context instanceof Activity)){
        	logoff.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(logoff);
	}
}
