package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CourseHomeworkActivity2Test extends AppTestCase {

    private static Activity openHomework() throws Exception {
        answer("82", "31", "{\"code\":\"0\",\"body\":[{\"id\":\"601\",\"title\":\"运球练习\",\"content\":\"每天练习运球十分钟\","
                + "\"opername\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30:00\",\"name\":\"篮球社\",\"viewtotal\":\"5\",\"replytotal\":\"1\"}]}");
        Activity homework = SelectCourseListActivityTest.openTile("作业管理");
        assertTrue(homework instanceof CourseHomeworkActivity2);
        waitForRequest("82", "31");
        shows(homework, "运球练习");
        return homework;
    }

    @Test
    public void theClubHomeworkShowsAndAHomeworkOpensWithItsReplies() throws Exception {
        answer("82", "37", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"name\":\"李明妈妈\",\"content\":\"已完成\","
                + "\"opertime\":\"2026-12-14 20:00:00\"}]}");
        Activity homework = openHomework();
        String text = screenText(homework);
        assertTrue(text, text.contains("运球练习"));
        assertTrue(text, text.contains("每天练习运球十分钟"));
        assertTrue(text, text.contains("课程：篮球社"));

        ListView rows = ((PullToRefreshListView) homework.findViewById(R.id.listview)).getRefreshableView();
        rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
        Activity detail = openNext(homework);
        assertTrue(detail instanceof CourseHomeworkDetailActivity);
        waitForRequest("82", "37");
        shows(detail, "已完成");
        assertTrue(request("82", "37").contains("\"homework_id\":\"601\""));
        String detailText = screenText(detail);
        assertTrue(detailText, detailText.contains("运球练习"));
        assertTrue(detailText, detailText.contains("已完成"));
    }

    @Test
    public void newHomeworkIsRefusedWithoutACourse() throws Exception {
        Activity homework = openHomework();
        homework.findViewById(R.id.tv_publish).performClick();
        Activity publish = openNext(homework);
        assertTrue(publish instanceof CourseHomeworkNewActivity);
        publish.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择一门课程", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(requested("82", "32"));
    }
}
