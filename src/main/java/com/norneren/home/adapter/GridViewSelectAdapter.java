/*
 * Grid adapter for evaluation subtypes: each cell is one TextView whose colours follow the bean's
 * selected flag. A tap flips that flag, redraws the grid and passes the bean to the optional
 * Callback. Several cells can be selected at once, because a tap changes only the cell it hits.
 * The selected flags live on the beans themselves, so getData returns the list a caller can scan
 * for the chosen items.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.home.bean.EvaluationSmallTypeBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class GridViewSelectAdapter extends BaseAdapter {
	private String TAG = GridViewSelectAdapter.class.getSimpleName();
	
	private Context context;
	private List<EvaluationSmallTypeBean> data;
	/**
	 * Vertical margin and padding for each cell, 5dp converted to pixels once in the constructor.
	 */
	private int padding;
	
	private Callback callback;
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public GridViewSelectAdapter(Context context,List<EvaluationSmallTypeBean> data) {
		this.context = context;
		this.data = data;
		padding = Util.dip2px(context, 5.0f);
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
	
	public List<EvaluationSmallTypeBean> getData(){
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_time2, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_time_type);
			// The row view's tag holds the holder, while the TextView's own tag holds the bean, so
			// the two tags never clash.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		EvaluationSmallTypeBean bean = data.get(position);
		holder.tv_type.setText(bean.getContent()==null?"":bean.getContent());
		if (bean.isSelect()) {
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.white));
			holder.tv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
		} else {
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.listview_content_text_color));
			holder.tv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
		}
		
		// Layout params, text size, padding and gravity are applied on every bind, so fresh and
		// recycled cells all look the same.
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLp.topMargin = padding;
		itemLp.bottomMargin = padding;
		holder.tv_type.setLayoutParams(itemLp);
		holder.tv_type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		holder.tv_type.setPadding(0, padding, 0, padding);
		holder.tv_type.setGravity(Gravity.CENTER);
		holder.tv_type.setOnClickListener(new MyOnClickListener(position));
		// The bean is stored on the TextView so that the click handler can read the clicked item
		// without relying on the list.
		holder.tv_type.setTag(bean);
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_type;
	}

	/**
	 * Replaces the backing list and redraws. Listeners created earlier still index the list by
	 * position, so the new list should hold the cells in matching order.
	 */
	public void bindData(List<EvaluationSmallTypeBean> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		private int position;
		public MyOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if (v.getTag() == null) {
				return;
			}
			EvaluationSmallTypeBean bean = (EvaluationSmallTypeBean) v.getTag();
			boolean isSelect = bean.isSelect();
			if (isSelect) {
				// Both writes set the same value, the opposite of the old flag. If the tag bean
				// and data.get(position) are the same object, the flag therefore flips exactly
				// once.
				data.get(position).setIsSelect(false);
			} else {
				data.get(position).setIsSelect(true);
			}
			bean.setIsSelect(!isSelect);
			notifyDataSetChanged();
			
			// The callback runs after the redraw is requested and receives the bean with its flag
			// already flipped.
			if (callback != null) {
				callback.onClickItem(bean);
			}
		}
	}
	
	public interface Callback {
		void onClickItem(EvaluationSmallTypeBean bean);
	}

}
