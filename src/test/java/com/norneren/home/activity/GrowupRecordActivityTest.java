/*
 * Covers the growth-record screen opened by function 77, which lists a class's students through
 * request 76/1. Tapping a student starts WebViewActivity on a URL that carries that student's id.
 * Tapping the class name starts SelClassesByGradeActivity, and the result it returns reloads the
 * list for the chosen class. The class-change test re-answers the same 76/1 key before delivering
 * the picker result, so the reload gets the second class's students.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class GrowupRecordActivityTest extends AppTestCase {

    private static final String STUDENTS = "{\"code\":\"0\",\"body\":[{\"id\":\"5001\",\"name\":\"张小雨\",\"photourl\":\"\",\"classid\":\"301\"},"
            + "{\"id\":\"5002\",\"name\":\"刘一鸣\",\"photourl\":\"\",\"classid\":\"301\"}]}";

    @Test
    public void homeGridOpensTheStudentsOfTheSelectedClass() throws Exception {
        answer("76", "1", STUDENTS);
        Activity growup = openFunction("77");
        assertTrue(growup instanceof GrowupRecordActivity);
        waitForRequest("76", "1");
        settle();
        // With no class picked yet, the query goes out for class 301.
        assertTrue(request("76", "1").contains("\"classid\":\"301\""));
        String text = screenText(growup);
        assertTrue(text, text.contains("张小雨"));
        assertTrue(text, text.contains("刘一鸣"));
    }

    @Test
    public void tappingAStudentOpensTheirGrowthRecordPage() throws Exception {
        answer("76", "1", STUDENTS);
        Activity growup = openFunction("77");
        waitForRequest("76", "1");
        settle();
        ListView list = ((PullToRefreshListView) growup.findViewById(R.id.listview)).getRefreshableView();
        // With one pull header, child 2 is the second student, id 5002.
        tap(list.getChildAt(2 - list.getFirstVisiblePosition())); // the second student, after the pull header
        Intent next = nextStarted(growup);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The trailing & makes the check match the id as a whole parameter value, so a longer id
        // beginning with 5002 would not pass.
        assertTrue(next.getStringExtra("outsideurl"), next.getStringExtra("outsideurl").contains("tid=5002&"));
        assertEquals("个人成长档案", next.getStringExtra("title"));
    }

    @Test
    public void choosingAnotherClassLoadsItsStudents() throws Exception {
        answer("76", "1", STUDENTS);
        Activity growup = openFunction("77");
        waitForRequest("76", "1");
        settle();
        tap(growup.findViewById(R.id.tv_class_name));
        Intent pick = nextStarted(growup);
        assertEquals(SelClassesByGradeActivity.class.getName(), pick.getComponent().getClassName());
        // The new reply is registered before the result is delivered, because receiving the result
        // sends the reload.
        answer("76", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"5101\",\"name\":\"陈思远\",\"photourl\":\"\",\"classid\":\"302\"}]}");
        Intent chosen = new Intent().putExtra("classid", "302").putExtra("classname", "一年级(2)班");
        // The picker's answer is replayed under request code SELECT_CLASS, carrying the classid
        // and classname extras the screen reads.
        shadowOf(growup).receiveResult(pick, LemiActivity.SELECT_CLASS, chosen);
        // waitForRequest would already be satisfied by the earlier class-301 query. Only a 76/1
        // body that contains classid 302 shows the reload went out.
        waitFor("the second class's students", () -> request("76", "1").contains("\"classid\":\"302\""));
        settle();
        String text = screenText(growup);
        assertTrue(text, text.contains("一年级(2)班"));
        assertTrue(text, text.contains("陈思远"));
    }
}
