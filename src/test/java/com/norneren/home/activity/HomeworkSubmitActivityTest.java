/*
 * Covers homework submission through function 141. Subjects arrive from 29/13, then the counts for
 * the current class and the first subject come from 29/10 and are drawn as a pie chart.
 * openHomework waits for 29/10 so that the chart is built before any check. Checking in opens an
 * edit grid where students are marked and every status group is saved through 29/11. The data
 * button opens per-class totals from 29/14.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.github.mikephil.charting.charts.PieChart;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeworkSubmitActivityTest extends AppTestCase {

    private static final String SUBJECTS = "{\"code\":\"0\",\"body\":[{\"id\":\"8\",\"course\":\"语文\"},{\"id\":\"9\",\"course\":\"数学\"}]}";
    private static final String STUDENTS = "{\"code\":\"0\",\"body\":[{\"id\":\"5001\",\"nickname\":\"张小雨\",\"status\":\"0\"},"
            + "{\"id\":\"5002\",\"nickname\":\"刘一鸣\",\"status\":\"0\"},{\"id\":\"5003\",\"nickname\":\"陈思远\",\"status\":\"4\"}]}";

    private static Activity openHomework(String students) throws Exception {
        answer("29", "13", SUBJECTS);
        answer("29", "10", students);
        Activity homework = openFunction("141");
        assertTrue(homework instanceof HomeworkSubmitActivity);
        waitForRequest("29", "10");
        settle();
        return homework;
    }

    @Test
    public void homeGridOpensTodaysHomeworkCountsOfTheFirstSubject() throws Exception {
        Activity homework = openHomework(STUDENTS);
        String query = request("29", "10");
        assertTrue(query, query.contains("\"classId\":\"301\""));
        // The counts query uses the first subject's id, 8.
        assertTrue(query, query.contains("\"courseId\":\"8\""));
        assertTrue(screenText(homework), screenText(homework).contains("语文交作业情况"));
        PieChart chart = (PieChart) homework.findViewById(R.id.pie_chart_data);
        // The two students with status 0 count as handed in, and the one with status 4 lands in
        // the last group. The groups in between stay at zero, so every label is shown even when it
        // has no students.
        assertEquals(Arrays.asList("已交：2", "未交：0", "未做：0", "未到：0", "未带：1"), chart.getData().getXVals());
    }

    @Test
    public void aDayWithoutRecordsShowsTheEmptyView() throws Exception {
        Activity homework = openHomework("{\"code\":\"0\",\"body\":[]}");
        // An empty body shows the empty view rather than an empty chart.
        assertTrue(homework.findViewById(R.id.empty_list_item).isShown());
    }

    @Test
    public void checkingInMarksTheChosenStudentsAndSavesEveryStatus() throws Exception {
        Activity homework = openHomework(STUDENTS);
        tap(homework.findViewById(R.id.tv_go_to_check_in));
        Activity edit = openNext(homework);
        assertTrue(edit instanceof HomeworkSubmitEditActivity);
        settle();
        assertTrue(screenText(edit).contains("交作业登记"));
        GridView students = (GridView) edit.findViewById(R.id.gridview);
        // Grid position 1 is the second student, id 5002.
        tap(students.getChildAt(1 - students.getFirstVisiblePosition())); // 刘一鸣
        tap(edit.findViewById(R.id.btn_weijiao));
        answer("29", "11", "{\"code\":\"0\"}");
        tap(edit.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("29", "11");
        settle();
        String save = request("29", "11");
        assertTrue(save, save.contains("\"courseId\":\"8\""));
        // Every status group gets its own key in the save: untouched students keep status 0 or 4
        // from the load, the marked student moves to 1, and an unused group is sent as an empty
        // string rather than left out.
        assertTrue(save, save.contains("\"status0Stuids\":\"5001\""));
        assertTrue(save, save.contains("\"status1Stuids\":\"5002\""));
        assertTrue(save, save.contains("\"status4Stuids\":\"5003\""));
        assertTrue(save, save.contains("\"status2Stuids\":\"\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertEquals(1, shadowOf(edit).getResultCode());
    }

    @Test
    public void viewingTheDataShowsEveryClassesMissingHomework() throws Exception {
        answer("29", "14", "{\"code\":\"0\",\"body\":[{\"className\":\"一年级(1)班\",\"count0\":\"40\",\"count1\":\"2\",\"count2\":\"1\",\"count3\":\"0\",\"count4\":\"3\"}]}");
        Activity homework = openHomework(STUDENTS);
        tap(homework.findViewById(R.id.tv_view_data));
        Activity classes = openNext(homework);
        assertTrue(classes instanceof HomeworkSubmitClassActivity);
        waitForRequest("29", "14");
        settle();
        // Screen text joins a row's views with newlines: the class name, then count1 to count4.
        // count0 is not shown.
        assertTrue(screenText(classes), screenText(classes).contains("一年级(1)班\n2\n1\n0\n3"));
    }
}
