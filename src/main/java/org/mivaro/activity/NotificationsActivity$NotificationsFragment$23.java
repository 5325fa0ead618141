/*
 * Cancel callback for a friend request response, for example from onStop. It clears
 * fragment.updateRequestTask and hides the progress view without changing the request row or
 * showing a message.
 */
package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

public class NotificationsActivity$NotificationsFragment$23
        implements CallbackAsyncTask.OnCancelListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    public NotificationsActivity$NotificationsFragment$23(NotificationsActivity$NotificationsFragment notificationsFragment)
    {
        fragment = notificationsFragment;
    }

    @Override
    public final void onCancel()
    {
        fragment.updateRequestTask = null;
        fragment.setLoadingVisible(false);
    }
}
