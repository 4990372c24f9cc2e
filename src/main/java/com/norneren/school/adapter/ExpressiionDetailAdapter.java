/*
 * Lists detail entries with operation time, a small avatar and the teacher name, and loads them
 * page by page from JSON. handleHttpResult sends 4096, then for code "0" binds page 1 or appends
 * later pages, sending 4098 when a later page is empty. It never sends 4099.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.ExpressiionDetailBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressiionDetailAdapter extends CommonAdapter<ExpressiionDetailBean> {

    public ExpressiionDetailAdapter(Context context, List<ExpressiionDetailBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ExpressiionDetailBean item) {

        // The opertime string is formatted with the pattern "yyyy-MM-dd HH:mm" through
        // Util.strToDate.
        helper.setText(R.id.tv_opertime, com.norneren.client.util.Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm"));
        // The icon URL is first shortened through Util.getSmallPath with the
        // "@300w_300h_0e_100sh.jpg" suffix.
        helper.setImageByParam(R.id.myphoto, Util.getSmallPath(item.getIcon(), "@300w_300h_0e_100sh.jpg"), 1, R.drawable.my_default_photo);
        helper.setText(R.id.tv_opername, item.getTeachername());
        // tv_content is passed false to setGone for every row, since no content text is bound.
        helper.setGone(R.id.tv_content, false);
    }

    @Override
    public void onItemClick(int vId, ExpressiionDetailBean data, int position) {
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<ExpressiionDetailBean> clazz, Handler httpHandler) {
        sendMsg(httpHandler, 4096);
        try {
            String resultCode = response.getString("code");
            // A non-"0" code leaves the list unchanged and sends nothing more, even on page 1.
            // Only a JSONException on page 1 sends 4097.
            if ("0".equals(resultCode)) {
                List<ExpressiionDetailBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<ExpressiionDetailBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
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
