/*
 * Searches members of the current share location for a query and wraps the matches with paging
 * data as SearchResults. search URL-encodes the first parameter and calls loadMembers. loadMembers
 * performs the GET, maps each entry to a Person, and updates the base task's current and total
 * page counts from the response meta. search then reads those counts back, so that read must come
 * after loadMembers.
 */
package org.mivaro.task;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Campus;
import org.mivaro.content.Group;
import org.mivaro.content.Person;
import org.mivaro.content.SearchItem;
import org.mivaro.content.SearchResults;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class MemberSearchTask extends SearchTask<String, Void, SearchResults> {

    public MemberSearchTask(Context context, int page) {
        super(context, page);
    }

    private List<SearchItem> loadMembers(String query) {
        List<SearchItem> newMembers = new ArrayList<SearchItem>();
        try {
            ShareLocation shareLocation = BaseApplication.getCurrentShareLocation();
            // A Campus location uses getLocationPath(false), while every other location type uses
            // getLocationPath(true).
            String url = (shareLocation instanceof Campus) ?
                    BaseApplication.getLocationPath(false) + "/member" : BaseApplication.getLocationPath(true) + "/member";

            ArrayList<String> queryItems = new ArrayList<String>() {{
                add(String.format("all=%s", query));
                add("page=" + String.valueOf(getCurrentPage()));
                add("items_per_page=15");
            }};

            // Groups get the query a second time as query=, while other locations are ordered by
            // first name, then last name.
            if (shareLocation instanceof Group) {
                queryItems.add(String.format("query=%s", query));
            } else {
                queryItems.add("order_by=first_name,last_name");
            }

            String responseBody = BaseApplication.getServer().getWithQueryItems(url, queryItems, false, null);
            JsonNode currentJsonNode = new TableContentMapper().readTree(responseBody);
            Iterator<JsonNode> iterator = currentJsonNode.path("data").getElements();
            ObjectMapper mapper = new ObjectMapper();
            while (iterator.hasNext()) {
                JsonNode json = iterator.next();
                // An entry may wrap the member in a church_member object; unwrapping it lets both
                // shapes map to Person.
                if (json.has("church_member")) {
                    json = json.get("church_member");
                }

                // An entry that fails to map is skipped, so one bad record does not drop the rest
                // of the page.
                try {
                    newMembers.add(mapper.readValue(json, Person.class));
                } catch (IOException ioe) {
                }
            }

            // asInt(1) gives 1 when a meta value is not numeric; without meta, the page counts
            // keep the values the task already held.
            if (currentJsonNode.has("meta")) {
                setCurrentPage(currentJsonNode.path("meta").get("current_page").asInt(1));
                setTotalPages(currentJsonNode.path("meta").get("total_page_count").asInt(1));
            }
        } catch (UnauthorizedException e) {
            unauthorized = true;
            return null;
        } catch (ForbiddenException e) {
            // After a forbidden response the method falls through and returns the members
            // collected so far, which is an empty list when the request itself failed;
            // unauthorized responses and other errors return null instead.
            handleForbidden(e);
        } catch (Exception exception) {
            setResultAndError(null, exception);
            return null;
        }
        return newMembers;
    }

    private SearchResults search(String... params) {
        if (params.length > 0) {
            String query;
            try {
                query = URLEncoder.encode(params[0], "UTF-8");
                List<SearchItem> content = loadMembers(query);
                int currentPage = getCurrentPage();
                int totalPages = getTotalPages();
                // content may be null here when loadMembers failed, and the page counts are
                // whatever loadMembers left in the base task.
                SearchResults results = new SearchResults(content, currentPage, totalPages);
                return results;
            } catch (Exception e) {
                setResultAndError(null, e);
            }
        }
        return null;

    }

    @Override
    protected SearchResults doInBackground(String... params) {
        return search(params);
    }
}
