/*
 * The activity is ignored, and the callback is added only to the session active at onResume, so
 * one made later by openActiveSession does not get it until the next resume, unlike the SDK, which
 * follows active-session changes.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper: keeps an active Session for the
 * activity and hands session changes to its callback while the activity is resumed. The stand-in
 * Session opens at once from the system property mivaro.facebook.email, without a login screen,
 * so there is no login result or saved login state to carry.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * Makes sure there is an active session that can still be opened.
     */
    public void onCreate(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            Session.setActiveSession(new Session());
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (callback != null && session != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (callback != null && session != null) {
            session.removeCallback(callback);
        }
    }

    /**
     * No login activity is started by the stand-in, so no result is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The stand-in session lives in memory only; there is no state to save.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        onPause();
    }
}
