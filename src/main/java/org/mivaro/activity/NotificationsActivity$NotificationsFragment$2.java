package org.mivaro.activity;

import android.view.View;
import android.widget.AdapterView;

import org.mivaro.content.Notification;
import org.mivaro.content.ShareLocation;
import org.mivaro.task.GetContentAssignmentTask;
import org.mivaro.task.NotificationMarkReadTask;
import org.mivaro.utils.BaseApplication;

class NotificationsActivity$NotificationsFragment$2
        implements AdapterView.OnItemClickListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$2(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // header rows (friend requests) are not notifications
        if (position > (fragment.notificationsList.getHeaderViewsCount() - 1)) {
            // ListView positions count header views first. With one header, position 0 is the
            // friend requests header and position 1 is the first notification.
            final Notification notification = (Notification)fragment.notificationsList.getItemAtPosition(position);
            if (!notification.isRead()) {
                final NotificationMarkReadTask task = new NotificationMarkReadTask(BaseApplication.getCurrentAccount(), notification.getId());
                task.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$2$1(this, notification));
                task.setOnErrorListener(new NotificationsActivity$NotificationsFragment$2$2(this));
                task.execute(new Void[0]);
            }
            final ShareLocation shareLocation = BaseApplication.getCurrentShareLocation();
            // Without a current share location, the content lookup is skipped, but the mark-read
            // request above has already been started.
            if (shareLocation == null) {
                return;
            }
            // The lookup takes the notification's content type and assignment id plus the share
            // location's type and id. $12 then chooses the detail screen from the returned
            // assignment.
            final GetContentAssignmentTask task2 = new GetContentAssignmentTask(notification.getContentType(), notification.getAssignmentId(), shareLocation.getLocationType(), shareLocation.getId());
            task2.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$12(fragment));
            task2.setOnErrorListener(new NotificationsActivity$NotificationsFragment$13(fragment));
            task2.setOnCancelListener(new NotificationsActivity$NotificationsFragment$14(fragment));
            task2.execute(new Void[0]);
            fragment.setProgressVisible(true);
        }
    }
}
