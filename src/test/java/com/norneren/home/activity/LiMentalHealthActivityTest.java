/*
 * Checks that home function 138 opens LiMentalHealthActivity and shows its projects and grades,
 * through the shared helper in LiExerciseConstitutionActivityTest.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;

import org.junit.Test;

public class LiMentalHealthActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheMentalHealthProjectsAndTheirGrades() throws Exception {
        LiExerciseConstitutionActivityTest.projectsAndTheirGradesShow("138", LiMentalHealthActivity.class, "4", "情绪管理", "心理健康");
    }
}
