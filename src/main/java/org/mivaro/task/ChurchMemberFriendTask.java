/*
 * Fetches one page of a member's friends for an account, sorted by first name ascending, and
 * optionally limited to family or to friends. All options are fixed by the constructor. The whole
 * response, not only its "data" part, is mapped into a FriendCollection, and null is returned on
 * failure.
 */
package org.mivaro.task;

import java.util.ArrayList;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.FriendCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class ChurchMemberFriendTask extends CallbackAsyncTask {
    public static final String TAG = ChurchMemberFriendTask.class.getSimpleName();

    private final ShareLocation account;
    private final int page;
    private List<String> queryParams;
    private int memberId;
    private boolean friendsOnly;
    private boolean familyOnly;
    private int itemsPerPage;

    /**
     * itemsperpage is sent exactly as given, so a zero or negative value reaches the server
     * unchanged.
     */
    public ChurchMemberFriendTask(Account account, int page, int memberId, boolean friendsOnly, boolean familyOnly, int itemsperpage) {
        this.account = account;
        this.page = page;
        this.memberId = memberId;
        this.friendsOnly = friendsOnly;
        this.familyOnly = familyOnly;
        this.itemsPerPage = itemsperpage;
        queryParams = new ArrayList<String>();
    }

    private FriendCollection fetchFriends() {

        try {

            queryParams.add("page=" + String.valueOf(page));
            queryParams.add("items_per_page=" + String.valueOf(itemsPerPage));
            queryParams.add("order_by=first_name");
            queryParams.add("order=asc");
            // Each flag adds its own item, so both can be sent together; a false flag sends
            // nothing rather than "false".
            if (familyOnly) {
                queryParams.add("family_only=true");
            }
            if (friendsOnly) {
                queryParams.add("friends_only=true");
            }

            // For a location type named "x", account id 7 and member 12 the path is
            // "/x/7/member/12/friend".
            String path = "/" + account.getLocationType().getName() + "/" + account.getId() + "/member/" + memberId + "/friend";
            String responseTxt = BaseApplication.getServer().getWithQueryItems(path, queryParams, true, null);

            TableContentMapper mapper = new TableContentMapper();
            FriendCollection friendCol = mapper.readValue(responseTxt, FriendCollection.class);

            return friendCol;

        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            // Any failure other than the two access cases, including a parse error, is recorded as
            // the error, and the method falls through to return null.
            setResultAndError(null, e);
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchFriends();
    }

}
