/*
 * Tests the single-course picker through its static launcher. A blank host activity hands over two
 * courses and the one already chosen. The test opens the activity that was started, taps a course
 * name and checks the result the picker set: its code and the classid extra.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norneren.course.bean.CourseBean;
import com.norneren.mt.client.AppTestCase;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The course picker, opened through its launcher helper with the courses to show and the one already chosen. */
public class SelSingleCourseActivityTest extends AppTestCase {

    /**
     * Fills only the id, name and time. A null time is allowed and tested.
     */
    private static CourseBean course(String id, String name, String time) {
        CourseBean bean = new CourseBean();
        bean.setId(id);
        bean.setName(name);
        bean.setTime(time);
        return bean;
    }

    @Test
    public void theCoursesHandedToTheHelperArePickedFrom() throws Exception {
        loggedIn();
        // A plain activity is enough as the caller: the launcher starts the picker from it, and
        // openNext opens what it started.
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<CourseBean> courses = new ArrayList<>();
        courses.add(course("11", "书法", null)); // a course with no set time
        courses.add(course("12", "围棋", "周三 15:00"));
        ArrayList<CourseBean> chosen = new ArrayList<>();
        chosen.add(course("11", "书法", null));
        SelSingleCourseActivity.go2SelCourseBeanActivity(form, false, false, false, courses, chosen);
        Activity picker = openNext(form);
        tap(findText(picker, "书法"));
        // Tapping the course with no time must still return SELECT_CLASS with its id, "11".
        assertEquals(LemiActivity.SELECT_CLASS, shadowOf(picker).getResultCode());
        assertEquals("11", shadowOf(picker).getResultIntent().getStringExtra("classid"));
    }
}
