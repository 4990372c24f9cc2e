/*
 * Runs the update flow for a known new-version URL. checkUpdateInfo shows the release notes, and
 * its button starts downloadApk. downloadApk shows a progress dialog and passes one file to
 * DownloadService; on success, installApk opens the system installer. Download callbacks are
 * posted through mHandler to the main looper before they touch the dialog. Every path that does
 * not install (no URL, dialog dismissed, download failed) calls goOn.
 */
package com.norneren.client.util.autoupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.UpdateDialog;
import com.norneren.mt.client.ui.LogoActivity;
import com.norneren.net.downloader.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cc.leme.jf.client.model.FileInfo;

/**
 * 版本更新：有新版本时显示更新内容，确认后下载安装包并安装。
 * 从启动页（LogoActivity）进入时，没有更新、放弃更新或下载失败都继续启动（whereToGo）。
 */
public class UpdateManager {

	private static final String TAG = UpdateManager.class.getSimpleName();
	private static final String APK_NAME = "update.apk";

	private Context mContext;
	private String updateContent;
	private String apkUrl;
	/** 是否启动时的自动检查 */
	private boolean isAuto;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String updateContent, String apkUrl, boolean isAuto) {
		this.mContext = context;
		this.updateContent = updateContent;
		this.apkUrl = apkUrl;
		this.isAuto = isAuto;
	}

	/**
	 * 显示更新提示；没有新版本地址时不提示
	 */
	public void checkUpdateInfo(final Activity activity) {
		// An empty URL means there is no update. Only a manual check shows the up-to-date toast,
		// but both paths continue startup.
		if (TextUtils.isEmpty(apkUrl)) {
			if (!isAuto) {
				Util.toast("当前已是最新版本");
			}
			goOn(activity);
			return;
		}
		UpdateDialog dialog = new UpdateDialog(activity);
		dialog.showOneButtonSetText("立即更新", TextUtils.isEmpty(updateContent) ? "发现新版本" : updateContent);
		dialog.setCancelable(false);
		dialog.setListenerCallback(new UpdateDialog.UpdateListenerCallback() {
			@Override
			public void updateCallback(int position) {
				downloadApk(activity);
			}

			@Override
			public void dismissCallback() {
				goOn(activity);
			}
		});
		dialog.show();
	}

	/**
	 * 下载安装包，显示进度，完成后安装
	 */
	private void downloadApk(final Activity activity) {
		final UpdateDialog progressDialog = new UpdateDialog(activity);
		progressDialog.setProgressVisible();
		progressDialog.setOkButtonGone();
		progressDialog.setCancelable(false);
		progressDialog.setListenerCallback(new UpdateDialog.UpdateListenerCallback() {
			@Override
			public void updateCallback(int position) {
			}

			@Override
			public void dismissCallback() {
				goOn(activity);
			}
		});
		progressDialog.show();

		// Removes any update.apk left from an earlier run before downloading to the same path.
		final String dir = FileManagerUtil.BASE_PATH;
		List<FileInfo> files = new ArrayList<FileInfo>();
		files.add(new FileInfo(APK_NAME, apkUrl));
		new File(dir, APK_NAME).delete();
		DownloadService downloadService = new DownloadService(dir, files, new DownloadService.DownloadStateListener() {
			@Override
			public void onFinish() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Acting only while the dialog is still showing means that whichever of
						// finish or failure runs first dismisses it, and the other does nothing.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							installApk(new File(dir, APK_NAME));
						}
					}
				});
			}

			@Override
			public void onFailed() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							Util.toast("下载新版本失败");
							goOn(activity);
						}
					}
				});
			}

			@Override
			public void onDownloadSize(final int size, final int maxSize) {
				// An unknown total leaves the bar unchanged. The long multiply keeps size*100 from
				// overflowing: 30,000,000 of 60,000,000 bytes gives 50.
				if (maxSize > 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.setProgress((int) (size * 100L / maxSize));
						}
					});
				}
			}
		});
		downloadService.startDownload("");
	}

	private void installApk(File apkFile) {
		LogUtil.d(TAG, "install " + apkFile);
		// 以文件地址交给安装程序
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the start succeed when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 启动页在没有更新或不更新时继续启动
	 */
	private void goOn(Activity activity) {
		// Only the launch screen continues; anywhere else goOn does nothing.
		if (activity instanceof LogoActivity) {
			((LogoActivity) activity).whereToGo();
		}
	}
}
