/*
 * Sends a quick note from the account's own member to a list of members in the background,
 * optionally as a reply to an earlier note. The message, the reply id and indexed recipient keys
 * go into one parameter map. It is posted to /<location type>/<location id>/member/<member
 * id>/quicknote, expecting 202, and a quicknote sync is requested afterwards. The task returns
 * true only when both calls finish. Unauthorized, forbidden and other failures go to the inherited
 * flag, handleForbidden and setResultAndError respectively.
 */
package org.mivaro.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class CreateQuickNotesTask extends CallbackAsyncTask {

    private ShareLocation location;
    private String memberId;

    String message;
    private long replyId;
    private List<Long> memberIds;
    private List<String> groupIds;
    private List<String> churchIds;

    public CreateQuickNotesTask(Account account, String message, long replyId,  List<Long> memberIds)   {
        super();
        this.message = message;
        this.replyId = replyId;
        this.memberIds = memberIds;
        // This constructor leaves the group and church lists null, so a task built through it only
        // ever sends member recipients.
        this.groupIds = null;
        this.churchIds = null;


        this.location =  account;
        // The sender id is resolved once here and fixed for the life of the task;
        // account.getMember() must not be null.
        this.memberId = String.valueOf(account.getMember().getId());
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendQuickNote();
    }

    private Boolean sendQuickNote() {
        Boolean result = false;
        try {
            // build our params
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("message", message);
            }};

            // A reply id of 0 means the note is not a reply, and reply_id is left out.
            if (this.replyId != 0)
                params.put("reply_id", Long.toString(replyId));

            // Each list is numbered from zero under its own key family, so member ids [7, 12] give
            // members[0]=7 and members[1]=12. The counter is reset before each following list, so
            // groups also start at groups[0].
            int num = 0;
            if (this.memberIds != null)
                for (Long id : memberIds)
                    params.put(String.format("members[%s]", num++), id.toString());

            num = 0;
            if (this.groupIds != null)
                for (String id : groupIds)
                    params.put(String.format("groups[%s]", num++), id);

            num = 0;
            if (this.churchIds != null)
                for (String id : churchIds)
                    params.put(String.format("churches[%s]", num++), id);

            // A location of type name T with id 3 and member 8 gives the path
            // /T/3/member/8/quicknote.
            String urlPath = "/"
                    + this.location.getLocationType().getName() + "/"
                    + this.location.getId()
                    + String.format("/member/%s/quicknote", this.memberId)
                    ;

            BaseApplication.getServer().getWithParams(urlPath, params, 202);
            // The sync is requested only after the server has accepted the note.
            BaseApplication.requestSync("quicknote");
            result = true;
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            // The error path records false as the result, and the method's own return value also
            // stays false.
            setResultAndError(false, e);
        }
        return result;
    }

}
