/*
 * Rotates an activity between portrait and landscape, either from sensor readings or on request.
 * One shared instance, whose listener is built on the application context of the first caller,
 * holds the current activity between start and stop. rotate records the new state, requests the
 * orientation and notifies the callback. A manual toggle sets isManual, which ignores sensor
 * rotation until the device is held in the same orientation as the screen.
 */
package com.norneren.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * 横竖屏切换：跟随重力感应旋转界面，也可手动切换。
 * 手动切换后，直到手机转到与界面相同的方向，才恢复跟随重力感应。
 */
public class ScreenRotateUtil {

	private static ScreenRotateUtil instance;

	private Activity mActivity;
	private OrientationEventListener mListener;
	private Callback callback;
	private boolean isLandscape = false;
	/** 手动切换后暂停跟随重力感应 */
	private boolean isManual = false;

	public interface Callback {
		/** 方向切换完成 */
		void onChangeSuccess();
	}

	private ScreenRotateUtil(Context context) {
		mListener = new OrientationEventListener(context.getApplicationContext()) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN || mActivity == null) {
					return;
				}
				// Only readings near the axes count: 61-119 or 241-299 degrees is landscape, and
				// below 30 or above 330 is portrait. Readings in between return without any
				// change.
				boolean deviceLandscape = (orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300);
				boolean devicePortrait = orientation < 30 || orientation > 330;
				if (!deviceLandscape && !devicePortrait) {
					return;
				}
				if (isManual) {
					// 手机已转到与界面相同的方向
					if (deviceLandscape == isLandscape) {
						isManual = false;
					}
					return;
				}
				if (deviceLandscape && !isLandscape) {
					// Readings above 240 degrees request LANDSCAPE, and readings of 61-119 request
					// REVERSE_LANDSCAPE.
					rotate(true, orientation > 240 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else if (devicePortrait && isLandscape) {
					rotate(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		};
	}

	public static ScreenRotateUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenRotateUtil(context);
		}
		return instance;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void start(Activity activity) {
		mActivity = activity;
		// The initial state comes from the activity's requested orientation. Any other value,
		// including sensor-based landscape, is treated as portrait.
		isLandscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		if (mListener.canDetectOrientation()) {
			mListener.enable();
		}
	}

	public void stop() {
		mListener.disable();
		mActivity = null;
	}

	/** 手动切换横竖屏 */
	public void toggleRotate() {
		if (mActivity == null) {
			return;
		}
		isManual = true;
		if (isLandscape) {
			rotate(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			rotate(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void rotate(boolean landscape, int requestedOrientation) {
		isLandscape = landscape;
		mActivity.setRequestedOrientation(requestedOrientation);
		if (callback != null) {
			callback.onChangeSuccess();
		}
	}
}
