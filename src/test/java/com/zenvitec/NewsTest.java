/*
 * Drives the news screens of event 1 against the local server. These are the news home with its
 * two tab fragments in a view pager; the top news tab's headline, paged list, pull to refresh and
 * SQLite cache; the listing opened from the headline; the web view tab with its tel and mailto
 * handling; and the detail screen with like and comment with an image. Helpers reach the pager
 * pages by tag, fire the swipe listener through reflection, call the scroll listener directly and
 * answer the image chooser with a prepared result. openDetail is the shared path from launch to a
 * detail screen whose first reply has arrived, and the tests then check the server's request log
 * and data.
 */
package com.zenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvitec.Fragment.RssFeedDetail_Fragment;
import com.zenvitec.Fragment.RssFeedMyNewsTabLayout_Fragment;
import com.zenvitec.Fragment.RssFeedTOPNewsTabLayout_Fragment;
import com.zenvitec.Fragment.RssFeed_Detail_TopNewsListingFragment;
import com.zenvitec.Fragment.RssFeed_Fragment;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.SQLiteDatabaseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import me.crosswall.photo.pick.PickConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News home, top news tab, my news tab, top news listing, news detail. */
public class NewsTest extends AppTestBase {

    private static Fragment tab(Master_MainActivity main, int i) {
        RssFeed_Fragment home = (RssFeed_Fragment) screen(main);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 is top news and 1 is my news; the lookup gives null until the pager has made
        // that page.
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.rssFeed_view_pager + ":" + i);
    }

    private static RssFeedTOPNewsTabLayout_Fragment topTab(Master_MainActivity main) {
        RssFeedTOPNewsTabLayout_Fragment top = (RssFeedTOPNewsTabLayout_Fragment) tab(main, 0);
        // Ten rows is the first page of the top news list; waiting for them means the first reply
        // has been handled.
        waitFor(() -> top.recyclerView.getChildCount() == 10);
        return top;
    }

    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read and called as a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void scrollToEnd(RssFeedTOPNewsTabLayout_Fragment top) {
        // A very large scroll position puts the view past its end, the trigger for asking the next
        // page.
        top.scrollListener.onScrollChange(top.scrollView, 0, 100000, 0, 0);
    }

    private static File png(File png) throws Exception {
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 4x4 PNG, so the app gets a decodable file as the picked or taken
            // picture.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Picks the chooser's item (0 gallery, 1 camera) and hands result back to the app; answers the request code it started. */
    private static int choose(RssFeedDetail_Fragment detail, int item, Intent result) {
        detail.commentUploadImage.performClick();
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> chooser.getRecyclerView().getChildCount() == 2);
        chooser.getRecyclerView().getChildAt(item).performClick();
        Master_MainActivity main = (Master_MainActivity) detail.getActivity();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        return started.requestCode;
    }

    private String pref(String key) {
        // The null default tells a missing key apart from a stored empty string.
        return app.getSharedPreferences(com.zenvitec.Util.SessionManager.PREF_NAME, 0).getString(key, null);
    }

    private RssFeedDetail_Fragment openDetail(int row) throws Exception {
        eventChosen("1");
        Master_MainActivity main = launch();
        // A row click opens the detail screen, code 95, for that row's news.
        topTab(main).recyclerView.getChildAt(row).performClick();
        assertEquals(95, GlobalData.currentFragment);
        RssFeedDetail_Fragment detail = (RssFeedDetail_Fragment) screen(main);
        // The detail fields fill in from a reply, so a non-empty title means it has arrived.
        waitFor(() -> detail.titleText.length() > 0);
        return detail;
    }

    @Test
    public void newsHomeShowsTwoTabsAndCachesEventDataPerEvent() throws Exception {
        eventChosen("1");
        Master_MainActivity main = launch();
        RssFeed_Fragment home = (RssFeed_Fragment) screen(main);
        assertEquals(2, home.tabLayout.getTabCount());
        assertEquals("Top News", home.tabLayout.getTabAt(0).getText().toString());
        assertEquals("My News", home.tabLayout.getTabAt(1).getText().toString());
        assertTrue(tab(main, 1) instanceof RssFeedMyNewsTabLayout_Fragment);
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(app);
        // Event data is cached in the same table as the events reply, keyed here by the event id
        // "1".
        waitFor(() -> db.hasHomeEventData("1"));
        assertEquals("1", server.lastRequest("api/event_data").get("event_id"));
        Cursor cached = db.getHomeEventData("1");
        assertTrue(cached.moveToFirst());
        // Read by the column name home_EventDatas rather than by position.
        JSONObject data = new JSONObject(cached.getString(cached.getColumnIndex("home_EventDatas")));
        assertEquals("1", data.getJSONArray("events").getJSONObject(0).getString("event_id"));
        assertEquals(app.getResources().getColor(R.color.concodia_color), home.tabLayout.getTabTextColors().getDefaultColor());
    }

    @Test
    public void topNewsTabShowsHeadlineAndFirstPageAndCachesIt() throws Exception {
        eventChosen("1");
        RssFeedTOPNewsTabLayout_Fragment top = topTab(launch());
        // The first list request asks page_no 1.
        assertEquals("1", server.lastRequest("api/news/top").get("page_no"));
        assertEquals("Opening keynote announced", top.titleText.getText().toString());
        assertEquals("Keynote", top.tagText.getText().toString());
        assertEquals("2026-12-01", top.dateText.getText().toString());
        View row = top.recyclerView.getChildAt(4);
        assertEquals("New exhibitors join the expo", ((android.widget.TextView) row.findViewById(R.id.txt_title)).getText().toString());
        // The headline's news id n1 is saved as top_news_filter and later sent as the listing's
        // filter.
        assertEquals("n1", pref("top_news_filter"));
        Cursor cached = new SQLiteDatabaseHandler(app).getListingData("1", "", "RssFeedTopNewsData");
        assertTrue(cached.moveToFirst());
        // Keyed by event id, an empty second key and the table name; only the page 1 reply is
        // stored.
        assertEquals(1, new JSONObject(cached.getString(0)).getInt("page_no"));
    }

    @Test
    public void topNewsPagesWhileBelowTotalPageCachesOnlyPageOneAndRefreshRestarts() throws Exception {
        eventChosen("1");
        RssFeedTOPNewsTabLayout_Fragment top = topTab(launch());
        scrollToEnd(top);
        // Page 2 adds two rows, 10 + 2 = 12, and is the last page.
        waitFor(() -> top.items.size() == 12);
        assertEquals("2", server.lastRequest("api/news/top").get("page_no"));
        Cursor cached = new SQLiteDatabaseHandler(app).getListingData("1", "", "RssFeedTopNewsData");
        assertTrue(cached.moveToFirst());
        // Still page 1 in the cache: later pages are shown but never cached.
        assertEquals(1, new JSONObject(cached.getString(0)).getInt("page_no"));
        // Page 2 of 2: no further page is asked for.
        server.reset();
        scrollToEnd(top);
        settle();
        assertNull(server.lastRequest("api/news/top"));

        // The pull asks page 1 again, replaces the list back to ten rows and sets page back to 1.
        pull(top.swipeRefresh);
        waitForRequest("api/news/top");
        assertEquals("1", server.lastRequest("api/news/top").get("page_no"));
        waitFor(() -> top.items.size() == 10);
        assertEquals(1, top.page);
    }

    @Test
    public void topNewsWithNoRowsShowsAnEmptyList() throws Exception {
        eventChosen("1");
        server.data().put("news", new JSONArray());
        // Cast straight from tab, since topTab would wait for ten rows that never come.
        RssFeedTOPNewsTabLayout_Fragment top = (RssFeedTOPNewsTabLayout_Fragment) tab(launch(), 0);
        waitForRequest("api/news/top");
        assertEquals(0, top.recyclerView.getChildCount());
    }

    @Test
    public void offlineStartShowsCachedEventDataAndFirstPageAndListingToastsNoInternet() throws Exception {
        eventChosen("1");
        topTab(launch());
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(app);
        waitFor(() -> db.hasHomeEventData("1"));
        // A copy of event 1's row with a changed photo_filter_image, made by round-tripping
        // through a string so the server row stays as it was; the value then proves what an
        // offline start read from the cache.
        JSONObject event = new JSONObject(seed("events", "event_id", "1").toString()).put("photo_filter_image", "cached.png");
        db.updateHomeEventData("1",
                new JSONObject().put("note_status", "0").put("events", new JSONArray().put(event)).toString());
        server.reset();
        offline();
        Master_MainActivity main = launch();
        RssFeedTOPNewsTabLayout_Fragment top = topTab(main);
        // The headline still shows, from the cached first page, without any news or event data
        // request.
        assertEquals("Opening keynote announced", top.titleText.getText().toString());
        assertEquals("cached.png", pref("photo_filter_image"));
        assertNull(server.lastRequest("api/news/top"));
        assertNull(server.lastRequest("api/event_data"));

        // Offline, the listing screen still opens but asks nothing and shows the no-internet
        // toast.
        top.topView.performClick();
        assertTrue(screen(main) instanceof RssFeed_Detail_TopNewsListingFragment);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("api/news/listing"));
    }

    @Test
    public void headlineOpensListingOfItsTagWithBackArrow() throws Exception {
        eventChosen("1");
        Master_MainActivity main = launch();
        topTab(main).topView.performClick();
        // 96 is the listing's code, and it shows the back arrow.
        assertEquals(96, GlobalData.currentFragment);
        RssFeed_Detail_TopNewsListingFragment listing = (RssFeed_Detail_TopNewsListingFragment) screen(main);
        assertEquals(View.VISIBLE, main.backArrow.getVisibility());
        waitForRequest("api/news/listing");
        assertEquals("n1", server.lastRequest("api/news/listing").get("filter"));
        waitFor(() -> listing.recyclerView.getChildCount() == 4);
        View last = listing.recyclerView.getChildAt(3);
        assertEquals("Closing keynote topic revealed", ((android.widget.TextView) last.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void myNewsTabLoadsAboutPageAndHandsTelAndMailtoOut() throws Exception {
        eventChosen("1");
        Master_MainActivity main = launch();
        WebView web = ((RssFeedMyNewsTabLayout_Fragment) tab(main, 1)).webView;
        // The my news tab loads one fixed about page on start.
        assertEquals("https://www.eventhost.example/about/", shadowOf(web).getLastLoadedUrl());
        // shouldOverrideUrlLoading answers true for tel:, so the web view does not load it, and
        // starts a dial intent with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:123"));
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        // mailto: becomes a send intent with the address in EXTRA_EMAIL and the subject taken from
        // the query.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@b.example?subject=Hello");
        Intent mail = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("a@b.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void myNewsTabReloadsAboutPageWhenTheAppReturns() throws Exception {
        eventChosen("1");
        ActivityController<Master_MainActivity> controller = launchController();
        WebView web = ((RssFeedMyNewsTabLayout_Fragment) tab(controller.get(), 1)).webView;
        // Stopping the screen loads about:blank, and restarting loads the about page again.
        controller.pause().stop();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        controller.restart().resume();
        assertEquals("https://www.eventhost.example/about/", shadowOf(web).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void newsRowOpensDetailAndPullReloadsIt() throws Exception {
        RssFeedDetail_Fragment detail = openDetail(2);
        // Row index 2 is the third row, news n3.
        assertEquals("n3", server.lastRequest("api/news/detail").get("news_id"));
        assertEquals("Hands-on mobile design workshop", detail.titleText.getText().toString());
        assertEquals("Event Desk", detail.tagText.getText().toString());
        assertEquals("2026-12-03", detail.dateText.getText().toString());
        assertEquals("Hands-on mobile design workshop.", detail.descText.getText().toString());
        // The detail body goes through loadDataWithBaseURL, and JavaScript stays off for it.
        assertTrue(shadowOf(detail.webView).getLastLoadDataWithBaseURL().data.contains("<p>Hands-on mobile design workshop. More"));
        assertFalse(detail.webView.getSettings().getJavaScriptEnabled());

        // The server row is changed directly, so only the pull's new reply can bring the new
        // title.
        seed("news", "id", "n3").put("title", "Workshop moved");
        pull(detail.swipeRefresh);
        waitFor(() -> detail.titleText.getText().toString().equals("Workshop moved"));
    }

    @Test
    public void likeAsksLoginWhenLoggedOutAndTogglesOnServerWhenLoggedIn() throws Exception {
        RssFeedDetail_Fragment detail = openDetail(0);
        detail.likeImage.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login required", dialog.getTitleView().getText().toString());
        // Logged out, the click shows the dialog instead of sending, so the log is checked after
        // settling.
        settle();
        assertNull(server.lastRequest("api/news/like"));

        loggedInAs("u1");
        RssFeedDetail_Fragment mine = openDetail(0);
        mine.likeImage.performClick();
        waitForRequest("api/news/like");
        // The first click adds one likes row for u1 and n1 and switches the icon to like_new.
        assertEquals("n1", seed("likes", "user_id", "u1").getString("news_id"));
        assertEquals(R.drawable.like_new, shadowOf(mine.likeImage.getDrawable()).getCreatedFromResId());
        mine.likeImage.performClick();
        // The second click sends like=0, and the server's likes array still has one entry.
        waitFor(() -> "0".equals(server.lastRequest("api/news/like").get("like")));
        assertEquals(1, server.data().getJSONArray("likes").length());
    }

    @Test
    public void commentNeedsTextAndUploadsPickedImageAfterIt() throws Exception {
        loggedInAs("u1");
        RssFeedDetail_Fragment detail = openDetail(0);
        // commentImage opens the comment box; commentButton with empty text only toasts.
        detail.commentImage.performClick();
        assertEquals(View.VISIBLE, detail.commentBox.getVisibility());
        detail.commentButton.performClick();
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.lastRequest("api/news/comment"));

        File png = png(File.createTempFile("pick", ".png"));
        // Gallery item 0 starts the picker with PickConfig's request code, the result carries the
        // file's URI, and one preview shows.
        assertEquals(PickConfig.PICK_REQUEST_CODE, choose(detail, 0, new Intent().setData(Uri.fromFile(png))));
        assertEquals(View.VISIBLE, RssFeedDetail_Fragment.imageLoadLayout.getVisibility());
        assertEquals(1, RssFeedDetail_Fragment.recyclerView.getAdapter().getItemCount());

        detail.commentEdit.setText("See you there");
        // The comment is sent first, then comment_image, which carries the new comment's id and
        // the file's name.
        detail.commentButton.performClick();
        waitForRequest("api/news/comment_image");
        JSONObject comment = seed("comments", "comment", "See you there");
        assertEquals("u1", comment.getString("user_id"));
        assertEquals(comment.getString("comment_id"), server.lastRequest("api/news/comment_image").get("comment_id"));
        assertEquals(png.getName(), server.lastRequest("api/news/comment_image").get("image"));
        assertEquals(png.getName(), comment.getJSONArray("images").getJSONObject(0).getString("image"));
        // The preview layout hides once the upload has finished.
        waitFor(() -> RssFeedDetail_Fragment.imageLoadLayout.getVisibility() == View.GONE);
    }

    @Test
    public void nextCommentSendsOnlyItsOwnCameraPicture() throws Exception {
        loggedInAs("u1");
        RssFeedDetail_Fragment detail = openDetail(0);
        detail.commentImage.performClick();
        for (String text : new String[]{"First", "Second"}) {
            // Camera item 1 takes its path from imagePath, so the picture is written there after
            // the chooser returns and before sending.
            choose(detail, 1, new Intent());
            png(new File(detail.imagePath));
            detail.commentEdit.setText(text);
            detail.commentButton.performClick();
            waitFor(() -> RssFeedDetail_Fragment.imageLoadLayout.getVisibility() == View.GONE);
            settle();
        }
        // The second comment holds only one image, so the first picture was not sent again with
        // it.
        assertEquals(1, seed("comments", "comment", "Second").getJSONArray("images").length());
    }
}
