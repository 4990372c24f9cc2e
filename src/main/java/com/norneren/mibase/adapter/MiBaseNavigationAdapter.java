/*
 * Shows navigation entries as a centered name, a visible divider and a full-width banner photo
 * whose height follows the screen width. The photo URL comes from getPhotourl and is loaded with
 * the universal image loader using the shared list display options.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 导航
 */

public class MiBaseNavigationAdapter extends CommonAdapter<HonourBean> {

    public MiBaseNavigationAdapter(Context context, List<HonourBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HonourBean item) {
        TextView tv_content = (TextView) helper.getView(R.id.tv_name);
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setText(item.getName() == null ? "" : item.getName());
        //设置分割线
        helper.setVisibility(R.id.v_driver, true);
        //图片
        ImageView iv_photo = (ImageView) helper.getView(R.id.iv_photo);
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
        // The screen width divided by 1.6 and truncated to int, so 1080 pixels gives 675. Only the
        // height changes; the width comes from the item layout, and the cast requires a
        // LinearLayout parent.
        int height= (int) (Util.screenWidth/1.6);
        params.height=height;
        iv_photo.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(item.getPhotourl(), iv_photo, Util.getListviewDisplayImageOptions());
    }

    @Override
    public void onItemClick(int rId, HonourBean data, int position) {

    }
}
