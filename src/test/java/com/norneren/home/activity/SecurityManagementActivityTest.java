/*
 * Tests the security management screen that function 54 opens. The first tab lists items from
 * 75/1, the title button moves the ViewPager to the daily tab, which sends a 75 request with type
 * 2, and a tapped item opens WebViewActivity with the item's url and the daily-process title.
 * shownList and slideIn exist because Robolectric draws no frames: the pager's scroll must be
 * stepped onto the new page before its list counts as shown.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import java.time.Duration;

import org.junit.Test;

public class SecurityManagementActivityTest extends AppTestCase {

    /**
     * One item of type 2 with a url. It answers every 75/1 request, so both tabs receive it.
     */
    private static final String ITEMS = "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"title\":\"消防演练流程\",\"type\":\"2\","
            + "\"url\":\"http://docs.school.example/fire.html\"}]}";

    /**
     * Depth-first search that skips hidden subtrees, so it returns the list on the visible page
     * and not one on an off-screen page; it returns null when no list is shown.
     */
    private static PullToRefreshListView shownList(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof PullToRefreshListView) {
            return (PullToRefreshListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PullToRefreshListView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the tab's page slide in frame by frame before the next tap, as the screen shows it (Robolectric draws no frames). */
    private static void slideIn(ViewPager pager) {
        // Steps the main looper 16 ms at a time and lets the pager compute its scroll until
        // scrollX reaches currentItem times the page width; for page 1 with a width of 480 it
        // stops at 480. The 100-step cap keeps a scroll that never lands from looping forever.
        for (int i = 0; i < 100 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void homeGridOpensThePostDutiesAndTheDailyTabOpensAProcess() throws Exception {
        answer("75", "1", ITEMS);
        Activity security = openFunction("54");
        assertTrue(security instanceof SecurityManagementActivity);
        waitForRequest("75", "1");
        settle();
        String text = screenText(security);
        assertTrue(text, text.contains("安全管理") && text.contains("消防演练流程"));

        tap(security.findViewById(R.id.famous_title_expert));
        settle();
        ViewPager pager = (ViewPager) security.findViewById(R.id.id_viewpager);
        slideIn(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(request("75", "1") != null);
        // All recorded requests are searched, because the daily tab's type-2 request is not the
        // only 75 request sent.
        boolean daily = false;
        for (String r : requests()) {
            daily |= r.contains("\"cmd\":\"75\"") && r.contains("\"type\":\"2\"");
        }
        assertTrue(daily);

        // shownList starts from the pager, so it finds the daily page's list only after slideIn
        // has made that page the shown one.
        ListView list = shownList(pager).getRefreshableView();
        // Position 1 is the first item, as in the other pull-to-refresh lists.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Intent web = nextStarted(security);
        assertTrue(web.getComponent().getClassName().endsWith("WebViewActivity"));
        assertEquals("http://docs.school.example/fire.html", web.getStringExtra("outsideurl"));
        // The title extra is the daily_process string and not the item's own title.
        assertEquals(security.getString(R.string.daily_process), web.getStringExtra("title"));
    }
}
