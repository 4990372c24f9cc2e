/*
 * Background service that relays push-channel login and logout to the server. onCreate registers a
 * receiver for the stop, login and logout actions, and onDestroy unregisters it. Each
 * onStartCommand starts a thread running RefreshMyContantsHandle. Login and logout broadcasts
 * become POSTs of command 41 built on JsonRequest, and their responses and errors are only logged.
 */
package com.norneren.mt.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jf.baidu.pushmsg.PushBean;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.handle.RefreshMyContantsHandle;

import org.json.JSONObject;

public class LemiService extends Service{
	
	public static String ACTION_STOP_SERVER = "com.norneren.mt.client.service.stop_server";
	public static String ACTION_LOGIN = "com.norneren.mt.client.service.login";
	public static String ACTION_LOGOUT = "com.norneren.mt.client.service.logout";
	private String TAG = LemiService.class.getSimpleName();
	
    /**
     * Set true on create and false on destroy, and not read anywhere in this class.
     */
    public boolean isrun = true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        isrun = true;
        LogUtil.i(TAG, "onCreate");
        IntentFilter upDataBroadCasetFilter = new IntentFilter();
        upDataBroadCasetFilter.addAction(ACTION_STOP_SERVER);
        upDataBroadCasetFilter.addAction(ACTION_LOGIN);
        upDataBroadCasetFilter.addAction(ACTION_LOGOUT);
        // From API 33 a receiver registered at runtime must state whether other apps may send to
        // it; here it is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, upDataBroadCasetFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, upDataBroadCasetFilter);
        }
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand");
        
        //获取我的通讯录好友数据
        LogUtil.i(TAG, "获取我的通讯录好友数据");
        // A new thread starts on every start command, so repeated starts run the contacts refresh
        // more than once.
        new Thread(new RefreshMyContantsHandle(this)).start();
        
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
    public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
        isrun = false;
        if (broadcastReceiver != null) {
            // Must pair with the register in onCreate; unregistering a receiver that was never
            // registered throws IllegalArgumentException.
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
	
	/**
	 * Sends the request built from cid and only logs the outcome, so a failed logout is not
	 * retried.
	 */
	private void logout2PushServer(String cid) {
        JSONObject logoutRequest = getLogoutParams(cid).getJsonObject();
        LogUtil.d(TAG, "logout2PushServer: requestParams=" + logoutRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, logoutRequest, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
            	LogUtil.d(TAG, "logout2PushServer: response=" + result);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /** 退出登录时，向推送服务器发送的参数 */
    private JsonRequest getLogoutParams(String cid) {
        // Action "2" marks logout, and tid is fixed at "0". mobile is the cid with a "t" prefix,
        // so a cid of "123" sends mobile "t123".
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "41");
        requestParams.put("action", "2");
        requestParams.put("tid", "0");
        requestParams.put("cid", cid);
        requestParams.put("mobile", "t" + cid);
        return requestParams;
    }

    /**
     * Follows the same flow as logout, with parameters taken from the bean.
     */
    private void login2PushServer(PushBean pushBean) {
        JSONObject loginRequest = getLoginParams(pushBean).getJsonObject();
        LogUtil.d(TAG, "login2PushServer: requestParams=" + loginRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, loginRequest, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
            	LogUtil.d(TAG, "login2PushServer: response=" + result);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /** 登录成功后，向推送服务器发送的参数 */
    private JsonRequest getLoginParams(PushBean pushBean) {
        // Overwrites the default "ct" of "a" with "ag" and sends action "1". cid comes from the
        // bean's mobile field, which GeTuiIntentService fills with the stored cid, and mobile
        // again gets the "t" prefix.
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "41");
        requestParams.put("action", "1");
        requestParams.put("cid", pushBean.getMobile());
        requestParams.put("tid", "0");
        requestParams.put("appid", pushBean.getAppid());
        requestParams.put("userid", pushBean.getUserid());
        requestParams.put("channelid", pushBean.getChannelid());
        requestParams.put("requestid", pushBean.getRequestid());
        requestParams.put("tag", pushBean.getTag());
        requestParams.put("mobile", "t" + pushBean.getMobile());
        requestParams.put("ct", "ag");
        return requestParams;
    }
	
	/**
	 * Dispatches on the action. Stop ends the service, logout needs a non-empty "mobile" extra,
	 * and login needs a bean with both a channel id and a mobile; every other case is ignored.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_STOP_SERVER.equals(intent.getAction())){
				stopSelf();
			}else if(ACTION_LOGOUT.equals(intent.getAction())){
				String cid = intent.getStringExtra("mobile");
				LogUtil.i(TAG, "ACTION_LOGOUT--" + cid);
				if (!TextUtils.isEmpty(cid)) {
			        logout2PushServer(cid);
			    }
			}else if(ACTION_LOGIN.equals(intent.getAction())){
				PushBean bean=(PushBean) intent.getParcelableExtra("bean");
				LogUtil.i(TAG, "ACTION_LOGIN--" + bean);
				if(bean!=null&&!TextUtils.isEmpty(bean.getChannelid())&&!TextUtils.isEmpty(bean.getMobile())){
					login2PushServer(bean);
	        	}
			}
		}
	};
	
}
