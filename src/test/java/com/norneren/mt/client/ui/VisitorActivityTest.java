/*
 * Checks the visitor screen opened from home grid entry "17". The reply to request "57"/"1" holds
 * two visitors, and the screen must show them newest first. The request must carry sid 100, and
 * tapping the top row must open the photo viewer with that visitor's picture. An empty reply shows
 * the no-data text instead.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

/** Home grid 17: today's visitors, newest first. */
public class VisitorActivityTest extends AppTestCase {

    @Test
    public void theGridListsTodaysVisitorsNewestFirst() throws Exception {
        // The reply lists the earlier visit first, so the order check below proves the screen
        // sorts by visit time rather than keeping the reply's order.
        answer("57", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"vname\":\"赵先生\",\"vitime\":\"2026-12-15 08:10:00\",\"icon\":\"\",\"reason\":\"送文件\"},"
                + "{\"id\":\"2\",\"vname\":\"钱女士\",\"vitime\":\"2026-12-15 10:45:00\",\"icon\":\"http://img.cdn.example/visitor/2.jpg\",\"reason\":\"家长会\"}]}");
        Activity visitors = openFunction("17");
        assertTrue(visitors instanceof VisitorActivity);
        waitForRequest("57", "1");
        // The reply is handled asynchronously, so reading the screen before the first name appears
        // could see an empty list.
        waitFor("the visitors", () -> screenText(visitors).contains("赵先生"));
        String shown = screenText(visitors);
        assertTrue(request("57", "1").contains("\"sid\":\"100\""));
        assertTrue(shown, shown.contains("赵先生") && shown.contains("钱女士"));
        assertTrue(shown, shown.indexOf("钱女士") < shown.indexOf("赵先生"));

        // the newest visitor's photo opens full screen
        ListView rows = (ListView) visitors.findViewById(R.id.listview);
        // getChildAt takes an index among visible children, so adapter position 0 minus the first
        // visible position gives the child of the top row; with no scrolling that is child 0, the
        // newest visitor after sorting.
        tap(rows.getChildAt(0 - rows.getFirstVisiblePosition()));
        Activity photo = openNext(visitors);
        assertTrue(photo instanceof PictureViewerActivity);
        // The url extra must be the later visitor's icon, which proves the tapped top row is the
        // newest entry.
        assertEquals("http://img.cdn.example/visitor/2.jpg", photo.getIntent().getStringExtra("url"));
    }

    @Test
    public void noVisitorsShowTheEmptyText() throws Exception {
        answer("57", "1", "{\"code\":\"0\",\"body\":[]}");
        Activity visitors = openFunction("17");
        waitForRequest("57", "1");
        waitFor("the empty text", () -> screenText(visitors).contains(visitors.getString(R.string.txt_visitor_no_data)));
    }
}
