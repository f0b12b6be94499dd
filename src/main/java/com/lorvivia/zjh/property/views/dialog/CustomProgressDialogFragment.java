/*
 * Shows a progress dialog while an AsyncTask downloads an update package over HTTP into a fixed
 * file. The background task writes progress and mSize and posts message codes to a handler on the
 * main looper. That handler redraws the bar, percentage and size text, or on success checks that
 * the downloaded archive carries the same signature set as the installed app before passing it to
 * CommonTools.installApk. The views are created in build(), and downLoad() must be called before
 * the cancel button is pressed, since that button cancels the task it started. An exception during
 * the download ends in a failure toast.
 */
package com.lorvivia.zjh.property.views.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.utils.CommonTools;
import com.lorvivia.zjh.property.utils.Constants;
import com.lorvivia.zjh.property.utils.DataCleanManager;
import com.lorvivia.zjh.property.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 自定义的一个Fragment对话框. 继承自SimpleDialogFragment
 *
 */
@SuppressLint("InflateParams")
public class CustomProgressDialogFragment extends SimpleDialogFragment {
    public static String TAG = "progress";

    /**
     * Message codes sent by DownloadTask; the handler reacts to MSG_PROGRESS, MSG_SUCCESS and
     * MSG_FAILURE.
     */
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_SUCCESS = 2;
    public static final int MSG_FAILURE = 3;

    public static final int MSG_USER_CANCEL = 4;


    /**
     * 进度条
     */
    private ProgressBar mProgressBar;

    /**
     * 用于显示下载的百分比
     */
    private TextView mPercentage;

    /**
     * 用于显示已下载大小/总大小
     */
    private TextView mTotalSize;
    /**
     * 是否取消下载
     */
    public boolean mCancelDownLoad = false;

    /**
     * 是否强制升级 取消升级之后退出程序
     */
    private boolean mIsForceUpdate = false;
    /**
     * 下载的任务
     */
    private DownloadTask mDownloadTask;

    /**
     * Set by the download to Constants.FILE.APK_FILE before writing, then read by the handler on
     * MSG_SUCCESS for the signature check and install.
     */
    private String mSaveApkPath;

    /**
     * 開始下載
     */
    public void downLoad(String url) {
        // Each call creates and starts a new task and overwrites mDownloadTask, so the cancel
        // button reaches only the latest one; AsyncTask.execute is to be called on the main
        // thread.
        mDownloadTask = new DownloadTask(url);
        mDownloadTask.execute();
    }

    /**
     * When true, cancelling also calls ContactService.getInstance().logout with the activity.
     */
    public void setForceUpdate(boolean isforce) {
        mIsForceUpdate = isforce;
    }

