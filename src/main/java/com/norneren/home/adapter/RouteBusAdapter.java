/*
 * Fills each list row with one transit route from a Baidu map search. The row shows the route's
 * numbered step instructions, total time, total distance, walking distance, passed bus stops and
 * up to four bus line badges. getView reads the route's steps once: duration and distance add up
 * over every step, walking distance over walking steps and passed stations over bus steps, and a
 * badge is shown as each bus step is met. The list is kept by reference, so its size and order
 * decide the rows.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class RouteBusAdapter extends BaseAdapter {
	List<TransitRouteLine> list;
	Context context;

	public RouteBusAdapter(Context context,List<TransitRouteLine> list){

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

		// A recycled row is reused, so it is only inflated when the list passes none.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.route_bus_way_item, null);
		}

		RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.item_route_bus_layout);
		TextView title = (TextView)convertView.findViewById(R.id.item_route_content);
		TextView time = (TextView)convertView.findViewById(R.id.item_route_time);
		TextView stationNumTV = (TextView)convertView.findViewById(R.id.item_route_station_num);
		TextView allDistanceTV = (TextView)convertView.findViewById(R.id.item_route_bus_all_distance);
		TextView walkDistanceTV = (TextView)convertView.findViewById(R.id.item_route_bus_walk_distance);
		ImageView firstBusIv = (ImageView) convertView.findViewById(R.id.item_route_bus_iv);
		TextView firstBusTv = (TextView) convertView.findViewById(R.id.item_route_bus_tv);
		// Every badge and connector is hidden first because a recycled row may still show badges
		// from the route it last displayed; only the ones set visible below appear.
		int[] badgeIds = {R.id.item_route_bus_iv, R.id.item_route_bus_tv,
				R.id.item_route_bus_line1, R.id.item_route_bus_iv1, R.id.item_route_bus_tv1,
				R.id.item_route_bus_line2, R.id.item_route_bus_iv2, R.id.item_route_bus_tv2,
				R.id.item_route_bus_line3, R.id.item_route_bus_iv3, R.id.item_route_bus_tv3};
		for (int badgeId : badgeIds) {
			convertView.findViewById(badgeId).setVisibility(View.GONE);
		}

		List<TransitRouteLine.TransitStep> routeStep = list.get(position).getAllStep();
		// WAKLING 步行
		// BUSLINE 公交车
		// SUBWAY 地铁

		String title_str = list.get(position).getTitle();
		// Instructions are joined as "1.x\n2.y", with no newline after the last step, so a
		// two-step route gives exactly two lines.
		String str = "";
		int du = 0;//时间
		int di = 0;//距离
		int walkDistance = 0;
		int passStationNum = 0;//经过站点

		// Counts the bus steps seen so far; it is advanced only on bus steps and picks which badge
		// slot a bus step may fill.
		int buslineWay = 0;//第几次乘坐公交车
		for (int i = 0; i < routeStep.size(); i++) {
			TransitRouteLine.TransitStep transitStep = routeStep.get(i);
			TransitRouteLine.TransitStep.TransitRouteStepType routeStepType = routeStep.get(i).getStepType();
			String routeStepType_str = routeStep.get(i).getStepType().name();
			if (i < routeStep.size() - 1) {
				str += (i + 1) + "." +transitStep.getInstructions() + "\n";
			} else {
				str += (i + 1) + "." + transitStep.getInstructions();
			}

			// Duration and distance add up over every step type, walking and subway included.
			du += routeStep.get(i).getDuration();
			di += routeStep.get(i).getDistance();

			//步行的距离
			if(routeStepType.compareTo(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) == 0){
				walkDistance += routeStep.get(i).getDistance();
			}

			if(routeStepType.compareTo(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE) == 0){
				// Passed stations count only bus steps that carry vehicle info; a bus step without
				// it adds nothing.
				if(routeStep.get(i).getVehicleInfo() !=null){
					passStationNum += routeStep.get(i).getVehicleInfo().getPassStationNum();//经过站点次数
				}


				// The first bus step always fills the first badge, showing its line title, or
				// empty text when no vehicle info is present.
				if(buslineWay == 0){//第一次乘坐公交车
					firstBusIv.setVisibility(View.VISIBLE);
					firstBusTv.setVisibility(View.VISIBLE);

					firstBusTv.setText(routeStep.get(i).getVehicleInfo() != null ? routeStep.get(i).getVehicleInfo().getTitle() : "");
				}

				// A later badge needs both the bus count and the step index to match: buses at
				// step indexes 0 and 3 show two badges, while buses at indexes 0 and 2 show only
				// the first.
				if(buslineWay == 1 && i == 3){
					convertView.findViewById(R.id.item_route_bus_line1).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.item_route_bus_iv1).setVisibility(View.VISIBLE);
					TextView tv1 = (TextView) convertView.findViewById(R.id.item_route_bus_tv1);
					tv1.setVisibility(View.VISIBLE);
					tv1.setText(routeStep.get(i).getVehicleInfo() != null ? routeStep.get(i).getVehicleInfo().getTitle() : "");
				}

				// The same rule puts the third bus at step index 5 and the fourth at index 7; a
				// fifth bus gets no badge.
				if (buslineWay == 2 && i== 5){
					convertView.findViewById(R.id.item_route_bus_line2).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.item_route_bus_iv2).setVisibility(View.VISIBLE);
					TextView tv2 = (TextView) convertView.findViewById(R.id.item_route_bus_tv2);
					tv2.setVisibility(View.VISIBLE);
					tv2.setText(routeStep.get(i).getVehicleInfo() != null ? routeStep.get(i).getVehicleInfo().getTitle() : "");

				}

				if(buslineWay == 3 && i == 7){

					convertView.findViewById(R.id.item_route_bus_line3).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.item_route_bus_iv3).setVisibility(View.VISIBLE);
					TextView tv3 = (TextView) convertView.findViewById(R.id.item_route_bus_tv3);
					tv3.setVisibility(View.VISIBLE);
					tv3.setText(routeStep.get(i).getVehicleInfo() != null ? routeStep.get(i).getVehicleInfo().getTitle() : "");
				}


				buslineWay++;
			}

			if(routeStepType.compareTo(TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY) == 0){

			}

		}
		title.setText(str);
		// Integer division truncates, so a summed duration of 754 shows as 12 before the minutes
		// text.
		time.setText(du / 60 + context.getString(R.string.minutes));

		String walkDistanceStr = String.format(context.getString(R.string.walk_d_m),walkDistance);
		walkDistanceTV.setText(walkDistanceStr);
		// Distance is truncated too: 2499 shows as 2, and any total under 1000 shows 0.
		allDistanceTV.setText(di / 1000 + context.getString(R.string.km_zuoyou));
		stationNumTV.setText(passStationNum+context.getString(R.string.station));
		return convertView;
	}

}
