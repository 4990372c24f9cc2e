/*
 * Exercises the practical activities screen opened by home grid function 80: the first list load,
 * a detail with its students, generating an evaluation, and publishing a new activity.
 * openActivity answers the filter conditions 88/1, one activity from 88/3 and two students from
 * 88/4, then waits for the list. openDetail must come after it, because it taps that activity's
 * row and waits for 88/4. The qeid passed to openActivity decides whether the detail can generate
 * an evaluation.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PracticalMainActivityTest extends AppTestCase {

    /**
     * One school year and one grade holding one class, so the default filters and the only class
     * that can be picked are fixed.
     */
    private static final String CONDITIONS = "{\"code\":\"0\",\"school_year\":[{\"yearid\":\"26\",\"year\":\"2026学年\"}],"
            + "\"classInfo\":[{\"gradeid\":\"1\",\"gradename\":\"一年级\",\"classlist\":[{\"classid\":\"301\",\"classname\":\"一年级(1)班\"}]}]}";

    private Activity openActivity(String qeid) throws Exception {
        answer("88", "1", CONDITIONS);
        // content is empty, and qeid comes from the caller. An empty qeid gives the not-yet-linked
        // toast in the first test.
        answer("88", "3", "{\"code\":\"0\",\"body\":[{\"id\":\"77\",\"title\":\"植物园研学\",\"content\":\"\",\"teacher_name\":\"李建国\","
                + "\"begin_time\":\"2026-12-18 08:30:00.0\",\"end_time\":\"2026-12-18 16:00:00.0\",\"state\":\"1\",\"qeid\":\"" + qeid + "\",\"yearid\":\"26\"}]}");
        answer("88", "4", "{\"code\":\"0\",\"body\":[{\"tid\":\"501\",\"name\":\"赵一\"},{\"tid\":\"502\",\"name\":\"钱二\"}]}");
        Activity practical = openFunction("80");
        assertTrue(practical instanceof PracticalMainActivity);
        waitForRequest("88", "3");
        settle();
        return practical;
    }

    private Activity openDetail(Activity practical) throws Exception {
        ListView list = ((PullToRefreshListView) practical.findViewById(R.id.listview)).getRefreshableView();
        // Reply rows count from position 1, so this is the only activity.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity detail = openNext(practical);
        assertTrue(detail instanceof PracticalDetailActivity);
        waitForRequest("88", "4");
        settle();
        return detail;
    }

    @Test
    public void homeGridOpensTheActivitiesOfTheFirstGradeAndADetailShowsItsStudents() throws Exception {
        Activity practical = openActivity("");
        String req = request("88", "3");
        // The first load uses the first year and grade from the conditions, with classid 0.
        assertTrue(req, req.contains("\"yearid\":\"26\"") && req.contains("\"gradeid\":\"1\"") && req.contains("\"classid\":\"0\""));
        String text = screenText(practical);
        // Empty content is shown as 暂无. The times lose their seconds and fraction and are joined
        // with 至.
        assertTrue(text, text.contains("植物园研学") && text.contains("暂无") && text.contains("2026-12-18 08:30 至 2026-12-18 16:00"));

        Activity detail = openDetail(practical);
        assertTrue(request("88", "4").contains("\"pid\":\"77\""));
        // The student count in the header, 2, matches the two rows of 88/4.
        assertTrue(screenText(detail), screenText(detail).contains("参与学生(2)"));
        tap(detail.findViewById(R.id.tv_make_comment));
        // With an empty qeid the evaluation button only shows a toast, and 88/8 is never sent.
        assertTrue(ShadowToast.showedToast("该实践活动尚未关联综合素养。"));
        assertFalse(requested("88", "8"));
    }

    @Test
    public void anActivityWithItsLiteracyMakesTheEvaluation() throws Exception {
        Activity detail = openDetail(openActivity("12"));
        tap(detail.findViewById(R.id.tv_make_comment));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's delete_button is what sends the evaluation request.
        tap(confirm.findViewById(R.id.delete_button));
        waitForRequest("88", "8");
        settle();
        String sent = request("88", "8");
        // opername is 王晓梅, not the activity's teacher_name.
        assertTrue(sent, sent.contains("\"pid\":\"77\"") && sent.contains("\"qeid\":\"12\"") && sent.contains("\"opername\":\"王晓梅\""));
        assertTrue(ShadowToast.showedToast("生成成功"));
    }

    @Test
    public void aTeacherPublishesAnActivityForAClassWithItsTimes() throws Exception {
        answer("88", "1", CONDITIONS);
        answer("88", "3", "{\"code\":\"0\",\"body\":[]}");
        Activity practical = openFunction("80");
        waitForRequest("88", "3");
        settle();
        tap(practical.findViewById(R.id.tv_right));
        Activity add = openNext(practical);
        assertTrue(add instanceof PracticalAddActivity);
        settle();

        tap(add.findViewById(R.id.tv_right));
        // Semester, grade and class are checked together, ahead of the title and the times.
        assertTrue(ShadowToast.showedToast("请选择学期、年级、班级。"));
        pick(add, "学期", "2026学年", 0);
        pick(add, "年级", "一年级", 0);
        // Index 1 of the class menu is the class that goes out as classid 301.
        pick(add, "班级", "不限", 1);
        ((EditText) add.findViewById(R.id.dropDownMenu).findViewById(R.id.et_title)).setText("植物园研学");
        ((EditText) add.findViewById(R.id.dropDownMenu).findViewById(R.id.et_content)).setText("认识二十种植物");
        tap(add.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择开始时间"));

        // Month 11 is December in the zero-based picker, which matches the sent 2026-12-18.
        pickDateTime(add, R.id.ll_start_time, 2026, 11, 18, 8, 30);
        pickDateTime(add, R.id.ll_end_time, 2026, 11, 18, 8, 0);
        // An end time before the start is refused with a toast and not kept, so the next submit
        // still asks for an end time.
        assertTrue(ShadowToast.showedToast("结束时间要大于开始时间"));
        tap(add.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择结束时间"));
        assertFalse(requested("88", "5"));

        // A valid end time of 16:00 is the last missing field, so the next submit finally sends
        // 88/5.
        pickDateTime(add, R.id.ll_end_time, 2026, 11, 18, 16, 0);
        tap(add.findViewById(R.id.tv_right));
        waitForRequest("88", "5");
        settle();
        String sent = request("88", "5");
        assertTrue(sent, sent.contains("\"yearid\":\"26\"") && sent.contains("\"gradeid\":\"1\"") && sent.contains("\"classid\":\"301\"")
                && sent.contains("\"title\":\"植物园研学\"") && sent.contains("\"begin_time\":\"2026-12-18 08:30\"")
                && sent.contains("\"end_time\":\"2026-12-18 16:00\""));
        assertTrue(ShadowToast.showedToast(add.getString(R.string.publish_successfully)));
    }
}
