/*
 * Error callback for the first friend request load. It clears fragment.requestsTask, shows a short
 * toast and removes the friend requests header. It then still starts page 1 of notifications with
 * the same parameters and listeners as $6, so a friend request failure does not stop notifications
 * from loading.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.NotificationsTask;
import org.mivaro.utils.BaseApplication;

class NotificationsActivity$NotificationsFragment$7
        implements CallbackAsyncTask.OnErrorListener
{
    final NotificationsActivity$NotificationsFragment fragment;
    final boolean showProgress;

    NotificationsActivity$NotificationsFragment$7(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
        // true keeps the full-screen progress view from onResume up, with the list hidden, until
        // the notification page callbacks run.
        showProgress = true;
    }

    @Override
    public final void onError(final Object result, final Exception ex) {
        fragment.requestsTask = null;
        Toast.makeText(BaseApplication.getAppContext(), fragment.getString(R.string.error_loading_friend_requests), Toast.LENGTH_SHORT).show();
        // Without the header, list positions and the click handler's header check count
        // notifications from 0.
        fragment.notificationsList.removeHeaderView(fragment.friendRequestsHeader);
        if (fragment.notificationsTask != null) {
            fragment.notificationsTask.cancel(true);
        }
        fragment.notificationsTask = new NotificationsTask(BaseApplication.getCurrentAccount(), 1);
        fragment.notificationsTask.addParam("include_template", "0");
        fragment.notificationsTask.addParam("include_text_only_template", "1");
        fragment.notificationsTask.addParam("include_rendered_template", "0");
        fragment.notificationsTask.addParam("include_rendered_text_only_template", "1");
        fragment.notificationsTask.addParam("include_variables", "1");
        fragment.notificationsTask.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$9(fragment, showProgress));
        fragment.notificationsTask.setOnErrorListener(new NotificationsActivity$NotificationsFragment$10(fragment, showProgress));
        fragment.notificationsTask.setOnCancelListener(new NotificationsActivity$NotificationsFragment$11(fragment, showProgress));
        fragment.notificationsTask.execute();
        fragment.setLoadingState(true, showProgress);
    }
}
