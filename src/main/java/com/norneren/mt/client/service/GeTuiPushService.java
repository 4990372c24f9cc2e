/*
 * A started, unbound service that stays alive for the push SDK.
 */
package com.norneren.mt.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务：由PushManager.initialize启动，推送SDK在其中维持与推送服务器的连接，
 * 收到的消息交给GeTuiIntentService处理
 */
public class GeTuiPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed. On that restart
		// the intent passed in may be null.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind to this service.
		return null;
	}
}
