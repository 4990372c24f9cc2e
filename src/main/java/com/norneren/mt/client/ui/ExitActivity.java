/*
 * Finishes every activity that LemiApp tracks and then finishes itself, so starting this screen
 * once closes the app's whole screen stack.
 */
package com.norneren.mt.client.ui;

import android.app.Activity;
import android.os.Bundle;

import com.norneren.mt.client.LemiApp;

/**
 * 退出程序：关闭所有打开的界面后结束自己
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LemiApp.getInstance().finishAllActivity();
		finish();
	}
}
