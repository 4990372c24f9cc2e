/*
 * Tests the 课程管理 course list and supplies openTile, which the other course tests use to reach
 * their screens from the 选课 grid. The list is filled from 82/35 with two courses, one owned by
 * teacher 20001 and one by teacher 20002. The tests check how times, the selection window and the
 * lock state are shown. They also check that only the teacher's own course can be unlocked through
 * 82/3, and that a row opens its detail with comments from 82/17.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.home.bean.QuickFunctionBean;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SelectCourseListActivityTest extends AppTestCase {

    /**
     * The first course has classTimes and a selection window, while the second has only a plain
     * time string, so both ways of showing the class time are covered.
     */
    private static final String COURSES = "{\"code\":\"0\",\"body\":["
            + "{\"id\":\"501\",\"name\":\"篮球社\",\"teacher_id\":\"20001\",\"teacherName\":\"王晓梅\",\"num\":\"12\",\"maxnum\":\"30\","
            + "\"isOpen\":\"0\",\"rounds\":\"1\",\"class_place\":\"体育馆\",\"beginDate\":\"2026-12-01 08:30:00.0\","
            + "\"endDate\":\"2026-12-10 17:00:00.0\",\"comment\":3,\"praise\":2,"
            + "\"classTimes\":[{\"sortWeek\":\"3\",\"startTime\":\"15:30\",\"endTime\":\"16:30\"}]},"
            + "{\"id\":\"502\",\"name\":\"书法社\",\"teacher_id\":\"20002\",\"teacherName\":\"赵磊\",\"num\":\"8\",\"maxnum\":\"20\","
            + "\"isOpen\":\"1\",\"rounds\":\"1\",\"class_place\":\"美术室\",\"time\":\"周五16:00\"}]}";

    /** Opens 选课 from the home grid and taps the tile with this name. */
    static Activity openTile(String name) throws Exception {
        // openFunction opens the 选课 main screen; the tile is then found by the name of its
        // QuickFunctionBean in the grid's adapter.
        Activity main = openFunction("71");
        assertTrue(main instanceof SelectCourseMainActivity);
        GridView grid = main.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((QuickFunctionBean) grid.getAdapter().getItem(i)).getName())) {
                // Grid children are indexed from the first visible item, so the adapter position
                // is shifted before tapping.
                tap(grid.getChildAt(i - grid.getFirstVisiblePosition()));
                return openNext(main);
            }
        }
        // A missing tile fails the test with its name instead of tapping nothing.
        throw new AssertionError("no tile " + name);
    }

    /**
     * Queues the course reply before opening, since the list asks 82/35 as it starts, and waits
     * until the second course is shown.
     */
    private static SelectCourseListActivity openCourses() throws Exception {
        answer("82", "35", COURSES);
        Activity list = openTile("课程管理");
        assertTrue(list instanceof SelectCourseListActivity);
        waitForRequest("82", "35");
        shows(list, "书法社");
        return (SelectCourseListActivity) list;
    }

    private static ListView rows(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    @Test
    public void courseManagementListsTheSchoolsCoursesWithTheirTimesAndState() throws Exception {
        SelectCourseListActivity list = openCourses();
        assertTrue(request("82", "35").contains("\"sid\":\"100\""));
        String text = screenText(list);
        assertTrue(text, text.contains("篮球社"));
        // sortWeek 3 is shown as 周三, followed by startTime-endTime.
        assertTrue(text, text.contains("上课时间：周三 15:30-16:30"));
        // The window drops the seconds and the trailing .0 of beginDate and endDate.
        assertTrue(text, text.contains("选课时段：2026-12-01 08:30 至 2026-12-10 17:00"));
        assertTrue(text, text.contains("选课人数：12/30人"));
        // isOpen 0 is shown as 已锁定 and isOpen 1 as 已解锁.
        assertTrue(text, text.contains("已锁定"));
        assertTrue(text, text.contains("上课时间：周五16:00"));
        assertTrue(text, text.contains("已解锁"));
    }

    @Test
    public void theTeacherUnlocksHerOwnCourseButNotAnotherTeachersOne() throws Exception {
        SelectCourseListActivity list = openCourses();
        ListView rows = rows(list);
        int first = rows.getHeaderViewsCount();

        // The second course belongs to teacher 20002, so its state button only shows a toast and
        // 82/3 is never sent.
        tap(rows.getChildAt(first + 1).findViewById(R.id.tv_course_state));
        assertTrue(ShadowToast.showedToast("不能操作与自己无关的课程"));
        assertFalse(requested("82", "3"));

        tap(rows.getChildAt(first).findViewById(R.id.tv_course_state));
        waitForRequest("82", "3");
        waitFor("the unlock", () -> ShadowToast.showedToast("解锁成功"));
        String sent = request("82", "3");
        // Unlocking sends the course id with isOpen 1, and afterwards the row no longer shows 已锁定.
        assertTrue(sent, sent.contains("\"id\":\"501\"") && sent.contains("\"isOpen\":\"1\""));
        assertTrue(ShadowToast.showedToast("解锁成功"));
        String text = screenText(list);
        assertFalse(text, text.contains("已锁定"));
    }

    @Test
    public void tappingACourseOpensItsDetailWithItsComments() throws Exception {
        answer("82", "17", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"nickname\":\"李明妈妈\",\"content\":\"孩子很喜欢篮球课\"}]}");
        SelectCourseListActivity list = openCourses();
        ListView rows = rows(list);
        tap(rows.getChildAt((rows.getHeaderViewsCount()) - rows.getFirstVisiblePosition()));
        Activity detail = openNext(list);
        assertTrue(detail instanceof CourseDetailActivity);
        waitForRequest("82", "17");
        shows(detail, "孩子很喜欢篮球课");
        // The detail asks for comments with course_id set to the tapped course, 501.
        assertTrue(request("82", "17").contains("\"course_id\":\"501\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("篮球社"));
        assertTrue(text, text.contains("上课地点：体育馆"));
        assertTrue(text, text.contains("选课人数：12/30人"));
        assertTrue(text, text.contains("孩子很喜欢篮球课"));
    }
}
