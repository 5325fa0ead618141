package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true consumes every touch, so nothing under the full-screen progress overlay reacts.
 */
class NotificationsActivity$NotificationsFragment$15
        implements View.OnTouchListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$15(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
