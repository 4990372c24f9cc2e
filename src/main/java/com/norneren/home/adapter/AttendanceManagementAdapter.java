/*
 * Renders one row per class in an attendance summary: the class name, its head count, and three
 * five-column blocks for the whole day, the morning and the afternoon. getView reads the class
 * total and its list of per-period tallies, blanks all fifteen cells, then fills only the blocks
 * whose period code appears in that list. The first column of each block is derived by subtracting
 * the absent categories from the total. Rows are recycled through a holder kept in the view's tag.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norneren.home.bean.AttendCountBean;
import com.norneren.home.bean.AttendanceManagementBean;
import com.norneren.school.bean.BaseEntity;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class AttendanceManagementAdapter extends BaseAdapter {

	/**
	 * Items are held as BaseEntity, but getView casts each one to AttendanceManagementBean, so
	 * every element must be of that type or a ClassCastException is thrown.
	 */
	private List<BaseEntity> data;
	private Context context;
	private int resourceId;

	public AttendanceManagementAdapter(Context context, List<BaseEntity> data, int resourceId) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// The inflated layout must contain all seventeen ids looked up below, since every holder
		// field is dereferenced later without null checks.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.class_name_tv = (TextView) convertView.findViewById(R.id.class_name_tv);
			viewHolder.class_count_tv = (TextView) convertView.findViewById(R.id.class_count_tv);

			viewHolder.morning_1_tv = (TextView) convertView.findViewById(R.id.morning_1_tv);
			viewHolder.morning_2_tv = (TextView) convertView.findViewById(R.id.morning_2_tv);
			viewHolder.morning_3_tv = (TextView) convertView.findViewById(R.id.morning_3_tv);
			viewHolder.morning_4_tv = (TextView) convertView.findViewById(R.id.morning_4_tv);
			viewHolder.morning_5_tv = (TextView) convertView.findViewById(R.id.morning_5_tv);

			viewHolder.afternoon_1_tv = (TextView) convertView.findViewById(R.id.afternoon_1_tv);
			viewHolder.afternoon_2_tv = (TextView) convertView.findViewById(R.id.afternoon_2_tv);
			viewHolder.afternoon_3_tv = (TextView) convertView.findViewById(R.id.afternoon_3_tv);
			viewHolder.afternoon_4_tv = (TextView) convertView.findViewById(R.id.afternoon_4_tv);
			viewHolder.afternoon_5_tv = (TextView) convertView.findViewById(R.id.afternoon_5_tv);

			viewHolder.all_day_1_tv = (TextView) convertView.findViewById(R.id.all_day_1_tv);
			viewHolder.all_day_2_tv = (TextView) convertView.findViewById(R.id.all_day_2_tv);
			viewHolder.all_day_3_tv = (TextView) convertView.findViewById(R.id.all_day_3_tv);
			viewHolder.all_day_4_tv = (TextView) convertView.findViewById(R.id.all_day_4_tv);
			viewHolder.all_day_5_tv = (TextView) convertView.findViewById(R.id.all_day_5_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AttendanceManagementBean attendanceManagementBean = (AttendanceManagementBean) data.get(position);
		// A missing total becomes "0" so that it parses cleanly further down; the label shows the
		// count string resource followed by this value.
		String count = TextUtils.isEmpty(attendanceManagementBean.getCount()) ? "0" : attendanceManagementBean.getCount();
		String classname = attendanceManagementBean.getName();
		List<AttendCountBean> attendCount = attendanceManagementBean.getAttendCount();
		viewHolder.class_name_tv.setText(classname);
		viewHolder.class_count_tv.setText(context.getString(R.string.count) + count);
		// Cleared first because a recycled row still carries the previous class's numbers; a
		// period absent from this class's tallies then stays blank instead of showing stale
		// figures.
		clearTexts(viewHolder.all_day_1_tv, viewHolder.all_day_2_tv, viewHolder.all_day_3_tv, viewHolder.all_day_4_tv, viewHolder.all_day_5_tv,
				viewHolder.morning_1_tv, viewHolder.morning_2_tv, viewHolder.morning_3_tv, viewHolder.morning_4_tv, viewHolder.morning_5_tv,
				viewHolder.afternoon_1_tv, viewHolder.afternoon_2_tv, viewHolder.afternoon_3_tv, viewHolder.afternoon_4_tv, viewHolder.afternoon_5_tv);

		for (int i = 0; i < attendCount.size(); i++) {
			AttendCountBean attendCountBean = attendCount.get(i);
			String period = attendCountBean.getPeriod();
			String countLeave;
			String countEarly;
			String countCrunk;
			String countSick;
			String countLate;
			// Each tally defaults to "0" when empty; a non-numeric value would make
			// Integer.parseInt below throw NumberFormatException and abort the row.
			countLeave = TextUtils.isEmpty(attendCountBean.getCountLeave()) ? "0" : attendCountBean.getCountLeave();
			countEarly = TextUtils.isEmpty(attendCountBean.getCountEarly()) ? "0" : attendCountBean.getCountEarly();
			countCrunk = TextUtils.isEmpty(attendCountBean.getCountCrunk()) ? "0" : attendCountBean.getCountCrunk();
			countSick = TextUtils.isEmpty(attendCountBean.getCountSick()) ? "0" : attendCountBean.getCountSick();
			countLate = TextUtils.isEmpty(attendCountBean.getCountLate()) ? "0" : attendCountBean.getCountLate();
			int leaveCountInt = Integer.parseInt(countLeave);
			int earlyCountInt = Integer.parseInt(countEarly);
			int crunkCountInt = Integer.parseInt(countCrunk);
			int sickCountInt = Integer.parseInt(countSick);
			int lateCountInt = Integer.parseInt(countLate);
			int allCountInt = Integer.parseInt(count);
			// The present count is the total minus leave, sick, early, crunk and late; for
			// example, a total of 30 with 2, 1, 0, 1 and 3 gives 30 - 7 = 23. The result is
			// floored at 0 so that overlapping tallies never show a negative number.
			int attendCoutInt = allCountInt - (leaveCountInt + sickCountInt + earlyCountInt + crunkCountInt + lateCountInt);
			if (attendCoutInt < 0) {
				attendCoutInt = 0;
			}

			// Period "0" fills the all-day block, "1" the morning block and "2" the afternoon
			// block; any other or empty code is skipped. If two tallies share a period, the later
			// one overwrites the earlier.
			if (!TextUtils.isEmpty(period)) {
				if ("0".equals(period)) {
					viewHolder.all_day_1_tv.setText(attendCoutInt + "");
					// The second column merges leave and sick, so 2 and 1 show as 3, while the
					// last three columns show the raw early, crunk and late strings.
					int leaveAndSickCount = leaveCountInt + sickCountInt;
					viewHolder.all_day_2_tv.setText(leaveAndSickCount + "");
					viewHolder.all_day_3_tv.setText(countEarly);
					viewHolder.all_day_4_tv.setText(countCrunk);
					viewHolder.all_day_5_tv.setText(countLate);
				} else if ("1".equals(period)) {
					viewHolder.morning_1_tv.setText(attendCoutInt + "");
					int leaveAndSickCount = leaveCountInt + sickCountInt;
					viewHolder.morning_2_tv.setText(leaveAndSickCount + "");
					viewHolder.morning_3_tv.setText(countEarly);
					viewHolder.morning_4_tv.setText(countCrunk);
					viewHolder.morning_5_tv.setText(countLate);

				} else if ("2".equals(period)) {
					viewHolder.afternoon_1_tv.setText(attendCoutInt + "");
					int leaveAndSickCount = leaveCountInt + sickCountInt;
					viewHolder.afternoon_2_tv.setText(leaveAndSickCount + "");
					viewHolder.afternoon_3_tv.setText(countEarly);
					viewHolder.afternoon_4_tv.setText(countCrunk);
					viewHolder.afternoon_5_tv.setText(countLate);
				} 
			}
			
		}

		return convertView;
	}

	/**
	 * Empties the text of every view given, so that each bind starts from a blank grid.
	 */
	private static void clearTexts(TextView... views) {
		for (TextView view : views) {
			view.setText("");
		}
	}

	

	/**
	 * Caches the seventeen text views of one row so that recycled rows skip findViewById.
	 */
	final static class ViewHolder {

		TextView class_name_tv;
		TextView class_count_tv;

		TextView morning_1_tv;
		TextView morning_2_tv;
		TextView morning_3_tv;
		TextView morning_4_tv;
		TextView morning_5_tv;

		TextView afternoon_1_tv;
		TextView afternoon_2_tv;
		TextView afternoon_3_tv;
		TextView afternoon_4_tv;
		TextView afternoon_5_tv;

		TextView all_day_1_tv;
		TextView all_day_2_tv;
		TextView all_day_3_tv;
		TextView all_day_4_tv;
		TextView all_day_5_tv;
	}
}
