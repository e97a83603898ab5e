package com.zenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.SQLiteDatabaseHandler;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

/** Agenda: welcome, local days, saved sync, adverts, view agenda, FAB, force login, refresh broadcast. */
public class AgendaTest extends AppTestBase {
    private View view;

    private void agenda(String id, String date, String start, String name, String order) {
        ContentValues v = new ContentValues();
        for (String[] p : new String[][]{{"agenda_id", id}, {"event_id", "2"}, {"event_type", "1"}, {"agenda_date", date},
                {"start_time", start}, {"agenda_name", name}, {"sort_order", order}})
            v.put(p[0], p[1]);
        new SQLiteDatabaseHandler(app).getWritableDatabase().insert("agenda", null, v);
    }

    private void start() {
        view = screen(launch()).getView();
    }

    /** The texts of the day pages, rows joined by "|", once the pager holds that many days. */
    private String days(int count) {
        ViewPager pager = view.findViewById(R.id.Agenda_view_pager);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return pager.getAdapter() != null && pager.getAdapter().getCount() == count;
        });
        StringBuilder s = new StringBuilder();
        texts(pager, s);
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        if (v instanceof TextView && v.isShown())
            s.append(s.length() > 0 ? "|" : "").append(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), s);
    }

    private String tab(int i) {
        return ((TabLayout) view.findViewById(R.id.Agenda_tab_layout)).getTabAt(i).getText().toString();
    }

    private View v(int id) {
        return view.findViewById(id);
    }

    @Test
    public void welcomeThenLocalDaysWithSavedMarksAndAdverts() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        ContentValues w = new ContentValues();
        w.put("event_id", "2"); w.put("event_type", "1"); w.put("welcome_text", "<p>Welcome</p>");
        new SQLiteDatabaseHandler(app).getWritableDatabase().insert("agenda_welcome", null, w);
        agenda("a2", "2026-12-20", "10:00", "Keynote", "2");
        agenda("a1", "2026-12-20", "09:00", "Registration", "1");
        agenda("a4", "2026-12-21", "08:30", "Breakfast", "1");
        start();
        assertEquals(View.VISIBLE, v(R.id.relative_welcomeScreen).getVisibility());
        assertEquals(View.GONE, v(R.id.relativeLayout_Data).getVisibility());
        WebView welcome = (WebView) v(R.id.agenda_webview);
        shadowOf(welcome).getWebViewClient().shouldOverrideUrlLoading(welcome, "mailto:desk@event.example?subject=Badge");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("desk@event.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Badge", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        v(R.id.txt_next).performClick();
        assertEquals(View.GONE, v(R.id.relative_welcomeScreen).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.relativeLayout_Data).getVisibility());
        // a2 and a4 are u1's saved agendas on the server.
        assertEquals("09:00  Registration|★ 10:00  Keynote|★ 08:30  Breakfast", days(2));
        assertEquals("DEC\n20", tab(0));
        assertEquals("DEC\n21", tab(1));
        assertEquals("https://www.eventhost.example/sponsor1", ((ViewGroup) v(R.id.linear_content)).getChildAt(0).getContentDescription());
        assertTrue(new SQLiteDatabaseHandler(app).hasAdvertisementData("2", "26"));
    }

    @Test
    public void viewAgendaShowsTheUsersAgendaAndTheBroadcastRefreshesIt() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        agenda("a1", "2026-12-20", "09:00", "Registration", "1");
        start();
        days(1);
        v(R.id.view_agenda).performClick();
        waitFor(() -> days(2).contains("Meeting"));
        assertEquals("10:00 - 11:00  Opening keynote\nHall A|10:30 - 10:30  Meeting with Bob Chen\nHall A|08:30 - 09:30  Networking breakfast\nLounge", days(2));
        assertEquals("DEC\n21", tab(1));
        server.data().getJSONArray("saved_agendas").put(new JSONObject().put("event_id", "2").put("user_id", "u1").put("agenda_id", "a5"));
        app.sendBroadcast(new Intent("com.zenvitec.updateMyAgedaDataBroadCast").setPackage(app.getPackageName()));
        waitFor(() -> days(2).contains("Closing panel"));
    }

    @Test
    public void viewAgendaShowsTheUsersAgendaWithNoLocalAgendas() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        start();
        // The local store holds no agendas: once loaded, the Agenda tab shows no days.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return v(R.id.Agenda_tab_layout).getVisibility() == View.GONE;
        });
        v(R.id.view_agenda).performClick();
        waitFor(() -> days(2).contains("Networking breakfast"));
        assertEquals(View.VISIBLE, v(R.id.Agenda_tab_layout).getVisibility());
    }

    @Test
    public void offlineShowsCachedAdvertsAndFabOpensAddAppointment() throws Exception {
        loggedInAs("u1");
        eventChosen("2");
        new SQLiteDatabaseHandler(app).insertAdvertisementData("2", "26", "{\"success\":\"true\",\"data\":{\"header\":"
                + "[{\"id\":\"x\",\"image\":\"x.png\",\"url\":\"https://cached.example/\"}],\"footer\":[]}}");
        offline();
        start();
        assertEquals("https://cached.example/", ((ViewGroup) v(R.id.linear_content)).getChildAt(0).getContentDescription());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(server.lastRequest("api/advertisement"));
        assertEquals(View.VISIBLE, v(R.id.linearfabMain).getVisibility());
        v(R.id.fab).performClick();
        assertEquals(View.VISIBLE, v(R.id.fab1).getVisibility());
        v(R.id.fab1).performClick();
        assertEquals(113, GlobalData.currentFragment);
        assertEquals(26, (int) GlobalData.fragmentStack.peek());
    }

    @Test
    public void sortOrderPutsEmptyLastAndTimeSortFollowsTheSession() throws Exception {
        eventChosen("2");
        agenda("c", "2026-12-05", "11:00", "C", "2");
        agenda("b", "2026-12-05", "10:00", "B", "");
        agenda("a", "2026-12-05", "12:00", "A", "1");
        start();
        assertEquals("12:00  A|11:00  C|10:00  B", days(1));
        assertEquals("DEC\n05", tab(0));
        waitForRequest("api/events");
        session.saveEventData(new JSONObject().put("agenda_sort_type", "1"));
        v(R.id.agenda).performClick();
        waitFor(() -> days(1).startsWith("10:00"));
        assertEquals("10:00  B|11:00  C|12:00  A", days(1));
    }

    @Test
    public void forceLoginPanelOnlyWhenLoggedOut() throws Exception {
        eventChosen("2");
        session.saveEventData(new JSONObject().put("force_login", "1"));
        start();
        assertEquals(View.VISIBLE, v(R.id.relativeLayout_forceLogin).getVisibility());
        assertEquals(View.GONE, v(R.id.frame_mainLayout).getVisibility());
        loggedInAs("u1");
        session.saveEventData(new JSONObject().put("force_login", "1"));
        start();
        assertEquals(View.GONE, v(R.id.relativeLayout_forceLogin).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.frame_mainLayout).getVisibility());
    }
}
