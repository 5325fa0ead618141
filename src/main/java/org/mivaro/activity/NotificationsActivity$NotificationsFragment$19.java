package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true blocks touches while a friend request load or update is running.
 */
class NotificationsActivity$NotificationsFragment$19
        implements View.OnTouchListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$19(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
