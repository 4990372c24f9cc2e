/*
 * Shows students as tiles with avatar, name, an optional class name and a selection overlay.
 * Selection is stored on each StudentBean itself. setItemSelect changes that flag without
 * refreshing, so callers must trigger a redraw themselves. bindData replaces the whole list and
 * refreshes. Rows reuse the inner ViewHolder stored in each view's tag.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseStudentAdapter extends BaseAdapter {
	private Context context;
	private List<StudentBean> data = new ArrayList<StudentBean>();
	private String TAG = CourseStudentAdapter.class.getSimpleName();
	
	private int width = 0;

	public CourseStudentAdapter(Context context,List<StudentBean> data) {
		this.context = context;
		this.data = data;
		width = (Util.screenWidth - Util.screenDip *42 / 160) / 4;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_name, null);
			holder.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			holder.tv_student_name = (TextView)convertView.findViewById(R.id.tv_student_name);
			holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.iv_student_head_icon = (ImageView)convertView.findViewById(R.id.iv_student_head_icon);
			holder.iv_select_state = (ImageView)convertView.findViewById(R.id.iv_select_state);
			holder.iv_select_bg = (ImageView)convertView.findViewById(R.id.iv_select_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		StudentBean bean = data.get(position);
		holder.tv_student_name.setText(bean.getName());
		// Name and class labels get the same fixed blue background on every bind.
		int color = Color.parseColor("#32aaf6");	
		holder.tv_student_name.setBackgroundColor(color);
		holder.tv_class_name.setBackgroundColor(color);
		
		// An empty or null class name hides the label with GONE, so it takes no space. The VISIBLE
		// branch restores the label on recycled rows that had hidden it.
		if(!TextUtils.isEmpty(bean.getClassName())){
			holder.tv_class_name.setText(bean.getClassName());
			holder.tv_class_name.setVisibility(View.VISIBLE);
		}else{
			holder.tv_class_name.setVisibility(View.GONE);
		}	
		// The avatar is loaded through the Universal Image Loader singleton, using a path from
		// Util.getSmallPath with a null suffix and the student circle options from Util.
		ImageLoader.getInstance().displayImage(Util.getSmallPath(bean.getPhotourl(), null), holder.iv_student_head_icon, Util.getCircleOptionsForStudent());
		//判断是否选中
		if(bean.isSelect()){
			holder.iv_select_state.setVisibility(View.VISIBLE);
			holder.iv_select_bg.setVisibility(View.VISIBLE);
		}else{
			holder.iv_select_state.setVisibility(View.GONE);
			holder.iv_select_bg.setVisibility(View.GONE);
		}
		return convertView;
	} 
	
	class ViewHolder{
		RelativeLayout rl_parent;
		TextView tv_student_name;
		TextView tv_class_name;
		ImageView iv_student_head_icon;
		ImageView iv_select_state;
		ImageView iv_select_bg;
	}
	
	public void setItemSelect(int position,boolean select){
		// Out-of-range positions, including -1, are ignored instead of throwing.
		if(position > -1 && position < data.size()){
			data.get(position).setIsSelect(select);
		}
	}
	
	public void bindData(List<StudentBean> data){
		// Keeps the caller's list object itself, so later changes to that list appear on the next
		// refresh.
		this.data = data;
		notifyDataSetChanged();
	}
}
