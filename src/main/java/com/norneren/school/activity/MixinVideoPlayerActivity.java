/*
 * Plays one video, either a local file path or a network URL passed in the launching Intent, in a
 * full-screen activity with a popup control panel along the bottom. onCreate reads the extras,
 * builds the control and volume popups, and hands the path to the video view. Once the video is
 * prepared, playback starts and a Handler message loop refreshes the seek bar and the played-time
 * label every 100 ms. Taps, double taps and long presses go through a GestureDetector to toggle
 * the panel, switch between fitted and stretched scaling, or pause. The panel hides itself through
 * a delayed HIDE_CONTROLER message, which each interaction cancels and posts again. Flags such as
 * isPaused, isControllerShow and isSoundShow carry state between the listeners, and
 * onPause/onResume save and restore the playback position.
 */
package com.norneren.school.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.leme.jf.view.MixinSoundView;
import cc.leme.jf.view.MixinVideoView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.ScreenRotateUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频播放界面
 */
public class MixinVideoPlayerActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = MixinVideoPlayerActivity.class.getSimpleName();
	private MixinVideoView mvv_video;
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	private GestureDetector mGestureDetector = null;
	private AudioManager mAudioManager = null;

	private ImageButton ib_player_list = null;
	private ImageButton ib_player_backward = null;
	private ImageButton ib_player_play_or_pause = null;
	private ImageButton ib_player_forward = null;
	private ImageButton ib_player_sound = null;
	private TextView tv_exit;
	private TextView tv_switch;
	private View controlView = null;
	private PopupWindow controler = null;

	private MixinSoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;

	/**
	 * Playback position in milliseconds, saved in onPause and sought to in onResume.
	 */
	private int playedTime;
	/**
	 * Set once a path has been handed to the video view and cleared on error or completion; it
	 * gates user seeking and the buffered (secondary) progress display.
	 */
	private boolean isOnline = false;
	/**
	 * When true, onResume skips its seek-and-start once and then clears the flag.
	 */
	private boolean isChangedVideo = false;

	/**
	 * Music-stream volume levels read in initSoundListener; currentVolume is kept by updateVolume
	 * and drives the sound button's alpha.
	 */
	private int maxVolume = 0;
	private int currentVolume = 0;

	/**
	 * Tracks whether the control panel is meant to be visible; showController sets it and
	 * hideController clears it.
	 */
	private boolean isControllerShow = false;
	/**
	 * Toggled by the play button and by a long press, so both paths must flip it together with the
	 * icon.
	 */
	private boolean isPaused = false;
	private boolean isFullScreen = false;
	/**
	 * While set, updateVolume writes 0 to the stream but still stores the requested level in
	 * currentVolume, so unmuting restores that level.
	 */
	private boolean isSilent = false;
	/**
	 * Mirrors whether the volume popup is open; hideController resets it when it dismisses the
	 * popup.
	 */
	private boolean isSoundShow = false;

	private boolean isLocalVideo = false;
	private String videoUrl = "";
	private String videoPath = "";
	private String videoId = "";

	/** 状态常量：进度改变 */
	private static final int PROGRESS_CHANGED = 0;
	/** 状态常量：隐藏控制面板 */
	private static final int HIDE_CONTROLER = 1;
	/** 状态常量:显示控制面板 */
	private static final int SHOW_CONTROLER = 2;
	/** 状态常量：全屏显示 */
	private static final int SCREEN_FULL = 0;
	/** 状态常量：默认状态显示 */
	private static final int SCREEN_DEFAULT = 1;

	/**
	 * 显示进度条时长
	 */
	private static final int TIME = 6868;

	/**
	 * Rotation helper, started in onResume and stopped in onPause; its callback re-lays out the
	 * panel after a rotation.
	 */
	private ScreenRotateUtil screenRotateUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mixin_video_player);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		/** 主线程空闲时显示控制面板 */
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			// Runs once the main queue first goes idle, after the layout has been attached,
			// because the popup needs an attached anchor view before it can be shown.
			@Override
			public boolean queueIdle() {
				if (controler != null) {
					if (mvv_video.isShown()) {
						controler.showAtLocation(mvv_video, Gravity.BOTTOM, 0,
								0);
						initDisplayMetrics();
						// 100 dp converted to pixels: at 480 dpi the panel is 480 * 100 / 160 =
						// 300 px tall. isControllerShow is not set here.
						controler.update(0, 0, screenWidth, screenDip * 100
								/ 160);
					}
				}
				// Returning false removes this IdleHandler, so the panel is shown this way only
				// once.
				return false;
			}
		});

		// Must run before initView, because initVideoListener chooses the play path from the
		// fields that initData fills.
		initData();
		// 初始化播放器
		initView();
	}

	/**
	 * Launch helper: the local flag decides whether url goes under the "videoPath" or the
	 * "videoUrl" extra, and initData reads back exactly these keys.
	 */
	public static void go2MixinVideoPlayer(Context context, boolean isLocalVideo, String url, String videoId) {
		LogUtil.d("MixinVideoPlayerActivity2", "isLocalVideo=" + isLocalVideo + ",url=" + url + ",videoId=" + videoId);
		Intent intent = new Intent(context, MixinVideoPlayerActivity.class);
		intent.putExtra("isLocalVideo", isLocalVideo);
		if (isLocalVideo) {
			intent.putExtra("videoPath", url);
		} else {
			intent.putExtra("videoUrl", url);
		}
		intent.putExtra("videoId", videoId);
		context.startActivity(intent);
	}

	private void initData() {
		isLocalVideo = getIntent().getBooleanExtra("isLocalVideo", false);
		if (isLocalVideo) {
			// getStringExtra gives null when the extra is absent; the TextUtils.isEmpty checks in
			// initVideoListener treat null as empty.
			videoPath = getIntent().getStringExtra("videoPath");
		} else {
			videoUrl = getIntent().getStringExtra("videoUrl");
		}
		videoId = getIntent().getStringExtra("videoId");
		LogUtil.i(TAG, "视频地址：videoPath=" + videoPath + "，videoUrl=" + videoUrl + ", videoId=" + videoId);
	}

	/**
	 * 设置控制面板监听器
	 */
	private void initView() {
		// The controls live in their own inflated layout inside a PopupWindow, so their views are
		// looked up on controlView rather than on the activity.
		controlView = getLayoutInflater().inflate(
				R.layout.popupwindow_video_player_controler, null);
		controler = new PopupWindow(controlView);

		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);

		ib_player_list = (ImageButton) controlView
				.findViewById(R.id.ib_player_list);
		ib_player_backward = (ImageButton) controlView
				.findViewById(R.id.ib_player_backward);
		ib_player_play_or_pause = (ImageButton) controlView
				.findViewById(R.id.ib_player_play_or_pause);
		ib_player_forward = (ImageButton) controlView
				.findViewById(R.id.ib_player_forward);
		ib_player_sound = (ImageButton) controlView
				.findViewById(R.id.ib_player_sound);
		tv_exit = (TextView) controlView
				.findViewById(R.id.tv_exit);
		tv_switch = (TextView) controlView
				.findViewById(R.id.tv_switch);

		// The video view belongs to the activity layout set in onCreate.
		mvv_video = (MixinVideoView) findViewById(R.id.mvv_video);

		initVideoListener();

		mSoundView = new MixinSoundView(this);
		mSoundView
				.setOnVolumeChangeListener(new MixinSoundView.OnVolumeChangedListener() {
					// Cancels the pending hide and posts it again, so the panel stays up for TIME
					// ms after the last volume change.
					@Override
					public void setYourVolume(int index) {
						cancelDelayHide();
						updateVolume(index);
						hideControllerDelay();
					}
				});

		mSoundWindow = new PopupWindow(mSoundView);

		initSoundListener();

		screenRotateUtil = ScreenRotateUtil.getInstance(this);
		// After a successful rotation, an open panel is re-laid out with the new screen size.
		screenRotateUtil.setCallback(new ScreenRotateUtil.Callback() {
			@Override
			public void onChangeSuccess() {
				if (controler != null && controler.isShowing()) {
					showController();
				}
			}
		});
	}


	/**
	 * 设置视频监听器
	 */
	private void initVideoListener() {
		mvv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int arg1, int arg2) {
				// Stops playback and shows a non-cancelable dialog; its only button stops playback
				// again and leaves the activity open.
				mvv_video.stopPlayback();
				isOnline = false;
				new AlertDialog.Builder(MixinVideoPlayerActivity.this)
						.setTitle("对不起")
						.setMessage("您所播的视频格式不正确，播放已停止。")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mvv_video.stopPlayback();
									}
								}).setCancelable(false).show();
				return false;
			}
		});
		/** bind size listener */
		mvv_video.setMySizeChangeLinstener(new MixinVideoView.MySizeChangeLinstener() {
			@Override
			public void onVideoSizeChanged() {
				setVideoScale(SCREEN_DEFAULT);
			}
		});

		// Duration is in milliseconds and becomes the seek bar maximum, so progress values and
		// seekTo share that unit.
		mvv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				setVideoScale(SCREEN_DEFAULT);
				isFullScreen = false;

				if (isControllerShow) {
					showController();
				}
				int i = mvv_video.getDuration();
				Log.d("onCompletion", "" + i);
				seekBar.setMax(i);
				// Splits seconds into h:m:s; for example 3725000 ms gives 3725 s, minute 62, hour
				// 1, second 5, minute 2, shown as 01:02:05.
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				durationTextView.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));

				/** start to play */
				mvv_video.start();
				ib_player_play_or_pause
						.setImageResource(R.drawable.img_button_notification_play_pause_grey);
				hideControllerDelay();
				// Starts the self-repeating progress refresh loop in myHandler.
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});

		mvv_video
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Finishing the video closes the screen, so there is no replay state to
						// handle.
						isOnline = false;
						/** 播放完成后关闭界面 */
						mvv_video.stopPlayback();
						finish();
					}
				});

		mvv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Picks the path that matches the mode, so a URL passed with isLocalVideo true is ignored;
		// an empty choice shows a toast and finishes.
		String playUriStr = "";
		if (isLocalVideo && !TextUtils.isEmpty(videoPath)) {
			playUriStr = videoPath;
		} else if (!isLocalVideo && !TextUtils.isEmpty(videoUrl)) {
			playUriStr = videoUrl;
		}

		LogUtil.i(TAG, "player uri:" + playUriStr);

		if (!TextUtils.isEmpty(playUriStr)) {
			// Stops any earlier playback before the new path is set.
			mvv_video.stopPlayback();
			mvv_video.setVideoPath(playUriStr);
			isOnline = true;
			ib_player_play_or_pause
					.setImageResource(R.drawable.img_button_notification_play_pause_grey);
		} else {
			Util.toast("播放地址为空，播放失败！");
			finish();
		}
	}

	private void initPopupWidow() {
	}

	private void initSoundListener() {
		// ImageButton.setAlpha(int) takes 0 to 255, so 187 leaves these buttons partly
		// transparent. The list, back, forward and sound buttons are then hidden.
		ib_player_list.setAlpha(187);
		ib_player_backward.setAlpha(187);
		ib_player_play_or_pause.setAlpha(187);
		ib_player_forward.setAlpha(187);
		ib_player_list.setVisibility(View.GONE);
		ib_player_backward.setVisibility(View.GONE);
		ib_player_forward.setVisibility(View.GONE);
		ib_player_sound.setVisibility(View.GONE);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Button transparency reflects the current volume; see findAlphaFromSound.
		ib_player_sound.setAlpha(findAlphaFromSound());

		// While playing, the pause graphic is shown. The delayed hide is posted again only on
		// resume, so the panel stays up while paused.
		ib_player_play_or_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelayHide();
				if (isPaused) {
					mvv_video.start();
					ib_player_play_or_pause
							.setImageResource(R.drawable.img_button_notification_play_pause_grey);
					hideControllerDelay();
				} else {
					mvv_video.pause();
					ib_player_play_or_pause
							.setImageResource(R.drawable.img_button_notification_play_play_grey);
				}
				isPaused = !isPaused;
			}
		});

		ib_player_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelayHide();
				if (!isSoundShow) {

					if (mSoundWindow.isShowing()) {
						// Sets the popup position and size in pixels: 15 px from the right edge,
						// 44 px wide and 163 px tall.
						mSoundWindow.update(15, 0, 44, 163);
					} else {
						mSoundWindow.showAtLocation(mvv_video,
								Gravity.RIGHT | Gravity.CENTER_VERTICAL, 15, 0);
						mSoundWindow.update(15, 0, 44, 163);
					}
				} else {
					mSoundWindow.dismiss();
				}
				isSoundShow = !isSoundShow;
				hideControllerDelay();
			}
		});

		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mvv_video.stopPlayback();
				finish();
			}
		});
		tv_switch.setOnClickListener(this);

		ib_player_sound
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// A long press toggles mute. Passing currentVolume back to updateVolume
						// applies either 0 or the saved level.
						if (isSilent) {
							ib_player_sound.setImageResource(R.drawable.iv_sound_enable);
						} else {
							ib_player_sound.setImageResource(R.drawable.iv_sound_disable);
						}
						isSilent = !isSilent;
						updateVolume(currentVolume);
						cancelDelayHide();
						hideControllerDelay();
						return true;
					}
				});

		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Only user drags seek, and only while a source is loaded. Programmatic
				// setProgress from the refresh loop arrives with fromUser false and does not feed
				// back into seekTo.
				if (fromUser && isOnline) {
					mvv_video.seekTo(progress);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// The panel must not hide while the thumb is being dragged; releasing it schedules
				// the hide again.
				myHandler.removeMessages(HIDE_CONTROLER);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
		});

		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent arg0) {
						return super.onDown(arg0);
					}

					// Flips between stretched full screen and fitted scale. isFullScreen is
					// toggled after the call, so it holds the mode just applied.
					@Override
					public boolean onDoubleTap(MotionEvent arg0) {
						if (isFullScreen) {
							setVideoScale(SCREEN_DEFAULT);
						} else {
							setVideoScale(SCREEN_FULL);
						}
						isFullScreen = !isFullScreen;
						Log.d(TAG, "onDoubleTap");
						if (isControllerShow) {
							showController();
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (isPaused) {
							mvv_video.start();
							ib_player_play_or_pause
									.setImageResource(R.drawable.img_button_notification_play_pause_grey);
							cancelDelayHide();
							hideControllerDelay();
						} else {
							mvv_video.pause();
							ib_player_play_or_pause
									.setImageResource(R.drawable.img_button_notification_play_play_grey);
							cancelDelayHide();
							showController();
						}
						isPaused = !isPaused;
					}

					// Single taps wait for double-tap detection, so a double tap never also
					// toggles the panel.
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (!isControllerShow) {
							showController();
							hideControllerDelay();
						} else {
							cancelDelayHide();
							hideController();
						}
						return true;
					}
				});
	}

	/**
	 * Touches not consumed by child views reach the gesture detector first; unhandled events fall
	 * back to the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = mGestureDetector.onTouchEvent(event);
		LogUtil.i(TAG, "result=" + result + ",event=" + event);
		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * screen orient changed
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		// Hiding and then showing the panel reapplies its width and height from fresh display
		// metrics after the orientation change.
		if (isControllerShow) {
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();
		}
		super.onConfigurationChanged(newConfig);
	}

	protected void onPause() {

		// Saves the position before pausing, so onResume can seek back to it.
		playedTime = mvv_video.getCurrentPosition();
		mvv_video.pause();
		ib_player_play_or_pause
				.setImageResource(R.drawable.img_button_notification_play_pause_grey);
		super.onPause();
		// Stops rotation tracking while in the background, matching start in onResume.
		screenRotateUtil.stop();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.play_video);
	}

	protected void onResume() {

		// Also runs on the first resume with playedTime 0, so it seeks to the start and starts the
		// player. isPaused is left unchanged.
		if (!isChangedVideo) {
			mvv_video.seekTo(playedTime);
			mvv_video.start();
		} else {
			isChangedVideo = false;
		}

		if (mvv_video.isPlaying()) {
			ib_player_play_or_pause
					.setImageResource(R.drawable.img_button_notification_play_pause_grey);
			hideControllerDelay();
		}
		super.onResume();
		screenRotateUtil.start(this);
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.play_video);
		MobclickAgent.onEvent(this, UmengEventKey.play_video);
	}

	protected void onDestroy() {

		// Open popups are dismissed so their windows do not outlive the activity.
		if (controler != null && controler.isShowing()) {
			controler.dismiss();
		}
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
		}
		// Removes the pending messages so the 100 ms loop and the delayed hide stop touching views
		// after destruction.
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		if (mvv_video.isPlaying()) {
			mvv_video.stopPlayback();
		}
		super.onDestroy();

	}

	/**
	 *
	 * {隐藏所有以显示弹窗}.
	 *
	 */
	private void hideController() {
		if (controler != null && controler.isShowing()) {
			// Shrinks the panel to 0x0 instead of dismissing it, so it stays attached and
			// showController only needs an update. The flag is cleared only if the panel was
			// showing.
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}
		if (mSoundWindow != null && mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
			isSoundShow = false;
		}

	}

	/**
	 * Method to hide the controler after TIME milliseconds.
	 */
	private void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * show controler of player.
	 */
	private void showController() {
		if (controler != null) {
			if (mvv_video.isShown()) {
				if (!controler.isShowing()) {
					controler.showAtLocation(mvv_video, Gravity.BOTTOM, 0, 0);
				}
			}
			initDisplayMetrics();
			// DENSITY_DEFAULT is 160, so this gives a full-width panel 100 dp tall, as in
			// onCreate.
			controler.update(0, 0, screenWidth, screenDip * 100
					/ DisplayMetrics.DENSITY_DEFAULT);
		}

		isControllerShow = true;
	}

	/**
	 * cancel to hide the controler, it is usually called when controler is
	 * touched.
	 */
	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * 设置视频大小，全屏或默认
	 *
	 *
	 */
	private void setVideoScale(int flag) {
		// 获取VideoPlayer的布局参数
		mvv_video.getLayoutParams();
		// 重新获取系统参数
		initDisplayMetrics();
		// SCREEN_FULL stretches the video to the whole display. SCREEN_DEFAULT fits it inside the
		// display while keeping its aspect ratio.
		switch (flag) {
		case SCREEN_FULL:// 全屏
			Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: "
					+ screenHight);

			mvv_video.setVideoScale(screenWidth, screenHight);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 不显示状态栏
			break;
		case SCREEN_DEFAULT:// 默认比例

			int videoWidth = mvv_video.getVideoWidth();
			int videoHeight = mvv_video.getVideoHeight();
			int mWidth = screenWidth;
			// For a fit example on a 1920x1080 screen: mHeight is 1055. A 1280x720 video gives
			// 1280*1055 = 1350400 < 1920*720 = 1382400, so mWidth = 1055*1280/720 = 1875, for a
			// result of 1875x1055.
			int mHeight = screenHight - 25;// 解决视频辩率过高时，播放按钮布局会顶出屏幕外的问题

			// If the video size is not yet known (0), the whole area is used unchanged.
			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			LogUtil.i(TAG, "mWidth=" + mWidth + ",mHeight=" + mHeight);

			mvv_video.setVideoScale(mWidth, mHeight);

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 显示状态栏
			break;
		default:
			break;
		}

	}

	/**
	 * Filled by initDisplayMetrics before each use; screenDip starts at 160 so the conversion is
	 * 1:1 before the first read.
	 */
	int screenWidth = 0;
	int screenDip = DisplayMetrics.DENSITY_DEFAULT;
	int screenHight = 0;


	/**
	 *
	 * {重新获取系统参数}.
	 * 
	 */
	private void initDisplayMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenDip = dm.densityDpi;
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;
	}

	/**
	 *
	 * {计算音量按钮透明度}.
	 * 
	 */

	private int findAlphaFromSound() {

		if (mAudioManager != null) {
			// Maps volume to an alpha of 85 to 204. For example, current 10 of max 15 gives
			// 10*119/15 + 85 = 164. Without an AudioManager the result is 204.
			return currentVolume * 119 / maxVolume + 85;
		}
		return 204;
	}

	/**
	 * sync volume with seekbar change
	 * 
	 * @param index
	 */
	private void updateVolume(int index) {
		if (mAudioManager != null) {
			if(isSilent) {
				// A flags value of 0 changes the stream volume without showing system volume UI or
				// playing a sound.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}else{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
					0);
			}
			currentVolume = index;
			ib_player_sound.setAlpha(findAlphaFromSound());
		}
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Copies the current position into the seek bar and label, then posts itself again
			// after 100 ms. It is started once from onPrepared and stopped in onDestroy.
			case PROGRESS_CHANGED:
				int i = mvv_video.getCurrentPosition();
				seekBar.setProgress(i);

				if (isOnline) {
					int percent = mvv_video.getBufferPercentage();
					// The buffer percentage is scaled to the millisecond maximum; for example, max
					// 600000 at 40 % gives a secondary progress of 240000.
					seekBar.setSecondaryProgress(seekBar.getMax() * percent
							/ 100);
				} else {
					seekBar.setSecondaryProgress(0);
				}

				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				playedTextView.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				break;

			case HIDE_CONTROLER:
				hideController();
				break;

			case SHOW_CONTROLER:
				showController();
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Only the switch label is registered with this listener; it toggles screen rotation.
		switch (v.getId()) {
		case R.id.tv_switch:
			screenRotateUtil.toggleRotate();
			break;
		}
	}
}
