/*
 * Draws one horizontal bar per course showing how full it is. Enrollment divided by capacity sets
 * both the bar width and a one-decimal percentage label. Bar width is scaled against half the
 * screen width, captured once in the constructor from Util.screenWidth. Rows are recycled through
 * the inner ViewHolder kept in each view's tag.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.teltaria.mxteacher.gardener.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CourseStatisticsBarAdapter extends BaseAdapter {
	private Context context;
	private List<CourseBean> data = new ArrayList<CourseBean>();
	private String TAG = CourseStatisticsBarAdapter.class.getSimpleName();
	/**
	 * Bar width in pixels for a course whose enrollment equals its capacity.
	 */
	private int width = 0;

	public CourseStatisticsBarAdapter(Context context,List<CourseBean> data) {
		this.context = context;
		this.data = data;
		width = Util.screenWidth / 2;
	}

	@Override
	public int getCount()  {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) { 
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_statistics_bar, null);
			holder.tv_course_name = (TextView)convertView.findViewById(R.id.tv_course_name);
			holder.tv_course_bar = (TextView)convertView.findViewById(R.id.tv_course_bar);
			holder.tv_course_value = (TextView) convertView.findViewById(R.id.tv_course_value);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CourseBean bean = data.get(position);
		holder.tv_course_name.setText(bean.getName() == null ? "" : bean.getName());
		
		int num = 0;
		int maxNum = 0;
		// A non-numeric num or maxnum counts as 0. With maxNum 0, the row falls to the 1-pixel bar
		// and "0%".
		if (Util.isNumberString(bean.getNum())) {
			num = Integer.parseInt(bean.getNum());
		}
		
		if (Util.isNumberString(bean.getMaxnum())) {
			maxNum = Integer.parseInt(bean.getMaxnum());
		}
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_course_bar.getLayoutParams();
		String value = "0%";
		if (maxNum > 0) {
			// Example: num 15 and maxNum 40 give 37.5, shown as "37.5%". Under the pattern "#.0",
			// a value below 1 such as 0.5 shows as ".5%".
			float v = ((float)num/(float)maxNum)*100;
			DecimalFormat format = new DecimalFormat("#.0");//格式化数字,保留一位小数
			float newValue = Math.abs(v);//去掉负号
			// Zero is caught before formatting, because "#.0" would render it as ".0%".
			if (newValue == 0) {//值为0时直接显示0%
				value = "0%";
			} else {
				value = format.format(newValue) +"%";
			}
			
			// Uses integer arithmetic. With width 540, num 15 and maxNum 40, 540*15 is 8100, and
			// 8100/40 truncates to 202 pixels. Multiplying first keeps the precision that
			// num/maxNum alone would lose to truncation.
			params.width = (width * num/ maxNum);
		} else {
			// Without a usable capacity the bar keeps a 1-pixel width.
			params.width = 1;
		}
		holder.tv_course_bar.setLayoutParams(params);
		holder.tv_course_value.setText(value);
		
		return convertView;
	} 
	
	class ViewHolder{
		TextView tv_course_name;
		TextView tv_course_bar;
		TextView tv_course_value;
	}
	
	
}
