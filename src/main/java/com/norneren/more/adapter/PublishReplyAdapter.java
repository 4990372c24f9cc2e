/*
 * Fills reply rows from HashMaps: opertime formatted as a date, then content, opername, and
 * cphotourl drawn as a round avatar.
 */
package com.norneren.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.HashMap;
import java.util.List;

public class PublishReplyAdapter extends CommonAdapter<HashMap<String, String>> {

    public PublishReplyAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, String> item) {
        String date= Util.strToDate(0,item.get("opertime"),"yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_opertime,date);
        helper.setText(R.id.tv_content,item.get("content"));
        // The avatar URL is passed on as it stands, with no length check and no default photo.
        helper.setCircleImageByUrl(R.id.myphoto,item.get("cphotourl"));
        helper.setText(R.id.tv_opername,item.get("opername"));
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {

    }
}
