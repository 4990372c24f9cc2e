/*
 * Shows a list of time labels, highlights one selected row, and fills the list either from a JSON
 * response or from an already parsed list. Both handleHttpResult overloads notify mCallBack first.
 * They then replace the data on page 1 or append on later pages, with a toast when a later page is
 * empty.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourLabelBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 荣誉标签
 *
 */

public class HonourLabelAdapter extends CommonAdapter<HonourLabelBean> {
    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted until a position is
     * set.
     */
    private int selectedPosition = -1;

    public HonourLabelAdapter(Context context, List<HonourLabelBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HonourLabelBean item) {

    }

    @Override
    public void convert(ViewHolder helper, HonourLabelBean item, int position) {
        // Text falls back in order: year and semester joined with no separator, then year alone,
        // then the label when year is empty.
        if(!TextUtils.isEmpty(item.getYear())) {
            if (!TextUtils.isEmpty(item.getSemesterNo())) {
                helper.setText(R.id.tv_time_type, item.getYear()+item.getSemesterNo());
            } else {
                helper.setText(R.id.tv_time_type, item.getYear());
            }
        } else {
            helper.setText(R.id.tv_time_type, item.getLabel());
        }

        // The selected row gets the highlight colour and every other row the grey default, so each
        // bind rewrites the colour.
        if(selectedPosition == position) {
            ((TextView) helper.getView(R.id.tv_time_type)).setTextColor(Color.parseColor("#ff5454"));
        } else {
            ((TextView) helper.getView(R.id.tv_time_type)).setTextColor(Color.parseColor("#646464"));
        }
    }

    /**
     * Only stores the index; the highlight appears on the next bind, so the caller must refresh
     * the list for it to show.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onItemClick(int rId, HonourLabelBean data, int position) {

    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<HonourLabelBean> clazz, Handler httpHandler) {
        if(mCallBack != null) {
            // Called before parsing, on every response including failures.
            mCallBack.refresh(100, 100);
        }
        try {
            // Only code "0" is processed; other codes and JSON errors leave the data unchanged.
            if ("0".equals(response.getString("code"))) {
                List<HonourLabelBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }

                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);

                    if (rows.size() == 0) {
                        Util.toast(R.string.all_data_has_been_loaded);
                        // An empty later page also notifies mCallBack a second time.
                        if(mCallBack != null) {
                            mCallBack.refresh(100, 100);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does the same bind and append as the JSON overload but takes parsed rows; an empty later
     * page only shows the toast, with no second refresh, and rows must be non-null there because
     * its size is read.
     */
    public void handleHttpResult(int pageNum, List<HonourLabelBean> rows) {
        if(
                mCallBack != null) {
            mCallBack.refresh(100, 100);
        }

        if (pageNum == 1) {
            bindData(rows);
        } else {
            appendData(rows);

            if (rows.size() == 0) {
                Util.toast(R.string.all_data_has_been_loaded);
            }
        }
    }
}
