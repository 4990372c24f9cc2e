/*
 * Wraps a drop-down popup with three choices, all day, morning and afternoon, and forwards a tap
 * on any of them to a callback supplied by the caller. The popup is inflated and configured once,
 * in the constructor. After that, callers may relabel the choices with setText, register a
 * callback, and show the popup below an anchor view.
 */
package com.norneren.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

public class AttendancePopupWindowAdapter implements View.OnClickListener {

	private Activity activity;
	private PopupWindow popupWindow;
	private TextView show_all_day_tv, show_morning_tv, show_afternoon_tv;
	private AttendancePopupWindowListenerCallback listenerCallback;

	public AttendancePopupWindowAdapter(Activity activity) {
		this.activity = activity;
		// The popup is built eagerly, so setText and showPopupWindow work right after
		// construction.
		initPopupWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_all_day_tv:
			// The popup is dismissed only when a callback is registered; without one, a tap leaves
			// it open and does nothing.
			if (listenerCallback != null) {
				listenerCallback.showAllCallback();
				popupWindow.dismiss();
			}
			break;
		case R.id.show_morning_tv:
			if (listenerCallback != null) {
				listenerCallback.showMorningCallback();
				popupWindow.dismiss();
			}
			break;
		case R.id.show_afternoon_tv:
			if (listenerCallback != null) {
				listenerCallback.showAfternoonCallback();
				popupWindow.dismiss();
			}
			break;

		default:
			break;
		}
	}

	public void setListenerCallback(AttendancePopupWindowListenerCallback listenerCallback) {
		this.listenerCallback = listenerCallback;
	}

	private void initPopupWindow() {
		View view = LayoutInflater.from(activity).inflate(R.layout.attendance_popupwindow_layout, null);
		// initView must run before setListenerToView, because that method dereferences the three
		// text view fields initView assigns.
		initView(view);
		setListenerToView();
		// The final true makes the popup focusable; it spans the full width and wraps its content
		// height.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch continue to the popup's normal handling.
				return false;
			}
		});
		popupWindow.setOutsideTouchable(true);
		// Outside touches dismiss the popup; on older platform versions that behaviour also
		// depends on a background drawable being set.
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.home_mode_mode2_menu_transparent_shape_bg));
	}

	private void initView(View view) {
		show_all_day_tv = (TextView) view.findViewById(R.id.show_all_day_tv);
		show_morning_tv = (TextView) view.findViewById(R.id.show_morning_tv);
		show_afternoon_tv = (TextView) view.findViewById(R.id.show_afternoon_tv);
	}
	
	public void setText(String showAllDay,String showMorning,String showAfternoon){
		show_all_day_tv.setText(showAllDay);
		show_morning_tv.setText(showMorning);
		show_afternoon_tv.setText(showAfternoon);
	}

	private void setListenerToView() {
		show_all_day_tv.setOnClickListener(this);
		show_morning_tv.setOnClickListener(this);
		show_afternoon_tv.setOnClickListener(this);
	}

	public void showPopupWindow(View view) {
		if (popupWindow != null) {
			// Anchored under the given view and shifted 2 pixels down.
			popupWindow.showAsDropDown(view, 0, 2);
		}
	}

	public interface AttendancePopupWindowListenerCallback {

		public void showAllCallback();

		public void showMorningCallback();

		public void showAfternoonCallback();
	}
}
