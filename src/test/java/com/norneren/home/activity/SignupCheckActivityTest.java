/*
 * Opens the sign-up review screen with no reviewed sign-ups and three unreviewed ones, then ticks
 * two of them in batch mode. It checks that the ticks survive a switch to the other page and back.
 * The agree button must then send exactly the ticked ids, 71 and 73, and not 72.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.course.bean.CourseSignupBean;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A course's sign-ups under review, with the lists that the course's detail passes. */
public class SignupCheckActivityTest extends AppTestCase {

    /**
     * Three unreviewed sign-ups with ids 71, 72 and 73; the test ticks the first and the third.
     */
    private static final String NOT_CHECKED = "[{\"id\":\"71\",\"nickName\":\"赵一\",\"cname\":\"一年级(1)班\",\"check\":\"1\"},"
            + "{\"id\":\"72\",\"nickName\":\"钱二\",\"cname\":\"一年级(1)班\",\"check\":\"1\"},"
            + "{\"id\":\"73\",\"nickName\":\"孙三\",\"cname\":\"一年级(2)班\",\"check\":\"1\"}]";

    @Test
    public void ticksStayWhenTheTeacherLooksAtTheOtherPageAndBack() throws Exception {
        answer("82", "7", "{\"code\":\"0\"}");
        loggedIn();
        ArrayList<CourseSignupBean> noCheck = new Gson().fromJson(NOT_CHECKED, new TypeToken<ArrayList<CourseSignupBean>>() { }.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupCheckActivity.class)
                .putExtra("isCheck", new ArrayList<CourseSignupBean>()).putExtra("noCheck", noCheck);
        FragmentActivity check = open(SignupCheckActivity.class, intent);
        ViewPager pager = (ViewPager) check.findViewById(R.id.id_viewpager);
        pager.setCurrentItem(1, false); // the page of sign-ups not yet reviewed
        settle();
        tap(check.findViewById(R.id.tv_right)); // 批量审核
        settle();
        View page = null;
        // The page is found by its fragment's argument type 0, with -1 as the default so that
        // fragments without that argument never match; if several matched, the last one would win.
        for (Fragment f : check.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type", -1) == 0) {
                page = f.getView();
            }
        }
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        // Header rows come first in the list's positions, so the first sign-up sits at position
        // getHeaderViewsCount(). Subtracting the first visible position gives its child index, and
        // first + 2 is the third sign-up.
        int first = list.getHeaderViewsCount();
        tap(list.getChildAt(first - list.getFirstVisiblePosition()).findViewById(R.id.ly_signup_check));
        tap(list.getChildAt(first + 2 - list.getFirstVisiblePosition()).findViewById(R.id.ly_signup_check));
        settle();
        pager.setCurrentItem(0, false);
        settle();
        pager.setCurrentItem(1, false);
        settle();
        // The page view found before the switches is tapped here, and tap fails unless the view is
        // shown, so the page's view must be kept across the switch.
        tap(page.findViewById(R.id.tv_agree));
        assertFalse(ShadowToast.showedToast("请先选择需要审核的学生"));
        waitForRequest("82", "7");
        String sent = request("82", "7");
        assertTrue(sent, sent.contains("{\"id\":\"71\"}") && sent.contains("{\"id\":\"73\"}") && !sent.contains("{\"id\":\"72\"}"));
    }
}
