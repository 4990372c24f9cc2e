/*
 * Starts playback of a web video, asking for confirmation first when the device is not on Wi-Fi.
 * playWebVideo checks the URL and the network, then either opens the player directly or shows a
 * one-button dialog whose callback opens it.
 */
package com.norneren.util;

import android.content.Context;
import android.text.TextUtils;

import cc.leme.jf.view.DeleteDialog;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.school.activity.MixinVideoPlayerActivity;

/**
 * Web播放管理类
 *
 */
public class WebResPlayManager {

    private static String TAG = WebResPlayManager.class.getSimpleName();

    /**
     * 播放WEB视频,videoUrl是播放地址
     */
    public static void playWebVideo(final Context context,
                                    final String videoId, final String videoUrl) {
        // An empty or null URL does nothing: no dialog and no player.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // Util.isWIFIConnect decides the path: false shows the data-cost warning, true plays at
        // once.
        boolean isWifi = Util.isWIFIConnect(context);//是否是wifi
        LogUtil.i(TAG, "videourl=" + videoUrl + "，isWifi=" + isWifi);
        if (!isWifi) {
            showVideoWifiDialog(context, videoId, videoUrl);
        } else {
            playVideo(context, videoId, videoUrl);
        }
    }

    /**
     * 播放视频，请检查参数
     */
    private static void playVideo(final Context context, final String videoId,
                                  final String videoUrl) {

        LogUtil.i(TAG, "视频地址：id=" + videoId + "，videoUrl=" + videoUrl);
        MixinVideoPlayerActivity.go2MixinVideoPlayer(context, false, videoUrl,
                videoId);
    }

    /**
     * 显示播放视频网络提示对话框
     */
    private static void showVideoWifiDialog(final Context context,
                                            final String videoId, final String url) {
        DeleteDialog deleteDialog = new DeleteDialog(context);
        deleteDialog.showOneButtonSetText("确定", "您正在使用非wifi网络，播放将产生流量费用，是否继续？");
        deleteDialog.showDeleteDialog(0);
        deleteDialog
                .setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

                    // The int argument is ignored; any call of deleteCallback starts playback with
                    // the captured id and URL.
                    @Override
                    public void deleteCallback(int i) {
                        playVideo(context, videoId, url);
                    }
                });

    }

}
