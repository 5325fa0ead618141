/*
 * Error callback for the friend request refetch started by $24$1. It clears fragment.requestsTask,
 * hides the progress view and shows a short toast, leaving the current request rows and header as
 * they are.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

class NotificationsActivity$NotificationsFragment$4
        implements CallbackAsyncTask.OnErrorListener
{
    final NotificationsActivity$NotificationsFragment fragment;
    @Override
    public final void onError(final Object result, final Exception ex) {
        fragment.requestsTask = null;
        fragment.setLoadingVisible(false);
        Toast.makeText(BaseApplication.getAppContext(), fragment.getString(R.string.error_loading_friend_requests), Toast.LENGTH_SHORT).show();
    }

    NotificationsActivity$NotificationsFragment$4(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }
}
