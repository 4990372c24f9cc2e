/*
 * Shows class details (class name, volunteer team, head teacher and cover photo) in each row and
 * routes taps on three of the row's views. convert marks the cover image and two text views
 * clickable. onItemClick then dispatches on the view id: it opens the image pager for the cover
 * and hands the other two taps back through mCallBack with the row position.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoAdapter extends CommonAdapter<ClassTeamInfoBean> {

    private String TAG = ClassInfoAdapter.class.getSimpleName();

    public ClassInfoAdapter(Context context, List<ClassTeamInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ClassTeamInfoBean item) {

        helper.setText(R.id.tv_class_name, "班级名称：" + item.getCname());
        helper.setText(R.id.tv_team, "志愿团：" + (item.getName().isEmpty() ? "" : item.getName()));
        helper.setText(R.id.tv_class_teacher, "班主任：" + item.getHeadmaster());
        helper.setImageByParam(com.teltaria.mxteacher.gardener.R.id.iv_class_cover, item.getPhotourl(), 2, com.teltaria.mxteacher.gardener.R.drawable.img_loading_bg);
        // These three ids are the only ones onItemClick handles; a view made clickable here
        // without a matching case would be ignored.
        helper.setViewClickable(R.id.iv_class_cover);
        helper.setViewClickable(R.id.tv_add_team);
        helper.setViewClickable(R.id.tv_info_update);
    }

    @Override
    public void onItemClick(int vId, ClassTeamInfoBean data, int position) {
        switch (vId) {
            case R.id.iv_class_cover:
                // With no photo URL, a tap on the cover does nothing. Otherwise the URL goes
                // through Util.getImageOriginalList with "@70q.jpg", and the resulting list is
                // passed to ImagePagerActivity under "image_urls".
                if (!TextUtils.isEmpty(data.getPhotourl())) {
                    ArrayList<String> imageList = Util.getImageOriginalList(data.getPhotourl(), "@70q.jpg");
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", imageList);
                    mContext.startActivity(intent);
                }
                break;

            case R.id.tv_add_team:
                // The callback receives the tapped view id itself, so one refresh handler can tell
                // the two actions apart. With no callback set, the tap is dropped.
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.tv_add_team, position);
                }
                break;

            case R.id.tv_info_update:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.tv_info_update, position);
                }
                break;
        }
    }

}
