package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

/**
 * Cancel callback for the first friend request load, for example from onStop. It clears
 * fragment.requestsTask and, with showProgress fixed to true, shows the list and hides the
 * full-screen progress view. No notification load is started.
 */
class NotificationsActivity$NotificationsFragment$8
        implements CallbackAsyncTask.OnCancelListener
{
    final NotificationsActivity$NotificationsFragment fragment;
    final boolean showProgress;

    NotificationsActivity$NotificationsFragment$8(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
        showProgress = true;
    }

    @Override
    public final void onCancel() {
        fragment.requestsTask = null;
        fragment.setLoadingState(false, showProgress);
    }
}
