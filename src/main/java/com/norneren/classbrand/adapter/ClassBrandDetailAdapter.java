/*
 * Binds reply rows showing a quoted reply, avatar, name, content, time and an optional image a
 * quarter of the screen high. Tapping the image opens ImagePagerActivity with the reply's
 * semicolon-separated URLs, starting at the first. handleHttpResult parses each page of results:
 * codes "0" and "1030" count as success, page 1 replaces the list and later pages append to it.
 * replyTotalCount keeps the total the server reports.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter2;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.ClassBrandReplyBean;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassBrandDetailAdapter extends CommonAdapter2<ClassBrandReplyBean> {

    /**
     * Starts at "0" and changes only when a response with code "0" holds replytotal; failed or
     * "1030" responses leave the last value.
     */
    public String replyTotalCount = "0";

    public ClassBrandDetailAdapter(Context context, List<ClassBrandReplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ClassBrandReplyBean item) {
        // 不显示位置
        helper.setGone(R.id.location_tv, false);
        // 设置回复内容
        if (TextUtils.isEmpty(item.getReplycontent()) || TextUtils.isEmpty(item.getReplyname())) {
            helper.setGone(R.id.show_r_reply_linear, false);
        } else {
            helper.setVisibility(R.id.show_r_reply_linear, true);
            helper.setText(R.id.show_r_reply_name_tv, item.getReplyname());
            helper.setText(R.id.show_r_reply_name_value, item.getReplycontent());
        }
        // 设置头像
        if (item.getIcon() == null || item.getIcon().length() <= 10) {
            helper.setImageResource(R.id.reply_photo_im, R.drawable.my_default_photo2);
        } else {
            helper.setImageByParam(R.id.reply_photo_im, item.getIcon(), 1, R.drawable.my_default_photo2);
        }
        helper.setText(R.id.reply_name_tv, item.getOpername());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.show_time_tv, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));

        // 设置回复图片高度
        helper.getView(R.id.show_reply_image).setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.screenHight / 4));

        if (!TextUtils.isEmpty(item.getUrl())) {
            helper.setVisibility(R.id.show_reply_image, true);
            helper.setImageByUrl2(R.id.show_reply_image, item.getUrl());
        } else {
            helper.setGone(R.id.show_reply_image, false);
        }
        // The image is made clickable even when hidden, which matters only while it is visible.
        helper.setViewClickable(R.id.show_reply_image);

    }

    @Override
    public void onItemClick(int rId, ClassBrandReplyBean data, int position) {
        // rId is not checked, so any registered view in the row opens the pager; a null list (no
        // URL, or one of 5 characters or fewer) does nothing.
        ArrayList<String> urls = getImageUrlList(data);
        if (urls != null) {
            Intent intent = new Intent(mContext, ImagePagerActivity.class);
            intent.putExtra("image_urls", getImageUrlList(data));
            intent.putExtra("image_index", 0);
            mContext.startActivity(intent);
        }
    }

    /**
     * Splits on semicolons and drops pieces equal to the text "null"; for example
     * "a.jpg;null;b.jpg" gives [a.jpg, b.jpg].
     */
    private ArrayList<String> getImageUrlList(ClassBrandReplyBean item) {
        String iamgepaths = item.getUrl();
        ArrayList<String> list = null;
        if (iamgepaths != null && iamgepaths.length() > 5) {

            list = new ArrayList<String>();
            String[] imageurls = iamgepaths.split(";");

            for (String s : imageurls) {
                if (!s.equals("null")) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public String getReplyTotalCount() {
        return replyTotalCount;
    }

    /**
     * 重写基类的方法，增加判断内容
     */
    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<ClassBrandReplyBean> clazz,
                                 @NonNull Handler httpHandler) {
        // Sent first on every call, whatever the outcome of parsing.
        httpHandler.sendEmptyMessage(4096);
        try {
            // Failure codes only raise a toast on page 1; on later pages they are silent and the
            // list is left as it was.
            if (!"0".equals(response.getString("code")) && !"1030".equals(response.getString("code")))
            {
                if (pageNum == 1) {
                    Util.toast(mContext.getString(R.string.load_data_failed));
                }
            } else {
                // "1030" is handled as success, but replytotal is not read from it.
                if (!"1030".equals(response.getString("code"))) {

                    if (response.has("replytotal")) {
                        replyTotalCount = response.getString("replytotal");
                    }
                }
                List<ClassBrandReplyBean> rows;
                // A missing or empty body gives an empty list, so on page 1 it clears the rows
                // already shown.
                if (!response.has("body") || response.getJSONArray("body").length() < 1) {
                    rows = new ArrayList<>();
                } else {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    // An empty later page sends 4098 after appending nothing.
                    if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(4098);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                Util.toast(mContext.getString(R.string.load_data_failed));
            }
        }
    }
}
