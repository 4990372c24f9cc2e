/*
 * Shows one row per injured student with name, class, injury details, registration time and two
 * images. Tapping the injury photo opens a full-screen image pager. Rows are filled in the
 * two-argument convert, and the photo is hidden when the item has no image path.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.InjuredStudentBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 受伤学生列表
 *
 */

public class InjuredDetailAdapter extends CommonAdapter<InjuredStudentBean> {
    public InjuredDetailAdapter(Context context, List<InjuredStudentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, InjuredStudentBean item) {
        helper.setText(R.id.tv_stu_name, item.getStuname());
        helper.setText(R.id.tv_stu_class, item.getCname());
        // Each detail line is a fixed label followed by the field text as stored.
        helper.setText(R.id.tv_injured_position, "登记部位： " + item.getPosition());
        helper.setText(R.id.tv_injured_type, "受伤类型： " + item.getBruisetype());
        helper.setText(R.id.tv_injured_loc, "受伤地点： " + item.getLocation());
        helper.setText(R.id.tv_injured_remark, "处理情况： " + item.getRemark());
        helper.setText(R.id.tv_injured_time, "登记时间： " + Util.strToDate(0, item.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
        helper.setImageByParam(R.id.iv_injured_icon, Util.getSmallPath(item.getImgPath(), null), 2, R.drawable.img_loading_bg);
        helper.setImageByParam(R.id.iv_stu_icon, Util.getSmallPath(item.getPhotourl(), null), 0, R.drawable.my_default_photo);
        // Registering the photo as clickable lets its taps reach onItemClick with its view id.
        helper.setViewClickable(R.id.iv_injured_icon);
        // A null or empty image path passes false; any other path passes true.
        if (TextUtils.isEmpty(item.getImgPath())) {
            helper.setGone(R.id.iv_injured_icon, false);
        } else {
            helper.setGone(R.id.iv_injured_icon, true);
        }
    }

    @Override
    public void onItemClick(int rId, InjuredStudentBean data, int position) {
        switch (rId) {
            case R.id.iv_injured_icon:
                // The pager gets a one-element list holding the tapped row's image and starts at
                // index 0; the list is built as an ArrayList, so the cast for putExtra holds.
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                List<String> urlList = new ArrayList<>();
                urlList.add(data.getImgPath());
                intent.putExtra("image_urls", (ArrayList<String>)urlList);
                intent.putExtra("image_index", 0);
                mContext.startActivity(intent);
                break;
        }
    }
}
