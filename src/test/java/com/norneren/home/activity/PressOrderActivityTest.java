/*
 * Covers the press ordering screens that function 144 opens from the home grid. The list asks 82/2
 * for school years, picks the current one, sends its id as yearId in 88/24 and shows the presses;
 * tapping a press opens PressOrderDetailActivity, which sends pressId in 88/26 and lists who
 * ordered. A third test swaps the login answer's role to a manager so the statistics screen can be
 * reached, then puts the teacher's login answer back.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class PressOrderActivityTest extends AppTestCase {

    /**
     * Two years: id 7 with status 1 and id 8 with status 0. The tests show that the status-0 year
     * is taken as current, and that the first year is used when none has status 0.
     */
    private static final String YEARS = "{\"code\":\"0\",\"rounds\":[],\"body\":[{\"id\":\"7\",\"year\":\"2025学年\",\"semesterNo\":\"第二学期\",\"status\":\"1\"},"
            + "{\"id\":\"8\",\"year\":\"2026学年\",\"semesterNo\":\"第一学期\",\"status\":\"0\"}]}";

    @Test
    public void homeGridOpensThePressesOfTheCurrentYearAndATapShowsWhoOrdered() throws Exception {
        answer("82", "2", YEARS);
        answer("88", "24", "{\"code\":\"0\",\"body\":[{\"id\":\"91\",\"name\":\"少年科学画报\",\"amount\":\"25\",\"describe\":\"月刊\",\"num\":\"12\"}]}");
        answer("88", "26", "{\"code\":\"0\",\"body\":[{\"nickname\":\"赵一\",\"className\":\"一年级(1)班\",\"opertime\":\"2026-12-01 08:00:00\"}]}");
        Activity presses = openFunction("144");
        assertTrue(presses instanceof PressOrderActivity);
        waitForRequest("88", "24");
        settle();
        // yearId 8 is the year whose status is 0.
        assertTrue(request("88", "24").contains("\"yearId\":\"8\""));
        String text = screenText(presses);
        assertFalse(text, text.contains("统计")); // a class teacher has no statistics
        // The year label joins year and semesterNo, the price is amount with a currency suffix,
        // and the ordered count comes from num.
        assertTrue(text, text.contains("2026学年第一学期") && text.contains("少年科学画报") && text.contains("25元") && text.contains("已预订：12人"));

        ListView list = ((PullToRefreshListView) presses.findViewById(R.id.listview)).getRefreshableView();
        // Position 1, turned into a child index by subtracting the first visible position, is the
        // first press in this pull-to-refresh list.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity detail = openNext(presses);
        assertTrue(detail instanceof PressOrderDetailActivity);
        waitForRequest("88", "26");
        settle();
        assertTrue(request("88", "26").contains("\"pressId\":\"91\""));
        text = screenText(detail);
        // The detail shows each orderer as nickname followed by the class name in full-width
        // parentheses.
        assertTrue(text, text.contains("少年科学画报") && text.contains("赵一（一年级(1)班）"));
    }

    @Test
    public void withNoCurrentYearTheFirstIsAskedFor() throws Exception {
        // With every status set to 1 there is no current year, so the first year in the body, id
        // 7, is sent.
        answer("82", "2", YEARS.replace("\"status\":\"0\"", "\"status\":\"1\""));
        answer("88", "24", "{\"code\":\"0\",\"body\":[]}");
        Activity presses = openFunction("144");
        waitForRequest("88", "24");
        settle();
        assertTrue(request("88", "24").contains("\"yearId\":\"7\""));
        assertTrue(screenText(presses).contains("2025学年第二学期"));
    }

    @Test
    public void theStatisticsCountTheOrdersOfEachPressInTheCurrentYearForAManager() throws Exception {
        // Reads the server's own login answer from its data directory so that only the roles field
        // changes.
        File login = new File(server.dataDir(), "1_1.json");
        String teacher = new String(Files.readAllBytes(login.toPath()), StandardCharsets.UTF_8);
        answer("1", "1", teacher.replaceFirst("\"roles\": *\"6\"", "\"roles\": \"1\"")); // the school's manager logs in
        // The finally block puts the teacher's login answer back even when an assertion fails.
        try {
            managerSeesTheStatistics();
        } finally {
            answer("1", "1", teacher);
        }
    }

    private void managerSeesTheStatistics() throws Exception {
        answer("82", "2", YEARS);
        answer("88", "24", "{\"code\":\"0\",\"body\":[]}");
        answer("88", "25", "{\"code\":\"0\",\"body\":[{\"id\":\"91\",\"name\":\"少年科学画报\",\"num\":\"12\"},{\"id\":\"92\",\"name\":\"小学生作文\"}]}");
        Activity presses = openFunction("144");
        waitForRequest("88", "24");
        settle();
        // tv_right leads to the statistics screen, which the first test shows is absent for the
        // teacher role.
        tap(presses.findViewById(R.id.tv_right));
        Activity stats = openNext(presses);
        assertTrue(stats instanceof PressOrderStatisticActivity);
        waitForRequest("88", "25");
        settle();
        assertTrue(request("88", "25").contains("\"yearId\":\"8\""));
        String text = screenText(stats);
        // Each press shows its name above its count, and a press with no num field is shown with
        // 0.
        assertTrue(text, text.contains("报刊订阅统计") && text.contains("少年科学画报\n12") && text.contains("小学生作文\n0"));
    }
}
