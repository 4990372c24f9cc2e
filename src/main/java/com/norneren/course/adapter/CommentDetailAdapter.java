/*
 * Renders reply rows, each with an avatar, name, text, time, an optional quoted reply and an
 * optional picture, and turns paged server responses into the list. handleHttpResult first checks
 * the result code and keeps the total from the "comment" field in replyTotalCount. It then
 * replaces the rows for page 1 or appends them for later pages, and signals the handler with fixed
 * message numbers. Rows are rendered by the three-argument convert; the two-argument form does
 * nothing.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jf.CommonAdapter2;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.more.bean.PublishReplyBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailAdapter extends CommonAdapter2<PublishReplyBean> {

    public CommentDetailAdapter(Context context, List<PublishReplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Total reply count as text, starting at "0". It keeps the last value seen and changes only
     * when a successful response carries "comment".
     */
    public String replyTotalCount = "0";

    @Override
    public void convert(ViewHolder helper, PublishReplyBean item) {

    }

    @Override
    public void convert(ViewHolder helper, PublishReplyBean item, int postion) {
        helper.setGone(R.id.location_tv, false);
        // The quoted-reply block is shown only when both the reply name and its content are
        // non-empty; if either is missing, the block is set gone.
        if (!TextUtils.isEmpty(item.getReplycontent()) && !TextUtils.isEmpty(item.getReplyname())) {
            helper.setVisibility(R.id.show_r_reply_linear, true);
            helper.setText(R.id.show_r_reply_name_tv, item.getReplyname());
            helper.setText(R.id.show_r_reply_name_value, item.getReplycontent());
        } else {
            helper.setGone(R.id.show_r_reply_linear, false);
        }
        // Icon strings of ten characters or fewer, as well as null, are treated as no photo and
        // get the default drawable.
        if (item.getIcon() != null && item.getIcon().length() > 10) {
            helper.setImageByParam(R.id.reply_photo_im, Util.getSmallPath(item.getIcon(), "@300w_300h_0e_100sh.jpg"), 1, R.drawable.my_default_photo);
        } else {
            helper.setImageResource(R.id.reply_photo_im, R.drawable.my_default_photo);
        }

        helper.setText(R.id.reply_name_tv, item.getNickname());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.show_time_tv, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));

        // Sets the picture height to a quarter of Util.screenHight before the visibility check, so
        // every row gets it; e.g. a screen height of 1920 gives 480.
        helper.getView(R.id.show_reply_image).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.screenHight / 4));
        if (!TextUtils.isEmpty(item.getUrl())) {
            helper.setVisibility(R.id.show_reply_image, true);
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
    public void handleHttpResult(@NonNull JSONObject response, int pageNum,
                                 Class<PublishReplyBean> clazz, @NonNull Handler httpHandler) {
        // Message 4096 is sent before any parsing, so it goes out on success, on error codes and
        // on malformed JSON alike.
        httpHandler.sendEmptyMessage(4096);
        try {
            // Codes "0" and "1033" both count as success. A missing "code" throws JSONException
            // and ends up in the catch below.
            if ("0".equals(response.getString("code")) || "1033".equals(response.getString("code"))) {
                if (response.has("comment")) {
                    replyTotalCount = response.getString("comment");
                }
                List<PublishReplyBean> rows;
                // A missing or empty "body" yields an empty list instead of a call to parseItems.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                // Page 1 replaces the whole list. Later pages are appended, and an empty later
                // page also sends 4098.
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(4098);
                    }
                }
            } else {
                // Failures on later pages are silent; only a failed first page shows the toast.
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
