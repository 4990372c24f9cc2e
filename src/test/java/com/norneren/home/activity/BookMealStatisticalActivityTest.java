/*
 * Tests of the booking bar chart reached from the records' statistics button. openStatistics first
 * opens the records through openHistory, then re-stubs 87/5 so the chart's own query gets the
 * given answer. Because 87/5 was already sent once, it waits for the request count to grow. The
 * tests check the bars and the empty view.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.util.Arrays;

import org.junit.Test;

public class BookMealStatisticalActivityTest extends AppTestCase {

    /** Opens the chart from the booking records, with this answer for its query. */
    private static Activity openStatistics(String days) throws Exception {
        Activity history = BookMealHistoryActivity2Test.openHistory();
        // This must follow openHistory. Stubbing earlier would also answer the records list's own
        // 87/5 query.
        answer("87", "5", days);
        int before = requests().size();
        tap(history.findViewById(R.id.tv_statistical));
        Activity statistics = openNext(history);
        assertTrue(statistics instanceof BookMealStatisticalActivity);
        waitFor("the chart's query", () -> requests().size() > before);
        settle();
        assertTrue(request("87", "5").contains("\"type\":\"1\""));
        return statistics;
    }

    @Test
    public void theRecordsOpenADailyChartOfBookings() throws Exception {
        Activity statistics = openStatistics("{\"code\":\"0\",\"body\":[{\"eattime\":\"12-14\",\"week\":\"1\",\"num\":\"36\"},"
                + "{\"eattime\":\"12-15\",\"week\":\"2\",\"num\":\"31\"}]}");
        assertTrue(screenText(statistics).contains("最近一周的统计"));
        BarData bars = ((BarChart) statistics.findViewById(R.id.bar_chart)).getData();
        assertEquals(Arrays.asList("12-14", "12-15"), bars.getXVals());
        // The second bar is the 12-15 entry, whose num 31 becomes its value.
        assertEquals(31f, bars.getDataSets().get(0).getYVals().get(1).getVal(), 0f);
    }

    @Test
    public void aWeekWithoutBookingsShowsTheEmptyView() throws Exception {
        Activity statistics = openStatistics("{\"code\":\"0\",\"body\":[]}");
        assertTrue(statistics.findViewById(R.id.empty_list_item).isShown());
        // With an empty body, the empty view shows and the chart's scroll view is hidden.
        assertTrue(!statistics.findViewById(R.id.sv_view).isShown());
    }
}
