package com.norneren.more.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WatchRecordEditActivityTest extends SchoolTestCase {

    @Test
    public void aLessonRecordNeedsItsTopicTeacherAndClass() throws Exception {
        Activity records = openFunction("110");
        settle();
        tap(records.findViewById(R.id.tv_right));
        Activity form = openNext(records);
        assertTrue(form instanceof WatchRecordEditActivity);
        settle();
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("课题名称还没填写哦"));
        ((EditText) form.findViewById(R.id.et_course_name)).setText("分数的初步认识");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("任课老师还没填写哦"));
        ((EditText) form.findViewById(R.id.et_course_teacher)).setText("刘建国");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("班级还没选择哦"));
        settle();
        assertFalse(requested("81", "34"));
    }
}
