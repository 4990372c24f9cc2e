/*
 * Lists students for a sign-in: those in the response's body array first, then those in its noSign
 * array. handleHttpResult parses a JSON reply and records how many students came from body. It
 * replaces the list on page 1 or appends on later pages, and sends message codes to the given
 * Handler along the way. getSignCount returns that count. It is reset to 0 when the code is not
 * "0", but is not reset when parsing throws.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 说明：签到学员列表适配器
 * 
 */
public class PracticalStudentAdapter extends CommonAdapter<StudentBean> {

	/**
	 * Within the rows of the latest reply, the first signCount entries came from the body array.
	 */
	private int signCount = 0;

	public PracticalStudentAdapter(Context context, List<StudentBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, StudentBean item) {
		LinearLayout ll_item = (LinearLayout) helper.getView(R.id.ll_item);
		TextView tv_sign_txt = (TextView) helper.getView(R.id.tv_sign_txt);
		TextView tv_sign_time = (TextView) helper.getView(R.id.tv_sign_time);

		tv_sign_txt.setText(item.getName());
		tv_sign_time.setVisibility(View.GONE);
		// Every row is drawn unselected in gray #666666, so signed and unsigned students look
		// alike here.
		ll_item.setSelected(false);
		tv_sign_txt.setTextColor(Color.parseColor("#666666"));
		tv_sign_time.setTextColor(Color.parseColor("#666666"));
	}

	@Override
	public void onItemClick(int rId, StudentBean data, int position) {
	}

	@Override
	public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<StudentBean> clazz, Handler httpHandler) {
		// Code 4096 is sent before any parsing, whatever the outcome.
		sendMsg(httpHandler, 4096);
		try {
			if ("0".equals(response.getString("code"))) {
				List<StudentBean> rows;
				// A missing or empty body array gives an empty list and a count of 0 rather than
				// an error.
				if (response.has("body")&& response.getJSONArray("body").length() >= 1) {
					JSONArray ja = response.getJSONArray("body");//签到学员
					rows = parseItems(ja, clazz);
					signCount = rows.size();
				} else {
					rows = new ArrayList<>();
					signCount = 0;
				}

				// 未签到学员排在签到学员之后
				if (response.has("noSign")&& response.getJSONArray("noSign").length() >= 1) {
					JSONArray ja = response.getJSONArray("noSign");
					List<StudentBean> noSignList = parseItems(ja, clazz);
					rows.addAll(noSignList);
				}

				// Page 1 replaces the data and later pages append. For example, page 2 with 3 body
				// and 2 noSign entries appends 5 rows and sets signCount to 3, while an empty
				// later page also sends 4098.
				if (pageNum == 1) {
					bindData(rows);
				} else {
					appendData(rows);
					if (rows.size() == 0) {
						sendMsg(httpHandler, 4098);
					}
				}

				// Code 4099 follows every reply with code "0" that parses, after the data has
				// changed.
				sendMsg(httpHandler, 4099);
			} else {
				// When the code is not "0", only page 1 reports 4097; later pages send nothing
				// more.
				signCount = 0;
				if (pageNum == 1) {
					sendMsg(httpHandler, 4097);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure also reports 4097 only on page 1, the same as the error-code path.
			if (pageNum == 1) {
				sendMsg(httpHandler, 4097);
			}
		}
	}

	public int getSignCount() {
		return signCount;
	}
}
