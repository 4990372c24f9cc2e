/*
 * Display step for the image loader that replaces each loaded bitmap with a circular copy.
 * toCircle is static, so other code can also crop bitmaps directly.
 */
package com.norneren.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形图片显示（头像）
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(toCircle(bitmap));
	}

	/**
	 * 取图片中间的正方形，裁成圆形
	 */
	public static Bitmap toCircle(Bitmap bitmap) {
		// The side is the shorter edge, so a 300x200 bitmap gives a 200x200 output and a circle of
		// radius 100.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// For input that is not square, the shader is shifted so the centred square is drawn. A
		// 300x200 image is translated by -50 on x and 0 on y.
		if (bitmap.getWidth() != bitmap.getHeight()) {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return output;
	}
}
