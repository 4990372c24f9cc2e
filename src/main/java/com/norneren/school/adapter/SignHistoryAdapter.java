/*
 * Shows sign-in history rows: an optional location phrase followed by a sign-in label, with
 * special kinds of sign-in drawn in red, and a formatted time. handleHttpResult parses a server
 * response and merges the "body" and "noSign" arrays into one page of rows. Around that it sends
 * numeric status messages to the caller's handler.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.SignBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignHistoryAdapter extends CommonAdapter<SignBean> {

    public SignHistoryAdapter(Context context, List<SignBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void onItemClick(int rId, SignBean data, int position) {

    }

    @Override
    public void convert(ViewHolder helper, SignBean item) {
        String address = item.getAddress();
        String content = "";
        // Without an address the row starts with the label itself, and index becomes 0.
        if (!TextUtils.isEmpty(address)){
            content = "在" + address;
        }

        String typeStr = "签到";
        boolean isSpanText = false;//判断颜色
        // The checks run in order, so type "2" wins over type "3", and either wins over flag "1".
        // A row matching none keeps the plain label and is not coloured.
        if ("2".equals(item.getType())){
            typeStr = "公差签到";
            isSpanText = true;
        } else if ("3".equals(item.getType())){
            typeStr = "请假签到";
            isSpanText = true;
        } else if ("1".equals(item.getFlag())){
            typeStr = "迟到签到";
            isSpanText = true;
        }
        // The label starts right after the location phrase. With address "A", content is "在A", so
        // index is 2, and a four-character label is coloured from 2 to 6.
        int index = content.length();
        TextView tv_content = (TextView) helper.getView(R.id.tv_content);
        if (isSpanText){
            tv_content.setText(getLabelText(content + typeStr, typeStr, index));
        } else {
            tv_content.setText(content + typeStr);
        }


        String time = Util.strToDate(0, item.getOpertime(), null, true);
        TextView tv_time = (TextView) helper.getView(R.id.tv_time);
        tv_time.setText(time);
    }

    /**
     * Colours content from index for the label's length. The ClickableSpan is used only for its
     * draw state: its onClick does nothing, and updateDrawState sets the red colour and removes
     * the underline.
     */
    private SpannableStringBuilder getLabelText(String content, String typeStr, int index){
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff5454"));        //设置文字颜色

                ds.setUnderlineText(false);        //不显示下划线
            }
        }, index, index + typeStr.length(), 0);
        return ssb;
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<SignBean> clazz, Handler httpHandler) {
        sendMsg(httpHandler, 4096);
        try {
            if ("0".equals(response.getString("code"))) {
                List<SignBean> rows;
                // A "body" that is present but not an array makes getJSONArray throw, which the
                // catch below handles like a failed response.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                // Unsigned entries are added after the signed ones in the same list.
                if (response.has("noSign") && response.getJSONArray("noSign").length() >= 1){
                    JSONArray ja = response.getJSONArray("noSign");
                    List<SignBean> noSignList = parseItems(ja, clazz);
                    rows.addAll(noSignList);
                }
                // Page 1 replaces the data; later pages append, and an empty later page also sends
                // 4098 before 4099.
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else {
                if (pageNum == 1) {
                    sendMsg(httpHandler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }
}
