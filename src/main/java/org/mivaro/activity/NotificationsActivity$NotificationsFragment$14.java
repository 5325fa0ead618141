package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

/**
 * A cancelled assignment load only hides the overlay that the tap opened.
 */
class NotificationsActivity$NotificationsFragment$14
        implements CallbackAsyncTask.OnCancelListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$14(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    @Override
    public final void onCancel() {
        fragment.setProgressVisible(false);
    }
}
