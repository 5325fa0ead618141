/*
 * Implements endless scrolling for the notifications list. On every scroll callback it checks
 * whether the list can still scroll down. When it cannot and more pages remain, it starts a
 * NotificationsTask for the next page. The task's callbacks ($9, $10 and $11) each clear
 * fragment.notificationsTask, and that is what lets the next bottom-of-list scroll start another
 * request.
 */
package org.mivaro.activity;

import android.widget.AbsListView;

import org.mivaro.utils.BaseApplication;
import org.mivaro.task.NotificationsTask;

class NotificationsActivity$NotificationsFragment$1
        implements AbsListView.OnScrollListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$1(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // load the next page once the list reaches its bottom
        if (!fragment.notificationsList.canScrollVertically(1)) {
            // currentPage and totalPageCount come from the last loaded NotificationCollection.
            // With currentPage 2 and totalPageCount 3, page 3 is requested; at 3 of 3, nothing is
            // started.
            if ((fragment.currentPage + 1) <= fragment.totalPageCount) {
                // A non-null task means a page is already in flight, so repeated onScroll calls at
                // the bottom start no second request.
                if (fragment.notificationsTask == null) {
                    if (fragment.notificationsTask != null)
                        fragment.notificationsTask.cancel(true);
                    fragment.notificationsTask = new NotificationsTask(BaseApplication.getCurrentAccount(), (fragment.currentPage + 1));
                    fragment.notificationsTask.addParam("include_template", "0");
                    fragment.notificationsTask.addParam("include_text_only_template", "1");
                    fragment.notificationsTask.addParam("include_rendered_template", "0");
                    fragment.notificationsTask.addParam("include_rendered_text_only_template", "1");
                    fragment.notificationsTask.addParam("include_variables", "1");
                    // false makes setLoadingState toggle only the thin horizontal progress bar, so
                    // the list stays visible and usable while the page loads.
                    final boolean showProgress = false;
                    fragment.notificationsTask.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$9(fragment, showProgress));
                    fragment.notificationsTask.setOnErrorListener(new NotificationsActivity$NotificationsFragment$10(fragment, showProgress));
                    fragment.notificationsTask.setOnCancelListener(new NotificationsActivity$NotificationsFragment$11(fragment, showProgress));
                    fragment.notificationsTask.execute();
                    fragment.setLoadingState(true, showProgress);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }
}
