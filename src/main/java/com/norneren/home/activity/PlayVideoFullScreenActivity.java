/*
 * Plays the video URL passed as the "videoUrl" extra in a full-screen VideoView with a
 * MediaController, holding a full wake lock from onCreate until onDestroy. Starting and finishing
 * go through myhandler messages, so every exit path takes the same finish route. The screen closes
 * when playback completes, 500 ms after a playback error, when the activity is paused, or when the
 * video or exit button is tapped. onDestroy stops playback, releases the wake lock and clears any
 * pending messages.
 */
package com.norneren.home.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 点击播放视频 并在全屏状态下播放
 */
@Deprecated
public class PlayVideoFullScreenActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = PlayVideoFullScreenActivity.class.getSimpleName();
	private VideoView screen_videoview;
	private TextView exitBtn;
	private String videoUrl="";

	/**
	 * Acquired in onCreate and released only in onDestroy, keeping the screen on while the video
	 * plays.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * 开始播放视频
	 */
	private final static int START_PLAY_VIDEO = 4098;
	/**
	 * 关闭当前Activity 并停止播放当前视频
	 */
	private final static int FINISH_ACTIVITY_STOP_PLAY_VIEDEO = 4099;

	/**
	 * Runs on the main thread: one message type starts playback, and the other finishes the
	 * activity.
	 */
	private Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_PLAY_VIDEO:
				startPlayVideo();
				break;
			case FINISH_ACTIVITY_STOP_PLAY_VIEDEO:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private String currentId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoUrl = getIntent().getStringExtra("videoUrl");
		currentId = getIntent().getStringExtra("currentId");
		setContentView(R.layout.activity_class_brand_video_details);

		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();

		initView();
		setListenerToView();
		// Posted rather than called directly, so playback begins after onCreate returns and the
		// views and listeners are ready.
		myhandler.sendEmptyMessage(START_PLAY_VIDEO);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.discovery_learn_third);
		MobclickAgent.onEvent(this, UmengEventKey.discovery_learn_third);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as leaving the app, closes this screen instead of resuming playback
		// later.
		myhandler.sendEmptyMessage(FINISH_ACTIVITY_STOP_PLAY_VIEDEO);
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.discovery_learn_third);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing callbacks and messages afterwards drops a pending finish, such as the delayed
		// one from an error.
		stopPlayVideo();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
		if (screen_videoview != null && screen_videoview.isPlaying()) {
			screen_videoview.stopPlayback();
			screen_videoview = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// No break here: this case falls through, so tapping the video closes the screen just like
		// the exit button.
		case R.id.screen_videoview:
			LogUtil.i("点击了视频  需要显示退出按钮");
		case R.id.exitBtn:
			finish();
			break;
		}

	}

	private void initView(){
		screen_videoview = (VideoView) findViewById(R.id.screen_videoview);
		exitBtn = (TextView) findViewById(R.id.exitBtn);
	}

	private void setListenerToView(){
		screen_videoview.setOnClickListener(this);
		exitBtn.setOnClickListener(this);

		screen_videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				myhandler.sendEmptyMessage(FINISH_ACTIVITY_STOP_PLAY_VIEDEO);
			}
		});
		screen_videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Util.toast(getString(R.string.video_playback_abnormal));
				// The 500 ms delay lets the toast appear before the screen closes; returning true
				// marks the error as handled.
				myhandler.sendEmptyMessageDelayed(FINISH_ACTIVITY_STOP_PLAY_VIEDEO,
						500);
				return true;
			}
		});
	}

	private void startPlayVideo(){
		// Covers both a missing extra (null) and an empty string: the user gets a toast and the
		// screen closes at once.
		if (!TextUtils.isEmpty(videoUrl)) {
			Uri uri = Uri.parse(videoUrl);
			LogUtil.i("videoUrl="+videoUrl);
			screen_videoview.setVideoURI(uri);
			//设置  视频  控制界面
			screen_videoview.setMediaController(new MediaController(this));
			screen_videoview.start();
			screen_videoview.requestFocus();
		}else {
			Util.toast(getString(R.string.video_url_is_empty_cannot_play));
			finish();
		}
	}

	private void stopPlayVideo(){
		screen_videoview.stopPlayback();
		screen_videoview = null;
	}
	
}
