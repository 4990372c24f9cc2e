/*
 * Shows ranked score rows (avatar, class name, rank and score) with place images on the first
 * three positions, and loads pages of them from JSON. The teacher-name view of the row layout is
 * passed false to setGone for every row. handleHttpResult binds or appends rows for codes "0" and
 * "1030" and reports the outcome to the handler.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.ScoreBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeyuMainAdapter extends CommonAdapter<ScoreBean> {

    public DeyuMainAdapter(Context context, List<ScoreBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Left empty; rows are drawn by the overload that takes the position.
     */
    @Override
    public void convert(ViewHolder helper, ScoreBean item) {
    }

    @Override
    public void convert(ViewHolder helper, ScoreBean item, int position) {
        helper.setImageByUrl(R.id.iv_avatar, Util.getSmallPath(item.getPhotourl(), "@300w_300h_0e_100sh.jpg"), R.drawable.my_default_photo);
        helper.setText(R.id.tv_class_name, item.getClassName());
        helper.setGone(R.id.tv_teacher_name, false);
        helper.setText(R.id.tv_position, item.getRank());
        // Example: score "95" shows as "95分".
        helper.setText(R.id.tv_praise_num, item.getScore() + "分");
        // iv_place is passed true to setGone, then given img_first, img_second or img_third for
        // positions 0 to 2; later positions are passed false.
        helper.setGone(R.id.iv_place, true);
        if (position == 0) {
            helper.setImageResource(R.id.iv_place, R.drawable.img_first);
        } else if (position == 1) {
            helper.setImageResource(R.id.iv_place, R.drawable.img_second);
        } else if (position == 2) {
            helper.setImageResource(R.id.iv_place, R.drawable.img_third);
        } else {
            helper.setGone(R.id.iv_place, false);
        }
    }

    @Override
    public void onItemClick(int vId, ScoreBean data, int position) {
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<ScoreBean> clazz, Handler httpHandler) {
        sendMsg(httpHandler, 4096);
        try {
            String resultCode = response.getString("code");
            if ("0".equals(resultCode) || "1030".equals(resultCode)) {
                List<ScoreBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<ScoreBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                    // On the first page, "1030" sends 4097 after binding and "0" sends 4099.
                    if ("1030".equals(response.getString("code"))) {
                        sendMsg(httpHandler, 4097);
                    } else{
                        sendMsg(httpHandler, 4099);
                    }
                } else {
                    appendData(rows);
                    // Later pages send 4098 when empty or when the code is "1030". Codes other
                    // than "0" and "1030" send nothing after 4096.
                    if (rows.size() == 0 || "1030".equals(response.getString("code"))) {
                        sendMsg(httpHandler, 4098);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors, including a missing "code", report 4097 only for page 1.
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }
}
