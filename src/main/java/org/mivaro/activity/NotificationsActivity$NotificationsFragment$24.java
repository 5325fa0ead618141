/*
 * First stage of removing an ignored friend request, posted by $21 one second after the response.
 * It drops the request from fragment.friendRequests and animates that request's row from its
 * measured height to 1 pixel over 500 ms using RequestLinearLayout$4. It then posts $24$1 on the
 * same handler after 500 ms, so the rows are rebuilt once the animation's duration has passed.
 */
package org.mivaro.activity;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;

import org.mivaro.content.Request;
import org.mivaro.widget.RequestLinearLayout;
import org.mivaro.widget.RequestLinearLayout$4;

class NotificationsActivity$NotificationsFragment$24
        implements Runnable
{
    final NotificationsActivity$NotificationsFragment fragment;
    final Request request;
    final String requestId;
    final Handler handler;

    NotificationsActivity$NotificationsFragment$24(final NotificationsActivity$NotificationsFragment nf, final Request r, final String s, final Handler h) {
        fragment = nf;
        request = r;
        requestId = s;
        handler = h;
    }

    @Override
    public void run() {
        fragment.friendRequests.remove(request);
        final RequestLinearLayout fh = fragment.friendRequestsList;
        final String requestId = this.requestId;
        final View view = fh.viewsById.get(requestId);
        // A row missing from viewsById skips the animation, but the removal and the follow-up post
        // still happen.
        if (view != null) {
            final ValueAnimator anim = ValueAnimator.ofInt(new int[] { view.getMeasuredHeight(), 1 });
            anim.addUpdateListener(new RequestLinearLayout$4(fh, view));
            anim.setDuration(500L);
            anim.start();
        }
        handler.postDelayed(new NotificationsActivity$NotificationsFragment$24$1(this), 500L);
    }
}
