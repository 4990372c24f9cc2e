/*
 * Shows honour entries as a centered name with a square photo loaded from the entry's icon URL.
 * The photo's side length is computed once from the screen width, so two photos fit across the
 * screen.
 */
package com.norneren.mibase.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.mibase.bean.HonourBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 光荣榜
 */

public class MiBaseHonourAdapter extends CommonAdapter<HonourBean> {
    /**
     * Side length of the photo in pixels. With screenWidth 1080 and screenDip 480, sidebarpad is
     * 480 * 30 / 160 = 90 and height is (1080 - 90) / 2 = 495.
     */
    private int height=0;
    public MiBaseHonourAdapter(Context context, List<HonourBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        int sidebarpad = Util.screenDip * 30 / 160;
        height=(Util.screenWidth - sidebarpad )/2;
    }

    @Override
    public void convert(ViewHolder helper, HonourBean item) {
        TextView tv_content = (TextView) helper.getView(R.id.tv_name);
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setText(item.getName() == null ? "" : item.getName());
        //图片
        ImageView iv_photo = (ImageView) helper.getView(R.id.iv_photo);
        // The cast requires the photo's parent in the item layout to be a LinearLayout. Width and
        // height get the same value.
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
        params.width=height;
        params.height=height;
        iv_photo.setLayoutParams(params);
        helper.setImageByUrl2(R.id.iv_photo,item.getIcon());
    }

    @Override
    public void onItemClick(int rId, HonourBean data, int position) {

    }
}
