/*
 * Shows an event agenda as date tabs in a ViewPager, either loaded from the local SQLite store or
 * fetched per user from the server, along with adverts, an optional HTML welcome screen and a
 * floating add-appointment menu. Creation themes the views and then starts agendaUpdateUserId,
 * whose completion calls refreshSavedAgenda. That request (code 2) stores saved agenda ids, and
 * toggleTab(true) then loads local agendas through getAgendaData. toggleTab(false) instead
 * requests the server list (code 1), which populateAgenda groups by start date. Every Volley reply
 * comes back to onResponse, and both paths share tabLayout, viewPager and pagerAdapter.
 */
package com.zenvitec.Fragment;

import app.common.util.helper.AppHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitec.Adapter.Agenda.AgendaPagerAdapter;
import com.zenvitec.Bean.AdvertiesMentbottomView;
import com.zenvitec.Bean.AdvertiesmentTopView;
import com.zenvitec.Bean.AgendaData.Agenda;
import com.zenvitec.Bean.AgendaData.MyAgendawithMetting;
import com.zenvitec.Master_MainActivity;
import com.zenvitec.R;
import com.zenvitec.Util.BoldTextView;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.MyUrls;
import com.zenvitec.Util.Param;
import com.zenvitec.Util.SQLiteDatabaseHandler;
import com.zenvitec.Util.SessionManager;
import com.zenvitec.Util.ToastC;
import com.zenvitec.Volly.VolleyInterface;
import com.zenvitec.Volly.VolleyRequest;
import com.zenvitec.Volly.VolleyRequestResponse;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements VolleyInterface because every request here passes the fragment itself as the
 * callback, so each reply returns to onResponse with the integer code given to VolleyRequest.
 */
public class Agenda_Fragment extends Fragment implements VolleyInterface {
    public ImageView mainFab, subFab;
    public TextView addAppointmentText;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public RelativeLayout mainLayout, relativeTab, dataLayout;

    public String primaryColor, secondaryColor, backgroundColor, accentColor;
    public BoldTextView nextButton, agendaButton, viewAgendaButton;

    public LinearLayout fabMenuLayout;
    /**
     * Tracks whether the sub-FAB menu is showing. openFabMenu sets it, closeFabMenu clears it, and
     * the main FAB click reads it to choose which of the two to call.
     */
    public boolean fabMenuOpen = false;
    public SessionManager sessionManager;
    public RelativeLayout welcomeLayout, forceLoginLayout;
    public FrameLayout mainFrame;
    public LinearLayout contentLayout;
    public WebView agendaWebView;
    public AgendaPagerAdapter pagerAdapter;

    /**
     * Tabs for the locally stored agenda: dateKeys holds raw dates in database order, dateTitles
     * holds the matching formatted titles at the same index, and agendaByDate maps each raw date
     * to that day's list.
     */
    public ArrayList<String> dateTitles = new ArrayList<>();
    public ArrayList<String> dateKeys = new ArrayList<>();
    public ArrayList<String> dates = new ArrayList<>();
    public HashMap<String, ArrayList<Agenda>> agendaByDate = new HashMap<>();
    /**
     * Scratch list that getAgendaData's background loop replaces for each date.
     */
    public ArrayList<Agenda> dayAgendas = new ArrayList<>();
    public ArrayList<AdvertiesmentTopView> topAdverts;
    public ArrayList<AdvertiesMentbottomView> bottomAdverts;
    public SQLiteDatabaseHandler databaseHandler;

    // ── My Agenda (saved agenda tab) ────────────────────────────────────────
    public ArrayList<MyAgendawithMetting.Agenda> agendaList  = new ArrayList<>();

    /**
     * Tabs for the server agenda built by populateAgenda: tabKeys are raw start dates in
     * first-seen order, tabTitles are their formatted titles at the same index, and agendaGroups
     * holds the copied agendas for each date.
     */
    public ArrayList<String> tabTitles = new ArrayList<>();
    public ArrayList<String> tabKeys = new ArrayList<>();
    public HashMap<String, ArrayList<MyAgendawithMetting.Agenda>> agendaGroups = new HashMap<>();
    public ArrayList<MyAgendawithMetting.Agenda> groupAgendaList = new ArrayList<>();
    public MyAgendawithMetting myAgendaData;

    // ── Refresh flag ─────────────────────────────────────────────────────────
    public boolean pendingRefreshAgenda = false;

