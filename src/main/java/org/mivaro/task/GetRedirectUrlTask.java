package org.mivaro.task;

import org.mivaro.http.Server;
import org.mivaro.utils.BaseApplication;

/** This class retrieves the redirect URL for a given url.
Returns the value via Task callback.  No errors should ever be returned; on failure the result is empty. **/

public class GetRedirectUrlTask extends CallbackAsyncTask {
    private String url;

    public GetRedirectUrlTask(String url) {
        this.url = url;
    }

    private String resolveRedirectUrl() {
        // Starts empty so that any failure, including every exception swallowed below, yields ""
        // and no error.
        String redirectLocation = "";

        try {
            Server s = BaseApplication.getServer();
            redirectLocation = s.getRedirectLocation(url);
        } catch (Exception ignored) {}

        return redirectLocation;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return resolveRedirectUrl();
    }
}
