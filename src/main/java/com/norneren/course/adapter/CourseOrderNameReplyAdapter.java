/*
 * Binds CourseReplyBean rows for replies on course attendance and turns pages of server JSON into
 * those rows. convert shows the quoted reply block only when both the replied-to name and content
 * are present, and uses a default avatar for short icon strings. It shows a quarter-screen-high
 * attached image when a URL exists. Tapping opens the image pager with the URLs from
 * getImageUrlList, and handleHttpResult also records the total reply count that getReplyTotalCount
 * returns.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter2;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseReplyBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程考勤考核回复适配器
 * 
 */
public class CourseOrderNameReplyAdapter extends CommonAdapter2<CourseReplyBean> {

	/**
	 * Starts at "0" and is overwritten only by a code "0" response that carries replytotal; it
	 * keeps the last value across pages.
	 */
	public String replyTotalCount = "0";

	public CourseOrderNameReplyAdapter(Context context, List<CourseReplyBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, CourseReplyBean item) {

		helper.setGone(R.id.location_tv, false);

		if (!TextUtils.isEmpty(item.getReplyContent()) && !TextUtils.isEmpty(item.getReplyName())) {

			helper.setVisibility(R.id.show_r_reply_linear, true);
			helper.setText(R.id.show_r_reply_name_tv, item.getReplyName());
			helper.setText(R.id.show_r_reply_name_value, item.getReplyContent());
		}else{
			helper.setGone(R.id.show_r_reply_linear, false);
		}
		// Icon strings of 10 characters or fewer are treated as absent and get the default photo.
		if(item.getOperIcon() != null && item.getOperIcon().length() > 10){
			helper.setImageByParam(R.id.reply_photo_im, item.getOperIcon(), 1, R.drawable.my_default_photo2);
		}else{
			helper.setImageResource(R.id.reply_photo_im, R.drawable.my_default_photo2);
		}
		helper.setText(R.id.reply_name_tv, item.getOperName());
		helper.setText(R.id.tv_content, item.getContent());
		helper.setText(R.id.show_time_tv, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));

		// The image height is a quarter of Util.screenHight and is reset on every bind, whether or
		// not an image is shown.
		helper.getView(R.id.show_reply_image).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.screenHight / 4));
		String url  = item.getUrl() ;
		if(!TextUtils.isEmpty(url)){
			helper.setVisibility(R.id.show_reply_image, true);
			helper.setImageByUrl2(R.id.show_reply_image, url);
		}else {
			helper.setGone(R.id.show_reply_image, false);
		}

		helper.setViewClickable(R.id.show_reply_image);
	}

	@Override
	public void onItemClick(int rId, CourseReplyBean data, int position) {

		// Nothing opens when getImageUrlList returns null; otherwise the pager starts at the first
		// URL.
		if(getImageUrlList(data) != null){
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", getImageUrlList(data));
			intent.putExtra("image_index", 0);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 转换图片img到路径
	 */
	private ArrayList<String> getImageUrlList(CourseReplyBean item){
		// Returns null for a null URL or one of 5 characters or fewer; otherwise it splits on ";"
		// and drops literal "null" parts, e.g. "a.jpg;null;b.jpg" gives [a.jpg, b.jpg].
		String imagePaths = item.getUrl();
		ArrayList<String> imagePathsList=null;
		if(imagePaths!=null&&imagePaths.length()>5){
			imagePathsList = new ArrayList<String>();
			String[] imagePathArray = imagePaths.split(";");
			for (String string : imagePathArray) {
				if(!string.equals("null")){
					imagePathsList.add(string);
				}
			}
		}
		return imagePathsList;
	}

	public String getReplyTotalCount(){
		return replyTotalCount ;
	}

	@Override
	public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<CourseReplyBean> cclass, @NonNull Handler httpHandler) {
		// Sends 4096 first on every call. Codes "0" and "1030" count as success: page 1 replaces
		// the rows, later pages append, and an empty later page sends 4098. On page 1, a failing
		// code or a JSONException shows a toast instead.
		httpHandler.sendEmptyMessage(4096);
		try {
			if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
				// A "1030" response leaves the stored total unchanged.
				if (!"1030".equals(response.getString("code")) && response.has("replytotal")) {
					replyTotalCount = response.getString("replytotal");
				}
				List<CourseReplyBean> rows;
				if (response.has("body") && response.getJSONArray("body").length() >= 1) {
					JSONArray ja = response.getJSONArray("body");
					rows = parseItems(ja, cclass);
				} else {
					rows = new ArrayList<>();
				}
				if (pageNum == 1) {
					bindData(rows);
				} else {
					appendData(rows);
					if (rows.size() == 0) {
						httpHandler.sendEmptyMessage(4098);
					}
				}
			} else {
				if (pageNum == 1) {
					Util.toast(mContext.getString(R.string.load_data_failed));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (pageNum == 1) {
				Util.toast(mContext.getString(R.string.load_data_failed));
			}
		}
	}
}
