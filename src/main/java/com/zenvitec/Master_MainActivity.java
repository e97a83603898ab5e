/*
 * Runs the app's main screen: it sets up a toolbar with profile, login and notification widgets,
 * chooses a start screen from the session's event type, and loads event data from the network or
 * from the SQLite cache when offline. Navigation rests on shared static state:
 * GlobalData.currentFragment holds an integer screen code and GlobalData.fragmentStack holds
 * earlier codes. Callers push the current code, set a new one and call showCurrentFragment;
 * handleBackNavigation pops that stack and the fragment back stack together. Network replies
 * arrive in onResponse keyed by request code. Event JSON goes through processEvents, which stores
 * each event in the session and may start a Timer that calls refreshNotes every 40 seconds.
 */
package com.zenvitec;

import app.common.util.helper.AppHelper;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvitec.Activity.LoginActivity;
import com.zenvitec.Activity.Splash_Activity;
import com.zenvitec.Fragment.Agenda_Fragment;
import com.zenvitec.Fragment.RequestMeetingModule.RequestMettingFragment;
import com.zenvitec.Fragment.RssFeedDetail_Fragment;
import com.zenvitec.Fragment.RssFeed_Detail_TopNewsListingFragment;
import com.zenvitec.Fragment.RssFeed_Fragment;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.MyUrls;
import com.zenvitec.Util.Param;
import com.zenvitec.Util.SQLiteDatabaseHandler;
import com.zenvitec.Util.SessionManager;
import com.zenvitec.Util.ToastC;
import com.zenvitec.Volly.VolleyInterface;
import com.zenvitec.Volly.VolleyRequest;
import com.zenvitec.Volly.VolleyRequestResponse;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.linkedin.platform.LISessionManager;

