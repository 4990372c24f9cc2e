package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;


import org.junit.Test;

public class ClassBrandAnnounceManageActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheClassAnnouncementsOfTheTeachersClass() throws Exception {
        answer("70", "19", "{\"code\":\"0\",\"body\":[{\"id\":\"41\",\"title\":\"春游通知\",\"content\":\"周五去植物园\","
                + "\"opername\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30:00\",\"cpsstate\":\"0\",\"state\":\"0\"}]}");
        Activity announce = openFunction("1");
        assertTrue(announce instanceof ClassBrandAnnounceManageActivity);
        waitForRequest("70", "19");
        shows(announce, "春游通知");
        String text = screenText(announce);
        assertTrue(request("70", "19").contains("\"classid\":\"301\""));
        assertTrue(text, text.contains("春游通知"));
        assertTrue(text, text.contains("周五去植物园"));
        assertTrue(text, text.contains("一年级(1)班"));
        assertFalse(text, text.contains("【紧急通知】"));
    }

    @Test
    public void anUrgentAnnouncementIsMarkedAndOpensWithItsSignOffCountsAndReplies() throws Exception {
        answer("70", "19", "{\"code\":\"0\",\"body\":[{\"id\":\"42\",\"title\":\"停课通知\",\"content\":\"暴雪停课\","
                + "\"opername\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30:00\",\"cpsstate\":\"1\",\"state\":\"0\","
                + "\"totalNum\":\"30\",\"receivedNum\":\"12\"}]}");
        answer("34", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"nickname\":\"李明妈妈\",\"content\":\"收到，谢谢老师\"}]}");
        ClassBrandAnnounceManageActivity announce = (ClassBrandAnnounceManageActivity) openFunction("1");
        waitForRequest("70", "19");
        shows(announce, "【紧急通知】停课通知");

        Fragment all = null;
        for (Fragment f : announce.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 2) {
                all = f;
            }
        }
        ListView list = ((PullToRefreshListView) all.getView().findViewById(R.id.listview)).getRefreshableView();
        tap(list.getChildAt((list.getHeaderViewsCount()) - list.getFirstVisiblePosition()));
        Activity detail = openNext(announce);
        assertTrue(detail instanceof AnnounceDetailActivity);
        waitForRequest("34", "1");
        shows(detail, "收到，谢谢老师");
        assertTrue(request("34", "1").contains("\"announceid\":\"42\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("暴雪停课"));
        assertTrue(text, text.contains("已签收：12，未签收：18"));
        assertTrue(text, text.contains("收到，谢谢老师"));
    }
}
