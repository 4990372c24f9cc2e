/*
 * Follows the education bureau path. Function 119 opens a menu screen, and its public-notice entry
 * opens a list filled from request 95/3. The first row of that list opens a detail screen whose
 * content comes from 95/2 and is loaded into a WebView. Both replies are queued up front because
 * each screen sends its request when it starts.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class EducationBureauMainActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheBureauAndItsPublicNotices() throws Exception {
        answer("95", "3", "{\"code\":\"0\",\"body\":[{\"id\":\"12\",\"showtitle\":\"寒假安全告家长书\",\"owner\":\"市教育局\","
                + "\"pubdate\":\"2026-12-10 08:00:00\",\"cover\":\"\"}]}");
        answer("95", "2", "{\"code\":\"0\",\"body\":[{\"content\":\"<p>注意冰面安全</p>\"}]}");
        Activity bureau = openFunction("119");
        assertTrue(bureau instanceof EducationBureauMainActivity);
        tap(findText(bureau, bureau.getString(R.string.education_public)));
        Activity list = openNext(bureau);
        assertTrue(list instanceof EducationBureauListActivity);
        waitForRequest("95", "3");
        settle();
        // The public-notice entry asks the list for label 2.
        assertTrue(request("95", "3").contains("\"label\":\"2\""));
        String text = screenText(list);
        assertTrue(text, text.contains("寒假安全告家长书"));

        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        // The header count skips past the pull header to the first data row, notice 12.
        tap(rows.getChildAt(first - rows.getFirstVisiblePosition()));
        Activity detail = openNext(list);
        assertTrue(detail instanceof EducationBureauDetailActivity);
        waitForRequest("95", "2");
        settle();
        // The detail request names the tapped notice by its id.
        assertTrue(request("95", "2").contains("\"id\":\"12\""));
        assertTrue(screenText(detail).contains("市教育局"));
        WebView web = (WebView) detail.findViewById(R.id.wv_view);
        // The HTML content reaches the WebView as data with a base URL rather than as plain text,
        // so the last loaded data must equal the content string exactly.
        assertEquals("<p>注意冰面安全</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
