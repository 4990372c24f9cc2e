/*
 * Lists the people in an order detail, one row each, with "nickname（class）" and a time formatted
 * by Util.strToDate. handleHttpResult checks the reply code and reads the "body" array into
 * StudentInfoBean objects with its own parseItems. It then sends page 1 to bindData and later
 * pages to appendData, and reports progress through the same Handler codes as the other paged
 * adapters.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.jf.CommonAdapter2;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PressOrderDetailAdapter extends CommonAdapter2<StudentInfoBean> {


    public PressOrderDetailAdapter(Context context, List<StudentInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, StudentInfoBean item) {

        TextView tv_head_0 = (TextView) helper.getView(R.id.tv_head_0);

        TextView tv_head_1 = (TextView) helper.getView(R.id.tv_head_1);

        // The string is built by concatenation, so a null nickname or class name appears as the
        // text "null". Beans built by parseItems hold "" for missing keys, because optString
        // returns "" for them.
        tv_head_0.setText(item.getNickname() + "（" + item.getClassname() + "）");
        String time = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm");
        tv_head_1.setText(time);
    }

    @Override
    public void onItemClick(int rId, StudentInfoBean data, int position) {

    }

	/**
	 * Unlike the parser in PraiseAdapter, this one takes no class argument and calls the private
	 * parseItems below. Reply codes 4096, 4097, 4098 and 4099 follow the same order and
	 * conditions.
	 */
	public void handleHttpResult(@NonNull JSONObject response, int pageNum,
			@NonNull Handler httpHandler) {

		List<StudentInfoBean> rows;
		JSONArray ja = null;
		httpHandler.sendEmptyMessage(4096);
		try {
			if ("0".equals(response.getString("code"))) {
				// An absent or empty "body" array is treated as an empty page rather than an
				// error.
				if (response.has("body")
						&& response.getJSONArray("body").length() >= 1) {// 数据返回在"body"里面
					ja = response.getJSONArray("body");
					rows = parseItems(ja);
				} else {
					rows = new ArrayList<StudentInfoBean>();
				}
				if (pageNum == 1) {
					bindData(rows);
				} else {
					appendData(rows);
					if (rows.size() == 0) {
						httpHandler
								.sendEmptyMessage(4098);
					}
				}
				httpHandler.sendEmptyMessage(4099);
			} else {
				if (pageNum == 1) {
					httpHandler
							.sendEmptyMessage(4097);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (pageNum == 1) {
				httpHandler.sendEmptyMessage(4097);
			}
		}

	}

    /**
     * Every field is read with optString, so missing keys become "". If an element is not a JSON
     * object, getJSONObject throws. The loop then stops and returns only the beans built before
     * that element.
     */
    private List<StudentInfoBean> parseItems(JSONArray ja) {
        List<StudentInfoBean> list = new ArrayList<StudentInfoBean>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject object = ja.getJSONObject(i);
                StudentInfoBean bean = new StudentInfoBean();
                bean.setTid(object.optString("id"));
                bean.setNickname(object.optString("nickname"));// 名称
                bean.setPhotourl(object.optString("photourl"));// 头像地址
                // The class name is read from the key "className" in mixed case, while the other
                // keys are all lower case.
                bean.setClassname(object.optString("className"));// 班级名称
                bean.setOpertime(object.optString("opertime"));// 报名时间

                list.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
