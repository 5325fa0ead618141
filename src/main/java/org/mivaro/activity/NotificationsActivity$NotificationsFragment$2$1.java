package org.mivaro.activity;

import org.mivaro.content.Notification;
import org.mivaro.task.CallbackAsyncTask;

/**
 * Runs after the server accepts a mark-read call. It marks the local copy read, lowers the global
 * unread count by one and refreshes the list.
 */
class NotificationsActivity$NotificationsFragment$2$1
        implements CallbackAsyncTask.OnTaskCompleteListener
{
    final NotificationsActivity$NotificationsFragment$2 outer;
    final Notification notification;

    NotificationsActivity$NotificationsFragment$2$1(final NotificationsActivity$NotificationsFragment$2 o, final Notification n) {
        outer = o;
        notification = n;
    }

    @Override
    public final void onTaskComplete(final Object result) {
        if (notification != null) {
            notification.readFlag = 1;
            BaseFeedActivity.notificationCount = BaseFeedActivity.notificationCount - 1;
            outer.fragment.updateEmptyState();
        }
    }
}
