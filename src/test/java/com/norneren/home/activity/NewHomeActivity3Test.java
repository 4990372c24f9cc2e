/*
 * Tests the home screen NewHomeActivity3. It shows the teacher's own functions under 我的应用, then
 * the school's blocks from reply 74/1. Tapping a cell starts its activity, and red points come
 * from stored pushes or update broadcasts. The shortcut cache in QuickFunctionProvider is static,
 * so each test clears it before logging in and again afterwards; otherwise one test's list would
 * leak into the next. Cells are found by their tv_quick_txt label, and their iv_message and
 * rl_quick_item children are checked or tapped.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneren.client.db.PushRemindBean;
import com.norneren.client.db.PushRemindDao;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.LemiApp;
import com.norneren.school.activity.SchoolLeaveManagementActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewHomeActivity3Test extends AppTestCase {

    @After
    public void forgetTheShortcuts() {
        // Clearing after each test as well keeps a failing test from leaving its list behind.
        QuickFunctionProvider.clearFunctionList(); // the process ends: the next run builds the list from its own login
    }

    /**
     * Logs in, opens home and waits for the function request 74/1 before any assertion reads the
     * grid.
     */
    private NewHomeActivity3 openHome() throws Exception {
        QuickFunctionProvider.clearFunctionList(); // a new process: the names of an earlier test's run are gone
        loggedIn();
        NewHomeActivity3 home = open(NewHomeActivity3.class, new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity3.class));
        waitForRequest("74", "1");
        settle();
        return home;
    }

    /** The grid cell (the inflated item) whose label is this name, in the block named {@code block}, or anywhere. */
    private static View cell(View root, String name) {
        if (root instanceof TextView && root.getId() == R.id.tv_quick_txt && name.contentEquals(((TextView) root).getText())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = cell(g.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View cell(NewHomeActivity3 home, String name) {
        View c = cell(home.getWindow().getDecorView(), name);
        // The failure message carries the whole screen text, to show which cells were there.
        assertNotNull("no cell " + name + " in " + screenText(home), c);
        return c;
    }

    private static int top(View v) {
        // The y coordinate on screen, used to compare the vertical order of views.
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }

    @Test
    public void showsTheUsersFunctionsThenTheSchoolsBlocksAndATapOpensTheFunction() throws Exception {
        // Block 7 groups functions 28 and 62; block 8 has an empty range and must not appear on
        // screen.
        answer("74", "1", "{\"code\":\"0\",\"body\":[{\"type\":\"28\",\"name\":\"平安校车\"},{\"type\":\"62\",\"name\":\"校务公开\"}],"
                + "\"rangearry\":[{\"id\":\"7\",\"name\":\"安全与后勤\",\"range\":\"28,62,999\"},{\"id\":\"8\",\"name\":\"无功能块\",\"range\":\"\"}]}");
        NewHomeActivity3 home = openHome();
        String req = request("74", "1");
        // The request carries the school id 100 and the logged-in mobile as cid.
        assertTrue(req, req.contains("\"sid\":\"100\"") && req.contains("\"cid\":\"" + MOBILE + "\""));
        String text = screenText(home);
        assertTrue(text, text.contains("示范实验小学"));
        assertTrue(text, text.contains("我的应用") && text.contains("请假管理") && text.contains("课程表"));
        assertTrue(text, text.contains("安全与后勤") && text.contains("平安校车") && text.contains("校务公开"));
        assertFalse(text, text.contains("无功能块"));
        // a group's title heads its apps: "我的应用" sits above the first of the teacher's own (老师通知)
        assertTrue("我的应用 not above its apps", top(findText(home, "我的应用")) < top(cell(home, "老师通知")));

        // The tap goes to rl_quick_item inside the cell, and it must start SchoolBusActivity with
        // the function's name as title.
        tap(cell(home, "平安校车").findViewById(R.id.rl_quick_item));
        Intent started = nextStarted(home);
        assertEquals(SchoolBusActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("平安校车", started.getStringExtra("title"));
    }

    @Test
    public void anUnreadPushShowsARedPointThatATapClears() throws Exception {
        // A stored unread push (state 1) of type 11 for this user should mark the 请假管理 cell only.
        PushRemindBean push = new PushRemindBean();
        push.setType("11");
        push.setState("1");
        push.setBid("55");
        push.setCid(MOBILE);
        push.setTid("0");
        push.setTime("2026-12-15 08:00:00");
        PushRemindDao dao = new PushRemindDao(RuntimeEnvironment.getApplication());
        dao.insertOrReplace(push);
        dao.close();

        NewHomeActivity3 home = openHome();
        View leave = cell(home, "请假管理");
        assertEquals(View.VISIBLE, leave.findViewById(R.id.iv_message).getVisibility());
        assertEquals(View.GONE, cell(home, "课程表").findViewById(R.id.iv_message).getVisibility());

        // Opening the function clears the point on screen and in the database: no unread entries
        // remain for tid 0 and this mobile.
        tap(leave.findViewById(R.id.rl_quick_item));
        assertEquals(SchoolLeaveManagementActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        settle();
        assertEquals(View.GONE, cell(home, "请假管理").findViewById(R.id.iv_message).getVisibility());
        dao = new PushRemindDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.queryPushRemindList("0", MOBILE, "1").isEmpty());
        dao.close();
    }

    @Test
    public void aPushBroadcastWhileOpenSetsAndClearsTheRedPoint() throws Exception {
        NewHomeActivity3 home = openHome();
        assertEquals(View.GONE, cell(home, "考勤管理").findViewById(R.id.iv_message).getVisibility());

        // The same intent is sent twice, first with state 1 to show the point on 考勤管理 (type 74)
        // and then with state 0 to hide it.
        Intent push = new Intent(NewHomeActivity3.ACTION_UPDATE_RED_POINT);
        push.putExtra("type", "74");
        push.putExtra("state", "1");
        home.sendBroadcast(push);
        settle();
        assertEquals(View.VISIBLE, cell(home, "考勤管理").findViewById(R.id.iv_message).getVisibility());

        push.putExtra("state", "0");
        home.sendBroadcast(push);
        settle();
        assertEquals(View.GONE, cell(home, "考勤管理").findViewById(R.id.iv_message).getVisibility());
    }

    @Test
    public void savedShortcutsReplaceTheUsersFunctions() throws Exception {
        NewHomeActivity3 home = openHome();
        assertTrue(screenText(home).contains("课程表"));
        // what the teacher's function settings leave behind when she saves (MiBaseTeacherFunctionActivity)
        QuickFunctionProvider.clearMyFunctionList();
        LemiApp.getInstance().getMy().setShortcutkeys("28,62");
        LemiApp.getInstance().getMy().setShortcutkeystr("校车,校务公开");
        home.sendBroadcast(new Intent(NewHomeActivity3.ACTION_UPDATE_UI));
        settle();
        String text = screenText(home);
        // Only the text between 我的应用 and the next block title is checked, so 课程表 may still appear
        // in other blocks.
        String first = text.substring(text.indexOf("我的应用"), text.indexOf("家校沟通"));
        assertTrue(first, first.contains("校车") && first.contains("校务公开") && !first.contains("课程表"));
    }

    @Test
    public void aTeacherWithoutShortcutsIsToldHowToAddThem() throws Exception {
        // The shortcuts are emptied after login but before the screen opens, so the first build
        // already shows the hint on adding apps.
        QuickFunctionProvider.clearFunctionList();
        loggedIn();
        LemiApp.getInstance().getMy().setShortcutkeys("");
        LemiApp.getInstance().getMy().setShortcutkeystr("");
        NewHomeActivity3 home = open(NewHomeActivity3.class, new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity3.class));
        waitForRequest("74", "1");
        settle();
        String text = screenText(home);
        assertTrue(text, text.contains("您还未添加任何应用") && text.contains("考勤与安全"));
    }
}
