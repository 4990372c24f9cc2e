/*
 * Grid adapter for class picking. Each cell shows a class name in white on the checked background,
 * or in grey on the normal background, according to the Classes object's select flag. Tapping a
 * cell flips that flag, refreshes the grid and reports the class to the optional Callback. Several
 * classes can be selected together, and callers read the flags back through getData.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class GridViewSelectClassAdapter extends BaseAdapter {
	private String TAG = GridViewSelectClassAdapter.class.getSimpleName();
	
	private Context context;
	private List<Classes> data;
	/**
	 * Cell margin and padding in pixels, derived once from 5dp.
	 */
	private int padding;

	private Callback callback;
	public GridViewSelectClassAdapter(Context context,List<Classes> data) {
		this.context = context;
		this.data = data;
		padding = Util.dip2px(context, 5.0f);
	}
	

	public void setCallback(Callback callback) {
		this.callback = callback;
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
	
	public List<Classes> getData(){
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_time2, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_time_type);
			// The holder is cached in the row view's tag, and the class object is kept separately
			// in the TextView's tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Classes bean = data.get(position);
		holder.tv_type.setText(bean.getClassname()==null?"":bean.getClassname());
		if (bean.isSelect()) {
			holder.tv_type.setTextColor(Color.parseColor("#ffffff"));
			holder.tv_type.setBackgroundResource(R.drawable.checked_sick_bg);
		} else {
			holder.tv_type.setTextColor(Color.parseColor("#666666"));
			holder.tv_type.setBackgroundResource(R.drawable.normal_sick_bg);
		}
		
		// Sizing and gravity are reset on every bind so that recycled cells match fresh ones.
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLp.topMargin = padding;
		itemLp.bottomMargin = padding;
		holder.tv_type.setLayoutParams(itemLp);
		holder.tv_type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		holder.tv_type.setPadding(0, padding, 0, padding);
		holder.tv_type.setGravity(Gravity.CENTER);
		holder.tv_type.setOnClickListener(new MyOnClickListener(position));
		holder.tv_type.setTag(bean);
		return convertView;
	}

	class ViewHolder {
		TextView tv_type;
	}

	/**
	 * Swaps in a new class list and redraws. The selection state comes from the flags already set
	 * on the new objects.
	 */
	public void bindData(List<Classes> data) {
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
			Classes bean = (Classes) v.getTag();
			boolean isSelect = bean.isSelect();
			// Both this write and the one on the tagged bean store !isSelect, so the flag flips
			// once even when they are the same object.
			if (isSelect) {
				data.get(position).setSelect(false);
			} else {
				data.get(position).setSelect(true);
			}
			bean.setSelect(!isSelect);
			notifyDataSetChanged();
			
			// The callback fires after the refresh request and sees the updated select flag.
			if (callback != null) {
				callback.onClickItem(bean);
			}
		}
	}
	
	public interface Callback {
		void onClickItem(Classes bean);
	}

}
