// Stands for the Facebook SDK's login manager: a plain stand-in letting the app's calls run.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean signedIn;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only clears a local flag, whereas the Facebook SDK's logOut clears the current access token
     * and profile.
     */
    public void logOut() {
        signedIn = false;
    }
}
