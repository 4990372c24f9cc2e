/*
 * Static file helpers: they write and read whole files in the app's private storage, recognise
 * office documents by extension, and turn a picker Uri into a filesystem path. Path lookup handles
 * document Uris from the external storage, downloads and media providers first, then plain content
 * and file Uris. Content lookups go through getDataColumn, which queries the MediaStore data
 * column. Any case that is not resolved yields null.
 */
package com.norneren.client.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具：应用私有文件读写，文件Uri转路径，文档类型判断
 */
public class MyFilesUtil {

	/** Word、Excel、Pdf、PPT 文件的扩展名 */
	private static final List<String> WPS_EXTENSIONS = Arrays.asList(
			"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "et", "dps");

	/**
	 * 写应用私有文件
	 */
	public static void writeFiles(Context context, String fileName, String content, int mode) throws IOException {
		FileOutputStream fos = context.openFileOutput(fileName, mode);
		// getBytes() here and new String(...) in readFiles both use the platform default charset,
		// so text round-trips only while both sides share it.
		fos.write(content.getBytes());
		fos.close();
	}

	/**
	 * 读应用私有文件
	 */
	public static String readFiles(Context context, String fileName) throws IOException {
		FileInputStream fis = context.openFileInput(fileName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Copies in 1 KB chunks until read returns -1, so the whole file is held in memory before
		// it is turned into a String.
		while ((len = fis.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		fis.close();
		return new String(out.toByteArray());
	}

	public static boolean isWPSFile(String path) {
		// Compares the text after the last dot, ignoring case. "Report.DOCX" matches, a name with
		// no dot returns false, and "a.b/c" compares "b/c" and fails.
		int dot = path.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		return WPS_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
	}

	/**
	 * 由选择文件返回的Uri得到文件路径（含4.4以上的文档Uri）
	 */
	public static String getPathByUri4kitkat(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Document Uris exist only on KitKat and later; other Uris fall through to the scheme
		// checks below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String authority = uri.getAuthority();
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(authority)) {
				// A docId like "primary:DCIM/a.jpg" maps to the external storage root plus
				// "DCIM/a.jpg". Other volumes reach the final return null.
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// Downloads may carry the path directly after "raw:". Otherwise the id must be
				// numeric, and a non-numeric id gives null.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// Media ids look like "image:42": the prefix picks the MediaStore table, and the
				// number is matched against _id. Other types or a missing number return null.
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri == null || split.length < 2) {
					return null;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		// Reads the first row only. A null cursor, an empty result or any exception gives null,
		// and the cursor is closed in every case.
		String column = MediaStore.MediaColumns.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			LogUtil.d("MyFilesUtil", "getDataColumn failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
