/*
 * Process-wide handler for uncaught exceptions. init() installs the singleton as the default
 * handler and remembers the previous one. On a crash it logs the exception, writes a report file
 * with time, app version, device and stack trace, and then hands the exception to the previous
 * handler. init() must run before a crash, with a Context, for the version lines to be filled in.
 */
package com.lorvivia.zjh.property.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：把异常写入日志文件({@link Constants.FILE#LOG_DIR})，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	/**
	 * One shared instance, so there is a single remembered previous handler.
	 */
	private static final CrashHandler sInstance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		// The check keeps a second init() from storing this object as its own previous handler,
		// which would loop forever on a crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		// The report is written before delegating, so it exists before the previous handler runs.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		PrintWriter pw = null;
		try {
			File dir = new File(Constants.FILE.LOG_DIR);
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			long now = System.currentTimeMillis();
			// The file name has one-second resolution, and FileWriter truncates, so two crashes in
			// the same second leave only the last report.
			File file = new File(dir, "crash-" + TimeUtils.formatTime(now, "yyyyMMdd-HHmmss") + ".log");
			pw = new PrintWriter(new FileWriter(file));
			pw.println("time: " + TimeUtils.formatTime(now, "yyyy-MM-dd HH:mm:ss"));
			pw.println("version: " + CommonUtils.getVersionName(mContext) + " (" + CommonUtils.getVersionCode(mContext) + ")");
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			pw.println("thread: " + thread.getName());
			// Writes the full stack trace, including causes, into the same file.
			ex.printStackTrace(pw);
		} catch (IOException e) {
			Log.e(TAG, "save crash info failed", e);
		} finally {
			// Closing flushes the PrintWriter; without it the buffered report could be lost.
			if (pw != null) {
				pw.close();
			}
		}
	}
}
