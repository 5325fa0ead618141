/*
 * Carries only the error, no Graph data.
 */
package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x Response: carries the error of a stand-in Request,
 * or null when it succeeded.
 */
public class Response {

    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
