/*
 * Tests of the attendance chart screen that home grid entry 67 opens. A stubbed 70/52 answer fills
 * the school totals, the attention panel and two pie charts. An error code leaves the totals out.
 * The period popup's whole-day item asks again with period 0, and the publish button starts
 * AttendanceManagementActivity.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.github.mikephil.charting.charts.PieChart;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AttendancePieActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheAttendanceChartsWithTheSchoolsCounts() throws Exception {
        // Of the numbered keys, the test checks only 3 and 4, which appear as the first two slices
        // of the school chart. t_counts and c_counts feed the two totals.
        answer("70", "52", "{\"code\":\"0\",\"body\":{\"1\":\"3\",\"2\":\"4\",\"3\":\"520\",\"4\":\"6\",\"5\":\"2\",\"6\":\"1\","
                + "\"t_counts\":\"536\",\"goods_classes\":\"10\",\"bad_classes\":\"2\",\"c_counts\":\"12\"}}");
        Activity pie = openFunction("67");
        assertTrue(pie instanceof AttendancePieActivity);
        waitForRequest("70", "52");
        settle();
        // The test passes no sid itself, so sid 100 must come from the session that openFunction
        // sets up.
        assertTrue(request("70", "52").contains("\"sid\":\"100\""));
        String text = screenText(pie);
        assertTrue(text, text.contains("全校应到536人"));
        assertTrue(text, text.contains("全校班级共12个"));
        assertEquals(View.VISIBLE, pie.findViewById(R.id.ll_attention).getVisibility());
        List<String> classes = ((PieChart) pie.findViewById(R.id.pie_bian_chart)).getData().getXVals();
        // The class chart has two slices, labelled with goods_classes (10) and bad_classes (2).
        assertEquals(Arrays.asList("全勤班级10个", "未全勤班级2个"), classes);
        List<String> school = ((PieChart) pie.findViewById(R.id.pie_xiao_chart)).getData().getXVals();
        assertEquals("出勤520人", school.get(0));
        assertEquals("迟到6人", school.get(1));
    }

    @Test
    public void anErrorCodeShowsNoCounts() throws Exception {
        answer("70", "52", "{\"code\":\"1\",\"msg\":\"error\"}");
        Activity pie = openFunction("67");
        waitForRequest("70", "52");
        settle();
        assertFalse(screenText(pie).contains("全校应到"));
    }

    @Test
    public void choosingTheWholeDayAsksForItsCounts() throws Exception {
        answer("70", "52", "{\"code\":\"1\"}");
        Activity pie = openFunction("67");
        waitForRequest("70", "52");
        settle();
        // A 70/52 request already exists, so waitForRequest would pass at once. The test waits
        // instead for the request count to grow past this value.
        int before = requests().size();
        tap(pie.findViewById(R.id.tv_right));
        // The period list is a PopupWindow, found through the application shadow as the latest
        // popup shown.
        PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(periods.getContentView().findViewById(R.id.show_all_day_tv));
        waitFor("the whole day's counts", () -> requests().size() > before);
        assertTrue(request("70", "52").contains("\"period\":\"0\""));
        assertTrue(screenText(pie).contains("全天"));
    }

    @Test
    public void publishOpensTheAttendanceManagement() throws Exception {
        answer("70", "52", "{\"code\":\"1\"}");
        Activity pie = openFunction("67");
        tap(pie.findViewById(R.id.tv_publish));
        Activity manage = openNext(pie);
        assertTrue(manage instanceof AttendanceManagementActivity);
    }
}
