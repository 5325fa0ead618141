/*
 * Second stage of removing an ignored friend request, posted by $24 500 ms after its row animation
 * starts. It redraws the request rows from fragment.friendRequests, which no longer holds the
 * removed request. If none remain, it shrinks the header. Otherwise it fetches friend requests
 * again when more pages exist.
 */
package org.mivaro.activity;

import android.animation.ValueAnimator;

import org.mivaro.task.RequestsTask;
import org.mivaro.utils.BaseApplication;

class NotificationsActivity$NotificationsFragment$24$1
        implements Runnable
{
    final NotificationsActivity$NotificationsFragment$24 outer;

    NotificationsActivity$NotificationsFragment$24$1(final NotificationsActivity$NotificationsFragment$24 o) {
        outer = o;
    }

    @Override
    public void run() {
        outer.fragment.friendRequestsList.showRequests(outer.fragment.friendRequests);
        if (outer.fragment.friendRequests.size() == 0) {
            // collapse the friend requests header once no request is left
            final ValueAnimator anim = ValueAnimator.ofInt(new int[] { outer.fragment.friendRequestsHeader.getMeasuredHeight(), 1 });
            anim.addUpdateListener(new NotificationsActivity$NotificationsFragment$24$1$1(this));
            anim.setDuration(500L);
            anim.start();
        }
        else {
            // friendCurrentPage and friendTotalPageCount come from the last RequestCollection. At
            // page 1 of 2 a fetch starts; at 1 of 1 none does.
            if (outer.fragment.friendCurrentPage + 1 <= outer.fragment.friendTotalPageCount) {
                if (outer.fragment.requestsTask != null) {
                    outer.fragment.requestsTask.cancel(true);
                }
                // The request passes no page number, and its callback $3 clears and rebuilds
                // friendRequests from the result.
                outer.fragment.requestsTask = new RequestsTask(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentAccount().getMember().getId());
                outer.fragment.requestsTask.addParam("include_details", String.valueOf(true));
                outer.fragment.requestsTask.addParam("type", "friend");
                outer.fragment.requestsTask.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$3(outer.fragment));
                outer.fragment.requestsTask.setOnErrorListener(new NotificationsActivity$NotificationsFragment$4(outer.fragment));
                outer.fragment.requestsTask.setOnCancelListener(new NotificationsActivity$NotificationsFragment$5(outer.fragment));
                outer.fragment.requestsTask.execute();
                outer.fragment.setLoadingVisible(true);
            }
        }
    }
}
