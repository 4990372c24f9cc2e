/*
 * Records camera video with microphone audio into a timestamped file and returns its path to the
 * calling activity. The record button builds and starts a MediaRecorder that previews onto the
 * holder captured by the surface callbacks. A handler then ticks once a second to advance the
 * counter and the progress bar. Recording ends when the save button is pressed after more than six
 * ticks or when the counter passes the fifteen-minute limit; both paths go through saveSuccess,
 * which stops the recorder and returns the path. The back key and onDestroy also stop and release
 * the recorder, and a full wake lock is held from onCreate until onDestroy.
 */
package com.norneren.school.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.teltaria.mxteacher.gardener.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 本地视频录制
 */
public class MixinVideoRecordActivity extends LemeBaseActivity implements SurfaceHolder.Callback {
    /**
     * Result code the caller receives with a finished recording; the intent carries the file path
     * under the extra video_url.
     */
    public static final int RECORD_SUCCESS_RESULT_CODE = 4100;
    /**
     * Message code for the one-second tick; each delivered tick schedules the next one until the
     * limit is passed.
     */
    private static final int SET_TIME_TO_VIEW = 4101;
    private SurfaceView surfaceview;
    private TextView record_btn_tv;
    private TextView save_btn_tv;
    private ProgressBar record_progress;// 进度条
    private SurfaceHolder surfaceHolder; // SurfaceView的控制器
    private MediaRecorder mediarecorder; // 录制视频的类
    private String videopath;// 视频路径
    /**
     * Seconds recorded, counted by ticks rather than read from the recorder; it drives both the
     * progress bar and the minimum-length check on save.
     */
    private int currentTime = 0;
    /**
     * 900 seconds, also used as the progress bar maximum so the bar is full exactly at the limit.
     */
    private int maxTime = 15 * 60;// 最大时长秒为单位
    private boolean saveStatus = false;// 保存状态

    private int recordeWidth = 720;
    private int recordHeight = 480;
    PowerManager.WakeLock wakeLock;
    /**
     * Time in milliseconds of the last accepted click, used to drop clicks that come less than one
     * second after it.
     */
    private long currentTimeClick = 0;// 上次点击时间
    private MyHandler myhandler;

    /**
     * Runs the tick on the main thread and holds the activity only weakly, so a pending delayed
     * message does not keep a finished activity alive; onDestroy also clears its queue.
     */
    class MyHandler extends Handler {
        WeakReference<MixinVideoRecordActivity> mActivityReference = null;

