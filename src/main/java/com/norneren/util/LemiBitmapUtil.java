/*
 * Loads images downsampled to a pixel budget, and compresses bitmaps to JPEG bytes under a size
 * cap.
 */
package com.norneren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class LemiBitmapUtil {

	/** 压缩后的最大字节数 */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 按最大像素数缩小读入图片
	 */
	public static Bitmap loadBitmap(int maxNumOfPixels, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions first, so the full image is never decoded at full size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the reduced image fits. For example, 4000×3000 with a budget of
		// 1,000,000 gives 12M, then 3M, then 750,000 at sample 4. The long cast keeps the product
		// from overflowing.
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxNumOfPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以JPEG压缩，降低质量直到不超过100KB
	 */
	public static byte[] revitionImageSize(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality goes 100, 90 and so on down to 10 and stops there, so the result can still
		// exceed MAX_BYTES. reset drops the previous attempt's bytes before each retry.
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}
