/*
 * Receives push-service callbacks and turns them into app broadcasts or activity launches. A new
 * client id becomes a login broadcast carrying a PushBean, which LemiService answers by
 * registering with the push server. A pass-through payload is parsed as JSON for funcid,
 * businessid and pushtype. While the app process runs, these values refresh the red dots and go to
 * Util.handlePushInfo; otherwise the launcher activity starts with them in a "push" bundle. The
 * remaining callbacks only log.
 */
package com.norneren.mt.client.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.jf.baidu.pushmsg.PushBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;

import io.rong.common.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiIntentService extends GTIntentService{
	
	private String TAG = GeTuiIntentService.class.getSimpleName();

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		LogUtil.i(TAG, "onReceiveServicePid -> pid = " + pid);
	}

	@Override
	public void onReceiveClientId(Context context, String clientId) {
		LogUtil.i(TAG, "onReceiveClientId -> clientId = " + clientId);
		
		// The bean pairs the new client id with the stored cid, and LemiService ignores the
		// broadcast if either value is empty.
		Intent intent1 = new Intent(LemiService.ACTION_LOGIN);
		PushBean bean = new PushBean();
		bean.setChannelid(clientId);
		bean.setMobile(LemiApp.getInstance().getCid());
		intent1.putExtra("bean", bean);
		context.sendBroadcast(intent1);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		LogUtil.i(TAG, "onReceiveMessageData -> GTTransmitMessage = " + msg);
		if (msg.getPayload() != null) {
        	// Decoded with the platform default charset.
        	String tmsg = new String(msg.getPayload());
            LogUtil.i(TAG,"onReceiveMessageData -> message = " + tmsg);
            
            try {
            	JSONObject json = new JSONObject(tmsg);
            	String funcid = json.optString("funcid");
            	String businessid = json.optString("businessid");
            	String pushtype = json.optString("pushtype");
            	
            	boolean isAppRunning = SystemUtils.isAppRunning(context, context.getPackageName());
            	boolean isAppInBackground = SystemUtils.isInBackground(context);
            	
            	LogUtil.d(TAG, "funcid=" + funcid + ",bid=" + businessid + ",pushtype=" + pushtype + ",isAppRunning=" + isAppRunning + ",isInBackground=" + isAppInBackground);
				
				// An empty funcid skips the red-dot broadcast but still reaches handlePushInfo.
				if(isAppRunning){
		            if(!funcid.isEmpty()){
		            	sendBroadcast(context,funcid,"1");//透传消息，需刷新红点
					}
		            
		            //处理透传消息
		            Util.handlePushInfo(context, funcid, businessid, pushtype);
				}else{
					LogUtil.i("NotificationReceiver", "the app process is dead");
					// FLAG_ACTIVITY_NEW_TASK is needed because a service context starts the
					// activity. The business id goes in under the key "bid", not "businessid", so
					// the launched activity must read that key.
					Intent newTntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					newTntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					Bundle bundle = new Bundle();
					bundle.putString("funcid",funcid);
					bundle.putString("bid",businessid);
					bundle.putString("pushtype",pushtype);
					newTntent.putExtra("push",bundle);
					context.startActivity(newTntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Sends the same type and state to two actions, one for the home screen and one for the
	 * more-functions screen, so both update their red dots from a single push.
	 */
	private void sendBroadcast(Context context,String type,String pushState) {
		Intent intent1 = new Intent("com.norneren.mt.client.new_home_update_red_point");
		intent1.putExtra("type", type);
		intent1.putExtra("state", pushState);
		context.sendBroadcast(intent1);
		
		Intent intent3 = new Intent("com.norneren.mt.client.moreFunction.update_red_point");
		intent3.putExtra("type", type);
		intent3.putExtra("state", pushState);
		context.sendBroadcast(intent3);
	}
	
	
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogUtil.i(TAG, "onReceiveOnlineState -> online = " + online);
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogUtil.i(TAG, "onReceiveCommandResult -> cmdMessage = " + cmdMessage);
	}

}
