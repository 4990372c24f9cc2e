/*
 * Checks the attendance tile. The cmd 82 action 46 reply lists one course with counts, and its row
 * text is checked. Tapping the row opens CourseAttendanceDetailActivity, which must ask cmd 82
 * action 47 for course 501 on the same day the list asked for. The student list that comes back is
 * then shown.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class CourseAttendanceListActivityTest extends AppTestCase {

    @Test
    public void todaysCourseAttendanceShowsAndACourseOpensItsStudents() throws Exception {
        // Maxnum, num and absent become the expected, present and absent counts shown on the row.
        answer("82", "46", "{\"code\":\"0\",\"body\":[{\"id\":\"501\",\"name\":\"篮球社\",\"tname\":\"王晓梅\",\"time\":\"15:30-16:30\","
                + "\"Maxnum\":\"30\",\"num\":\"28\",\"absent\":\"2\"}]}");
        answer("82", "47", "{\"code\":\"0\",\"body\":[{\"id\":\"7001\",\"nickname\":\"李明\",\"status\":\"0\"},"
                + "{\"id\":\"7002\",\"nickname\":\"张华\",\"status\":\"1\"}]}");
        Activity list = SelectCourseListActivityTest.openTile("考勤管理");
        assertTrue(list instanceof CourseAttendanceListActivity);
        waitForRequest("82", "46");
        shows(list, "篮球社");
        // Takes the opertime value the list sent; the pattern accepts only digits and dashes. If
        // opertime held anything else, such as a time part, the pattern would not match and
        // replaceAll would return the whole request unchanged.
        String day = request("82", "46").replaceAll(".*\"opertime\":\"([0-9-]+)\".*", "$1");
        String text = screenText(list);
        assertTrue(text, text.contains("篮球社\n任课老师：王晓梅\n上课时间：15:30-16:30\n应到：30人\n实到：28人\n缺勤：2人"));

        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // The child index of the first data row is the header count minus the first visible
        // position.
        tap(rows.getChildAt((rows.getHeaderViewsCount()) - rows.getFirstVisiblePosition()));
        Activity detail = openNext(list);
        assertTrue(detail instanceof CourseAttendanceDetailActivity);
        waitForRequest("82", "47");
        shows(detail, "张华");
        String sent = request("82", "47");
        // The detail asks for the tapped course's id and the day taken from the list request.
        assertTrue(sent, sent.contains("\"id\":\"501\"") && sent.contains("\"datetime\":\"" + day + "\""));
        String detailText = screenText(detail);
        assertTrue(detailText, detailText.contains("李明") && detailText.contains("张华"));
    }
}
