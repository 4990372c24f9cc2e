/*
 * Helpers for the school screens' tests, built on AppTestCase. One logs in with role 1 by
 * rewriting the sample login reply, then puts that reply back. Another walks the teacher picker
 * and hands its result back to the calling form. A third searches depth-first for the first
 * visible view with an id, because lists and pages repeat ids and findViewById could return a
 * hidden copy.
 */
package com.norneren.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A job test of the school part: logins with other roles, and views found among repeated ids. */
public abstract class SchoolTestCase extends AppTestCase {

    /** Logged in as the sample teacher made principal (role 1), one of the roles that manage the school. */
    protected static void principalLoggedIn() throws Exception {
        // The sample login reply is read from the server's data directory, so the rewrite starts
        // from the same body every other login gets.
        File login = new File(server.dataDir(), "1_1.json");
        String teacher = new String(Files.readAllBytes(login.toPath()), StandardCharsets.UTF_8);
        try {
            // Only the first quoted "roles" value is replaced, whatever its digits and spacing,
            // and the rest of the reply stays as read.
            answer("1", "1", teacher.replaceFirst("\"roles\"\\s*:\\s*\"[0-9]*\"", "\"roles\": \"1\""));
            loggedIn();
        } finally {
            // Restored in finally, so any later reply to "1"/"1" is the unmodified sample even
            // when loggedIn throws.
            answer("1", "1", teacher);
        }
    }

    /** Taps {@code opener} on the form, taps 赵老师 in the teacher picker that it opens, confirms, and hands the pick back. */
    protected static void pickZhao(Activity form, int opener) throws Exception {
        tap(form.findViewById(opener));
        // The picker is only started, not running. The intent's target is checked, and the picker
        // is then built from that same intent so it gets the form's extras.
        Intent pick = nextStarted(form);
        assertEquals(SelectTeacherActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = open(SelectTeacherActivity.class, pick);
        // Settling first lets the picker's teacher list load, so the text to tap exists.
        settle();
        tap(findText(picker, "赵老师"));
        tap(picker.findViewById(R.id.tv_right));
        // Robolectric does not route a finished activity's result back by itself. Passing the
        // picker's result code and intent with the original intent runs the form's result
        // handling.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The first view with this id that the teacher can see on the screen (lists and pages repeat ids), or null. */
    protected static View shownView(Activity screen, int id) {
        return shownView(screen.getWindow().getDecorView(), id);
    }

    /**
     * Returns null as soon as a view is not shown, which skips its whole subtree; otherwise it
     * returns the first match in child order.
     */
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
