/*
 * Downloads each FileInfo's url in list order on one new thread per startDownload call, saving it
 * under downloadPath as its name plus an optional suffix. Each file is written to a ".tmp" sibling
 * and renamed into place only after its body is fully read. Progress is reported after every
 * chunk, and a media scan broadcast follows each file when a context is set. The first failure
 * stops the remaining files and calls onFailed; otherwise onFinish follows the last file, and all
 * listener calls arrive on the download thread.
 */
package com.norneren.net.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norneren.client.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import cc.leme.jf.client.model.FileInfo;

/**
 * 在后台线程中依次下载文件到给定目录（文件名取 FileInfo.name），
 * 报告下载进度，全部完成回调 onFinish，出错回调 onFailed
 */
public class DownloadService {

	private static final String TAG = DownloadService.class.getSimpleName();

	private String downloadPath;
	private List<FileInfo> fileInfos;
	private DownloadStateListener listener;
	private Context context;

	/**
	 * 下载状态回调（在下载线程中调用）
	 */
	public interface DownloadStateListener {
		void onFinish();

		void onFailed();

		/** 当前文件已下载的字节数和总字节数 */
		void onDownloadSize(int size, int maxSize);
	}

	public DownloadService(String downloadPath, List<FileInfo> fileInfos, DownloadStateListener listener) {
		this.downloadPath = downloadPath;
		this.fileInfos = fileInfos;
		this.listener = listener;
	}

	/** 下载完成后通知媒体库扫描新文件 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 开始下载
	 * @param suffix 文件名没有此后缀时加上
	 */
	public void startDownload(final String suffix) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(downloadPath);
					if (!dir.exists()) {
						// If the directory still cannot be made, opening the output file throws
						// and the whole run ends in onFailed.
						dir.mkdirs();
					}
					for (FileInfo info : fileInfos) {
						String name = info.name;
						// Appends the suffix only when it is missing. For example, "lesson" with
						// ".mp4" becomes "lesson.mp4", while "lesson.mp4" stays as is. A null or
						// empty suffix leaves names untouched.
						if (suffix != null && suffix.length() > 0 && !name.endsWith(suffix)) {
							name = name + suffix;
						}
						File file = new File(dir, name);
						download(info.url, file);
						if (context != null) {
							context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
						}
					}
					if (listener != null) {
						listener.onFinish();
					}
				} catch (Exception e) {
					LogUtil.d(TAG, "download failed", e);
					if (listener != null) {
						listener.onFailed();
					}
				}
			}
		}).start();
	}

	private void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("http " + conn.getResponseCode() + " " + url);
		}
		// -1 when the server sends no length, and that -1 is passed on to onDownloadSize as
		// maxSize.
		int maxSize = conn.getContentLength();
		InputStream in = conn.getInputStream();
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		byte[] buffer = new byte[8192];
		int size = 0;
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				size += len;
				if (listener != null) {
					// size is the running byte total for this file only and starts again at 0 for
					// the next file.
					listener.onDownloadSize(size, maxSize);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		// A false from renameTo becomes an exception, so the run stops here and calls onFailed.
		if (!tmp.renameTo(file)) {
			throw new Exception("rename failed " + file);
		}
	}
}
