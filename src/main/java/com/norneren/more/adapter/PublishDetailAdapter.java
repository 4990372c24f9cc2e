/*
 * Shows the replies to a published post as list rows built from PublishReplyBean items, and loads
 * them page by page from JSON responses. The three-argument convert fills one row: a nested reply
 * block, the avatar, name, text, time and an optional picture. handleHttpResult parses each server
 * response, replaces the list on page 1 and appends on later pages. It also keeps the reply total,
 * which getReplyTotalCount returns.
 */
package com.norneren.more.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.more.bean.PublishReplyBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishDetailAdapter extends CommonAdapter<PublishReplyBean> {
    /**
     * Held as the text the server sends. Only a response with code "0" overwrites it, so a "1033"
     * response keeps the previous total.
     */
    public String replyTotalCount = "0";

    public PublishDetailAdapter(Context context, List<PublishReplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PublishReplyBean item) {

    }

    @Override
    public void convert(ViewHolder helper, final PublishReplyBean item, int postion) {
        helper.setGone(R.id.location_tv,false);
        // The nested reply block is shown only when both the reply name and the reply content are
        // non-empty; otherwise it is hidden.
        if (!TextUtils.isEmpty(item.getReplycontent())&&!TextUtils.isEmpty(item.getReplyname())){
            helper.setVisibility(R.id.show_r_reply_linear,true);
            helper.setText(R.id.show_r_reply_name_tv,item.getReplyname());
            helper.setText(R.id.show_r_reply_name_value,item.getReplycontent());
        }else{
            helper.setGone(R.id.show_r_reply_linear,false);
        }
        // A photo URL of ten characters or fewer counts as absent, and the default photo is used.
        if (item.getCphotourl() != null && item.getCphotourl().length() > 10) {
            helper.setImageByParam(R.id.reply_photo_im, Util.getSmallPath(item.getCphotourl(), "@300w_300h_0e_100sh.jpg"), 1, R.drawable.my_default_photo2);
        } else {
            helper.setImageResource(R.id.reply_photo_im, R.drawable.my_default_photo2);
        }
        helper.setText(R.id.reply_name_tv, item.getOpername());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.show_time_tv, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
        // The height is set on every bind, before the visibility choice, so a recycled row never
        // keeps another size. With screenHight 1920 the picture is 480 pixels tall.
        helper.getView(R.id.show_reply_image).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, com.norneren.client.util.Util.screenHight / 4));
        if (!TextUtils.isEmpty(item.getUrl())) {
            helper.setVisibility(R.id.show_reply_image,true);
            helper.setImageByUrl2(R.id.show_reply_image, Util.getSmallPath(item.getUrl(),"@900w_506h_0e_100sh.jpg"));
        } else {
            helper.setGone(R.id.show_reply_image, false);
        }
        helper.setViewClickable(R.id.show_reply_image);
    }

    @Override
    public void onItemClick(int rId, PublishReplyBean data, int position) {

    }

    public String getReplyTotalCount() {
        return replyTotalCount;
    }


    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<PublishReplyBean> clazz, @NonNull Handler httpHandler) {
        // Message 4096 is sent before the response is looked at, so it goes out on success, on a
        // server error and on a parse failure alike.
        httpHandler.sendEmptyMessage(4096);
        try {
            if ("0".equals(response.getString("code")) || "1033".equals(response.getString("code"))) {
                if (!"1033".equals(response.getString("code"))) {
                    replyTotalCount = response.getString("replytotal");
                }
                List<PublishReplyBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                // Page 1 replaces the rows. Later pages append, and an empty later page also sends
                // message 4098.
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(4098);
                    }
                }
            } else {
                // An error is toasted only for page 1, so a failed later page leaves the list as
                // it was and shows no message.
                if (pageNum == 1) {
                    Util.toast(mContext.getString(R.string.error_network_wrong));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                Util.toast(mContext.getString(R.string.error_network_wrong));
            }
        }
    }
}
