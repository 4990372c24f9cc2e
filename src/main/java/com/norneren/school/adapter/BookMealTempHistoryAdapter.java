/*
 * Renders the history of temporary meal head-count settings as one line each and loads pages of
 * them from JSON. handleHttpResult sends 4096 first, then parses "body" and binds page 1 or
 * appends later pages. It sends 4098 when a later page is empty, 4099 after any "0" response, and
 * 4097 when the first page fails.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.BookMealTempBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMealTempHistoryAdapter extends CommonAdapter<BookMealTempBean> {

    public BookMealTempHistoryAdapter(Context context, List<BookMealTempBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, BookMealTempBean item) {

        // The opertime string is converted for display through Util.strToDate.
        String time = com.norneren.client.util.Util.strToDate(0, item.getOpertime(), null, true);
        String teacher = TextUtils.isEmpty(item.getName()) ? "" : item.getName();
        String number = "";
        if (!TextUtils.isEmpty(item.getNumber())) {
            number = "设置临时用餐人数：" + item.getNumber();
        }
        // Example: an empty name and number "12" give "设置临时用餐人数：12  时间：<time>". A name, when
        // present, is prefixed with no separator.
        String content = teacher + number + "  时间：" + time;
        helper.setText(R.id.tv_content, content);
    }

    @Override
    public void onItemClick(int vId, BookMealTempBean data, int position) {
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<BookMealTempBean> clazz, Handler httpHandler) {
        sendMsg(httpHandler, 4096);
        try {
            String resultCode = response.getString("code");
            if ("0".equals(resultCode)) {
                List<BookMealTempBean> rows;
                // An absent or empty "body" becomes an empty list. A non-array "body" throws and
                // falls to the catch.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<BookMealTempBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        // 4098 is only sent for a later page that came back empty.
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else if (pageNum == 1) {
                // Other codes notify only for page 1; later pages stop after 4096.
                sendMsg(httpHandler, 4097);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }
}
