/*
 * Requests one page of an account's groups and returns them together with the paging figures from
 * the response, or null on failure. Sort order and page size come from the setters, or fall back
 * to name, ascending and 25. addParam can add further URL-encoded query items. All of these must
 * be set before the task runs, because fetchGroups reads them on the worker thread. Groups are
 * parsed one at a time, so a bad entry is dropped instead of failing the whole page.
 */
package org.mivaro.task;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Account;
import org.mivaro.content.Group;
import org.mivaro.content.GroupCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class ChurchGroupsTask extends CallbackAsyncTask {

    public static final String TAG = ChurchGroupsTask.class.getSimpleName();

    private final ShareLocation account;
    private final int page;
    /**
     * Items from addParam come before the paging and sort items that fetchGroups appends.
     */
    private List<String> queryParams;
    private String orderBy;
    private String orderType;
    private Integer itemsPerPage;

    public ChurchGroupsTask(Account account, int page) {
        this.account = account;
        this.page = page;
        queryParams = new ArrayList<String>();
    }

    private GroupCollection fetchGroups() {

        try {
            GroupCollection groupCollection = new GroupCollection();

            queryParams.add("page=" + String.valueOf(page));
            if (itemsPerPage != null) {
                queryParams.add("items_per_page=" + itemsPerPage);
            } else {
                queryParams.add("items_per_page=25");
            }

            if (orderBy != null) {
                queryParams.add("order_by=" + orderBy);
            } else {
                queryParams.add("order_by=name");
            }

            if (orderType != null) {
                queryParams.add("order=" + orderType);
            } else {
                queryParams.add("order=asc");
            }

            // For a location type named "x" and account id 7 the path is "/x/7/group".
            String path = String.format("/%s/%s%s", account.getLocationType().getName(), account.getId(), "/group");
            String responseText = BaseApplication.getServer().getWithQueryItems(path, queryParams, true, null);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(responseText);

            // If "meta" or one of its fields is missing, the resulting NullPointerException is
            // caught below and recorded as the error.
            JsonNode metaObj = node.get("meta");
            groupCollection.setCurrentPage(metaObj.get("current_page").asInt());
            groupCollection.setTotalPageCount(metaObj.get("total_page_count").asInt());

            // path is used rather than get, so a missing "data" field gives a node with no
            // elements and an empty collection instead of a null.
            JsonNode dataObj = node.path("data");

            Iterator<JsonNode> it = dataObj.getElements();
            mapper = new ObjectMapper();
            while (it.hasNext()) {
                JsonNode nextObj = it.next();
                try {

                    Group g = mapper.readValue(nextObj, Group.class);
                    groupCollection.items.add(g);
                } catch (IOException e) {
                    // groups that fail to parse are skipped
                }
            }
            return groupCollection;

        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }

        return null;
    }

    /**
     * The value is URL-encoded as UTF-8 and the key is used as given; addParam("name", "a b") adds
     * "name=a+b".
     */
    public final void addParam(String k, String v) {
        try {
            queryParams.add(String.format("%s=%s", k, URLEncoder.encode(v, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // that shouldn't happen...
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetchGroups();
    }

    public void setItemsPerPage(Integer itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
