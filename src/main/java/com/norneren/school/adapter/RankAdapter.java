/*
 * Shows a ranking list where each row has an avatar, class, teacher, rank and item count, and the
 * first three positions get place images. While binding, it stores the rank of the row whose
 * mobile matches the current user's id, so getMyRank can report it once rows are drawn.
 * handleHttpResult replaces the parsing of a paged JSON response: page 1 replaces the data, later
 * pages append, and numeric messages go to the given handler on the conditions traced below.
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

/**
 * @备注：排行
 */

@SuppressWarnings("ALL")
public class RankAdapter extends CommonAdapter<RankBean> {

    /**
     * The current user's rank text. It stays null until a bound row matches, and reflects only
     * rows that convert has rendered.
     */
    private String rank;

    public RankAdapter(Context context, List<RankBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Left empty; binding happens in the position-aware overload below, because the place image
     * depends on position.
     */
    @Override
    public void convert(ViewHolder holder, RankBean item) {


    }

    @Override
    public void convert(ViewHolder holder, RankBean item, int position) {
        //加载头像
        holder.setImageByUrl(R.id.iv_avatar, Util.getSmallPath(item.getPhotourl(), "@300w_300h_0e_100sh.jpg"), R.drawable.my_default_photo);
        holder.setText(R.id.tv_class_name, item.getClassname());
        holder.setText(R.id.tv_teacher_name, item.getOpername());
        holder.setText(R.id.tv_position, item.getRank());
        holder.setText(R.id.tv_praise_num, "共" + item.getCount() + "条");
        // Every bind first calls setGone with true on the place image, and only positions past 2
        // call it with false, so recycled rows are reset each time.
        holder.setGone(R.id.iv_place, true);
        if (position == 0) {
            holder.setImageResource(R.id.iv_place, R.drawable.img_first);
        } else if (position == 1) {
            holder.setImageResource(R.id.iv_place, R.drawable.img_second);
        } else if (position == 2) {
            holder.setImageResource(R.id.iv_place, R.drawable.img_third);
        } else {
            holder.setGone(R.id.iv_place, false);
        }
        // A row whose mobile equals the app's current id records its rank as the user's own, and a
        // later match overwrites an earlier one.
        if (item.getOpermobile().equals(LemiApp.getInstance().getCid())) {
            rank = item.getRank();
        }
    }

    @Override
    public void onItemClick(int rId, final RankBean data, int position) {
    }

    /**
     * Returns whatever convert last stored, so read it after the list has been drawn.
     */
    public String getMyRank() {
        return rank;
    }

    /**
     * 重写网络请求
     */
    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<RankBean> clazz, Handler httpHandler) {
        // 4096 is sent before parsing, for every response whatever its code.
        sendMsg(httpHandler, 4096);
        try {
            // Both "0" and "1030" are treated as carrying rows. Any other code leaves the data
            // untouched and sends nothing more.
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<RankBean> rows;
                // A missing or empty body yields an empty list, so page 1 still clears the old
                // rows.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                // For example, page 1 with code "1030" binds its rows and then sends 4097, while
                // page 3 with zero rows sends 4098 even under code "0".
                if (pageNum == 1) {
                    bindData(rows);
                    if ("1030".equals(response.getString("code"))) {
                        sendMsg(httpHandler, 4097);
                    }
                } else {
                    appendData(rows);
                    if (rows.size() == 0 || "1030".equals(response.getString("code"))) {
                        sendMsg(httpHandler, 4098);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error only page 1 sends 4097; later pages keep their existing rows and
            // send nothing.
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }
}
