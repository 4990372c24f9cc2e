/*
 * Binds device records to list rows and loads pages of them from JSON responses. Each row shows
 * the name, lock state, id, remark, update time with an optional version, and exam mode, plus a
 * screenshot image and time only when they are present. The role string read in the constructor
 * decides whether the bottom action bar is hidden. Taps on the action views and the screenshot
 * reach onItemClick, which passes the view id and position to mCallBack. handleHttpResult accepts
 * codes "0" and "1033", turns the body into beans, and sends page 1 to bindData and later pages to
 * appendData.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.DeviceManagerBean;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassbrandDeviceListAdapter extends CommonAdapter<DeviceManagerBean> {

    /**
     * Role string from LemiApp's getMy(), read once in the constructor, so every row uses that
     * value for this adapter's lifetime.
     */
    private String roles = "";

    public ClassbrandDeviceListAdapter(Context context, List<DeviceManagerBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        roles = LemiApp.getInstance().getMy().getRoles();
    }

    @Override
    public void convert(ViewHolder helper, DeviceManagerBean item) {

    }

    @Override
    public void convert(ViewHolder helper, DeviceManagerBean item, int position) {
        //品牌名称
        helper.setText(R.id.tv_brand_name, item.getName());
        //状态
        TextView tv_brand_state = (TextView) helper.getView(R.id.tv_brand_state);
        // Only the exact string "0" shows the blue normal label; null or any other value falls
        // into the red locked branch.
        if ("0".equals(item.getDeviceLock())) {
            tv_brand_state.setText("正常");
            tv_brand_state.setTextColor(Color.parseColor("#419bf9"));
        } else {
            tv_brand_state.setText("锁定");
            tv_brand_state.setTextColor(Color.parseColor("#ff5454"));
        }
        //品牌ID
        helper.setText(R.id.tv_brand_id, "编号：" + (item.getDeviceid() == null ? "" : item.getDeviceid()));
        //备注
        helper.setText(R.id.tv_brand_remark, "备注：" + (item.getRemark() == null ? "" : item.getRemark()));

        //更新时间
        String time = Util.strToDate(0, item.getNewest(), "yyyy-MM-dd HH:mm:ss", true);
        time = "更新时间：" + time;

        // The version is appended only when it is non-empty; for example, version "3.1" adds "
        // 版本：3.1" after the update-time text.
        if (!TextUtils.isEmpty(item.getVersion())) {
            time += "  版本：" + item.getVersion();
        }
        helper.setText(R.id.tv_brand_time, time);

        // 底部操作栏按角色显示
        if ("1".equals(roles) || "12".equals(roles)) {
            helper.setGone(R.id.ly_bottom_layout, true);
        } else {
            helper.setGone(R.id.ly_bottom_layout, false);
        }

        TextView tv_brand_mode = (TextView) helper.getView(R.id.tv_brand_mode);
        // Only "1" shows exam mode as on; null or any other value shows it as off.
        if ("1".equals(item.getExamMode())) {
            tv_brand_mode.setText("开启");
        } else {
            tv_brand_mode.setText("关闭");
        }

        // These three action views are marked clickable on every bind, so their taps can come back
        // through onItemClick with their own view id.
        helper.setViewClickable(R.id.tv_screen);
        helper.setViewClickable(R.id.tv_update);
        helper.setViewClickable(R.id.tv_delete);

        TextView tv_screen_time = (TextView) helper.getView(R.id.tv_screen_time);

        // The screenshot time is shown only when it is non-empty and, unlike the update time, is
        // formatted without seconds. The time variable is reused here after the update text has
        // already been set.
        if (!TextUtils.isEmpty(item.getScreentime())) {
            tv_screen_time.setVisibility(View.VISIBLE);
            time = Util.strToDate(0, item.getScreentime(), "yyyy-MM-dd HH:mm", true);
            tv_screen_time.setText("截图时间：" + time);
        } else {
            tv_screen_time.setVisibility(View.GONE);
        }

        ImageView iv_screen_shot = (ImageView) helper.getView(R.id.iv_screen_shot);
        String url = item.getScreenshot();

        // The image is loaded and made clickable only for a non-empty URL; otherwise the view is
        // hidden, so a recycled row does not show another device's screenshot.
        if (!TextUtils.isEmpty(url)) {
            iv_screen_shot.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, iv_screen_shot, Util.getListviewDisplayImageOptions());
            helper.setViewClickable(R.id.iv_screen_shot);
        } else {
            iv_screen_shot.setVisibility(View.GONE);
        }
    }

    /**
     * Every click is forwarded with its view id, so the callback must tell screenshot, update and
     * delete apart by rId. Nothing happens when no callback is set.
     */
    @Override
    public void onItemClick(int rId, DeviceManagerBean data, int position) {
        if (mCallBack != null) {
            mCallBack.refresh(rId, position);
        }
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<DeviceManagerBean> clazz, Handler httpHandler) {
        // 0x1000 is sent before parsing, so the handler gets it on success, on error codes and on
        // JSON failures alike.
        httpHandler.sendEmptyMessage(0x1000);
        try {
            // Codes "0" and "1033" both count as success. A missing "code" key makes getString
            // throw, which lands in the catch below.
            if ("0".equals(response.getString("code")) || "1033".equals(response.getString("code"))) {
                List<DeviceManagerBean> rows;
                if (!"1033".equals(response.getString("code"))) {

                }
                // A missing or empty body yields an empty list, so page 1 still goes through
                // bindData, with no rows.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                // Page 1 goes to bindData and later pages to appendData; an empty later page also
                // sends 0x1002 to the handler.
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(0x1002);
                    }
                }
            } else {
                // Failures show a toast only for page 1; errors while loading later pages are
                // silent.
                if (pageNum == 1) {
                    Util.toast(mContext.getString(R.string.error_network_wrong));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                Util.toast(mContext.getString(R.string.error_network_wrong));
            }
        }
    }
}
