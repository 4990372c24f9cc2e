/*
 * Checks the class ranking reached through function 68. The ranking comes from request 78/16, and
 * a tapped class opens its score records from 78/18, keyed by that row's classid. Both replies are
 * queued before the screen opens, because each screen asks as soon as it starts.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class DeyuMainActivityTest extends AppTestCase {

    private static final String RANKS = "{\"code\":\"0\",\"body\":[{\"className\":\"一年级(1)班\",\"classid\":\"301\",\"rank\":\"1\",\"score\":\"98\",\"photourl\":\"\"},"
            + "{\"className\":\"一年级(2)班\",\"classid\":\"302\",\"rank\":\"2\",\"score\":\"91\",\"photourl\":\"\"}]}";

    @Test
    public void homeGridOpensTheClassRanking() throws Exception {
        answer("78", "16", RANKS);
        Activity deyu = openFunction("68");
        assertTrue(deyu instanceof DeyuMainActivity);
        waitForRequest("78", "16");
        settle();
        String text = screenText(deyu);
        assertTrue(text, text.contains("一年级(2)班"));
        // The first class's score of 98 must appear with the 分 suffix, so this checks formatting
        // as well as binding.
        assertTrue(text, text.contains("98分"));
    }

    @Test
    public void tappingAClassOpensItsScoreRecords() throws Exception {
        answer("78", "16", RANKS);
        answer("78", "18", "{\"code\":\"0\",\"sumScore\":\"91\",\"rank\":\"2\",\"body\":[{\"id\":\"7\",\"appraiseName\":\"课间纪律\","
                + "\"cause\":\"走廊追跑\",\"score\":\"-2\",\"opertime\":\"2026-12-14 10:00:00\",\"photourl\":\"\"}]}");
        Activity deyu = openFunction("68");
        waitForRequest("78", "16");
        settle();
        ListView list = ((PullToRefreshListView) deyu.findViewById(R.id.listview)).getRefreshableView();
        // Index 2 assumes one pull header ahead of the rows, so child 2 is data row 1, classid
        // 302.
        tap(list.getChildAt(2 - list.getFirstVisiblePosition())); // the second class, after the pull header
        Activity detail = openNext(deyu);
        assertTrue(detail instanceof DeyuDetailActivity);
        waitForRequest("78", "18");
        settle();
        assertTrue(request("78", "18").contains("\"classid\":\"302\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("走廊追跑"));
        // The record's score of -2 is shown with a space before 分.
        assertTrue(text, text.contains("-2 分"));
        // The current score and rank come from the reply's top-level sumScore and rank fields, not
        // from the body rows.
        assertTrue(text, text.contains("当前分数:91分"));
        assertTrue(text, text.contains("第2名"));
    }
}
