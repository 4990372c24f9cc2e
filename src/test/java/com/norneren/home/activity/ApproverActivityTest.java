/*
 * Tests of the approver picker. openApprovers stubs request 81/13 with three approvers, logs in,
 * opens ApproverActivity with the given intent and waits for the list. Tapping a row either
 * finishes with result code 1 and the chosen ApproverBean under "bean", or shows a toast and stays
 * open. The toast case happens when the row is the logged-in teacher, or the applyid passed for a
 * hand-over.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.norneren.school.bean.ApproverBean;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ApproverActivityTest extends AppTestCase {

    /** The sample teacher (20001), a colleague (20002) and the applicant of a hand-over (20003). */
    private static final String APPROVERS = "{\"code\":\"0\",\"body\":[{\"managerid\":\"20001\",\"name\":\"王晓梅\"},"
            + "{\"managerid\":\"20002\",\"name\":\"赵立新\"},{\"managerid\":\"20003\",\"name\":\"孙敏\"}]}";

    private static Activity openApprovers(Intent intent) throws Exception {
        answer("81", "13", APPROVERS);
        loggedIn();
        Activity approvers = open(ApproverActivity.class, intent);
        waitForRequest("81", "13");
        settle();
        return approvers;
    }

    /**
     * Turns a data index into a ListView child. It adds the header views in front of the data,
     * then subtracts the first visible position, because getChildAt counts only laid-out children.
     * For example, with one header, index 1 and nothing scrolled, this taps child 2.
     */
    private static void tap(Activity approvers, int index) {
        ListView list = ((PullToRefreshListView) approvers.findViewById(R.id.listview)).getRefreshableView();
        int row = list.getHeaderViewsCount() + index;
        tap(list.getChildAt(row - list.getFirstVisiblePosition()));
    }

    /** As a purchase application asks for its approver. */
    private static Intent approverOfAPurchase() {
        return new Intent(RuntimeEnvironment.getApplication(), ApproverActivity.class).putExtra("type", "4");
    }

    @Test
    public void anApplicationPicksAColleagueAsItsApprover() throws Exception {
        Activity approvers = openApprovers(approverOfAPurchase());
        // The "type" extra of the intent is forwarded into the 81/13 request body.
        assertTrue(request("81", "13").contains("\"type\":\"4\""));
        assertTrue(screenText(approvers).contains("赵立新"));
        tap(approvers, 1);
        assertEquals(1, shadowOf(approvers).getResultCode());
        ApproverBean chosen = shadowOf(approvers).getResultIntent().getParcelableExtra("bean");
        assertEquals("20002", chosen.getManagerid());
        assertTrue(approvers.isFinishing());
    }

    @Test
    public void aTeacherCannotApproveTheirOwnApplication() throws Exception {
        Activity approvers = openApprovers(approverOfAPurchase());
        // Index 0 is manager 20001, the teacher that loggedIn signs in as, so choosing it must be
        // refused.
        tap(approvers, 0);
        assertTrue(ShadowToast.showedToast("审批人不能是自己"));
        assertFalse(approvers.isFinishing());
    }

    @Test
    public void anApplicationCannotBeHandedBackToItsApplicant() throws Exception {
        // The managerid and applyid extras mark this as a hand-over. Row 2 holds 20003, the same
        // id as applyid.
        Intent handOver = new Intent(RuntimeEnvironment.getApplication(), ApproverActivity.class)
                .putExtra("managerid", "20001").putExtra("applyid", "20003").putExtra("type", "4");
        Activity approvers = openApprovers(handOver);
        tap(approvers, 2);
        assertTrue(ShadowToast.showedToast("转交人不能是发起人"));
        assertFalse(approvers.isFinishing());
    }
}
