/*
 * Loads a single group by id, then makes two further requests to attach its members and its
 * leaders, and returns the assembled group or null if any of the three requests fails. Each
 * request uses the base path from BaseApplication and a TableContentMapper, and maps only the
 * "data" part of the response.
 */
package org.mivaro.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.Group;
import org.mivaro.content.GroupMember;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class ChurchGroupTask extends CallbackAsyncTask {

    public static final String TAG = ChurchGroupTask.class.getSimpleName();

    private final ShareLocation shareLocation;

    private final long groupId;

    public ChurchGroupTask(ShareLocation shareLocation, long groupId) {
        this.shareLocation = shareLocation;
        this.groupId = groupId;

    }

    /**
     * Any non-null level adds the owner filter; the value itself is not sent. Members are ordered
     * by first name then last name, ascending, with recordCount as the page size.
     */
    private List<GroupMember> fetchMembers(String level, int recordCount) throws IOException, ForbiddenException, UnauthorizedException {

        List<String> params = new ArrayList<String>();
        params.add("order=asc");
        params.add("order_by=church_member.first_name,church_member.last_name");
        params.add("items_per_page=" + recordCount);
        if (level != null) {
            // only fetch group leaders.
            params.add("level[]=owner");
        }

        TableContentMapper mapper = new TableContentMapper();
        // With base path "B" and group id 42 this yields "B/group/42/member".
        String path = String.format("%s%s/%s%s", BaseApplication.getBasePath(false), "/group", groupId, "/member");
        String responseText = BaseApplication.getServer().getWithQueryItems(path, params, true, null);
        JsonNode node = mapper.readTree(responseText);
        return mapper.readValue(node.get("data"), new TypeReference<List<GroupMember>>() {
        });
    }

    private Group fetchGroup() {

        try {
            String path = String.format("%s%s/%s", BaseApplication.getBasePath(false), "/group", groupId);
            String responseTxt = BaseApplication.getServer().getWithQueryItems(path, new ArrayList<String>(), true, null);

            TableContentMapper mapper = new TableContentMapper();
            JsonNode node = mapper.readTree(responseTxt);
            Group group = mapper.readValue(node.get("data"), Group.class);
            // Members are capped at the first 10 entries and leaders at 100. An exception in
            // either call abandons the group that was already parsed and goes to the catch blocks
            // below.
            group.setMembers(fetchMembers(null, 10));
            group.setLeaders(fetchMembers("owner", 100));

            return group;

        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            // Any other exception is recorded as the error for onPostExecute.
            setResultAndError(null, e);
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchGroup();
    }
}
