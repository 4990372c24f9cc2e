/*
 * Shows a grid of named entries and parses the paged server reply that fills it. convert
 * highlights an entry whose flag is "0" by selecting its container and using white text, and uses
 * grey text otherwise. handleHttpResult parses each page, replaces or appends the rows, and keeps
 * a count of entries flagged "0". isBookMeal then scans the loaded rows for the id held by
 * LemiApp.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.BookMealBean;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMealAdapter extends CommonAdapter<BookMealBean> {
	private int signCount = 0;
	private int width = 0;
	public BookMealAdapter(Context context, List<BookMealBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		width = (Util.screenWidth - ((int) (Util.screenDip / 160 * 15 + 0.5f) * 4)) / 3;
	}

	@Override
	public void convert(ViewHolder helper, BookMealBean item) {
		LinearLayout ll_item = helper.getView(R.id.ll_item);
		TextView tv_sign_txt = helper.getView(R.id.tv_sign_txt);
		TextView tv_sign_time = helper.getView(R.id.tv_sign_time);
		
		tv_sign_txt.setText(item.getName());
		// The time label is hidden for every entry, but its colour is still set below.
		tv_sign_time.setVisibility(View.GONE);
		if("0".equals(item.getFlag())){
			ll_item.setSelected(true);
			tv_sign_txt.setTextColor(Color.parseColor("#ffffff"));
			tv_sign_time.setTextColor(Color.parseColor("#ffffff"));
		}else{
			ll_item.setSelected(false);
			tv_sign_txt.setTextColor(Color.parseColor("#666666"));
			tv_sign_time.setTextColor(Color.parseColor("#666666"));
		}
		
	}

	@Override
	public void onItemClick(int rId, BookMealBean data, int position) {
	}
	
	@Override
	public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<BookMealBean> clazz,
			Handler httpHandler) {
		// 4096 is sent before parsing. After a successful parse 4099 follows, 4098 marks an empty
		// later page, and 4097 marks a failed first page.
		sendMsg(httpHandler, 4096);
		try {
			if ("0".equals(response.getString("code"))) {
				List<BookMealBean> rows;
				if (response.has("body") && response.getJSONArray("body").length() >= 1) {
					JSONArray ja = response.getJSONArray("body");
					rows = parseItems(ja, clazz);
					// signCount is recomputed only from the rows of a non-empty page, so it
					// reflects that page alone. An empty body leaves the previous value, and a
					// code other than "0" resets it to 0.
					signCount = getSignCount(rows);
				} else {
					rows = new ArrayList<>();
				}
				// Page 1 replaces the list; later pages append to it.
				if (pageNum == 1) {
					bindData(rows);
				} else {
					appendData(rows);
					if (rows.size() == 0) {
						sendMsg(httpHandler, 4098);
					}
				}
				sendMsg(httpHandler, 4099);
			} else {
				signCount = 0;
				if (pageNum == 1) {
					sendMsg(httpHandler, 4097);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (pageNum == 1) {
				sendMsg(httpHandler, 4097);
			}
		}
	}
	
	private int getSignCount(List<BookMealBean> rows){
		int count = 0;
		for(BookMealBean bean : rows){
			if("0".equals(bean.getFlag())){
				count++;
			}
		}
		return count;
	}
	public int getSignCount(){
		return signCount;
	}
	
	public boolean isBookMeal(){
		boolean isBook = false;
		List<BookMealBean> bookMealDatas = getDatas();
		if(bookMealDatas != null){
			String uid = LemiApp.getInstance().getCid();
			for(BookMealBean bean : getDatas()){
				// Returns true when any loaded row has a mobile equal to LemiApp's cid and flag
				// "0"; the loop stops at the first match.
				if(uid.equals(bean.getMobile()) && "0".equals(bean.getFlag())){
					isBook = true;
					break;
				}
			}
		}
		return isBook;
	}
}
