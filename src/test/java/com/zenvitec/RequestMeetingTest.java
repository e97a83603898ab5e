/*
 * Drives the meeting request screen end to end under Robolectric. Each test signs in u1, opens
 * RequestMettingFragment either from the toolbar menu or with an argument bundle, picks date, time
 * and location from list dialogs, then taps request. Results are checked through the shared
 * server's stored meetings and last forms, plus GlobalData and toasts. open() must come first,
 * because it waits for the dates request that the later picks depend on. pick(View, item) keeps
 * tapping a field until a dialog offering the item shows, and pick(item) lays out that dialog's
 * list so the row can be clicked.
 */
package com.zenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvitec.Fragment.Agenda_Fragment;
import com.zenvitec.Fragment.RequestMeetingModule.RequestMettingFragment;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.SessionManager;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Request meeting: dates, times, locations, field checks, request, conflict confirm, exhibitor and reschedule. */
public class RequestMeetingTest extends AppTestBase {
    /**
     * Set by each open() call, so a second open in the same test replaces it; the first test reads
     * it to find the screen shown after booking.
     */
    private Master_MainActivity main;

    /** u1 opens the request screen from the options menu for attendee u2 (as the attendee list leaves it). */
    private RequestMettingFragment open() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        // Set before the menu item is chosen; the first test asserts that the later times request
        // carries it as attendee_id.
        SessionManager.selectedAttendeeId = "u2";
        main = launch();
        // Lets pending main-looper work from the launch run before the toolbar menu is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_reuqestMeeting));
        // Returns only after the screen has asked the server for dates, so the date field has
        // something to offer.
        waitForRequest("api/meeting/dates");
        return (RequestMettingFragment) screen(main);
    }

    /** u1 opens the screen with arguments, as the exhibitor or meeting list would. */
    private RequestMettingFragment open(String... args) throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        main = launch();
        Bundle b = new Bundle();
        for (int i = 0; i < args.length; i += 2)
            b.putString(args[i], args[i + 1]);
        // A reschedule also needs the boolean flag; the last test relies on it to find the title
        // layout gone.
        if (b.containsKey("requestmettingID"))
            b.putBoolean("isFromMeeting", true);
        RequestMettingFragment f = new RequestMettingFragment();
        f.setArguments(b);
        // Mirrors the stack state the menu path leaves (current screen 75), so the return to 26
        // after a request can be asserted the same way.
        GlobalData.fragmentStack.push(GlobalData.currentFragment);
        GlobalData.currentFragment = 75;
        main.getSupportFragmentManager().beginTransaction().replace(R.id.Container, f).addToBackStack(null).commit();
        waitForRequest("api/meeting/dates");
        return f;
    }

    /** The list dialog on show that offers the item, or null. */
    private static MaterialDialog offered(String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getItems().contains(item) ? (MaterialDialog) d : null;
    }

    private static MaterialDialog dialog(String item) {
        waitFor(() -> offered(item) != null);
        return offered(item);
    }

    /** Taps the item in its dialog's list; answers the items that were offered. */
    private static String pick(String item) {
        MaterialDialog d = dialog(item);
        RecyclerView list = d.getRecyclerView();
        // Robolectric runs no real layout pass, so without this fixed measure and layout the
        // RecyclerView has no view holders and the lookup below gives null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(d.getItems().indexOf(item)).itemView.performClick();
        // Runs the click's main-looper work, such as closing the dialog and starting the next list
        // request.
        shadowOf(Looper.getMainLooper()).idle();
        // The items in List.toString form, e.g. "[10:00, 11:00]", which the tests compare as text.
        return d.getItems().toString();
    }

    /** Taps the field until its list has arrived from the server, then picks the item. */
    private static String pick(View field, String item) {
        // The field is tapped again on every poll because an early tap can open an empty or stale
        // list before the server's reply arrives.
        waitFor(() -> {
            field.performClick();
            return offered(item) != null;
        });
        return pick(item);
    }

    /**
     * The newest meeting is the last one appended to the meetings array; an empty location leaves
     * a trailing space, as in "u1 x1 2026-12-21 09:30 ".
     */
    private static String lastMeeting() throws Exception {
        JSONArray all = server.data().getJSONArray("meetings");
        JSONObject m = all.getJSONObject(all.length() - 1);
        return String.join(" ", m.getString("user_id"), m.getString("with_id"), m.getString("date"), m.getString("time"),
                m.getString("location"));
    }

    /**
     * Date must come first, since the offered times are fetched for the chosen date.
     */
    private static void dateAndTime(RequestMettingFragment f, String date, String time) {
        pick(f.dateText, date);
        pick(f.timeText, time);
    }

    @Test
    public void requestFromTheMenuBooksTheMeetingAndGoesBack() throws Exception {
        RequestMettingFragment f = open();
        assertEquals(75, GlobalData.currentFragment);
        assertEquals("[2026-12-20, 2026-12-21]", pick(f.dateText, "2026-12-20"));
        // 10:30 is taken by u1's meeting with u2.
        assertEquals("[10:00, 11:00]", pick(f.timeText, "11:00"));
        assertEquals("u2", server.lastRequest("api/meeting/times").get("attendee_id"));
        // No field is tapped: the location list comes up by itself once a time is chosen, with the
        // manual entry offered first.
        assertEquals("[Type Manual Location, Hall A, Hall B, Lounge]", pick("Hall B"));
        f.requestButton.performClick();
        waitForRequest("api/meeting/request");
        assertEquals("u1 u2 2026-12-20 11:00 Hall B", lastMeeting());
        assertEquals("Meeting request sent", ShadowToast.getTextOfLatestToast());
        // A sent request leaves the screen for the agenda, with 26 as the current screen number.
        assertEquals(26, GlobalData.currentFragment);
        assertEquals(Agenda_Fragment.class, screen(main).getClass());
    }

    @Test
    public void unpickedFieldsShowErrors() throws Exception {
        RequestMettingFragment f = open();
        f.requestButton.performClick();
        assertEquals("Please Select Date", f.dateText.getError());
        pick(f.dateText, "2026-12-21");
        f.requestButton.performClick();
        assertEquals("Please Select Time", f.timeText.getError());
        pick(f.timeText, "09:00");
        // Dismissing the location list that follows the time pick leaves the location unset, so
        // both location errors appear.
        dialog("Hall A").dismiss();
        f.requestButton.performClick();
        assertEquals("Please Select Location", f.locationText.getError());
        assertEquals("Please Enter Location", f.locationInput.getError());
        // Null means no request form reached the server at all.
        assertNull(server.lastRequest("api/meeting/request"));
    }

    @Test
    public void locationModeZeroWantsAListPickAndNoManualEntryLeavesItOut() throws Exception {
        // With both settings at "0" the list has no manual entry and the typed location is not
        // checked, as the asserts below show.
        seed("events", "event_id", "2").put("location_mode", "0").put("manual_location", "0");
        RequestMettingFragment f = open();
        dateAndTime(f, "2026-12-20", "10:00");
        dialog("Hall A").dismiss();
        f.requestButton.performClick();
        assertEquals("Please Select Location", f.locationText.getError());
        assertNull(f.locationInput.getError());
        assertNull(server.lastRequest("api/meeting/request"));
        // Picking the time again brings the location list back.
        pick(f.timeText, "10:00");
        assertEquals("[Hall A, Hall B, Lounge]", pick("Hall A"));
        assertEquals(View.GONE, f.manualLocationLayout.getVisibility());
        f.requestButton.performClick();
        waitForRequest("api/meeting/request");
        assertEquals("u1 u2 2026-12-20 10:00 Hall A", lastMeeting());
    }

    @Test
    public void conflictAsksToConfirmNoReturnsToTheFormYesBooks() throws Exception {
        RequestMettingFragment f = open();
        dateAndTime(f, "2026-12-20", "11:00");
        pick("Lounge");
        // Meanwhile u3 has booked u1 at that time.
        server.data().getJSONArray("meetings").put(new JSONObject().put("event_id", "2").put("user_id", "u3")
                .put("with_id", "u1").put("date", "2026-12-20").put("time", "11:00").put("location", "Hall A"));
        f.requestButton.performClick();
        waitFor(() -> f.confirmLayout.getVisibility() == View.VISIBLE);
        assertEquals("You already have a meeting at this time. Send the request anyway?", f.messageText.getText().toString());
        assertEquals(View.GONE, f.mainLayout.getVisibility());
        assertEquals(View.GONE, f.requestButton.getVisibility());
        // The first attempt did reach the server, carrying the picked location, before the confirm
        // prompt showed.
        assertEquals("Lounge", server.lastRequest("api/meeting/request").get("location"));
        f.noButton.performClick();
        assertEquals(View.VISIBLE, f.mainLayout.getVisibility());
        assertEquals(View.GONE, f.confirmLayout.getVisibility());
        // After No the form is intact, and a second request meets the same conflict and prompts
        // again.
        f.requestButton.performClick();
        waitFor(() -> f.confirmLayout.getVisibility() == View.VISIBLE);
        f.yesButton.performClick();
        // Yes sends the same meeting to the confirm address, which books it despite the clash.
        waitForRequest("api/meeting/confirm");
        assertEquals("u1 u2 2026-12-20 11:00 Lounge", lastMeeting());
        assertEquals("Meeting request confirmed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmAfterConflictBooksTheTypedManualLocation() throws Exception {
        RequestMettingFragment f = open();
        dateAndTime(f, "2026-12-21", "09:30");
        pick("Type Manual Location");
        // Text typed after choosing the manual entry is what gets stored as the location.
        f.locationInput.setText("Cafe terrace");
        server.data().getJSONArray("meetings").put(new JSONObject().put("event_id", "2").put("user_id", "u3")
                .put("with_id", "u1").put("date", "2026-12-21").put("time", "09:30").put("location", "Lounge"));
        f.requestButton.performClick();
        waitFor(() -> f.confirmLayout.getVisibility() == View.VISIBLE);
        f.yesButton.performClick();
        waitForRequest("api/meeting/confirm");
        assertEquals("u1 u2 2026-12-21 09:30 Cafe terrace", lastMeeting());
    }

    @Test
    public void exhibitorAndRescheduleRequestsGoToTheirParty() throws Exception {
        RequestMettingFragment f = open("exhibitorName", "Acme Corp", "exhibitorid", "x1");
        assertEquals("Acme Corp", f.fullNameText.getText().toString());
        dateAndTime(f, "2026-12-21", "09:30");
        f.requestButton.performClick();
        // An exhibitor meeting has no location to pick.
        assertNull(f.locationText.getError());
        waitForRequest("api/meeting/exhibitor_request");
        // Null shows the exhibitor path never asked for locations.
        assertNull(server.lastRequest("api/meeting/locations"));
        assertEquals("u1 x1 2026-12-21 09:30 ", lastMeeting());
        assertEquals(26, GlobalData.currentFragment);

        // A second screen in the same test for the same user; the requestmettingID key makes it a
        // reschedule with u2.
        f = open("requestmettingID", "u2");
        assertEquals(View.GONE, f.titleLayout.getVisibility());
        dateAndTime(f, "2026-12-21", "09:00");
        pick("Lounge");
        f.requestButton.performClick();
        // Waits for the return to screen 26 instead of a toast, then checks the stored meeting.
        waitFor(() -> GlobalData.currentFragment == 26);
        assertEquals("u1 u2 2026-12-21 09:00 Lounge", lastMeeting());
        // The reschedule path broadcasts REFRESH_MEETING_LIST.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> GlobalData.REFRESH_MEETING_LIST.equals(i.getAction())));
    }
}
