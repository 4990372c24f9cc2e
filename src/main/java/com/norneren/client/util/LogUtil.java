/*
 * Routes logging to android.util.Log only while the compile-time DEBUG constant is true; it is
 * false, so every method does nothing.
 */
package com.norneren.client.util;

import android.util.Log;

public class LogUtil {

	private static final boolean DEBUG = false;

	public static final String TAG = "mixin";

	public static void i(String tag, String msg) {
		// i(tag, msg) prefixes TAG to the caller's tag, whereas d(msg, e) logs under TAG alone
		// with msg as the message.
		if (DEBUG)
			Log.i(TAG + tag, msg);
	}

	public static void i(String msg) {
		if (DEBUG)
			i(TAG, msg);
	}

	public static void d(String msg, Exception e) {
		if (DEBUG)
			Log.d(TAG, msg, e);
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Exception e) {
		if (DEBUG)
			Log.d(tag, msg, e);
	}

	public static boolean isDebug() {
		return DEBUG;
	}
}
