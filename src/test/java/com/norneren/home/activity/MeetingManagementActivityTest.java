/*
 * Tests the meeting report list (home function 79) and its edit screen. The list first asks for
 * meeting periods (89/4) and then for the reports of the first period (89/3). Opening a report
 * shows it read-only, without a department lookup. A new report looks up the department (99/1). It
 * is refused one missing field at a time before 89/1 is sent and the screen closes.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeetingManagementActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheMeetingReportsOfTheFirstPeriod() throws Exception {
        // Periods arrive newest first; the report request must use the first one, 第15周.
        answer("89", "4", "{\"code\":\"0\",\"body\":[{\"label\":\"第15周\"},{\"label\":\"第14周\"}]}");
        answer("89", "3", "{\"code\":\"0\",\"body\":[{\"id\":\"31\",\"label\":\"第15周\",\"department\":\"教务处\",\"name\":\"李建国\","
                + "\"opertime\":\"2026-12-14 10:00:00\",\"week\":\"完成期中考试\",\"next_week\":\"家长会\"}]}");
        Activity meetings = openFunction("79");
        assertTrue(meetings instanceof MeetingManagementActivity);
        waitForRequest("89", "3");
        settle();
        assertTrue(request("89", "3").contains("\"label\":\"第15周\""));
        String text = screenText(meetings);
        // A report row shows its period, its department and its author after the 发布人： label.
        assertTrue(text, text.contains("第15周") && text.contains("教务处") && text.contains("发布人：李建国"));

        ListView list = ((PullToRefreshListView) meetings.findViewById(R.id.listview_content)).getRefreshableView();
        // Taps the child at adapter position 1, corrected for scroll, which the assertions below
        // expect to open the report.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity report = openNext(meetings);
        assertTrue(report instanceof MeetingManagementEditActivity);
        settle();
        text = screenText(report);
        assertTrue(text, text.contains("查看呈报") && text.contains("完成期中考试") && text.contains("家长会"));
        // An existing report opens for viewing only: its text fields are disabled and no
        // department lookup is sent.
        assertFalse(report.findViewById(R.id.et_this_week_content).isEnabled());
        assertFalse(requested("99", "1"));
    }

    @Test
    public void noReportsShowTheEmptyText() throws Exception {
        // Empty period and report lists leave the list showing the empty-data text.
        answer("89", "4", "{\"code\":\"0\",\"body\":[]}");
        answer("89", "3", "{\"code\":\"0\",\"body\":[]}");
        Activity meetings = openFunction("79");
        waitForRequest("89", "3");
        settle();
        assertTrue(screenText(meetings).contains("暂无数据"));
    }

    @Test
    public void aReportNeedsItsDepartmentPeriodAndBothWeeksThenIsSent() throws Exception {
        answer("89", "4", "{\"code\":\"0\",\"body\":[]}");
        answer("89", "3", "{\"code\":\"0\",\"body\":[]}");
        // The department reply fills the new report's department, which is later sent with it.
        answer("99", "1", "{\"code\":\"0\",\"body\":[{\"departmentName\":\"教务处\"}]}");
        Activity meetings = openFunction("79");
        waitForRequest("89", "3");
        settle();
        tap(meetings.findViewById(R.id.tv_right));
        Activity edit = openNext(meetings);
        assertTrue(edit instanceof MeetingManagementEditActivity);
        waitForRequest("99", "1");
        settle();
        assertTrue(screenText(edit) + requests(), screenText(edit).contains("教务处"));

        // The save button checks the fields in order: period, then this week's work, then next
        // week's plan, with one toast per missing field.
        tap(edit.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请先选择或增加一个会议周期"));

        // A new period can be typed into the period dialog; tv_finish applies 第16周 as the report's
        // label.
        tap(edit.findViewById(R.id.rl_label));
        Dialog periods = ShadowDialog.getLatestDialog();
        ((EditText) periods.findViewById(R.id.et_input_time)).setText("第16周");
        tap(periods.findViewById(R.id.tv_finish));
        tap(edit.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请输入本周工作完成情况"));
        ((EditText) edit.findViewById(R.id.et_this_week_content)).setText("完成期末复习计划");
        tap(edit.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请输入下周主要工作安排"));
        // None of the refused saves reached the server.
        assertFalse(requested("89", "1"));

        ((EditText) edit.findViewById(R.id.et_next_week_content)).setText("组织期末考试");
        tap(edit.findViewById(R.id.tv_right));
        waitForRequest("89", "1");
        settle();
        String sent = request("89", "1");
        assertTrue(sent, sent.contains("\"label\":\"第16周\"") && sent.contains("\"department\":\"教务处\"")
                && sent.contains("\"week\":\"完成期末复习计划\"") && sent.contains("\"next_week\":\"组织期末考试\""));
        // After a successful send the edit screen finishes itself.
        assertTrue(edit.isFinishing());
    }
}
