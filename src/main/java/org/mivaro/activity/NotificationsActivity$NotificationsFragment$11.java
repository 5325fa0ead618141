package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

class NotificationsActivity$NotificationsFragment$11
        implements CallbackAsyncTask.OnCancelListener
{
    final NotificationsActivity$NotificationsFragment fragment;
    final boolean showProgress;

    NotificationsActivity$NotificationsFragment$11(final NotificationsActivity$NotificationsFragment nf, final boolean p) {
        fragment = nf;
        showProgress = p;
    }

    @Override
    public final void onCancel() {
        // Clearing the task lets paging resume. The same indicator the load showed is then hidden.
        fragment.notificationsTask = null;
        fragment.setLoadingState(false, showProgress);
    }
}
