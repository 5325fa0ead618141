package org.mivaro.http;

import java.net.URL;
import java.util.Calendar;

/**
 * Caches a response body for one URL. The body counts as stale 60 seconds after construction.
 */
public class SavedRequest {

    private URL url;
    private String response;
    private long createdMillis;
    private long maxAgeMillis;

    public SavedRequest(URL url, String response) {
        this.url = url;
        this.response = response;
        this.createdMillis = Calendar.getInstance().getTimeInMillis();
        // The lifetime is 60,000 ms, or 60 s.
        this.maxAgeMillis = 60000;
    }

    /**
     * Will return the stored response, if available.  This will return null if present but expired.
     *
     * @return String response the actual body of the response
     */
    public String getResponse() {
        long now = Calendar.getInstance().getTimeInMillis();
        // For example, created at 1,000,000 ms: at 1,059,999 ms the difference is 59,999 and the
        // body is returned; at 1,060,000 ms the result is null. A wall clock set backwards gives a
        // negative difference, which still counts as fresh.
        long millisDifference = now - createdMillis;
        if (millisDifference < maxAgeMillis) {
            return response;
        } else {
            return null;
        }
    }

    public URL getUrl() { return url; }
}
