/*
 * Binds practical activity items to rows with title, content, teacher, a time range and a
 * thumbnail. A tap on the cover opens the image in a full-screen pager. Empty text fields fall
 * back to a placeholder word, so no row shows blank labels.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.PracticalActivityBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class PracticalMainAdapter extends CommonAdapter<PracticalActivityBean> {

    public PracticalMainAdapter(Context context, List<PracticalActivityBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PracticalActivityBean item) {
        String title = item.getTitle();
        String content = item.getContent();
        String photourl = item.getPhotourl();
        String teacher_name = item.getTeacher_name();
        String start_time = item.getBegin_time();
        String end_time = item.getEnd_time();

        // A missing title, content or teacher name each shows 暂无 (none) instead of an empty view.
        if (TextUtils.isEmpty(title)){
            title = "暂无";
        }
        helper.setText(R.id.tv_title, title);

        if (TextUtils.isEmpty(content)){
            content = "暂无";
        }
        helper.setText(R.id.tv_content, content);

        if (TextUtils.isEmpty(teacher_name)){
            teacher_name = "暂无";
        }
        helper.setText(R.id.tv_teacher_name, teacher_name);

        // Missing times become empty strings so the concatenation below never prints "null".
        if (TextUtils.isEmpty(start_time)){
            start_time = "";
        }
        if (TextUtils.isEmpty(end_time)) {
            end_time = "";
        }
        // The ":00.0" seconds part is stripped, so "09:30:00.0" becomes "09:30". replace removes
        // every occurrence, and because the check is > 0, a string that starts with ":00.0" is
        // left as is.
        if (start_time.indexOf(":00.0") > 0)
            start_time = start_time.replace(":00.0", "");
        if (end_time.indexOf(":00.0") > 0)
            end_time = end_time.replace(":00.0", "");
        // Start and end are joined by 至 (to); with both missing, the row shows only " 至 ".
        helper.setText(R.id.tv_time, start_time + " 至 " + end_time);

        // An empty URL sets the loading drawable directly, so a reused row does not keep the
        // previous item's thumbnail.
        if (!TextUtils.isEmpty(photourl)) {  //课程缩略图
            helper.setImageByParam(R.id.iv_activity_icon, photourl, 2, R.drawable.img_loading_bg);
        } else {
            ImageView iv = helper.getView(R.id.iv_activity_icon);
            iv.setImageResource(R.drawable.img_loading_bg);
        }
    }

    @Override
    public void onItemClick(int rId, PracticalActivityBean data, int position) {
        // Tapping the cover passes the image list from Util.getImageOriginalList, called with the
        // "@70q.jpg" suffix, to ImagePagerActivity as "image_urls".
        switch (rId) {
            case R.id.iv_course_cover:  //课程封面
               ArrayList<String> imageList = Util.getImageOriginalList(data.getPhotourl(), "@70q.jpg");
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("image_urls", imageList);
                mContext.startActivity(intent);
                break;
        }
    }
}
