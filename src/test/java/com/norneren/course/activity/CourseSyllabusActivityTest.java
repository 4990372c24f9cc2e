/*
 * Checks that the 社团课程表 screen splits the weekly reply of 82/80 into one fragment per day, each
 * with a morning text and an afternoon text. The body is a list of day lists in order: the first
 * lands in the fragment whose week argument is 1, and the second in week 2.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class CourseSyllabusActivityTest extends AppTestCase {

    @Test
    public void eachDayOfTheClubTimetableShowsItsOwnCoursesByHalfDay() throws Exception {
        // amPm 2 puts a course in the afternoon text and amPm 1 puts it in the morning text.
        answer("82", "80", "{\"code\":\"0\",\"body\":["
                + "[{\"ecName\":\"篮球社\",\"managerName\":\"王晓梅\",\"classPlace\":\"体育馆\",\"time\":\"15:30\",\"amPm\":\"2\"}],"
                + "[{\"ecName\":\"书法社\",\"managerName\":\"赵磊\",\"classPlace\":\"美术室\",\"time\":\"10:00\",\"amPm\":\"1\"}],"
                + "[],[],[]]}");
        Activity syllabus = SelectCourseListActivityTest.openTile("社团课程表");
        assertTrue(syllabus instanceof CourseSyllabusActivity);
        waitForRequest("82", "80");
        Fragment monday = null;
        Fragment tuesday = null;
        for (Fragment f : ((FragmentActivity) syllabus).getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("week") == 1) {
                monday = f;
            } else if (f.getArguments().getInt("week") == 2) {
                tuesday = f;
            }
        }
        TextView mondayPm = monday.getView().findViewById(R.id.tv_content_pm);
        TextView tuesdayAm = tuesday.getView().findViewById(R.id.tv_content_am);
        // The day texts fill only after the reply arrives, so the test waits for both before
        // comparing.
        waitFor("Monday's and Tuesday's courses", () -> mondayPm.getText().length() > 0 && tuesdayAm.getText().length() > 0);
        // Each course is numbered and written as name（manager-place-time） followed by a newline; a
        // half-day with no course stays an empty string.
        assertEquals("1.篮球社（王晓梅-体育馆-15:30）\n", ((TextView) monday.getView().findViewById(R.id.tv_content_pm)).getText().toString());
        assertEquals("", ((TextView) monday.getView().findViewById(R.id.tv_content_am)).getText().toString());
        assertEquals("1.书法社（赵磊-美术室-10:00）\n", ((TextView) tuesday.getView().findViewById(R.id.tv_content_am)).getText().toString());
    }
}
