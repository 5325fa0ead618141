/*
 * Fetches the group categories of the account's location as a list, read from the "data" array of
 * the JSON response. Authorization and permission failures use the inherited handling. Any other
 * exception, parsing included, is recorded as the error. Every failure returns null.
 */
package org.mivaro.task;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.Account;
import org.mivaro.content.GroupCategory;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.http.HttpConstants;
import org.mivaro.utils.BaseApplication;

public class GetGroupCategoriesTask extends CallbackAsyncTask {

    public static final String TAG = GetGroupCategoriesTask.class.getSimpleName();

    private final ShareLocation location;

    public GetGroupCategoriesTask(Account account) {
        // The account is kept only as a ShareLocation; its type name and id form the URL prefix.
        this.location = account;
    }

    private List<GroupCategory> fetchGroupCategories() {

        try {

            TableContentMapper mapper = new TableContentMapper();
            // A location with id 3 gives "/" + type name + "/3" followed by
            // HttpConstants.groupCategoryPath.
            String groupUrl = String.format("/%s/%s%s", location.getLocationType().getName(), location.getId(), HttpConstants.groupCategoryPath);
            ArrayList<String> queryItems = new ArrayList<String>();
            // An empty query list is sent.
            String response = BaseApplication.getServer().getWithQueryItems(groupUrl, queryItems, true, null);
            JsonNode tree = mapper.readTree(response);
            List<GroupCategory> list = mapper.readValue(tree.get("data"), new TypeReference<List<GroupCategory>>() { });
            return list;
        } catch (UnauthorizedException e) {
            this.unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        return fetchGroupCategories();
    }
}
