/*
 * Fills each list row with one walking route: its numbered step instructions and the route's total
 * time and distance, summed over every step.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class RouteWalkAdapter extends BaseAdapter {
	List<WalkingRouteLine> list;
	Context context;

	public RouteWalkAdapter(Context context,List<WalkingRouteLine> list){

		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused as they come; only a missing row is inflated, and the text
		// views are found anew on each call.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.route_walk_way_item, null);
		}
		TextView title = (TextView)convertView.findViewById(R.id.item_route_content);
		TextView time = (TextView)convertView.findViewById(R.id.item_route_walk_time);
		TextView distance = (TextView)convertView.findViewById(R.id.item_route_walk_distance);

		List<WalkingRouteLine.WalkingStep> routeStep = list.get(position).getAllStep();

		String str = "";
		int du = 0;//时间
		int di = 0;//距离
		for (int i = 0; i < routeStep.size(); i++) {
			// The step number and a dot go before each instruction, and a newline goes between
			// steps but not after the last one.
			if (i < routeStep.size() - 1) {
				str += (i + 1) + "."+routeStep.get(i).getInstructions() + "\n";
			} else {
				str += (i + 1) + "."+routeStep.get(i).getInstructions();
			}
			du += routeStep.get(i).getDuration();
			di += routeStep.get(i).getDistance();

		}
		title.setText(str);
		// Totals are truncated by integer division, so 119 summed duration shows as 1 minute and
		// 999 summed distance shows as 0 km.
		time.setText(du / 60 + context.getString(R.string.minutes));
		distance.setText(di / 1000 + context.getString(R.string.km_zuoyou));
		return convertView;
	}

}
