package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

/**
 * Mark-read failures are ignored. The item stays unread locally, and opening it still goes ahead.
 */
class NotificationsActivity$NotificationsFragment$2$2
        implements CallbackAsyncTask.OnErrorListener
{
    final NotificationsActivity$NotificationsFragment$2 outer;

    NotificationsActivity$NotificationsFragment$2$2(final NotificationsActivity$NotificationsFragment$2 o) {
        outer = o;
    }

    @Override
    public final void onError(final Object result, final Exception ex) {
    }
}
