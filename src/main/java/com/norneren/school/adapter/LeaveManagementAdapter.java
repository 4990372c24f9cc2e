/*
 * Binds leave-request rows to a recycled list item, showing the student name, photo, leave type,
 * dates and reason, plus either agree/refuse buttons or a badge for a decided request. getView
 * inflates an item only when no recycled view is given, caches its child views in a ViewHolder,
 * and stamps the row position on both buttons every time a row is bound. Two shared
 * AgreeClickListener instances, built in the constructor with action types "1" and "2", read that
 * stamped position on click. They pass it, with their action type, to the callback set through
 * setListenerCallback. The callback can be set at any time, because it is read only when a click
 * happens.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.view.CircleImageView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.school.bean.BaseEntity;
import com.norneren.school.bean.LeaveManagementBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LeaveManagementAdapter extends BaseAdapter {

	private Context context;

	/**
	 * getView casts each entry to LeaveManagementBean, so every element must be of that type or
	 * binding throws ClassCastException.
	 */
	private List<BaseEntity> data;

	private int resourceId;
	private DisplayImageOptions options;
	/**
	 * One instance serves the agree button of every row; its action type is "1".
	 */
	private LeaveManagementAdapter.AgreeClickListener agreeClickListener;
	/**
	 * One instance serves the refuse button of every row; its action type is "2".
	 */
	private LeaveManagementAdapter.AgreeClickListener refuseClickListener;
	/**
	 * Stays null until setListenerCallback is called, and clicks made before then are dropped.
	 */
	private AgreeListenerCallback listenerCallback;

	public void setListenerCallback(LeaveManagementAdapter.AgreeListenerCallback listenerCallback) {
		this.listenerCallback = listenerCallback;
	}

	public LeaveManagementAdapter(Context context, List<BaseEntity> data, int resourceId) {
		this.context = context;
		this.data = data;
		this.resourceId = resourceId;
		options = Util.getDisplayImageOptions();
		// A single listener per action is enough because the row is identified by the clicked
		// view's tag, not by the listener.
		agreeClickListener = new AgreeClickListener("1");
		refuseClickListener = new AgreeClickListener("2");
	}

	@Override
	public int getCount() {
		LogUtil.i("data=" + data.size());
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of the row bean, so a position reported by the callback has to be
		// looked up in the list given to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertVeiw, ViewGroup parent) {
		// convertVeiw：复用View
		ViewHolder viewHolder = null;

		// Only a new view is inflated and wired; a recycled one already carries its holder in its
		// tag and its listeners on its buttons.
		if (convertVeiw == null) {
			convertVeiw = LayoutInflater.from(context).inflate(resourceId, null);

			viewHolder = new ViewHolder();

			viewHolder.show_circle_image = (CircleImageView) convertVeiw.findViewById(R.id.show_circle_image);
			viewHolder.show_name_tv = (TextView) convertVeiw.findViewById(R.id.tv_show_name);
			viewHolder.show_leave_type_tv = (TextView) convertVeiw.findViewById(R.id.show_leave_type_tv);
			viewHolder.show_leave_start_time_tv = (TextView) convertVeiw.findViewById(R.id.show_leave_start_time_tv);
			viewHolder.show_leave_end_time_tv = (TextView) convertVeiw.findViewById(R.id.show_leave_end_time_tv);
			viewHolder.show_content_tv = (TextView) convertVeiw.findViewById(R.id.show_content_tv);
			viewHolder.refuse_tv = (TextView) convertVeiw.findViewById(R.id.refuse_tv);
			viewHolder.agree_tv = (TextView) convertVeiw.findViewById(R.id.agree_tv);
			viewHolder.refuse_or_agree_click_linear = (LinearLayout) convertVeiw.findViewById(R.id.refuse_or_agree_click_linear);
			viewHolder.show_refuse_agree_tv = (TextView) convertVeiw.findViewById(R.id.show_refuse_agree_tv);
			viewHolder.show_leave_time_title_tv = (TextView) convertVeiw.findViewById(R.id.show_leave_time_title_tv);
			viewHolder.agree_tv.setOnClickListener(agreeClickListener);
			viewHolder.refuse_tv.setOnClickListener(refuseClickListener);
			convertVeiw.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertVeiw.getTag();
		}

		// The position tag is reset on every bind, not only at inflation, because a recycled view
		// may have shown another row and a click would otherwise report the old position.
		viewHolder.agree_tv.setTag(Integer.valueOf(position));
		viewHolder.refuse_tv.setTag(Integer.valueOf(position));

		LeaveManagementBean leaveManagementBean = (LeaveManagementBean) data.get(position);
		String stuname = leaveManagementBean.stuname;
		String attendtype = leaveManagementBean.attendtype;
		String starttime = leaveManagementBean.starttime;
		String endtime = leaveManagementBean.endtime;
		String opercontent = leaveManagementBean.opercontent;
		String photourl = leaveManagementBean.photourl;
		String state = leaveManagementBean.state;

		viewHolder.show_name_tv.setText(stuname);


		// Type "1" shows the sick text and "2" the affair text; any other value, including null,
		// keeps the "others" text.
		String type = context.getString(R.string.txt_others);
		if ("1".equals(attendtype)) {
			type = context.getString(R.string.txt_sick);
		} else if ("2".equals(attendtype)) {
			type = context.getString(R.string.txt_affair);
		}
		viewHolder.show_leave_type_tv.setText(type);
		viewHolder.show_leave_start_time_tv.setText(starttime);
		viewHolder.show_leave_end_time_tv.setText(endtime);
		viewHolder.show_content_tv.setText(opercontent);

		// Type "1" shows only the start time; other types show a from/to range of dates, keeping
		// only the text before the first space, so "A B" becomes "从   A" and a value with no space
		// is shown whole.
		if("1".equals(attendtype)){
			viewHolder.show_leave_start_time_tv.setText("   " + starttime);
			// The end view is hidden here and made visible again in the else branch, because a
			// recycled view may come from a row of the other type.
			viewHolder.show_leave_end_time_tv.setVisibility(View.GONE);
			viewHolder.show_leave_time_title_tv.setText("请假时间");
		}else {
			viewHolder.show_leave_time_title_tv.setText("请假时段");
			viewHolder.show_leave_end_time_tv.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(starttime)){
				int index = starttime.indexOf(" ");
				viewHolder.show_leave_start_time_tv.setText("从   " + (index < 0 ? starttime : starttime.substring(0,index)));
			}
			if(!TextUtils.isEmpty(endtime)){
				int index = endtime.indexOf(" ");
				viewHolder.show_leave_end_time_tv.setText("至   " + (index < 0 ? endtime : endtime.substring(0,index)));
			}
		}

		// State "0" shows the action buttons; "1" and "2" hide them and show a badge with the
		// agree or refuse image; any other state leaves visibility as the recycled view had it.
		if ("0".equals(state)) {
			viewHolder.refuse_or_agree_click_linear.setVisibility(View.VISIBLE);
			viewHolder.show_refuse_agree_tv.setVisibility(View.GONE);
		} else if ("1".equals(state)) {
			viewHolder.refuse_or_agree_click_linear.setVisibility(View.GONE);
			viewHolder.show_refuse_agree_tv.setVisibility(View.VISIBLE);
			viewHolder.show_refuse_agree_tv.setBackgroundResource(R.drawable.img_attence_agree);
		} else if ("2".equals(state)) {
			viewHolder.refuse_or_agree_click_linear.setVisibility(View.GONE);
			viewHolder.show_refuse_agree_tv.setVisibility(View.VISIBLE);
			viewHolder.show_refuse_agree_tv.setBackgroundResource(R.drawable.img_attence_refuse);
		}

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The photo URL goes through Util.getSmallPath with a size suffix before being loaded into
		// the circle image with the shared display options.
		imageLoader.displayImage(Util.getSmallPath(photourl, "@300w_300h_0e_100sh.jpg"), viewHolder.show_circle_image, options);

		return convertVeiw;
	}


	static final class ViewHolder {
		private CircleImageView show_circle_image;
		private TextView show_name_tv;
		private TextView show_leave_type_tv;
		private TextView show_leave_start_time_tv;
		private TextView show_leave_end_time_tv;
		private TextView show_content_tv;
		private TextView refuse_tv;
		private TextView agree_tv;
		private TextView show_refuse_agree_tv;
		private LinearLayout refuse_or_agree_click_linear;
		private TextView show_leave_time_title_tv;
	}

	/**
	 * Receives the action type ("1" from agree, "2" from refuse) and the position stamped on the
	 * clicked button.
	 */
	public interface AgreeListenerCallback {
		void agreeOrReuseCallback(String actionType, int position);
	}

	private class AgreeClickListener implements View.OnClickListener {
		private String actionType;

		public AgreeClickListener(String actionType) {
			this.actionType = actionType;
		}

		@Override
		public void onClick(View v) {
			// Unboxes the Integer tag that getView sets on every bind.
			int position = (Integer) v.getTag();
			if (listenerCallback != null) {
				listenerCallback.agreeOrReuseCallback(actionType, position);
			}
		}
	}
}
