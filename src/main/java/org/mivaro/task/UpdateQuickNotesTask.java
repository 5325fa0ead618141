/*
 * Marks one quick note of a member as read by sending mark_read to the note's path, optionally
 * with a flag for its whole thread, and reports success as a Boolean. A successful call drops the
 * quicknote cache.
 */
package org.mivaro.task;

import java.util.HashMap;

import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class UpdateQuickNotesTask extends CallbackAsyncTask {

    private final ShareLocation shareLocation;

    private long memberId;
    private long noteId;
    /**
     * Always 1, set in the constructor, and sent as the mark_read parameter.
     */
    int markRead;
    private Boolean markThreadAsRead;

    public UpdateQuickNotesTask(Account account, long memberId, long noteId, Boolean markThreadAsRead) {
        this.memberId = memberId;
        this.noteId = noteId;
        this.markRead = 1;
        this.markThreadAsRead = markThreadAsRead;
        this.shareLocation = account;
    }

    private Boolean sendQuickNotes() {
        Boolean success;
        try {
            HashMap<String, String> map = new HashMap<String, String>() {{
                put("mark_read", String.valueOf(markRead));
            }};
            // A null markThreadAsRead leaves the parameter out; true and false become 1 and 0.
            if (markThreadAsRead != null) map.put("mark_thread_as_read", markThreadAsRead ? "1" : "0");
            // Member 3 and note 8 in a location named group with id 5 give
            // /group/5/member/3/quicknote/8.
            String path = String.format("/%s/%s%s/%s", shareLocation.getLocationType().getName(),
                    shareLocation.getId(), String.format("/member/%s/quicknote", memberId), noteId);
            BaseApplication.getServer().getWithParams(path, map, 200);
            BaseApplication.invalidateCache("quicknote");
            success = true;
        } catch (UnauthorizedException e) {
            unauthorized = true;
            success = false;
        } catch (ForbiddenException e) {
            success = false;
        } catch (Exception e) {
            setResultAndError(false, e);
            success = false;
        }
        return success;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendQuickNotes();
    }
}
