/*
 * Feeds a view pager with one AgendaDayFragment per entry in keys, turning that date's items into
 * display strings. Which map is read is fixed at construction by isAllAgenda. titles and keys must
 * line up by position, and every key must be present in the chosen map. The lists and maps are
 * held by reference, so the caller changes them in place and then calls refresh.
 */
package com.zenvitec.Adapter.Agenda;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenvitec.Bean.AgendaData.Agenda;
import com.zenvitec.Bean.AgendaData.MyAgendawithMetting;
import com.zenvitec.Util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page per date key, titled from titles: that day's agendas of the local store (Agenda tab,
 * isAllAgenda) or of the user's agenda from the server (View agenda tab).
 */
public class AgendaPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<String> titles, keys;
    private final HashMap<String, ArrayList<Agenda>> agendaByDate;
    private final HashMap<String, ArrayList<MyAgendawithMetting.Agenda>> agendaGroups;
    private final boolean isAllAgenda;

    public AgendaPagerAdapter(FragmentManager fm, SessionManager session, ArrayList<String> titles,
                              HashMap<String, ArrayList<Agenda>> agendaByDate, ArrayList<String> keys, boolean isAllAgenda,
                              HashMap<String, ArrayList<MyAgendawithMetting.Agenda>> agendaGroups) {
        super(fm);
        this.titles = titles;
        this.agendaByDate = agendaByDate;
        this.keys = keys;
        this.isAllAgenda = isAllAgenda;
        this.agendaGroups = agendaGroups;
    }

    public void refresh() {
        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
        // rebuild every page, so the changed data shows.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList<String> rows = new ArrayList<>();
        if (isAllAgenda) {
            // get returns null for a key missing from agendaByDate, and the loop would then throw,
            // so every key must be present.
            for (Agenda agenda : agendaByDate.get(keys.get(position)))
                rows.add(row(agenda.isSaved(), agenda.getStartTime(), agenda.getEndTime(), agenda.getAgendaName(), agenda.getLocation()));
        } else {
            // Server items carry no saved marker here, so they always pass false and never get a
            // star.
            for (MyAgendawithMetting.Agenda agenda : agendaGroups.get(keys.get(position)))
                rows.add(row(false, agenda.getStartTime(), agenda.getEndTime(), agenda.getAgendaName(), agenda.getLocation()));
        }
        return AgendaDayFragment.newInstance(rows);
    }

    private static String row(boolean saved, String start, String end, String name, String location) {
        // For a saved item from "09:00" to "10:00" named "Keynote" in "Hall A", this gives "★
        // 09:00 - 10:00  Keynote", then a line break and "Hall A". A null or empty end time drops
        // the " - " part, and a null or empty location drops the second line.
        return (saved ? "★ " : "") + start + (end == null || end.isEmpty() ? "" : " - " + end) + "  " + name
                + (location == null || location.isEmpty() ? "" : "\n" + location);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The page count follows keys, not titles, so titles must have at least as many entries.
        return keys.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
