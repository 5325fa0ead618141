package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true consumes touches while the progress overlay for a tapped item is shown.
 */
class NotificationsActivity$NotificationsFragment$17
        implements View.OnTouchListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$17(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
