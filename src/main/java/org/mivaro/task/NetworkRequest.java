/*
 * Base class for one HTTP call run as a background task; subclasses supply the method, URL,
 * parsing and error text. doInBackground takes a Server as its first argument and passes it to
 * executeRequest. executeRequest lets the subclass fill the parameter map and sends the request
 * chosen by getMethod. It then hands the response string to parseResponse, which can receive null
 * after a failure or for a method that returns no body.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.mivaro.content.Account;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.http.Server;
import org.mivaro.utils.Logger;

public abstract class NetworkRequest<T> extends CallbackAsyncTask<Object, Void, T> {
    private static final String TAG = NetworkRequest.class.getSimpleName();

    private HashMap<String, String> params = new HashMap<String, String>();
    private Account account;

    protected abstract Method getMethod();
    /**
     * Subclasses override this when the call succeeds with a status other than 200.
     */
    protected int getExpectedResponseCode() {return HttpURLConnection.HTTP_OK; }
    protected abstract T parseResponse(String response);
    protected abstract T getDefaultResponse();
    protected abstract String buildErrorMessage(String errorMessage);

    protected abstract boolean shouldAuthenticate();

    protected abstract URL getURL();
    protected abstract String getOauthBearerToken();

    public NetworkRequest(Account account){
        this.account = account;
    }

    public static enum Method { GET, PUT, POST, DELETE };

    private T executeRequest(Server... serverHelpers) {
        Server serverHelper = serverHelpers[0];
        String response = null;
        try {
            addParameters(params);

            // Only GET uses the passed server helper and the parameter map. POST goes through the
            // static postWithAuth with getMessageBody. DELETE discards any response, so
            // parseResponse sees null. PUT has no case, so it also leaves the response null.
            switch(getMethod()){
                case GET:
                    response = serverHelper.getWithParamMap(getURL(), params, getExpectedResponseCode(), shouldAuthenticate() );
                    break;
                case POST:
                    response = Server.postWithAuth(getURL(), getMessageBody(), getExpectedResponseCode());
                    break;
                case DELETE:
                    serverHelper.deleteResource(getURL().toString(), getExpectedResponseCode(), getOauthBearerToken(), false);
                    break;
            }
        } catch (UnauthorizedException e){
            // if the member is null or inactive let the default response handle this
            if(account == null || account.getMember() == null || !account.getMember().isActive()) {
                return getDefaultResponse();
            }
            // For an active member the failure is flagged instead, and parseResponse still runs
            // with a null response.
            unauthorized = true;
        } catch (ForbiddenException e){
            handleForbidden(e);
        } catch (IOException e){
            // IO failures are logged at debug level, and other exceptions go through logException;
            // both are replaced by an Exception carrying the subclass's message from
            // buildErrorMessage.
            String errorMessage = buildErrorMessage(e.getMessage());
            Logger.getInstance().debug("NetworkRequest", errorMessage);
            setResultAndError(null, new Exception(errorMessage));
        } catch (Exception e){
            String errorMessage = buildErrorMessage(e.getMessage());
            Logger.getInstance().logException(TAG, "", e);
            setResultAndError(null, new Exception(errorMessage));
        }

        return parseResponse(response);
    }

    @Override
    protected T doInBackground(Object... serverHelpers) {
        // The cast requires the first execute argument to be a Server.
        return executeRequest((Server) serverHelpers[0]);
    }

    protected String getMessageBody() {
        return "";
    };

    /**
     * Called at the start of every request with the shared map; the default adds nothing.
     */
    protected void addParameters(HashMap<String, String> params){
    }
}
