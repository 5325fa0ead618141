/*
 * Fetches one page of a group's members under a share location and returns the raw JSON tree, not
 * mapped objects. The path comes from the location's type name, its id and the group id. Page and
 * a fixed 100 items per page are appended to the public queryParams list. Failures return null,
 * and unauthorized and forbidden responses are handled apart from all other exceptions.
 */
package org.mivaro.task;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class GroupMemberTask extends CallbackAsyncTask {

    private final ShareLocation shareLocation;
    private final int page;
    private int groupId;
    private int itemsPerPage;
    public List<String> queryParams;
    public final static String TAG = GroupMemberTask.class.getSimpleName();

    /**
     * The Account argument is stored as the ShareLocation, so Account must be assignable to
     * ShareLocation.
     */
    public GroupMemberTask(final Account shareLocation, final int page, final int groupId) {
        this.shareLocation = shareLocation;
        this.page = page;
        this.groupId = groupId;
        this.itemsPerPage = 100;
        queryParams = new ArrayList<String>();
    }

    private JsonNode fetchMembers() {
        JsonNode members = null;

        try {
            // These entries go after any that a caller placed in queryParams before the task ran.
            queryParams.add("page=" + String.valueOf(page));
            queryParams.add("items_per_page=" +  String.valueOf(itemsPerPage));

            // A location with type name t, id 3 and group 9 gives /t/3/group/9/member.
            String apiPath = "/" + shareLocation.getLocationType().getName() + "/" +
                    shareLocation.getId() + "/group/" + groupId + "/member";

            String groupMembers = BaseApplication.getServer()
                    .getWithQueryItems(apiPath, queryParams, true, null);

            ObjectMapper mapper = new ObjectMapper();
            members = mapper.readTree(groupMembers);

        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }

        return members;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchMembers();
    }
}
