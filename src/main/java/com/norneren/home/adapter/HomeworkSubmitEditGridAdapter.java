/*
 * Binds a list of StudentHomeworkBean records to grid cells that show a student's nickname on a
 * status-colored background, a circular avatar and, in edit mode, selection overlays. The
 * constructor and bindData keep the list they are given as the adapter's data, and setItemSelect
 * writes the selection flag into those same beans. Only bindData calls notifyDataSetChanged. After
 * setIsEditMode or setItemSelect, the caller must trigger a redraw before the overlays change on
 * screen.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.home.bean.StudentHomeworkBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeworkSubmitEditGridAdapter extends BaseAdapter{
	private String TAG = HomeworkSubmitEditGridAdapter.class.getSimpleName();
	private List<StudentHomeworkBean> data = new ArrayList<StudentHomeworkBean>();
	private Context context;
	private int width = 0;
	
	//是否处于编辑状态(多选)状态
	private boolean isEditMode = false;
	
	/**
	 * Only stores the flag, without refreshing; getView reads it the next time each cell is bound.
	 */
	public void setIsEditMode(boolean isEditMode){
		this.isEditMode = isEditMode;
	}
	
	public HomeworkSubmitEditGridAdapter(Context context,List<StudentHomeworkBean> datas){
		this.context = context;
		this.data = datas;
		width = (Util.screenWidth - Util.screenDip * 42 / 160) / 4;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderAll = null;
		// A recycled cell reuses the ViewHolder stored in its tag, so the findViewById lookups run
		// once per inflated view.
		if(null == convertView){
			 holderAll = new ViewHolder();
			 convertView = LayoutInflater.from(context).inflate(R.layout.item_order_name, null);
			 holderAll.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			 holderAll.tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
			 holderAll.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
			 holderAll.iv_student_head_icon = (ImageView) convertView.findViewById(R.id.iv_student_head_icon);
			 holderAll.iv_select_state = (ImageView)convertView.findViewById(R.id.iv_select_state);
			 holderAll.iv_select_bg = (ImageView) convertView.findViewById(R.id.iv_select_bg);
			 convertView.setTag(holderAll);
		}else{
			holderAll = (ViewHolder) convertView.getTag();
		}
		StudentHomeworkBean sb = data.get(position);
		holderAll.tv_student_name.setText(sb.getNickname());
		String status = sb.getStatus();
		// Any status other than the four listed, null included, keeps the common blue background.
		// For example, "2" takes order_affair_n while "5" stays blue.
		int bgColor = context.getResources().getColor(R.color.common_blue);
		if("1".equals(status)){//迟到
			bgColor = context.getResources().getColor(R.color.order_late_n);
		}else if("2".equals(status)){//事假
			bgColor = context.getResources().getColor(R.color.order_affair_n);
		}else if("3".equals(status)){//病假
			bgColor = context.getResources().getColor(R.color.order_sick_n);
		}else if("4".equals(status)){//旷考
			bgColor = context.getResources().getColor(R.color.order_absent_n);
		}
		holderAll.tv_student_name.setBackgroundColor(bgColor);
		holderAll.tv_class_name.setVisibility(View.GONE);
		String photo = sb.getPhotourl();
		
		
		// The avatar URL comes from Util.getSmallPath with a null second argument and is loaded
		// into the head icon by Universal Image Loader with the circular student options.
		String url = Util.getSmallPath(photo, null);
        ImageLoader.getInstance().displayImage(url, holderAll.iv_student_head_icon, Util.getCircleOptionsForStudent());
        
        // The overlays show only when edit mode is on and the item is selected. The else branch
        // must hide them, because a recycled cell may still show the previous item's overlays.
        if(isEditMode && sb.isSelect()) {
        	holderAll.iv_select_state.setVisibility(View.VISIBLE);
        	holderAll.iv_select_bg.setVisibility(View.VISIBLE);
        }else {
	        holderAll.iv_select_state.setVisibility(View.GONE);
	        holderAll.iv_select_bg.setVisibility(View.GONE);
        }
        
		return convertView;
	}

	class ViewHolder{
		RelativeLayout rl_parent;
		TextView tv_student_name;
		TextView tv_class_name;
		ImageView iv_student_head_icon;		//头像
		ImageView iv_select_state;			//选择状态
		ImageView iv_select_bg;          //选择背景
	}
	
    /**
     * 设置index位置item的选择状态
     * @param index
     * @param isSelect
     */
    public void setItemSelect(int index,boolean isSelect){
    	// An out-of-range index such as -1 or data.size() is ignored silently instead of throwing.
    	if (index > -1 && index < data.size()){
    		data.get(index).setIsSelect(isSelect);
    	}
    }
    
	/**
	 * Replaces the list reference and refreshes the grid.
	 */
	public void bindData(List<StudentHomeworkBean> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
}
