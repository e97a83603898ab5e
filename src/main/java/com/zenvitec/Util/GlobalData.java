/*
 * Static fields shared app-wide hold the navigation state. Adapters push currentFragment onto
 * fragmentStack before setting a new code, so a pop restores the previous screen. It also holds a
 * network check and an in-app broadcast that asks the meeting list to reload.
 */
package com.zenvitec.Util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Stack;

/**
 * State shared by the screens: the current screen code, the codes to go back to, and the name of
 * the screen on show.
 */
public class GlobalData {
    /**
     * Receivers registered on this action, for example through AppHelper.registerReceiver, pick up
     * refreshMeetingList.
     */
    public static final String REFRESH_MEETING_LIST = "com.zenvitec.refreshMeetingList";
    public static int currentFragment;
    public static Stack<Integer> fragmentStack = new Stack<>();
    public static String currentScreen = "";
    private static GlobalData instance;

    public static GlobalData getInstance() {
        if (instance == null)
            instance = new GlobalData();
        return instance;
    }

    /** Drops the shared instance, so the next screen starts from a new one. */
    public static void clearState() {
        // Only the singleton is dropped; the static fields keep their values.
        instance = null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service or no active network both count as offline.
        return info != null && info.isConnected();
    }

    /** Tells the meeting list, wherever it is shown, to load its meetings again. */
    public static void refreshMeetingList(Context context) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent(REFRESH_MEETING_LIST).setPackage(context.getPackageName()));
    }
}
