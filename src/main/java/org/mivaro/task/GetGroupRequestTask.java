/*
 * Fetches the member requests of one group in the account's location, filtered by a church member
 * id, and maps the "data" array to GroupMember objects. Authorization and permission failures get
 * the inherited handling. Any other exception, parsing included, is recorded as the error. Every
 * failure returns null.
 */
package org.mivaro.task;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.Account;
import org.mivaro.content.GroupMember;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class GetGroupRequestTask extends CallbackAsyncTask {

    public static final String TAG = GetGroupRequestTask.class.getSimpleName();
    private final int groupId;
    private final int churchMemberId;
    private final ShareLocation location;


    public GetGroupRequestTask(Account account, int groupId, int churchMemberId) {
        this.location = account;
        this.groupId = groupId;
        this.churchMemberId = churchMemberId;
    }

    private List<GroupMember> fetchGroupRequests() {

        try {

            TableContentMapper mapper = new TableContentMapper();
            // For group 12 this gives "/" + type name + "/" + location id +
            // "/group/12/member/request".
            String groupUrl = String.format("/%s/%s%s", location.getLocationType().getName(), location.getId(), String.format("/group/%s/member/request", groupId));
            ArrayList<String> queryItems = new ArrayList<String>();
            // This is the only query item, for example "church_member_id=5".
            queryItems.add("church_member_id=".concat(String.valueOf(churchMemberId)));
            String response = BaseApplication.getServer().getWithQueryItems(groupUrl, queryItems, true, null);
            JsonNode tree = mapper.readTree(response);
            List<GroupMember> list = mapper.readValue(tree.get("data"), new TypeReference<List<GroupMember>>() { });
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

        return fetchGroupRequests();
    }
}
