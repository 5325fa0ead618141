/*
 * Animator step that collapses the friend requests header. Each frame writes the animated integer
 * into the header's AbsListView.LayoutParams height and sets the params back, so the list lays the
 * header out at that height.
 */
package org.mivaro.activity;

import android.animation.ValueAnimator;
import android.widget.AbsListView;

class NotificationsActivity$NotificationsFragment$24$1$1
        implements ValueAnimator.AnimatorUpdateListener
{
    final NotificationsActivity$NotificationsFragment$24$1 outer;

    NotificationsActivity$NotificationsFragment$24$1$1(final NotificationsActivity$NotificationsFragment$24$1 o) {
        outer = o;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        final int val = (Integer)animation.getAnimatedValue();
        final AbsListView.LayoutParams params = (AbsListView.LayoutParams)outer.outer.fragment.friendRequestsHeader.getLayoutParams();
        params.height = val;
        outer.outer.fragment.friendRequestsHeader.setLayoutParams(params);
    }
}
