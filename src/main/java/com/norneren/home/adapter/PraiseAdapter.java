/*
 * Adapts a list of liker entries into rows that each show a small circular avatar and a user name.
 * It also reads a paged JSON reply and decides, from the isClassBrand flag, which array key holds
 * the entries. It reports progress to the caller's Handler with fixed message codes. It parses the
 * entries with parseItems, sends the first page to bindData and every later page to appendData.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.PraisePeopleBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * 点赞
 */

public class PraiseAdapter extends CommonAdapter<PraisePeopleBean> {

    /**
     * Picks the JSON key that handleHttpResult reads: "body" when true, "growpraise" when false;
     * it stays false until setClassBrand is called.
     */
    private boolean isClassBrand = false;

    public PraiseAdapter(Context context,List<PraisePeopleBean> mDatas, int layoutId){
        super(context,mDatas,layoutId);
    }

    @Override
    public void convert(ViewHolder helper, PraisePeopleBean item) {
        //点赞人头像
        helper.setCircleImageByUrl(R.id.iv_praise_icon, Util.getSmallPath(item.getIcon(),null));
        helper.setText(R.id.tv_parise_name,item.getUsername());
    }

    @Override
    public void onItemClick(int rId, PraisePeopleBean data, int position) {

    }

    public void setClassBrand(boolean isClassBrand){
        this.isClassBrand = isClassBrand;
    }

    /**
     * Code 4096 is always sent first. 4099 is sent after any reply whose code is "0". 4098 is sent
     * only for an empty page after the first. 4097 is sent only when page 1 fails.
     */
    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum,
                                 Class<PraisePeopleBean> clazz, @NonNull Handler httpHandler) {
        List<PraisePeopleBean> rows;
        JSONArray ja = null;
        httpHandler.sendEmptyMessage(4096);
        try {
            // getString throws JSONException when "code" is absent, so such a reply lands in the
            // catch block and is treated like a failed reply.
            if ("0".equals(response.getString("code"))) {
                if (isClassBrand){ //班级风采
                    if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                        ja = response.getJSONArray("body");
                        rows = parseItems(ja,clazz);
                    } else {
                        rows = new ArrayList<PraisePeopleBean>();
                    }
                }else {//幼儿成长
                    // A key that is missing or holds an empty array gives an empty list. For
                    // example, {"code":"0","growpraise":[]} with pageNum 2 calls appendData on an
                    // empty list, then sends 4098 and 4099.
                    if (response.has("growpraise") && response.getJSONArray("growpraise").length() >= 1) {
                        ja = response.getJSONArray("growpraise");
                        rows = parseItems(ja,clazz);
                    } else {
                        rows = new ArrayList<PraisePeopleBean>();
                    }
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(4098);
                    }
                }

                httpHandler.sendEmptyMessage(4099);

            } else {
                if (pageNum == 1) {
                    httpHandler.sendEmptyMessage(4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                httpHandler.sendEmptyMessage(4097);
            }
        }
    }

}
