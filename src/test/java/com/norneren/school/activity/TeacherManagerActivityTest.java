/*
 * Tests the school's teacher list, which asks for groups and classes with "93"/"3" and for the
 * paged teacher list with "93"/"2". The first test opens it from home grid function "115" and
 * checks page 1 and the shown row. The second logs in as principal and opens a teacher's detail
 * from the first list row. It then resets that teacher's password through "99"/"5" after
 * confirming the dialog.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.more.activity.TeacherManagerDetailActivity;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TeacherManagerActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheTeachersOfTheSchool() throws Exception {
        answer("93", "3", "{\"code\":\"0\",\"groupInfo\":[{\"id\":\"1\",\"groupname\":\"语文组\"}],\"classInfo\":[{\"classid\":\"301\",\"classname\":\"一年级(1)班\"}]}");
        answer("93", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"20002\",\"name\":\"刘建国\",\"groupname\":\"数学组\",\"mobile\":\"13900000001\"}]}");
        Activity teachers = openFunction("115");
        assertTrue(teachers instanceof TeacherManagerActivity);
        waitForRequest("93", "2");
        settle();
        String sent = request("93", "2");
        // The first load sends currpage "1", so paging starts at one, not zero.
        assertTrue(sent, sent.contains("\"sid\":\"100\"") && sent.contains("\"currpage\":\"1\""));
        String text = screenText(teachers);
        assertTrue(text, text.contains("刘建国") && text.contains("数学组") && text.contains("13900000001"));
    }

    @Test
    public void thePrincipalOpensATeacherAndResetsTheirPassword() throws Exception {
        // Groups and classes come back empty here, since the detail test needs only the teacher
        // row.
        answer("93", "3", "{\"code\":\"0\",\"groupInfo\":[],\"classInfo\":[]}");
        answer("93", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"20002\",\"name\":\"刘建国\",\"groupname\":\"数学组\",\"mobile\":\"13900000001\"}]}");
        answer("99", "5", "{\"code\":\"0\"}");
        principalLoggedIn();
        Activity teachers = open(TeacherManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherManagerActivity.class));
        waitForRequest("93", "2");
        settle();
        ListView rows = ((PullToRefreshListView) teachers.findViewById(R.id.listview)).getRefreshableView();
        // The list may carry header views, so the first data row sits at the header count;
        // subtracting the first visible position turns that adapter position into a child index.
        int row = rows.getHeaderViewsCount();
        tap(rows.getChildAt(row - rows.getFirstVisiblePosition()));
        Activity detail = openNext(teachers);
        assertTrue(detail instanceof TeacherManagerDetailActivity);
        String text = screenText(detail);
        assertTrue(text, text.contains("刘建国") && text.contains("13900000001") && text.contains("数学组"));
        tap(detail.findViewById(R.id.tv_reset_password));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("99", "5");
        settle();
        // The reset is keyed by the teacher's mobile number from the row, not by the teacher's id.
        assertTrue(request("99", "5").contains("\"mobile\":\"13900000001\""));
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.reset_password_succeeful)));
    }
}
