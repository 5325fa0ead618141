package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning false lets touches pass through once the progress overlay is hidden.
 */
class NotificationsActivity$NotificationsFragment$16
        implements View.OnTouchListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$16(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        return false;
    }
}
