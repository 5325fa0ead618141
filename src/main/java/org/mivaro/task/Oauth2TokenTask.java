/*
 * Obtains an OAuth2 token by posting a form to the token endpoint. One constructor sets up a grant
 * built from facebookToken; the other sets up a password grant with an optional church id.
 * doInBackground runs requestToken, which checks connectivity, builds the body for the configured
 * grant, and maps a 200 reply to an Oauth2Token. Every failure is recorded through
 * setResultAndError with a message, and the task returns null.
 */
package org.mivaro.task;

import android.content.res.Resources;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.codehaus.jackson.map.ObjectMapper;
import org.table.pillarbiblefellowship.R;
import org.mivaro.api.DefaultTableApi;
import org.mivaro.content.Oauth2Token;
import org.mivaro.http.Server;
import org.mivaro.utils.BaseApplication;

public class Oauth2TokenTask extends CallbackAsyncTask<Void, Integer, Oauth2Token> {
    /**
     * Held weakly so a pending task does not keep the Resources alive; it is read only when a 404
     * needs a localised message.
     */
    private WeakReference<Resources> resourcesRef;
    private String username;
    private String password;
    private String facebookToken;
    private String clientId;
    private String clientSecret;
    private Integer churchId;

    public Oauth2TokenTask(Resources resources, String facebookToken) {
        this.facebookToken = facebookToken;
        this.clientId = "YOUR_CLIENT_ID";
        this.clientSecret = "YOUR_CLIENT_SECRET";
        this.resourcesRef = new WeakReference<Resources>(resources);
    }

    public Oauth2TokenTask(Resources resources, String username, String password, Integer churchId) {
        this.username = username;
        this.password = password;
        this.clientId = "YOUR_CLIENT_ID";
        this.clientSecret = "YOUR_CLIENT_SECRET";
        this.resourcesRef = new WeakReference<Resources>(resources);
        this.churchId = churchId;
    }

    @Override
    protected Oauth2Token doInBackground(Void... arg0) {
        return requestToken();
    }

    private Oauth2Token requestToken() {
        // Without a network the request is not attempted, and the caller gets a localised
        // unreachable message instead.
        if(!Server.isNetworkConnected()) {
            Exception e = new Exception(BaseApplication.getAppContext().getString(R.string.server_could_not_be_reached));
            setResultAndError(null, e);
            return null;
        }

        String url = DefaultTableApi.productionApiUrl + "/token";
        try {
            URL youTube = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) youTube.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            String body;
            // The facebookToken grant wins whenever that token is set. Otherwise a password grant
            // is sent, adding church_id only for a positive id: churchId 7 appends &church_id=7,
            // while null or 0 sends no church id.
            if (facebookToken != null) {
                body = "grant_type=facebook&client_id=" + clientId + "&client_secret=" +
                        clientSecret + "&fb_access_token=" + facebookToken;
            } else if (churchId != null && churchId > 0) {
                body = "grant_type=password&client_id=" + clientId + "&client_secret=" +
                        clientSecret + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" +
                        URLEncoder.encode(password, "UTF-8") + "&church_id=" + churchId;
            } else {
                body = "grant_type=password&client_id=" + clientId + "&client_secret=" +
                        clientSecret + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" +
                        URLEncoder.encode(password, "UTF-8");
            }

            // Writing the body sends the POST form, and getResponseCode then waits for the
            // server's status.
            connection.getOutputStream().write(body.getBytes());
            int responseCode = connection.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK){
                String response = Server.readStream(connection.getInputStream(), false);

                // parse the token
                ObjectMapper mapper = new ObjectMapper();
                Oauth2Token result = mapper.readValue(response, Oauth2Token.class);
                return result;
            } else if (facebookToken != null && responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // no account is linked to this Facebook token
                String errorMessage;
                // When the Resources have been collected, the server's error text is used in place
                // of the localised sign-up message.
                if (resourcesRef.get() != null) {
                    errorMessage = resourcesRef.get().getString(R.string.sign_up_first);
                } else {
                    errorMessage = Server.readStream(connection.getErrorStream(), true);
                }
                setResultAndError(null, new Exception(errorMessage));
            } else {
                // all other authentication errors...
                String errorMessage = Server.readStream(connection.getErrorStream(), true);
                // Any other status, including a 404 for a password grant, reports the server's
                // error body as the message.
                setResultAndError(null, new Exception(errorMessage));
            }

        } catch (IOException e) {
            // Connection, encoding and JSON mapping errors all arrive here as IOExceptions.
            setResultAndError(null, e);
        }
        return null;
    }
}
