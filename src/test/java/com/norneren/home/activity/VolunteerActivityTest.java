/*
 * Opens a class's volunteer team with a class bean and a row position, as the class list's "添加小组"
 * builds the intent, and checks that confirming hands the class back for that row.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.norneren.mt.client.AppTestCase;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A class's volunteer team, with the intent that the class information list builds for a row's "添加小组". */
public class VolunteerActivityTest extends AppTestCase {

    @Test
    public void confirmGivesTheClassBackForItsRow() throws Exception {
        // The team list answer holds a single record with no fields.
        answer("91", "5", "{\"code\":\"0\",\"body\":[{}]}");
        loggedIn();
        ClassTeamInfoBean bean = new Gson().fromJson("{\"id\":\"302\",\"cname\":\"一年级(2)班\",\"name\":\"蓝天志愿团\"}", ClassTeamInfoBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VolunteerActivity.class)
                .putExtra("bean", bean).putExtra("pos", 1);
        Activity volunteers = open(VolunteerActivity.class, intent);
        waitForRequest("91", "5");
        settle();
        // The team request names the bean's class id, 302.
        assertTrue(request("91", "5").contains("\"classid\":\"302\""));

        tap(volunteers.findViewById(R.id.tv_right));
        assertTrue(volunteers.isFinishing());
        // The result carries code 2, the row position 1 from the intent, and the bean with the
        // same class id under newBean; getIntExtra's default of 0 keeps a missing position from
        // passing.
        assertEquals(2, shadowOf(volunteers).getResultCode());
        Intent result = shadowOf(volunteers).getResultIntent();
        assertEquals(1, result.getIntExtra("pos", 0));
        assertEquals("302", ((ClassTeamInfoBean) result.getParcelableExtra("newBean")).getId());
    }
}
