/*
 * Tests the injury count screen of function 75. A single 86/3 reply holds the counts by position,
 * by type and by location. The screen shows the position counts first and switches between the
 * lists on the device when a tab is tapped. A row's detail link opens the injured students for
 * that name through 86/1, and an error code leaves only the empty view.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class InjuredListActivityTest extends AppTestCase {

    private static final String COUNTS = "{\"code\":\"0\",\"p_total\":\"5\",\"t_total\":\"5\",\"l_total\":\"5\","
            + "\"p_count\":[{\"name\":\"手臂\",\"count\":\"3\"},{\"name\":\"膝盖\",\"count\":\"2\"}],"
            + "\"t_count\":[{\"name\":\"擦伤\",\"count\":\"4\"}],"
            + "\"l_count\":[{\"name\":\"操场\",\"count\":\"5\"}]}";

    @Test
    public void homeGridOpensTheInjuryCountsByPosition() throws Exception {
        answer("86", "3", COUNTS);
        Activity injured = openFunction("75");
        assertTrue(injured instanceof InjuredListActivity);
        waitForRequest("86", "3");
        settle();
        String text = screenText(injured);
        assertTrue(text, text.contains("手臂"));
        // Counts carry the 人 suffix, and type names stay hidden while the position tab is active.
        assertTrue(text, text.contains("3人"));
        assertFalse(text, text.contains("擦伤"));
    }

    @Test
    public void switchingToTypesShowsTheTypeCountsWithoutAsking() throws Exception {
        answer("86", "3", COUNTS);
        Activity injured = openFunction("75");
        waitForRequest("86", "3");
        settle();
        int before = requests().size();
        tap(injured.findViewById(R.id.rb_type));
        settle();
        String text = screenText(injured);
        assertTrue(text, text.contains("擦伤"));
        assertFalse(text, text.contains("手臂"));
        // An unchanged request count proves the type tab reuses t_count from the first reply
        // instead of asking again.
        assertEquals(before, requests().size());
    }

    @Test
    public void detailOpensTheInjuredStudentsOfThatPosition() throws Exception {
        answer("86", "3", COUNTS);
        answer("86", "1", "{\"code\":\"0\",\"body\":[{\"stuname\":\"李小明\",\"cname\":\"一年级(1)班\",\"position\":\"膝盖\","
                + "\"bruisetype\":\"擦伤\",\"location\":\"操场\",\"remark\":\"已消毒\",\"datetime\":\"2026-12-14 10:20:00\",\"imgPath\":\"\",\"photourl\":\"\"}]}");
        Activity injured = openFunction("75");
        waitForRequest("86", "3");
        settle();
        ListView list = ((PullToRefreshListView) injured.findViewById(R.id.listview)).getRefreshableView();
        // Child 2 is the second position row, 膝盖, after the pull header.
        tap(list.getChildAt(2).findViewById(R.id.tv_injured_detail)); // the second row, after the pull header
        Activity detail = openNext(injured);
        assertTrue(detail instanceof InjuredDetailActivity);
        waitForRequest("86", "1");
        settle();
        // The detail request names the tapped row in colum and sends type 1 for the position tab.
        assertTrue(request("86", "1").contains("\"colum\":\"膝盖\""));
        assertTrue(request("86", "1").contains("\"type\":\"1\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("李小明"));
        // The remark is shown after the handling label, separated by a space.
        assertTrue(text, text.contains("处理情况： 已消毒"));
    }

    @Test
    public void anErrorCodeShowsTheEmptyView() throws Exception {
        answer("86", "3", "{\"code\":\"1\",\"msg\":\"error\"}");
        Activity injured = openFunction("75");
        waitForRequest("86", "3");
        settle();
        // With error code 1 no counts are bound, and the empty view takes the list's place.
        assertTrue(injured.findViewById(R.id.empty_list_item).isShown());
    }
}
