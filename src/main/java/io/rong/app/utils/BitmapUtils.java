/*
 * Holds static picture helpers. loadBitmap picks a power-of-two sample size from the file's
 * bounds, and compressBitmap reuses it to produce JPEG bytes at quality 80. saveFile writes a
 * bitmap as a JPEG into the small-image cache folder.
 */
package io.rong.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norneren.client.util.autoupdate.FileManagerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for chat images: shrinking a photo to a thumbnail, decoding bytes and saving a bitmap
 * into the app's small-image cache.
 */
public class BitmapUtils {

	/**
	 * Decodes the file at path, scaled down by a power of two to at most maxPixels pixels (0: no
	 * limit); null if it cannot be read.
	 */
	public static Bitmap loadBitmap(int maxPixels, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size. A zero or negative size means the file is not
		// a decodable image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (maxPixels > 0) {
			// Doubles the sample size until the pixel count fits, computing in long to avoid int
			// overflow. Example: a 4000x3000 photo with maxPixels 1000000 tries 12000000, then
			// 3000000, then 750000 at sample 4.
			while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The picture at path shrunk to at most maxPixels pixels, as JPEG bytes; null if unreadable. */
	public static byte[] compressBitmap(int maxPixels, String path) {
		Bitmap bitmap = loadBitmap(maxPixels, path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// The bitmap is freed right after encoding, since only the bytes leave this method.
		bitmap.recycle();
		return out.toByteArray();
	}

	public static Bitmap Bytes2Bimap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** Saves the bitmap as JPEG under fileName in the small-image cache and returns its path. */
	public static String saveFile(Bitmap bitmap, String fileName) throws IOException {
		File file = new File(FileManagerUtil.getImageSmallCache(), fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			// The stream is closed even if writing fails, and the IOException still reaches the
			// caller.
			out.close();
		}
		return file.getAbsolutePath();
	}
}
