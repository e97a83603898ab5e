// Stands for the LinkedIn SDK's session manager: a plain stand-in letting the app's calls run.
package com.linkedin.platform;

import android.content.Context;

public class LISessionManager {
    private static final LISessionManager INSTANCE = new LISessionManager();
    private Object session;

    private LISessionManager() {
    }

    public static LISessionManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Only drops an in-memory field, whereas the LinkedIn SDK's clearSession clears the stored
     * access token.
     */
    public void clearSession() {
        session = null;
    }
}
