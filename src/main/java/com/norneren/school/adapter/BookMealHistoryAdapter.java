/*
 * Renders meal-booking history rows as one summary line each and loads pages of them from JSON
 * responses. convert builds the text from the eat time, a weekday code, the name and a count.
 * handleHttpResult parses the "body" array, binds the rows for page 1 or appends them for later
 * pages, and sends numeric messages to the caller's Handler before and after that work.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.BookMealBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMealHistoryAdapter extends CommonAdapter<BookMealBean> {

    public BookMealHistoryAdapter(Context context, List<BookMealBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, BookMealBean item) {

        // Time and weekday only reach the screen when the name is empty; a named item has its
        // content replaced further down.
        String time = com.norneren.client.util.Util.strToDate(0, item.getEattime(), null, true);
        String teacher = TextUtils.isEmpty(item.getName()) ? "" : item.getName();
        String teacherText = TextUtils.isEmpty(item.getName()) ? "" : item.getName() + "老师";
        String weekStr = "";
        // Week codes "1" through "7" map to 星期一 through 星期日 (Monday to Sunday). Any other value,
        // including null, leaves weekStr empty, because equals is called on the literal.
        if ("1".equals(item.getWeek())) {
            weekStr = "星期一";
        } else if ("2".equals(item.getWeek()))
            weekStr = "星期二";
        else if ("3".equals(item.getWeek()))
            weekStr = "星期三";
        else if ("4".equals(item.getWeek()))
            weekStr = "星期四";
        else if ("5".equals(item.getWeek()))
            weekStr = "星期五";
        else if ("6".equals(item.getWeek()))
            weekStr = "星期六";
        else if ("7".equals(item.getWeek()))
            weekStr = "星期日";
        String number = "";
        if (!TextUtils.isEmpty(item.getNum())) {
            // The label depends on the name. With no name the count is shown as 预约人数 (people
            // booked), with a name as 预约次数 (times booked). An empty num adds nothing.
            number = teacher.length() == 0 ? "，预约人数：" + item.getNum() : "，预约次数：" + item.getNum();
        }
        String content = teacherText + "预约时间：" + time + " " + weekStr + number;
        // Example: an empty name, week "3" and num "5" give "预约时间：<time> 星期三，预约人数：5". A name with
        // num "2" gives name + "老师，预约次数：2", which drops the time and weekday.
        if (!TextUtils.isEmpty(teacher)) content = teacherText + number;
        helper.setText(R.id.tv_content, content);
    }

    @Override
    public void onItemClick(int vId, BookMealBean data, int position) {
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<BookMealBean> clazz, Handler httpHandler) {
        // Message 4096 is sent before any parsing, so the handler receives it whatever the
        // response holds.
        sendMsg(httpHandler, 4096);
        try {
            String resultCode = response.getString("code");
            if ("0".equals(resultCode)) {
                List<BookMealBean> rows;
                // A missing or empty "body" yields an empty list rather than an error. A "body"
                // that is not an array throws JSONException and ends in the catch below.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<BookMealBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    // Only later pages report an empty result with 4098; page 1 simply binds the
                    // empty list.
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else if (pageNum == 1) {
                // A non-"0" code sends 4097 only for the first page; a failing later page gets no
                // message beyond 4096.
                sendMsg(httpHandler, 4097);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing "code" also lands here, since getString throws for an absent key.
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }
}
