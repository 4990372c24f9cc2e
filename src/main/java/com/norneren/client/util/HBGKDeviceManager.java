/*
 * Keeps one TCP connection to a device address and one player bound to a surface view. Login must
 * succeed before startRealPlay does anything. Each public method is synchronized, so login, play
 * and stop never run at the same time on the shared fields.
 */
package com.norneren.client.util;

import com.belsalin.playsdk.PlaySDK;
import com.belsalin.playsdk.PlaySurfaceView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * HB（VVEye）摄像机：登录设备（连接设备的 VN 地址与端口），在播放控件上显示实时画面。
 * 应用只保留一个（LemiApp.hbgkDeviceManager）。
 */
public class HBGKDeviceManager {

	private static final String TAG = HBGKDeviceManager.class.getSimpleName();
	private static final int CONNECT_WAIT_TIME = 6000;

	private Socket mSocket;
	private PlaySDK mPlayer;

	/**
	 * 登录VVEye设备
	 * @return 0成功，-7连接失败
	 */
	public synchronized int loginVveye(String userName, String password, String ip, int port) {
		// Drops any previous player and socket first, so a second login closes the old connection
		// before opening a new one.
		logout();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), CONNECT_WAIT_TIME);
		} catch (IOException e) {
			LogUtil.d(TAG, "loginVveye connect failed " + ip + ":" + port);
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The socket is closed and mSocket stays null, so a later startRealPlay only logs and
			// returns.
			return -7;
		}
		mSocket = socket;
		return 0;
	}

	/**
	 * 在播放控件上开始实时播放
	 */
	public synchronized void startRealPlay(PlaySurfaceView view) {
		if (mSocket == null) {
			LogUtil.d(TAG, "startRealPlay: not logged in");
			return;
		}
		// An existing player is reused, so a second call rebinds it to the new view instead of
		// creating another.
		if (mPlayer == null) {
			mPlayer = new PlaySDK();
		}
		mPlayer.setPlaySurfaceView(view);
		mPlayer.play();
	}

	/**
	 * 停止实时播放
	 */
	public synchronized void stopRealPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.setPlaySurfaceView(null);
			try {
				mPlayer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
	}

	private void logout() {
		stopRealPlay();
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
	}
}
