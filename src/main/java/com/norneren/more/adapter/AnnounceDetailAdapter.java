/*
 * Binds reply rows and loads them page by page. For each row, getIntentData picks between two
 * field sets for the avatar and name. handleHttpResult first tells the handler to stop refreshing,
 * then parses the "body" array and either replaces or extends the list according to the page
 * number. Clicking a row image opens a pager on that one image.
 */
package com.norneren.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter2;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.more.bean.PublishReplyBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceDetailAdapter extends CommonAdapter2<PublishReplyBean> {

	public AnnounceDetailAdapter(Context context, List<PublishReplyBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	
	/**
	 * Left empty; the three-argument overload below does the binding.
	 */
	@Override
	public void convert(ViewHolder helper, PublishReplyBean item) {}
	
	@Override
	public void convert(ViewHolder helper, PublishReplyBean item, int postion) {
		// With no intent data the row uses photourl and username; otherwise it uses icon and
		// opername. In both cases an empty URL falls back to the default photo resource.
		if (TextUtils.isEmpty(getIntentData())) {
			if (!TextUtils.isEmpty(item.getPhotourl())) {
				helper.setImageByParam(R.id.iv_head_icon, Util.getSmallPath(item.getPhotourl(),"@300w_300h_0e_100sh.jpg"), 0,R.drawable.my_default_photo);
			} else {
				helper.setImageResource(R.id.iv_head_icon, R.drawable.my_default_photo);
			}
			helper.setText(R.id.tv_username, item.getUsername());
		}else {
			if (!TextUtils.isEmpty(item.getIcon())) {
				helper.setImageByParam(R.id.iv_head_icon, Util.getSmallPath(item.getIcon(),"@300w_300h_0e_100sh.jpg"), 0,R.drawable.my_default_photo);
			} else {
				helper.setImageResource(R.id.iv_head_icon, R.drawable.my_default_photo);
			}
			helper.setText(R.id.tv_username, item.getOpername());
		}
		helper.setText(R.id.tv_content, item.getContent());
		helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
		
		// The attached image is shown only when the reply has a URL, and it is requested with the
		// wide size suffix.
		if (!TextUtils.isEmpty(item.getUrl())) {
			helper.setVisibility(R.id.iv_image, true);
			helper.setImageByUrl2(R.id.iv_image, Util.getSmallPath(item.getUrl(),"@900w_506h_0e_100sh.jpg"));
		} else {
			helper.setGone(R.id.iv_image, false);
		}
		
		helper.setViewClickable(R.id.iv_image);
	}

	@Override
	public void onItemClick(int rId, PublishReplyBean data, int position) {
		switch (rId) {
		case R.id.iv_image://图片浏览
			// The pager gets a one-element list holding this reply's URL, starting at index 0.
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			List<String> urls = new ArrayList<String>();
			urls.add(data.getUrl());
			intent.putExtra("image_urls", (ArrayList)urls);
			intent.putExtra("image_index", 0);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleHttpResult(@NonNull JSONObject response,int pageNum, Class<PublishReplyBean> clazz,@NonNull Handler httpHandler) {
		// 4096: stop refreshing
		httpHandler.sendEmptyMessage(4096);
		try {
			// Codes "0" and "1033" are both handled as success; any other code only raises a
			// toast, and only on the first page.
			if ("0".equals(response.getString("code")) || "1033".equals(response.getString("code"))) {
				if ("1033".equals(response.getString("code"))) {
				}
	            List<PublishReplyBean> rows = null;
	            // A missing or empty "body" becomes an empty list instead of null, so bindData and
	            // appendData always receive a list.
	            if (response.has("body") && response.getJSONArray("body").length() >= 1) {
	            	JSONArray ja = response.getJSONArray("body");
	            	rows = parseItems(ja, clazz);
	            } else {
	            	rows = new ArrayList<PublishReplyBean>();
	            }
	            // Page 1 replaces the whole list; later pages are appended, and an empty later
	            // page marks the end of paging.
	            if (pageNum == 1) {
	            	bindData(rows);
	            } else {
	            	appendData(rows);
	            	if (rows.size() == 0) {
	            		// 4098: no more pages to load
	            		httpHandler.sendEmptyMessage(4098);
					}
	            }

			} else if (pageNum == 1) {
				Util.toast(mContext.getString(R.string.error_network_wrong));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error such as a missing "code" key also raises a toast only on page 1;
			// failures on later pages are silent.
			if (pageNum == 1) {
				Util.toast(mContext.getString(R.string.error_network_wrong));
			}
		}
	}
}
