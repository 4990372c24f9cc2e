/*
 * Covers the sick-leave screen that function 73 opens. It asks 85/1 for the class's first page and
 * formats each leave, and it shows the empty text when there are no rows. Its statistics button
 * starts SickBarActivity, which asks 85/3 and shows the symptom, disease and treatment totals.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class SickAttentionActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheSickLeavesOfTheClass() throws Exception {
        // Sex 0 is shown as male, the empty opercontent as "other", heal 1 as having seen a
        // doctor, and days with a day suffix.
        answer("85", "1", "{\"code\":\"0\",\"body\":[{\"stuname\":\"赵一\",\"sex\":\"0\",\"classname\":\"一年级(1)班\",\"starttime\":\"2026-12-14\","
                + "\"opercontent\":\"\",\"heal\":\"1\",\"diseasename\":\"流感\",\"days\":\"2\"}]}");
        Activity sick = openFunction("73");
        assertTrue(sick instanceof SickAttentionActivity);
        waitForRequest("85", "1");
        settle();
        String req = request("85", "1");
        // Paging starts at page 1.
        assertTrue(req, req.contains("\"classid\":\"301\"") && req.contains("\"currpage\":\"1\""));
        String text = screenText(sick);
        assertTrue(text, text.contains("赵一") && text.contains("男") && text.contains("症状内容：其它")
                && text.contains("是否就诊：是") && text.contains("疾病名称：流感") && text.contains("缺课天数：2天"));
    }

    @Test
    public void noSickLeaveShowsTheEmptyText() throws Exception {
        answer("85", "1", "{\"code\":\"0\",\"body\":[]}");
        Activity sick = openFunction("73");
        waitForRequest("85", "1");
        settle();
        assertTrue(screenText(sick).contains("暂无数据"));
    }

    @Test
    public void theStatisticsShowTheDaysCounts() throws Exception {
        // Builds disease counts for keys 1 to 18, with only key 1 non-zero at 3, which matches
        // diseaseTotal 3.
        StringBuilder disease = new StringBuilder("{\"diseaseTotal\":\"3\"");
        for (int i = 1; i <= 18; i++) {
            disease.append(",\"").append(i).append("\":\"").append(i == 1 ? 3 : 0).append("\"");
        }
        // Symptoms 2 + 1 give symptomTotal 3, and heal maps key 1 to 2 treated and key 0 to 1
        // untreated.
        answer("85", "3", "{\"code\":\"0\",\"symptom\":{\"1\":\"2\",\"2\":\"1\",\"3\":\"0\",\"4\":\"0\",\"5\":\"0\",\"6\":\"0\","
                + "\"7\":\"0\",\"symptomTotal\":\"3\"},\"disease\":" + disease + "},\"heal\":{\"1\":\"2\",\"0\":\"1\"}}");
        Activity sick = openFunction("73");
        settle();
        tap(sick.findViewById(R.id.iv_statistics));
        // The started intent is checked for its target and then opened directly with open(...) to
        // get the statistics activity.
        Intent stats = nextStarted(sick);
        assertEquals(SickBarActivity.class.getName(), stats.getComponent().getClassName());
        Activity bar = open(SickBarActivity.class, stats);
        waitForRequest("85", "3");
        settle();
        String text = screenText(bar);
        // The totals come from symptomTotal and diseaseTotal, and the treatment line from the heal
        // counts 2 and 1.
        assertTrue(text, text.contains("症状：3人") && text.contains("疾病：3人") && text.contains("已就诊：2人，未就诊：1人"));
    }
}
