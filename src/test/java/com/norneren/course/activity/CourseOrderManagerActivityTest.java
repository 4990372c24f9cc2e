/*
 * Follows the roll-call tile from the course list down to one student's records.
 * SelectCourseListActivityTest.openTile opens the tile, and the 82/49 reply lists today's courses.
 * Tapping a course opens CourseOrderNameWatchActivity with its students from 82/51. Tapping a
 * student opens CourseOrderNamePersonalActivity, whose records come from 82/53 one page at a time.
 */
package com.norneren.course.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CourseOrderManagerActivityTest extends AppTestCase {

    @Test
    public void theRollCallTileShowsTodaysCoursesWithTheirTimes() throws Exception {
        answer("82", "49", "{\"code\":\"0\",\"body\":[{\"id\":\"501\",\"name\":\"篮球社\",\"classTime\":\"15:30-16:30\",\"count1\":\"1\",\"count2\":\"2\",\"count4\":\"3\",\"count5\":\"0\",\"count6\":\"4\"}]}");
        Activity screen = SelectCourseListActivityTest.openTile("点名管理");
        assertTrue(screen instanceof CourseOrderManagerActivity);
        waitForRequest("82", "49");
        shows(screen, "篮球社");
        // The 82/49 request must carry sid 100, and the course row must show its name and its
        // classTime string unchanged.
        assertTrue(request("82", "49").contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("篮球社"));
        assertTrue(text, text.contains("15:30-16:30"));
    }

    @Test
    public void pullingUpAStudentsRecordsAsksForTheNextPageAndPickingADayStartsAgainAtTheFirst() throws Exception {
        answer("82", "49", "{\"code\":\"0\",\"body\":[{\"id\":\"501\",\"name\":\"篮球社\",\"classTime\":\"15:30-16:30\",\"count1\":\"1\",\"count2\":\"2\",\"count4\":\"3\",\"count5\":\"0\",\"count6\":\"4\"}]}");
        answer("82", "51", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"tid\":\"31\",\"studentName\":\"张小明\",\"classname\":\"三年级二班\",\"terminfo_id\":\"77\",\"state\":\"2\"}]}");
        // Record state 1 is expected to show as 迟到 and, further down, state 4 as 病假, so the label
        // is taken from state.
        answer("82", "53", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"name\":\"篮球社\",\"state\":\"1\",\"opertime\":\"2026-12-01 15:30:00\"}]}");
        Activity manager = SelectCourseListActivityTest.openTile("点名管理");
        shows(manager, "篮球社");
        tap(findText(manager, "篮球社"));
        Activity watch = openNext(manager);
        assertTrue(watch instanceof CourseOrderNameWatchActivity);
        shows(watch, "张小明");
        tap(findText(watch, "张小明"));
        Activity records = openNext(watch);
        assertTrue(records instanceof CourseOrderNamePersonalActivity);
        waitForRequest("82", "53");
        shows(records, "迟到");
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.listview);
        // Counting first means the wait passes only on the request the pull-up causes, and that
        // request must ask for page 2.
        int before = requests().size();
        pullUp(list);
        waitFor("the next page", () -> requests().size() > before);
        assertTrue(request("82", "53"), request("82", "53").contains("\"currpage\":\"2\""));
        settle();
        // Replaced before the day is picked so the new day's list holds only the state 4 record.
        answer("82", "53", "{\"code\":\"0\",\"body\":[{\"id\":\"5\",\"name\":\"篮球社\",\"state\":\"4\",\"opertime\":\"2026-11-03 15:30:00\"}]}");
        tap(records.findViewById(R.id.tv_right));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the month argument 10 reaches the request as month
        // 11.
        date.updateDate(2026, 10, 3);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the day's records", () -> request("82", "53").contains("2026-11-03"));
        shows(records, "病假");
        // Picking a day starts again at page 1 and replaces the rows, so the earlier 迟到 row must
        // be gone.
        assertTrue(request("82", "53"), request("82", "53").contains("\"currpage\":\"1\""));
        assertFalse(screenText(records), screenText(records).contains("迟到"));
    }
}

