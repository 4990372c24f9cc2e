/*
 * Fills praise rows from HashMaps holding opertime, opername and photourl. Each row hides the
 * shared content view and shows either a round avatar or the default photo.
 */
package com.norneren.more.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltaria.mxteacher.gardener.R;

import java.util.HashMap;
import java.util.List;

public class PublishPraiseAdapter extends CommonAdapter<HashMap<String, String>> {
    public PublishPraiseAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, String> item) {
        // The content view is hidden on every bind because praise rows carry no text.
        helper.getView(R.id.tv_content).setVisibility(View.GONE);
        String date= Util.strToDate(0,item.get("opertime"),"yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_opertime,date);
        helper.setText(R.id.tv_opername, item.get("opername"));
        if(item.get("photourl")!=null &&item.get("photourl").length()>10){
            helper.setCircleImageByUrl(R.id.myphoto, item.get("photourl"));
        }else{
            // Cancelling the pending image load first stops a download started for a recycled row
            // from replacing the default photo later.
            ImageLoader.getInstance().cancelDisplayTask((ImageView) helper.getView(R.id.myphoto));
            helper.setImageResource(R.id.myphoto, R.drawable.my_default_photo);
        }
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {

    }
}
