/*
 * Binds sick-leave records to list rows, turning coded fields into Chinese labels: sex "0" shows 男
 * and any other value 女, heal "1" shows 是 and any other value 否, an empty symptom text shows 其它,
 * and the disease name line is shown only when that name is non-empty.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.SickBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SickAttentionAdapter extends CommonAdapter<SickBean>{
	

	public SickAttentionAdapter(Context context, List<SickBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, SickBean item) {
		helper.setText(R.id.tv_stu_name, item.getStuname());
		if(item.getSex().equals("0")){
			helper.setText(R.id.tv_stu_sex,"男");
		}else{
			helper.setText(R.id.tv_stu_sex,"女");
		}
		helper.setText(R.id.tv_stu_class, item.getClassname());
		helper.setText(R.id.tv_sick_time, "请假时间："+item.getStarttime());
		if(item.getOpercontent().equals("")){
			helper.setText(R.id.tv_sick_content, "症状内容："+"其它");
		}else{
			helper.setText(R.id.tv_sick_content, "症状内容："+item.getOpercontent());
		}
		if(item.getHeal().equals("1")){
			helper.setText(R.id.tv_visited, "是否就诊："+"是");
		}else{
			helper.setText(R.id.tv_visited, "是否就诊："+"否");
		}
		// TextUtils.isEmpty covers both null and "", so a missing disease name hides the line
		// rather than printing an empty label.
		if(TextUtils.isEmpty(item.getDiseasename())){
			helper.setGone(R.id.tv_sick_name,false);
		}else{
			helper.setGone(R.id.tv_sick_name,true);
			helper.setText(R.id.tv_sick_name, "疾病名称："+item.getDiseasename());
		}
		// e.g. days of 3 shows 缺课天数：3天.
		helper.setText(R.id.tv_days, "缺课天数："+item.getDays()+"天");
	}

	@Override
	public void onItemClick(int rId, SickBean data, int position) {

	}
}
