/*
 * TabActivity base with the same force-killed check as the other base activities. When
 * AppStatusManager reports STATUS_FORCE_KILLED during onCreate, it relaunches the app's entry
 * activity and closes every open activity through LemiApp.
 */
package com.norneren.client.base;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;

import com.norneren.client.util.AppStatusConstant;
import com.norneren.client.util.AppStatusManager;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.LemiApp;

public class BaseTabActivity extends TabActivity {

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
		// CLEAR_TOP reuses an existing launch activity in the task and drops whatever sits above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// 结束所有activity
		LemiApp.getInstance().finishAllActivity();
	}
}