    /**
     * updateReceiver sets this and the next fetchAgenda consumes it: that fetch clears the flag
     * and sends its one request with false as the boolean argument instead of true.
     */
    public boolean isAgendaUpdated=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        sessionManager = new SessionManager(getActivity());

        ((Master_MainActivity) getActivity()).setTitle("");
        ((Master_MainActivity) getActivity()).setBackArrowVisible(false);

        topAdverts = new ArrayList<>();
        bottomAdverts = new ArrayList<>();
        databaseHandler = new SQLiteDatabaseHandler(getActivity());
        viewAgendaButton = view.findViewById(R.id.view_agenda);
        agendaButton = view.findViewById(R.id.agenda);
        contentLayout = view.findViewById(R.id.linear_content);
        dataLayout = view.findViewById(R.id.relativeLayout_Data);
        relativeTab = view.findViewById(R.id.relative_tab);
        mainLayout = view.findViewById(R.id.MainLayout);
        mainFrame = view.findViewById(R.id.frame_mainLayout);
        forceLoginLayout = view.findViewById(R.id.relativeLayout_forceLogin);
        nextButton = view.findViewById(R.id.txt_next);
        fabMenuLayout = view.findViewById(R.id.linearfabMain);
        mainFab = view.findViewById(R.id.fab);
        subFab = view.findViewById(R.id.fab1);
        addAppointmentText = view.findViewById(R.id.txt_addappointment);
        welcomeLayout = view.findViewById(R.id.relative_welcomeScreen);
        agendaWebView = view.findViewById(R.id.agenda_webview);

        tabLayout = view.findViewById(R.id.Agenda_tab_layout);
        viewPager = view.findViewById(R.id.Agenda_view_pager);

        // When no user is logged in, the main FAB is hidden at creation.
        if (!sessionManager.isLoggedIn()) {
            mainFab.setVisibility(View.GONE);
        }

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // onResume compares this marker to decide whether to mark the agenda entry as selected in
        // the activity's menu.
        GlobalData.currentScreen = "agenda";

        // These strings go straight to Color.parseColor below, which throws
        // IllegalArgumentException for anything it cannot parse, so view creation needs valid
        // colour strings in the session.
        backgroundColor = sessionManager.getBackgroundColor();
        accentColor      = sessionManager.getAccentColor();
        primaryColor     = sessionManager.getPrimaryColor();
        secondaryColor   = sessionManager.getSecondaryColor();

        // Each FAB gets its own oval drawable, and the second is built afresh so the two
        // backgrounds are separate objects.
        GradientDrawable fabShape = new GradientDrawable();
        fabShape.setShape(GradientDrawable.OVAL);
        AppHelper.applyThemeColor(sessionManager, fabShape);
        mainFab.setBackground(fabShape);
        fabShape = new GradientDrawable();
        fabShape.setShape(GradientDrawable.OVAL);
        AppHelper.applyThemeColor(sessionManager, fabShape);
        subFab.setBackground(fabShape);
        AppHelper.applyThemeTint(sessionManager, mainFab);
        AppHelper.applyThemeTint(sessionManager, subFab);
        // The sub-FAB and its label start hidden and only appear through openFabMenu.
        subFab.setVisibility(View.GONE);
        addAppointmentText.setVisibility(View.GONE);
        GradientDrawable nextButtonShape = new GradientDrawable();
        nextButtonShape.setShape(GradientDrawable.RECTANGLE);
        nextButtonShape.setCornerRadius(13);

        // Theme mode "1" paints tabs and buttons in the primary colour with secondary-coloured
        // text; any other value uses the background colour with accent-coloured text.
        if (sessionManager.getThemeMode().equalsIgnoreCase("1")) {
            tabLayout.setTabTextColors(Color.parseColor(primaryColor), Color.parseColor(secondaryColor));
            tabLayout.setBackgroundColor(Color.parseColor(primaryColor));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(secondaryColor));
            viewAgendaButton.setBackgroundColor(Color.parseColor(primaryColor));
            viewAgendaButton.setTextColor(Color.parseColor(secondaryColor));
            nextButtonShape.setColor(Color.parseColor(primaryColor));
            nextButton.setBackground(nextButtonShape);
            nextButton.setTextColor(Color.parseColor(secondaryColor));

