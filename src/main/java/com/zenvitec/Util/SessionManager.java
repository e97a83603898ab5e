package com.zenvitec.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zenvitec.Activity.LoginActivity;
import com.zenvitec.Bean.AdvertiesmentTopView;
import com.zenvitec.Bean.DefaultLanguage;
import com.zenvitec.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The signed-in user and the chosen event, kept in SharedPreferences under the server's JSON
 * names. Every getter answers "" for a value never set, but the colours, which fall back to the
 * app's own so that they always parse.
 */
public class SessionManager {
    public static final String PREF_NAME = "zenvitec_session";
    public static boolean logoutRequired = false;
    public static String webViewFlag = "";
    public static String selectedAttendeeId = "";

    private final Context context;
    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return preferences.getString(key, "");
    }

    private String getColor(String key, String fallback) {
        String color = get(key);
        return color.isEmpty() ? fallback : color;
    }

    private void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void saveAll(JSONObject object, SharedPreferences.Editor editor) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            editor.putString(key, object.optString(key));
        }
        editor.apply();
    }

    /** Keeps every field of an event from the events reply. */
    public void saveEventData(JSONObject event) {
        saveAll(event, preferences.edit());
    }

    /** Keeps the user of a successful log-in. */
    public void createLoginSession(JSONObject user) {
        saveAll(user, preferences.edit().putBoolean("is_logged_in", true));
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("is_logged_in", false);
    }

    public void clearSession() {
        preferences.edit().clear().apply();
    }

    public String getUserId() { return get("user_id"); }
    public String getUserName() { return get("user_name"); }
    public String getDisplayName() { return get("display_name"); }
    public String getProfileImageUrl() { return get("profile_image"); }
    public String getLoginType() { return get("login_type"); }
    public String getRoleId() { return get("role_id"); }
    public String getMeetingAccess() { return get("meeting_access"); }
    public String getUserToken() { return get("token"); }
    public String getUserType() { return get("user_type"); }
    public String getFacebookId() { return get("facebook_id"); }

    public String getEventId() { return get("event_id"); }
    public String getEventType() { return get("event_type"); }
    public String getMenuId() { return get("menu_id"); }
    public String getThemeType() { return get("theme_type"); }
    public String getThemeMode() { return get("theme_mode"); }
    public String getUseCustomColor() { return get("use_custom_color"); }
    public String getForceLogin() { return get("force_login"); }
    public String getAgendaSortType() { return get("agenda_sort_type"); }
    public String getLanguageId() { return get("language_id"); }
    public String getShowLocationFlag() { return get("show_location"); }
    public String getManualLocationFlag() { return get("manual_location"); }
    public String getLocationModeFlag() { return get("location_mode"); }
    public String getTopNewsFilter() { return get("top_news_filter"); }

    public String getCustomColor() { return getColor("custom_color", "#3F51B5"); }
    public String getDefaultColor() { return getColor("default_color", "#3F51B5"); }
    public String getPrimaryColor() { return getColor("primary_color", "#3F51B5"); }
    public String getSecondaryColor() { return getColor("secondary_color", "#FFFFFF"); }
    public String getAccentColor() { return getColor("accent_color", "#FF4081"); }
    public String getBackgroundColor() { return getColor("background_color", "#FFFFFF"); }

    public void setTopNewsFilter(String filter) { set("top_news_filter", filter); }
    public void setSurveyData(String survey) { set("survey_data", survey); }
    public void setCustomColumns(String columns) { set("custom_columns", columns); }
    public void setUuid(String uuid) { set("uuid", uuid); }
    public void setPhotoFilterImage(String image) { set("photo_filter_image", image); }

    public DefaultLanguage.DefaultLang getDefaultLanguage() {
        return new DefaultLanguage.DefaultLang();
    }

    /** Offers the log-in screen to a user who is not signed in. */
    public void showLoginDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.login_required_title)
                .content(R.string.login_required_message)
                .positiveText(R.string.login)
                .negativeText(R.string.cancelText)
                .onPositive((dialog, which) -> {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                })
                .show();
    }

    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the header adverts at the top of the screen's content, in their order; a tap opens the
     * advert's address.
     */
    public void setupAdverts(Context context, String position, RelativeLayout mainLayout, RelativeLayout dataLayout,
                             LinearLayout contentLayout, ArrayList<AdvertiesmentTopView> adverts, final Activity activity) {
        for (int i = adverts.size() - 1; i >= 0; i--) {
            final AdvertiesmentTopView advert = adverts.get(i);
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setContentDescription(advert.getUrl());
            Glide.with(context).load(advert.getImage()).into(image);
            image.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getUrl()))));
            contentLayout.addView(image, 0);
        }
    }
}
