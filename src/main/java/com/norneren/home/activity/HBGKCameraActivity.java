/*
 * Plays a live feed from the device manager held by LemiApp into a PlaySurfaceView, with the
 * "title" extra as heading. Playback starts in onResume and stops in onPause. The feed therefore
 * runs only while the screen is in front and is restarted each time the user returns.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belsalin.playsdk.PlaySurfaceView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.HBGKDeviceManager;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

/**
 * 监控画面：播放已登录的 HB 摄像机（LemiApp.hbgkDeviceManager）的实时视频，标题为摄像机名称。
 * The caller logs in first and passes the camera name as "title".
 */
public class HBGKCameraActivity extends BaseActivity implements View.OnClickListener {

    private PlaySurfaceView sv_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hbgk_camera);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        // A missing extra shows an empty title instead of passing null to setText.
        tv_common_title.setText(title == null ? "" : title);
        findViewById(R.id.back).setOnClickListener(this);
        sv_play = (PlaySurfaceView) findViewById(R.id.sv_play);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the shared manager from the application object, so the caller's login is reused.
        // sv_play was found in onCreate, which always runs before this.
        HBGKDeviceManager device = LemiApp.getInstance().hbgkDeviceManager;
        device.startRealPlay(sv_play);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startRealPlay in onResume, so every start is matched by a stop when the
        // screen leaves the foreground.
        LemiApp.getInstance().hbgkDeviceManager.stopRealPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Overriding finish gives both the back button and the system back key the same
        // left-to-right slide.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }
}
