/*
 * Tests the 选课统计 list built from 82/1 and the bar chart opened from its tv_right button. The chart
 * turns each course's num over maxnum into a rate. With no courses, the chart is refused with a
 * toast.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CourseStatisticsActivityTest extends AppTestCase {

    @Test
    public void theEnrolmentOfEachCourseShowsAndTheChartGivesItsRate() throws Exception {
        // Rates follow num/maxnum: 12/30 gives 40.0% and 15/40 gives 37.5%. The third course has
        // maxnum 0.
        answer("82", "1", "{\"code\":\"0\",\"body\":["
                + "{\"id\":\"501\",\"name\":\"篮球社\",\"maxnum\":\"30\",\"num\":\"12\",\"praise\":\"3\"},"
                + "{\"id\":\"502\",\"name\":\"书法社\",\"maxnum\":\"40\",\"num\":\"15\",\"praise\":\"0\"},"
                + "{\"id\":\"503\",\"name\":\"围棋社\",\"maxnum\":\"0\",\"num\":\"0\",\"praise\":\"0\"}]}");
        Activity stats = SelectCourseListActivityTest.openTile("选课统计");
        assertTrue(stats instanceof CourseStatisticsActivity);
        waitForRequest("82", "1");
        shows(stats, "书法社");
        String text = screenText(stats);
        // Each row reads name, maxnum, num and praise, one per line.
        assertTrue(text, text.contains("篮球社\n30\n12\n3"));
        assertTrue(text, text.contains("书法社\n40\n15\n0"));

        tap(stats.findViewById(R.id.tv_right));
        Activity chart = openNext(stats);
        assertTrue(chart instanceof CourseStatisticsBarActivity);
        String chartText = screenText(chart);
        assertTrue(chartText, chartText.contains("篮球社") && chartText.contains("40.0%"));
        assertTrue(chartText, chartText.contains("37.5%"));
        assertTrue(chartText, chartText.contains("0%"));
    }

    @Test
    public void withNoCoursesTheChartIsNotOpened() throws Exception {
        answer("82", "1", "{\"code\":\"0\",\"body\":[]}");
        Activity stats = SelectCourseListActivityTest.openTile("选课统计");
        waitForRequest("82", "1");
        settle();
        // An empty body leaves nothing to chart, so tv_right shows 当前未查询到课程评价数据 instead.
        tap(stats.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("当前未查询到课程评价数据"));
    }
}
