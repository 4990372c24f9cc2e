/*
 * Downloads the photo for the id held in cid from the app's current photo URL into the app's photo
 * directory. It skips the download when the URL saved for that id is unchanged and the file
 * already exists. run() passes cid and the URL to downLoadPhoto, which writes to a temporary
 * "<id>t.jpg" first. Only after a good download does it save the new URL in shared preferences
 * under the id and move the temp file over "<id>.jpg".
 */
package com.norneren.mt.client.service.handle;

import android.content.Context;

import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.LemiApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RefreshPhotoHandle implements Runnable {
	private LemiApp lemiApp;	
	private Context context;
	private String cid;

	public RefreshPhotoHandle(Context context, String cid, LemiApp lemiApp) {
		this.context = context;
		this.cid = cid;
		this.lemiApp = lemiApp;
		
		LogUtil.d("lemi", "rph");
	}
	
	@Override
	public void run() {
		downLoadPhoto(cid, lemiApp.getCphotourl());
	}
	
	private void downLoadPhoto(final String id, final String url) {
		if (id == null || url == null) {
			return;
		}

		String filename = lemiApp.getPHOTO_PATH() + "/" + id + ".jpg";
		String tempfile = lemiApp.getPHOTO_PATH() + "/" + id + "t.jpg";
		
		// Compares the last URL saved for this id with the current one; a changed URL forces a
		// fresh download even when the file exists.
		String oldurl = LemiApp.getInstance().getSharedPreferencesValues(id, "");
		boolean updated = !oldurl.equals(url);
		File file = new File(filename);
		if (updated || !file.exists()) {
			// Downloading into the temp file means a failed or partial download never overwrites
			// the photo that is already there.
			boolean result = getbitmapAndwrite(url, tempfile);
			if (result) {
				LemiApp.getInstance().setSharedPreferencesValues(id, url);
				moveFile(tempfile, filename);
			}
			LogUtil.d("lemi", "download " + tempfile + "," + result);
		}
	}
	

	/**
	 * Streams the HTTP response body to filename in 1 KB chunks. It returns false for a null or
	 * literal "null" URI or on any IOException, and true otherwise.
	 */
	private boolean getbitmapAndwrite(String imageUri, String filename) {
		boolean result = true;
		if (imageUri == null || "null".equals(imageUri)) {
			return false;
		}
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			File cacheFile = new File(filename);
			BufferedOutputStream bos;
			bos = new BufferedOutputStream(new FileOutputStream(cacheFile));

			LogUtil.d("lemi", "write file to " + cacheFile.getCanonicalPath());
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			is.close();
			bos.close();
		} catch (IOException e) {
			LogUtil.d("lemi", imageUri, e);
			LogUtil.d("mx", e);
			result = false;
		}
		return result;
	}

	/**
	 * Deletes any existing destination first so the rename can take its name; does nothing when
	 * the source is missing.
	 */
	private void moveFile(String sourcefile, String destfile) {
		File s = new File(sourcefile);
		File d = new File(destfile);
		if (s.exists()) {
			if (d.exists()) {
				d.delete();
			}
			s.renameTo(new File(destfile));
			s.delete();
		}
	}
}
