/*
 * Binds rows of a list that has two modes, chosen by the type field. With no type, each row reads
 * "<name>  觉得很赞", with the name and the rest in different colours, and the content line is hidden.
 * With a type, the content line shows and the name is plain text.
 */
package com.norneren.more.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.more.bean.PraiseMeBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class AtMeAdapter extends CommonAdapter<PraiseMeBean> {
	//类型
	private String type;
	public AtMeAdapter(Context context, List<PraiseMeBean> mDatas,int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	
	@Override
	public void convert(ViewHolder helper, PraiseMeBean item) {
		String time = Util.strToDate(0, item.getOperTime(), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_opertime, time);
		helper.setRoundedImageByUrl(R.id.iv_myphoto, item.getIcon());
		
		// A files string of 10 characters or fewer counts as no image, and the view is hidden.
		if (item.getFiles() != null && item.getFiles().length() > 10) {
			helper.setVisibility(R.id.tv_show_icon, true);
			
			helper.setImageByParam(R.id.tv_show_icon, item.getFiles(), 2, R.drawable.img_loading_bg);
		} else {
			helper.setGone(R.id.tv_show_icon, false);
		}
		if (!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(item.getContent())) {
			helper.setVisibility(R.id.tv_content, true);
			helper.setText(R.id.tv_content, item.getContent());
		} else {
			helper.setGone(R.id.tv_content, false);
		}
		if (TextUtils.isEmpty(type)) {
			String showData = item.getUserName() + "  觉得很赞";
	        SpannableStringBuilder builder = new SpannableStringBuilder(showData);
	        ForegroundColorSpan name = new ForegroundColorSpan(Color.parseColor("#ff5454"));
	        // The first span covers the name and the second covers the rest. For the name "ABC",
	        // showData is "ABC  觉得很赞", with 0–3 in #ff5454 and 3 to the end in #666666.
	        builder.setSpan(name, 0, item.getUserName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	        ForegroundColorSpan look = new ForegroundColorSpan(Color.parseColor("#666666"));
	        builder.setSpan(look, item.getUserName().length(), showData.length(),  Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView) helper.getView(R.id.tv_opername)).setText(builder, TextView.BufferType.SPANNABLE);
		} else {
			helper.setText(R.id.tv_opername, item.getUserName());
		}
	}
	
	@Override
	public void onItemClick(int rId, PraiseMeBean data, int position) {}

	public void setType(String type) {
		this.type = type;
	}
	
}
