/*
 * Checks the app status shared through AppStatusManager when any subclass is created. When the
 * status is STATUS_FORCE_KILLED, it relaunches the package's launch activity and finishes all
 * activities. It also hides the soft keyboard each time the activity stops.
 */
package com.norneren.client.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norneren.client.util.AppStatusConstant;
import com.norneren.client.util.AppStatusManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(getClass().getSimpleName(), "app status " + AppStatusManager.getInstance().getAppStatus());
		switch (AppStatusManager.getInstance().getAppStatus()) {
			// 应用进程已被回收
			case AppStatusConstant.STATUS_FORCE_KILLED: {
				restartApp();
				break;
			}
			default: {
				break;
			}
		}
	}

	protected void restartApp() {
		// 重启应用，跳转到应用的启动入口
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		// CLEAR_TOP brings an existing instance of the launch activity to the top and removes
		// those above it, rather than stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// 结束所有activity
		LemiApp.getInstance().finishAllActivity();
	}

	@Override
	protected void onStop() {
		Util.hideSoftInputView(this);
		super.onStop();
	}
}
