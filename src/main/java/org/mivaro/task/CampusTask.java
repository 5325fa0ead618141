/*
 * Fetches the campuses of one account in the background and returns them as a list, or null when
 * the request or parsing fails.
 */
package org.mivaro.task;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Account;
import org.mivaro.content.Campus;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class CampusTask extends CallbackAsyncTask {

    private Account account;

    public CampusTask(Account account) {
        this.account = account;
    }

    private List<Campus> fetchCampuses() {

        List<Campus> campusList = null;
        try {

            // For a location type named "x" and account id 7 the path is "/x/7/campus"; no query
            // items are sent.
            String path = "/" + account.getLocationType().getName() + "/" + account.getId() + "/campus";
            String responseTxt = BaseApplication.getServer().getWithQueryItems(path, null, false, null);

            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(responseTxt);
            // Only the "data" array of the response is mapped. An IOException from the request or
            // the parse is recorded as the error, access failures set the matching flag, and each
            // of these leaves campusList null.
            Campus[] campuses = mapper.readValue(node.get("data"), Campus[].class);
            campusList = new LinkedList<Campus>();
            Collections.addAll(campusList, campuses);

        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }
        return campusList;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchCampuses();
    }
}
