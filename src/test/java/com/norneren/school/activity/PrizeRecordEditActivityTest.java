/*
 * Tests the award form reached from the award list of entry "153". Editing one's own record sends
 * "81"/"38", and a record with another operId opens read-only. A new record needs its information
 * and date before anything is sent. A winner changed through the teacher picker is saved. prizes
 * sets the list reply and opens the list; tapFirst opens the first record.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrizeRecordEditActivityTest extends SchoolTestCase {

    /**
     * Only operId varies: the tests pass "20001" to get an editable form and "20009" to get a
     * read-only one.
     */
    private static Activity prizes(String operId) throws Exception {
        answer("81", "40", "{\"code\":\"0\",\"body\":[{\"id\":\"8\",\"operId\":\"" + operId + "\",\"teacherid\":\"20001\",\"teachername\":\"王晓梅\","
                + "\"awardsinformation\":\"市级优秀教师\",\"awardstime\":\"2026-11-20\",\"type\":\"1\",\"awardstype\":\"0\",\"opertime\":\"2026-11-21 10:00:00\"}]}");
        Activity list = openFunction("153");
        waitForRequest("81", "40");
        settle();
        return list;
    }

    /**
     * The first data row follows the header rows; subtracting the first visible position turns
     * that adapter position into a child index.
     */
    private static Activity tapFirst(Activity list) throws Exception {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        int row = rows.getHeaderViewsCount();
        tap(rows.getChildAt(row - rows.getFirstVisiblePosition()));
        return openNext(list);
    }

    @Test
    public void theTeacherCorrectsHerOwnAward() throws Exception {
        answer("81", "38", "{\"code\":\"0\"}");
        Activity form = tapFirst(prizes("20001"));
        assertTrue(form instanceof PrizeRecordEditActivity);
        assertEquals("市级优秀教师", ((EditText) form.findViewById(R.id.et_content)).getText().toString());
        ((EditText) form.findViewById(R.id.et_content)).setText("省级优秀教师");
        tap(form.findViewById(R.id.tv_right));
        // Saving waits for the confirm dialog, whose go-ahead button has the id delete_button.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("81", "38");
        settle();
        String sent = request("81", "38");
        // The new information must be sent with the record's id and its unchanged date.
        assertTrue(sent, sent.contains("\"id\":\"8\"") && sent.contains("\"awardsinformation\":\"省级优秀教师\"")
                && sent.contains("\"awardstime\":\"2026-11-20\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        // The form finishes with result code 1 for the list.
        assertEquals(1, shadowOf(form).getResultCode());
    }

    @Test
    public void anotherTeachersAwardIsOnlyShown() throws Exception {
        Activity form = tapFirst(prizes("20009"));
        assertTrue(screenText(form).contains("市级优秀教师"));
        // Both the save and delete buttons stay hidden for a record with another operId.
        assertFalse(form.findViewById(R.id.tv_right).isShown());
        assertFalse(form.findViewById(R.id.tv_delete).isShown());
    }

    @Test
    public void aNewAwardNeedsItsInformationAndDate() throws Exception {
        Activity list = prizes("20001");
        tap(list.findViewById(R.id.tv_right));
        Activity form = openNext(list);
        // A new form starts with the winner's name already filled in.
        assertEquals("王晓梅", ((EditText) form.findViewById(R.id.et_teacher_name)).getText().toString());
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请输入获奖信息"));
        ((EditText) form.findViewById(R.id.et_content)).setText("区级骨干教师");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择获奖时间"));
        settle();
        // Settling first shows that "81"/"37" was never sent while fields are missing.
        assertFalse(requested("81", "37"));
    }

    @Test
    public void anotherWinnerChosenFromTheTeachersIsSaved() throws Exception {
        answer("65", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"7\",\"name\":\"语文组\",\"teacherInfo\":["
                + "{\"id\":\"20003\",\"name\":\"赵老师\",\"mobile\":\"13800138003\",\"icon\":\"\"}]}]}");
        answer("81", "38", "{\"code\":\"0\"}");
        Activity form = tapFirst(prizes("20001"));
        // The form loads the teacher groups through "65"/"7", which the picker lists, so they must
        // be in before picking.
        waitForRequest("65", "7");
        settle();
        pickZhao(form, R.id.tv_select_teacher);
        assertEquals("赵老师", ((EditText) form.findViewById(R.id.et_teacher_name)).getText().toString());
        tap(form.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("81", "38");
        settle();
        String sent = request("81", "38");
        // The picked teacher's name and id 20003 replace the original winner in the save request.
        assertTrue(sent, sent.contains("\"name\":\"赵老师\"") && sent.contains("\"teacherid\":\"20003\""));
    }
}
