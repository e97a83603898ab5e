/*
 * Static helpers that the screens call directly, with no state of their own apart from the log
 * tag. They write debug lines, build small string maps for request fields, and paint views in
 * colours read from the session. They also do common set-up: registering a receiver and switching
 * to another activity. Each colour helper passes whatever string the session returns to
 * Color.parseColor, so a value it cannot read throws IllegalArgumentException back to the caller.
 */
package app.common.util.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.SessionManager;

import java.util.HashMap;
import java.util.Map;

/** Small helpers shared by the screens: log lines, request fields, theme colours, set-up. */
public class AppHelper {
    /**
     * Every debug line here is written under this one tag, so a log filter on it shows them all.
     */
    private static final String TAG = "Zenvitec";

    // ── Log lines ──

    /** Logs the request fields after the prefix. */
    public static void logParams(Map<String, String> params, StringBuilder prefix) {
        // append changes the caller's builder in place, so reusing one builder across calls keeps
        // the earlier text in front of the new map.
        Log.d(TAG, prefix.append(params).toString());
    }

    /** The cursor's row count (0 for no cursor), logged after the prefix. */
    public static int rowCount(Cursor cursor, StringBuilder prefix) {
        // A null cursor counts as zero rows instead of throwing, and the same number is both
        // logged and returned.
        int count = cursor == null ? 0 : cursor.getCount();
        Log.d(TAG, prefix.append(count).toString());
        return count;
    }

    // ── Request fields ──

    public static HashMap<String, String> newHashMap(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Built on newHashMap; if key2 equals key1, the map keeps only value2.
     */
    public static HashMap<String, String> paramsOf(String key1, String value1, String key2, String value2) {
        HashMap<String, String> map = newHashMap(key1, value1);
        map.put(key2, value2);
        return map;
    }

    // ── Theme colours from the session ──

    public static void applyThemeColor(SessionManager session, GradientDrawable shape) {
        // The primary colour fills shapes, while the secondary colour in the next two methods
        // tints icons and text; parseColor accepts forms such as "#RRGGBB".
        shape.setColor(Color.parseColor(session.getPrimaryColor()));
    }

    public static void applyThemeTint(SessionManager session, ImageView image) {
        image.setColorFilter(Color.parseColor(session.getSecondaryColor()));
    }

    public static void applyThemeTextColor(SessionManager session, TextView text) {
        text.setTextColor(Color.parseColor(session.getSecondaryColor()));
    }

    public static void applyDefaultColor(SessionManager session, GradientDrawable shape) {
        shape.setColor(Color.parseColor(session.getDefaultColor()));
    }

    public static void applyDefaultTextColor(SessionManager session, TextView text) {
        // Text here takes the session's background colour, not the default colour used for shapes
        // just above.
        text.setTextColor(Color.parseColor(session.getBackgroundColor()));
    }

    // ── Set-up ──

    public static void configureRecyclerView(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /** Registers a receiver for the app's own broadcast; SDK 33 and later want it marked not exported. */
    public static void registerReceiver(String action, Activity activity, BroadcastReceiver receiver) {
        // The not-exported flag is passed only on SDK 33 and later; earlier releases take the
        // plain two-argument registration.
        if (Build.VERSION.SDK_INT >= 33)
            activity.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        else
            activity.registerReceiver(receiver, new IntentFilter(action));
    }

    public static void moveActivity(Activity activity, Class<?> target) {
        // The new activity starts before this one finishes, so Back does not return to the screen
        // being left.
        activity.startActivity(new Intent(activity, target));
        activity.finish();
    }

    /** Sets the progress bar's visibility and tells whether the network is there. */
    public static boolean showProgressAndCheckNetwork(ProgressBar progressBar, int visibility, Fragment fragment) {
        // The visibility is set whatever the check returns; the fragment must be attached, since a
        // detached fragment's getActivity() returns null.
        progressBar.setVisibility(visibility);
        return GlobalData.isNetworkAvailable(fragment.getActivity());
    }
}
