/*
 * Lists the news stories that match the top news filter saved by the top news tab, loading them
 * page by page as the outer scroll view scrolls. onCreateView builds an adapter over an empty
 * list, then requests page 1 with request code 1. The scroll listener requests later pages through
 * requestListing. Each successful code-1 reply appends its stories to items, stores total_page and
 * refreshes the adapter after the callback returns.
 */
package com.zenvitec.Fragment;

import app.common.util.helper.AppHelper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zenvitec.Adapter.RssFeedMyNewsDataAdapter;
import com.zenvitec.Bean.RssFeedTopNewsClassList;
import com.zenvitec.Master_MainActivity;
import com.zenvitec.R;
import com.zenvitec.Util.EndlessScrollListener;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.MyUrls;
import com.zenvitec.Util.Param;
import com.zenvitec.Util.SessionManager;
import com.zenvitec.Util.ToastC;
import com.zenvitec.Util.WrapContentLinearLayoutManager;
import com.zenvitec.Volly.VolleyInterface;
import com.zenvitec.Volly.VolleyRequest;
import com.zenvitec.Volly.VolleyRequestResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RssFeed_Detail_TopNewsListingFragment extends Fragment implements VolleyInterface {

    public Button newTopicsButton;
    public RecyclerView recyclerView;
    public SessionManager sessionManager;
    /**
     * Page sent with the next listing request. It is set to 1 on creation and advanced by the
     * scroll listener.
     */
    public int page = 1;
    public ArrayList<Object> items;
    public RssFeedTopNewsClassList newsList;
    public RssFeedMyNewsDataAdapter adapter;
    public NestedScrollView scrollView;
    public EndlessScrollListener scrollListener;
    public WrapContentLinearLayoutManager layoutManager;
    public ProgressBar progressBar;
    /**
     * Zero until the first successful reply, so the scroll listener requests nothing before that.
     */
    public int totalPages;

    public ArrayList<String> tags;
    public ArrayList<String> ids;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rss_feed__detail__top_news_listing, container, false);
        ((Master_MainActivity) getActivity()).setTitle("");
        ((Master_MainActivity) getActivity()).setBackArrowVisible(true);

        newTopicsButton = view.findViewById(R.id.btn_newTopics);
        progressBar = view.findViewById(R.id.progressBar);

        sessionManager = new SessionManager(getActivity());
        items = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_rssData);
        scrollView = view.findViewById(R.id.nestedScrollView);

        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        // The adapter starts on this empty list, but items is replaced a few lines below. New data
        // therefore reaches the adapter through updateList rather than through a shared list.
        adapter = new RssFeedMyNewsDataAdapter(items, getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        AppHelper.configureRecyclerView(recyclerView);
        // The RecyclerView does not scroll itself. Scrolling comes from the NestedScrollView,
        // which carries the paging listener.
        recyclerView.setNestedScrollingEnabled(false);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Example: with totalPages 4, a callback with page 3 sets this.page to 4 and
                // requests it, while page 4 requests nothing.
                if (totalPages > page) {
                    RssFeed_Detail_TopNewsListingFragment.this.page = page + 1;
                    requestListing(RssFeed_Detail_TopNewsListingFragment.this);
                }
            }
        };

        scrollView.setOnScrollChangeListener(scrollListener);

        page = 1;
        items = new ArrayList<>();
        // When offline only a toast is shown and no request is sent. totalPages then stays 0, so
        // scrolling requests nothing either.
        if (GlobalData.isNetworkAvailable(getActivity()) == true) {
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.rssFeedTopNewsListing, Param.getTopNewsListingParams(sessionManager.getEventId(), sessionManager.getTopNewsFilter(), page),
                    1, false, RssFeed_Detail_TopNewsListingFragment.this);
        } else {
            ToastC.show(getActivity(), getString(R.string.noInernet));

        }

        return view;
    }

    /**
     * Requests the fragment's current page with the same parameters as the first request, again
     * under request code 1. The request is sent only when AppHelper.showProgressAndCheckNetwork
     * returns true, and a toast is shown otherwise.
     */
    public static void requestListing(RssFeed_Detail_TopNewsListingFragment fragment) {
        if (AppHelper.showProgressAndCheckNetwork(fragment.progressBar, View.VISIBLE, fragment) == true) {
            new VolleyRequest(fragment.getActivity(), VolleyRequest.Method.POST, MyUrls.rssFeedTopNewsListing, Param.getTopNewsListingParams(fragment.sessionManager.getEventId(), fragment.sessionManager.getTopNewsFilter(), fragment.page),
                    1, false, fragment);
        } else {
            ToastC.show(fragment.getActivity(), fragment.getString(R.string.noInernet));
        }
    }

    @Override
    public void onResponse(VolleyRequestResponse volleyRequestResponse) {
        if (volleyRequestResponse.requestCode == 0) {
            try {

                JSONObject object = new JSONObject(volleyRequestResponse.responseBody);
                if (object.getString("success").equalsIgnoreCase("true")) {

                    tags = new ArrayList<>();
                    ids = new ArrayList<>();
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject innerObj = array.getJSONObject(i);
                        ids.add(innerObj.getString("id"));
                        tags.add(innerObj.getString("tag"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (volleyRequestResponse.requestCode == 1) {
            // Request code 1 is the listing reply. Stories are appended, not replaced, so pages
            // pile up in the order their replies arrive.
            try {
                JSONObject jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                    progressBar.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    newsList = gson.fromJson(jsonObject.toString(), RssFeedTopNewsClassList.class);
                    items.addAll(newsList.getData());
                    // total_page is read after the stories are added. If it is missing, getInt
                    // throws and the adapter is not refreshed, though the stories are already in
                    // items.
                    totalPages = jsonObject.getInt("total_page");

                    // The list is shown only when at least one story has been collected across all
                    // pages so far.
                    if (items.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        newTopicsButton.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        newTopicsButton.setVisibility(View.GONE);
                    }
                    new setListview().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Asynchronously set data to recycler-view
    private class setListview extends AsyncTask<Void, Void, Void> {
        /**
         * No background work is done. onPostExecute then passes items to the adapter on the main
         * thread once the reply callback has returned.
         */
        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // adapter is set in onCreateView before any request is sent, so it is not null here.
            adapter.updateList(items);
        }
    }
}
