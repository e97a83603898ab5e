// Stands for the Facebook SDK's app events logger: a plain stand-in letting the app's calls run (logs nothing).
package com.facebook.appevents;

import android.app.Activity;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    /**
     * Empty body: the Facebook SDK's activateApp logs an app activation event, while this stub
     * records nothing.
     */
    public static void activateApp(Activity activity) {
    }
}
