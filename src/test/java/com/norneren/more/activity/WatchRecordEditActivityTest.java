/*
 * Tests the lesson-record form reached from home-grid function 110. The first test follows the
 * order in which the form checks its fields before saving. The second opens a stored record
 * through its detail screen, checks that each rating row starts from its stored value, and checks
 * that the save, cmd 81 action 34, carries one changed rating and the untouched ones.
 */
package com.norneren.more.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WatchRecordEditActivityTest extends SchoolTestCase {

    @Test
    public void aLessonRecordNeedsItsTopicTeacherAndClass() throws Exception {
        Activity records = openFunction("110");
        settle();
        // On the record list, the title bar's right button opens a new, empty form.
        tap(records.findViewById(R.id.tv_right));
        Activity form = openNext(records);
        assertTrue(form instanceof WatchRecordEditActivity);
        settle();
        // Each tap on the form's right button checks the fields in order: topic, then teacher,
        // then class. Only the first missing field is reported, so each field is filled in before
        // the next tap.
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("课题名称还没填写哦"));
        ((EditText) form.findViewById(R.id.et_course_name)).setText("分数的初步认识");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("任课老师还没填写哦"));
        ((EditText) form.findViewById(R.id.et_course_teacher)).setText("刘建国");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("班级还没选择哦"));
        settle();
        // A form that fails a check must not send the save.
        assertFalse(requested("81", "34"));
    }

    @Test
    public void editingARecordKeepsEachRatingInItsRow() throws Exception {
        // The ratings are stored as numbers: aim 1, teach 1, participate 2, attainment 3, reach 1.
        answer("81", "16", "{\"code\":\"0\",\"body\":[{\"id\":\"31\",\"name\":\"分数的初步认识\",\"teacher\":\"刘建国\","
                + "\"content\":\"课堂气氛活跃\",\"classid\":\"11\",\"classname\":\"一年级1班\",\"groupid\":\"5\",\"groupname\":\"数学\","
                + "\"aim\":\"1\",\"teach\":\"1\",\"participate\":\"2\",\"attainment\":\"3\",\"reach\":\"1\",\"imgurl\":\"\","
                + "\"tid\":\"20001\",\"opertime\":\"2026-12-10 10:00:00\"}]}");
        Activity records = openFunction("110");
        waitForRequest("81", "16");
        settle();
        tap(findText(records, "分数的初步认识"));
        Activity detail = openNext(records);
        settle();
        tap(detail.findViewById(R.id.tv_right));
        Activity form = openNext(detail);
        settle();
        // the third row is participation, the fourth attainment, as the detail screen shows them
        assertTrue(((RadioButton) form.findViewById(R.id.rb_one_good)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.rb_third_soso)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.rb_fourth_just)).isChecked());
        // Choosing bad in the fourth row is expected to send attainment 4. The other ratings must
        // be sent as stored: participate stays 2 and aim stays 1.
        tap(form.findViewById(R.id.rb_fourth_bad));
        tap(form.findViewById(R.id.tv_right));
        waitForRequest("81", "34");
        String sent = request("81", "34");
        // The id of the stored record must be sent, so the save edits record 31 instead of making
        // a new one.
        assertTrue(sent, sent.contains("\"participate\":\"2\"") && sent.contains("\"attainment\":\"4\"")
                && sent.contains("\"aim\":\"1\"") && sent.contains("\"id\":\"31\""));
    }
}
