/*
 * Fetches the first page of requests for one member at a location, five per page with the newest
 * first, and parses them into a RequestCollection. Callers may add filters with addParam before
 * the task runs; fetchRequests then appends the fixed paging and sort parameters and sends the
 * whole list as query items. Failures set the unauthorized flag, go to handleForbidden, or are
 * recorded, and the result is then null.
 */
package org.mivaro.task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.mivaro.content.Account;
import org.mivaro.content.RequestCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class RequestsTask extends CallbackAsyncTask {
    /**
     * This list collects addParam entries before execution, and fetchRequests adds the fixed ones
     * to it.
     */
    private ArrayList<String> params = new ArrayList<>();
    private final int page;
    private final ShareLocation location;
    private long memberId;

    public RequestsTask(Account location, long id) {
        this.memberId = id;
        this.page = 1;
        this.location = location;
    }

    private RequestCollection fetchRequests() {
        RequestCollection requests = null;
        try {
            // setup request params
            this.params.add(String.format("%s=%s", "page", page));
            this.params.add(String.format("%s=%s", "items_per_page", "5"));
            this.params.add("order_by=created_date");
            this.params.add("order=DESC");
            for (String param : this.params) {
                // The check looks at the whole "name=value" text, so a value containing "type"
                // also triggers it. Breaking right after the add stops the loop from continuing
                // over the list it has just changed.
                if (param.contains("type")) {
                    this.params.add("include_details=1");
                    break;
                }
            }

            //get requests for the specified participant
            String uri = "/" + location.getLocationType().getName() + "/" + location.getId() + String.format("/member/%s/request", memberId);

            // http get request
            String responseString = BaseApplication.getServer().getWithQueryItems(uri, this.params, true, null);

            // parse response
            requests = new TableContentMapper().readValue(responseString, RequestCollection.class);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return requests;
    }

    public final void addParam(String name, String value) {
        try {
            // Only the value is URL-encoded, e.g. addParam("type", "a b") adds "type=a+b"; call
            // this before the task runs so the entry is sent.
            this.params.add(String.format("%s=%s", name, URLEncoder.encode(value, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRequests();
    }
}
