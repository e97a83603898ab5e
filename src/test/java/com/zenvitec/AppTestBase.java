/*
 * Gives every Robolectric test of the app one shared event server, started on a free port when the
 * class loads, with its base URL put into the zenvitec.server system property before any test
 * launches the app. Before each test, resetApp empties the server's data and the static screen and
 * session fields, then builds a SessionManager over the fresh application. Helpers such as
 * loggedInAs and eventChosen copy server seed rows into that session, and launch then opens the
 * splash and follows it to Master_MainActivity. Every main screen opened is remembered, so stopApp
 * can cancel its refresh timer after replies in flight have been idled through.
 */
package com.zenvitec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zenvitec.Activity.Splash_Activity;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.SessionManager;

import eventserver.EventServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against the event server stand-in on 127.0.0.1. The server and
 * the app's server setting live once per JVM; the server's data, the app's static screen state and
 * (by Robolectric) its preferences and database start anew for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test in the JVM; only its data is reset per test, never the server itself.
     */
    protected static final EventServer server;

    static {
        try {
            // Port 0 lets the system pick a free port, so the real address is only known through
            // baseUrl.
            server = EventServer.start(0);
        } catch (Exception e) {
            // A checked failure cannot leave a static initializer, so it is wrapped; the class
            // then fails to load and every subclass's tests error.
            throw new IllegalStateException(e);
        }
        System.setProperty("zenvitec.server", server.baseUrl());
    }

    protected Application app;
    protected SessionManager session;
    /**
     * Every main screen built by open in this test instance, so stopApp can cancel the timers they
     * started.
     */
    private final List<Master_MainActivity> opened = new ArrayList<>();

    @Before
    public void resetApp() {
        // Static fields outlive a test in the same JVM, and the tests assert on them directly, so
        // each is put back to its start value here.
        server.reset();
        GlobalData.currentFragment = 0;
        GlobalData.fragmentStack.clear();
        GlobalData.currentScreen = "";
        SessionManager.logoutRequired = false;
        SessionManager.selectedAttendeeId = "";
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
    }

    /** Lets replies in flight land in this test, and stops the refresh timers it started. */
    @After
    public void stopApp() {
        // Settling first lets a reply still in flight be handled before the timers are cancelled.
        settle();
        // A null timer means that screen never started one.
        for (Master_MainActivity activity : opened)
            if (activity.refreshTimer != null)
                activity.refreshTimer.cancel();
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // Measured from the call, so a condition that never holds, such as a request the app never
        // sends, fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The condition is checked right after each idle, so one already true returns after a
            // single idle without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the server has answered a request to path, and the reply has been handled. */
    protected static void waitForRequest(String path) {
        // This only waits for the request to show up; its reply's handler may still be queued on
        // the main looper, hence the settle after.
        waitFor(() -> server.lastRequest(path) != null);
        settle();
    }

    /** Lets replies in flight arrive: idles the main looper for a short while. */
    protected static void settle() {
        // A fixed 300 ms with an idle about every 20 ms, roughly fifteen passes; unlike waitFor it
        // has no condition and never fails.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the row object held in the server's data, so a caller can change it with put; the
     * first row whose key matches wins, a missing column reads as empty through optString, and no
     * match fails the test.
     */
    protected JSONObject seed(String table, String key, String value) throws Exception {
        JSONArray rows = server.data().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).optString(key).equals(value))
                return rows.getJSONObject(i);
        throw new AssertionError("no " + table + " " + value);
    }

    /** What the log-in screen would leave in the session for this seed user. */
    protected void loggedInAs(String userId) throws Exception {
        session.createLoginSession(seed("users", "user_id", userId));
    }

    /** What an earlier choice of event would leave in the session. */
    protected void eventChosen(String eventId) throws Exception {
        session.saveEventData(seed("events", "event_id", eventId));
    }

    protected void offline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only this test sees it, since Robolectric rebuilds the application for each test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Starts the app from its launcher, as Android would, and follows the splash to the main screen. */
    protected Master_MainActivity launch() {
        return launchController().get();
    }

    /** As launch, keeping the controller that drives the main screen's lifecycle. */
    protected ActivityController<Master_MainActivity> launchController() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class, launcher).setup().get();
        // Robolectric records the intent the splash started without running it, so it is replayed
        // here to build the main screen.
        return open(shadowOf(splash).getNextStartedActivity());
    }

    protected ActivityController<Master_MainActivity> open(Intent intent) {
        ActivityController<Master_MainActivity> controller = Robolectric.buildActivity(Master_MainActivity.class, intent).setup();
        opened.add(controller.get());
        // Idling after setup runs posted work such as fragment transactions, so the first screen
        // exists when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected static Fragment screen(Master_MainActivity activity) {
        // Pending transactions are committed first, so the lookup in R.id.Container sees the
        // latest screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.Container);
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes one started intent off Robolectric's queue; a second call returns the
        // next one, or null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }
}
