/*
 * Completion callback shared by every notification page load, from $6, $7 and the scroll listener
 * $1. It stores the returned paging numbers, merges the page's items into fragment.notifications,
 * re-sorts the whole list by Notification.BY_DATE and recomputes which rows start a date section.
 * It then refreshes the adapter through updateEmptyState and sets friendRequestsLoaded, which
 * stops onResume from reloading.
 */
package org.mivaro.activity;

import java.util.Collections;

import org.mivaro.content.Notification;
import org.mivaro.content.NotificationCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

class NotificationsActivity$NotificationsFragment$9
        implements CallbackAsyncTask.OnTaskCompleteListener
{
    final NotificationsActivity$NotificationsFragment fragment;
    final boolean showProgress;

    NotificationsActivity$NotificationsFragment$9(final NotificationsActivity$NotificationsFragment nf, final boolean p) {
        fragment = nf;
        showProgress = p;
    }

    @Override
    public final void onTaskComplete(final Object result) {
        final NotificationCollection notificationCollection = (NotificationCollection)result;
        fragment.notificationsTask = null;
        fragment.setLoadingState(false, showProgress);
        fragment.currentPage = notificationCollection.getCurrentPage();
        fragment.totalPageCount = notificationCollection.getTotalPageCount();
        fragment.itemsPerPage = notificationCollection.getItemsPerPage();
        fragment.totalCount = notificationCollection.getTotalCount();
        for (final Notification notification : notificationCollection.getItems()) {
            // Items whose content type is not in BaseApplication.supportedContentTypes are
            // dropped. contains() uses Notification's equals to skip items already merged from an
            // earlier page.
            if (BaseApplication.supportedContentTypes.contains(notification.getContentType())) {
                if (!fragment.notifications.contains(notification)) {
                    fragment.notifications.add(notification);
                }
            }
        }
        Collections.sort(fragment.notifications, Notification.BY_DATE);
        // a notification starts a new date section when its date differs from the previous one
        for (int i = 0; i < fragment.notifications.size(); ++i) {
            // The first row always starts a section. For created dates A, A, B, the header flags
            // become true, false, true.
            if (i == 0) {
                fragment.notifications.get(0).setIsHeader(true);
            }
            else {
                final Notification notification2 = fragment.notifications.get(i);
                final Notification notification3 = fragment.notifications.get(i - 1);
                notification2.setIsHeader(!notification2.getCreatedDateString().equals(notification3.getCreatedDateString()));
            }
        }
        fragment.updateEmptyState();
        fragment.friendRequestsLoaded = true;
    }
}
