/*
 * Shows a bare CalendarView as the whole screen, returns the first day the user picks as the
 * result and closes, so it must be started for a result.
 */
package com.jf.component.calender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CalendarView;

import java.util.Locale;

/**
 * 日历选择页：点选一天后以 "date"（yyyy-MM-dd）返回
 */
public class MxCalender extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CalendarView calendarView = new CalendarView(this);
		setContentView(calendarView);
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				Intent data = new Intent();
				// CalendarView months count from 0, so month 0, day 7, year 5 gives "0005-01-07";
				// the width specifiers pad with zeros.
				data.putExtra("date", String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
