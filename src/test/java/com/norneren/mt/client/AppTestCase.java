package com.norneren.mt.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.norneren.client.util.AppStatusManager;
import com.norneren.client.util.Util;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.home.activity.NewHomeActivity3;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in; each test starts from a copy of its sample data and may
 * add answers of its own with {@link #answer}.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS talks to the stand-in; Conscrypt breaks its EC groups
@Config(qualifiers = "h4000dp") // a tall screen, so that a list shows all its rows at once
public abstract class AppTestCase {

    protected static final String MOBILE = "13800138000";
    protected static final String PASSWORD = "teacher123";

    protected static BackendServer server;

    /** How many requests the backend had logged when this test began. */
    private static int firstRequest;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(Files.createTempDirectory("backend").toFile());
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        server.stop();
    }

    /** Puts the bundled database where this host keeps databases, as DBHelper.initDB does on a device. */
    @Before
    public void seedDatabase() throws Exception {
        LemiApp.isLogin = false; // a new process: the statics of an earlier test's run are gone
        firstRequest = server.requests().size();
        // each test starts from the sample data alone: answers that an earlier test added are gone
        for (File f : server.dataDir().listFiles()) {
            if (f.getName().endsWith(".json")) {
                Files.delete(f.toPath());
            }
        }
        for (File f : new File("stubs/server/data").listFiles()) {
            if (f.getName().endsWith(".json")) {
                Files.copy(f.toPath(), new File(server.dataDir(), f.getName()).toPath());
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        // what LogoActivity and LeMeClientActivity set for Util at start: the context for toasts, the screen size
        Util.setContext(app);
        Util.setContextScreenVaules(app);
        aMomentLater();
        File db = app.getDatabasePath("lemi.db");
        db.getParentFile().mkdirs();
        try (InputStream in = app.getResources().openRawResource(R.raw.lemi)) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Cancels every request still on its way and stops the queue: Volley delivers nothing for a cancelled request, so
     * no answer reaches the next test (each test's application makes a new queue, but the old one's threads run on).
     */
    @After
    public void cancelRequests() {
        RequestQueue queue = LemiApp.getRequestQueue();
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /** The backend answers {@code cmd}/{@code action} with this JSON from now on. */
    protected static void answer(String cmd, String action, String json) throws Exception {
        Files.write(new File(server.dataDir(), cmd + "_" + action + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The requests that this test has sent, each "METHOD URL BODY". */
    protected static List<String> requests() {
        List<String> all = server.requests();
        return all.subList(firstRequest, all.size());
    }

    /** The last request with this cmd and action that this test has sent, or null. */
    protected static String request(String cmd, String action) {
        String found = null;
        for (String r : requests()) {
            if (r.contains("\"cmd\":\"" + cmd + "\"") && r.contains("\"action\":\"" + action + "\"")) {
                found = r;
            }
        }
        return found;
    }

    /**
     * A while later, as a teacher's next tap comes: the double-tap guard (Util.isNotFastDoubleClick) drops a tap that
     * follows the last one within 800 ms of the wall clock, so its record of the last tap is put back to none.
     */
    protected static void aMomentLater() {
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
    }

    /** Waits until the screen shows this text, as an answer on its way arrives. */
    protected static void shows(Activity screen, String text) throws InterruptedException {
        waitFor("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> screenText(screen).contains(text));
    }

    /** Whether this test has sent a request with this cmd and action. */
    protected static boolean requested(String cmd, String action) {
        return request(cmd, action) != null;
    }

    /**
     * The state that the start leaves behind: the sample teacher's login answer, and LeMeClientActivity's status and
     * login flag.
     */
    protected static void loggedIn() throws Exception {
        String login = new String(Files.readAllBytes(new File(server.dataDir(), "1_1.json").toPath()), StandardCharsets.UTF_8);
        LemiApp.getInstance().setCid(MOBILE);
        LemiApp.getInstance().requestLoginData(login);
        AppStatusManager.getInstance().setAppStatus(2);
        LemiApp.isLogin = true;
    }

    /** Idles the main looper until the condition holds, letting the network threads answer meanwhile. */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; requests: " + requests(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForRequest(String cmd, String action) throws InterruptedException {
        waitFor("cmd " + cmd + " action " + action, () -> requested(cmd, action));
    }

    protected static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("the screen after " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that {@code from} has started, with the intent it built. */
    @SuppressWarnings("unchecked")
    protected static Activity openNext(Activity from) throws Exception {
        Intent next = nextStarted(from);
        return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Lets answers that are on their way arrive and be shown. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, opens the home grid and taps the function of this type code, as the teacher does. */
    protected static Activity openFunction(String type) throws Exception {
        loggedIn();
        NewHomeActivity3 home = open(NewHomeActivity3.class, new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity3.class));
        waitForRequest("74", "1");
        settle();
        tap(findText(home, QuickFunctionProvider.getMyFunctionItem(type).getName()));
        return openNext(home);
    }

    /**
     * Taps a view as a finger does: a touch (down, then up) at the centre of where the view shows on its window,
     * dispatched to the window's root, so that it reaches whatever view the layout puts under that point. It comes a
     * moment after the last tap, as a teacher's next tap does, and ends once a list has shown the row as pressed and
     * answered the tap.
     */
    protected static void tap(View v) {
        press(v, 0);
    }

    /** A finger held on the view past the long-press time, then lifted, as {@link #tap} touches it. */
    protected static void longPress(View v) {
        press(v, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void press(View v, long held) {
        aMomentLater();
        assertTrue("not shown: " + v, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        if (held > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        }
        e = MotionEvent.obtain(down, down + Math.max(held, 50), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** A finger pulling the view down from its top, slowly, by 500 pixels, then lifted. */
    protected static void pullDown(View v) {
        pull(v, 10, 5);
    }

    /** A finger pulling the view up from its bottom, slowly, by 500 pixels, then lifted. */
    protected static void pullUp(View v) {
        pull(v, v.getHeight() - 10, -5);
    }

    /** A finger put down {@code from} pixels below the view's top, moved 100 times by {@code step} pixels, then lifted. */
    private static void pull(View v, float from, float step) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + from;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        for (int i = 1; i <= 100; i++) {
            e = MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        e = MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, y + 100 * step, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drop-down under the tab that shows {@code tab} and taps the row at {@code pos} of its list. */
    protected static void pick(Activity a, String tab, String first, int pos) throws Exception {
        tap(findText(a, tab));
        ListView list = menu(a.getWindow().getDecorView(), first);
        tap(list.getChildAt(pos - list.getFirstVisiblePosition()));
        settle();
    }

    /** The shown drop-down list whose first row is {@code first}. */
    protected static ListView menu(View v, String first) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0
                && first.equals(String.valueOf(((ListView) v).getAdapter().getItem(0)))) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = menu(((ViewGroup) v).getChildAt(i), first);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row with this id, then picks the date and the time in the dialogs that it opens, one after the other. */
    protected static void pickDateTime(Activity a, int id, int year, int month, int day, int hour, int minute) throws Exception {
        tap(a.findViewById(id));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
    }

    /** The shown view of this screen whose text is exactly this. */
    protected static TextView findText(Activity a, String text) {
        TextView found = findText(a.getWindow().getDecorView(), text);
        assertTrue("\"" + text + "\" not shown on " + a.getClass().getSimpleName() + ":\n" + screenText(a), found != null);
        return found;
    }

    private static TextView findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The visible text of a screen, one line a view. */
    protected static String screenText(Activity a) {
        StringBuilder sb = new StringBuilder();
        collectText(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), sb);
            }
        }
    }
}
