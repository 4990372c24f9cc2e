/*
 * Shows one live camera channel. onCreate initializes HCNetSDK and the player, then LoginTask
 * resolves the device address and logs in off the main thread. On success, preview starts the
 * real-time stream, whose callback feeds processRealData. The first header packet opens a player
 * port and attaches the surface, and later packets go to that port. The surface callbacks attach
 * or detach the display while the port is open, and onDestroy releases everything in reverse
 * order.
 */
package com.jf.client.camera.hk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.RealPlayCallBack;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import org.MediaPlayer.PlayM4.Player;

/**
 * 海康摄像头实时画面：查找设备地址，登录设备，预览第 position 路通道（IP通道从34开始）。
 * 关闭时返回，列表页随之关闭。
 */
public class HKCameraActivity extends LemiActivity implements SurfaceHolder.Callback {

	private final String TAG = "HKCameraActivity";
	/** 第一路IP通道号 */
	private static final int FIRST_IP_CHANNEL = 34;

	private Player m_oPlayerSDK = null;
	/**
	 * -1 means none for the login, stream and port handles, and each one is reset to -1 when
	 * onDestroy releases it.
	 */
	private int m_iLogID = -1;
	private int m_iPlayID = -1;
	private int m_iPort = -1;
	private SurfaceView sv_player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hkcamera);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(TextUtils.isEmpty(title) ? getString(R.string.video_monitoring) : title);
		sv_player = (SurfaceView) findViewById(R.id.sv_player);
		sv_player.getHolder().addCallback(this);

		if (!HCNetSDK.getInstance().NET_DVR_Init()) {
			LogUtil.d(TAG, "HCNetSDK init is failed!");
			finish();
			return;
		}
		m_oPlayerSDK = Player.getInstance();
		if (m_oPlayerSDK == null) {
			LogUtil.d(TAG, "PlayCtrl getInstance failed!");
			finish();
			return;
		}
		new LoginTask().execute();
	}

	/**
	 * 后台查找设备地址并登录，成功后开始预览
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Blocking name lookup, which is why the login runs in the background.
			String[] hostport = HikUtil.getHikDevIP(getIntent().getStringExtra("devid"));
			if (hostport == null || TextUtils.isEmpty(hostport[0])) {
				return false;
			}
			try {
				// A missing or non-numeric port extra throws NumberFormatException here, and the
				// login counts as failed.
				int nPort = Integer.parseInt(getIntent().getStringExtra("port"));
				m_iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(hostport[0], nPort,
						getIntent().getStringExtra("username"), getIntent().getStringExtra("password"),
						new NET_DVR_DEVICEINFO_V30());
			} catch (NumberFormatException e) {
				LogUtil.d(TAG, "port error", e);
				return false;
			}
			return m_iLogID >= 0;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Nothing is started for a screen that is already closing.
			if (isFinishing()) {
				return;
			}
			if (!success) {
				LogUtil.d(TAG, "login failed, err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
				showToast(getApplicationContext(), getString(R.string.remote_connection_failed));
				finish();
				return;
			}
			preview();
		}
	}

	private void preview() {
		NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
		// Position 0 selects channel 34, and position 2 selects channel 36.
		clientInfo.lChannel = FIRST_IP_CHANNEL + getIntent().getIntExtra("position", 0);
		clientInfo.lLinkMode = 0x80000000;
		clientInfo.sMultiCastIP = null;
		RealPlayCallBack callBack = new RealPlayCallBack() {
			public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
				processRealData(iDataType, pDataBuffer, iDataSize);
			}
		};
		m_iPlayID = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(m_iLogID, clientInfo, callBack, true);
		if (m_iPlayID < 0) {
			LogUtil.d(TAG, "NET_DVR_RealPlay is failed! Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
		}
	}

	private void processRealData(int iDataType, byte[] pDataBuffer, int iDataSize) {
		// 1: 系统头，打开流并关联画面
		if (1 == iDataType) {
			if (m_iPort >= 0) {
				return;
			}
			m_iPort = m_oPlayerSDK.getPort();
			// m_iPort goes back to -1 on failure, so the next header retries, and data packets are
			// dropped until then.
			if (m_iPort == -1) {
				LogUtil.d(TAG, "getPort is failed");
				return;
			}
			if (iDataSize > 0) {
				if (!m_oPlayerSDK.setStreamOpenMode(m_iPort, 0)
						|| !m_oPlayerSDK.openStream(m_iPort, pDataBuffer, iDataSize, 2 * 1024 * 1024)) {
					LogUtil.d(TAG, "openStream failed");
					return;
				}
				SurfaceHolder holder = sv_player.getHolder();
				// If the surface is not ready yet, surfaceCreated attaches it later.
				if (holder.getSurface().isValid()) {
					m_oPlayerSDK.setVideoWindow(m_iPort, 0, holder);
				}
				if (!m_oPlayerSDK.play(m_iPort, holder)) {
					LogUtil.d(TAG, "play failed with: " + m_oPlayerSDK.getLastError(m_iPort));
				}
			}
		} else if (m_iPort >= 0) {
			// Non-header packets that arrive before a port exists are dropped.
			if (!m_oPlayerSDK.inputData(m_iPort, pDataBuffer, iDataSize)) {
				LogUtil.d(TAG, "inputData failed with: " + m_oPlayerSDK.getLastError(m_iPort));
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Reattaches the display when the surface comes back while a stream is open, for example
		// after the screen returns from the background.
		if (m_iPort >= 0 && m_oPlayerSDK != null && holder.getSurface().isValid()) {
			m_oPlayerSDK.setVideoWindow(m_iPort, 0, holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_iPort >= 0 && m_oPlayerSDK != null) {
			// Detaching with null keeps the player from drawing to a surface that is going away.
			m_oPlayerSDK.setVideoWindow(m_iPort, 0, null);
		}
	}

	@Override
	protected void onDestroy() {
		// The live stream stops first, ending the callbacks that feed the port, before the port is
		// stopped, closed and freed; logout and SDK cleanup come last.
		if (m_iPlayID >= 0) {
			HCNetSDK.getInstance().NET_DVR_StopRealPlay(m_iPlayID);
			m_iPlayID = -1;
		}
		if (m_oPlayerSDK != null && m_iPort >= 0) {
			m_oPlayerSDK.stop(m_iPort);
			m_oPlayerSDK.closeStream(m_iPort);
			m_oPlayerSDK.freePort(m_iPort);
			m_iPort = -1;
		}
		if (m_iLogID >= 0) {
			HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID);
			m_iLogID = -1;
		}
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		super.onDestroy();
	}
}
