/*
 * Drives the booking-records screen the way a teacher reaches it, from the meal plan's menu, and
 * checks what the screen asks the backend for and what it shows. openHistory writes both answers
 * before any screen opens, because the records screen sends cmd 87 actions 5 and 12 as soon as it
 * starts. Every test begins with openHistory. The tests then change the period, through the filter
 * popup or the date dialog, and check that both requests go out again with the new type or date.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BookMealHistoryActivity2Test extends AppTestCase {

    /** Opens the booking records from the meal plan's menu, as the teacher does. */
    static Activity openHistory() throws Exception {
        answer("87", "5", "{\"code\":\"0\",\"body\":[{\"eattime\":\"2026-12-14 12:00:00\",\"week\":\"1\",\"num\":\"36\"}]}");
        answer("87", "12", "{\"code\":\"0\",\"body\":[{\"name\":\"王晓梅\",\"num\":\"3\"}]}");
        Activity meal = openFunction("78");
        // Waiting for the meal plan's own request and settling lets its answer be shown before its
        // menu icon is tapped.
        waitForRequest("87", "17");
        settle();
        tap(meal.findViewById(R.id.iv_select_time));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The row is asked for by adapter position 1, and subtracting the first visible position
        // turns that position into a child index of the list.
        tap(((ListView) menu.getContentView()).getChildAt(1 - ((ListView) menu.getContentView()).getFirstVisiblePosition())); // 查看统计
        Activity history = openNext(meal);
        assertTrue(history instanceof BookMealHistoryActivity2);
        waitForRequest("87", "5");
        waitForRequest("87", "12");
        settle();
        return history;
    }

    @Test
    public void theMenuOpensLastWeeksBookingsByDayAndByTeacher() throws Exception {
        Activity history = openHistory();
        // request returns the newest matching request, so these checks read the requests the
        // screen sent on opening; type 1 goes with the week heading checked below.
        assertTrue(request("87", "5").contains("\"type\":\"1\""));
        assertTrue(request("87", "12").contains("\"type\":\"1\""));
        String text = screenText(history);
        assertTrue(text, text.contains("最近一周的记录"));
        assertTrue(text, text.contains("星期一，预约人数：36"));
        assertTrue(text, text.contains("王晓梅老师，预约次数：3"));
    }

    @Test
    public void choosingTheLastMonthReloadsBothLists() throws Exception {
        Activity history = openHistory();
        int before = requests().size();
        tap(history.findViewById(R.id.tv_right));
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(filter.getContentView().findViewById(R.id.tv_menu_type_free_all));
        // Any two new requests satisfy the count; the type checks below then read the newest cmd
        // 87 action 5 and action 12 requests.
        waitFor("both lists again", () -> requests().size() >= before + 2);
        assertTrue(request("87", "5").contains("\"type\":\"2\""));
        assertTrue(request("87", "12").contains("\"type\":\"2\""));
        assertTrue(screenText(history).contains("最近一个月的记录"));
    }

    @Test
    public void choosingADayReloadsBothListsForThatDay() throws Exception {
        Activity history = openHistory();
        int before = requests().size();
        tap(history.findViewById(R.id.iv_select_time));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 is December, and the requests below must
        // carry 2026-12-14.
        date.updateDate(2026, 11, 14);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("both lists again", () -> requests().size() >= before + 2);
        String byDay = request("87", "5");
        assertTrue(byDay, byDay.contains("\"opertime\":\"2026-12-14\""));
        String byTeacher = request("87", "12");
        assertTrue(byTeacher, byTeacher.contains("\"opertime\":\"2026-12-14\""));
    }
}
