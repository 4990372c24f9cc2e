/*
 * Serves as the hub screen for class-brand management. Five entry rows, the back arrow and a scan
 * button all report to onClick, which opens the album, announcement, video or mode-switch screens,
 * or a web page whose URL is built from the current user's class id, school id and mobile. A
 * floating publish button hides itself and opens a dialog offering photo, video and notice
 * publishing screens; cancelling the dialog or resuming the activity shows the button again. A
 * scan is started for result, and onActivityResult sends acceptable scanned text on to
 * BindClassBrandActivity.
 */
package com.norneren.classbrand.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.mt.client.ui.WebViewActivity;
import cc.leme.jf.view.HomeShowPublicDialog;

import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.HttpConnectManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.activity.ModeSwitchActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.school.activity.PublishBanPaiPhotoActivity;
import com.norneren.school.activity.PublishBanPaiVideoActivity;
import com.norneren.school.activity.PublishParentNoticeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 班牌管理主界面
 */
public class ClassBrandManagerActivity extends LemePLVBaseActivity {

    /**
     * Log tag, used by the dialog's cancel listener.
     */
    private static String TAG = ClassBrandManagerActivity.class.getSimpleName();
    private ImageView back;
    private TextView mTitle;
    private TextView mScan;
    private LinearLayout home_school_album_linear,
                         home_school_announce_linear,
                         home_school_video_linear,
                         home_school_watch_linear,
                         home_mode_switch_linear;
    /**
     * Built once in initDialog and reused every time the publish button is tapped.
     */
    private HomeShowPublicDialog homeShowPublicDialog;
    /**
     * Floating publish button: hidden while the dialog is open, made visible again on cancel and
     * in onResume.
     */
    private ImageView mPublish;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand);
        // initDialog looks up iv_show_menu_dialog, so it has to run after setContentView has
        // inflated the layout.
        initDialog();
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(R.string.class_brand_management);

        // The generic title-bar action view tv_add is reused here as the scan button, so it is
        // made visible and relabelled.
        mScan = (TextView) findViewById(R.id.tv_add);
        mScan.setVisibility(View.VISIBLE);
        mScan.setText(R.string.scan);
        mScan.setTextSize(14);

        //班牌相册
        home_school_album_linear = (LinearLayout)findViewById(R.id.home_school_album_linear);
        //班牌通告
        home_school_announce_linear = (LinearLayout)findViewById(R.id.home_school_announce_linear);
        //班牌视频
        home_school_video_linear = (LinearLayout)findViewById(R.id.home_school_video_linear);
        //查看班牌
        home_school_watch_linear = (LinearLayout)findViewById(R.id.home_school_watch_linear);
        //切换模式
        home_mode_switch_linear = (LinearLayout)findViewById(R.id.home_mode_switch_linear);
    }

    @Override
    protected void setListenerToView() {
        // Every listener is this activity, so each view id registered here needs a matching case
        // in onClick or the tap does nothing.
        back.setOnClickListener(this);

        home_school_album_linear.setOnClickListener(this);
        home_school_announce_linear.setOnClickListener(this);
        home_school_video_linear.setOnClickListener(this);
        home_school_watch_linear.setOnClickListener(this);
        home_mode_switch_linear.setOnClickListener(this);
        mScan.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                // The left-to-right animation is applied after finish so that leaving this screen
                // slides the opposite way to how sub-screens open.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_add:
                Util.toast(getString(R.string.running));
                //扫码绑定班牌
                Intent intentScan = new Intent(ClassBrandManagerActivity.this, CaptureActivity.class);
                // Request code 111 is not checked on return; onActivityResult only looks at the
                // result code.
                startActivityForResult(intentScan,111);

                break;

            case R.id.home_school_album_linear:
                startActivity(new Intent(this,ClassBrandAlbumActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.home_school_announce_linear:
                startActivity(new Intent(this,ClassBrandAnnounceManageActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.home_school_video_linear:
                startActivity(new Intent(this,ClassBrandVideoActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.home_mode_switch_linear:
                startActivity(new Intent(this,ModeSwitchActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.home_school_watch_linear:
                String title = getString(R.string.view_class_brand);
                String cid = LemiApp.getInstance().getMy().getClassid();
                String sid = LemiApp.getInstance().getMy().getSid();
                String mobile = LemiApp.getInstance().getMy().getMobile();
                // Query parameters are appended as-is, without URL encoding, so E_CLASS_CARD_URL
                // must already end where a query can continue; e.g. cid "12", sid "3", mobile "m"
                // gives E_CLASS_CARD_URL + "cid=12&sid=3&mobile=m".
                String outsideurl = HttpConnectManager.E_CLASS_CARD_URL + "cid=" + cid + "&sid=" + sid + "&mobile=" + mobile;

                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("outsideurl", outsideurl);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_show_menu_dialog:
                // The button is hidden before the dialog appears so it does not show over the
                // dialog's own menu.
                mPublish.setVisibility(View.GONE);
                homeShowPublicDialog.show();
                break;
        }
    }

    private void initDialog() {
        mPublish = (ImageView) findViewById(R.id.iv_show_menu_dialog);
        mPublish.setOnClickListener(this);

        homeShowPublicDialog = new HomeShowPublicDialog(this);
        // Images and labels are given in the same order (notice, video, picture), so the dialog's
        // three slots line up with the three callbacks below.
        homeShowPublicDialog.setAllImageRes(R.drawable.class_brand_announce_publish,
                R.drawable.class_brand_vedio_publish,
                R.drawable.class_brand_album_publish);
        homeShowPublicDialog.setAllText(getString(R.string.notification), getString(R.string.video), getString(R.string.picture));
        // A cancel (back key or outside tap) is the only dialog path here that restores the
        // publish button; the three choice callbacks leave it hidden until onResume.
        homeShowPublicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                LogUtil.d(TAG, "dialog销毁了 ");
                mPublish.setVisibility(View.VISIBLE);
            }
        });

        // photoCallback opens photo publishing, diaryCallback opens video publishing and
        // acitvityCallback opens the parent notice screen. Each uses request code 4129, which this
        // activity's onActivityResult does not act on.
        homeShowPublicDialog.setListenerCallback(new HomeShowPublicDialog.ShowTreePublicDialogCallback() {

            @Override
            public void photoCallback() {
                Intent intent = new Intent(ClassBrandManagerActivity.this, PublishBanPaiPhotoActivity.class);
                startActivityForResult(intent, 4129);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void diaryCallback() {
                Intent intent = new Intent(ClassBrandManagerActivity.this, PublishBanPaiVideoActivity.class);
                startActivityForResult(intent, 4129);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void acitvityCallback() {
                Intent intent = new Intent(ClassBrandManagerActivity.this, PublishParentNoticeActivity.class);
                startActivityForResult(intent, 4129);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }
    protected void onResume() {
        super.onResume();
        // Restores the publish button after returning from a publish screen chosen in the dialog,
        // since those paths never make it visible again.
        mPublish.setVisibility(View.VISIBLE);
        // Page start/end and resume/pause are paired with onPause so the analytics session for
        // this page is opened and closed symmetrically.
        MobclickAgent.onPageStart(UmengEventKey.class_brand_manager_main);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,  UmengEventKey.class_brand_manager_main);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.class_brand_manager_main);
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only the scanner's RESULT_SCAN result code is handled; any other result, including
        // returns from the 4129 publish screens, falls through silently.
        if(resultCode == CaptureActivity.RESULT_SCAN){
            String contents = data.getStringExtra("content");
            if(TextUtils.isEmpty(contents)){
                Toast.makeText(ClassBrandManagerActivity.this, R.string.scan_not_context, Toast.LENGTH_LONG).show();
            }else if(contents.startsWith("http")||contents.startsWith("www")){
                Toast.makeText(ClassBrandManagerActivity.this, R.string.scan_illegal_content, Toast.LENGTH_LONG).show();
            }else {
                Intent intent = new Intent(this, BindClassBrandActivity.class);
                intent.putExtra("content", contents);
                startActivity(intent);
            }
        }
    }
}
