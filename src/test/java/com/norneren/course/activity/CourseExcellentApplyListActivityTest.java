/*
 * Checks the fine course tile. The cmd 82 action 75 reply gives one application, which the list
 * shows as name and manager, then subject, hours and audience. Tapping its row opens
 * CourseExcellentApplyEditActivity in edit mode, filled from that application.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;


import org.junit.Test;

public class CourseExcellentApplyListActivityTest extends AppTestCase {

    @Test
    public void theFineCourseTileShowsTheApplications() throws Exception {
        answer("82", "75", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"name\":\"创意编程\",\"managerName\":\"王晓梅\",\"course\":\"信息技术\",\"time\":\"2026年9月\",\"hour\":\"16\",\"teachingObject\":\"三年级\",\"opertime\":\"2026-12-14 09:30:00\"}]}");
        Activity screen = SelectCourseListActivityTest.openTile("精品课程");
        assertTrue(screen instanceof CourseExcellentApplyListActivity);
        waitForRequest("82", "75");
        shows(screen, "创意编程");
        // The list request carries sid "100".
        assertTrue(request("82", "75").contains("\"sid\":\"100\""));
        String text = screenText(screen);
        // The row heading joins name and managerName with " -- ".
        assertTrue(text, text.contains("创意编程 -- 王晓梅"));
        assertTrue(text, text.contains("所属学科：信息技术"));
        assertTrue(text, text.contains("授课课时：16"));
        assertTrue(text, text.contains("授课对象：三年级"));

        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // The child index of the first data row is the header count minus the first visible
        // position.
        tap(rows.getChildAt((rows.getHeaderViewsCount()) - rows.getFirstVisiblePosition()));
        Activity edit = openNext(screen);
        assertTrue(edit instanceof CourseExcellentApplyEditActivity);
        shows(edit, "创意编程");
        String editText = screenText(edit);
        // An opened application shows the edit title 修改精品课程 rather than a new-application title.
        assertTrue(editText, editText.contains("修改精品课程"));
        assertTrue(editText, editText.contains("创意编程") && editText.contains("信息技术"));
    }
}
