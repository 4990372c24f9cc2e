/*
 * Lists student notices with a plain adapter. getView reuses recycled rows through a view holder
 * kept in the tag, copies time, content, publisher and view count from the StudentNoticeBean at
 * that position, and colors a title marker by cycling red, blue and yellow on the position. The
 * list is held by reference, and each element must be a StudentNoticeBean.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norneren.school.bean.BaseEntity;
import com.norneren.school.bean.StudentNoticeBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SchoolStudentNoticeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared with the caller and read on every getCount and getView call.
	 */
	private List<BaseEntity> data;
	private int resourceId;

	public SchoolStudentNoticeAdapter(Context context, int resourceId, List<BaseEntity> data) {
		this.context = context;
		this.resourceId = resourceId;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A new row is inflated once and its children are cached; later calls reuse the cached
			// holder.
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.show_time_tv = (TextView) convertView.findViewById(R.id.show_time_tv);
			viewHolder.show_content_tv = (TextView) convertView.findViewById(R.id.show_content_tv);
			viewHolder.publish_name_tv = (TextView) convertView.findViewById(R.id.publish_name_tv);
			viewHolder.viewtotal_tv = (TextView) convertView.findViewById(R.id.viewtotal_tv);
			viewHolder.show_title_color_tv = (TextView) convertView.findViewById(R.id.show_title_color_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cast throws if the list holds any other BaseEntity subtype.
		StudentNoticeBean studentNoticeBean = (StudentNoticeBean) data.get(position);
		String time = studentNoticeBean.opertime;
		String content = studentNoticeBean.content;
		String operName = studentNoticeBean.opername;
		String viewtotal = studentNoticeBean.viewtotal;
		// Values are set directly, so a null field shows empty text rather than hiding the view.
		viewHolder.show_time_tv.setText(time);
		viewHolder.show_content_tv.setText(content);
		viewHolder.publish_name_tv.setText(operName);
		viewHolder.viewtotal_tv.setText(viewtotal);
		// position % 3 picks the marker color: 0 is red, 1 is blue and 2 is yellow. For example,
		// position 4 gives 1, so blue. Every remainder sets a color, so recycled rows never keep
		// an old one.
		int temp = position % 3;
		if (temp == 0) {
			viewHolder.show_title_color_tv.setBackgroundColor(context.getResources().getColor(R.color.home_red_color));
		} else if (temp == 1) {
			viewHolder.show_title_color_tv.setBackgroundColor(context.getResources().getColor(R.color.home_school_blue));
		} else if (temp == 2) {
			viewHolder.show_title_color_tv.setBackgroundColor(context.getResources().getColor(R.color.home_school_yellow));
		}		
		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation.
	 */
	static final class ViewHolder {
		TextView show_time_tv;
		TextView show_content_tv;
		TextView publish_name_tv;
		TextView viewtotal_tv;
		TextView show_title_color_tv;
		
	}
}
