/*
 * Static helpers around the universal image loader. They build display options with shared caching
 * and memory settings, pass a load to the loader's singleton, and rescale a bitmap to exact
 * dimensions.
 */
package com.norneren.client.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载工具
 */
public class ImageUtil {

	/**
	 * 图片显示参数
	 * @param displayer 显示方式（圆形、圆角），null为默认
	 * @param defaultRes 加载中、空地址、失败时显示的图片，0为不显示
	 */
	public static DisplayImageOptions initImageOptions(BitmapDisplayer displayer, int defaultRes) {
		// Every option set caches in memory and on disk, subsamples by integer factors, and
		// decodes as RGB_565, which uses two bytes per pixel and has no alpha.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (defaultRes != 0) {
			builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
					.showImageOnFail(defaultRes);
		}
		if (displayer != null) {
			builder.displayer(displayer);
		}
		return builder.build();
	}

	/**
	 * 显示网络图片
	 */
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// X and y are scaled separately, so the aspect ratio is not kept: 200x100 to 50x50 scales
		// by 0.25 and 0.5.
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
