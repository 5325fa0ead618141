/*
 * Error callback for a friend request response. It clears fragment.updateRequestTask, hides the
 * progress view and shows a short toast. The row's approve and not-now buttons are left untouched.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

public class NotificationsActivity$NotificationsFragment$22
        implements CallbackAsyncTask.OnErrorListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    public NotificationsActivity$NotificationsFragment$22(NotificationsActivity$NotificationsFragment notificationsFragment)
    {
        fragment = notificationsFragment;
    }

    @Override
    public final void onError(Object result, Exception ex)
    {
        fragment.updateRequestTask = null;
        fragment.setLoadingVisible(false);
        Toast.makeText(BaseApplication.getAppContext(), fragment.getString(R.string.error_responding_to_request), Toast.LENGTH_SHORT).show();
    }
}
