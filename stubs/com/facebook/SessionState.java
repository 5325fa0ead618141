/*
 * Lacks OPENING, CREATED_TOKEN_LOADED and OPENED_TOKEN_UPDATED.
 */
package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x SessionState: the states a stand-in Session goes
 * through (see Session; the stand-in opens at once from the system property mivaro.facebook.email).
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