        public MyHandler(MixinVideoRecordActivity activity) {
            mActivityReference = new WeakReference<MixinVideoRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MixinVideoRecordActivity activity = mActivityReference.get();
            switch (msg.what) {
                case SET_TIME_TO_VIEW:
                    activity.updateProgress();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        if (!saveStatus) {
            // Each tick adds one second: with maxTime 900, tick 900 still shows progress and
            // schedules another, and tick 901 ends the recording instead.
            currentTime += 1;
            if (currentTime > maxTime) {
                // 录制完成
                saveSuccess();
            } else {
                record_progress.setProgress(currentTime);
                // Rescheduling here rather than in the handler keeps at most one pending tick at a
                // time.
                myhandler.sendEmptyMessageDelayed(SET_TIME_TO_VIEW, 1000);
            }
        }
    }

    /**
     * 录制成功
     */
    private void saveSuccess() {
        // The recorder is stopped before the path is handed out, because stop finalizes the file.
        destoryMediarecodre();
        Util.toast("视频录制完成");
        Intent in = new Intent();
        in.putExtra("video_url", videopath);
        LogUtil.i("视频地址videopath=" + videopath);
        // setResult has to come before finish for the caller to receive the path.
        setResult(RECORD_SUCCESS_RESULT_CODE, in);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去除状态栏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
        getWindow().setFormat(PixelFormat.TRANSLUCENT);// 透明
        setContentView(R.layout.activity_class_brand_video_record);
        myhandler = new MyHandler(this);
        this.initActivity();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on during recording; the lock is released in
        // onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        wakeLock.acquire();
    }

    /**
     * 监听后退事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a held key is handled. No result is set here, so the caller
        // gets the activity's default result and no path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            destoryMediarecodre();
            LogUtil.i("视频地址videopath=" + videopath);
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (myhandler != null) {
            // Clearing all messages stops a pending tick from reaching updateProgress after the
            // activity is gone.
            myhandler.removeCallbacksAndMessages(null);
        }
        this.destoryMediarecodre();
    }

    /**
     * 停止并释放MediaRecorder
     */
    private void destoryMediarecodre() {
        if (mediarecorder != null) {
            // stop throws a RuntimeException if no valid data was recorded yet, for example right
            // after start; catching it lets release still run.
            try {
                mediarecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediarecorder.release();
            // Nulling the field makes the later calls from saveSuccess, the back key and onDestroy
            // do nothing, so the recorder is stopped and released only once.
            mediarecorder = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        long tempTime = System.currentTimeMillis();
        // Example: clicks at 0 ms and 800 ms act only on the first; a further click at 1200 ms is
        // accepted.
        if (tempTime - currentTimeClick > 1000) {
            currentTimeClick = tempTime;
            switch (v.getId()) {
                case R.id.record_btn_tv:
                    // 开始录制
                    record_btn_tv.setVisibility(View.INVISIBLE);
                    save_btn_tv.setVisibility(View.VISIBLE);
                    // initMediaRecorder leaves mediarecorder null when prepare or start fails, so
                    // this check decides between starting the ticks and restoring the buttons.
                    initMediaRecorder();
                    if (mediarecorder != null) {
                        myhandler.sendEmptyMessageDelayed(SET_TIME_TO_VIEW, 1000);
                    } else {
                        record_btn_tv.setVisibility(View.VISIBLE);
                        save_btn_tv.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.save_btn_tv:
                    // Six ticks or fewer count as too short: at currentTime 6 the toast is shown,
                    // and at 7 the recording is saved.
                    if (currentTime <= 6) {
                        Util.toast("录制时间过短,等会再试~");
                    } else {
                        saveSuccess();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        surfaceview = (SurfaceView) this.findViewById(R.id.surfaceview);
        SurfaceHolder holder = surfaceview.getHolder();// 取得holder
        holder.addCallback(this); // holder加入回调接口
        // Push-buffer type is needed for camera preview surfaces on older Android versions; newer
        // versions set it on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        record_btn_tv = (TextView) findViewById(R.id.record_btn_tv);
        save_btn_tv = (TextView) findViewById(R.id.save_btn_tv);
        record_progress = (ProgressBar) findViewById(R.id.record_progress);
        record_progress.setMax(maxTime);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        record_btn_tv.setOnClickListener(this);
        save_btn_tv.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
    }

    /**
     * 初始化MediaRecorder
     */
    @SuppressWarnings("deprecation")
    private void initMediaRecorder() {
        // MediaRecorder setters must follow a fixed order: sources first, then output format, then
        // encoders, size and rate, then output file and preview. The calls below keep that order.
        mediarecorder = new MediaRecorder();// 创建mediarecorder对象
        LogUtil.d("mixin", "getWidth=" + surfaceview.getWidth() + ",getHeight" + surfaceview.getHeight());
        // 设置视频源
        mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 设置音频源
        mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // 设置录制完成后视频的封装格式THREE_GPP为3gp.MPEG_4为mp4
        mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // 设置录制的视频编码h263 h264
        mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 设置audio encoder
        mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 设置视频录制的分辨率。必须放在设置编码和格式的后面，否则报错
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // Size comes from the high-quality camcorder profile of the first back-facing camera, so
        // it follows the device's best supported resolution.
        mediarecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        // 设置视频编码比特率
        mediarecorder.setVideoEncodingBitRate(3888000);
        // 设置录制的视频帧率。必须放在设置编码和格式的后面，否则报错
        mediarecorder.setVideoFrameRate(25);

        // The file name is the current time in milliseconds, so each recording gets a new file in
        // the video folder.
        videopath = FileManagerUtil.getVideoRecordFolder() + FileManagerUtil.SEPARATOR + System.currentTimeMillis()
                + ".mp4";
        // 设置视频文件输出的路径
        mediarecorder.setOutputFile(videopath);
        // 指定SurfaceView来预览视频
        mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // The info and error listeners do nothing; the duration limit is enforced by the tick
        // counter, not by the recorder.
        mediarecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            }
        });
        mediarecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            }
        });
        // prepare must come after every setter and before start. On failure the recorder is released.
        try {
            // 准备、开始
            mediarecorder.prepare();
            mediarecorder.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Releasing and nulling on failure is how onClick learns that recording did not start.
            mediarecorder.release();
            mediarecorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediarecorder.release();
            mediarecorder = null;
        }
    }

    // 以下是SurfaceHolder.Callback()接口中的三个方法。
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // initMediaRecorder reads the preview surface from this field, so recording can only start
        // after one of these callbacks has stored a holder.
        surfaceHolder = holder; // 将holder，这个holder为开始在onCreate里面取得的holder，将它赋给surfaceHolder
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder; // 将holder，这个holder为开始在onCreate里面取得的holder，将它赋给surfaceHolder
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both references are cleared when the surface is torn down, for example when the activity
        // is hidden.
        surfaceview = null;
        surfaceHolder = null;
    }

}
