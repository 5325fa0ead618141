/*
 * Fetches the groups that the account's member belongs to, as a list of Group. It GETs /{location
 * type name}/{account id}/member/{member id}/group and maps the data array of the response. The
 * result is null when the response has no tree or no data node, or when a request error occurs;
 * such errors are recorded through setResultAndError, the unauthorized flag or handleForbidden.
 */
package org.mivaro.task;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.Account;
import org.mivaro.content.Group;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class GroupsForUserTask extends CallbackAsyncTask {

    private final Account account;

    public GroupsForUserTask(Account account) {
        this.account = account;
    }

    private List<Group> fetchGroups() {
        List<Group> groups = null;

        String apiPath = "/" + account.getLocationType().getName() + "/" + account.getId() +
                String.format("/member/%s/group", account.getMember().getId());

        try {
            String groupRaw = BaseApplication.getServer().getWithQueryItems(apiPath, null, false, null);

            ObjectMapper mapper = new ObjectMapper();

            JsonNode node = mapper.readTree(groupRaw);
            // Both the tree and its data node are checked before mapping. If either is absent,
            // groups stays null and no error is recorded.
            if (node != null) {
                node = node.get("data");
                if (node != null) {
                    groups = mapper.readValue(node, new TypeReference<List<Group>>(){});
                }
            }
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }

        return groups;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchGroups();
    }
}
