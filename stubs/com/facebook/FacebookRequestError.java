/*
 * Holds only the message, no error codes.
 */
package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x FacebookRequestError: the message of a failed
 * stand-in Request.
 */
public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
