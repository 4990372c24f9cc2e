/*
 * Checks the course application list, opened from the "课程申请" tile. openApplications sets the cmd
 * 82 action 100 reply with two applications and waits until the second one shows. Status "0" shows
 * as 待审核 and "2" as 已拒绝. A new application is checked for a name before a grade, and sends no
 * action 101 while either is missing. Opening an application and confirming its save sends action
 * 102 with the application's id. Choices from the action 104 detail reply must survive that save
 * even though the list row lacks them.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseApplyListActivityTest extends AppTestCase {

    private static Activity openApplications() throws Exception {
        // The second application leaves out operId, mechanism, grades and maxNum, so the list has
        // to draw a row with fields missing.
        answer("82", "100", "{\"code\":\"0\",\"body\":[{\"id\":\"801\",\"name\":\"机器人社\",\"status\":\"0\",\"operId\":\"20001\",\"operName\":\"王晓梅\","
                + "\"mechanism\":\"科技中心\",\"opertime\":\"2026-12-14 09:30:00\",\"gradeIds\":\"11\",\"gradeNames\":\"一年级\",\"maxNum\":\"20\"},"
                + "{\"id\":\"802\",\"name\":\"合唱团\",\"status\":\"2\",\"operName\":\"赵磊\",\"opertime\":\"2026-12-13 09:30:00\"}]}");
        Activity list = SelectCourseListActivityTest.openTile("课程申请");
        assertTrue(list instanceof CourseApplyListActivity);
        waitForRequest("82", "100");
        // Checking for the last row's name before returning means both rows are on screen for the
        // tests.
        shows(list, "合唱团");
        return list;
    }

    @Test
    public void theApplicationsShowTheirStateAndApplicant() throws Exception {
        Activity list = openApplications();
        String text = screenText(list);
        // The expected text lists the row's fields in their on-screen order, one per line.
        assertTrue(text, text.contains("机器人社\n待审核\n申请老师：王晓梅\n授课机构：科技中心"));
        assertTrue(text, text.contains("合唱团\n已拒绝"));
    }

    @Test
    public void aNewApplicationNeedsANameAndAGrade() throws Exception {
        Activity list = openApplications();
        // On the list, tv_right opens a blank edit screen; on the edit screen, the same id is the
        // save action.
        tap(list.findViewById(R.id.tv_right));
        Activity edit = openNext(list);
        assertTrue(edit instanceof CourseApplyEditActivity);
        settle();
        tap(edit.findViewById(R.id.tv_right));
        // An empty name is reported first; only after a name is typed is the missing grade
        // reported.
        assertTrue(ShadowToast.showedToast("请输入课程名称"));
        ((android.widget.EditText) edit.findViewById(R.id.et_name)).setText("围棋社");
        tap(edit.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择年级"));
        assertFalse(requested("82", "101"));
    }

    @Test
    public void anOpenedApplicationIsSavedUnderItsId() throws Exception {
        Activity list = openApplications();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // The child index of the first data row is the header count minus the first visible
        // position. With one header and nothing scrolled, that is child 1.
        tap(rows.getChildAt((rows.getHeaderViewsCount()) - rows.getFirstVisiblePosition()));
        Activity edit = openNext(list);
        assertTrue(edit instanceof CourseApplyEditActivity);
        shows(edit, "机器人社");
        tap(edit.findViewById(R.id.tv_right));
        // Save asks for confirmation first, and delete_button in that dialog confirms it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("82", "102");
        waitFor("the save", () -> edit.isFinishing());
        String sent = request("82", "102");
        // Id, name and maxNum come from the list row, so the save updates application 801 rather
        // than creating one.
        assertTrue(sent, sent.contains("\"id\":\"801\"") && sent.contains("\"name\":\"机器人社\"") && sent.contains("\"maxNum\":\"20\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
    }

    @Test
    public void savingAnOpenedApplicationKeepsItsStoredChoices() throws Exception {
        // The detail reply holds type, teachingMaterial, space, equipment and assist, none of
        // which the list row has.
        answer("82", "104", "{\"code\":\"0\",\"body\":{\"id\":\"801\",\"name\":\"机器人社\",\"status\":\"0\",\"gradeIds\":\"11\","
                + "\"gradeNames\":\"一年级\",\"maxNum\":\"20\",\"type\":\"3\",\"teachingMaterial\":\"2\",\"space\":\"3\","
                + "\"equipment\":\"2\",\"assist\":\"1\"}}");
        Activity list = openApplications();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        tap(rows.getChildAt((rows.getHeaderViewsCount()) - rows.getFirstVisiblePosition()));
        Activity edit = openNext(list);
        waitForRequest("82", "104");
        // The detail reply must be applied before save, or the request would go out without these
        // choices.
        settle();
        tap(edit.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("82", "102");
        String sent = request("82", "102");
        assertTrue(sent, sent.contains("\"type\":\"3\"") && sent.contains("\"teachingMaterial\":\"2\"")
                && sent.contains("\"space\":\"3\"") && sent.contains("\"equipment\":\"2\"") && sent.contains("\"assist\":\"1\""));
    }
}
