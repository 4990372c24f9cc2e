/*
 * Records uncaught exceptions: init saves the previous default handler and installs this
 * singleton. When a thread dies, it writes time, app version, device model, SDK level and the
 * stack trace to a new file in the error log directory, then passes the exception on to the saved
 * handler.
 */
package com.norneren.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.autoupdate.FileManagerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常信息（时间、版本、设备、堆栈）写入错误日志目录，
 * 再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();
	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// The check keeps a second init call from saving this handler as its own default, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while saving, including a missing context when init was never called, is
		// only logged, so the exception still reaches the default handler.
		try {
			saveCrashInfo(ex);
		} catch (Exception e) {
			LogUtil.d(TAG, "save crash info failed", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) throws Exception {
		// This one timestamp appears in the log text and in the file name; its pattern has no
		// colons or spaces, so it fits into a file name.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(time).append('\n');
		PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		sb.append("versionName=").append(pi.versionName).append('\n');
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// printStackTrace also writes the cause chain, so nested causes end up in the log.
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());
		// One file per crash second; two crashes in the same second produce the same name and the
		// later write replaces the earlier file.
		File file = new File(FileManagerUtil.getErrorLogPath(), "crash-" + time + ".log");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(sb.toString().getBytes("UTF-8"));
		fos.close();
	}
}
