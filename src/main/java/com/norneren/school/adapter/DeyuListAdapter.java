/*
 * Shows ranked rows with avatar, class, teacher name, rank and entry count, and puts place images
 * on the first three positions. While drawing, it remembers the rank of the row whose opermobile
 * matches the app's current cid, exposed through getMyRank. handleHttpResult accepts codes "0" and
 * "1030", binds or appends the parsed rows, and signals the handler.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.school.bean.RankBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeyuListAdapter extends CommonAdapter<RankBean> {
    /**
     * Assigned only while convert draws the matching row. It is null until that row has been
     * bound, and it keeps its value across later loads.
     */
    private String rank;


    public DeyuListAdapter(Context context, List<RankBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Left empty; the position-taking overload does the drawing.
     */
    @Override
    public void convert(ViewHolder helper, RankBean item) {
    }

    @Override
    public void convert(ViewHolder helper, RankBean item, int position) {
        helper.setImageByUrl(R.id.iv_avatar, Util.getSmallPath(item.getPhotourl(), "@300w_300h_0e_100sh.jpg"), R.drawable.my_default_photo);
        helper.setText(R.id.tv_class_name, item.getClassname());
        helper.setText(R.id.tv_teacher_name, item.getOpername());
        helper.setText(R.id.tv_position, item.getRank());
        // Example: count "7" shows "共7条".
        helper.setText(R.id.tv_praise_num, "共" + item.getCount() + "条");
        // iv_place is first passed true to setGone. Positions 0, 1 and 2 then get img_first,
        // img_second and img_third, and any later position is passed false instead.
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
        // opermobile must be non-null for every bound row, since equals is called on it.
        if (item.getOpermobile().equals(LemiApp.getInstance().getCid())) {
            rank = item.getRank();
        }
    }

    public String getMyRank() {
        return rank;
    }

    @Override
    public void onItemClick(int vId, RankBean data, int position) {
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<RankBean> clazz, Handler httpHandler) {
        sendMsg(httpHandler, 4096);
        try {
            String resultCode = response.getString("code");
            // "1030" still parses and shows any rows in "body". Any other code sends nothing after
            // 4096 and leaves the list unchanged.
            if ("0".equals(resultCode) || "1030".equals(resultCode)) {
                List<RankBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<RankBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                    // On the first page a "1030" code is reported with 4097 even though its rows
                    // were bound.
                    if ("1030".equals(response.getString("code"))) {
                        sendMsg(httpHandler, 4097);
                    }
                } else {
                    appendData(rows);
                    // A later page ends the list with 4098 when it is empty or when its code is
                    // "1030", even if rows came back.
                    if (rows.size() == 0 || "1030".equals(response.getString("code"))) {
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
