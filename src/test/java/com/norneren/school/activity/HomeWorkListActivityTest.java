package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class HomeWorkListActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheClassHomeworkAndShowsIt() throws Exception {
        answer("29", "1", "{\"code\":\"0\",\"homeworks\":[{\"id\":\"12\",\"title\":\"语文作业\",\"content\":\"背诵第三课\",\"viewtotal\":\"5\","
                + "\"opermobile\":\"13800138000\",\"replytotal\":\"0\",\"opertime\":\"2026-12-14 16:00:00\",\"cname\":\"一年级(1)班\","
                + "\"classid\":\"301\",\"opername\":\"王晓梅\",\"receivedNum\":\"20\",\"totalNum\":\"40\"}]}");
        Activity homework = openFunction("2");
        assertTrue(homework instanceof HomeWorkListActivity);
        waitForRequest("29", "1");
        settle();
        assertTrue(request("29", "1").contains("\"classid\":\"301\""));
        String text = screenText(homework);
        assertTrue(text, text.contains("背诵第三课"));
    }
}
