package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The library's statistics (from the library screen, home grid 34): the most borrowed books, and their chart. */
public class LibraryStatisticActivityTest extends AppTestCase {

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
        assertTrue(sent, sent.contains("\"sid\":\"100\"") && sent.contains("\"typeRange\":\"1\"") && sent.contains("\"timeRange\":\"1\""));
        waitFor("the ranking", () -> screenText(statistics).contains("水浒传"));
        String shown = screenText(statistics);
        assertTrue(shown, shown.indexOf("西游记") < shown.indexOf("水浒传") && shown.contains("12"));
        tap(statistics.findViewById(R.id.iv_statistics));
        Intent chart = nextStarted(statistics);
        assertEquals(LibraryStatisticBarActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(2, chart.getParcelableArrayListExtra("data").size());
        Activity bars = open(LibraryStatisticBarActivity.class, chart);
        assertTrue(bars.getWindow().getDecorView().isShown());
    }

    @Test
    public void withoutStatisticsThereIsNoChart() throws Exception {
        answer("36", "9", "{\"code\":\"0\",\"body\":[]}");
        Activity statistics = openStatistics();
        settle();
        tap(statistics.findViewById(R.id.iv_statistics));
        assertTrue(ShadowToast.showedToast("当前未查询到图书统计数据"));
        assertNull(shadowOf(statistics).getNextStartedActivity());
    }
}
