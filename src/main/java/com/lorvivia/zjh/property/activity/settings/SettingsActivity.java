/*
 * Builds the settings screen, where onCreate wires four rows to one click handler and fills the
 * cache-size and version rows. Clearing the image cache runs on a background thread that deletes
 * the folder contents, recomputes the static cacheSize and posts CHECK_CACHE to MyHandler, which
 * writes that size into the cache row on the main thread. Checking for updates shows a loading
 * dialog and compares the installed version code with the server's. It then either toasts that the
 * app is current or opens the update dialog. onDestroy drops queued handler messages.
 */
package com.lorvivia.zjh.property.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.bridge.UpdateJsonBean;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.service.UpdateService;
import com.lorvivia.zjh.property.utils.CommonTools;
import com.lorvivia.zjh.property.utils.Constants;
import com.lorvivia.zjh.property.utils.DataCleanManager;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.MapView;
import com.lorvivia.zjh.property.views.dialog.CustomUpdateDialogFragment;
import com.lorvivia.zjh.property.views.dialog.ISimpleDialogListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 设置Activity
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code that MyHandler matches to refresh the cache row and toast success after a
	 * clear.
	 */
	public static final int CHECK_CACHE = 1;
	public static final int HTTP_REQ_CHECK_UPDATE = 2;
	
	// views
	private RelativeLayout aboutZjh;
	private RelativeLayout logoff;
	/**
	 * Updated by MyHandler through the activity it holds weakly.
	 */
	private MapView clearCache;
	private MapView checkUpdate;
	
	private int vertionCode;
	private String vertionName;
	/**
	 * Static so the background clear thread writes it and the static MyHandler reads it without
	 * holding the activity.
	 */
	private static String cacheSize;
	private String cachePath = Constants.FILE.IMAGE_CACHE;
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread, where views may be touched.
	 */
	public MyHandler mHandler = new MyHandler(this);
	
	@Override
	protected int getContentRes() {
		return R.layout.activity_settings;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	protected void initView() {
		aboutZjh = (RelativeLayout) findViewById(R.id.rl_about_zjh);
		logoff = (RelativeLayout) findViewById(R.id.rl_personal_logoff);
		clearCache = (MapView) findViewById(R.id.mv_clear_cache);
		checkUpdate = (MapView) findViewById(R.id.mv_check_update);
		
		aboutZjh.setOnClickListener(this);
		logoff.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
	}
	
	protected void initData() {
		vertionName = CommonTools.getVersionName(this);
		vertionCode = CommonTools.getVersionCode(this);
		
		// Measured on the main thread here; a failed measurement leaves the row showing an empty
		// string.
		cacheSize = checkCacheSize();
		clearCache.setValue(cacheSize);
		checkUpdate.setValue("当前版本: " + vertionName);
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.settings);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.rl_about_zjh:
			intent.setClass(this, AboutZJHActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_personal_logoff:
			showConfirmDialog(getString(R.string.log_off),
					getString(R.string.sure_to_logoff), new ISimpleDialogListener() {
						@Override
						public void onPositiveButtonClicked(int requestCode) {
							ContactService.getInstance().logout(SettingsActivity.this);
						}
						@Override
						public void onNegativeButtonClicked(int requestCode) {
						}
					});
			break;

		case R.id.mv_clear_cache:
			// Deletion and recount run off the UI thread. cacheSize must be assigned before
			// sendEmptyMessage, or the handler would show the size from before the clear.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					DataCleanManager.deleteFolderFile(cachePath, false);
					cacheSize = checkCacheSize();
					mHandler.sendEmptyMessage(CHECK_CACHE);
				}
			});
			thread.start();
			break;
			
		case R.id.mv_check_update:
			checkUpdate();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sums the folder with DataCleanManager.getFolderSize and formats it. Any exception is printed
	 * and "" is returned, so callers never get null.
	 */
	public String checkCacheSize() {
		String size = "";
		try {
			double folderSize = DataCleanManager.getFolderSize(new File(cachePath));
			size = DataCleanManager.getFormatSize(folderSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	private void checkUpdate() {
		showLoadingDialog();
		// new Handler() binds to the looper of the calling thread, which is the UI thread because
		// checkUpdate runs from a click.
		UpdateService.getInstance().checkUpdate(new CallbackHandler(
				new Handler()) {
			@Override
			public void callbackOnHandler(CallbackInfo<?> info) {
				// Skips all UI work when info is null or the activity is already finishing.
				if (info != null && !isFinishing()) {
					dismissLoadingDialog();
					if (!info.bError) {
						UpdateJsonBean updateInfo = (UpdateJsonBean) info.mt;
						if (updateInfo != null) {
							// A null server code or an empty url returns silently. Example:
							// installed 12 and server 12 toasts newest_vertion, while server 13
							// with a url opens the update dialog.
							Long serverCode = updateInfo.versionCode;
							if (serverCode == null)
								return;
							else if (vertionCode >= serverCode) {
								ToastUtils.show(SettingsActivity.this,
										R.string.newest_vertion, Toast.LENGTH_SHORT);
							} else {
								String url = updateInfo.url;
								if (TextUtils.isEmpty(url))
									return;
								else {
									CustomUpdateDialogFragment.show(
											SettingsActivity.this, updateInfo);
								}
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message, so a queued CHECK_CACHE is not
		// delivered after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Static with a weak reference, so a queued message does not keep the activity alive.
	 * handleMessage does nothing once the activity has been collected.
	 */
	private static class MyHandler extends Handler {
		WeakReference<SettingsActivity> mActivity = null;
		MyHandler(SettingsActivity activity) {
			mActivity = new WeakReference<SettingsActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SettingsActivity activity = mActivity.get();
			if(activity != null) {
				switch (msg.what) {
				case CHECK_CACHE:
					activity.clearCache.setValue(cacheSize);
					ToastUtils.show(activity, R.string.clear_cache_success, Toast.LENGTH_SHORT);
					break;

				default:
					break;
				}
			}
		}
	}
}
