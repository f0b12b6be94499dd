/*
 * Runs the app's main screen: a three-page pager driven by a radio tab bar, Bluetooth door opening
 * through MiaodouKeyAgent, chat bookkeeping through the EaseMob managers, and an update check when
 * the screen is created. A door open starts from a title-bar tap (clickOpenDoor) or a phone shake
 * (onSensorChanged), passes through checkIfCanOpenDoor and openDoor, and ends in the SDK callbacks
 * scaningDevices, findAvaliableKey, onComplete and onError. The static sIsOpening flag is shared
 * by all of these steps and blocks a second attempt while one is running. Contact, connection and
 * Bluetooth receivers live from onCreate to onDestroy; the shake sensor and chat event listener
 * are registered only between onResume and onPause.
 */
package com.lorvivia.zjh.property.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.bluetoothkey.OpenDoorsActivity;
import com.lorvivia.zjh.property.activity.worksheet.UserInfoFragment;
import com.lorvivia.zjh.property.activity.worksheet.WorkSheetMainFragment;
import com.lorvivia.zjh.property.beans.OpenDoorRecordBean;
import com.lorvivia.zjh.property.bridge.BluetoothKeyBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.UpdateJsonBean;
import com.lorvivia.zjh.property.db.bean.InviteMessage;
import com.lorvivia.zjh.property.db.bean.User;
import com.lorvivia.zjh.property.fragments.ManagementOfficeFragment;
import com.lorvivia.zjh.property.service.BluetoothKeyService;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.service.InviteMsgService;
import com.lorvivia.zjh.property.service.UpdateService;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.BadgeView;
import com.lorvivia.zjh.property.views.dialog.CustomProgressDialogFragment;
import com.lorvivia.zjh.property.views.dialog.CustomUpdateDialogFragment;
import com.lorvivia.zjh.property.views.dialog.ISimpleDialogListener;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.activity.ConversationActivity;
import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements EMEventListener, MDActionListener,
		SensorEventListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Passed to setOffscreenPageLimit, so with three tabs every page stays alive once the pager
	 * has been shown.
	 */
	private static final int DEFAULT_OFFSCREEN_PAGES = 2;
	/**
	 * Page index of the third tab; onPageSelected hides the title bar on this page only.
	 */
	private static final int INDEX_TAB_MINE = 2;
	
	private LayoutInflater mInflater;
	/**
	 * Static, so the value outlives this activity instance; initMiaoDou calls the SDK's init and
	 * registration only while this is false.
	 */
	public static boolean sIsInited = false;		//代表妙兜是否初始化，不用重复初始化
	/**
	 * Set true when a scan starts in openDoor or a retry starts in onError; cleared in onComplete
	 * and when onError gives up. While true, taps and shakes do not start a new attempt.
	 */
	public static boolean sIsOpening = false;		//代表是否正在蓝牙开门
	private Long mUserID;
	
	private ImageButton mOpenDoorView;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private RadioGroup mTabBarRadio;
	private int mCurFragmentIndex;
	
	/**
	 * Assigned to the tab bar's RadioButtons in child order by initTabBar, so the first button
	 * gets the first class. The group must not hold more RadioButtons than this array has entries.
	 */
	private Class<?>[] mFragmentClassesArray = {ManagementOfficeFragment.class, 
			WorkSheetMainFragment.class, UserInfoFragment.class};
	
	protected String mDescription = "";
	/**
	 * True only during the 2000 ms after a first back press; a second press in that window leaves
	 * the screen.
	 */
	private boolean doubleClickToExit = false;
	
	private MyContactListener myContactListener = new MyContactListener();
	private MyConnectListener myConnectListener = new MyConnectListener();
	
	private ContactService mContactService = ContactService.getInstance();
	private InviteMsgService mInviteMsgService = new InviteMsgService();
	
	private Handler handler = new Handler();
	
	private SensorManager mSensorManager = null; 
	private Vibrator mVibrator;	
	/**
	 * Counts rescans after SDK errors; onError allows five rescans before it reports a failure,
	 * and a successful open resets it to zero.
	 */
	private int mOpenDoorRetryTimes = 0;
	/**
	 * Time of the last shake that was accepted. Starting at zero means the first shake always
	 * passes the 3000 ms gap check.
	 */
	private long lastVibratorTime = 0;	
	
	private BadgeView mBadgeView;
	/**
	 * Reacts to Bluetooth being switched on or off. It waits 500 ms and then reads the adapter
	 * state itself, so a toast appears only if the state is fully on or fully off by then;
	 * intermediate turning-on or turning-off states show nothing.
	 */
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
							ToastUtils.show(MainActivity.this, R.string.bluetooth_opened);
						} else if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
							ToastUtils.show(MainActivity.this, R.string.bluetooth_closed);
						}
					}
				}, 500);
			}
		}
	};
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Remembers the page shown; this is the only place the index is written.
		mCurFragmentIndex = position;
		
		boolean showTitle = true;
		if (position == INDEX_TAB_MINE) {
			showTitle = false;
		}
		mTitleBuilder.setTitlebarVisibility(showTitle ? View.VISIBLE : View.GONE);
		
		// Keeps the tab bar in step with swipes by checking the button whose tag is the same
		// TabInfo object as the page. The comparison is by reference, not by equals. Checking a
		// button that is already checked fires no RadioGroup event, which ends the back-and-forth
		// with onCheckedChanged.
		int childCount = mTabBarRadio.getChildCount();
		LogUtils.d(TAG, LogUtils.getThreadName() + " page: " + position + ", childCount: " + childCount);
		for (int i = 0; i < childCount; i++) {
			View child = mTabBarRadio.getChildAt(i);
			if (child instanceof RadioButton) {
				Object object = child.getTag();
				if (mTabsAdapter.getTabInfo(position) == object) {
					((RadioButton) child).setChecked(true);
				}
			}
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtils.d(TAG, LogUtils.getThreadName());
		
		// The checked button's tag is the TabInfo that addTab stored. The loop looks for the page
		// index holding that same object and switches to it without the slide animation.
		RadioButton radioButton = (RadioButton) findViewById(checkedId);
		Object object = radioButton.getTag();
		int count = mTabsAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (mTabsAdapter.getTabInfo(i) == object) {
				mViewPager.setCurrentItem(i, false);
			}
		}
		
	}
	@Override
	protected int getContentRes() {
		return R.layout.activity_main;
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		// The left button opens a door on tap, and the right button opens the conversation list.
		mTitleBuilder.buildMainLeftRightImageTitle(R.drawable.btn_open_key_normal, 
				R.string.app_name, R.drawable.btn_news_information_noraml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_ib_left:
					clickOpenDoor();
					break;
				case R.id.title_ib_right:
					startActivity(new Intent(MainActivity.this, ConversationActivity.class));
					break;
				default:
					break;
				}
			}
		});
		
		mOpenDoorView = (ImageButton) findViewById(R.id.title_ib_left);
		// A long press opens a separate door-list screen instead of running the automatic open
		// flow.
		mOpenDoorView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(MainActivity.this, OpenDoorsActivity.class);
				startActivity(intent);
				return true;
			}
		});
		
		mBadgeView = (BadgeView) findViewById(R.id.bv_unread_msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView only posts the tab setup, so mTabBarRadio and mTabsAdapter are still null when
		// the remaining calls in onCreate run.
		initView();
		initData();
		initEaseMobListener();
		checkUpdate();
		initVibrator();
		// Paired with unregisterReceiver in onDestroy.
		registerBlueToothReceiver();
		initMiaoDou();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/* 初始化振动器（摇一摇开门功能用） */
	private void initVibrator() {
		// Only looks up the services here; the accelerometer listener itself is registered in
		// onResume.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);//获取系统震动服务
	}
	
	private void initMiaoDou() {
		// The SDK setup runs only while the static flag is false.
		if(!sIsInited) {
			MiaodouKeyAgent.init(this);
			// 注册蓝牙状态广播
			MiaodouKeyAgent.registerBluetooth(MainActivity.this);
			
			// 关闭传感器信息上报
			MiaodouKeyAgent.setNeedSensor(false);
		}
	}
	
	private void registerBlueToothReceiver() {
		IntentFilter toothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothReceiver, toothFilter);
	}
	
	private void initEaseMobListener() {
		// Both listeners are removed again in onDestroy.
		EMContactManager.getInstance().setContactListener(myContactListener);
		EMChatManager.getInstance().addConnectionListener(myConnectListener);
		
		EMChat.getInstance().setAppInited();
	}
	
	/** 软件更新检测 */
	private void checkUpdate() {
		UpdateJsonBean updateInfo = ZJHPropertyApplication.getInstance().getUpdateInfo();
		SPUtils sPUtils = SPUtils.getInstanceByLoginUser();
		// Holds the version the user chose to skip, read from this login user's preferences, with
		// "0" when nothing is stored.
		String ignore_version = sPUtils.getString("ignore_version", "0");
		if(updateInfo != null) {
			// An optional update dialog appears only if the server reports an older version that
			// the user has not skipped. The forced-update case ignores the skip setting.
			if(updateInfo.upgrade == UpdateJsonBean.VERSION_OLDER && !ignore_version.equals(updateInfo.version)) {
				CustomUpdateDialogFragment.show(this, updateInfo);
			} else if(updateInfo.upgrade == UpdateJsonBean.VERSION_NOT_ALLOW_LOGIN) {
				showForceUpdateDialog(updateInfo.url);
			}
		}
		//检查蒲公英的更新
		UpdateService.getInstance().checkPgyUpdate(this);
	}
	
	private void showForceUpdateDialog(final String url) {
		// Offers only two choices: start the download, or log out.
		showConfirmDialog(getResources().getString(R.string.soft_update_title), getResources().getString(R.string.soft_not_allow_login), new ISimpleDialogListener() {
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				//立即更新
				showDownLoadDialog(url);
			}
			@Override
			public void onNegativeButtonClicked(int requestCode) {
				//退出登录
				ContactService.getInstance().logout(MainActivity.this);
			}
		});
	}
	
	/** 显示下载的dialog */
	private void showDownLoadDialog(String url) {
		CustomProgressDialogFragment.CustomProgressDialogBuilder builder = new CustomProgressDialogFragment.CustomProgressDialogBuilder(MainActivity.this, getSupportFragmentManager(), CustomProgressDialogFragment.class);
		// Neither back nor an outside touch can close the dialog, so during a forced update the
		// download keeps the user on this dialog.
		builder.setCancelable(false);
		builder.setCancelableOnTouchOutside(false);
		CustomProgressDialogFragment cpFragment = (CustomProgressDialogFragment) builder.show();
		cpFragment.setForceUpdate(true);
		cpFragment.downLoad(url);
	}
	
	private void initData() {
		mInflater = LayoutInflater.from(this);
		LoginJsonBean mLoginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
		
		Map<String, Object> params = new HashMap<String, Object>();
		// mUserID stays null unless the login info carries an ID. checkIfCanOpenDoor then cannot
		// fetch keys from the server.
		if(mLoginInfo != null && mLoginInfo.getUserID() != null) {
			mUserID = mLoginInfo.getUserID();
			params.put("userID", mUserID);
		}
		
		if(mLoginInfo != null && mLoginInfo.villageName != null) {
			mTitleBuilder.setCenterTextViewText(mLoginInfo.villageName);
		}
	}
	
	/** 点击开门事件处理 */
	public void clickOpenDoor() {
		// Ignores taps while a door open is already running.
		if(!sIsOpening) {
			checkIfCanOpenDoor();
		}
	}
	 
	/** 检测当前能否开门，是否可用网络还是蓝牙，首先检测蓝牙是否打开 */
	private void checkIfCanOpenDoor() {
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If Bluetooth is off, the user is only asked to switch it on and no key lookup happens.
		// After enabling, they must tap or shake again.
		if(!bluetoothAdapter.isEnabled()) {//蓝牙没有打开
			showConfirmDialog(getString(R.string.open_bluetooth), getString(R.string.open_bluetooth_tip), new ISimpleDialogListener() {
				@Override
				public void onPositiveButtonClicked(int requestCode) {	//开启蓝牙
					bluetoothAdapter.enable();					
				}
				@Override
				public void onNegativeButtonClicked(int requestCode) {	//取消蓝牙开启
					
				}
			});
		} else {	// 蓝牙已经打开
			// Makes this activity receive the SDK's scan and open callbacks before any scan
			// starts.
			MiaodouKeyAgent.setMDActionListener(MainActivity.this);
			List<BluetoothKeyBean> keyList = BluetoothKeyService.getInstance().getBluekeyList();
			// Cached keys are used first. The server is contacted only when the cache is null or
			// empty.
			if(keyList == null || keyList.size() <= 0) {	//蓝牙列表里面读取不到，从网络获取
				if(NetworkUtils.isNetworkConnected(this)) {	//有网络
					// If there is a network but no user ID, nothing is fetched and no dialog is
					// shown.
					if(mUserID != null) {
						showSubmitDialog(R.string.in_geting_keys);
						BluetoothKeyService.getInstance().fetchBluetoothKeyFromServer(mUserID,
								null, new CallbackHandler(new Handler()) {
									@Override
									@SuppressWarnings("unchecked")
									public void callbackOnHandler(com.lorvivia.zjh.property.service.Callback.CallbackInfo<?> cbInfo) {
										if(cbInfo != null) {
											//如果该界面已经finish掉，则返回
											if(isFinishing()) {
												return;
											}
											if(!cbInfo.bError) {//操作成功
												List<BluetoothKeyBean> list = (List<BluetoothKeyBean>) cbInfo.mts;
												if(list != null && list.size() > 0) {
													openDoor(list);
												} else {	//从网络上获取不到钥匙
													showNoKeysDialog();
												}
											} else {
												// Any server error ends the same way as an empty key
												// list.
												showNoKeysDialog();
											}
											dismissSubmitDialog();
										}
									}
								});
					}
				} else {	//没有网络
					showNoKeysDialog();
				}
			} else {// 蓝牙的钥匙存在，则直接根据蓝牙开门
				openDoor(keyList);
			}
		}
	}
	
	private void openDoor(List<BluetoothKeyBean> keyList) {
		// Turns each non-null server key into an SDK virtual key. A null userID becomes an empty
		// string, and community is turned into text by string concatenation. The SDK's static
		// keyList is replaced wholesale before scanning starts.
		if(keyList != null && keyList.size() > 0) {
			List<MDVirtualKey> tempKeyList = new ArrayList<MDVirtualKey>();
			for(BluetoothKeyBean bdKey : keyList) {
				if(bdKey != null) {
					String userID = bdKey.userID == null ? "" : bdKey.userID.toString();
					String name = bdKey.lock_name;
					String buildingID = bdKey.community + "";
					String unitNum = bdKey.lock_id;
					MDVirtualKey key = MiaodouKeyAgent.makeVirtualKey(MainActivity.this, userID, name, buildingID, unitNum);
					tempKeyList.add(key);									
				}
			}
			// Set before scanDevices so that a shake or tap arriving during the scan is ignored.
			sIsOpening = true;
			MiaodouKeyAgent.keyList = tempKeyList;
			MiaodouKeyAgent.scanDevices();
		}		
	}
	
	private void showNoKeysDialog() {
		showConfirmDialog(getString(R.string.notice), getString(R.string.no_keys), new ISimpleDialogListener() {
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				
			}
			@Override
			public void onNegativeButtonClicked(int requestCode) {
				
			}
		});
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // 监听传感器
        mSensorManager.registerListener(this,
        		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        EMChatManager.getInstance().registerEventListener(this);
        // Refreshes the badge 500 ms later, and only for a logged-in chat user.
        if(EMChat.getInstance().isLoggedIn()) {
            mBadgeView.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateUnreadMsgCount();
				}
			}, 500);
        }
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listeners and receiver added in onCreate and unregisters the SDK agent.
		EMContactManager.getInstance().removeContactListener();
		EMChatManager.getInstance().removeConnectionListener(myConnectListener);
		MiaodouKeyAgent.unregisterMiaodouAgent();
		unregisterReceiver(bluetoothReceiver);
	}
	
	/**
	 * Pager adapter built from TabInfo entries. Each RadioButton carries its TabInfo as its tag,
	 * and that shared object is how tabs and pages find each other.
	 */
	private static class TabsAdapter extends FragmentPagerAdapter {
		
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		/**
		 * Held weakly so the adapter does not keep the activity alive; getItem uses it as the
		 * context for Fragment.instantiate.
		 */
		private WeakReference<Activity> mWeakReference;

		static final class TabInfo {
			private final Class<?> mClass;
			private final Bundle mArgs;
			
			TabInfo(Class<?> classes, Bundle args) {
				mClass = classes;
				mArgs = args;
			}
		}
		
		public TabsAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mWeakReference = new WeakReference<Activity>(activity);
		}
		
		public void addTab(RadioButton radioButton, Class<?> clss, Bundle bundle) {
			TabInfo info = new TabInfo(clss, bundle);
			// The tag is the link onPageSelected and onCheckedChanged compare by reference.
			radioButton.setTag(info);
			mTabs.add(info);
		}

		public TabInfo getTabInfo(int position) {
			return mTabs.get(position);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mWeakReference.get(), info.mClass.getName(), info.mArgs);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(doubleClickToExit) {
			super.onBackPressed();
		} else {
			// Example: a press at time t shows the toast, and a second press before t+2000 ms
			// exits; after that the flag is cleared and the next press starts over.
			doubleClickToExit = true;
			ToastUtils.show(this, R.string.double_click_to_exit, 2000);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleClickToExit = false;
				}
			}, 2000);
		}
	}
	
    /**
     * 刷新未读消息数
     */
    public void updateUnreadMsgCount() {
        // Shows the chat manager's total unread count on the title badge and broadcasts the same
        // number.
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        mBadgeView.setBadgeCount(count);
        sendUpdateMsg(count);
    }
    
    private void sendUpdateMsg(int count) {
        // The count travels in the extra "update_coming_msg_count" to any receiver registered for
        // this action.
        Intent intent2UserInfoFrag = new Intent("action_update_userinfo_msg_count");
        intent2UserInfoFrag.putExtra("update_coming_msg_count", count);
        sendBroadcast(intent2UserInfoFrag);
    }
	
	public class MyContactListener implements EMContactListener {
		@Override
		public void onContactAdded(List<String> emUsernames) {
			// 保存增加的联系人
			LogUtils.i("EMlog", "EMlog", "onContactAdded:" + CommonUtils.getListString(emUsernames));
			// Converts chat user names to numeric IDs with cropEaseMobUserName, then fetches those
			// users from the server and stores them locally. A null list results in a query with
			// no IDs.
			List<Long> usernames = new ArrayList<Long>();
			if (emUsernames != null) {
				for (String emusername : emUsernames) {
					usernames.add(CommonUtils.cropEaseMobUserName(emusername));
				}
			}
			
			mContactService.queryUserFromServer(usernames, null, new com.lorvivia.zjh.property.service.Callback() {
				@Override
				public void callback(com.lorvivia.zjh.property.service.Callback.CallbackInfo<?> cbInfo) {
					if (cbInfo != null && !cbInfo.bError) {
						@SuppressWarnings("unchecked")
						List<User> users = (List<User>) cbInfo.mts;
						if (users != null) {
							mContactService.insertOrUpdate(users);
						}
					}
				}
			}, false);
		}

		@Override
		public void onContactDeleted(List<String> emUsernames) {
			// 被删除
			LogUtils.i("EMlog", "EMlog", "onContactDeleted:" + CommonUtils.getListString(emUsernames));
			List<Long> usernames = new ArrayList<Long>();
			// Removes the contacts locally and also any invitations they had sent.
			for (String emUsername : emUsernames) {
				usernames.add(CommonUtils.cropEaseMobUserName(emUsername));
			}
			mContactService.deleteByUserIDs(usernames);
			mInviteMsgService.deleteByFromUserIDs(usernames);
		}

		@Override
		public void onContactInvited(String emUsername, String reason) {
			// 接到邀请的消息
			LogUtils.i("EMlog", "EMlog", "onContactInvited:" + emUsername);
			// Stores the invitation, alerts the user, and sets the "new_friend_msg" flag in the
			// general preferences, not the per-login preferences that checkUpdate uses.
			mInviteMsgService.saveFriendInvite(emUsername, reason);
			HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
			
			SPUtils.getInstance().putBoolean("new_friend_msg", true);
		}

		@Override
		public void onContactAgreed(String emUsername) {
			// 对方同意好友
			LogUtils.i("EMlog", "EMlog", "onContactAgreed:" + emUsername);
			// Only an invitation already stored from this user is marked agreed; if there is none,
			// no record is created.
			InviteMessage inviteMessage = mInviteMsgService.queryByFromUserID(CommonUtils.cropEaseMobUserName(emUsername));
			if (inviteMessage != null) {
				inviteMessage.status = InviteMessage.InviteMesageStatus.AGREED;
				mInviteMsgService.insertOrUpdate(inviteMessage);
			}
			HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
		}

		@Override
		public void onContactRefused(String emUsername) {
			LogUtils.i("EMlog", "EMlog", "onContactRefused:" + emUsername);
		}

	}
	
	public class MyConnectListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			LogUtils.i("im", "MyConnectListener", "EaseMob connected, ip=");
			// Reloads the contact list from the server on each connection.
			mContactService.queryContactsFromServer(null);
		}

		@Override
		public void onDisconnected(final int error) {
			LogUtils.i("im", "MyConnectListener", "EaseMob disconnected, ip=");
			// Switched to the UI thread because both the toast and logout act on the activity.
			// Disconnect codes other than the two handled here show nothing.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (error == -1023) {	// 账号被移除
						ToastUtils.show(MainActivity.this, R.string.account_removed, handler);
					} else if (error == -1014) {	// 账号在其他设备登录
						ContactService.getInstance().logout(MainActivity.this);
						ToastUtils.show(MainActivity.this, R.string.remote_login, handler);
					}
				}
			});
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		// Each of the three handled event types refreshes the badge on the UI thread.
		case EventConversationListChanged:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUnreadMsgCount();		
				}
			});
			break;
		case EventNewMessage: {
			final EMMessage message = (EMMessage) event.getData();
			if (message != null) {
				// The chat notifier is told about the message before the badge refresh is posted.
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);	
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUnreadMsgCount();
						String notifyText = buildMessageTip(message);
						if(!TextUtils.isEmpty(notifyText)) {
							
						}
					}
				});
			}
			break;
		}
		case EventOfflineMessage:
			//开始接收离线消息通知
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUnreadMsgCount();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 生成消息通知文字
	 */
	private String buildMessageTip(EMMessage message) {
		if(message == null) return "";
		String notifyText = "";
		// Non-text message types pick from this array by position, so it must hold at least five
		// entries.
		String[] msgs = getResources().getStringArray(R.array.house_keeper_msg_tip);
		switch (message.getType()) {
		case TXT:
			TextMessageBody textMsgBody = (TextMessageBody) message.getBody();
			if(textMsgBody != null) {
				notifyText = textMsgBody.getMessage();
				if(!TextUtils.isEmpty(notifyText)) {
					// Replaces each square-bracketed run of two or three characters, e.g. "hi[ok]"
					// becomes "hi[表情]"; longer or shorter bracket contents are left as they are.
					notifyText = notifyText.replaceAll("\\[.{2,3}\\]", "[表情]");  	//用正则替换表情符号
				}
			}
			break;
		case IMAGE:
			notifyText = msgs[0];
			break;
		case VOICE:
			notifyText = msgs[1];
			break;
		case LOCATION:
			notifyText = msgs[2];
			break;
		case VIDEO:
			notifyText = msgs[3];
			break;
		case FILE:
			notifyText = msgs[4];
			break;
		// Message types not listed here give an empty tip.
		default:
			break;
		}
		return notifyText;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		long mInterval = System.currentTimeMillis() - lastVibratorTime;
		// Accepts a shake at most once every 3000 ms. Example: with an accepted shake at t=10000,
		// readings before t=13001 are ignored even when strong.
		if(mInterval > 3000 && sensorType == Sensor.TYPE_ACCELEROMETER) {
			// A shake counts when the x or y reading is above 17 in either direction; the z axis
			// is not checked. The phone vibrates even if an open is already running, and only the
			// door check is skipped.
			if((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17)) {
				lastVibratorTime = System.currentTimeMillis();
				mVibrator.vibrate(500);//产生震动
				if(!sIsOpening) {
					checkIfCanOpenDoor();
				}
			}
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void findAvaliableKey(MDVirtualKey mdVirtualKey) {
		// Opens with the first key the scan reports that the SDK considers usable.
		MiaodouKeyAgent.openDoor(mdVirtualKey);
	}

	@Override
	public void onComplete(int action, MDVirtualKey mdVirtualKey) {
		// Clears the busy flag for any action value. Only action 1008 leads to the feedback and
		// record upload below.
		sIsOpening = false;
		if (action == 1008) {	// 开门成功
			mOpenDoorRetryTimes = 0;
			dismissSubmitDialog();
			playTips();	 // 提示音
			if(mdVirtualKey != null){
				ToastUtils.show(MainActivity.this, "开门成功", Toast.LENGTH_LONG);
				BluetoothKeyBean bdKey = null;
				List<BluetoothKeyBean> keyList = BluetoothKeyService.getInstance().getBluekeyList();
				if(keyList != null) {
					// Finds the first cached key whose lock name equals the virtual key's name,
					// treating a null lock name as empty. If none matches, no record is uploaded.
					for(BluetoothKeyBean key : keyList) {
						if(key != null) {
							String keyName = key.lock_name == null ? "" : key.lock_name; 
							if(keyName.equals(mdVirtualKey.name)) {
								bdKey = key;
								break;
							}
						}
					}
				}
				if(bdKey != null) {
					OpenDoorRecordBean odRecord = new OpenDoorRecordBean();
					odRecord.lock_name = bdKey.lock_name;
					odRecord.userID = bdKey.userID;
					odRecord.villageID = bdKey.villageID;
					// The record carries the local time of the open as text in this pattern.
					String createTime = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
					odRecord.createTime = createTime;
					List<OpenDoorRecordBean> odList = new ArrayList<OpenDoorRecordBean>();
					odList.add(odRecord);
					// The upload result is not acted on.
					BluetoothKeyService.getInstance().uploadOpenDoorRecord(odList, new CallbackHandler(new Handler()) {
						@Override
						public void callbackOnHandler(com.lorvivia.zjh.property.service.Callback.CallbackInfo<?> cbInfo) {
						}
					});
				}				
			}
		}
	}
	
	protected void playTips() {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(MainActivity.this, notification);
		// A device without a notification sound gives no ringtone.
		if (r != null) {
			r.play();
		}
	}

	@Override
	public void onError(int action, int errCode) {
		LogUtils.d("onError", "errCode : " + errCode);
		// Example: the first five errors raise the count to 5 and rescan each time, keeping
		// sIsOpening true. The sixth error resets everything and shows a message chosen by the
		// error code.
		if (mOpenDoorRetryTimes < 5) {
			mOpenDoorRetryTimes++;
			sIsOpening = true;
			MiaodouKeyAgent.scanDevices();
		} else {
			sIsOpening = false;
			mOpenDoorRetryTimes = 0;
			dismissSubmitDialog();
			switch (errCode) {
			case -3005:
				ToastUtils.show(MainActivity.this, R.string.no_available_keys);
				break;
				
			case -3002:
				ToastUtils.show(MainActivity.this, R.string.keys_invalid);
				break;
				
			case -2009:
				ToastUtils.show(MainActivity.this, R.string.no_available_devices);
				break;
				
			default:
				ToastUtils.show(MainActivity.this, R.string.open_fail_retry);
				break;
			}
		}
	}

	@Override
	public void scaningDevices() {
		// The wait dialog shown here is dismissed by onComplete on success or by onError once
		// retries run out.
		showSubmitDialog(R.string.opening_wait);
	}
	
	private void initView() {
		LogUtils.d(TAG, LogUtils.getThreadName() + " enter!");
		
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
		// Tab setup waits 40 ms. Until then the tab fields are null, and no page or tab callback
		// can fire because no adapter is set.
		mViewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG, LogUtils.getThreadName());
				initTabBar();
				// The listener is attached before setCurrentItem so that onPageSelected runs for
				// the opening page and sets the title bar visibility.
				mViewPager.addOnPageChangeListener(MainActivity.this);
				mViewPager.setAdapter(mTabsAdapter);
				mViewPager.setCurrentItem(INDEX_TAB_MINE);
				// Checking this button fires onCheckedChanged, which moves the pager to whichever
				// page that button's tag belongs to.
				mTabBarRadio.check(R.id.tab_service_workorder_btn);
			}
		}, 40);

		LogUtils.d(TAG, LogUtils.getThreadName() + " leave!");
	}
	
	private void initTabBar() {
		mTabBarRadio = (RadioGroup) findViewById(R.id.tab_radio);
		mTabBarRadio.setOnCheckedChangeListener(this);
		
		mTabsAdapter = new TabsAdapter(MainActivity.this);
		// Only RadioButton children receive a tab; other children of the group are skipped without
		// using up a class from the array.
		int childCount = mTabBarRadio.getChildCount();
		int index = 0;
		for (int i = 0; i < childCount; i++) {
			View child = mTabBarRadio.getChildAt(i);
			if (child instanceof RadioButton) {
				mTabsAdapter.addTab((RadioButton) child, mFragmentClassesArray[index++], null);
			}
		}
	}
	
	public ImageButton getOpenDoorView() {
		return mOpenDoorView;
	}
}
