/*
 * Shows a grid of camera names taken from the comma-separated "address" extra and opens
 * HKCameraActivity for the tapped one, or opens it at once when the address holds only one entry.
 * The class also carries a full HCNetSDK and Player pipeline: a background IP lookup posts to the
 * handler, which logs in, and preview or playback registers a callback whose bytes pass through
 * processRealData into a Player port that the surface callbacks bind to a window. The handles
 * m_iLogID, m_iPlayID, m_iPlaybackID and m_iPort are shared state, -1 while unset. Calls must run
 * SDK init, then login, then preview or playback, and stopPlay and Cleanup release them before
 * another camera screen starts.
 */
package com.jf.client.camera.hk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_PLAYBACK_INFO;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.RealPlayCallBack;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;

public class HKCameraListActivity extends LemiActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	
	/**
	 * Player instance set by initeSdk; stays null if SDK init fails, in which case onCreate
	 * finishes before any use.
	 */
	private Player m_oPlayerSDK = null;
	private NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = null;
	/**
	 * Channel used by preview, preset, PTZ and parameter calls; -1 until preview picks one.
	 */
	private int iFirstChannelNo = -1;
	/**
	 * Login handle from NET_DVR_Login_V30; any value >= 0 means logged in, and the SDK actions
	 * check this before doing anything.
	 */
	private int m_iLogID = -1;
	/**
	 * Live preview handle, >= 0 while preview runs; preview and playback each refuse to start
	 * while the other holds a handle.
	 */
	private int m_iPlayID = -1;
	private int m_iPlaybackID = -1;
	/**
	 * Player port taken on the first stream header in processRealData and set back to -1 by
	 * stopPlay, the playback stop branch or Cleanup.
	 */
	private int m_iPort = -1;
	private final String TAG = "HKCameraActivity";
	private boolean m_bRecord = false;
	/**
	 * m_bSoundOn and m_bPreset1 flip only after their SDK call succeeds, so after a failed call
	 * the next click tries the same action again.
	 */
	private boolean m_bSoundOn = false;
	private boolean m_bPreset1 = false;
	private boolean m_bPTZL = false;
	/**
	 * Connection settings: port, user and password come from the intent in onCreate, and the IP
	 * comes from the lookup in doTask.
	 */
	private String schoolIP = "";
	private String schoolPort = "";
	private String schoolUsername = "";
	private String schoolPassword = "";
	private String address;
	/**
	 * Built with the no-argument constructor on the UI thread, so messages sent from doTask's
	 * background thread are handled here. A "what" of 1 carries the looked-up IP, or "0" for a
	 * failed lookup; any other value, including the 0 sent by login, only reaches default.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				hideProgress();
				// Login only goes ahead when checkNetState reports a usable network; otherwise the
				// progress is hidden and nothing else happens.
				if (checkNetState()) {
					if ("0".equals(msg.obj)) {
						showToast(
								getApplicationContext(),
								getString(R.string.remote_connection_failed));
						finish();
					} else {
						// Must be stored before login() because loginDevice reads schoolIP for the
						// connection.
						schoolIP = (String) msg.obj;
						login();
					}
				}
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.cameralist);
		setBackEvent();
		// The SDK must be ready before anything touches HCNetSDK or Player; on failure the
		// activity closes before the list is built.
		if (!initeSdk())
		{
			this.finish();
			return;
		}
		if(!initeActivity())
		{
			this.finish();
			return;
		}
		LogUtil.d("hkcamera", "hkdevid:"+getIntent().getStringExtra("devid"));
		
		// initView may launch HKCameraActivity right away when the address has no comma; the
		// credential fields below are still read afterwards.
		initView();
		schoolPort = getIntent().getStringExtra("port");
		schoolUsername = getIntent().getStringExtra("username");
		schoolPassword = getIntent().getStringExtra("password");
		checkNetState();
	}

	@Override
	protected void setBackEvent() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Stops a running preview and logs out whenever the activity leaves the screen; SDK exceptions
	 * are caught and logged so onStop still completes.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
    	try
    	{
    		if (m_iPlayID >= 0)
    		{
    			stopPlay();
    		}
    		if (m_iLogID >= 0)
			{
				if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID))
				{
					LogUtil.d(TAG, " NET_DVR_Logout is failed!");
				}
			}
    	}
    	catch(Exception ex)
    	{
    		LogUtil.d("onstop", ex);
    	}
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
	/**
	 * Runs doTask on a background thread; its result reaches the UI only through the handler
	 * message, so if doTask throws before sending, no message is posted and the progress is not
	 * hidden.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		private String opertype;

		public SendDataTask(String opertype) {
			this.opertype = opertype;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				doTask(opertype);
			} catch (Exception ex) {
				LogUtil.d("lemie", "send", ex);
			}
			return null;
		}

	}
	// 查找设备IP
	private void doTask(String opertype) {
		// A result is accepted only when it has exactly two entries and a non-empty host: {host,
		// port} posts the host, while null, a one-element array or an empty host posts "0". The
		// port entry is ignored because schoolPort comes from the intent.
		String[] hostport = HikUtil.getHikDevIP(getIntent().getStringExtra("devid"));
		Message mess = hand.obtainMessage();
		mess.what = 1;
		if (hostport != null && hostport.length == 2
				&& hostport[0] != null
				&& hostport[0].length() > 0) {
			mess.obj = hostport[0];
		} else {
			mess.obj = "0";
		}
		hand.sendMessage(mess);
	}
	/**
	 * Binds the holder to the decoding port so frames render on it; while no port has been taken
	 * yet, the call returns early and the surface stays unbound.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{	
		LogUtil.d(TAG, "surface is created" + m_iPort);
		if (-1 == m_iPort)
		{
			return;
		}
		Surface surface = holder.getSurface();
		if (m_oPlayerSDK != null && true == surface.isValid()) 
		{
			if (false == m_oPlayerSDK.setVideoWindow(m_iPort, 0, holder)) 
			{			
				LogUtil.d(TAG, "Player setVideoWindow failed!");			
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		
	}

	/**
	 * Detaches the window by passing null before the surface goes away, but only while a port is
	 * held and the surface is still valid.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{		
		LogUtil.d(TAG, "Player setVideoWindow release!" + m_iPort);
		if (-1 == m_iPort)		
		{
			return;		
		}
		if (m_oPlayerSDK != null && true == holder.getSurface().isValid()) 
		{
			if (false == m_oPlayerSDK.setVideoWindow(m_iPort, 0, null))
			{
				LogUtil.d(TAG, "Player setVideoWindow failed!");
			}
		}
	}
	/**
	 * Only the port number survives recreation; putting it back in onRestoreInstanceState lets
	 * surfaceCreated bind the same port again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		outState.putInt("m_iPort", m_iPort);
		super.onSaveInstanceState(outState);
		LogUtil.d(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		m_iPort = savedInstanceState.getInt("m_iPort");		
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.d(TAG, "onRestoreInstanceState");
	}
		
	/**
	 * Initializes the network SDK first, turns on its file log under the sdcard sdklog folder,
	 * then gets the Player; returns false on either failure so onCreate finishes.
	 */
	private boolean initeSdk() 
	{
		// init net sdk
		if (!HCNetSDK.getInstance().NET_DVR_Init()) 
		{
			LogUtil.d(TAG, "HCNetSDK init is failed!");
			return false;
		}
		HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
		
		m_oPlayerSDK = Player.getInstance();
		if(m_oPlayerSDK == null)
		{
			LogUtil.d(TAG, "PlayCtrl getInstance failed!");
			return false;
		}
		
		return true;
	}
	
	private boolean initeActivity() 
	{
		findViews();
		return true;
	}
	private TextView tvTitle;
	
	/**
	 * The title comes from the "devname" extra and falls back to the video monitoring string when
	 * that extra is blank.
	 */
	private void findViews(){
		tvTitle = (TextView)findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("devname");
		if(Util.isBlank(title)){
			title = getString(R.string.video_monitoring);
		}
		tvTitle.setText(title);
	}
	/**
	 * Tears preview down in order: SDK handle, then player stop, close stream and free port. A
	 * failure at any step logs and returns with both IDs unchanged, so a later call starts again
	 * from the top.
	 */
	private void stopPlay()
	{
		if (m_iPlayID < 0)
		{
			LogUtil.d(TAG, "m_iPlayID < 0");
			return;
		}
		// net sdk stop preview
		if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(m_iPlayID))
		{
			LogUtil.d(TAG, "StopRealPlay is failed!" + "Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
			return;
		}

		if (!m_oPlayerSDK.stop(m_iPort))	
		{			
			LogUtil.d(TAG, "stop is failed!");	
			return;			
		}

		if (!m_oPlayerSDK.closeStream(m_iPort))	
		{			
			LogUtil.d(TAG, "closeStream is failed!");	
			return;				
		}	
		if (!m_oPlayerSDK.freePort(m_iPort))	
		{			
			LogUtil.d(TAG, "freePort is failed!" + m_iPort);	
			return;				
		}
		m_iPort = -1;
		m_iPlayID = -1;
	}
	/**
	 * Works as a toggle. When not logged in, it logs in and then registers the exception callback;
	 * if that registration fails, the login handle stays set. When already logged in, it logs out
	 * and clears m_iLogID only if the logout succeeds.
	 */
	private void login() {
		try {
			if (m_iLogID < 0)
			{
				// login on the device
				m_iLogID = loginDevice();
				if (m_iLogID < 0) 
				{
					LogUtil.d(TAG, "This device logins failed!");
					return;
				}
				// get instance of exception callback and set
				ExceptionCallBack oexceptionCbf = getExceptiongCbf();
				if (oexceptionCbf == null) 
				{
					LogUtil.d(TAG, "ExceptionCallBack object is failed!");
					return;
				}

				if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(oexceptionCbf))
				{
					LogUtil.d(TAG, "NET_DVR_SetExceptionCallBack is failed!");
					return;
				}
				// Message 0 has no case in the handler, so it has no effect beyond reaching
				// default.
				hand.sendEmptyMessage(0);
				LogUtil.d(TAG, "Login sucess ****************************1***************************");
			} 
			else
			{
				// whether we have logout
				if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) 
				{
					LogUtil.d(TAG, " NET_DVR_Logout is failed!");
					return;
				}
				m_iLogID = -1;
			}
		} catch (Exception err) {
			LogUtil.d(TAG, "error: " + err.toString());
		}
	}
	/*
	 * input:none; 
	 * output:none 
	 * return: failed:-1, sucess:other value.
	 */
	private int loginDevice() 
	{
		// get instance
		m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		if (null == m_oNetDvrDeviceInfoV30) 
		{
			LogUtil.d(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
			return -1;
		}				
		// Integer.parseInt throws NumberFormatException on a null or non-numeric port; the
		// exception propagates to login(), which logs it, so no login happens.
		int nPort = Integer.parseInt(schoolPort);
		LogUtil.d(TAG, "1.strIP="+schoolIP+",nPort="+nPort+",strUser="+schoolUsername);
		// call NET_DVR_Login_v30 to login a device
		int iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(schoolIP, nPort, schoolUsername,schoolPassword, m_oNetDvrDeviceInfoV30);
		LogUtil.d(TAG, "下面是设备信息************************");
		LogUtil.d(TAG, "通道开始=" + m_oNetDvrDeviceInfoV30.byStartChan);
		LogUtil.d(TAG, "通道个数=" + m_oNetDvrDeviceInfoV30.byChanNum);
		LogUtil.d(TAG, "设备类型=" + m_oNetDvrDeviceInfoV30.byDVRType);
		LogUtil.d(TAG, "ip通道个数=" + m_oNetDvrDeviceInfoV30.byIPChanNum);
		LogUtil.d(TAG, "iLogID="+iLogID);
		// whether we have logined succeeded
		if (iLogID < 0) 
		{
			LogUtil.d(TAG, "NET_DVR_Login is failed!" + "Err:"
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			return -1;
		}
		else
		{
			LogUtil.d(TAG, "NET_DVR_Login is Successful!");
		}

		return iLogID;
	}
	
	/**
	 * Reads the compression settings for iFirstChannelNo with command 1040, sets the network
	 * resolution field to 1 and writes the structure back with 1041. Failures are only logged, and
	 * a negative user ID returns before any SDK call.
	 */
	private void paramCfg(int iUserID) 
	{
		if (iUserID < 0) 
		{
			LogUtil.d(TAG, "iUserID < 0");
			return;
		}

		NET_DVR_COMPRESSIONCFG_V30 struCompress = new NET_DVR_COMPRESSIONCFG_V30();
		// 1040: get current compress param
		if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(iUserID, 1040, iFirstChannelNo,struCompress)) 
		{
			LogUtil.d(TAG, "NET_DVR_GET_COMPRESSCFG_V30 failed with error code:"
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
		} 
		else 
		{
			LogUtil.d(TAG, "NET_DVR_GET_COMPRESSCFG_V30 succ");
		}
		
		// modify current param (1041: set compress param)
		struCompress.struNetPara.byResolution = 1;
		if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(iUserID, 1041, iFirstChannelNo,struCompress)) 
		{
			LogUtil.d(TAG, "NET_DVR_SET_COMPRESSCFG_V30 failed with error code:"
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			return;
		} 
		else 
		{
			LogUtil.d(TAG, "NET_DVR_SET_COMPRESSCFG_V30 succ");
		}
	}

	/* Login Listener */
	private View.OnClickListener Login_Listener = new View.OnClickListener() {
		// Each click toggles the login state through login().
		public void onClick(View v) {
			login();
		}
	};

	/* Preview Listener */
	private View.OnClickListener Preview_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			preview();
		}
	};

	/* Playback Listener */
	private View.OnClickListener Playback_Listener = new View.OnClickListener() {
		// Toggles playback: the start path needs a login and no running preview, and requests
		// playback by time on channel 1 for the fixed window set below.
		public void onClick(View v) {
			try {
				if (m_iLogID < 0) {
					LogUtil.d(TAG, "please login on a device first");
					return;
				}

				if (m_iPlaybackID < 0) {
					if (m_iPlayID >= 0) {
						LogUtil.d(TAG, "Please stop preview first");
						return;
					}

					PlaybackCallBack fPlaybackCallBack = getPlayerbackPlayerCbf();
					if (fPlaybackCallBack == null) {
						LogUtil.d(TAG, "fPlaybackCallBack object is failed!");
						return;
					}

					// set time type to play back by time
					NET_DVR_TIME struBegin = new NET_DVR_TIME();
					NET_DVR_TIME struEnd = new NET_DVR_TIME();
					struBegin.dwYear = 2014;
					struBegin.dwMonth = 7;
					struBegin.dwDay = 17;
					struBegin.dwHour = 0;
					struBegin.dwMinute = 0;
					struBegin.dwSecond = 0;

					struEnd.dwYear = 2014;
					struEnd.dwMonth = 7;
					struEnd.dwDay = 17;
					struEnd.dwHour = 23;
					struEnd.dwMinute = 0;
					struEnd.dwSecond = 0;

					m_iPlaybackID = HCNetSDK.getInstance().NET_DVR_PlayBackByTime(m_iLogID, 1, struBegin, struEnd);
					// The data callback is set before control command 1 starts the stream, so
					// stream data has a receiver from the beginning.
					if (m_iPlaybackID >= 0) {
						if (!HCNetSDK.getInstance().NET_DVR_SetPlayDataCallBack(m_iPlaybackID, fPlaybackCallBack)) {
							LogUtil.d(TAG, "Set playback callback failed!");
							return;
						}

						// control command 1 starts the playback stream
						NET_DVR_PLAYBACK_INFO struPlaybackInfo = null;
						if (!HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(m_iPlaybackID, 1, null, 0, struPlaybackInfo)) {
							LogUtil.d(TAG, "net sdk playback start failed!");
							return;
						}
					} else {
						LogUtil.d(TAG, "NET_DVR_PlayBackByTime failed, error code: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
					}
				} else {
					// Unlike stopPlay, each failure here is only logged, and the port and playback
					// handle are reset whatever the results.
					if (!HCNetSDK.getInstance().NET_DVR_StopPlayBack(m_iPlaybackID)) {
						LogUtil.d(TAG, "net sdk stop playback failed");
					}

					if (!m_oPlayerSDK.stop(m_iPort)) {
						LogUtil.d(TAG, "player_stop is failed!");
					}

					if (!m_oPlayerSDK.closeStream(m_iPort)) {
						LogUtil.d(TAG, "closeStream is failed!");
					}

					if (!m_oPlayerSDK.freePort(m_iPort)) {
						LogUtil.d(TAG, "freePort is failed!" + m_iPort);
					}

					m_iPort = -1;
					m_iPlaybackID = -1;
				}
			} catch (Exception err) {
				LogUtil.d(TAG, "error: " + err.toString());
			}
		}
	};

	/* Capture Listener */
	private View.OnClickListener Capture_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// A capture needs a player port, which exists only after a stream header has been
				// processed.
				if (m_iPort < 0) {
					LogUtil.d(TAG, "please start preview first");
					return;
				}
				Player.MPInteger stWidth = new Player.MPInteger();
				Player.MPInteger stHeight = new Player.MPInteger();
				if (!m_oPlayerSDK.getPictureSize(m_iPort, stWidth, stHeight)) {
						LogUtil.d(TAG,"getPictureSize failed with error code:"+ m_oPlayerSDK.getLastError(m_iPort)); return;
				} else {
					// Reserves five bytes per pixel, e.g. 704 x 576 gives 5 * 405,504 = 2,027,520
					// bytes; getBMP reports the bytes actually written in stSize, and only that
					// many go to the file.
					int nSize = 5 * stWidth.value * stHeight.value;
					byte[] picBuf = new byte[nSize];
					Player.MPInteger stSize = new Player.MPInteger();
					if (!m_oPlayerSDK.getBMP(m_iPort, picBuf, nSize, stSize)) {
						LogUtil.d(TAG,"getBMP failed with error code:"+ m_oPlayerSDK.getLastError(m_iPort));
						return;
					}
					// Files are named by the second they were taken, so two captures in the same
					// second write the same path and the later one replaces the earlier.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					FileOutputStream file = new FileOutputStream("/mnt/sdcard/"	+ date + ".bmp");
					file.write(picBuf, 0, stSize.value);
					file.close();
				}
			} catch (Exception err) {
				
				LogUtil.d(TAG, "error: " + err.toString());
			}
		}
	};

	/* Record Listener */
	private View.OnClickListener Record_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// Starting needs a live preview and saves the stream to a timestamped .mp4;
				// stopping ignores the SDK result and clears the flag regardless.
				if (!m_bRecord) {
					if (m_iPlayID < 0) {
						LogUtil.d(TAG, "please start preview first");
						return;
					}
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					if (!HCNetSDK.getInstance().NET_DVR_SaveRealData(m_iPlayID, "/mnt/sdcard/"+ date + ".mp4")) {
						LogUtil.d(TAG,"NET_DVR_SaveRealData failed with error code:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
						return;
					}

					m_bRecord = true;
				} else {
					HCNetSDK.getInstance().NET_DVR_StopSaveRealData(m_iPlayID);
					m_bRecord = false;
				}
			} catch (Exception err) {
				LogUtil.d(TAG, "error: " + err.toString());
			}
		}
	};

	/* Sound Listener */
	private View.OnClickListener Sound_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_iPort < 0) {
					LogUtil.d(TAG, "please start preview first");
					return;
				}
				// playSound and stopSound act on the current port; the flag is left as it was when
				// either call fails.
				if (!m_bSoundOn) {
					if (!m_oPlayerSDK.playSound(m_iPort)) {
						LogUtil.d(TAG,"playSound failed with error code:"+ m_oPlayerSDK.getLastError(m_iPort));
						return;
					}

					m_bSoundOn = true;
				} else {
					if (!m_oPlayerSDK.stopSound()) {
						LogUtil.d(TAG,"stopSound failed with error code:"+ m_oPlayerSDK.getLastError(m_iPort));
						return;
					}

					m_bSoundOn = false;
				}
			} catch (Exception err) {
				LogUtil.d(TAG, "error: " + err.toString());
			}
		}
	};

	/* Preset01 Listener */
	private View.OnClickListener Preset_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_iLogID < 0) {
					LogUtil.d(TAG, "please login on a device first");
					return;
				}
				// 39: go to preset
				if (!m_bPreset1) {
					if (!HCNetSDK.getInstance().NET_DVR_PTZPreset_Other( m_iLogID, iFirstChannelNo, 39, 1)) {
						LogUtil.d(TAG,"GOTO_PRESET failed with error code:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
						return;
					}

					m_bPreset1 = true;
				} else {
					if (!HCNetSDK.getInstance().NET_DVR_PTZPreset_Other(m_iLogID, iFirstChannelNo, 39, 2)) {
						LogUtil.d(TAG,"GOTO_PRESET failed with error code:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
						return;
					}

					m_bPreset1 = false;
				}
			} catch (Exception err) {
				LogUtil.d(TAG, "error: " + err.toString());
			}
		}
	};

	/* PTZ Control Listener */
	private View.OnTouchListener PTZ_Listener = new View.OnTouchListener() {
		// ACTION_DOWN starts the move (last argument 0) and ACTION_UP stops it (last argument 1).
		// Returning true while logged in keeps the rest of the gesture arriving; returning false
		// on ACTION_DOWN when not logged in makes Android stop delivering that gesture.
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			try {
				if (m_iLogID < 0) {
					LogUtil.d(TAG, "please login on a device first");
				} else {
					// 23: pan left, 24: pan right; the direction alternates on each release
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (!m_bPTZL) {
							if (!HCNetSDK.getInstance()
									.NET_DVR_PTZControl_Other(m_iLogID,
											iFirstChannelNo, 23, 0)) {
								LogUtil.d(TAG,
										"start PAN_LEFT failed with error code: "
												+ HCNetSDK
														.getInstance()
														.NET_DVR_GetLastError());
							} else {
								LogUtil.d(TAG, "start PAN_LEFT succ");
							}
						} else {
							if (!HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, iFirstChannelNo, 24, 0)) {
								LogUtil.d(TAG,"start PAN_RIGHT failed with error code: "+ HCNetSDK .getInstance().NET_DVR_GetLastError());
							} else {
								LogUtil.d(TAG, "start PAN_RIGHT succ");
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!m_bPTZL) {
							if (!HCNetSDK.getInstance()
									.NET_DVR_PTZControl_Other(m_iLogID,
											iFirstChannelNo, 23, 1)) {
								LogUtil.d(TAG,
										"stop PAN_LEFT failed with error code: "
												+ HCNetSDK
														.getInstance()
														.NET_DVR_GetLastError());
							} else {
								LogUtil.d(TAG, "stop PAN_LEFT succ");
							}
							// The flag flips even when the stop call failed.
							m_bPTZL = true;
						} else {
							if (!HCNetSDK.getInstance()
									.NET_DVR_PTZControl_Other(m_iLogID,
											iFirstChannelNo, 24, 1)) {
								LogUtil.d(TAG,
										"stop PAN_RIGHT failed with error code: "
												+ HCNetSDK
														.getInstance()
														.NET_DVR_GetLastError());
							} else {
								LogUtil.d(TAG, "stop PAN_RIGHT succ");
							}
							m_bPTZL = false;
						}
					}
					ret = true;
				}
			} catch (Exception err) {
				LogUtil.d(TAG, "error: " + err.toString());
			}
			return ret;
		}
	};

	/* Param Config Listener */
	private View.OnClickListener ParamCfg_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// paramCfg itself returns early when m_iLogID is negative, so clicking before
				// login only logs.
				paramCfg(m_iLogID);
			} catch (Exception err) {
				LogUtil.d(TAG, "error: " + err.toString());
			}
		}
	};
	/* Exception callback */
	private ExceptionCallBack getExceptiongCbf() 
	{
		// Registered at login; the callback body ignores every exception event.
		ExceptionCallBack oExceptionCbf = new ExceptionCallBack()
		{
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) 
			{
				
			}
		};
		return oExceptionCbf;
	}
	/* realplay RealDataCallBack */
	private RealPlayCallBack getRealPlayerCbf(final int playViewNo) 
	{
		// Captures playViewNo and passes every chunk to processRealData with stream mode 0.
		RealPlayCallBack cbf = new RealPlayCallBack() 
		{
			public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) 
			{		
				// stream mode 0: real-time stream
				processRealData(playViewNo, iDataType, pDataBuffer, iDataSize, 0);
			}
		};
		return cbf;
	}
	
	private PlaybackCallBack getPlayerbackPlayerCbf() 
	{
		PlaybackCallBack cbf = new PlaybackCallBack() 
		{
			// Playback data always goes to view 1 with stream mode 1.
			public void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize) 
			{	
				// stream mode 1: file stream
				processRealData(1, iDataType, pDataBuffer, iDataSize, 1);
			}
		};
		return cbf;
	}
	
	/**
	 * A header (type 1) opens the player once: if a port is already held the header is ignored;
	 * otherwise a new port is taken, its stream mode and secret key are set, and the stream is
	 * opened from the header with a 2 * 1024 * 1024 = 2,097,152-byte buffer. Every other data type
	 * is fed into the held port.
	 */
	public void processRealData(int iPlayViewNo, int iDataType, byte[] pDataBuffer, int iDataSize, int iStreamMode) 
	{
		// data type 1: system header
		if (1 == iDataType)
		{
			if (m_iPort >= 0)
			{
				return;
			}
			m_iPort = m_oPlayerSDK.getPort();
			if (m_iPort == -1)
			{
				LogUtil.d(TAG, "getPort is failed with: " + m_oPlayerSDK.getLastError(m_iPort));
				return;
			}
			
			LogUtil.d(TAG, "getPort succ with: " + m_iPort);
			// An empty header still takes a port, but no stream is opened on it.
			if (iDataSize > 0)
			{
				if (!m_oPlayerSDK.setStreamOpenMode(m_iPort, iStreamMode))  //set stream mode
				{
					LogUtil.d(TAG, "setStreamOpenMode failed");
					return;
				}
				if (!m_oPlayerSDK.setSecretKey(m_iPort, 1, "ge_security_3477".getBytes(), 128)) 
				{
					LogUtil.d(TAG, "setSecretKey failed");
					return;
				}
				if (!m_oPlayerSDK.openStream(m_iPort, pDataBuffer, iDataSize, 2*1024*1024)) //open stream
				{					
					LogUtil.d(TAG, "openStream failed");
					return;
				}		
			}
		}
		else 
		{	
			// Data arriving before any header goes to port -1; the error is only logged.
			if (!m_oPlayerSDK.inputData(m_iPort, pDataBuffer, iDataSize))
			{
				LogUtil.d(TAG, "inputData failed with: "
						+ m_oPlayerSDK.getLastError(m_iPort));				
			}
		}
	}
	/**
	 * Frees the port and then releases the whole network SDK; startHKCameraActivity calls this so
	 * the next screen starts with no handles from this one.
	 */
	public void Cleanup() 
	{
		m_oPlayerSDK.freePort(m_iPort);
		m_iPort = -1;

		// release net SDK resource
		HCNetSDK.getInstance().NET_DVR_Cleanup();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Every key is consumed because the method returns true for all codes; only Back has an
		// effect, closing the activity.
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Toggles preview: the start path needs a login and no running playback, and a second call
	 * stops preview through stopPlay.
	 */
	private void preview() {
		try {
			if (m_iLogID < 0) {
				LogUtil.d(TAG, "please login on device first");
			} else {
				if (m_iPlayID < 0) {
					if (m_iPlaybackID >= 0) {
						LogUtil.d(TAG, "Please stop palyback first");
						return;
					}

					NET_DVR_IPPARACFG_V40 struIPPara = new NET_DVR_IPPARACFG_V40();
					// 1062: get IP channel parameters
					HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID, 1062, 0, struIPPara);
					LogUtil.d(TAG, "struIPPara.dwAChanNum=" + struIPPara.dwAChanNum);
					if (struIPPara.dwAChanNum > 0) {
						 iFirstChannelNo = 1;
					} else {
						iFirstChannelNo = struIPPara.dwStartDChan;
					}
					if(iFirstChannelNo<=0)
						iFirstChannelNo = 2;// 默认通道为2
					LogUtil.d(TAG, "iFirstChannelNo:" + iFirstChannelNo);
					// The channel actually requested is then set to 34, and the derived value
					// above is only logged; with 34 the callback view number is 34 - 33 = 1.
					iFirstChannelNo = 34;
					NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
					ClientInfo.lChannel = iFirstChannelNo;
					ClientInfo.lLinkMode = 0x80000000;
					ClientInfo.sMultiCastIP = null;
					LogUtil.d(TAG, "ClientInfo:lChannel=" + iFirstChannelNo
							+ ",lLinkMode=" + ClientInfo.lLinkMode);

					// get instance of RealPlayCallBack and set stream callback.
					RealPlayCallBack fRealDataCallBack = getRealPlayerCbf(iFirstChannelNo-33);
					if (fRealDataCallBack == null) {
						LogUtil.d(TAG, "fRealDataCallBack object is failed!");
						return;
					}

					// call NET_DVR_RealPlay
					m_iPlayID = HCNetSDK.getInstance().NET_DVR_RealPlay_V30( m_iLogID, ClientInfo, fRealDataCallBack, true);
					// The handle is stored before the check, so a failed call leaves a negative
					// m_iPlayID and preview can be tried again.
					if (m_iPlayID < 0) {
						LogUtil.d(TAG, "NET_DVR_RealPlay is failed!" + "Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
						return;
					} else {
						LogUtil.d(TAG,	"NetSdk Play sucess ***********************3***************************");
					}

				} else {
					stopPlay();
				}
			}
		} catch (Exception err) 
		{
			LogUtil.d(TAG, "error: " + err.toString());
		}
	}

	private GridView listView;

	/**
	 * For "A,B,C" the grid shows A, B and C in two columns, and tapping B opens position 1 with
	 * title B. A null or empty address builds nothing, and an address without a comma opens the
	 * camera at once with position 0 and an empty title.
	 */
	private void initView() {
		listView = (GridView) findViewById(R.id.listview);
		address = getIntent().getStringExtra("address");

		if (!TextUtils.isEmpty(address)) {

			List<String> rows = new ArrayList<>();
			if (address.contains(",")) {
				// String.split drops trailing empty strings, so "A," yields only [A], while ",A"
				// keeps a leading empty row.
				String[] items = address.split(",");
				for (String s : items) {
					rows.add(s);
				}

				CameraListAdapter adapter = new CameraListAdapter(this, rows);
				listView.setNumColumns(2);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						String s = (String) listView.getAdapter().getItem(position);
						startHKCameraActivity(position, s, true);
					}
				});
			} else {
				startHKCameraActivity(0, "", false);
			}

		}

	}

	private void startHKCameraActivity(int position, String title, boolean hasList) {
		// Forwards the connection extras unchanged; the title falls back to "devname" when the
		// tapped row text is empty.
		Intent in = new Intent(HKCameraListActivity.this, HKCameraActivity.class);
		in.putExtra("devname", getIntent().getStringExtra("devname"));
		in.putExtra("devid", getIntent().getStringExtra("devid"));
		in.putExtra("username", getIntent().getStringExtra("username"));
		in.putExtra("password", getIntent().getStringExtra("password"));
		in.putExtra("address", getIntent().getStringExtra("address"));
		in.putExtra("type", getIntent().getStringExtra("type"));
		in.putExtra("port", getIntent().getStringExtra("port"));
		in.putExtra("position", position);

		if (!TextUtils.isEmpty(title)) {
			in.putExtra("title", title);
		} else {
			in.putExtra("title", getIntent().getStringExtra("devname"));
		}

		// Preview and the SDK are released before the launch, so the next screen does not share
		// this activity's handles.
		stopPlay();
		Cleanup();
		// With a list, this screen stays underneath. Without one, request code 100 makes
		// onActivityResult close this screen when the camera screen returns, so Back never lands
		// on an empty list.
		if (hasList) {
			startActivity(in);
		} else {
			startActivityForResult(in,100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code closes the activity, as long as the request code is 100.
		if (requestCode==100){
			finish();
		}

	}
}
