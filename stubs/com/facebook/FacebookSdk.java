// Stands for the Facebook SDK's entry class: a plain stand-in letting the app's calls run (no network).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context appContext) {
        // Only keeps the context; the Facebook SDK's sdkInitialize also sets the SDK up from the
        // app's settings.
        context = appContext;
    }
}
