/*
 * Walks external storage for video or audio files, depending on the "type" extra, and can save the
 * files it finds to a local database. One button cycles through start scan, end scan and update
 * database, and its current label decides which action runs. The walk runs on a background thread
 * and reports each file and the scan's end to a main-thread Handler. The volatile field thread
 * marks which walk is current: only that thread may add to allList, and end messages from an older
 * walk are ignored while a newer one is running.
 */
package com.norneren.school.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.view.RadarView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.db.MediaFileBean;
import com.norneren.client.db.MediaFileDao;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.util.FileUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描sdcard，将所有的媒体文件存入到数据库，以便语音和视频选择的时候查询方便
 */
public class ScanLocalMediaFileActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = ScanLocalMediaFileActivity.class.getSimpleName();

    private TextView tv_label, tv_file, tv_function;
    private LinearLayout ll_file;
    private RadarView radar_view;
    /**
     * Scan states. The Handler sets START when a walk begins and END when it finishes; the click
     * handler sets END when the user stops a scan. A new walk is started only from NORMAL or END.
     */
    private static final int SCAN_STATUS_NORMAL = -1, SCAN_STATUS_START = 0,
            SCAN_STATUS_RUNNING = 1, SCAN_STATUS_END = 2;
    private int mServiceStatus = SCAN_STATUS_NORMAL;
    private List<MediaFileBean> allList = new ArrayList<>();
    private final int WHAT_UPDATE_UI = 1;
    private final int WHAT_START_SCAN = 2;
    private final int WHAT_END_SCAN = 3;
    private final int WHAT_UPDATE_DB_END = 4;
    /**
     * Media type matched during the walk. It comes from the "type" extra and defaults to video.
     */
    private int type = RongIMClient.MediaType.VIDEO.getValue();
    /**
     * The current walk thread, or null when no walk owns allList. Each time a scan is started,
     * stopped or the screen finishes, this reference is replaced or cleared.
     */
    volatile Thread thread;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_UI:
                    MediaFileBean mediaFileBean = (MediaFileBean) msg.obj;
                    if (ll_file.getVisibility() != View.VISIBLE) {
                        ll_file.setVisibility(View.VISIBLE);
                    }
                    tv_label.setText("扫描中…… ");
                    tv_file.setText("文件：" + mediaFileBean.getPath());
                    break;
                case WHAT_START_SCAN:
                    mServiceStatus = SCAN_STATUS_START;
                    tv_label.setVisibility(View.VISIBLE);
                    break;
                case WHAT_END_SCAN:
                    // An end message carries the thread that sent it. If a different walk is now
                    // current, the message is dropped. When thread is null, such as after a manual
                    // stop, a late end message still runs this branch and switches the button to
                    // the update label.
                    if (thread != null && msg.obj != thread) {
                        break;
                    }
                    ll_file.setVisibility(View.GONE);
                    // The count shown is what the current walk added. For example, 3 matches show
                    // "扫描到3个文件", and the button becomes the database-update action.
                    tv_label.setText("扫描到" + allList.size() + "个文件");
                    radar_view.stop();
                    tv_function.setText(R.string.update_media_db);
                    mServiceStatus = SCAN_STATUS_END;
                    if (thread != null && !thread.isInterrupted()) {
                        thread.interrupt();
                    }
                    thread = null;
                    break;
                case WHAT_UPDATE_DB_END:
                    Util.hideProgress();
                    Util.toast(R.string.update_finished);
                    setResult(1);
                    ScanLocalMediaFileActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_local_media_file);
        initData();
        initView();
    }

    private void initData() {
        type = getIntent().getIntExtra("type", RongIMClient.MediaType.VIDEO.getValue());
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("扫描本地文件");
        tv_label = (TextView) findViewById(R.id.tv_label);
        tv_file = (TextView) findViewById(R.id.tv_file);
        tv_function = (TextView) findViewById(R.id.tv_function);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        radar_view = (RadarView) findViewById(R.id.radar_view);
        tv_function.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Util.hideSoftInputView(this);
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_function:
                final String start_scan = getString(R.string.start_scan);
                final String end_scan = getString(R.string.end_scan);
                // The button's text is the state: the start label starts a walk, the end label
                // stops it, and any other label (the update label after a scan ends) saves the
                // results.
                if (start_scan.equals(tv_function.getText().toString())) {
                    tv_function.setText(R.string.end_scan);
                    if (mServiceStatus == SCAN_STATUS_NORMAL || mServiceStatus == SCAN_STATUS_END) {
                        thread = new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each walk clears the shared list under its lock before
                                        // it adds results, so results from an earlier walk do not
                                        // carry over.
                                        handler.sendEmptyMessage(WHAT_START_SCAN);
                                        synchronized (allList) {
                                            allList.clear();
                                        }
                                        eachAllMedias2(new File(Environment.getExternalStorageDirectory()
                                                .getAbsolutePath()));
                                        try {
                                            // The one-second pause delays the end message after
                                            // the walk. An interrupt from a stop or finish cuts
                                            // the pause short.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            LogUtil.d(TAG, e);
                                        }
                                        handler.obtainMessage(WHAT_END_SCAN, Thread.currentThread()).sendToTarget();
                                    }
                                }
                        );
                        thread.start();
                        radar_view.start();
                    }
                } else if (end_scan.equals(tv_function.getText().toString())) {
                    tv_function.setText(R.string.start_scan);
                    mServiceStatus = SCAN_STATUS_END;
                    // Interrupting stops the sleep but not the directory walk, which never checks
                    // the flag. The walk keeps running but stops adding to allList once thread no
                    // longer refers to it, and then posts WHAT_END_SCAN.
                    if (thread != null && !thread.isInterrupted()) {
                        thread.interrupt();
                    }
                    thread = null;
                    radar_view.stop();
                } else {
                    // Saving with nothing found only shows a toast. Otherwise the database work
                    // runs off the main thread behind a progress dialog that cannot be cancelled,
                    // and the Handler closes the screen with result 1 when it is done.
                    if (allList.size() == 0) {
                        Util.toast("未查询到媒体文件");
                        return;
                    }
                    Util.showProgress(this, "正在更新媒体列表中……", false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MediaFileDao dao = new MediaFileDao(ScanLocalMediaFileActivity.this);
                            boolean isUpdate = dao.clearAndUpdateFileList(allList);
                            dao.close();
                            LogUtil.i(TAG, "allList size = " + allList.size() + ",isUpdate=" + isUpdate);
                            handler.sendEmptyMessage(WHAT_UPDATE_DB_END);
                        }
                    }).start();
                }
                break;
            default:

                break;
        }
    }

    /**
     * Recursive walk that checks each entry by hand. It skips entries whose length() is under 100
     * bytes, and unreadable files, and keeps files whose extension matches the chosen media type.
     */
    private void eachAllMedias(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    File f2 = fs[i];
                    if (f2.length() < 100) {
                        continue;
                    }
                    if (f2.isDirectory()) {
                        if (f2.getAbsolutePath().startsWith(".")) {
                            continue;
                        }
                        eachAllMedias(f2);
                    } else {
                        if (!f2.exists() || !f2.canRead()) {
                            continue;
                        }
                        String ext = FileUtil.getFileExtension2(f2);
                        if (type == RongIMClient.MediaType.VIDEO.getValue() && FileUtil.isVideo(ext)
                                || type == RongIMClient.MediaType.AUDIO.getValue() && FileUtil.isAudio(ext)) {
                            findOneMediaFile(new MediaFileBean(f2, type), 0);
                        }
                    }
                }
            }
        }

    }

    /**
     * Recursive walk used by the scan thread. The listFiles filter keeps directories, and files
     * whose extension matches the media type, and drops any entry whose length() is under 100
     * bytes. Kept directories are walked in turn, and kept files are reported one by one.
     */
    private void eachAllMedias2(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            File[] fs = f.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.length() < 100) {
                        return false;
                    }
                    if (pathname.isDirectory()) {
                        return true;
                    } else {
                        String ext = FileUtil.getFileExtension2(pathname);
                        if (type == RongIMClient.MediaType.VIDEO.getValue() && FileUtil.isVideo(ext)
                                || type == RongIMClient.MediaType.AUDIO.getValue() && FileUtil.isAudio(ext)) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                }
            });
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    File f2 = fs[i];
                    if (f2.isDirectory()) {
                        eachAllMedias2(f2);
                    } else {
                        findOneMediaFile(new MediaFileBean(f2, type), 0);
                    }
                }
            }
        }

    }

    private void findOneMediaFile(MediaFileBean mediaFileBean, int percent) {
        synchronized (allList) {
            // Only the current walk may add. Once thread is cleared or replaced, a stale walk
            // keeps traversing but nothing it finds is shown or stored. The check and the add
            // share the list's lock with the clear in the walk's start.
            if (Thread.currentThread() != thread) {
                return;
            }
            Message message = new Message();
            message.obj = mediaFileBean;
            // arg1 carries a progress value; the walks here always pass 0, and the Handler reads
            // only obj.
            message.arg1 = percent;
            message.what = WHAT_UPDATE_UI;
            handler.sendMessage(message);
            allList.add(mediaFileBean);
        }
    }

    @Override
    public void finish() {
        // Clearing thread before closing keeps a still-running walk from adding more files or
        // updating the views after the screen is gone.
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
        }
        thread = null;
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
