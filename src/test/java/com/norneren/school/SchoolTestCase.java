package com.norneren.school;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norneren.client.util.Util;
import com.norneren.mt.client.AppTestCase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A job test that begins past the launcher, which is where the app hands Util the context its toasts use. */
public abstract class SchoolTestCase extends AppTestCase {

    @Before
    public void contextForToasts() {
        Util.setContext(RuntimeEnvironment.getApplication());
        aMomentLater();
    }

    /**
     * A while later, as a teacher's next tap comes: the double-tap guard (Util.isNotFastDoubleClick) drops a tap that
     * follows the last one within 800 ms of the wall clock, so its record of the last tap is put back to none.
     */
    protected static void aMomentLater() {
        try {
            Field lastTap = Util.class.getDeclaredField("lastClickTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logged in as the sample teacher made principal (role 1), one of the roles that manage the school. */
    protected static void principalLoggedIn() throws Exception {
        File login = new File(server.dataDir(), "1_1.json");
        String teacher = new String(Files.readAllBytes(login.toPath()), StandardCharsets.UTF_8);
        try {
            answer("1", "1", teacher.replaceFirst("\"roles\"\\s*:\\s*\"[0-9]*\"", "\"roles\": \"1\""));
            loggedIn();
        } finally {
            answer("1", "1", teacher);
        }
    }

    /** The first view with this id that the teacher can see on the screen (lists and pages repeat ids), or null. */
    protected static View shownView(Activity screen, int id) {
        return shownView(screen.getWindow().getDecorView(), id);
    }

    private static View shownView(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownView(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
