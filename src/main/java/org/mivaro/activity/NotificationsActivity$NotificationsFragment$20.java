package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

class NotificationsActivity$NotificationsFragment$20
        implements View.OnTouchListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$20(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        return false;
    }
}
