/*
 * Reports a circle post from the report link on its detail screen, choosing a reason from a list
 * and checking the report request, the toasts and whether the screen closes. openFromDetail
 * answers the post list and an empty comments list, opens the second post's detail and follows its
 * report link. Each test then picks a reason, or none, and taps the report button.
 */
package com.teltaria.mt.circle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reporting a circle post, from its detail's report link. */
public class GrowthDairyReportActivityTest extends AppTestCase {

    private static GrowthDairyReportActivity openFromDetail() throws Exception {
        answer("103", "9", CircleActivityTest.POSTS);
        // An empty comments answer lets the detail settle before its report link is tapped.
        answer("104", "1", "{\"code\":\"0\",\"replytotal\":\"0\",\"body\":[]}");
        CircleActivity circle = CircleActivityTest.openCircleTab();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) circle.findViewById(R.id.listview)).getRefreshableView();
        int pos = list.getHeaderViewsCount() + 1; // 802: a pinned post (801) shows no report link
        tap(list.getChildAt(pos - list.getFirstVisiblePosition()));
        CircleDetailActivity detail = (CircleDetailActivity) openNext(circle);
        settle();
        tap(detail.findViewById(R.id.tv_report));
        return (GrowthDairyReportActivity) openNext(detail);
    }

    @Test
    public void reportsThePostForTheChosenReason() throws Exception {
        answer("114", "1", "{\"code\":\"0\"}");
        GrowthDairyReportActivity report = openFromDetail();
        ListView reasons = (ListView) report.findViewById(R.id.listview);
        // Taps the second reason; its check mark shows once the tap has been handled.
        tap(reasons.getChildAt(1 - reasons.getFirstVisiblePosition()));
        settle();
        assertEquals(View.VISIBLE, reasons.getChildAt(1).findViewById(R.id.iv_report_check).getVisibility());
        tap(report.findViewById(R.id.report_button_tv));
        // A successful report finishes the screen, so finishing marks the request as done.
        waitFor("the report to go out", report::isFinishing);
        String req = request("114", "1");
        // The request names the reported post by rid 802, and its reportcontent is the chosen
        // reason's text, which for the second row is the illegal_content string.
        assertTrue(req, req.contains("\"rid\":\"802\"") && req.contains("\"rtype\":\"1\"")
                && req.contains("\"reportcontent\":\"" + report.getString(R.string.illegal_content) + "\""));
        assertTrue(ShadowToast.showedToast(report.getString(R.string.report_success)));
    }

    @Test
    public void withoutAReasonNothingIsSent() throws Exception {
        GrowthDairyReportActivity report = openFromDetail();
        // Tapping report with no reason picked sends nothing and asks for a reason.
        tap(report.findViewById(R.id.report_button_tv));
        settle();
        assertFalse(requested("114", "1"));
        assertTrue(ShadowToast.showedToast(report.getString(R.string.please_select_report)));
    }

    @Test
    public void aRefusedReportStaysOpen() throws Exception {
        // A failing code keeps the report screen open and shows the failure toast.
        answer("114", "1", "{\"code\":\"1001\"}");
        GrowthDairyReportActivity report = openFromDetail();
        ListView reasons = (ListView) report.findViewById(R.id.listview);
        // Picks the first reason so that the request is actually sent.
        tap(reasons.getChildAt(0 - reasons.getFirstVisiblePosition()));
        tap(report.findViewById(R.id.report_button_tv));
        waitFor("the refusal", () -> ShadowToast.showedToast(report.getString(R.string.failureto_report)));
        assertFalse(report.isFinishing());
    }
}
