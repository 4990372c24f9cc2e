/*
 * Checks that home function 139 opens LiSpecialityInArtsActivity and shows its projects and
 * grades, through the shared helper in LiExerciseConstitutionActivityTest.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;

import org.junit.Test;

public class LiSpecialityInArtsActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheArtsProjectsAndTheirGrades() throws Exception {
        LiExerciseConstitutionActivityTest.projectsAndTheirGradesShow("139", LiSpecialityInArtsActivity.class, "3", "器乐演奏", "艺术特长");
    }
}
