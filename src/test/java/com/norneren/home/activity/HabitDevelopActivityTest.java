/*
 * Tests the habit list of function 135, which loads the habits of all grades through 112/1.
 * openHabits queues that reply and waits for it, so every test starts from the two sample rows;
 * rows() unwraps the pull-to-refresh wrapper to its ListView. Praising sends 112/7 only for a row
 * whose hasPraise is 0. Deleting is offered only on the sample teacher's own entry, asks for
 * confirmation, sends 112/5 and then reloads 112/1. Tapping a row opens the detail screen with
 * comments from 112/4.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HabitDevelopActivityTest extends AppTestCase {

    /** One entry of the sample teacher (id 20001) not yet praised, one of another teacher already praised. */
    private static final String HABITS = "{\"code\":\"0\",\"body\":["
            + "{\"id\":\"61\",\"title\":\"每天阅读半小时\",\"managerId\":\"20001\",\"managerName\":\"王晓梅\",\"typeName\":\"学习习惯\","
            + "\"content\":\"睡前亲子共读\",\"opertime\":\"2026-12-14 08:00:00\",\"commentCount\":\"1\",\"praiseCount\":\"2\",\"hasPraise\":\"0\",\"gradeNames\":\"一年级\"},"
            + "{\"id\":\"62\",\"title\":\"饭前洗手\",\"managerId\":\"20999\",\"managerName\":\"赵立新\",\"typeName\":\"卫生习惯\","
            + "\"content\":\"七步洗手法\",\"opertime\":\"2026-12-13 08:00:00\",\"commentCount\":\"0\",\"praiseCount\":\"5\",\"hasPraise\":\"1\"}]}";

    private static Activity openHabits() throws Exception {
        answer("112", "1", HABITS);
        Activity habits = openFunction("135");
        assertTrue(habits instanceof HabitDevelopActivity);
        waitForRequest("112", "1");
        settle();
        return habits;
    }

    private static ListView rows(Activity habits) {
        return ((PullToRefreshListView) habits.findViewById(R.id.listview)).getRefreshableView();
    }

    @Test
    public void homeGridOpensTheHabitsOfAllGrades() throws Exception {
        Activity habits = openHabits();
        // Without a chosen grade, the list query leaves out gradeId entirely rather than sending
        // it empty.
        assertFalse(request("112", "1").contains("gradeId"));
        String text = screenText(habits);
        assertTrue(text, text.contains("每天阅读半小时——王晓梅"));
        // The related-grades line comes from the first row's gradeNames; the second row has none.
        assertTrue(text, text.contains("相关年级：一年级"));
        assertTrue(text, text.contains("饭前洗手——赵立新"));
    }

    @Test
    public void praisingAHabitSendsItsId() throws Exception {
        Activity habits = openHabits();
        // Child 1 is the first data row after the single pull header: habit 61, not yet praised.
        tap(rows(habits).getChildAt(1).findViewById(R.id.tv_praise_count));
        waitForRequest("112", "7");
        settle();
        assertTrue(request("112", "7").contains("\"id\":\"61\""));
        assertTrue(ShadowToast.showedToast("点赞成功"));
    }

    @Test
    public void aHabitPraisedBeforeIsNotPraisedAgain() throws Exception {
        Activity habits = openHabits();
        // Child 2 is habit 62, whose hasPraise is 1. The tap is refused on the device with a
        // toast, and no 112/7 request goes out.
        tap(rows(habits).getChildAt(2).findViewById(R.id.tv_praise_count));
        settle();
        assertTrue(ShadowToast.showedToast("您已经点过赞了！"));
        assertFalse(requested("112", "7"));
    }

    @Test
    public void onlyMyOwnHabitCanBeDeletedAndDeletingReloads() throws Exception {
        Activity habits = openHabits();
        // Habit 62 belongs to teacher 20999, so its delete icon is hidden.
        assertFalse(rows(habits).getChildAt(2).findViewById(R.id.iv_delete).isShown());
        tap(rows(habits).getChildAt(1).findViewById(R.id.iv_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The empty reload reply is queued before confirming, so the row must vanish from a fresh
        // load and not only from the local list.
        answer("112", "1", "{\"code\":\"0\",\"body\":[]}");
        int before = requests().size();
        tap(confirm.findViewById(R.id.delete_button));
        waitForRequest("112", "5");
        // before was taken ahead of the confirm, so the count must grow by two: the delete and
        // then the reload.
        waitFor("the reload", () -> requests().size() > before + 1);
        settle();
        assertTrue(request("112", "5").contains("\"id\":\"61\""));
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertFalse(screenText(habits).contains("每天阅读半小时"));
    }

    @Test
    public void aHabitOpensWithItsComments() throws Exception {
        answer("112", "4", "{\"code\":\"0\",\"body\":[{\"id\":\"901\",\"name\":\"李家长\",\"content\":\"孩子坚持得很好\","
                + "\"opertime\":\"2026-12-14 20:00:00\",\"photourl\":\"\",\"icon\":\"\"}]}");
        Activity habits = openHabits();
        int first = rows(habits).getHeaderViewsCount();
        // Subtracting the header count from the visible position selects the first data row, habit
        // 61, whose id the detail request must carry.
        tap(rows(habits).getChildAt(first - rows(habits).getFirstVisiblePosition()));
        Activity detail = openNext(habits);
        assertTrue(detail instanceof HabitDevelopDetailActivity);
        waitForRequest("112", "4");
        settle();
        assertTrue(request("112", "4").contains("\"id\":\"61\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("睡前亲子共读"));
        assertTrue(text, text.contains("孩子坚持得很好"));
    }
}
