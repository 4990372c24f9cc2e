/*
 * Shows a class's attendance as a grid of square student photos with names, with absent students
 * on a different background. In push mode, a tick overlay marks selected rows. Selection is stored
 * in each bean's isSelect flag; setSelectItem, setSelectAllItem and getSelectItems read or change
 * those flags on the list from getDatas and rebind it. handleHttpResult parses a page of records,
 * sorts it by status, and either replaces the list or adds it after the existing rows, reporting
 * progress to a handler through fixed message numbers.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseAttendanceDetailBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseAttendanceDetailAdapter extends CommonAdapter<CourseAttendanceDetailBean> {

    /**
     * Side of each square photo in pixels, computed once in the constructor from the screen size.
     */
    private int width = 0;

    /**
     * When false, the tick overlay stays hidden even for selected beans, but the selection flags
     * themselves are kept.
     */
    private boolean isPushMode = false;

    public CourseAttendanceDetailAdapter(Context context, List<CourseAttendanceDetailBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Takes the screen width minus five 15dp gaps, each rounded to whole pixels, and divides
        // the rest by four; e.g. width 1080 with screenDip 480 gives 45px gaps, so (1080 - 225) /
        // 4 = 213px.
        width = (Util.screenWidth - (int) (Util.screenDip / 160 * 15 + 0.5F) * 5) / 4;
    }

    public void setIsPushMode(boolean isPushMode) {
        this.isPushMode = isPushMode;
        // Redraws the rows so the overlays appear or vanish as soon as the mode changes.
        notifyDataSetChanged();
    }

    public boolean isPushMode() {
        return isPushMode;
    }

    @Override
    public void convert(ViewHolder helper, CourseAttendanceDetailBean item) {
        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        ImageView iv_photo = (ImageView) helper.getView(R.id.iv_photo);
        RelativeLayout rl_is_select = (RelativeLayout) helper.getView(R.id.rl_is_select);
        // Both width and height get the computed side, so the photo is square; the cast expects
        // the photo's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
        params.width = width;
        params.height = width;
        iv_photo.setLayoutParams(params);

        tv_name.setText(item.getNickname());
        helper.setCircleImageByUrlForStudent(R.id.iv_photo, item.getPhotourl());

        // 考勤状态 0-未到
        if ("0".equals(item.getStatus())) {
            tv_name.setBackgroundResource(R.drawable.selector_order_absent);
        } else {
            tv_name.setBackgroundColor(mContext.getResources().getColor(R.color.common_bule));
        }

        // The overlay needs both push mode and the bean's own flag.
        if (isPushMode && item.isSelect()) {
            rl_is_select.setVisibility(View.VISIBLE);
        } else {
            rl_is_select.setVisibility(View.GONE);
        }
    }

    public void setSelectItem(int position, boolean check) {
        List<CourseAttendanceDetailBean> list = getDatas();
        // Out-of-range positions and a null or empty list are ignored without change.
        if (list != null && list.size() > 0 && position > -1 && position < list.size()) {
            list.get(position).setIsSelect(check);
            // Rebinding the same list refreshes the rows after the flag change.
            bindData(list);
        }
    }

    public void setSelectAllItem(boolean check) {
        List<CourseAttendanceDetailBean> list = getDatas();
        if (list != null && list.size() > 0) {
            for (CourseAttendanceDetailBean bean : list) {
                // Select-all changes only beans with status "0"; all others keep their current
                // flag.
                if ("0".equals(bean.getStatus())) {
                    bean.setIsSelect(check);
                }
            }
            bindData(list);
        }
    }

    /**
     * Returns a new list of the flagged beans, regardless of push mode. It is empty when nothing
     * is selected or there is no data.
     */
    public List<CourseAttendanceDetailBean> getSelectItems() {
        List<CourseAttendanceDetailBean> selectData = new ArrayList<>();
        List<CourseAttendanceDetailBean> list = getDatas();
        if (list != null && list.size() > 0) {
            for (CourseAttendanceDetailBean bean : list) {
                if (bean.isSelect()) {
                    selectData.add(bean);
                }
            }
        }
        return selectData;
    }

    @Override
    public void onItemClick(int rId, CourseAttendanceDetailBean data, int position) {

    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<CourseAttendanceDetailBean> clazz, Handler msgHandler) {
        // 4096 goes out first, before parsing, whatever the outcome.
        sendMsg(msgHandler, 4096);
        try {
            // Codes "0" and "1030" both count as success; a missing "code" lands in the catch.
            if ("0".equals(response.getString("code"))
                    || "1030".equals(response.getString("code"))) {
                List<CourseAttendanceDetailBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                // Compares status strings, so "0" comes before "1"; any pair where either status
                // is null compares equal.
                Collections.sort(rows, new Comparator<CourseAttendanceDetailBean>() {
                    @Override
                    public int compare(CourseAttendanceDetailBean object1, CourseAttendanceDetailBean object2) {
                        String status1 = object1.getStatus();
                        String status2 = object2.getStatus();
                        if (status1 != null && status2 != null) {
                            return status1.compareTo(status2);
                        }
                        return 0;
                    }
                });
                // Sorting covers only this page, so after later pages the list is ordered within
                // each page but not as a whole.
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    // Builds a fresh list of old rows followed by new rows and binds that. An
                    // empty later page also sends 4098.
                    List<CourseAttendanceDetailBean> all = new ArrayList<>();
                    List<CourseAttendanceDetailBean> old = getDatas();
                    if (old != null) {
                        all.addAll(old);
                    }
                    all.addAll(rows);
                    bindData(all);
                    if (rows.size() == 0) {
                        sendMsg(msgHandler, 4098);
                    }
                }
                // 4099 is sent after every successful page, once the data is bound.
                sendMsg(msgHandler, 4099);
            } else {
                // Failures on page 1, including malformed JSON, send 4097. Failures on later pages
                // send nothing beyond the initial 4096.
                if (pageNum == 1) {
                    sendMsg(msgHandler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                sendMsg(msgHandler, 4097);
            }
        }
    }
}
