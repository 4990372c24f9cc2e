/*
 * Drives the OA application flow end to end: from the OA list opened by home grid function 70,
 * through the template picker, into the cost or leave form, then checks the JSON each form finally
 * sends. Every test registers canned JSON replies under two request codes, then opens the screens.
 * Screens started for a result are created separately with open(...), and their result is handed
 * back by hand through shadowOf(...).receiveResult. The forms are tapped in a fixed order so each
 * validation toast fires once, and an assertFalse on requested(...) proves nothing was sent while
 * a field was still missing.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.classbrand.activity.SelectAnnouncePeopleActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OAApplyActivityTest extends AppTestCase {

    @Test
    public void aTeacherAppliesForExpensesWithAnApproverOtherThanHerself() throws Exception {
        // Both replies are registered before the screen opens. 81/7 is the list the OA screen
        // loads straight away, left empty here, and 81/13 is the approver list that is only asked
        // for later.
        answer("81", "7", "{\"code\":\"0\",\"body\":[]}");
        answer("81", "13", "{\"code\":\"0\",\"body\":[{\"managerid\":\"20001\",\"name\":\"王晓梅\"},{\"managerid\":\"20009\",\"name\":\"陈校长\"}]}");
        Activity oa = openFunction("70");
        waitForRequest("81", "7");
        settle();
        // tv_right on the list screen leads to the application templates.
        tap(oa.findViewById(R.id.tv_right));
        Activity templates = openNext(oa);
        assertTrue(templates instanceof OAApplyActivity);
        tap(templates.findViewById(R.id.tv_cost_apply));
        Activity cost = openNext(templates);
        assertTrue(cost instanceof OACostApplyActivity);

        // The cost form checks the amount first, then the date, then the approver. Each submit
        // with a field missing only shows a toast.
        tap(cost.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("用款金额还没填写哦"));
        ((EditText) cost.findViewById(R.id.et_cost_count)).setText("350");
        tap(cost.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("用款日期还没填写哦"));

        tap(cost.findViewById(R.id.tv_cost_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 11 is December, and the request later
        // carries costtime 2026-12-20.
        date.updateDate(2026, 11, 20);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        ((EditText) cost.findViewById(R.id.et_content)).setText("购买实验器材");
        tap(cost.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(cost.getString(R.string.error_no_approver)));
        // Amount, date and purpose are all set but no approver is chosen, so the submit request
        // 81/3 must still not have gone out.
        assertFalse(requested("81", "3"));

        tap(cost.findViewById(R.id.tv_approver));
        Intent pick = nextStarted(cost);
        Activity approvers = open(ApproverActivity.class, pick);
        waitForRequest("81", "13");
        settle();
        // The approver request carries type 3, the same code the list uses for cost applications
        // (kind 3), so approvers are asked for per application kind.
        assertTrue(request("81", "13").contains("\"type\":\"3\""));
        ListView list = ((PullToRefreshListView) approvers.findViewById(R.id.listview)).getRefreshableView();
        // Adapter positions start at 1 for the first row of the reply, and subtracting the first
        // visible position turns a position into a child index. Row 1 is managerid 20001, which
        // the app refuses as the applicant herself, so the picker stays open.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        assertTrue(ShadowToast.showedToast("审批人不能是自己"));
        assertFalse(approvers.isFinishing());
        // Row 2, managerid 20009, is accepted and finishes the picker.
        tap(list.getChildAt(2 - list.getFirstVisiblePosition()));
        assertTrue(approvers.isFinishing());
        // The chosen name only appears on the form once the picker's result is delivered to it.
        shadowOf(cost).receiveResult(pick, shadowOf(approvers).getResultCode(), shadowOf(approvers).getResultIntent());
        assertTrue(screenText(cost).contains("陈校长"));

        tap(cost.findViewById(R.id.tv_right));
        waitForRequest("81", "3");
        settle();
        String sent = request("81", "3");
        // The amount is sent as typed and the picked date as yyyy-MM-dd. The reviewer id is the
        // one from the second row, not from the refused first one.
        assertTrue(sent, sent.contains("\"costnumber\":\"350\"") && sent.contains("\"costtime\":\"2026-12-20\"")
                && sent.contains("\"purpose\":\"购买实验器材\"") && sent.contains("\"reviewerid\":\"20009\""));
        assertTrue(ShadowToast.showedToast(cost.getString(R.string.ok_save_success)));
        assertTrue(cost.isFinishing());
    }

    @Test
    public void aTeacherAppliesForLeaveFromMorningToAfternoon() throws Exception {
        answer("81", "7", "{\"code\":\"0\",\"body\":[]}");
        answer("81", "13", "{\"code\":\"0\",\"body\":[{\"managerid\":\"20009\",\"name\":\"陈校长\"}]}");
        Activity oa = openFunction("70");
        waitForRequest("81", "7");
        settle();
        tap(oa.findViewById(R.id.tv_right));
        Activity templates = openNext(oa);
        tap(templates.findViewById(R.id.tv_attention_apply));
        OAAttentionApplyActivity leave = (OAAttentionApplyActivity) openNext(templates);

        // With nothing filled in, the start time is the first field checked.
        tap(leave.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(leave.getString(R.string.error_publish_start_time_empty)));
        // The end time is set first so that a later start can be checked against it: 18 December
        // 08:00 after 17 December 17:00 is refused with a toast.
        pickDateTime(leave, R.id.tv_end_time, 2026, 11, 17, 17, 0);
        pickDateTime(leave, R.id.tv_start_time, 2026, 11, 18, 8, 0);
        assertTrue(ShadowToast.showedToast("开始时间要小于结束时间"));
        pickDateTime(leave, R.id.tv_start_time, 2026, 11, 16, 8, 0);
        String text = screenText(leave);
        // Times are shown with a half-day marker: 08:00 gets 上午 and 17:00 gets 下午.
        assertTrue(text, text.contains("开始时间：   2026-12-16 08:00  上午") && text.contains("结束时间：   2026-12-17 17:00  下午"));
        tap(leave.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(leave.getString(R.string.error_no_attention_type)));
        // The leave type is set through the screen's own item callback rather than a tap. The code
        // "2" is what later goes out as type.
        leave.onItemClickListener("非住院病假", "2", 1, 0);
        tap(leave.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(leave.getString(R.string.error_no_reason)));
        ((EditText) leave.findViewById(R.id.et_content)).setText("发烧需就医");
        tap(leave.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(leave.getString(R.string.error_no_approver)));
        // Times, type and reason are set but there is no approver, so the leave request 81/1 must
        // not be sent yet.
        assertFalse(requested("81", "1"));

        tap(leave.findViewById(R.id.tv_approver));
        Intent pick = nextStarted(leave);
        Activity approvers = open(ApproverActivity.class, pick);
        waitForRequest("81", "13");
        settle();
        // Type 1 here matches kind 1 for leave in the list, just as type 3 matched cost.
        assertTrue(request("81", "13").contains("\"type\":\"1\""));
        ListView list = ((PullToRefreshListView) approvers.findViewById(R.id.listview)).getRefreshableView();
        // The reply holds a single approver, so position 1 is that row and it is accepted at once.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        shadowOf(leave).receiveResult(pick, shadowOf(approvers).getResultCode(), shadowOf(approvers).getResultIntent());

        // the people to notify: a tap on a person's name ticks them
        answer("81", "6", "{\"code\":\"0\",\"body\":[{\"managerid\":\"20011\",\"name\":\"李老师\",\"mobile\":\"13900000011\"},"
                + "{\"managerid\":\"20012\",\"name\":\"周老师\",\"mobile\":\"13900000012\"}]}");
        // The 81/6 reply is registered just before the people screen opens and asks for it.
        tap(leave.findViewById(R.id.tv_announce_people));
        Intent notify = nextStarted(leave);
        Activity people = open(SelectAnnouncePeopleActivity.class, notify);
        waitForRequest("81", "6");
        settle();
        tap(findText(people, "周老师"));
        // msg_notice closes the picker with the ticked people as its result.
        tap(people.findViewById(R.id.msg_notice));
        shadowOf(leave).receiveResult(notify, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        assertTrue(screenText(leave).contains("周老师"));

        tap(leave.findViewById(R.id.tv_right));
        waitForRequest("81", "1");
        settle();
        String sent = request("81", "1");
        // beginTime 1 and endTime 0 carry the morning and afternoon markers shown above. The
        // notify body keeps only the managerid and mobile of the one ticked teacher, without names
        // or the unticked teacher.
        assertTrue(sent, sent.contains("\"beginDate\":\"2026-12-16 08:00\"") && sent.contains("\"beginTime\":\"1\"")
                && sent.contains("\"endDate\":\"2026-12-17 17:00\"") && sent.contains("\"endTime\":\"0\"")
                && sent.contains("\"type\":\"2\"") && sent.contains("\"content\":\"发烧需就医\"") && sent.contains("\"reviewerid\":\"20009\"")
                && sent.contains("\"body\":[{\"managerid\":\"20012\",\"mobile\":\"13900000012\"}]"));
        assertTrue(ShadowToast.showedToast(leave.getString(R.string.ok_save_success)));
    }
}
