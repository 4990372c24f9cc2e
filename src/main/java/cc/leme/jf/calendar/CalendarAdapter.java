/*
 * Builds a 42-cell month grid: the constructor shifts today's month by the given offsets,
 * initMonth fills dayNumber with trailing days of the previous month, the shown month and leading
 * days of the next, and getView colours each cell and shows a per-day count. setMonthCountMap and
 * setCurrentSelectUpdateView feed getView, and all of them use dayOfWeek and daysOfMonth to tell
 * in-month cells from padding. getView and the selection method take raw cell indexes, while
 * getStartPositon and getEndPosition add the seven title cells.
 */
package cc.leme.jf.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 月历：6行7列（从周日开始），本月的日期前后补上月和下月的日期。
 * 位置按带一行7个星期标题计：getStartPositon()是本月1号的位置+7，getEndPosition()是本月最后一天的位置+7。
 * 有记录的日期显示条数（monthCountMap的键为"date" + 日）。
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * 42 cells are six weeks, enough for the worst case of a month starting on Saturday (offset 6)
	 * with 31 days, which needs 37 cells.
	 */
	private static final int CELL_COUNT = 42;
	private static final int WEEK_TITLE_COUNT = 7;

	private Context context;
	private Resources res;

	private int showYear;
	private int showMonth;
	/** 本月1号是星期几（周日为0） */
	private int dayOfWeek;
	private int daysOfMonth;
	/**
	 * Length of the month before the shown one, used to number the leading padding cells.
	 */
	private int lastDaysOfMonth;

	private int todayYear, todayMonth, todayDay;

	private String[] dayNumber = new String[CELL_COUNT];

	/** 当前显示的月份，格式yyyy-MM */
	public String currentTime;

	private Map<String, String> monthCountMap = new HashMap<String, String>();

	/**
	 * -1 means no highlighted cell, since no position is negative.
	 */
	private int selectIndex = -1;

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c,
			int month_c, int day_c) {
		this.context = context;
		this.res = rs;
		this.todayYear = year_c;
		this.todayMonth = month_c;
		this.todayDay = day_c;

		// 以今天所在的月份为基准，前后跳jumpMonth个月、jumpYear年
		int month = month_c + jumpMonth;
		int year = year_c + jumpYear;
		// Normalises the month into 1..12 and carries into the year, e.g. month 11 with jumpMonth
		// 3 gives 14, then month 2 of the next year; month 1 with jumpMonth -13 gives -12, then 0,
		// then 12 two years earlier.
		while (month > 12) {
			month -= 12;
			year++;
		}
		while (month < 1) {
			month += 12;
			year--;
		}
		showYear = year;
		showMonth = month;
		// Months below 10 get a leading zero so currentTime matches the yyyy-MM part compared in
		// setCurrentSelectUpdateView.
		currentTime = showYear + "-" + (showMonth < 10 ? "0" + showMonth : "" + showMonth);
		initMonth();
	}

	private void initMonth() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so only the date set below counts; Calendar months
		// are zero-based, hence showMonth - 1.
		c.clear();
		c.set(showYear, showMonth - 1, 1);
		// DAY_OF_WEEK starts at Sunday = 1, so subtracting 1 gives the column of the 1st, 0 to 6.
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		c.add(Calendar.MONTH, -1);
		lastDaysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		int nextDay = 1;
		for (int i = 0; i < CELL_COUNT; i++) {
			// Example: dayOfWeek 3 and a 30-day previous month give cells 0 to 2 the values 28,
			// 29, 30; a 31-day shown month fills cells 3 to 33 with 1 to 31, and cells 34 to 41
			// restart at 1.
			if (i < dayOfWeek) {
				dayNumber[i] = String.valueOf(lastDaysOfMonth - dayOfWeek + 1 + i);
			} else if (i < dayOfWeek + daysOfMonth) {
				dayNumber[i] = String.valueOf(i - dayOfWeek + 1);
			} else {
				dayNumber[i] = String.valueOf(nextDay++);
			}
		}
	}

	/** 每天的记录条数，键为"date" + 日 */
	public void setMonthCountMap(Map<String, String> monthCountMap) {
		this.monthCountMap = monthCountMap;
		notifyDataSetChanged();
	}

	/**
	 * 设置选中的日期：只有selectTime（yyyy-MM-dd）在本月且就是position那一天时才高亮
	 */
	public void setCurrentSelectUpdateView(int position, String selectTime, boolean isNotify) {
		// Resetting first means an out-of-month position, a null selectTime or a mismatch all
		// clear an earlier highlight.
		selectIndex = -1;
		if (selectTime != null && position >= dayOfWeek && position < dayOfWeek + daysOfMonth) {
			int day = position - dayOfWeek + 1;
			// Rebuilds yyyy-MM-dd for the cell, e.g. position dayOfWeek + 4 is day 5 and gets the
			// suffix -05.
			String time = currentTime + "-" + (day < 10 ? "0" + day : "" + day);
			if (time.equals(selectTime)) {
				selectIndex = position;
			}
		}
		if (isNotify) {
			notifyDataSetChanged();
		}
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/** 本月1号的位置（含一行星期标题） */
	public int getStartPositon() {
		// Example: with dayOfWeek 3 the 1st is at 10; for a 31-day month getEndPosition gives 3 +
		// 31 + 7 - 1 = 40.
		return dayOfWeek + WEEK_TITLE_COUNT;
	}

	/** 本月最后一天的位置（含一行星期标题） */
	public int getEndPosition() {
		return dayOfWeek + daysOfMonth + WEEK_TITLE_COUNT - 1;
	}

	/** 点击位置的日 */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(com.teltaria.mxteacher.gardener.R.layout.item_calendar_day, parent, false);
		}
		TextView tv_day = (TextView) convertView.findViewById(com.teltaria.mxteacher.gardener.R.id.tv_calendar_day);
		TextView tv_count = (TextView) convertView.findViewById(com.teltaria.mxteacher.gardener.R.id.tv_calendar_count);
		tv_day.setText(dayNumber[position]);

		// Only cells of the shown month look up a count and can be marked as today; padding cells
		// always get the grey colour.
		boolean inMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;
		String count = null;
		if (inMonth) {
			int day = position - dayOfWeek + 1;
			if (monthCountMap != null) {
				// Keys carry the day without zero padding, e.g. "date5".
				count = monthCountMap.get("date" + day);
			}
			boolean isToday = showYear == todayYear && showMonth == todayMonth && day == todayDay;
			tv_day.setTextColor(isToday ? Color.parseColor("#ff6600") : Color.parseColor("#333333"));
		} else {
			tv_day.setTextColor(Color.parseColor("#bbbbbb"));
		}
		// A missing count or "0" hides the badge; any other string is shown as is.
		if (count != null && !"0".equals(count)) {
			tv_count.setText(count);
			tv_count.setVisibility(View.VISIBLE);
		} else {
			tv_count.setVisibility(View.GONE);
		}
		// The background is set in both cases because a recycled view may still carry another
		// position's highlight.
		convertView.setBackgroundColor(position == selectIndex ? Color.parseColor("#cce5ff") : Color.TRANSPARENT);
		return convertView;
	}
}
