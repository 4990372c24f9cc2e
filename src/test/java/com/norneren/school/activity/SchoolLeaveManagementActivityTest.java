/*
 * Tests the leave approval screen reached from home grid function "11". One shared LEAVE record
 * feeds the list reply for "39"/"1". The tests check that the list request asks for state "0" in
 * class "301" and shows the record, and that a failed code shows the request-failed toast and no
 * rows. They also check that approving sends request "39"/"2" once the dialog is confirmed.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SchoolLeaveManagementActivityTest extends SchoolTestCase {

    /**
     * A single pending record (state "0") that serves as the only row of the list reply; the
     * assertions look for its id, reason and student name.
     */
    private static final String LEAVE = "{\"id\":\"7\",\"starttime\":\"2026-12-15 08:00\",\"endtime\":\"2026-12-15 17:00\","
            + "\"photourl\":\"\",\"stuname\":\"李小明\",\"state\":\"0\",\"opercontent\":\"发烧去医院\",\"attendtype\":\"1\","
            + "\"opertime\":\"2026-12-14 20:00\",\"cname\":\"一年级(1)班\",\"classid\":\"301\"}";

    @Test
    public void homeGridOpensTheLeavesWaitingForApprovalAndShowsThem() throws Exception {
        answer("39", "1", "{\"code\":\"0\",\"body\":[" + LEAVE + "]}");
        Activity leaves = openFunction("11");
        assertTrue(leaves instanceof SchoolLeaveManagementActivity);
        waitForRequest("39", "1");
        settle();
        String sent = request("39", "1");
        assertTrue(sent, sent.contains("\"state\":\"0\"") && sent.contains("\"classid\":\"301\""));
        String text = screenText(leaves);
        assertTrue(text, text.contains("李小明") && text.contains("发烧去医院"));
    }

    @Test
    public void aFailedAnswerSaysTheRequestFailed() throws Exception {
        answer("39", "1", "{\"code\":\"1\"}");
        Activity leaves = openFunction("11");
        waitForRequest("39", "1");
        settle();
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.request_data_failed)));
        // The student's name is unique to LEAVE, so its absence shows the failed reply left the
        // list empty.
        assertTrue(!screenText(leaves).contains("李小明"));
    }

    @Test
    public void theClassTeacherApprovesALeave() throws Exception {
        answer("39", "1", "{\"code\":\"0\",\"body\":[" + LEAVE + "]}");
        answer("39", "2", "{\"code\":\"0\"}");
        Activity leaves = openFunction("11");
        waitForRequest("39", "1");
        settle();
        tap(shownView(leaves, R.id.agree_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("39", "2");
        settle();
        String sent = request("39", "2");
        // Approval sends the record's id with state "1" and a teachername that LEAVE does not
        // contain, so the name comes from the login rather than from the row.
        assertTrue(sent, sent.contains("\"id\":\"7\"") && sent.contains("\"state\":\"1\"") && sent.contains("\"teachername\":\"王晓梅\""));
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.operate_suceefully)));
    }
}