import de.hdodenhof.circleimageview.CircleImageView;
import me.crosswall.photo.pick.PickConfig;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Master_MainActivity extends AppCompatActivity implements VolleyInterface {
    /**
     * Static, so any access through the class sees the views found by the most recent onCreate;
     * they stay null until that first onCreate runs.
     */
    public static TextView usernameText, loginText, notificationBadge;
    public static Toolbar toolbar;
    public static RelativeLayout notificationLayout;
    public static FrameLayout notificationFrame;
    public static CircleImageView profileImage;
    public static ImageView noteIcon, cartIcon, notificationIcon;
    public static ProgressBar progressBar;
    /**
     * Compared with "0" and "1" when the request-meeting menu item is chosen; with its empty start
     * value neither branch matches.
     */
    public String meetingStatus = "";
    public FragmentTransaction fragmentTransaction;
    public SessionManager sessionManager;
    /**
     * Created in onCreate and replaced in processEvents each time a bell-enabled event is handled,
     * because a cancelled java.util.Timer cannot take new tasks.
     */
    public Timer refreshTimer;
    public SQLiteDatabaseHandler databaseHandler;
    public String displayName, profileImageUrl, userId, userName;
    /**
     * Holds the cached home-event row only while onCreate reads it offline; it is closed straight
     * after.
     */
    public Cursor cursor;
    public ImageView backArrow;
    public String loginType;
    public String selectedMenu = "";

    /**
     * Opens the detail screen with the given arguments only while currentFragment is 95; for any
     * other code the transaction is begun but never committed, so nothing changes. It leaves
     * currentFragment and GlobalData.fragmentStack as they are.
     */
    public void openRssFeedDetail(Bundle bundle) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (GlobalData.currentFragment == 95) {
            Fragment detailFragment;
            detailFragment = new RssFeedDetail_Fragment();
            detailFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.Container, detailFragment);
            // The back stack entry lets handleBackNavigation's popBackStack return to the screen
            // that was showing before.
            fragmentTransaction.addToBackStack("RssFeedDetail Fragment");
            fragmentTransaction.commit();
        }
    }

    public void setSelectedMenu(String menu) {
        selectedMenu = menu;
    }

    /**
     * getSupportActionBar is non-null only after onCreate has called setSupportActionBar.
     */
    public void showHomeIcon(boolean status) {
        getSupportActionBar().setDisplayShowHomeEnabled(status);
    }

    /** Leaves the current screen as the back button would. */
    public void removeFragment() {
        handleBackNavigation();
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so the other toolbar views do not shift
     * when it is hidden.
     */
    public void setBackArrowVisible(boolean status) {
        if (status) {
            backArrow.setVisibility(View.VISIBLE);
        } else {
            backArrow.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Posts user id, user name and event id with request code 2, and only when a network is
     * available; otherwise it does nothing. onResponse has no branch for code 2, so the reply
     * changes nothing in this class. Besides direct calls, Refresh calls it from the Timer's
     * background thread.
     */
    public void refreshNotes() {
        if (GlobalData.isNetworkAvailable(getApplicationContext()))
            new VolleyRequest(this, VolleyRequest.Method.POST, MyUrls.refreshUrl, Param.refreshParams(sessionManager.getUserId(), sessionManager.getUserName(), sessionManager.getEventId()), 2, false, this);
    }

    /**
     * The event type picks the root screen: type "0" treats code 1 as root, and every other type
     * treats 26 as root. On the root, back asks whether to exit. Elsewhere the previous code is
     * popped and becomes current, and one fragment transaction is popped to match. If the stack is
     * already empty, the root code is pushed and the screen for the unchanged currentFragment is
     * rebuilt. For example, with code 96 showing and an empty stack, 96 is rebuilt over a stack of
     * [1], so the next back press returns to 1.
     */
    public void handleBackNavigation() {
        if (sessionManager.getEventType().equalsIgnoreCase("0")) {
            if (GlobalData.currentFragment == 1) {
                MaterialDialog alert = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.exitfromAppTitle))
                        .items(new CharSequence[]{getResources().getString(R.string.exit_message)})
                        .positiveColor(getResources().getColor(R.color.colorAccent))
                        .positiveText(getResources().getString(R.string.exit))
                        .negativeText(getResources().getString(R.string.cancelText))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The stack is static and outlives this activity, so without
                                // clearing it a later onCreate would start on top of the codes
                                // left from this run.
                                GlobalData.fragmentStack.clear();
                                // Stops Refresh from posting further requests once the app is
                                // leaving.
                                if (refreshTimer != null)
                                    refreshTimer.cancel();
                                if (sessionManager.isLoggedIn()) {
                                    // logout starts Splash_Activity and finishes itself; the
                                    // finish() that follows still covers guests, for whom logout
                                    // is skipped.
                                    logout();
                                }
                                finish();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).cancelable(false)
                        .build();
                // A dialog shown on a finishing activity has no valid window and fails, hence the
                // check.
                if (!isFinishing())
                    alert.show();
            } else {
                if (GlobalData.fragmentStack.size() > 0) {
                    GlobalData.currentFragment = GlobalData.fragmentStack.pop();
                    // For type "0" the back arrow stays visible only when returning to code 84 or
                    // 96.
                    if (GlobalData.currentFragment == 84 || GlobalData.currentFragment == 96)
                        setBackArrowVisible(true);
                    else
                        setBackArrowVisible(false);
                    // This keeps the container in step with the codes only while every push was
                    // paired with a committed addToBackStack transaction.
                    getSupportFragmentManager().popBackStack();
                    toolbar.setTitle("");
                } else if (GlobalData.fragmentStack.size() == 0) {
                    // The root code goes onto the stack without changing currentFragment, so
                    // showCurrentFragment rebuilds the screen that is current now.
                    GlobalData.fragmentStack.push(1);
                    showCurrentFragment();
                }
            }
        } else {
            // Events of any type other than "0" use code 26 as their root screen.
            if (GlobalData.currentFragment == 26) {
                MaterialDialog alert = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.exitfromAppTitle))
                        .items(new CharSequence[]{getResources().getString(R.string.exit_message)})
                        .positiveColor(getResources().getColor(R.color.colorAccent))
                        .positiveText(getResources().getString(R.string.exit))
                        .negativeText(getResources().getString(R.string.cancelText))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                GlobalData.fragmentStack.clear();
                                if (refreshTimer != null)
                                    refreshTimer.cancel();
                                if (sessionManager.isLoggedIn()) {
                                    logout();
                                }
                                finish();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).cancelable(false)
                        .build();
                if (!isFinishing())
                    alert.show();
            } else {
                if (GlobalData.fragmentStack.size() > 0) {
                    GlobalData.currentFragment = GlobalData.fragmentStack.pop();
                    // For these event types the arrow stays visible only for codes 84 and 93.
                    if (GlobalData.currentFragment == 84 || GlobalData.currentFragment == 93)
                        setBackArrowVisible(true);
                    else
                        setBackArrowVisible(false);
                    getSupportFragmentManager().popBackStack();
                    toolbar.setTitle("");
                } else if (GlobalData.fragmentStack.size() == 0) {
                    // Same recovery as for type "0", with 26 as the root code.
                    GlobalData.fragmentStack.push(26);
                    showCurrentFragment();
                }
            }
        }
    }

    /**
     * Only codes 1, 26, 75 and 96 build a screen. Any other code, such as 12, 43 or 56, changes
     * currentFragment but leaves the container as it was.
     */
    public void showCurrentFragment() {
        // Each building case commits with addToBackStack so that one popBackStack in
        // handleBackNavigation undoes exactly one screen; for codes without a case the transaction
        // is never committed and no back stack entry is added.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (GlobalData.currentFragment) {
            case 1:
                RssFeed_Fragment homeFragment = new RssFeed_Fragment();
                fragmentTransaction.replace(R.id.Container, homeFragment);
                fragmentTransaction.addToBackStack("Home Fragment");
                fragmentTransaction.commit();

                break;

            case 96:


                RssFeed_Detail_TopNewsListingFragment rssFeed_detail_topNewsListingFragment = new RssFeed_Detail_TopNewsListingFragment();
                fragmentTransaction.replace(R.id.Container, rssFeed_detail_topNewsListingFragment);
                fragmentTransaction.addToBackStack("RssFeed_Detail_TopNewsListingFragment");
                fragmentTransaction.commit();

                break;

            case 26:
                fragmentTransaction.replace(R.id.Container, new Agenda_Fragment());
                fragmentTransaction.addToBackStack("Agenda Fragment");
                fragmentTransaction.commit();
                break;

            case 75:
                fragmentTransaction.replace(R.id.Container, new RequestMettingFragment());
                fragmentTransaction.addToBackStack("RequestMetting Fragment");
                fragmentTransaction.commit();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // If a screen hid the action bar, back shows it again before navigating.
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }
        handleBackNavigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master__main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");
        refreshTimer = new Timer();
        // The Facebook SDK is initialised before AppEventsLogger.activateApp, which relies on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        new CallbackManagerImpl();

        sessionManager = new SessionManager(getApplicationContext());
        databaseHandler = new SQLiteDatabaseHandler(getApplicationContext());

        // notificationLayout is looked up in the activity layout, and every other widget in the
        // toolbar.
        notificationLayout = findViewById(R.id.notification_layout);
        usernameText = toolbar.findViewById(R.id.username);
        backArrow = toolbar.findViewById(R.id.img_backArrow);
        profileImage = toolbar.findViewById(R.id.user_profile_image);
        progressBar = toolbar.findViewById(R.id.progressBar1);
        loginText = toolbar.findViewById(R.id.Login);
        notificationBadge = toolbar.findViewById(R.id.txt_noti_badge);
        notificationFrame = toolbar.findViewById(R.id.frme_noti);
        noteIcon = toolbar.findViewById(R.id.edt_note);
        cartIcon = toolbar.findViewById(R.id.img_cart);
        notificationIcon = toolbar.findViewById(R.id.img_noti);

        // Copied once from the session; later session changes do not update these fields while
        // this instance lives.
        userId = sessionManager.getUserId();
        userName = sessionManager.getUserName();
        displayName = sessionManager.getDisplayName();
        profileImageUrl = sessionManager.getProfileImageUrl();
        loginType = sessionManager.getLoginType();


        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This instance finishes, so coming back after login goes through a fresh
                // activity.
                startActivity(new Intent(Master_MainActivity.this, LoginActivity.class));
                finish();
            }
        });
        // Only a logged-in user gets the profile, note and notification widgets, the survey fetch
        // and the profile and cart click handlers; for a guest those views keep their layout
        // visibility.
        if (sessionManager.isLoggedIn()) {
            loginText.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            usernameText.setVisibility(View.VISIBLE);
            noteIcon.setVisibility(View.VISIBLE);
            notificationIcon.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            notificationBadge.setVisibility(View.VISIBLE);

            // Only users with role "6" fetch survey data; the reply is stored by onResponse under
            // request code 6.
            if (sessionManager.getRoleId().equalsIgnoreCase("6")) {
                if (GlobalData.isNetworkAvailable(this)) {
                    new VolleyRequest(this, VolleyRequest.Method.POST, MyUrls.surveyUrl, Param.surveyParams(sessionManager.getEventId(), sessionManager.getUserId()), 6, false, this);
                }
            }


            // The progress bar runs until either callback hides it. If the load fails, a second
            // centerCrop load is started with the profile drawable as its error image. Returning
            // false from both callbacks lets Glide go on with its default handling of the target.
            Glide.with(getApplicationContext()).load(profileImageUrl).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(profileImageUrl).centerCrop().dontAnimate().error(R.drawable.profile).into(profileImage);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(profileImage);


            usernameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Push first, then switch: handleBackNavigation relies on the previous code
                    // being on the stack when it pops.
                    GlobalData.fragmentStack.push(GlobalData.currentFragment);
                    GlobalData.currentFragment = 12;
                    showCurrentFragment();
                }
            });
            usernameText.setText(displayName);
            cartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalData.fragmentStack.push(GlobalData.currentFragment);
                    GlobalData.currentFragment = 43;
                    showCurrentFragment();
                }
            });

        }
        // Event type "0" starts on code 1, and every other type starts on 26. The code held before
        // is pushed under the root; since back on the root opens the exit dialog, that entry is
        // not popped from the root.
        if (sessionManager.getEventType().equalsIgnoreCase("0")) {
            GlobalData.fragmentStack.push(GlobalData.currentFragment);
            GlobalData.currentFragment = 1;
            showCurrentFragment();
        } else {
            GlobalData.fragmentStack.push(GlobalData.currentFragment);
            GlobalData.currentFragment = 26;
            showCurrentFragment();
        }

        /*               Fetch Intial Event Data            */

        if (GlobalData.isNetworkAvailable(this)) {
            if (sessionManager.getEventType().equalsIgnoreCase("0")) {
                // Type "0" requests demo events with request code 0, and other types request
                // events with code 1; onResponse handles both replies the same way.
                new VolleyRequest(this, VolleyRequest.Method.POST, MyUrls.demoEventsUrl, Param.demoEventParams(userName, userId, "demo", loginType, sessionManager.getEventId()), 0, true, this);
            } else {
                new VolleyRequest(this, VolleyRequest.Method.POST, MyUrls.eventsUrl, Param.eventParams(userName, userId, loginType, sessionManager.getEventId()), 1, true, this);
            }
        } else {
            // When offline, the JSON cached by onResponse for this user id is replayed through
            // processEvents. If no row exists, no event data is applied, and a parse error is
            // printed and skipped.
            cursor = databaseHandler.getHomeEventData(sessionManager.getUserId());
            if (cursor.moveToFirst()) {
                try {
                    JSONObject jsonData = new JSONObject(cursor.getString(cursor.getColumnIndex("home_EventDatas")));
                    processEvents(jsonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closed whether or not a row was found.
            cursor.close();
        }


        // The arrow runs the same navigation as the back button, but does not restore a hidden
        // action bar.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without cancel, the Timer's thread would keep calling refreshNotes after the activity is
        // gone; refreshTimer is non-null here because onCreate always creates one.
        refreshTimer.cancel();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /** The photo picker answers here; its images join the comment gallery of the news detail. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the photo picker's request code with a non-null Intent goes
        // on; every other result returns at once.
        if (requestCode != PickConfig.PICK_REQUEST_CODE || resultCode != RESULT_OK || data == null)
            return;
        ArrayList<Uri> uris = new ArrayList<>();
        // A multi-select reply carries its URIs in ClipData, and a single pick carries one in
        // getData; if both are absent the list stays empty.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++)
                uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // For a file URI the path is already the file path; any other scheme is resolved to a
            // file path through the MediaStore DATA column.
            String path = uri.getPath();
            if (!"file".equals(uri.getScheme())) {
                Cursor imageCursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // A URI the resolver cannot find, or that has no row, is skipped and the rest are
                // still processed.
                if (imageCursor == null || !imageCursor.moveToFirst())
                    continue;
                path = imageCursor.getString(0);
                imageCursor.close();
            }
            // These are static members of RssFeedDetail_Fragment, and imageLoadLayout must already
            // hold a view when a pick result arrives.
            RssFeedDetail_Fragment.imagePaths.add(path);
            RssFeedDetail_Fragment.addImageToGallery(path);
            RssFeedDetail_Fragment.imageLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.itm_checkIn:
                GlobalData.fragmentStack.push(GlobalData.currentFragment);
                GlobalData.currentFragment = 56;
                showCurrentFragment();
                break;

            case R.id.order:
                GlobalData.fragmentStack.push(GlobalData.currentFragment);
                GlobalData.currentFragment = 47;
                showCurrentFragment();
                break;

            case R.id.item:
                GlobalData.fragmentStack.push(GlobalData.currentFragment);
                GlobalData.currentFragment = 50;
                showCurrentFragment();
                break;
            case R.id.item_beacon:
                GlobalData.fragmentStack.push(GlobalData.currentFragment);
                GlobalData.currentFragment = 71;
                showCurrentFragment();

                break;
            case R.id.item_reuqestMeeting:

                if (sessionManager.getRoleId().equalsIgnoreCase("7") && sessionManager.getMeetingAccess().equalsIgnoreCase("1")) {
                    GlobalData.fragmentStack.push(GlobalData.currentFragment);
                    GlobalData.currentFragment = 75;
                    showCurrentFragment();
                } else if (meetingStatus.equalsIgnoreCase("0")) {
                    GlobalData.fragmentStack.push(GlobalData.currentFragment);
                    GlobalData.currentFragment = 59;
                    showCurrentFragment();
                } else if (meetingStatus.equalsIgnoreCase("1")) {

                    GlobalData.fragmentStack.push(GlobalData.currentFragment);
                    GlobalData.currentFragment = 63;
                    showCurrentFragment();
                }

                break;
            case R.id.logout:

                MaterialDialog alert = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.exitfromEventMessage))
                        .items(new CharSequence[]{getResources().getString(R.string.logout_message)})
                        .positiveColor(getResources().getColor(R.color.colorAccent))
                        .positiveText(getResources().getString(R.string.logoutText))
                        .negativeText(getResources().getString(R.string.cancelText))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                logout();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).cancelable(false)
                        .build();
                if (!isFinishing())
                    alert.show();
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // SessionManager.logoutRequired is static and is not set anywhere in this class. If it is
        // set while nobody is logged in, it stays set until a logged-in resume clears it.
        if (SessionManager.logoutRequired) {
            if (sessionManager.isLoggedIn()) {
                sessionManager.clearSession();
                SessionManager.logoutRequired = false;
                AppHelper.moveActivity(this, Splash_Activity.class);
            }
        }
    }

    public void logout() {
        // Facebook logout runs only when a Facebook id is stored, while the LinkedIn session is
        // cleared every time.
        if (!sessionManager.getFacebookId().equals("")) {
            LoginManager.getInstance().logOut();
        }
        LISessionManager.getInstance(this).clearSession();
        // Login types "1" and "2" take the same steps as every other type.
        if (sessionManager.getLoginType().equalsIgnoreCase("1") || sessionManager.getLoginType().equalsIgnoreCase("2")) {
            sessionManager.clearSession();
            startActivity(new Intent(this, Splash_Activity.class));
            this.finish();

        } else {
            sessionManager.clearSession();
            startActivity(new Intent(this, Splash_Activity.class));
            this.finish();
        }

        // The toast uses the application context, which outlives this activity after finish().
        ToastC.show(getApplicationContext(), getResources().getString(R.string.afterlogout));
    }


    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot read, such as an empty
     * string; "#3F51B5" works. The stored custom color is used only when the custom-color flag is
     * "1".
     */
    public void applyBackArrowColor() {
        if (sessionManager.getUseCustomColor().equalsIgnoreCase("1")) {
            backArrow.setColorFilter(Color.parseColor(sessionManager.getCustomColor()));
        } else {
            backArrow.setColorFilter(Color.parseColor(sessionManager.getDefaultColor()));

        }
    }

    @Override
    public void onResponse(VolleyRequestResponse volleyRequestResponse) {
        JSONObject jsonObject, jsonData;
        // Each case matches the request code passed to the VolleyRequest that produced the reply,
        // and any parse failure is printed and ignored.
        switch (volleyRequestResponse.requestCode) {

            case 0:
                try {
                    jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    // optString turns a missing "success" key into an empty string, so such a
                    // reply is skipped without an exception.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        jsonData = jsonObject.getJSONObject("data");
                        // getString throws when note_status is absent, so a reply without it is
                        // neither processed nor cached.
                        boolean check_note = jsonData.getString("note_status").equalsIgnoreCase("0");
                        processEvents(jsonData);
                        // Insert or update keeps one cached row per user id, and onCreate reads
                        // that row when offline.
                        if (databaseHandler.hasHomeEventData(sessionManager.getUserId())) {
                            databaseHandler.updateHomeEventData(sessionManager.getUserId(), jsonData.toString());
                        } else {
                            databaseHandler.insertHomeEventData(sessionManager.getUserId(), jsonData.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 1:
                try {
                    jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        jsonData = jsonObject.getJSONObject("data");
                        boolean check_note = jsonData.getString("note_status").equalsIgnoreCase("0");
                        processEvents(jsonData);
                        if (databaseHandler.hasHomeEventData(sessionManager.getUserId())) {
                            databaseHandler.updateHomeEventData(sessionManager.getUserId(), jsonData.toString());
                        } else {
                            databaseHandler.insertHomeEventData(sessionManager.getUserId(), jsonData.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    // getString throws when "success" is missing, and the catch below absorbs it;
                    // a successful reply triggers one more notes refresh.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        refreshNotes();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 4:
                try {
                    jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 5:
                try {
                    jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    jsonObject = new JSONObject(volleyRequestResponse.responseBody);
                    // Both arrays must be present, or getJSONArray throws and neither value is
                    // stored.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray_array_Of_SurveyBasicDetail = jsonObject.getJSONArray("survey");
                        JSONArray jsonArray_arry_of_CustomColumns = jsonObject.getJSONArray("custom_column");
                        if (jsonArray_array_Of_SurveyBasicDetail.length() != 0) {
                            // The whole reply is stored, not just the survey array, while an empty
                            // survey list is stored as an empty string.
                            sessionManager.setSurveyData(jsonObject.toString());
                        } else {
                            sessionManager.setSurveyData ("");
                        }
                        if (jsonArray_arry_of_CustomColumns.length() != 0) {
                            sessionManager.setCustomColumns(jsonArray_arry_of_CustomColumns.toString());
                        } else {
                            sessionManager.setCustomColumns ("");

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A missing "events" key makes optJSONArray return null, and the resulting exception is
     * caught, so no event is saved. Each event overwrites the UUID, the widget visibility and the
     * timer, so with several events the last one wins. For a guest only the UUID and saveEventData
     * are applied.
     */
    public final void processEvents(JSONObject jsonData) {
        try {
            JSONArray events = jsonData.optJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = (JSONObject) events.get(i);
                sessionManager.setUuid(event.getString("UUID"));
                String showBellIcon = event.getString("show_message_bell_icon");
                if (sessionManager.isLoggedIn()) {
                    if (showBellIcon.equalsIgnoreCase("1")) {
                        notificationFrame.setVisibility(View.VISIBLE);
                        if (sessionManager.isLoggedIn()) {
                            if (refreshTimer != null)
                                refreshTimer.cancel();
                            refreshTimer = new Timer();
                            // The first refresh runs at once, then one runs every 40000 ms, which
                            // is 40 seconds.
                            refreshTimer.schedule(new Refresh(), 0, 40000);//put here time 1000 milliseconds=1 second
                        }
                    } else {
                        notificationFrame.setVisibility(View.GONE);
                        if (refreshTimer != null) {
                            // With the bell hidden, any running refresh schedule is stopped and
                            // refreshTimer keeps the cancelled instance.
                            refreshTimer.cancel();
                        }
                    }
                    if (event.getString("show_notes_icon").equalsIgnoreCase("1")) {
                        noteIcon.setVisibility(View.VISIBLE);
                    } else {
                        noteIcon.setVisibility(View.GONE);
                    }
                }
                // Saved for every event, whether or not a user is logged in.
                sessionManager.saveEventData(event);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's own background thread, not the UI thread.
     */
    class Refresh extends TimerTask {
        public Refresh() {
        }

        @Override
        public void run() {
            // An exception that escaped run() would end the Timer's thread and stop all later
            // refreshes, so each one is caught here.
            try {
                refreshNotes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
