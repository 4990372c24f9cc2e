/*
 * Shows a bus line's stops as a vertical list whose rows alternate sides. Even positions show the
 * stop on the right and odd positions on the left, with the other side hidden. Each row is
 * labelled as the origin, the end point or a numbered site from its position, followed by the
 * stop's address. Views are cached in a ViewHolder stored as the row's tag.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.home.bean.LineBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolBusLineAdapter extends BaseAdapter {

	/**
	 * The empty list set here is replaced by the constructor's list, which is kept by reference.
	 */
	private List<LineBean> lineBeans = new ArrayList<LineBean>();
	private Context context;

	public SchoolBusLineAdapter(Context context, List<LineBean> list) {
		this.lineBeans = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lineBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return lineBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row has its eight views found once and stored as its tag; a recycled row reads
		// them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_bus_line, null);
			holder.iv_line_left = (ImageView)convertView.findViewById(R.id.iv_school_line_left);
			holder.ll_station_left = (LinearLayout)convertView.findViewById(R.id.ll_school_line_left);
			holder.tv_left_station_num = (TextView)convertView.findViewById(R.id.tv_school_bus_line_left_sation);
			holder.tv_left_station_address = (TextView)convertView.findViewById(R.id.tv_school_bus_line_left_address);

			holder.iv_line_right = (ImageView)convertView.findViewById(R.id.iv_school_line_right);
			holder.ll_station_right = (LinearLayout)convertView.findViewById(R.id.ll_school_line_right);
			holder.tv_right_station_num = (TextView)convertView.findViewById(R.id.tv_school_bus_line_right_sation);
			holder.tv_right_station_address = (TextView)convertView.findViewById(R.id.tv_school_bus_line_right_address);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		LineBean lineBean = lineBeans.get(position);

		String station = "";
		// The first row is the origin and the last the end point; middle rows use the site text
		// plus their position, so with five stops rows 1 to 3 read as site1, site2 and site3. With
		// a single stop, position 0 matches the origin check first.
		if(position == 0){
			station = context.getString(R.string.origin);
		}else if(position == getCount()-1){
			station = context.getString(R.string.end_point);
		}else{
			station = context.getString(R.string.site)+position;
		}

		// Both sides are set on every call because a recycled row may still show the other side;
		// for example, position 2 shows right and position 3 shows left.
		if(position % 2 == 0){
			holder.iv_line_left.setVisibility(View.GONE);
			holder.ll_station_left.setVisibility(View.GONE);

			holder.iv_line_right.setVisibility(View.VISIBLE);
			holder.ll_station_right.setVisibility(View.VISIBLE);
			holder.tv_right_station_num.setText(station);
			holder.tv_right_station_address.setText(lineBean.address);

		}else{
			holder.iv_line_left.setVisibility(View.VISIBLE);
			holder.ll_station_left.setVisibility(View.VISIBLE);
			holder.tv_left_station_num.setText(station);
			holder.tv_left_station_address.setText(lineBean.address);

			holder.iv_line_right.setVisibility(View.GONE);
			holder.ll_station_right.setVisibility(View.GONE);
		}

		return convertView;
	}


	/**
	 * Holds a row's views so that binding does not search the layout again.
	 */
	class ViewHolder{
		ImageView iv_line_left;
		LinearLayout ll_station_left;
		TextView tv_left_station_num;
		TextView tv_left_station_address;

		ImageView iv_line_right;
		LinearLayout ll_station_right;
		TextView tv_right_station_num;
		TextView tv_right_station_address;

	}
}