    @Override
    public Builder build(Builder builder) {
        // The three views are kept in fields so the handler can update them as messages arrive.
        LinearLayout customLayout =
                (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.softupdate_progress, null);
        mProgressBar = (ProgressBar) customLayout
                .findViewById(R.id.update_progress);
        mPercentage = (TextView) customLayout.findViewById(R.id.tv_percentage);
        mTotalSize = (TextView) customLayout.findViewById(R.id.tv_size);
        builder.setTitle(R.string.soft_updating);
        builder.setView(customLayout);
        // Cancel stops the download first, then logs out for a forced update, then closes the
        // dialog; mDownloadTask must already be set by downLoad().
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadTask.cancelTask();
                if (mIsForceUpdate) {
                    ContactService.getInstance().logout(getActivity());
                }
                dismiss();
            }
        });

        return builder;
    }

    /**
     * Builder used to show this fragment; self() returns this so the setters it inherits from
     * BaseDialogBuilder keep this type when chained.
     */
    public static class CustomProgressDialogBuilder extends
            BaseDialogBuilder<CustomProgressDialogBuilder> {
        public CustomProgressDialogBuilder(Context context,
                FragmentManager fragmentManager,
                Class<? extends BaseDialogFragment> clazz) {
            super(context, fragmentManager, clazz);
        }

        @Override
        protected CustomProgressDialogBuilder self() {
            return this;
        }

        /**
         * 对话框不可通过点击外部取消
         *
         * @return 消息体数据
         */
        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putBoolean(BaseDialogBuilder.ARG_CANCELABLE_ON_TOUCH_OUTSIDE,
                    false);
            return args;
        }
    }

    /**
     * Written by the download thread and read on the main thread in the MSG_PROGRESS case; e.g.
     * 524288 of 2097152 bytes gives (0.25 * 100) = 25.
     */
    private int progress = 0;
    /**
     * Holds the formatted received size, a slash, then the formatted total, both from
     * DataCleanManager.getFormatSize.
     */
    private String mSize = "";

    /**
     * Bound to the main looper, so its cases touch views on the UI thread even though the messages
     * come from doInBackground.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    mProgressBar.setProgress(progress);
                    mPercentage.setText(progress + "%");
                    mTotalSize.setText(mSize);
                    break;
                case MSG_SUCCESS:
                    // The archive is checked before the dialog is dismissed; a mismatch or an
                    // unreadable archive shows the same error toast as a failed download and
                    // nothing is installed.
                    boolean signatureMatches = hasInstalledAppSignature(mSaveApkPath);
                    dismiss();
                    if (signatureMatches) {
                        CommonTools.installApk(getActivity(), mSaveApkPath);
                    } else {
                        ToastUtils.show(getActivity(),
                                R.string.download_update_error,
                                Toast.LENGTH_SHORT);
                    }
                    break;
                case MSG_FAILURE:
                    ToastUtils.show(getActivity(),
                            R.string.download_update_error,
                            Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    /**
     * Compares the archive's signatures with the installed package's as sets, so order is ignored
     * but the sets must be equal: {A} against {A} is true, {A,B} against {A} is false. Missing or
     * empty signatures on either side, or any exception, give false.
     */
    private boolean hasInstalledAppSignature(String apkPath) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getActivity().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inner class, so it writes the fragment's progress, mSize and mSaveApkPath and reads
     * mCancelDownLoad directly from the background thread.
     */
    public class DownloadTask extends AsyncTask<Void, Void, Void> {
        private String mUrl;

        private HttpURLConnection mHttpConn;

        public DownloadTask(String url) {
            mUrl = url;
        }

        /**
         * Sets the flag that the read loop checks after each chunk, then cancels the AsyncTask
         * with interruption; the isCancelled check skips a repeated cancel.
         */
        public void cancelTask() {
            mCancelDownLoad = true;
            if (!isCancelled()) {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            download(mUrl);
            return null;
        }

        private void download(String strUrl) {
            try {
                // When external storage is not mounted, nothing is downloaded and no message is
                // sent.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdRootPath = Constants.FILE.APK_DIR;

                    // 创建文件夹
                    File saveDir = new File(sdRootPath);
                    // Creates the APK_DIR directory and any missing parents before the file is
                    // opened.
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    mSaveApkPath = Constants.FILE.APK_FILE;
                    URL url = new URL(strUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Kept in a field so the finally block can disconnect it.
                    mHttpConn = conn;
                    conn.setConnectTimeout(Constants.HTTP_CONN_TIME_OUT);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    // The server-reported size in bytes, used as the divisor for the percentage
                    // and as the total in the size text.
                    int length = conn.getContentLength();
                    String totalSize = DataCleanManager.getFormatSize(length);
                    InputStream is = conn.getInputStream();
                    File apkFile = new File(mSaveApkPath);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // Reads in 1024-byte chunks; progress is posted after every read, before the
                    // end-of-stream check.
                    byte buf[] = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        progress = (int) (((float) count / length) * 100);
                        mSize = DataCleanManager.getFormatSize(count) + "/" + totalSize;
                        // 下载进度
                        mHandler.sendEmptyMessage(MSG_PROGRESS);

                        // read returns -1 at the end of the stream, which sends MSG_SUCCESS and
                        // leaves the loop; a cancel ends the loop through mCancelDownLoad without
                        // sending it.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(MSG_SUCCESS);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!mCancelDownLoad);

                    fos.close();
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception while connecting, reading or writing becomes a failure toast on the
                // main thread.
                mHandler.sendEmptyMessage(MSG_FAILURE);
            } finally {
                // Runs after success, failure and cancel alike.
                if (mHttpConn != null) {
                    mHttpConn.disconnect();
                }
            }
        }
    }

}
