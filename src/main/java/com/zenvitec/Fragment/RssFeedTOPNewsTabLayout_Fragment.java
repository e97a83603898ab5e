/*
 * Shows the top news tab of an RSS feed: a header card for the first story and a paged list below
 * it, loaded from the server when online and from a SQLite cache when offline. loadData posts the
 * event id and the current page number, and onResponse handles the reply. A page-1 reply is cached
 * as raw JSON and rebuilds the whole view through showTopNews, while later pages are appended to
 * items. The swipe listener restarts at page 1 and the scroll listener asks for the next page,
 * both through reload. The page and totalPages fields are state shared by the listeners and the
 * response handler.
 */
package com.zenvitec.Fragment;

import app.common.util.helper.AppHelper;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvitec.Adapter.RssFeedTopNewDataAdapter;
import com.zenvitec.Bean.RssFeedTopNewsClassList;
import com.zenvitec.Master_MainActivity;
import com.zenvitec.R;
import com.zenvitec.Util.EndlessScrollListener;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.MyUrls;
import com.zenvitec.Util.SQLiteDatabaseHandler;
import com.zenvitec.Util.SessionManager;
import com.zenvitec.Volly.VolleyInterface;
import com.zenvitec.Volly.VolleyRequest;
import com.zenvitec.Volly.VolleyRequestResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RssFeedTOPNewsTabLayout_Fragment extends Fragment implements VolleyInterface {

    public ImageView topImage;
    public TextView titleText, tagText, dateText;
    public RecyclerView recyclerView;
    public LinearLayout topView;

    public RssFeedTopNewDataAdapter adapter;
    public ArrayList<Object> items;
    public RssFeedTopNewsClassList newsList;
    public LinearLayoutManager layoutManager;
    /**
     * Page count from the total_page field of the last successful response. It is zero until then,
     * so the scroll listener requests nothing before the first reply arrives.
     */
    public int totalPages;
    public SessionManager sessionManager;
    public NestedScrollView scrollView;
    public ProgressBar progressBar;
    public EndlessScrollListener scrollListener;
    public SwipeRefreshLayout swipeRefresh;

    public SQLiteDatabaseHandler dbHandler;
    /**
     * Key under which the page-1 JSON is cached per event id and user type. loadData reads it when
     * offline and onResponse overwrites it.
     */
    public String cacheKey = "RssFeedTopNewsData";
    /**
     * Page number sent as page_no by the next loadData call. It starts at 1, is reset to 1 on
     * refresh and is moved forward by the scroll listener.
     */
    public int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rss_feed_topnews_tab_layout, container, false);

        topImage = view.findViewById(R.id.img_topImage);
        titleText = view.findViewById(R.id.txt_title);
        tagText = view.findViewById(R.id.txt_tag);
        dateText = view.findViewById(R.id.txt_date);
        recyclerView = view.findViewById(R.id.recycler_rssData);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        topView = view.findViewById(R.id.linear_topView);
        scrollView = view.findViewById(R.id.nestedScrollView_topnews);
        // The RecyclerView does not scroll itself, so the outer NestedScrollView does; for that
        // reason the paging listener is attached to the scroll view further down.
        recyclerView.setNestedScrollingEnabled(false);

        items = new ArrayList<>();
        sessionManager = new SessionManager(getActivity());

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        AppHelper.configureRecyclerView(recyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        dbHandler = new SQLiteDatabaseHandler(getActivity());
        progressBar = view.findViewById(R.id.progressBar);

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the current screen id on GlobalData.fragmentStack, then sets the current
                // id to 96 and lets the activity show that screen.
                GlobalData.fragmentStack.push(GlobalData.currentFragment);
                GlobalData.currentFragment = 96;
                ((Master_MainActivity) getActivity()).showCurrentFragment();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network only the spinner is stopped and the list stays as it is. With
                // one, the list is emptied and page 1 is requested again.
                if (GlobalData.isNetworkAvailable(getActivity()) == true) {
                    items.clear();
                    page = 1;
                    reload(RssFeedTOPNewsTabLayout_Fragment.this);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // page is the value EndlessScrollListener passes in, and the next page is fetched
                // only while the server reports more. Example: totalPages 3 and page 2 set
                // this.page to 3 and call reload, while page 3 requests nothing.
                if (totalPages > page) {
                    progressBar.setVisibility(View.VISIBLE);
                    RssFeedTOPNewsTabLayout_Fragment.this.page = page + 1;
                    reload(RssFeedTOPNewsTabLayout_Fragment.this);
                }
            }
        };

        scrollView.setOnScrollChangeListener(scrollListener);

        loadData();
        return view;
    }

    public final void loadData() {
        if (GlobalData.isNetworkAvailable(getActivity()) == true) {
            // The request body carries event_id and page_no, and the reply comes back to
            // onResponse with request code 0.
            HashMap map = AppHelper.newHashMap("event_id", sessionManager.getEventId());
            map.put("page_no", String.valueOf(page));
            AppHelper.logParams(map, new StringBuilder().append("Gamification: "));

            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.rssFeedTopNews, map, 0, false, RssFeedTOPNewsTabLayout_Fragment.this);
        } else {
            // Offline: show the cached listing instead
            Cursor cursor = dbHandler.getListingData(sessionManager.getEventId(), sessionManager.getUserType(), cacheKey);
            // Only the first cached row is used. A parse failure is printed and leaves the screen
            // as it was.
            if (AppHelper.rowCount(cursor, new StringBuilder()) > 0) {
                if (cursor.moveToFirst()) {
                    try {
                        String listingData = cursor.getString(cursor.getColumnIndex("ListingData"));
                        JSONObject jsonObject = new JSONObject(listingData);
                        showTopNews(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }
    }

    @Override
    public void onResponse(VolleyRequestResponse volleyRequestResponse) {
        // Only request code 0 is handled, which is the code loadData sends.
        if (volleyRequestResponse.requestCode == 0) {
            try {
                JSONObject jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                // A reply whose success field is not "true" changes nothing on screen.
                if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                    swipeRefresh.setRefreshing(false);
                    // totalPages is refreshed on every successful page, so the scroll listener's
                    // limit follows the server.
                    totalPages = jsonObject.getInt("total_page");
                    // Page 1 replaces the cached listing (delete then insert when a row exists,
                    // insert otherwise) and rebuilds the whole view, while later pages only extend
                    // the list.
                    if (page == 1) {
                        if (dbHandler.isListingDataExists(sessionManager.getEventId(), sessionManager.getUserType(), cacheKey)) {
                            dbHandler.deleteListingData(sessionManager.getEventId(), cacheKey, sessionManager.getUserType());
                            dbHandler.insertListingData(sessionManager.getEventId(), sessionManager.getUserType(), jsonObject.toString(), cacheKey);
                        } else {
                            dbHandler.insertListingData(sessionManager.getEventId(), sessionManager.getUserType(), jsonObject.toString(), cacheKey);
                        }
                        showTopNews(jsonObject);
                    } else {
                        // For later pages the new stories are appended to the existing list, and
                        // the adapter is refreshed after this callback returns.
                        progressBar.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        newsList = gson.fromJson(jsonObject.toString(), RssFeedTopNewsClassList.class);

                        items.addAll(newsList.getData());
                        if (items != null)
                            new setListview().execute();
                    }
                }
            } catch (Exception e) {
                // On any JSON or parse error both loading indicators are stopped, so the screen
                // does not stay in a loading state.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds items from the given JSON, whether it came from the server or the cache. It makes
     * the first item the header card and sets a new adapter over the full list, header item
     * included.
     */
    public final void showTopNews(JSONObject jsonObject) {
        try {
            items = new ArrayList<>();
            Gson gson = new Gson();
            newsList = gson.fromJson(jsonObject.toString(), RssFeedTopNewsClassList.class);
            items.addAll(newsList.getData());
            // onPostExecute runs on the main thread after this method returns, so it sees the
            // adapter created below, or none when data is empty.
            new setListview().execute();

            // With no data, get(0) throws, and the catch below skips the header fields and the new
            // adapter.
            final RssFeedTopNewsClassList.RssFeedTopNewsClass dataClass = (RssFeedTopNewsClassList.RssFeedTopNewsClass) items.get(0);
            // The header story's id is stored as the top news filter, which
            // RssFeed_Detail_TopNewsListingFragment reads when it requests its listing.
            sessionManager.setTopNewsFilter(dataClass.getNewsId());

            titleText.setText(dataClass.getTitle());
            tagText.setText(dataClass.getTag());
            dateText.setText(dataClass.getDate());
            Glide.with(getActivity())
                    .load(dataClass.getImage())
                    .into(topImage);

            adapter = new RssFeedTopNewDataAdapter(items, getContext());
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Asynchronously set data to recycler-view
    private class setListview extends AsyncTask<Void, Void, Void> {
        /**
         * doInBackground does no work. The task only serves to run onPostExecute on the main
         * thread after the current callback has finished.
         */
        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter stays null until showTopNews has got as far as creating one.
            if (adapter != null)
                adapter.updateList(items);
        }
    }

    /**
     * Static entry point used by the refresh and scroll listeners. It runs loadData on the given
     * fragment, which then reads that fragment's page field.
     */
    public static void reload(RssFeedTOPNewsTabLayout_Fragment fragment) {
        fragment.loadData();
    }
}
