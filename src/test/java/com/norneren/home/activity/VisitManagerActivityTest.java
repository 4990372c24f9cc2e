/*
 * Drives the visit manager screen from the home grid. Each test first registers the reply for a
 * request key such as "83"/"1", then opens the screen or taps the control that sends that request.
 * It waits for the request, lets the UI settle, and checks both the request text and what the
 * window shows. The three tests cover agreeing to a listed visit, sending a scanned code on or
 * refusing it, and paging that must keep counting after the activity stops and restarts. The
 * helpers shown and pullUp reach into the view tree and the list's listener, so the tests act only
 * on views a user could reach.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.home.fragment.VisitFragment;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class VisitManagerActivityTest extends AppTestCase {

    /**
     * Depth-first search for the first view with the given id. A view that is not shown ends the
     * search of its whole subtree, so a matching id inside a hidden container is never returned,
     * and null means no visible match.
     */
    private static View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeGridOpensTheVisitsAndTheTeacherAgreesToOne() throws Exception {
        // The reply has to be registered before the screen opens, because opening the screen sends
        // the first list request. Its one visit carries id 71, which the agree request must echo
        // back later.
        answer("83", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"71\",\"name\":\"周家长\",\"sex\":\"0\",\"mobile\":\"13900001111\","
                + "\"idcard\":\"440301198001011234\",\"reason\":\"商量孩子升学\",\"visitstarttime\":\"2026-12-16 09:00\","
                + "\"visitendtime\":\"2026-12-16 10:00\",\"state\":\"0\"}]}");
        Activity visits = openFunction("72");
        assertTrue(visits instanceof VisitManagerActivity);
        // Waiting for the request before settling ensures the reply has been handled before the
        // screen text is read.
        waitForRequest("83", "1");
        settle();
        String text = screenText(visits);
        assertTrue(text, text.contains("周家长") && text.contains("来访理由：商量孩子升学"));

        // The lookup goes through shown, so the assertion only passes if a tv_agree that is
        // actually on screen exists.
        View agree = shown(visits.getWindow().getDecorView(), R.id.tv_agree);
        assertNotNull(agree);
        answer("83", "1", "{\"code\":\"0\",\"body\":[]}"); // once agreed, the visit has left the unchecked list
        tap(agree);
        waitForRequest("83", "6");
        settle();
        String sent = request("83", "6");
        // The agree request must carry state 1 and the id 71 taken from the first reply. The list
        // then reloads with the empty reply registered above, so the reason text has to be gone.
        assertTrue(sent, sent.contains("\"state\":\"1\"") && sent.contains("\"id\":\"71\""));
        assertTrue(ShadowToast.showedToast(visits.getString(R.string.operate_suceefully)));
        assertFalse(screenText(visits).contains("来访理由：商量孩子升学"));
    }

    @Test
    public void aScannedVisitCodeOpensTheVisitorAndOtherTextIsRefused() throws Exception {
        Activity visits = openFunction("72");
        settle();
        tap(visits.findViewById(R.id.tv_right));
        Intent scan = nextStarted(visits);
        assertTrue(scan.getComponent().getClassName().endsWith("CaptureActivity"));
        // Two cases are checked. The content "abc-1" produces the 内容无效 toast and starts no screen.
        // "88001" opens ErWeiMaInfoActivity with that same text as its "id" extra.
        shadowOf(visits).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("content", "abc-1"));
        assertTrue(ShadowToast.showedToast("内容无效"));
        assertNull(shadowOf(visits).getNextStartedActivity());

        tap(visits.findViewById(R.id.tv_right));
        scan = nextStarted(visits);
        shadowOf(visits).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("content", "88001"));
        Intent next = nextStarted(visits);
        assertTrue(next.getComponent().getClassName().endsWith("ErWeiMaInfoActivity"));
        assertTrue("88001".equals(next.getStringExtra("id")));
    }

    /**
     * Builds a list reply with one visit per name, using the name as both id and display name, so
     * seeing a name on screen proves its page arrived. With no names the body is an empty array.
     */
    private static String visits(String... names) {
        StringBuilder sb = new StringBuilder("{\"code\":\"0\",\"body\":[");
        for (int i = 0; i < names.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":\"").append(names[i]).append("\",\"name\":\"").append(names[i])
                    .append("\",\"sex\":\"1\",\"mobile\":\"13900000000\",\"state\":\"1\",\"oper\":\"1\",\"reason\":\"家访\"}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Calls the pull-up listener held in the list's private field directly instead of simulating a
     * drag. The test treats this call as the request for the next page.
     */
    private static void pullUp(VisitFragment tab) {
        PullToRefreshListView list = (PullToRefreshListView) tab.getView().findViewById(R.id.listview);
        PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        pull.onPullUpToRefresh(list);
    }

    @Test
    public void afterComingBackFromTheAddScreenAPullUpLoadsTheNextPage() throws Exception {
        answer("83", "1", visits("张一", "张二"));
        loggedIn();
        // The home screen is opened directly, and the started intent is built into an
        // ActivityController. The test keeps that controller so it can later drive the visit
        // screen's lifecycle by hand.
        NewHomeActivity3 home = open(NewHomeActivity3.class, new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity3.class));
        waitForRequest("74", "1");
        settle();
        tap(findText(home, QuickFunctionProvider.getMyFunctionItem("72").getName()));
        ActivityController<VisitManagerActivity> controller = Robolectric.buildActivity(VisitManagerActivity.class, nextStarted(home)).setup();
        Activity visits = controller.get();
        shows(visits, "张二");
        // The fragments are read from the activity's private fragmentList because pullUp needs the
        // first tab's view.
        List<VisitFragment> tabs = ReflectionHelpers.getField(visits, "fragmentList");
        VisitFragment tab = tabs.get(0);

        answer("83", "1", visits("李三", "李四"));
        pullUp(tab);
        shows(visits, "李四");
        // The first load was page 1, so the first pull-up must ask for "currpage" 2.
        assertTrue(request("83", "1"), request("83", "1").contains("\"currpage\":\"2\""));

        // the teacher opens the add screen and comes back without adding
        tap(tab.getView().findViewById(R.id.iv_show_menu_dialog));
        // Pausing, stopping and restarting the activity stands for returning from the add screen.
        // The next pull-up must ask for page 3, so the page count has to survive the restart
        // rather than start over.
        controller.pause().stop();
        controller.restart().start().resume();
        settle();

        answer("83", "1", visits("王五"));
        pullUp(tab);
        shows(visits, "王五");
        String sent = request("83", "1");
        assertTrue(sent, sent.contains("\"currpage\":\"3\""));
    }
}
