/*
 * Lists replies to a homework item, each with avatar, name, text, time, an optional quoted reply
 * and an optional image. handleHttpResult parses one page of replies from a JSON response and
 * records the total reply count. It replaces the list for page 1 or appends to it for later pages,
 * and signals page state through the caller's Handler. Tapping a reply's image opens a pager over
 * every image URL stored on that reply, starting at the first.
 */
package com.norneren.course.adapter;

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

public class CourseHomeworkDetailAdapter extends CommonAdapter2<ClassBrandReplyBean> {
    /**
     * Total reply count as reported by the server. It stays "0" until a successful response
     * carrying replytotal arrives, and responses with code 1030 leave it unchanged.
     */
    public String replyTotalCount = "0";

    public CourseHomeworkDetailAdapter(Context context, List<ClassBrandReplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ClassBrandReplyBean item) {
        helper.setGone(R.id.location_tv, false);
        // The quoted reply block appears only when both the quoted name and the quoted content are
        // non-empty.
        if(!TextUtils.isEmpty(item.getReplycontent()) && !TextUtils.isEmpty(item.getReplyname())){
            helper.setVisibility(R.id.show_r_reply_linear, true);
            helper.setText(R.id.show_r_reply_name_tv, item.getReplyname());
            helper.setText(R.id.show_r_reply_name_value, item.getReplycontent());
        } else{
            helper.setGone(R.id.show_r_reply_linear, false);
        }
        // An icon string of 10 characters or fewer counts as no avatar, and the default photo is
        // shown instead.
        if(item.getIcon() != null && item.getIcon().length() > 10){
            helper.setImageByParam(R.id.reply_photo_im, item.getIcon(), 1, R.drawable.my_default_photo2);
        } else{
            helper.setImageResource(R.id.reply_photo_im, R.drawable.my_default_photo2);
        }
        helper.setText(R.id.reply_name_tv, item.getName());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.show_time_tv, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
        // The reply image is sized on every bind to full width and a quarter of the screen height.
        helper.getView(R.id.show_reply_image).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.screenHight / 4));
        // An empty url falls back to photourl. getImageUrls uses the same order, so the pager
        // opens the same source the row displays.
        String url = item.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = item.getPhotourl();
        }
        if(!TextUtils.isEmpty(url)){
            helper.setVisibility(R.id.show_reply_image, true);
            helper.setImageByUrl2(R.id.show_reply_image, url);
        } else {
            helper.setGone(R.id.show_reply_image, false);
        }
        // Registered even when no image is shown; in that case onItemClick finds no URLs and
        // starts nothing.
        helper.setViewClickable(R.id.show_reply_image);
    }

    @Override
    public void onItemClick(int rId, ClassBrandReplyBean data, int position) {
        // rId is not checked, because the image is the only view convert registers. An empty list
        // means no activity is started.
        ArrayList<String> imagePathsList = getImageUrls(data);

        if (imagePathsList.size() > 0) {
            Intent intent = new Intent(mContext, ImagePagerActivity.class);
            intent.putExtra("image_urls", imagePathsList);
            intent.putExtra("image_index",0);
            mContext.startActivity(intent);
        }

    }

    /**
     * Returns the reply's image URLs. A ';'-separated value is split and literal "null" entries
     * are dropped, so "a.jpg;null;b.jpg" gives [a.jpg, b.jpg]. A value without ';' becomes one
     * entry, and an empty value gives an empty list. String.split drops trailing empty pieces, but
     * an empty piece between two separators stays in the list.
     */
    private ArrayList<String> getImageUrls(ClassBrandReplyBean item) {
        String imagePaths = item.getUrl();
        ArrayList<String> imagePathsList = new ArrayList<>();
        // same fallback as the displayed image
        if (TextUtils.isEmpty(imagePaths)) {
            imagePaths = item.getPhotourl();
        }
        if (TextUtils.isEmpty(imagePaths)) {
            return imagePathsList;
        }
        if (imagePaths.contains(";")) {
            String[] imagePathArray = imagePaths.split(";");
            for (String string:
                    imagePathArray){
                if (!string.equals("null"))
                    imagePathsList.add(string);
            }
        } else {
            imagePathsList.add(imagePaths);
        }
        return imagePathsList;
    }

    public String getReplyTotalCount() {
        return replyTotalCount;
    }


    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<ClassBrandReplyBean> clazz,@NonNull Handler httpHandler) {
        // load finished
        httpHandler.sendEmptyMessage(4096);

        // Any code other than "0" or "1030" counts as failure. A toast appears only for the first
        // page, so failures on later pages stay silent.
        try {
            // 请求失败
            if (!"0".equals(response.getString("code")) && !"1030".equals(response.getString("code"))) {
                if (pageNum == 1) {
                    Util.toast(mContext.getString(R.string.load_data_failed));
                }
                return;
            }

            // 评论总数
            if(!"1030".equals(response.getString("code"))){
                if(response.has("replytotal")){
                    replyTotalCount = response.getString("replytotal");
                }
            }

            List<ClassBrandReplyBean> rows;
            // A missing or empty body gives an empty row list rather than an error, so page 1 then
            // clears the adapter's data.
            if(response.has("body") && response.getJSONArray("body").length() >= 1){
                JSONArray ja = response.getJSONArray("body");
                rows = parseItems(ja, clazz);
            } else{
                rows = new ArrayList<>();
            }

            // Page 1 replaces the adapter's data through bindData; later pages append. An empty
            // later page also sends 4098.
            if (pageNum == 1) {
                bindData(rows);
            } else {
                appendData(rows);
                if (rows.size() == 0) {
                    //显示没有更多数据视图
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and handled like a failed request, with the same
            // first-page-only toast.
            e.printStackTrace();
            if (pageNum == 1) {
                Util.toast(mContext.getString(R.string.load_data_failed));
            }
        }
    }
}
