/*
 * Writes debug and error lines to the Android log under the single tag "AppLog" through one shared
 * instance, with the caller's tag in a fixed-width column before each message. Every write is
 * dropped while the enabled flag is false, which is its value after construction.
 */
package org.mivaro.utils;

import android.util.Log;

public final class Logger {
    private static Logger instance;
    private boolean enabled;

    private Logger() {
        super();
        this.enabled = false;
    }

    /**
     * Cuts the tag to 20 characters, brackets it and pads it to 22 characters plus a space. A
     * 13-character tag becomes 15 bracketed characters and 8 spaces, so messages line up. A null
     * tag throws.
     */
    private static String buildMessage(final String tag, final String message) {
        final StringBuilder sb = new StringBuilder();

        String logTag;
        if (tag.length() > 20) {
            logTag = tag.substring(0, 20);
        } else {
            logTag = tag;
        }

        logTag = "[" + logTag + "]";

        sb.append(String.format("%-22s ", logTag));
        sb.append(message);

        return sb.toString();
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static Logger getInstance() {
        if (Logger.instance == null) {
            Logger.instance = new Logger();
        }

        return Logger.instance;
    }

    public final void debug(final String tag, final String message) {
        if (this.enabled) {
            Log.d("AppLog", Logger.buildMessage(tag, message));
        }
    }

    public final void logException(final String tag, final String message, final Exception e) {
        if (this.enabled) {
            if (e != null) {
                Log.e("AppLog", Logger.buildMessage(tag, message), e);
            } else {
                Log.e("AppLog", Logger.buildMessage(tag, message));
            }
        }
    }

    public final void logError(final String tag, final String message) {
        if (this.enabled) {
            Log.e("AppLog", Logger.buildMessage(tag, message));
        }
    }
}