            relativeTab.setBackgroundColor(Color.parseColor(primaryColor));
        } else {
            tabLayout.setTabTextColors(Color.parseColor(accentColor), Color.parseColor(accentColor));
            tabLayout.setBackgroundColor(Color.parseColor(backgroundColor));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(accentColor));
            viewAgendaButton.setBackgroundColor(Color.parseColor(backgroundColor));
            viewAgendaButton.setTextColor(Color.parseColor(accentColor));
            relativeTab.setBackgroundColor(Color.parseColor(backgroundColor));

            nextButtonShape.setColor(Color.parseColor(backgroundColor));
            nextButton.setBackground(nextButtonShape);
            nextButton.setTextColor(Color.parseColor(accentColor));
        }

        // Opens the add-appointment screen. The current fragment id is pushed onto the shared
        // stack before the new id 113 is set, the activity is asked to show it, and then the menu
        // closes.
        subFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalData.fragmentStack.push(GlobalData.currentFragment);
                GlobalData.currentFragment = 113;
                ((Master_MainActivity) getActivity()).showCurrentFragment();
                closeFabMenu();

            }
        });
        // The menu is toggled first, so fabMenuOpen already holds the new state when the rotation
        // is chosen: opening plays the forward rotation and closing plays the reverse.
        mainFab.setOnClickListener(v -> {
            if (!fabMenuOpen) {
                openFabMenu();
            } else {
                closeFabMenu();
            }
            if (fabMenuOpen) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fabmain);
                mainFab.startAnimation(rotateAnimation);
            } else {
                Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fabmainreverse);
                mainFab.startAnimation(rotateAnimation);
            }
        });
        // Leaves the welcome screen and reveals the agenda content.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataLayout.setVisibility(View.VISIBLE);
                welcomeLayout.setVisibility(View.GONE);

            }
        });

        // A logged-out user only sees the force-login panel when the session's force-login setting
        // is "1"; otherwise guests see the agenda as well.
        if (sessionManager.isLoggedIn()) {
            forceLoginLayout.setVisibility(View.GONE);
            mainFrame.setVisibility(View.VISIBLE);
        } else {
            if (sessionManager.getForceLogin().equalsIgnoreCase("1")) {
                forceLoginLayout.setVisibility(View.VISIBLE);
                mainFrame.setVisibility(View.GONE);

            } else {
                forceLoginLayout.setVisibility(View.GONE);
                mainFrame.setVisibility(View.VISIBLE);
            }
        }

        // ── Tab switching ────────────────────────────────────────────
        agendaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // agendaButton loads the locally stored agenda and viewAgendaButton requests the
                // server list; the switching itself happens in toggleTab.
                toggleTab(true);
            }
        });

        viewAgendaButton.setOnClickListener(v -> toggleTab(false));

        // ── Welcome screen ───────────────────────────────────────────
        GlobalData.clearState();
        // An empty welcome text skips the welcome screen. Otherwise the text is rendered as HTML
        // and the data layout stays hidden until nextButton is tapped.
        final String welcomeText = databaseHandler.getAgendaWelcomeText(sessionManager.getEventId(), sessionManager.getEventType());
        if (welcomeText.isEmpty()) {
            dataLayout.setVisibility(View.VISIBLE);
            welcomeLayout.setVisibility(View.GONE);

        } else {
            dataLayout.setVisibility(View.GONE);
            welcomeLayout.setVisibility(View.VISIBLE);
            agendaWebView.getSettings().setDefaultTextEncodingName("utf-8");
            agendaWebView.getSettings().setAllowFileAccess(true);
            // Multiple windows are allowed so that links opening a new window reach
            // MyWebChromeclient.onCreateWindow.
            agendaWebView.getSettings().setSupportMultipleWindows(true);
            agendaWebView.setWebChromeClient(new MyWebChromeclient());
            agendaWebView.setHorizontalScrollBarEnabled(true);
            agendaWebView.setVerticalScrollBarEnabled(true);
            agendaWebView.getSettings().setJavaScriptEnabled(true);
            // Link taps inside the welcome HTML go to openLink instead of loading in this WebView.
            agendaWebView.setWebViewClient(new AgendaWebViewClient(this));
            // Wraps the stored welcome markup in a page whose body uses the Lato-Light font from
            // the app's assets folder.
            String html = "<html><head><style type=\"text/css\">" +
                    "@font-face {" +
                    "font-family: MyFont;" +
                    "src: url(\"file:///android_asset/Lato-Light.ttf\")}" +

                    "body {" +
                    "font-family: MyFont;" +
                    "font-size: medium;" +
                    "text-align: left;" +
                    "}" +
                    "</style></head><body>"
                    + welcomeText + "</body>" +
                    "</html>";
            // A file-scheme base URL lets the page refer to asset files, and the content is
            // declared as UTF-8 to match the default encoding set above.
            agendaWebView.loadDataWithBaseURL("file:///asset", html, "text/html; charset=utf-8", "utf-8", null);

        }


        try {
            // The starting button styling matches toggleTab(true): agendaButton gets the
            // highlighted drawable and viewAgendaButton gets the plain one.
            agendaButton.setBackground(getResources().getDrawable(R.drawable.agendalist_button_toprounded));
            agendaButton.setTextColor(getResources().getColor(R.color.speaker_list_subtitleColor));

            viewAgendaButton.setBackground(getResources().getDrawable(R.drawable.viewagendalist_button_toprounded));
            viewAgendaButton.setTextColor(getResources().getColor(R.color.speaker_list_lineColor));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Starts the load chain. After the database user-id update finishes, refreshSavedAgenda
        // syncs saved ids and the local agenda is then shown.
        new agendaUpdateUserId().execute();

        // When online, adverts come from the server (request code 0) and onResponse caches them.
        // When offline, the last cached JSON is read back from SQLite.
        if (GlobalData.isNetworkAvailable(getActivity())) {
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.advertisementUrl, Param.advertisementParams(sessionManager.getEventId(), sessionManager.getMenuId()), 0, false, this);
        } else {

            Cursor cursor = databaseHandler.getAdvertisementCursor(sessionManager.getEventId(), sessionManager.getMenuId());
            // The cached row holds the whole advert reply as JSON text in column adverties_Data,
            // and only the first row is read.
            if (AppHelper.rowCount(cursor, new StringBuilder()) > 0) {
                if (cursor.moveToFirst()) {
                    try {
                        String data = cursor.getString(cursor.getColumnIndex("adverties_Data"));

                        JSONObject jsonObject = new JSONObject(data);
                        showAdverts(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }

        // From this point on, every selection change re-applies the accent-based tab text colours.
        tabLayout.addOnTabSelectedListener(new AgendaTabSelectedListener(this));


        return view;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only live while the fragment
        // is resumed.
        getActivity().unregisterReceiver(updateReceiver);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts with this action mark the server agenda as changed and switch to it through
        // updateReceiver.
        AppHelper.registerReceiver("com.zenvitec.updateMyAgedaDataBroadCast", getActivity(), updateReceiver);

        if (GlobalData.currentScreen.equalsIgnoreCase("agenda"))
            ((Master_MainActivity) getActivity()).setSelectedMenu("agenda");
    }

    /**
     * isAgendaUpdated is set before toggleTab(false), so the fetchAgenda that follows sends its
     * request with the false argument.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isAgendaUpdated=true;
            toggleTab(false);

        }
    };



    /**
     * Routes a URL by scheme. tel opens the dialler with the number, mailto opens a send intent
     * with the recipient and subject and an empty body, and anything else goes to ACTION_VIEW.
     * Every path returns true.
     */
    public final boolean openLink(String url) {
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
            return true;
        } else if (url.startsWith("mailto:")) {
            // Only the To and Subject parts of the parsed mailto URI are forwarded.
            MailTo mailTo = MailTo.parse(url);
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("application/octet-stream");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    mailTo.getTo()});
            email.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            email.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(email);
            return true;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }

    /**
     * Does nothing when offline. Otherwise the request uses code 1 and its reply reaches
     * populateAgenda through onResponse.
     */
    public void fetchAgenda() {
        if (GlobalData.isNetworkAvailable(getActivity())) {
            GlobalData.clearState();
            // The flag is cleared before the request, so only the first fetch after an update
            // broadcast uses false.
            if (isAgendaUpdated) {
                isAgendaUpdated = false;
                new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.myAgendaUrl, Param.myAgendaParams(sessionManager.getUserToken(), sessionManager.getEventId(), sessionManager.getUserId(), ""), 1, false, this);
            } else {
                new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.myAgendaUrl, Param.myAgendaParams(sessionManager.getUserToken(), sessionManager.getEventId(), sessionManager.getUserId(), ""), 1, true, this);
            }
        }
    }

    /**
     * true loads the stored agenda from SQLite through startAgendaLoad and highlights
     * agendaButton; false requests the server agenda through fetchAgenda and highlights
     * viewAgendaButton. The load always starts before the buttons are restyled, and any exception
     * in either branch is printed and swallowed.
     */
    public final void toggleTab(boolean openMyAgenda) {
        try {
            if (openMyAgenda) {
                startAgendaLoad();
                agendaButton.setBackground(getResources().getDrawable(R.drawable.agendalist_button_toprounded));
                agendaButton.setTextColor(getResources().getColor(R.color.speaker_list_subtitleColor));
                viewAgendaButton.setBackground(getResources().getDrawable(R.drawable.viewagendalist_button_toprounded));
                viewAgendaButton.setTextColor(getResources().getColor(R.color.speaker_list_lineColor));
            } else {
                fetchAgenda();
                viewAgendaButton.setBackground(getResources().getDrawable(R.drawable.agendalist_button_toprounded));
                viewAgendaButton.setTextColor(getResources().getColor(R.color.speaker_list_subtitleColor));
                agendaButton.setBackground(getResources().getDrawable(R.drawable.viewagendalist_button_toprounded));
                agendaButton.setTextColor(getResources().getColor(R.color.speaker_list_lineColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles pages that ask for a new window. A new WebView is attached to the calling view,
     * handed back through the WebViewTransport in resultMsg, and given a client that forwards
     * every URL to openLink.
     */
    private class MyWebChromeclient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(getActivity());
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            // Sending the message is what delivers the new WebView to the page that asked for the
            // window.
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openLink(url);
                    return true;
                }

            });
            return true;
        }
    }

    /**
     * Expects the "data" object of a code-1 reply. It parses the object with Gson, groups the
     * agendas by start date into agendaGroups with one tab per distinct date, and then either
     * refreshes the current adapter or builds a new one. Any exception, including the null
     * response passed when "data" is absent, is printed and stops the update.
     */
    public final void populateAgenda(JSONObject response) {
        try {
            agendaList = new ArrayList<>();
            Gson gson = new Gson();
             myAgendaData = gson.fromJson(response.toString(), MyAgendawithMetting.class);
            // agendaList is rebuilt on every reply, and the parsed object is kept in the
            // myAgendaData field.
            agendaList.addAll(myAgendaData.getAgendaList());
            ArrayList<String> allDates = new ArrayList<>();

            tabTitles = new ArrayList<>();
            tabKeys = new ArrayList<>();
            agendaGroups = new HashMap<>();

            for (int i = 0; i < agendaList.size(); i++) {
                // Collects one start date per agenda, duplicates included, in server order.
                allDates.add(agendaList.get(i).getStartDate());
            }

            // Iterates over a snapshot because allDates shrinks inside the loop.
            Object[] datesCopy = allDates.toArray();

            // Removes the last copy of a repeated date on each pass and keeps the first occurrence
            // in place. For [A, B, A, C], the first A removes index 2 to give [A, B, C], and the
            // later A in the snapshot finds no duplicate.
            for (Object obj : datesCopy) {
                if (allDates.indexOf(obj) != allDates.lastIndexOf(obj)) allDates.remove(allDates.lastIndexOf(obj));
            }
            for (int d = 0; d < allDates.size(); d++) {
                // A fresh list is made for each date, so every agendaGroups entry owns its own
                // list.
                groupAgendaList= new ArrayList<>();
                for (int i = 0; i < agendaList.size(); i++) {
                    if (allDates.get(d).equalsIgnoreCase(agendaList.get(i).getStartDate())) {
                        // Agenda is an inner class, so a throwaway MyAgendawithMetting instance is
                        // needed to construct it; this local shadows the myAgendaData field.
                        MyAgendawithMetting myAgendaData = new MyAgendawithMetting();
                        MyAgendawithMetting.Agenda agenda = myAgendaData.new Agenda();
                        // Meeting data is only copied when present; otherwise the new Agenda keeps
                        // its own default.
                        if (agendaList.get(i).getMeetingData() != null)
                            agenda.setMeetingData(agendaList.get(i).getMeetingData());
                        agenda.setAgendaName(agendaList.get(i).getAgendaName());
                        agenda.setAgendaId(agendaList.get(i).getAgendaId());
                        agenda.setStartTime(agendaList.get(i).getStartTime());
                        agenda.setEndTime(agendaList.get(i).getEndTime());
                        agenda.setEndDate(agendaList.get(i).getEndDate());
                        agenda.setLocation(agendaList.get(i).getLocation());
                        agenda.setDescription(agendaList.get(i).getDescription());
                        agenda.setAgendaType(agendaList.get(i).getAgendaType());
                        agenda.setSortOrder(agendaList.get(i).getSortOrder());
                        agenda.setStartDate(agendaList.get(i).getStartDate());
                        agenda.setTypeId(agendaList.get(i).getTypeId());
                        agenda.setSpeakers(agendaList.get(i).getSpeakers());
                        agenda.setSaveStatus(agendaList.get(i).getSaveStatus());
                        agenda.setColor(agendaList.get(i).getColor());
                        agenda.setMaxPeople(agendaList.get(i).getMaxPeople());
                        agenda.setRatingStatus(agendaList.get(i).getRatingStatus());
                        agenda.setEventId(agendaList.get(i).getEventId());
                        groupAgendaList.add(agenda);
                    }
                }
                // Tab title is built from the date, the key is the raw date
                tabTitles.add(formatDateTitle(allDates.get(d)));
                tabKeys.add(allDates.get(d));
                agendaGroups.put(allDates.get(d),groupAgendaList);

            }

            // The add-appointment menu only shows when the server returned no agendas.
            if (agendaGroups.size() > 0) {
                fabMenuLayout.setVisibility(View.GONE);
            } else {
                fabMenuLayout.setVisibility(View.VISIBLE);
            }

            if (agendaGroups.size() > 0) {
                // When pendingRefreshAgenda is set, the existing pagerAdapter is refreshed in
                // place, so it must already exist. Otherwise a new adapter is attached to the
                // pager.
                if (pendingRefreshAgenda) {
                    pagerAdapter.refresh();
                    pendingRefreshAgenda = false;
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    // This path passes false where getAgendaData passes true, along with
                    // tabTitles, tabKeys and agendaGroups.
                    pagerAdapter = new AgendaPagerAdapter(getChildFragmentManager(), sessionManager, tabTitles, agendaByDate, tabKeys, false,agendaGroups);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                }
                tabLayout.setTabTextColors(applyAlpha(Color.parseColor(accentColor), 0.6f), Color.parseColor(accentColor));
            } else {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the database user-id update off the main thread, then starts refreshSavedAgenda back on
     * the main thread.
     */
    public class agendaUpdateUserId extends AsyncTask<Void, Void, Void> {

        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            databaseHandler.updateAgendaUserId(sessionManager.getEventId(), sessionManager.getUserId());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Any exception from the refresh is printed, so the task ends without rethrowing.
                refreshSavedAgenda();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // ── All agendas: load SQLite-stored agendas in a background thread ───────

    public class getAgendaData extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The shared collections are cleared on the main thread before the background loop
            // refills them.
            agendaByDate.clear();
            dateTitles.clear();
            dateKeys.clear();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Runs off the main thread and fills the shared collections that onPostExecute then
            // reads on the main thread.
            dates = databaseHandler.getAgendaDates(sessionManager.getEventId(), sessionManager.getEventType());
            for (int i = 0; i < dates.size(); i++) {
                dayAgendas = new ArrayList<>();
                // Sort type "1" keeps the by-time order from the database. Type "0" takes the
                // by-order query and re-sorts it with SortComparator. Any other value leaves the
                // day's list empty, but its tab is still added.
                if (sessionManager.getAgendaSortType().equalsIgnoreCase("1")) {
                    dayAgendas = databaseHandler.getAgendaByTime(sessionManager.getEventId(), dates.get(i), sessionManager.getEventType());
                } else if (sessionManager.getAgendaSortType().equalsIgnoreCase("0")) {
                    dayAgendas = databaseHandler.getAgendaByOrder(sessionManager.getEventId(), dates.get(i), sessionManager.getEventType());
                    // Collections.sort is stable, so agendas with equal sort orders keep the
                    // database order.
                    Collections.sort(dayAgendas, new SortComparator());
                }
                // Key, title and list are added for the same date in each pass, which keeps
                // dateKeys and dateTitles aligned by index.
                dateKeys.add(dates.get(i));
                dateTitles.add(formatDateTitle(dates.get(i)));
                agendaByDate.put(dates.get(i), dayAgendas);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // A non-empty map builds a fresh adapter with the true flag every time. An empty
                // one hides the pager and shows the add-appointment menu.
                if (agendaByDate.size() > 0) {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    // agendaGroups is passed as well and holds whatever the last server reply
                    // built.
                    pagerAdapter = new AgendaPagerAdapter(getChildFragmentManager(), sessionManager, dateTitles, agendaByDate, dateKeys, true,agendaGroups);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    fabMenuLayout.setVisibility(View.GONE);
                    tabLayout.setTabTextColors(applyAlpha(Color.parseColor(accentColor), 0.6f), Color.parseColor(accentColor));
                } else {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    fabMenuLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // ── Volley response handler ───────────────────────────────────────────────

    @Override
    public void onResponse(VolleyRequestResponse volleyRequestResponse) {
        // Every branch parses responseBody as JSON; a parse failure is printed and that reply is
        // ignored.
        switch (volleyRequestResponse.requestCode) {

            // ── 0 : Adverts ───────────────────────────────────────────────────
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    // A reply whose success field is not "true" is neither cached nor shown.
                    // getString throws if the field is missing, and the catch absorbs it.
                    if (!jsonObject.getString("success").equalsIgnoreCase("true"))
                        break;
                    // Keeps one cached advert row per event and menu by deleting the old row
                    // before inserting, so the offline path in onCreateView reads the latest
                    // reply.
                    if (databaseHandler.hasAdvertisementData(sessionManager.getEventId(), sessionManager.getMenuId())) {
                        databaseHandler.deleteAdvertisementData(sessionManager.getEventId(), sessionManager.getMenuId());
                        databaseHandler.insertAdvertisementData(sessionManager.getEventId(), sessionManager.getMenuId(), jsonObject.toString());

                    } else {
                        databaseHandler.insertAdvertisementData(sessionManager.getEventId(), sessionManager.getMenuId(), jsonObject.toString());
                    }

                    showAdverts(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // ── 1 : My Agenda ─────────────────────────────────────────────────
            case 1:
                try {
                    final JSONObject jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    // A failure shows the server's message as a toast; a success passes only the
                    // nested data object on.
                    if ((jsonObject.optString("success")).equalsIgnoreCase("true")) {
                        populateAgenda(jsonObject.optJSONObject("data"));
                    } else {
                        ToastC.show(getActivity(), jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // ── 2 : Saved Agenda IDs ──────────────────────────────────────────
            case 2:
                try {
                    final JSONObject jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    if ((jsonObject.optString("success")).equalsIgnoreCase("true")) {
                        // Each element is read as a string id. An empty array still runs
                        // updateSavedAgendaData, which then clears the user's saved agendas.
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        ArrayList<String> savedIds = new ArrayList<>();
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                String data = dataArray.getString(i);
                                savedIds.add(data);
                            }
                        }
                        new updateSavedAgendaData(savedIds).execute();
                    } else {
                        ToastC.show(getActivity(), jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // ── Adverts ───────────────────────────────────────────────────────────────

    public final void showAdverts(JSONObject jsonObject) {
        // Expects data.header and data.footer arrays whose items each have image, url and id. Any
        // missing key throws, and the catch skips setupAdverts.
        try {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONArray headerArray = dataObject.getJSONArray("header");
            JSONArray footerArray = dataObject.getJSONArray("footer");
            topAdverts = new ArrayList<>();
            bottomAdverts = new ArrayList<>();
            for (int h = 0; h < headerArray.length(); h++) {
                JSONObject headerObject = headerArray.getJSONObject(h);
                AdvertiesmentTopView advertiesmentTopView = new AdvertiesmentTopView(headerObject.getString("image"), headerObject.getString("url"), headerObject.getString("id"));
                topAdverts.add(advertiesmentTopView);
            }
            for (int f = 0; f < footerArray.length(); f++) {
                JSONObject footerObject = footerArray.getJSONObject(f);
                AdvertiesMentbottomView advertiesMentbottomView = new AdvertiesMentbottomView(footerObject.getString("image"), footerObject.getString("url"), footerObject.getString("id"));
                bottomAdverts.add(advertiesMentbottomView);
            }
            sessionManager.setupAdverts(getContext(), "1", mainLayout, dataLayout, contentLayout, topAdverts, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Date formatting ───────────────────────────────────────────────────────

    public String formatDateTitle(String dateStr) {
        String tabTitle;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar cal = new GregorianCalendar();
        Date date = null;
        try {
            date = inputFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.US);
        // Parsing the day back to an int drops the leading zero of "dd", and the digit count below
        // decides whether to put it back.
        int dayDigits = Integer.parseInt(dayFormat.format(date));
        int day = Integer.parseInt(dayFormat.format(date));
        int count = 0;
        // Counts decimal digits: 5 gives count 1 and becomes "05", while 17 gives count 2 and
        // stays "17".
        while (dayDigits > 0) {
            count++;
            dayDigits = dayDigits / 10;
        }
        String dayText = "";
        if (count >= 2) {
            dayText = dayText + day;
        } else {
            dayText = "0" + day;
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM", Locale.US);
        tabTitle = outputFormat.format(date);
        tabTitle = tabTitle.toUpperCase();
        tabTitle = tabTitle + "\n" + dayText;
        return tabTitle;
    }

    // ── Data load ─────────────────────────────────────────────────────────────

    public final void startAgendaLoad() {
        try {
            agendaByDate = new HashMap<>();
            dateTitles = new ArrayList<>();
            dateKeys = new ArrayList<>();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new getAgendaData().execute();
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Utility ───────────────────────────────────────────────────────────────

    public final int applyAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Orders agendas by numeric sort order, ascending. An empty sort order counts as 9999, so "2"
     * against "" gives 2 - 9999 < 0 and the numbered agenda comes first. Non-Agenda objects count
     * as 0, and a non-numeric value throws NumberFormatException.
     */
    public class SortComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            int value1 = 0, value2 = 0;
            if (lhs instanceof Agenda) {
                Agenda model = (Agenda) lhs;
                if (!model.getSortOrder().isEmpty()) {
                    value1 = Integer.parseInt(model.getSortOrder());
                } else {
                    value1 = 9999;
                }
            }
            if (rhs instanceof Agenda) {
                Agenda model = (Agenda) rhs;
                if (!model.getSortOrder().isEmpty()) {
                    value2 = Integer.parseInt(model.getSortOrder());
                } else {
                    value2 = 9999;
                }
            }
            return value1 - value2;
        }
    }

    /**
     * Writes the saved ids from a code-2 reply to the database off the main thread, then reloads
     * the local agenda through toggleTab(true) once the write is done.
     */
    public class updateSavedAgendaData extends AsyncTask<Void, Void, Void> {
        public ArrayList<String> savedIds;

        public updateSavedAgendaData(ArrayList<String> savedIds) {
            this.savedIds = savedIds;
        }

        @Override
        public Void doInBackground(Void... arg0) {
            // A non-empty list updates the saved set; an empty one clears every saved agenda for
            // this event and user.
            if (savedIds.size() > 0)
                databaseHandler.updateSavedAgendas(sessionManager.getEventId(), sessionManager.getUserId(), savedIds);
            else
                databaseHandler.clearSavedAgendas(sessionManager.getEventId(), sessionManager.getUserId());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            toggleTab(true);
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server for saved ids (code 2) only when there is a network and a logged-in user.
     * Otherwise it goes straight to the local agenda with toggleTab(true).
     */
    public final void refreshSavedAgenda() {
        GlobalData.clearState();
        if (GlobalData.isNetworkAvailable(getActivity()) && sessionManager.isLoggedIn()) {
            HashMap<String, String> params = AppHelper.paramsOf("event_id", sessionManager.getEventId(), "user_id", sessionManager.getUserId());
            AppHelper.logParams(params, new StringBuilder("getSavedAgeda: "));
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.savedAgendaUrl, params, 2, false, this);
        } else {
            toggleTab(true);
        }
    }

    /**
     * Starts the same slide-up animation on the sub-FAB and its label, then makes both visible.
     */
    private void openFabMenu() {
        fabMenuOpen = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_fabsubmenu);
        subFab.startAnimation(animation);
        addAppointmentText.startAnimation(animation);
        subFab.setVisibility(View.VISIBLE);
        addAppointmentText.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the flag at once but hides the sub-FAB and label 200 ms later through
     * FabMenuHideRunnable, while the main FAB plays the reverse rotation.
     */
    private void closeFabMenu() {
        fabMenuOpen = false;
        Handler handler = new Handler();
        handler.postDelayed(new FabMenuHideRunnable(this), 200);

        if (fabMenuOpen) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fabmain);
            mainFab.startAnimation(rotateAnimation);
        } else {
            Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fabmainreverse);
            mainFab.startAnimation(rotateAnimation);
        }
    }
}
