/*
 * Checks the library statistics screen, reached from the library screen's right header button. The
 * screen requests a ranking with command 36, action 9 as soon as it opens, so every test queues
 * that answer before calling openStatistics. The tests cover the ranked list and the chart screen
 * it passes its rows to, paging by pulling up, and the toast shown when there is nothing to chart.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The library's statistics (from the library screen, home grid 34): the most borrowed books, and their chart. */
public class LibraryStatisticActivityTest extends AppTestCase {

    /**
     * The library screen's own loan request gets no answer here; only the statistics request is
     * awaited.
     */
    private static Activity openStatistics() throws Exception {
        Activity library = openFunction("34");
        tap(library.findViewById(R.id.tv_right));
        Activity statistics = openNext(library);
        assertTrue(statistics instanceof LibraryStatisticActivity);
        waitForRequest("36", "9");
        return statistics;
    }

    @Test
    public void theMostBorrowedBooksAreRankedAndCharted() throws Exception {
        answer("36", "9", "{\"code\":\"0\",\"body\":[{\"bookid\":\"1\",\"bookname\":\"西游记\",\"count\":\"12\"},"
                + "{\"bookid\":\"2\",\"bookname\":\"水浒传\",\"count\":\"7\"}]}");
        Activity statistics = openStatistics();
        String sent = request("36", "9");
        // The first request carries school 100 and range values of "1" for both type and time.
        assertTrue(sent, sent.contains("\"sid\":\"100\"") && sent.contains("\"typeRange\":\"1\"") && sent.contains("\"timeRange\":\"1\""));
        waitFor("the ranking", () -> screenText(statistics).contains("水浒传"));
        String shown = screenText(statistics);
        // Rows keep the server's order: the first book ranks above the second and shows its count
        // of 12.
        assertTrue(shown, shown.indexOf("西游记") < shown.indexOf("水浒传") && shown.contains("12"));
        tap(statistics.findViewById(R.id.iv_statistics));
        Intent chart = nextStarted(statistics);
        assertEquals(LibraryStatisticBarActivity.class.getName(), chart.getComponent().getClassName());
        // The chart screen receives the rows themselves, both of them, under the "data" extra.
        assertEquals(2, chart.getParcelableArrayListExtra("data").size());
        Activity bars = open(LibraryStatisticBarActivity.class, chart);
        assertTrue(bars.getWindow().getDecorView().isShown());
    }

    @Test
    public void pullingUpAddsTheNextPageRankedOn() throws Exception {
        answer("36", "9", "{\"code\":\"0\",\"body\":[{\"bookid\":\"1\",\"bookname\":\"西游记\",\"count\":\"12\"},"
                + "{\"bookid\":\"2\",\"bookname\":\"水浒传\",\"count\":\"7\"}]}");
        Activity statistics = openStatistics();
        waitFor("the ranking", () -> screenText(statistics).contains("水浒传"));
        answer("36", "9", "{\"code\":\"0\",\"body\":[{\"bookid\":\"3\",\"bookname\":\"红楼梦\",\"count\":\"5\"}]}");
        PullToRefreshListView list = (PullToRefreshListView) statistics.findViewById(R.id.listview);
        // The pull-to-refresh listener is read from its private field and called directly, because
        // no drag gesture is simulated.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        pull.onPullUpToRefresh(list);
        waitFor("the next page", () -> screenText(statistics).contains("红楼梦"));
        // request returns the latest matching request, so this checks that the pull asked for page
        // 2.
        assertTrue(request("36", "9").contains("\"currpage\":\"2\""));
        String shown = screenText(statistics);
        // Ranks keep counting across pages: the new page's single row shows rank 3, not 1.
        assertTrue(shown, shown.contains("1\n西游记") && shown.contains("2\n水浒传") && shown.contains("3\n红楼梦"));
    }

    @Test
    public void withoutStatisticsThereIsNoChart() throws Exception {
        answer("36", "9", "{\"code\":\"0\",\"body\":[]}");
        Activity statistics = openStatistics();
        settle();
        // With an empty ranking, the chart button only shows a toast and starts nothing.
        tap(statistics.findViewById(R.id.iv_statistics));
        assertTrue(ShadowToast.showedToast("当前未查询到图书统计数据"));
        assertNull(shadowOf(statistics).getNextStartedActivity());
    }
}
