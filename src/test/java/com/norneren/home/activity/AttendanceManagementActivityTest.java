/*
 * Checks the class attendance overview that opens from the attendance charts, and the per-class
 * student list behind it. openManagement answers 70/52 with code 1 and 39/3 with the class list,
 * opens function 67, taps its publish button and waits for the list. Tests then read cells of the
 * first class row, pick another day through the date dialog, or open AttendanceDetailsActivity for
 * class 301 with its 74/3 and 39/4 requests.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AttendanceManagementActivityTest extends AppTestCase {

    /**
     * One class of 30 with two period entries: period 0 feeds the all_day cells and period 1 the
     * morning cells. Period 1 adds up to 31, which is more than the class holds, and has an empty
     * countLate, so both the clamp to 0 and the empty-count rule get exercised.
     */
    private static final String CLASSES = "{\"code\":\"0\",\"body\":[{\"id\":\"301\",\"name\":\"一年级(1)班\",\"count\":\"30\",\"attendCount\":["
            + "{\"period\":\"0\",\"countLeave\":\"2\",\"countSick\":\"1\",\"countEarly\":\"0\",\"countCrunk\":\"1\",\"countLate\":\"3\"},"
            + "{\"period\":\"1\",\"countLeave\":\"20\",\"countSick\":\"9\",\"countEarly\":\"0\",\"countCrunk\":\"2\",\"countLate\":\"\"}]}]}";

    /** Opens the roll-call overview as the attendance charts do, from their publish button. */
    private static Activity openManagement() throws Exception {
        answer("70", "52", "{\"code\":\"1\"}");
        answer("39", "3", CLASSES);
        Activity pie = openFunction("67");
        tap(pie.findViewById(R.id.tv_publish));
        Activity manage = openNext(pie);
        assertTrue(manage instanceof AttendanceManagementActivity);
        waitForRequest("39", "3");
        settle();
        return manage;
    }

    /**
     * The cast assumes the id names a TextView inside that row.
     */
    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachClassShowsWhoAttendedInEachPeriod() throws Exception {
        Activity manage = openManagement();
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.listview)).getRefreshableView();
        // Skipping the header views makes this the first class row, whatever headers the
        // pull-to-refresh list adds.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("一年级(1)班", cell(row, R.id.class_name_tv));
        assertEquals("人数：30", cell(row, R.id.class_count_tv));
        assertEquals("23", cell(row, R.id.all_day_1_tv)); // 30 less 2 + 1 + 0 + 1 + 3
        assertEquals("3", cell(row, R.id.all_day_2_tv)); // leave and sick together
        assertEquals("0", cell(row, R.id.morning_1_tv)); // more absent than the class holds
        assertEquals("0", cell(row, R.id.morning_5_tv)); // an empty count is 0
    }

    @Test
    public void aClassOpensItsStudentsAndFiltersTheLateOnes() throws Exception {
        answer("74", "3", "{\"code\":\"0\",\"body\":[{\"studentName\":\"张小雨\",\"photourl\":\"\",\"state\":\"3\"},"
                + "{\"studentName\":\"刘一鸣\",\"photourl\":\"\",\"state\":\"4\"}]}");
        // The 39/4 reply holds only the student with state 4, and the screen must replace its list
        // with it rather than add to it.
        answer("39", "4", "{\"code\":\"0\",\"body\":[{\"id\":\"5002\",\"name\":\"刘一鸣\",\"photourl\":\"\",\"state\":\"4\"}]}");
        Activity manage = openManagement();
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.listview)).getRefreshableView();
        // The child at list position 1 is tapped, and the request that follows must name class
        // 301.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity details = openNext(manage);
        assertTrue(details instanceof AttendanceDetailsActivity);
        waitForRequest("74", "3");
        settle();
        assertTrue(request("74", "3").contains("\"classid\":\"301\""));
        assertTrue(screenText(details).contains("张小雨"));
        tap(details.findViewById(R.id.tv_late));
        waitForRequest("39", "4");
        settle();
        String late = request("39", "4");
        // attendtype 4 matches state 4 of the late student in the reply.
        assertTrue(late, late.contains("\"attendtype\":\"4\""));
        assertTrue(late, late.contains("\"classid\":\"301\""));
        String text = screenText(details);
        assertTrue(text, text.contains("刘一鸣"));
        assertTrue(text, !text.contains("张小雨"));
    }

    @Test
    public void anotherDayWithoutAMorningRecordShowsNoMorningFiguresAndListsThatDaysStudents() throws Exception {
        Activity manage = openManagement();
        // Replaced after the first load so only the request for the picked day gets this reply,
        // which has no period 1 entry.
        answer("39", "3", "{\"code\":\"0\",\"body\":[{\"id\":\"301\",\"name\":\"一年级(1)班\",\"count\":\"30\",\"attendCount\":["
                + "{\"period\":\"0\",\"countLeave\":\"2\",\"countSick\":\"0\",\"countEarly\":\"0\",\"countCrunk\":\"0\",\"countLate\":\"0\"}]}]}");
        tap(manage.findViewById(R.id.tv_right));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 11 is the twelfth month, which the request's opertime must
        // carry.
        date.updateDate(2026, 11, 14);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the other day", () -> request("39", "3").contains("\"opertime\":\"2026-12-14\""));
        settle();
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.listview)).getRefreshableView();
        View row = list.getChildAt(list.getHeaderViewsCount());
        // 28 is 30 less the 2 on leave. The morning cells are blank rather than 0 because the day
        // has no period 1 entry, and they must not keep the 29 of the day shown before.
        assertEquals("28", cell(row, R.id.all_day_1_tv));
        assertEquals("", cell(row, R.id.morning_2_tv)); // not the 20 + 9 of the day shown before
        tap(row);
        Activity details = openNext(manage);
        assertTrue(details instanceof AttendanceDetailsActivity);
        waitForRequest("74", "3");
        // The details screen must ask for the picked day, not the day first shown.
        String all = request("74", "3");
        assertTrue(all, all.contains("\"opertime\":\"2026-12-14\""));
    }
}
