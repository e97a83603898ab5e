// Stands for the Facebook SDK's callback manager: a plain stand-in letting the app's calls run.
package com.facebook.internal;

/**
 * Unlike the SDK's class, this one does not implement CallbackManager, so it registers no
 * callbacks and handles no activity results.
 */
public class CallbackManagerImpl {
    public CallbackManagerImpl() {
    }
}
