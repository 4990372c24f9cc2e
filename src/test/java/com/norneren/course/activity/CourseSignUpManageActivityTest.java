/*
 * Covers the 报名管理 screen, whose two tabs both load sign-ups through 82/89. One tab lists them with
 * 调课 and 取消 actions, and the other offers 添加. Cancelling goes through a confirm dialog, posts
 * 82/30 and reloads the lists. 调课 opens an edit screen that posts 82/90, and a failed semester
 * load leaves the add button with only a toast.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseSignUpManageActivityTest extends AppTestCase {

    @Test
    public void theClassesSignUpsShowAndASignUpIsCancelled() throws Exception {
        answer("82", "89", "{\"code\":\"0\",\"body\":[{\"id\":\"7001\",\"nickname\":\"李明\",\"courseId\":\"501\",\"courseName\":\"篮球社\"}]}");
        Activity signUps = SelectCourseListActivityTest.openTile("报名管理");
        assertTrue(signUps instanceof CourseSignUpManageActivity);
        waitForRequest("82", "89");
        // both tabs ask with the same request, each under its own tag, and show its answer in their own way
        shows(signUps, "李明\n篮球社\n调课\n取消");
        shows(signUps, "李明\n篮球社\n添加");
        // The sign-up request is scoped by classid 301.
        assertTrue(request("82", "89").contains("\"classid\":\"301\""));

        // The cancel buttons live in the tab whose fragment argument type is 0, so that tab's list
        // is looked up among the fragments.
        ListView rows = null;
        for (Fragment f : ((FragmentActivity) signUps).getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 0) {
                rows = ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
            }
        }
        answer("82", "30", "{\"code\":\"0\"}");
        // The request count is noted here, so that only requests sent after the cancel are
        // searched for the reload.
        int before = requests().size();
        tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_cancel));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("82", "30");
        waitFor("the cancel", () -> ShadowToast.showedToast("取消成功"));
        // The cancel names the course, 501, as id, not the sign-up record 7001.
        assertTrue(request("82", "30").contains("\"id\":\"501\""));
        assertTrue(ShadowToast.showedToast("取消成功"));
        // Any 82/89 request after the noted count shows that the lists were asked for again.
        waitFor("the lists reloading", () -> requests().subList(before, requests().size()).stream()
                .anyMatch(r -> r.contains("\"action\":\"89\"")));
    }

    @Test
    public void aSignUpIsMovedToTheCourseTheTeacherPicks() throws Exception {
        answer("82", "89", "{\"code\":\"0\",\"body\":[{\"id\":\"7001\",\"nickname\":\"李明\",\"courseId\":\"501\",\"courseName\":\"篮球社\"}]}");
        Activity signUps = SelectCourseListActivityTest.openTile("报名管理");
        shows(signUps, "调课");
        tap(findText(signUps, "调课"));
        Activity move = openNext(signUps);
        assertTrue(move instanceof CourseSignUpEditActivity);
        CourseHomeworkActivity2Test.pickCourse(move, R.id.rl_select_course, "书法社");
        assertTrue(screenText(move).contains("书法社"));
        answer("82", "90", "{\"code\":\"0\"}");
        tap(move.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("82", "90");
        String sent = request("82", "90");
        // The move sends the sign-up id 7001 as tid, the course it leaves (501) as oldCourseId,
        // and the picked course (502) as courseId.
        assertTrue(sent, sent.contains("\"tid\":\"7001\"") && sent.contains("\"oldCourseId\":\"501\"") && sent.contains("\"courseId\":\"502\""));
        waitFor("the move", () -> ShadowToast.showedToast("保存成功"));
    }

    @Test
    public void addingWhileTheSemestersFailedToLoadOnlySaysThereIsNoOneToAdd() throws Exception {
        // The semester request 82/2 gets an HTML error page instead of JSON.
        answer("82", "2", "<html>502 Bad Gateway</html>");
        Activity signUps = SelectCourseListActivityTest.openTile("报名管理");
        waitForRequest("82", "2");
        settle();
        tap(signUps.findViewById(R.id.tv_right));
        // With no students loaded, tv_right only shows the toast saying there is no unenrolled
        // student to add.
        assertTrue(ShadowToast.showedToast("未查询到未报名学生数据"));
    }
}
