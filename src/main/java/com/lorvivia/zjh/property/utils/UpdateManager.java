/*
 * Downloads an update APK from a given URL on a background thread and saves it to a fixed file. A
 * Handler receives the updates: it refreshes the progress widgets, then dismisses the download
 * dialog and starts installation, or shows an error toast. Progress, size text, save path,
 * activity and widgets are static, so every instance shares them, and the most recently
 * constructed manager's activity is used. The caller must assign mProgress, percentage and size
 * before starting, because progress messages use them without null checks.
 */
package com.lorvivia.zjh.property.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.views.dialog.BaseDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

	/**
	 * Percent written so far. The download thread writes it and the handler reads it.
	 */
	private static int progress;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;

	private static String mSaveApkPath;
	private static String mSize;
	private String mServerVersionUrl;
	private static BaseActivity mContext;

	public static BaseDialogFragment mDownloadDialog;

	public static ProgressBar mProgress;
	public static TextView percentage,size;

	/**
	 * Checked after each chunk is written. Setting it to true stops the download after the current
	 * 1 KB block, and no finish message is sent.
	 */
	public boolean cancelUpdate = false;
	public MyHandler mHandler = null;

	public UpdateManager(BaseActivity context, String versionUrl) {

		mContext = context;
		mServerVersionUrl = versionUrl;

		// The handler binds to the looper of the thread running the constructor, so widget updates
		// only work if the manager is built on the main thread.
		mHandler = new MyHandler(mContext);
	}

	/**
	 * Starts the download directly and creates no dialog; mDownloadDialog is only dismissed if it
	 * was set elsewhere.
	 */
	public void showDownloadDialog() {
		// 执行下载新版本程序
		downloadApk();
	}

	/**
	 * 下载apk文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					File saveDir = new File(Constants.FILE.APK_DIR);
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					}
					mSaveApkPath = Constants.FILE.APK_FILE;

					URL url = new URL(mServerVersionUrl);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection(); // 连接到服务器
					conn.setConnectTimeout(Constants.HTTP_CONN_TIME_OUT);
					conn.setRequestMethod("GET");

					conn.connect(); // 连接
					int length = conn.getContentLength(); // 获取文件大小
                    String totalSize = DataCleanManager.getFormatSize(length);
					InputStream is = conn.getInputStream(); // 获取输入流

					File apkFile = new File(mSaveApkPath);

					FileOutputStream fos = new FileOutputStream(apkFile); // 准备写入文件

					int count = 0;
					byte[] buf = new byte[1024]; // 缓冲器

					do {
						int numread = is.read(buf); // 获取下载的文件内容

						count += numread; // 更新下载的位置

						// For example, 512000 of 1024000 bytes gives 50.
						progress = (int)(((float) count / length) * 100); // 计算进度条位置
                        mSize = DataCleanManager.getFormatSize(count) + "/" + totalSize;

						mHandler.sendEmptyMessage(DOWNLOAD); // 更新进度

						// The end-of-stream read still sends one more DOWNLOAD update before
						// DOWNLOAD_FINISH.
						if (numread <= 0) { // 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH); // 发送下载结束消息

							break;
						}

						fos.write(buf, 0, numread); // 写入到文件
					} while (!cancelUpdate); // 点击取消就停止下载

					fos.close();
					is.close();
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Connection, file and stream failures all end here and trigger the error toast. A
				// partly written file stays on disk.
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR); // 发送下载异常消息
			}
		}
	}

	private static class MyHandler extends Handler {

		/**
		 * Messages that arrive after this activity has been collected are ignored.
		 */
		WeakReference<BaseActivity> mActivity = null;

		MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity outer = mActivity.get();
			if (null == outer)
				return;

			switch (msg.what) {
            case DOWNLOAD: // 更新下载进度
                mProgress.setProgress(progress);

                percentage.setText(progress + "%");
                size.setText(mSize);

                break;
            case DOWNLOAD_FINISH: // 下载完成
                if (null != mDownloadDialog) {
                    mDownloadDialog.dismiss();
                }
                // Installs from the static path set by the download thread, using the static
                // activity rather than the weakly held one.
                CommonTools.installApk(mContext, mSaveApkPath);
                break;
            case DOWNLOAD_ERROR:
                ToastUtils.show(mContext, R.string.download_update_error, Toast.LENGTH_SHORT);
                break;
            default:
                break;
			}
		}
	}

	/**
	 * 下载APK文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}
}
