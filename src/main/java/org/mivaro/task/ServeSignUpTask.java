/*
 * Posts a whole-serve sign-up for the current member and parses the created record. doInBackground
 * calls signUp, which builds the location's serve URL, passes HTTP 201 as the expected status and
 * maps the data object to ServeSignUp.
 */
package org.mivaro.task;

import java.net.HttpURLConnection;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.ServeSignUp;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

/**
 * Signs the current member up for a serve as a whole, without a task. Returns the created
 * ServeSignUp, or null on any failure.
 */
public class ServeSignUpTask extends CallbackAsyncTask {

    private final ShareLocation location;
    private final long serveId;

    public ServeSignUpTask(ShareLocation location, long serveId) {
        this.location = location;
        this.serveId = serveId;
    }

    private ServeSignUp signUp() {
        ServeSignUp signUp = null;
        try {
            // Example: {locationUrl}/serve/12/signup.
            String urlPath = BaseApplication.getLocationUrl(location) + String.format("/serve/%s/signup", serveId);
            // No parameters are sent, and HTTP_CREATED is passed as the status this request
            // expects.
            String response = BaseApplication.getServer().getWithParams(urlPath, null, HttpURLConnection.HTTP_CREATED);

            TableContentMapper mapper = new TableContentMapper();
            JsonNode signUpTree = mapper.readTree(response).path("data");
            signUp = mapper.readValue(signUpTree, ServeSignUp.class);
        } catch (UnauthorizedException e) {
            // A 401 or 403 is flagged on the task instead of being recorded as an error. Like
            // every other failure, it leaves signUp null.
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            // Any other failure, including a parse error, is recorded with a null result.
            setResultAndError(null, e);
        }
        return signUp;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return signUp();
    }
}
