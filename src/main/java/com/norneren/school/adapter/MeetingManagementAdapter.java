/*
 * Shows meeting notices as list rows with department, publish time and publisher, and turns paged
 * JSON responses into the adapter's data. convert trims ".0" from the operation time before
 * formatting it. handleHttpResult reads the "code" and "body" fields, replaces the data on page 1
 * and appends it on later pages. It reports each stage to the given Handler with numeric messages.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.MeetingInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingManagementAdapter  extends CommonAdapter<MeetingInfoBean>{
    private String TAG = MeetingManagementAdapter.class.getSimpleName();

    public MeetingManagementAdapter(Context context, List<MeetingInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, MeetingInfoBean item) {
        helper.setText(R.id.tv_department, item.getDepartment());

        String operTime = item.getOpertime();
        // replace drops every ".0" in the string, so a value like "12:30:00.0" loses its
        // fractional suffix before parsing.
        if(operTime != null && operTime.contains(".0")){
            operTime = operTime.replace(".0","");
        }
        String time = Util.strToDate(0, operTime, "yyyy-MM-dd HH:mm",true);
        helper.setText(R.id.tv_time, "发布时间：" + time);

        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        // The publisher line is hidden for a null or empty name and set visible otherwise, since a
        // recycled row may have been hidden.
        if (TextUtils.isEmpty(item.getName())) {
            tv_name.setVisibility(View.GONE);
        }else{
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText("发布人：" + item.getName());
        }
    }

    @Override
    public void onItemClick(int rId, MeetingInfoBean data, int position) {

    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<MeetingInfoBean> clazz, Handler httpHandler) {
        // Sent first, for every response, before any parsing.
        sendMsg(httpHandler, 4096);
        try {
            // Codes "0" and "1030" both count as success; a missing "code" throws JSONException
            // and takes the catch path.
            if("0".equals(response.getString("code")) ||
                    "1030".equals(response.getString("code"))){
                List<MeetingInfoBean> rows;
                // A missing or empty body gives an empty list rather than a failure.
                if (!response.has("body") ||
                        response.getJSONArray("body").length() < 1) {
                    rows = new ArrayList<>();
                } else {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                }
                // Page 1 replaces the whole list; a later page appends, and if it is empty message
                // 4098 is also sent.
                if (pageNum == 1) {
                    bindData(rows);
                } else{
                    appendData(rows);
                    if (rows.size() == 0)
                        sendMsg(httpHandler, 4098);
                }
                // Sent after every successful bind or append.
                sendMsg(httpHandler, 4099);
            } else {
                // A failure code or a parse error sends 4097 only for page 1; later pages send
                // nothing more after 4096.
                if (pageNum == 1)
                    sendMsg(httpHandler, 4097);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1)
                sendMsg(httpHandler, 4097);
        }
    }
}
