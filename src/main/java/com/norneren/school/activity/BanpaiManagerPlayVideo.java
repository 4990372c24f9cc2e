/*
 * Plays one video from a "videoUrl" extra full screen, and closes itself when playback ends, fails
 * or the screen is paused. onCreate acquires a full wake lock, wires the views, then posts
 * START_PLAY_VIDEO to myhandler, so playback starts from the main-thread queue. Completion, errors
 * and onPause all post FINISH_ACTIVITY_STOP_PLAY_VIEDEO. onDestroy stops playback, releases the
 * wake lock and drops any pending handler messages.
 */
package com.norneren.school.activity;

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
 * 视频全屏播放界面
 */
@Deprecated
public class BanpaiManagerPlayVideo extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "PlayVideoFullScreenActivity";
	private VideoView screen_videoview;
	private TextView exitBtn;
	/**
	 * Held from onCreate until onDestroy releases it and sets it to null.
	 */
	PowerManager.WakeLock wakeLock;
	private String videoUrl = "";
	/**
	 * Message codes for myhandler; the two values only need to differ from each other.
	 */
	private static final int START_PLAY_VIDEO = 4098;
	private static final int FINISH_ACTIVITY_STOP_PLAY_VIEDEO = 4099;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoUrl = getIntent().getStringExtra("videoUrl");
		setContentView(R.layout.activity_banpai_manager_play_video_details);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		wakeLock.acquire();
		initView();
		setListenerToView();
		// Posting a message instead of calling startPlayVideo directly runs it after onCreate has
		// returned.
		myhandler.sendEmptyMessage(START_PLAY_VIDEO);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.banpai_banpaiManagerPlayVideo);
		MobclickAgent.onEvent(this,
				UmengEventKey.banpai_banpaiManagerPlayVideo);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as leaving the app, ends the screen rather than letting it resume later.
		myhandler.sendEmptyMessage(FINISH_ACTIVITY_STOP_PLAY_VIEDEO);
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.banpai_banpaiManagerPlayVideo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlayVideo();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// Clearing queued messages stops a pending start or finish from running after destruction.
		if (myhandler != null)
			myhandler.removeCallbacksAndMessages(null);
		if (screen_videoview != null && screen_videoview.isPlaying()) {
			screen_videoview.stopPlayback();
			screen_videoview = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exitBtn:
			this.finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		}
	}

	private void initView() {
		screen_videoview = (VideoView) findViewById(R.id.screen_videoview);
		exitBtn = (TextView) findViewById(R.id.exitBtn);
	}

	private void setListenerToView() {
		exitBtn.setOnClickListener(this);
		screen_videoview.setOnClickListener(this);
		screen_videoview
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						myhandler
								.sendEmptyMessage(FINISH_ACTIVITY_STOP_PLAY_VIEDEO);
					}
				});
		screen_videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Util.toast("视频播放异常");
				myhandler
						.sendEmptyMessage(FINISH_ACTIVITY_STOP_PLAY_VIEDEO);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
	}

	/**
	 * 开始播放视频
	 */
	private void startPlayVideo() {
		// An empty or null URL shows a toast and closes the screen without playing.
		if (!TextUtils.isEmpty(videoUrl)) {
			Uri uri = Uri.parse(videoUrl);
			LogUtil.i("videoUrl="+videoUrl);
			screen_videoview.setVideoURI(uri);
			screen_videoview.setMediaController(new MediaController(this));
			screen_videoview.start();
			screen_videoview.requestFocus();
		} else {
			Util.toast("视频地址为空  不能进行播放");
			finish();
		}
	}

	/**
	 * 停止播放视频
	 */
	private void stopPlayVideo() {
		screen_videoview.stopPlayback();
		// After this the view reference is null, so the isPlaying branch in onDestroy does not
		// run.
		screen_videoview = null;
	}

	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY_VIDEO:
				startPlayVideo();
				break;

			case FINISH_ACTIVITY_STOP_PLAY_VIEDEO:
				finish();
				break;
			}
		}
	};
}
