/*
 * Hosts the RSS feed tabs in a ViewPager and applies the event's data and colors to the screen.
 * When online, creation asks the server for the event data with request code 0; when offline, it
 * reads the last stored copy from SQLite. Either way the event JSON goes to handleEvents. A
 * successful server reply first updates or inserts the stored copy, so a later offline start sees
 * it. handleEvents saves each event into the session, then recolors the back arrow and the tabs.
 */
package com.zenvitec.Fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitec.Adapter.RssFeedViewPagerAdapter;
import com.zenvitec.Master_MainActivity;
import com.zenvitec.R;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.MyUrls;
import com.zenvitec.Util.Param;
import com.zenvitec.Util.SQLiteDatabaseHandler;
import com.zenvitec.Util.SessionManager;
import com.zenvitec.Util.ToastC;
import com.zenvitec.Volly.VolleyInterface;
import com.zenvitec.Volly.VolleyRequest;
import com.zenvitec.Volly.VolleyRequestResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RssFeed_Fragment extends Fragment implements VolleyInterface {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public RssFeedViewPagerAdapter pagerAdapter;
    public SessionManager sessionManager;
    public SQLiteDatabaseHandler dbHandler;
    /**
     * Opened and closed within the offline branch of onCreateView.
     */
    public Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rss_feed_, container, false);
        sessionManager = new SessionManager(getActivity());
        dbHandler = new SQLiteDatabaseHandler(getActivity());
        tabLayout = view.findViewById(R.id.rssFeed_tab_layout);
        viewPager = view.findViewById(R.id.rssFeed_view_pager);

        //set adapter for view pager
        pagerAdapter = new RssFeedViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Selecting a tab moves the pager to that tab's position, while reselecting or leaving a
        // tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        if (GlobalData.isNetworkAvailable(getActivity()) == true) {
            // The request carries the user id, event id, user token and user type from the
            // session.
            Map<String, String> params = Param.getEventDataParams(sessionManager.getUserId(), sessionManager.getEventId(),
                    sessionManager.getUserToken(), sessionManager.getUserType());
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.eventData, params,
                    0, false, RssFeed_Fragment.this);
        } else {
            try {
                // When offline the stored JSON is read from the home_EventDatas column of the
                // first row. With no row, the view is returned with no event data applied.
                cursor = dbHandler.getHomeEventData(sessionManager.getEventId());

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            try {
                                String data = cursor.getString(cursor.getColumnIndex("home_EventDatas"));
                                JSONObject jsonObject = new JSONObject(data);
                                handleEvents(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The cursor is closed only when non-null. Any exception in this branch is
                    // printed and the view is still returned.
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onResponse(VolleyRequestResponse volleyRequestResponse) {
        if (volleyRequestResponse.requestCode == 0) {
            try {

                JSONObject jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                // optString does not throw, so a missing success field counts as failure, and the
                // reply's message is shown as a toast.
                if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                    // Only the inner data object is stored and passed on. A missing data or
                    // note_status field throws, so nothing is stored.
                    jsonObject = jsonObject.getJSONObject("data");
                    String noteStatus = jsonObject.getString("note_status");
                    // Keeps one stored row per event id, updated if present and inserted
                    // otherwise.
                    if (dbHandler.hasHomeEventData(sessionManager.getEventId())) {
                        dbHandler.updateHomeEventData(sessionManager.getEventId(), jsonObject.toString());
                    } else {
                        dbHandler.insertHomeEventData(sessionManager.getEventId(), jsonObject.toString());
                    }
                    handleEvents(jsonObject);
                } else {
                    ToastC.show(getActivity(), jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void handleEvents(JSONObject jsonObj) {
        //Parse server response and get each event one by one
        try {
            // A missing events array gives null, so length() throws and the loop is skipped. The
            // second try block still applies the colors.
            JSONArray jsonArray = jsonObj.optJSONArray("events");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject eventObj = (JSONObject) jsonArray.get(i);
                sessionManager.saveEventData(eventObj);
                // This setter runs once per event, so the last event in the array supplies the
                // last value set.
                sessionManager.setPhotoFilterImage(eventObj.getString("photo_filter_image"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Coloring runs in its own try block so that a failure above does not stop it. Any error
        // here, including the cast of getActivity to Master_MainActivity, is only printed.
        try {
            ((Master_MainActivity) getActivity()).applyBackArrowColor();
            if (sessionManager.getThemeType().equalsIgnoreCase("1")) {
                tabLayout.setTabTextColors(getResources().getColor(R.color.concodia_color), Color.parseColor("#ffffff"));
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.concodia_color));
            } else {
                tabLayout.setTabTextColors(getResources().getColor(R.color.concodia_color), Color.parseColor("#ffffff"));
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.concodia_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
