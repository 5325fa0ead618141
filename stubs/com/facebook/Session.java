/*
 * Opens synchronously inside openForRead and tells its callbacks before returning, whereas the
 * SDK's session runs a login flow and reports the outcome later.
 */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook Android SDK 3.x Session: a plain sign-in stand-in that lets the code
 * run. There is no login screen. Opening a session opens it at once with the access token
 * "fb-" + the email address in the system property mivaro.facebook.email, which the stand-in API
 * server's facebook grant accepts. When the property is unset the session stays closed and the
 * callback is told so with an exception.
 */
public class Session {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private String email;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new session the active one and opens it for read.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
                                            List<String> permissions, StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        return session;
    }

    /**
     * Opens the session at once from mivaro.facebook.email and reports the new state to the
     * request's callback and to the callbacks added by a UiLifecycleHelper.
     */
    public void openForRead(OpenRequest request) {
        // The current state is not checked: opening again re-reads the property and reports again,
        // where the SDK refuses a session that is already open.
        Exception exception = null;
        String address = System.getProperty("mivaro.facebook.email");
        if (address == null || address.isEmpty()) {
            state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new Exception("Facebook login failed: mivaro.facebook.email is not set");
        } else {
            state = SessionState.OPENED;
            email = address;
            accessToken = "fb-" + address;
        }
        List<StatusCallback> receivers = new ArrayList<StatusCallback>(callbacks);
        if (request.callback != null && !receivers.contains(request.callback)) {
            receivers.add(request.callback);
        }
        for (StatusCallback callback : receivers) {
            callback.call(this, state, exception);
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        // Callbacks are not told of this close, unlike the SDK, which reports each state change to
        // them.
        state = SessionState.CLOSED;
        accessToken = null;
        email = null;
    }

    /**
     * The signed-in email address, read by the me-request.
     */
    String getEmail() {
        return email;
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public String toString() {
        return "{Session state:" + state + "}";
    }

    /**
     * Receives the session state after each open attempt.
     */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * What to open a session with. The stand-in grants every permission asked for.
     */
    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
