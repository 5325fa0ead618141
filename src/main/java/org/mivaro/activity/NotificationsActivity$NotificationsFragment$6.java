/*
 * Completion callback for the first friend request load from onResume. It fills
 * fragment.friendRequests the same way $3 does, then starts page 1 of notifications, so the two
 * loads run one after the other. showProgress is fixed to true, so the full-screen progress view
 * onResume showed stays up, and the list stays hidden until $9, $10 or $11 runs.
 */
package org.mivaro.activity;

import java.util.Collections;

import org.mivaro.content.Request;
import org.mivaro.content.RequestCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.NotificationsTask;
import org.mivaro.utils.BaseApplication;

class NotificationsActivity$NotificationsFragment$6
        implements CallbackAsyncTask.OnTaskCompleteListener
{
    final NotificationsActivity$NotificationsFragment fragment;
    final boolean showProgress;

    NotificationsActivity$NotificationsFragment$6(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
        showProgress = true;
    }

    @Override
    public final void onTaskComplete(final Object result) {
        final RequestCollection requestCollection = (RequestCollection)result;
        fragment.requestsTask = null;
        // These paging numbers are what $24$1 later compares to decide whether to fetch friend
        // requests again.
        fragment.friendCurrentPage = requestCollection.getCurrentPage();
        fragment.friendTotalPageCount = requestCollection.getTotalPageCount();
        fragment.friendItemsPerPage = requestCollection.getItemsPerPage();
        fragment.friendTotalCount = requestCollection.getTotalCount();
        fragment.friendRequests.clear();
        for (final Request request : requestCollection.getItems()) {
            // After the clear above, this only drops duplicate ids inside this one result.
            if (fragment.findRequestById(request.getId()) == null) {
                fragment.friendRequests.add(request);
            }
        }
        Collections.sort(fragment.friendRequests, Request.NEWEST_FIRST);
        if (fragment.friendRequests.size() > 0) {
            fragment.friendRequestsList.showRequests(fragment.friendRequests);
        }
        else {
            // With the header removed, notification rows start at list position 0, and the click
            // handler's header count becomes 0.
            fragment.notificationsList.removeHeaderView(fragment.friendRequestsHeader);
        }
        // friend requests are in, now load the first page of notifications
        if (fragment.notificationsTask != null) {
            fragment.notificationsTask.cancel(true);
        }
        // Page 1 is requested here. Later pages come from the scroll listener $1, which reads the
        // currentPage that $9 stores.
        fragment.notificationsTask = new NotificationsTask(BaseApplication.getCurrentAccount(), 1);
        fragment.notificationsTask.addParam("include_template", "0");
        fragment.notificationsTask.addParam("include_text_only_template", "1");
        fragment.notificationsTask.addParam("include_rendered_template", "0");
        fragment.notificationsTask.addParam("include_rendered_text_only_template", "1");
        fragment.notificationsTask.addParam("include_variables", "1");
        fragment.notificationsTask.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$9(fragment, showProgress));
        fragment.notificationsTask.setOnErrorListener(new NotificationsActivity$NotificationsFragment$10(fragment, showProgress));
        fragment.notificationsTask.setOnCancelListener(new NotificationsActivity$NotificationsFragment$11(fragment, showProgress));
        fragment.notificationsTask.execute();
        fragment.setLoadingState(true, showProgress);
    }
}
