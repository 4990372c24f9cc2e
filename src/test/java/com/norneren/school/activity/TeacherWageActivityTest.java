/*
 * Tests the payslip list from home grid function "120". payslips() opens it with a one-entry reply
 * for "82"/"63". The first test checks the request and the listed years value. The second taps
 * that entry and checks the WebViewActivity intent it starts, including its title and an outside
 * URL built from the entry's id and years values.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class TeacherWageActivityTest extends AppTestCase {

    private static Activity payslips() throws Exception {
        answer("82", "63", "{\"code\":\"0\",\"body\":[{\"id\":\"11\",\"years\":\"2026-11\"}]}");
        Activity wages = openFunction("120");
        waitForRequest("82", "63");
        settle();
        return wages;
    }

    @Test
    public void homeGridOpensTheTeachersPayslips() throws Exception {
        Activity wages = payslips();
        assertTrue(wages instanceof TeacherWageActivity);
        assertTrue(request("82", "63").contains("\"sid\":\"100\""));
        String text = screenText(wages);
        assertTrue(text, text.contains("2026-11"));
    }

    @Test
    public void tappingAPayslipOpensItsPage() throws Exception {
        Activity wages = payslips();
        ListView rows = ((PullToRefreshListView) wages.findViewById(R.id.listview)).getRefreshableView();
        // The first data row sits after any header views; subtracting the first visible position
        // gives its child index.
        int row = rows.getHeaderViewsCount();
        tap(rows.getChildAt(row - rows.getFirstVisiblePosition()));
        Intent page = nextStarted(wages);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("工资查询", page.getStringExtra("title"));
        String url = page.getStringExtra("outsideurl");
        // The URL carries id 11, the years value as opertime and the todetailsH5 method.
        assertTrue(url, url.contains("payrollxx?id=11&opertime=2026-11&method=todetailsH5"));
        // Opening the page from this same intent checks that WebViewActivity can start with these
        // extras.
        open(WebViewActivity.class, page);
    }
}
