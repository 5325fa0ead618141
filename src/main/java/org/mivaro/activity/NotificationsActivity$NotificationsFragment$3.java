/*
 * Completion callback for the friend request refetch started by $24$1. It clears
 * fragment.requestsTask, hides the progress view and stores the collection's paging numbers. It
 * then replaces fragment.friendRequests with the returned items sorted by Request.NEWEST_FIRST. A
 * non-empty result is drawn into the header; an empty one removes the header from the
 * notifications list.
 */
package org.mivaro.activity;

import java.util.Collections;

import org.mivaro.content.Request;
import org.mivaro.content.RequestCollection;
import org.mivaro.task.CallbackAsyncTask;

class NotificationsActivity$NotificationsFragment$3
        implements CallbackAsyncTask.OnTaskCompleteListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$3(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    @Override
    public final void onTaskComplete(final Object result) {
        final RequestCollection requestCollection = (RequestCollection)result;
        fragment.requestsTask = null;
        fragment.setLoadingVisible(false);
        fragment.friendCurrentPage = requestCollection.getCurrentPage();
        fragment.friendTotalPageCount = requestCollection.getTotalPageCount();
        fragment.friendItemsPerPage = requestCollection.getItemsPerPage();
        fragment.friendTotalCount = requestCollection.getTotalCount();
        fragment.friendRequests.clear();
        for (final Request request : requestCollection.getItems()) {
            // friendRequests was cleared just above, so this check only skips ids repeated within
            // this one result, keeping the first occurrence.
            if (fragment.findRequestById(request.getId()) == null) {
                fragment.friendRequests.add(request);
            }
        }
        Collections.sort(fragment.friendRequests, Request.NEWEST_FIRST);
        if (fragment.friendRequests.size() > 0) {
            fragment.friendRequestsList.showRequests(fragment.friendRequests);
        }
        else {
            fragment.notificationsList.removeHeaderView(fragment.friendRequestsHeader);
        }
    }
}
