/*
 * Shows local video files as rows with a thumbnail, a path relative to external storage, a size
 * and a file type. bindData feeds pages into the adapter, replacing the list on page 1 and
 * appending on later pages. Around each update it sends numbered messages through sendMsg to the
 * given Handler.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.db.MediaFileBean;
import com.norneren.client.util.Util;
import com.norneren.util.FileUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectLocalVideoAdapter extends CommonAdapter<MediaFileBean> {

    private String TAG = SelectLocalVideoAdapter.class.getSimpleName();
    /**
     * Root prefix stripped from displayed paths. replaceAll treats it as a regular expression and
     * removes every match, not only a leading one.
     */
    private String replaceString = Environment.getExternalStorageDirectory().getAbsolutePath();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = Util.getListviewDisplayImageOptions();

    public SelectLocalVideoAdapter(Context context, List<MediaFileBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, MediaFileBean item) {
        TextView tv_video_path = (TextView) helper.getView(R.id.tv_video_path);
        ImageView iv_video_thumbnail = (ImageView) helper.getView(R.id.iv_video_thumbnail);
        TextView tv_video_size = (TextView) helper.getView(R.id.tv_video_size);
        TextView tv_video_type = (TextView) helper.getView(R.id.tv_video_type);

        // Null or empty fields become "" so the later string operations and displayed text never
        // see null.
        String path = TextUtils.isEmpty(item.getPath()) ? "" : item.getPath();
        String type = TextUtils.isEmpty(item.getFileExtension()) ? "" : item.getFileExtension();
        String videoThumbnail = TextUtils.isEmpty(item.getVideoThumbnail()) ? "" : item.getVideoThumbnail();
        if (FileUtil.isFileExists(videoThumbnail)) {
            imageLoader.displayImage("file://" + videoThumbnail, iv_video_thumbnail, options);
        } else {
            iv_video_thumbnail.setImageResource(R.drawable.img_loading_bg);
        }
        if (replaceString != null) {
            // For example, "/storage/emulated/0/DCIM/a.mp4" with that root becomes "/DCIM/a.mp4".
            path = path.replaceAll(replaceString, "");
        }
        tv_video_path.setText(path);
        // getSize() is shown as-is with an "MB" suffix; no unit conversion happens here.
        tv_video_size.setText("视频大小：" + item.getSize() + "MB");
        tv_video_type.setText("视频类型：" + type);
    }

    @Override
    public void onItemClick(int rId, MediaFileBean data, int position) {

    }

    /**
     * 绑定数据
     *
     * @param data       新数据
     * @param pageNum    当前已页码
     * @param httpHandler Handler
     */
    public void bindData(List<MediaFileBean> data, int pageNum, Handler httpHandler) {
        // Works on a copy, so later changes to the caller's list do not affect what is bound.
        List<MediaFileBean> temp = new ArrayList<>(data);
        // Code 4096 goes out before any data change, and 4099 always goes out after it.
        sendMsg(httpHandler, 4096);

        // Page 1 replaces everything, and later pages append. An empty later page also sends 4098,
        // for example pageNum 3 with zero items.
        if (pageNum == 1) {
            bindData(temp);
        } else {
            appendData(temp);
            if (data.size() == 0) {
                sendMsg(httpHandler, 4098);
            }
        }

        sendMsg(httpHandler, 4099);
    }
}
