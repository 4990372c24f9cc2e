/*
 * Shrinks an image from a content Uri by a power-of-two sample size and returns the decoded
 * bitmap. When destFile is set, it also writes the result in the chosen format and quality. Any
 * failure returns null.
 */
package com.norneren.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片压缩：按最大宽高缩小后以JPEG写入目标文件
 */
public class ImageCompress {

	private static final String TAG = ImageCompress.class.getSimpleName();

	/**
	 * 压缩参数
	 */
	public static class CompressOptions {
		public static final int DEFAULT_WIDTH = 400;
		public static final int DEFAULT_HEIGHT = 800;

		public int maxWidth = DEFAULT_WIDTH;
		public int maxHeight = DEFAULT_HEIGHT;
		/** 压缩后的文件 */
		public File destFile;
		public Bitmap.CompressFormat imgFormat = Bitmap.CompressFormat.JPEG;
		public int quality = 80;
		/** 原图 */
		public Uri uri;
	}

	public Bitmap compressFromUri(Context context, CompressOptions compressOptions) {
		Bitmap destBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(compressOptions.uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample while half of the current sampled size still reaches either
			// limit. With limits of 400x800, a 1600x1200 image ends at sample 4 and decodes as
			// 400x300.
			while (options.outWidth / (sample * 2) >= compressOptions.maxWidth
					|| options.outHeight / (sample * 2) >= compressOptions.maxHeight) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(compressOptions.uri);
			destBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (destBitmap != null && compressOptions.destFile != null) {
				FileOutputStream out = new FileOutputStream(compressOptions.destFile);
				destBitmap.compress(compressOptions.imgFormat, compressOptions.quality, out);
				out.close();
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "compressFromUri failed", e);
		}
		return destBitmap;
	}
}
