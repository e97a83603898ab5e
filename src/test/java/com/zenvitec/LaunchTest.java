/*
 * Checks what the main screen does at launch for the demo event, id 1, and the regular event, id
 * 2, logged in or not. It covers the first screen and toolbar parts shown, the events request sent
 * (api/demo_events or api/events), how its reply is cached per user in SQLite, and when the note
 * refresh timer starts, is replaced and stops. It also covers how an offline start falls back to
 * the cached row, and which survey data is kept in preferences. Each test seeds the session,
 * launches, waits for a request path and then reads screen state, the server's log or the
 * database.
 */
package com.zenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.zenvitec.Fragment.Agenda_Fragment;
import com.zenvitec.Fragment.RssFeed_Fragment;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.SQLiteDatabaseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Launch, event settings, survey data. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launchLoggedOutOnRealEventShowsLoginAndAgenda() throws Exception {
        eventChosen("2");
        Master_MainActivity main = launch();
        // Event 2 opens with screen code 26 and the agenda; event 1 below opens with code 1 and
        // news.
        assertEquals(26, GlobalData.currentFragment);
        assertTrue(screen(main) instanceof Agenda_Fragment);
        assertEquals(View.VISIBLE, Master_MainActivity.loginText.getVisibility());
        assertEquals(View.GONE, Master_MainActivity.usernameText.getVisibility());
    }

    @Test
    public void launchLoggedInOnDemoEventShowsUserAndNews() throws Exception {
        loggedInAs("u1");
        eventChosen("1");
        Master_MainActivity main = launch();
        assertEquals(1, GlobalData.currentFragment);
        assertTrue(screen(main) instanceof RssFeed_Fragment);
        assertEquals(View.GONE, Master_MainActivity.loginText.getVisibility());
        assertEquals("Alice Martin", Master_MainActivity.usernameText.getText().toString());
        assertEquals(View.VISIBLE, Master_MainActivity.profileImage.getVisibility());
        assertEquals(View.VISIBLE, Master_MainActivity.noteIcon.getVisibility());
    }

    @Test
    public void eventsReplyIsCachedAndSavedWithBellStartingRefresh() throws Exception {
        loggedInAs("u1");
        eventChosen("1");
        launch();
        waitForRequest("api/demo_events");
        // The demo event's request carries type demo.
        assertEquals("demo", server.lastRequest("api/demo_events").get("type"));
        // The cache is keyed by user id and holds the whole events reply as one JSON string in
        // column 0.
        Cursor cached = new SQLiteDatabaseHandler(app).getHomeEventData("u1");
        assertTrue(cached.moveToFirst());
        assertEquals("1", new JSONObject(cached.getString(0)).getJSONArray("events").getJSONObject(0).getString("event_id"));
        assertEquals(View.VISIBLE, Master_MainActivity.notificationFrame.getVisibility());
        // Bell "1": the refresh timer fires at once.
        waitForRequest("api/notes_refresh");
        assertEquals("1", server.lastRequest("api/notes_refresh").get("event_id"));
    }

    @Test
    public void repeatedBellReplacesTheRefreshTimerAndDestroyStopsIt() throws Exception {
        loggedInAs("u1");
        eventChosen("1");
        ActivityController<Master_MainActivity> controller = launchController();
        waitForRequest("api/notes_refresh");
        Master_MainActivity main = controller.get();
        // The timer from the first reply is kept to show that a second reply cancels it rather
        // than adding a second timer.
        Timer first = main.refreshTimer;
        // Feeding event 1's row again shows the bell again, which must replace the running timer.
        main.processEvents(new JSONObject().put("events", new JSONArray().put(seed("events", "event_id", "1"))));
        assertCancelled(first);
        // Destroying the screen must cancel whichever timer is current at that point.
        controller.pause().stop().destroy();
        assertCancelled(main.refreshTimer);
    }

    private static void assertCancelled(Timer timer) {
        // A java.util.Timer throws IllegalStateException on schedule once cancelled, which is the
        // only outside sign of cancellation.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void bellAndNotesOffHideIconsAndNoRefresh() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        launch();
        waitForRequest("api/events");
        assertEquals(View.GONE, Master_MainActivity.notificationFrame.getVisibility());
        assertEquals(View.GONE, Master_MainActivity.noteIcon.getVisibility());
        // Extra settling gives a timer that should not exist a chance to send before the log is
        // checked.
        settle();
        assertEquals(null, server.lastRequest("api/notes_refresh"));
    }

    @Test
    public void secondReplyUpdatesTheCachedRowInsteadOfAddingOne() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        launch();
        waitForRequest("api/events");
        // Clearing the server's log makes the second wait see only the second launch's request.
        server.reset();
        launch();
        waitForRequest("api/events");
        Cursor cached = new SQLiteDatabaseHandler(app).getHomeEventData("u1");
        // One row for u1 after two replies: the second reply updates the row instead of adding
        // one.
        assertEquals(1, cached.getCount());
    }

    @Test
    public void offlineStartReadsCachedEventsAndSkipsBadJson() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        JSONObject event = seed("events", "event_id", "1");
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(app);
        // The cache holds event 1's row while event 2 is the chosen one, so a visible bell and the
        // changed event type can only come from the cache.
        db.insertHomeEventData("u1", new JSONObject().put("note_status", "0")
                .put("events", new org.json.JSONArray().put(event)).toString());
        offline();
        launch();
        assertEquals(View.VISIBLE, Master_MainActivity.notificationFrame.getVisibility());
        assertEquals("0", session.getEventType());
        // Offline, no events request is sent at all.
        assertEquals(null, server.lastRequest("api/events"));

        // Unparsable cache: the launch must not crash, and the event type stays the one saved by
        // eventChosen for event 2.
        db.updateHomeEventData("u1", "{not json");
        eventChosen("2");
        launch();
        assertEquals("1", session.getEventType());
    }

    @Test
    public void surveyOfRoleSixIsKeptAndEmptyListsAreEmptied() throws Exception {
        loggedInAs("u2");
        eventChosen("2");
        launch();
        waitForRequest("api/survey");
        // For u2 on event 2, the survey list and custom columns are stored as strings in the app's
        // preferences.
        String survey = app.getSharedPreferences(com.zenvitec.Util.SessionManager.PREF_NAME, 0).getString("survey_data", "");
        assertTrue(new JSONObject(survey).getJSONArray("survey").length() > 0);
        assertFalse(app.getSharedPreferences(com.zenvitec.Util.SessionManager.PREF_NAME, 0).getString("custom_columns", "").isEmpty());

        eventChosen("1");
        // Reset so the wait below sees only the second launch's survey request.
        server.reset();
        launch();
        waitForRequest("api/survey");
        // The default "x" tells a stored empty string apart from a missing key: an empty reply
        // must overwrite the earlier values, not remove them.
        assertEquals("", app.getSharedPreferences(com.zenvitec.Util.SessionManager.PREF_NAME, 0).getString("survey_data", "x"));
        assertEquals("", app.getSharedPreferences(com.zenvitec.Util.SessionManager.PREF_NAME, 0).getString("custom_columns", "x"));
    }
}
