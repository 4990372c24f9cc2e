/*
 * Lists score detail entries (appraisal name, cause, signed score and photos). It also keeps the
 * total score and rank from the latest accepted response, readable through getScore and getMyRank.
 * Rows are drawn in the position-taking convert. handleHttpResult parses pages, binds page 1 or
 * appends later ones, and toasts a network error when the first page fails.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.ScoreDetailBean;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeyuDetailAdapter extends CommonAdapter<ScoreDetailBean> {

    /**
     * Set only by handleHttpResult from the "rank" field of a "0" response. It stays null until
     * then and keeps its old value on code "1030".
     */
    private String rank;
    /**
     * Set from "sumScore" on a "0" response and to "0" on "1030". It is null before any such
     * response.
     */
    private String score;

    public DeyuDetailAdapter(Context context, List<ScoreDetailBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Left empty; rows are drawn by the overload that also receives the position.
     */
    @Override
    public void convert(ViewHolder helper, ScoreDetailBean item) {
    }

    @Override
    public void convert(ViewHolder helper, ScoreDetailBean item, int position) {
        TextView tv_deyu_name = (TextView) helper.getView(R.id.tv_deyu_name);
        if (!TextUtils.isEmpty(item.getAppraiseName())) {
            // Visibility is set in both branches because a reused row's views may still hold the
            // previous item's state.
            tv_deyu_name.setVisibility(View.VISIBLE);
            tv_deyu_name.setText(item.getAppraiseName());
        } else {
            tv_deyu_name.setVisibility(View.GONE);
        }
        TextView tv_deyu_reason = (TextView) helper.getView(R.id.tv_deyu_reason);
        if (!TextUtils.isEmpty(item.getCause())) {
            tv_deyu_reason.setVisibility(View.VISIBLE);
            tv_deyu_reason.setText(item.getCause());
        } else {
            tv_deyu_reason.setVisibility(View.GONE);
        }

        // The sign is read from the text. A score string beginning with "-" gets #32aaf6; anything
        // else, including "0", gets #ff5454.
        if (item.getScore().startsWith("-"))
            ((TextView) helper.getView(R.id.tv_deyu_score)).setTextColor(Color.parseColor("#32aaf6"));
        else ((TextView) helper.getView(R.id.tv_deyu_score)).setTextColor(Color.parseColor("#ff5454"));

        // Example: score "-2" displays as "-2 分" in #32aaf6.
        helper.setText(R.id.tv_deyu_score, item.getScore() + " 分");

        LinearLayout ll_photos = (LinearLayout) helper.getView(R.id.show_imageview_include);
        if (!TextUtils.isEmpty(item.getPhotourl())) {
            ll_photos.setVisibility(View.VISIBLE);
            // A new ImageView9Event is built on every bind and fills ll_photos from the photo URL
            // string.
            ImageView9Event imageView9Event=new ImageView9Event(mContext, ll_photos, item.getPhotourl());
            imageView9Event.init9ImageView();
        } else {
            ll_photos.setVisibility(View.GONE);
        }
    }

    public String getMyRank() {
        return rank;
    }

    public String getScore() {
        return score;
    }

    @Override
    public void onItemClick(int vId, ScoreDetailBean data, int position) {
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<ScoreDetailBean> clazz, @NonNull Handler httpHandler) {
        // The message goes straight to the handler, so it must be non-null here. No 4099 or 4097
        // message follows in this adapter.
        httpHandler.sendEmptyMessage(4096);
        try {
            String resultCode = response.getString("code");
            // Code "1030" is accepted like "0" for the list, but it sets score to "0" and leaves
            // rank as it was.
            if ("0".equals(resultCode) || "1030".equals(resultCode)) {
                if ("0".equals(resultCode)) {
                    score = response.optString("sumScore");
                    rank = response.optString("rank");
                } else {
                    score = "0";
                }
                List<ScoreDetailBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<ScoreDetailBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(4098);
                    }
                }
            } else if (pageNum == 1) {
                // A failed first page shows a toast instead of a handler message; failed later
                // pages show nothing.
                Util.toast(mContext.getString(R.string.error_network_wrong));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                Util.toast(mContext.getString(R.string.error_network_wrong));
            }
        }
    }
}
