/*
 * Checks the class announcements screen behind grid 1. It asks request 70/19 for class 301's
 * announcements, shows them with the class name, and marks urgent ones with a prefix. A tapped
 * announcement opens a detail screen that loads replies through request 34/1 and counts signed and
 * unsigned parents. Deleting goes through request 70/25. The last test destroys the screen while
 * the delete is still in flight and expects the request and the success toast to go through
 * without a crash.
 */
package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // With cpsstate 0 the title has no urgent prefix; the next test sets it to 1.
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
        // The urgent prefix is joined to the title with nothing in between.
        shows(announce, "【紧急通知】停课通知");

        Fragment all = null;
        // The list that gets tapped belongs to the fragment whose type argument is 2. If several
        // fragments share that type, the last one wins.
        for (Fragment f : announce.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 2) {
                all = f;
            }
        }
        ListView list = ((PullToRefreshListView) all.getView().findViewById(R.id.listview)).getRefreshableView();
        // The header views and the first visible position shift the child index so that it lands
        // on the first announcement.
        tap(list.getChildAt((list.getHeaderViewsCount()) - list.getFirstVisiblePosition()));
        Activity detail = openNext(announce);
        assertTrue(detail instanceof AnnounceDetailActivity);
        waitForRequest("34", "1");
        shows(detail, "收到，谢谢老师");
        assertTrue(request("34", "1").contains("\"announceid\":\"42\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("暴雪停课"));
        // The unsigned count is worked out from the reply: totalNum 30 minus receivedNum 12 gives
        // 18.
        assertTrue(text, text.contains("已签收：12，未签收：18"));
        assertTrue(text, text.contains("收到，谢谢老师"));
    }

    @Test
    public void anAnnouncementDeletedJustBeforeTheTeacherLeavesIsDeletedWithoutACrash() throws Exception {
        answer("70", "19", "{\"code\":\"0\",\"body\":[{\"id\":\"41\",\"title\":\"春游通知\",\"content\":\"周五去植物园\","
                + "\"opername\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30:00\",\"cpsstate\":\"0\",\"state\":\"0\"}]}");
        answer("70", "25", "{\"code\":\"0\"}");
        loggedIn();
        // The screen is built with its own controller instead of openFunction, so that the test
        // can run pause, stop and destroy itself.
        ActivityController<ClassBrandAnnounceManageActivity> screen = Robolectric.buildActivity(ClassBrandAnnounceManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassBrandAnnounceManageActivity.class)).setup();
        ClassBrandAnnounceManageActivity announce = screen.get();
        waitForRequest("70", "19");
        shows(announce, "春游通知");
        Fragment all = null;
        for (Fragment f : announce.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 2) {
                all = f;
            }
        }
        ListView list = ((PullToRefreshListView) all.getView().findViewById(R.id.listview)).getRefreshableView();
        tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.iv_announce_delete));
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.delete_button);
        // the teacher confirms and goes back at once, before the server's answer has come
        new Handler(Looper.getMainLooper()).post(() -> screen.pause().stop().destroy());
        confirm.performClick();
        waitForRequest("70", "25");
        // The success toast still has to appear even though the screen has been destroyed.
        waitFor("the deletion's answer", () -> ShadowToast.showedToast("删除成功"));
        assertTrue(announce.isDestroyed());
        assertTrue(request("70", "25").contains("\"id\":\"41\""));
    }
}
