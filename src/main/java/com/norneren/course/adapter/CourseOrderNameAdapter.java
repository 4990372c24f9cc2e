/*
 * A plain BaseAdapter for the course roll-call grid, with one cell per OrderNameBean showing the
 * student's name, an optional class name, a round avatar and a selection overlay. getView reuses
 * recycled cells through a ViewHolder kept in the view tag, and colours the name and class labels
 * by attendance state. Selection is stored on each bean; setItemSelect changes it, and bindData
 * swaps the whole list and redraws.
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

import com.norneren.client.util.Util;
import com.norneren.course.bean.OrderNameBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课点名adapter
 */
public class CourseOrderNameAdapter extends BaseAdapter {

    private String TAG = CourseOrderNameAdapter.class.getSimpleName();
    private Context context;
    private List<OrderNameBean> data = new ArrayList<>();
    /**
     * Cell width shared by all rows, computed once in the constructor from the screen values read
     * at that moment.
     */
    private int width = 0;


    public CourseOrderNameAdapter(Context context, List<OrderNameBean> data){
        this.context = context;
        this.data = data;
        // A quarter of what remains after taking screenDip * 42 / 160 from the screen width; e.g.
        // width 1080 and screenDip 480 give (1080 - 126) / 4 = 238 with integer division.
        width = (Util.screenWidth - (Util.screenDip * 42 / 160)) / 4;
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

        ViewHolder holder = null;
        // Views are found once per inflated cell, and recycled cells reuse the holder from the
        // tag, so every field below must be set on each call or values from another row would stay
        // visible.
        if (convertView == null) {
            holder = new ViewHolder() ;
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_name, null);
            holder.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.tv_student_name = (TextView)convertView.findViewById(R.id.tv_student_name);
            holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.iv_student_head_icon = (ImageView) convertView.findViewById(R.id.iv_student_head_icon);
            holder.iv_select_state = (ImageView)convertView.findViewById(R.id.iv_select_state);
            holder.iv_select_bg = (ImageView)convertView.findViewById(R.id.iv_select_bg);
            convertView.setTag(holder) ;
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        OrderNameBean bean = data.get(position);
        holder.tv_student_name.setText(bean.getStudentName());
        //考勤状态  1,病假 2,事假 3,出勤4,迟到 5,早退 6,旷课
        String state = bean.getState();

        // State "3" and any unlisted or null state keep this default colour.
        int color = Color.parseColor("#32aaf6");
        if("1".equals(state)){

            color = Color.parseColor("#d53e3e");
        }else if("2".equals(state)){

            color = Color.parseColor("#c851c9");
        }else if("4".equals(state)){

            color = Color.parseColor("#d5b33e");
        }else if("5".equals(state)){

            color = Color.parseColor("#c1c1c1");
        }else if("6".equals(state)){

            color = Color.parseColor("#ff7600");
        }

        holder.tv_student_name.setBackgroundColor(color);
        holder.tv_class_name.setBackgroundColor(color);

        if(!TextUtils.isEmpty(bean.getClassname())) {
            holder.tv_class_name.setText(bean.getClassname());
            holder.tv_class_name.setVisibility(View.VISIBLE);
        }else{
            holder.tv_class_name.setVisibility(View.GONE);
        }
        // The avatar is made square at the cell width minus screenDip * 10 / 160; with the numbers
        // above that is 238 - 30 = 208 pixels per side.
        int w = Util.screenDip * 10 / 160;
        ViewGroup.LayoutParams layoutParams = holder.iv_student_head_icon.getLayoutParams();
        layoutParams.width = width - w;
        layoutParams.height = width - w;
        holder.iv_student_head_icon.setLayoutParams(layoutParams);
        ImageLoader.getInstance().displayImage(Util.getSmallPath(bean.getPhotourl(),null),holder.iv_student_head_icon,Util.getCircleOptionsForStudent());

        if(bean.isSelect()){
            holder.iv_select_state.setVisibility(View.VISIBLE);
            holder.iv_select_bg.setVisibility(View.VISIBLE);
        }else{
            holder.iv_select_state.setVisibility(View.GONE);
            holder.iv_select_bg.setVisibility(View.GONE);
        }
        return convertView ;
    }


    /**
     * Out-of-range positions are ignored. Nothing is redrawn here, so callers need
     * notifyDataSetChanged afterwards to see the overlay change.
     */
    public void setItemSelect(int position,boolean isSelect){
        if(position > -1 && position < data.size()){
            data.get(position).setIsSelect(isSelect);
        }
    }

    public void bindData(List<OrderNameBean> data){

        // Keeps a reference to the caller's list, so selection changes made through setItemSelect
        // also show in that list.
        this.data = data;
        notifyDataSetChanged();
    }

    class ViewHolder{
        RelativeLayout rl_parent;
        TextView tv_student_name;
        ImageView iv_student_head_icon;
        TextView tv_class_name;
        ImageView iv_select_state;
        ImageView iv_select_bg;


    }
}
