/*
 * Cancel callback for the friend request refetch started by $24$1. It clears fragment.requestsTask
 * and hides the progress view, with no message.
 */
package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

class NotificationsActivity$NotificationsFragment$5
        implements CallbackAsyncTask.OnCancelListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$5(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    @Override
    public final void onCancel() {
        fragment.requestsTask = null;
        fragment.setLoadingVisible(false);
    }
}
