package com.norneren.mibase.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MiBaseParentFunctionActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheParentsDesktopFunctions() throws Exception {
        Activity screen = openFunction("146");
        assertTrue(screen instanceof MiBaseParentFunctionActivity);
        assertTrue(screenText(screen).contains("家长功能"));
    }

    @Test
    public void savingWithNoFunctionChosenAsksForOne() throws Exception {
        principalLoggedIn();
        Activity screen = open(MiBaseParentFunctionActivity.class, new Intent(RuntimeEnvironment.getApplication(), MiBaseParentFunctionActivity.class));
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(ShadowToast.showedToast("请选择应用"));
        assertFalse(requested("74", "10"));
    }
}
