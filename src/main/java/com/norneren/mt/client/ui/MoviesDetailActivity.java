/*
 * Plays one video whose title, description and URL come from the launching intent, with a media
 * controller and a button that switches to full screen in landscape. onCreate reads the extras,
 * then initVideoView fills the text, wires the listeners and sets the URI, and onStart starts
 * playback. intPositionWhenPause holds the play position across pause, resume and instance state,
 * with -1 meaning there is nothing to restore. Both back routes return the launching intent with
 * result code 10, which carries the list's page number back.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jf.component.MyVideoView;
import com.teltaria.mxteacher.gardener.R;

public class MoviesDetailActivity extends LemiActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnClickListener {
	private MyVideoView videoView;
	private MediaController mediaController;
	private ProgressBar progressBar;
	private TextView mTitle;
	private TextView mContent;
	private ImageView mVideoFull;
	private int videoWidth;
	private int videoHeight;
	private String videoname;
	private String content;
	private String photourl;
	private String videourl;
	/**
	 * -1 means no saved position; onResume restarts only from a value of 0 or more, then clears
	 * it.
	 */
	private int intPositionWhenPause = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_common_movie);
		videoView = (MyVideoView) findViewById(R.id.videoView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mVideoFull = (ImageView) findViewById(R.id.iv_movie_full);
		mContent = (TextView) findViewById(R.id.tv_movie_content);
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		getMovieContent();
		initVideoView();
		setMovieBack();
	}

	private void setMovieBack() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Result code 10 with the original intent is what the list screen checks to
				// restore its page number.
				setResult(10, getIntent());
				finish();
			}
		});
	}

	private void getMovieContent() {
		Intent intent = getIntent();
		videoname = intent.getStringExtra("videoname");
		content = intent.getStringExtra("content");
		photourl = intent.getStringExtra("photourl");
		videourl = intent.getStringExtra("videourl");
	}

	public void initVideoView() {
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		mTitle.setText(videoname);
		mContent.setText(content);
		mVideoFull.setOnClickListener(this);
		// 修改程序的默认显示3秒，重新显示
		mediaController.show(0);

		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnTouchListener(this);
		Uri uri = Uri.parse(videourl);
		videoView.setVideoURI(uri);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start; on first launch onResume skips its restore because the position is
		// still -1.
		videoView.start();
		videoView.setFocusable(true);
	}

	/**
	 * 1 全屏，其他值为居中显示
	 * 
	 * @param flag
	 */
	public void setVideoViewLayoutParams(int flag) {
		// Full screen stretches the view to all four parent edges; otherwise it is centred at the
		// screen size less 50 px each way, so 1080x1920 gives 1030x1870.
		if (1 == flag) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(layoutParams);
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			videoHeight = dm.heightPixels - 50;
			videoWidth = dm.widthPixels - 50;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					videoWidth, videoHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.e("text", "媒体服务器死机");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.e("text", "发生未知错误");
			break;
		default:
			Log.e("text", "onError+" + what);
		}
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			Log.e("text", "文件或网络相关的IO操作错误");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			Log.e("text", "比特流编码标准或文件不符合相关规范");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Log.e("text", "比特流编码标准或文件符合相关规范,但媒体框架不支持该功能");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			Log.e("text", "操作超时");
			break;
		default:
			Log.e("text", "onError+" + extra);

		}
		// Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion,
		// which does nothing here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Hides the spinner once the stream is ready to play.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch reach the video view's own handling, such as showing the
		// controller.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause和Stop播放都要先保存播放器的状态，当Activity恢复时，需要调用start函数来重新启动播放，
		// 并且如果是Stop之前的播放状态，那么还要调用seekTo重新设置播放的起始位置
		intPositionWhenPause = videoView.getCurrentPosition();
		videoView.stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause stopped the stream, so the URI has to be set again before seeking to the saved
		// position.
		if (intPositionWhenPause >= 0) {
			videoView.setVideoURI(Uri.parse(videourl));
			videoView.seekTo(intPositionWhenPause);
			videoView.start();
			intPositionWhenPause = -1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放对视频控件的引用
		if (videoView != null) {
			videoView = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (videoView != null) {
			// Saves the position taken in onPause; onRestoreInstanceState runs before onResume, so
			// a recreated screen resumes from it.
			outState.putInt("position", intPositionWhenPause);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A bundle without the key gives 0, which onResume treats as a position to restart from.
		intPositionWhenPause = savedInstanceState.getInt("position");
	}

	@Override
	public void onClick(View v) {
		// Goes full size first and turns to landscape only from portrait, so a tap in landscape
		// only applies the full layout.
		setVideoViewLayoutParams(1);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed on key up, returning the same result as the back image but with the
		// left-to-right animation.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(10, getIntent());
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
