/*
 * Fetches members of an account in one of two modes chosen by memberId: zero requests a page of
 * the member list with paging and sort items, and any other value requests that single member. The
 * parsed JSON tree is returned as is, meta and data included, and mapping is left to the listener;
 * null means the request failed. Setters and addParam must be called before the task runs.
 */
package org.mivaro.task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class ChurchMemberTask extends CallbackAsyncTask {
    public static final String TAG = ChurchMemberTask.class.getSimpleName();

    private final ShareLocation account;
    private final int page;
    private List<String> queryParams;
    /**
     * Zero, the default when setMemberId is never called, selects list mode.
     */
    private int memberId;
    private String orderBy;
    private String orderType;
    private Integer itemsPerPage;

    public ChurchMemberTask(Account account, int page) {
        this.account = account;
        this.page = page;
        queryParams = new ArrayList<String>();
    }

    /**
     * metaObj stays null unless both the request and the parse succeed.
     */
    private JsonNode fetchMembers() {

        JsonNode metaObj = null;
        try {

            // Paging and sort items apply only to the list; in single-member mode only the items
            // from addParam are sent. The defaults are 25 per page, ordered by last name
            // ascending.
            if (memberId == 0) {
                queryParams.add("page=" + String.valueOf(page));

                if (itemsPerPage != null) {
                    queryParams.add("items_per_page=" + itemsPerPage);
                } else {
                    queryParams.add("items_per_page=25");
                }

                if (orderBy != null) {
                    queryParams.add("order_by=" + orderBy);
                } else {
                    queryParams.add("order_by=last_name");
                }

                if (orderType != null) {
                    queryParams.add("order=" + orderType);
                } else {
                    queryParams.add("order=asc");
                }
            }

            String path;
            if (memberId != 0) {
                // For a location type named "x", account id 7 and member 12 this gives
                // "/x/7/member/12"; list mode gives "/x/7/member".
                path = String.format("/%s/%s%s/%s", account.getLocationType().getName(), account.getId(), "/member", memberId);
            } else {
                path = String.format("/%s/%s%s", account.getLocationType().getName(), account.getId(), "/member");
            }

            String responseTxt = BaseApplication.getServer().getWithQueryItems(path, queryParams, true, null);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(responseTxt);

            metaObj = node;

        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }

        return metaObj;
    }

    /**
     * Values are URL-encoded as UTF-8 and keys are not; addParam("q", "a&b") adds "q=a%26b".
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
        return fetchMembers();
    }

    public void setItemsPerPage(Integer itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

}
