/*
 * Loads images into an ImageView from a URI. File URIs are decoded from their path. Content URIs
 * are resolved through MediaStore to a file path. Http URIs are handed to ImageLoader. Every
 * decode goes through decodeBitmap, which always closes its stream and can downsample by a power
 * of two.
 */
package io.rong.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {
	private static String TAG = ResourceUtil.class.getSimpleName();

	/**
	 * File and content URIs are decoded synchronously here, while http goes to ImageLoader. For
	 * http, ImageLoader alone sets the image. For any other scheme, or a failed decode, bitmap
	 * stays null, so the default header image is set at once.
	 */
	public static void initImageView(Context context, ImageView view, Uri uri) {
		// A null view or uri leaves the view unchanged.
		if (view != null && uri != null) {
			Bitmap bitmap = null;
			if ("file".equals(uri.getScheme())) {
				LogUtil.i(ResourceUtil.TAG, "file:" + uri.toString());
				bitmap = ResourceUtil.getFromDisk(uri, (Options) null);
			} else if ("content".equals(uri.getScheme())) {
				LogUtil.i(ResourceUtil.TAG, "content:" + uri.toString());
				bitmap = ResourceUtil.getFromContent(context.getContentResolver(), uri, (Options) null);
			} else if ("http".equals(uri.getScheme())) {
				ImageLoader.getInstance().displayImage(uri.toString(), view, Util.getListviewDisplayImageOptions());
				return;
			} else {
				LogUtil.i(ResourceUtil.TAG, "disk:" + uri.toString());
			}
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else {
				view.setImageResource(R.drawable.my_default_header);
			}
		}
	}

	public static Bitmap getFromDisk(Uri uri, Options decodeOpts) {
		Bitmap bitmap = null;
		if (uri != null) {
			// The URI path is used directly as a file path; a missing file or a failed open gives
			// null. The maxSize of 0 means no downsampling.
			File file = new File(uri.getPath());
			if (!file.exists()) {
				bitmap = null;
			} else {
				try {
					bitmap = decodeBitmap(new FileInputStream(file), uri.toString(), decodeOpts, 0);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public static Bitmap getFromContent(ContentResolver cr, Uri uri, Options decodeOpts) {
		Bitmap bitmap = null;
		if (uri != null) {
			// A null stream from the lookup is passed on, and decodeBitmap then skips closing it.
			bitmap = decodeBitmap(getContentInputStream(cr, uri), uri.toString(), decodeOpts, 0);
		}
		return bitmap;
	}

	/**
	 * A null opts gets fresh defaults, and an inSampleSize below 1 is raised to 1. Any decode
	 * exception is printed and gives null. The stream is closed in every case, so callers must not
	 * reuse it.
	 */
	private static Bitmap decodeBitmap(InputStream inputStream, String url, Options opts, int maxSize) {
		Bitmap cache = null;
		try {
			if (opts == null) {
				opts = new Options();
			}
			if (opts.inSampleSize <= 1) {
				opts.inSampleSize = 1;
			}
			if (maxSize > 0 && addSimpleSizeBitmapOptions(opts, maxSize)) {
				LogUtil.i(ResourceUtil.TAG, "compressed:" + url);
			}
			cache = BitmapFactory.decodeStream(inputStream, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cache;
	}

	public static InputStream getContentInputStream(ContentResolver cr, Uri uri) {
		InputStream is = null;
		// The last path segment is taken as the MediaStore image id, so the URI must end in that
		// id.
		String id = uri.getLastPathSegment();
		// Looks up the row by id and reads its DATA column, which holds the image file path; index
		// 1 follows the projection order.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + " = ?", new String[] { id }, null);
		// No row, an empty path or a file that cannot be opened all give null, and the cursor is
		// closed on both branches. The caller owns the returned stream.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			String path = cursor.getString(1);
			cursor.close();
			if (!TextUtils.isEmpty(path)) {
				try {
					is = new FileInputStream(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return is;
	}

	/**
	 * Works from opts.outHeight and opts.outWidth. Example: 1000 by 800 with maxSize 200 keeps
	 * both sides above 200 at shifts 0 and 1 but not at 2, since 800>>2 is 200. The loop therefore
	 * ends at 2, steps back to 1, and inSampleSize becomes 2. Returns true only when sampling was
	 * applied.
	 */
	private static boolean addSimpleSizeBitmapOptions(Options opts, int maxSize) {
		opts.inJustDecodeBounds = true;
		// find the largest power-of-two shift that still keeps both sides above maxSize
		int i;
		for (i = 0; opts.outHeight >> i > maxSize
				&& opts.outWidth >> i > maxSize; i++) {
		}
		if (i > 0) {
			i -= 1;
		}

		opts.inSampleSize = 1 << i;

		opts.inJustDecodeBounds = false;
		return i != 0;
	}
}
