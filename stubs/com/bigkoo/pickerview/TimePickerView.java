// Stand-in for the bigkoo pickerview library's date/time picker, built on Android's own DatePickerDialog and
// TimePickerDialog: the picked moment goes to the listener that the code sets.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/** Picks a day (YEAR_MONTH_DAY) or a day and then a time of day (ALL), starting from the time it is set to. */
public class TimePickerView {

    /** What is picked. */
    public enum Type {
        ALL, YEAR_MONTH_DAY
    }

    /** Told the moment picked. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Type type;
    private final Calendar time = Calendar.getInstance();
    private boolean cancelable = true;
    private OnTimeSelectListener listener;
    private Dialog showing;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    public void setTime(Date date) {
        time.setTime(date == null ? new Date() : date);
    }

    /** The platform pickers do not wrap around; nothing to set. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing != null && showing.isShowing();
    }

    public void dismiss() {
        if (showing != null) {
            showing.dismiss();
        }
    }

    public void show() {
        final Calendar picked = (Calendar) time.clone();
        DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                picked.set(year, month, dayOfMonth);
                // With ALL the day and the time come from two dialogs in turn; cancelling the
                // second loses the day picked and tells the listener nothing, while the library
                // shows both in one wheel view.
                if (type == Type.ALL) {
                    showTime(picked);
                } else {
                    select(picked);
                }
            }
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        open(dateDialog);
    }

    private void showTime(final Calendar picked) {
        TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                picked.set(Calendar.SECOND, 0);
                select(picked);
            }
        }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true);
        open(timeDialog);
    }

    private void open(Dialog dialog) {
        dialog.setCancelable(cancelable);
        showing = dialog;
        dialog.show();
    }

    private void select(Calendar picked) {
        time.setTime(picked.getTime());
        if (listener != null) {
            listener.onTimeSelect(picked.getTime());
        }
    }
}
