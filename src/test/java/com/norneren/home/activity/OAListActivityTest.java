/*
 * Covers the OA list and its detail screen: the list request and its filters, opening a row, and
 * the actions offered on the detail. Each test answers the list 81/7 and the detail 81/8, plus
 * device types 81/14 where needed, before opening home grid function 70. Tapping a row opens the
 * detail, which asks for that row by id. The detail's buttons then either send the review request
 * 81/9 or open an edit form. COST_ROW is the single pending cost application shared by several
 * tests.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OAListActivityTest extends AppTestCase {

    /**
     * A cost application with kind 3, status 0 and applicant 20007. The list shows kind 3 as 经费申请.
     */
    private static final String COST_ROW = "{\"id\":\"41\",\"kind\":\"3\",\"managerid\":\"20007\",\"name\":\"张丽\",\"opertime\":\"2026-12-14 09:00:00\",\"status\":\"0\"}";

    @Test
    public void homeGridOpensTheApplicationsWithTheirKind() throws Exception {
        answer("81", "7", "{\"code\":\"0\",\"body\":[" + COST_ROW + ",{\"id\":\"42\",\"kind\":\"5\",\"managerid\":\"20001\",\"name\":\"王晓梅\","
                + "\"opertime\":\"2026-12-13 09:00:00\",\"status\":\"1\"}]}");
        Activity oa = openFunction("70");
        assertTrue(oa instanceof OAListActivity);
        waitForRequest("81", "7");
        settle();
        String req = request("81", "7");
        // The first load, sent before any filter is picked, carries empty kind and status strings
        // and check 0.
        assertTrue(req, req.contains("\"kind\":\"\"") && req.contains("\"status\":\"\"") && req.contains("\"check\":\"0\""));
        String text = screenText(oa);
        // Each row's kind code becomes its label: 3 is shown as 经费申请 and 5 as 用车申请.
        assertTrue(text, text.contains("申请人： 张丽") && text.contains("经费申请") && text.contains("用车申请"));
    }

    @Test
    public void pickingACategoryAndAStateAsksForThemOnly() throws Exception {
        answer("81", "7", "{\"code\":\"0\",\"body\":[]}");
        OAListActivity oa = (OAListActivity) openFunction("70");
        waitForRequest("81", "7");
        settle();
        assertTrue(screenText(oa).contains("暂无数据"));
        // The filters are set through the screen's item callback. The first call carries category
        // code 3 and the second carries state code 0.
        oa.onItemClickListener("经费", "3", 3, 1);
        oa.onItemClickListener("未审核", "0", 1, 3);
        settle();
        // request(...) now holds the reload sent after the picks, so both codes must appear where
        // the first load had empty strings.
        String req = request("81", "7");
        assertTrue(req, req.contains("\"kind\":\"3\"") && req.contains("\"status\":\"0\""));
        // The picked category label also becomes the text of the category filter.
        assertEquals("经费", ((android.widget.TextView) oa.findViewById(R.id.tv_oa_type)).getText().toString());
    }

    @Test
    public void theReviewerOpensACostApplicationAndAgrees() throws Exception {
        answer("81", "7", "{\"code\":\"0\",\"body\":[" + COST_ROW + "]}");
        answer("81", "8", "{\"code\":\"0\",\"body\":[{\"costnumber\":\"350\",\"content\":\"购买实验器材\",\"costtime\":\"2026-12-20 00:00:00\","
                + "\"flowno\":\"F41\",\"proposer\":[{\"managerid\":\"20007\",\"name\":\"张丽\",\"status\":\"0\"}],"
                + "\"reviewer\":[{\"reviewerid\":\"20001\",\"name\":\"王晓梅\",\"status\":\"0\"}]}]}");
        Activity oa = openFunction("70");
        waitForRequest("81", "7");
        settle();
        ListView list = ((PullToRefreshListView) oa.findViewById(R.id.listview)).getRefreshableView();
        // Reply rows count from position 1, so this is the only row.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity detail = openNext(oa);
        assertTrue(detail instanceof OAListDetailActivity);
        waitForRequest("81", "8");
        settle();
        // The detail asks for the row by its id, 41 from COST_ROW.
        assertTrue(request("81", "8").contains("\"id\":\"41\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("350") && text.contains("购买实验器材"));
        // The bottom action bar is visible for this reply, where reviewer 20001 still has status
        // 0.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_bottom_oa).getVisibility());

        tap(detail.findViewById(R.id.tv_agree));
        settle();
        // Agreeing to a cost application opens a dialog with a suggestion field. Leave, in the
        // next test, opens a separate screen instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_suggest)).setText("同意");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForRequest("81", "9");
        settle();
        String sent = request("81", "9");
        // flag 1 is sent for agreement. flowno F41 comes from the detail reply, not from the list
        // row.
        assertTrue(sent, sent.contains("\"flag\":\"1\"") && sent.contains("\"content\":\"同意\"") && sent.contains("\"flowno\":\"F41\""));
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.operate_suceefully)));
    }

    @Test
    public void theReviewerApprovesALeaveWithAReplyToTheApplicant() throws Exception {
        answer("81", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"43\",\"kind\":\"1\",\"managerid\":\"20007\",\"name\":\"张丽\","
                + "\"opertime\":\"2026-12-14 09:00:00\",\"status\":\"0\"}]}");
        answer("81", "8", "{\"code\":\"0\",\"body\":[{\"type\":\"2\",\"content\":\"发烧需就医\",\"beginDate\":\"2026-12-16 08:00:00.0\","
                + "\"endDate\":\"2026-12-17 17:00:00.0\",\"beginTime\":\"1\",\"endTime\":\"2\",\"flowno\":\"F43\","
                + "\"proposer\":[{\"managerid\":\"20007\",\"name\":\"张丽\",\"status\":\"0\"}],"
                + "\"reviewer\":[{\"reviewerid\":\"20001\",\"name\":\"王晓梅\",\"status\":\"0\"}]}]}");
        Activity oa = openFunction("70");
        waitForRequest("81", "7");
        settle();
        ListView list = ((PullToRefreshListView) oa.findViewById(R.id.listview)).getRefreshableView();
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity detail = openNext(oa);
        waitForRequest("81", "8");
        settle();
        String text = screenText(detail);
        // The detail maps type 2 to 非住院病假. It shows beginDate without the trailing .0 and adds 上午
        // for beginTime 1.
        assertTrue(text, text.contains("非住院病假") && text.contains("发烧需就医") && text.contains("2026-12-16 08:00:00  上午"));

        tap(detail.findViewById(R.id.tv_agree));
        Intent agreeIntent = nextStarted(detail);
        // The agree screen's header names the applicant taken from the detail's proposer list.
        Activity agree = open(OAAttentionApplyAgreeActivity.class, agreeIntent);
        assertTrue(screenText(agree), screenText(agree).contains("致申请人（张丽）"));
        ((EditText) agree.findViewById(R.id.et_to_apply_content)).setText("好好休息");
        tap(agree.findViewById(R.id.tv_right));
        // delete_button is the confirm button of the dialog that follows the submit tap.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("81", "9");
        settle();
        String sent = request("81", "9");
        // The review request combines the list row's kind and id, the detail's flowno, and the
        // reply typed for the applicant as fbcontent.
        assertTrue(sent, sent.contains("\"kind\":\"1\"") && sent.contains("\"id\":\"43\"") && sent.contains("\"flowno\":\"F43\"")
                && sent.contains("\"fbcontent\":\"好好休息\"") && sent.contains("\"flag\":\"1\""));
        assertTrue(agree.isFinishing());
        // The detail shows its toast and finishes only after the agree screen's result reaches it.
        shadowOf(detail).receiveResult(agreeIntent, shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
        settle();
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.operate_suceefully)));
        assertTrue(detail.isFinishing()); // back to the list, which reloads
    }

    @Test
    public void theApplicantReopensHerRepairApplicationWithItsDeviceType() throws Exception {
        answer("81", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"44\",\"kind\":\"2\",\"managerid\":\"20001\",\"name\":\"王晓梅\","
                + "\"opertime\":\"2026-12-14 09:00:00\",\"status\":\"0\"}]}");
        answer("81", "8", "{\"code\":\"0\",\"body\":[{\"deviceType\":\"2\",\"name\":\"投影仪\",\"count\":\"1\",\"position\":\"三楼\","
                + "\"content\":\"不亮\",\"expectime\":\"2026-12-18 10:00\",\"flowno\":\"F44\","
                + "\"proposer\":[{\"managerid\":\"20001\",\"name\":\"王晓梅\",\"status\":\"0\"}],"
                + "\"reviewer\":[{\"reviewerid\":\"20009\",\"name\":\"陈校长\",\"status\":\"0\"}]}]}");
        // Device types are answered before the edit form opens, because the form loads them to
        // label the stored deviceType.
        answer("81", "14", "{\"code\":\"0\",\"body\":[{\"label\":\"电脑\",\"redflagid\":\"1\"},{\"label\":\"多媒体设备\",\"redflagid\":\"2\"}]}");
        Activity oa = openFunction("70");
        waitForRequest("81", "7");
        settle();
        ListView list = ((PullToRefreshListView) oa.findViewById(R.id.listview)).getRefreshableView();
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity detail = openNext(oa);
        waitForRequest("81", "8");
        settle();
        // btn_update reopens the applicant's own application in the repair form.
        tap(detail.findViewById(R.id.btn_update));
        Activity edit = openNext(detail);
        assertTrue(edit instanceof OARepairApplyActivity);
        waitForRequest("81", "14");
        settle();
        String text = screenText(edit);
        // deviceType 2 from the detail reply is shown as the label of redflagid 2, next to the
        // device name, so the form is filled from the detail.
        assertTrue(text, text.contains("多媒体设备") && text.contains("投影仪"));
    }
}
