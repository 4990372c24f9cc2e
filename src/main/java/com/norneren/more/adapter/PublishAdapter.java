/*
 * Binds activity rows from maps and routes clicks. The "logo" field is split into image URLs by
 * setImage, which feeds both the row thumbnail and the image pager. Clicks on sign-up, reply and
 * praise go to mCallBack with codes 1, 2 and 3 plus the row position.
 */
package com.norneren.more.adapter;

import android.content.Context;
import android.content.Intent;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishAdapter extends CommonAdapter<HashMap<String, String>> {

	private String TAG = PublishAdapter.class.getSimpleName();

	public PublishAdapter(Context context, List<HashMap<String, String>> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		String time = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_more_publish_time, time+mContext.getString(R.string.publish_this_activity));
		helper.setText(R.id.tv_publish_name, item.get("name"));
		// These four views are registered for clicks so that onItemClick receives their ids.
		helper.setViewClickable(R.id.iv_more_publish_logo);
		helper.setViewClickable(R.id.tv_more_singup);
		helper.setViewClickable(R.id.tv_more_reply);
		helper.setViewClickable(R.id.tv_more_parise);

		helper.setText(R.id.tv_more_singup, item.get("reality_num"));
		helper.setText(R.id.tv_more_reply, item.get("replytotal"));
		helper.setText(R.id.tv_more_parise, item.get("praisecount"));
		ArrayList<String> path = setImage(item);
		// Only the first URL becomes the thumbnail; a null or empty list shows the loading
		// placeholder.
		if (path!= null&& path.size() != 0) {
			LogUtil.d(TAG, path.get(0));
			
			helper.setImageByParam(R.id.iv_more_publish_logo, path.get(0), 2,R.drawable.img_loading_bg);
		} else {
			helper.setImageResource(R.id.iv_more_publish_logo, R.drawable.img_loading_bg);
		}
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
		switch (rId) {
		case R.id.tv_more_singup://报名 
			if (mCallBack != null) {
				mCallBack.refresh(1, position);
			}
			break;
		case R.id.iv_more_publish_logo://图片列表
			// setImage runs again here to build the list handed to the pager, which opens at index
			// 0.
			if (setImage(data) != null) {
				Intent intent1 = new Intent(mContext, ImagePagerActivity.class);
				intent1.putExtra("image_urls", (ArrayList)setImage(data));
				intent1.putExtra("image_index", 0);
				mContext.startActivity(intent1);
			}
			break;
		case R.id.tv_more_reply://评论
			if (mCallBack != null) {
				mCallBack.refresh(2, position);
			}
			break;
		case R.id.tv_more_parise://赞
			if (mCallBack != null) {
				mCallBack.refresh(3, position);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Splits "logo" on ";" and drops literal "null" entries, e.g. "a.jpg;null;b.jpg" gives [a.jpg,
	 * b.jpg]. A value of 5 characters or fewer, or a missing key, returns null.
	 */
	private ArrayList<String> setImage(HashMap<String, String> item) {
		String path = item.get("logo");
		ArrayList<String> paths = null;
		
		//设置图片
		if (path != null && path.length() > 5) {
			paths = new ArrayList<String>();
			
			String[] newPaths = path.split(";");
			for (String newPath : newPaths) {
				if (!newPath.equals("null")) {
					paths.add(newPath);
				}
			}
		}
		return paths;
	}
}
