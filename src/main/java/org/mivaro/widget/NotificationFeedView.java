/*
 * Shows an activity icon with a badge that counts unread notifications. loadUnreadNotifications
 * first fills the badge from the count stored in BaseFeedActivity, then runs a NotificationsTask
 * whose result replaces that count through updateUnreadCount. The badge, the icon and the executor
 * come from NotificationView.
 */
package org.mivaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.BaseFeedActivity;
import org.mivaro.content.NotificationCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.NotificationsTask;
import org.mivaro.utils.BaseApplication;

public class NotificationFeedView extends NotificationView {

    public NotificationFeedView(Context context) {
        super(context);
    }

    public NotificationFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    final void updateUnreadCount(Integer count) {
        if (count != null) {
            if (count > 0) {
                badgeView.setVisibility(View.VISIBLE);
                // Counts above 99 are shown as 99, so 150 shows "99"; null, zero or negative
                // counts hide the badge.
                if (count > 99) count = 99;
                badgeView.setText(String.valueOf(count));
            }
            else {
                badgeView.setVisibility(View.GONE);
            }
        }
        else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setIcon() {
        iconView.setBackgroundResource(R.drawable.icon_profile_activity);
    }

    public NotificationsTask notificationsTask;
    public final void loadUnreadNotifications() {
        //First, set the label to the current count
        updateUnreadCount(BaseFeedActivity.notificationCount);

        //Then, explicitly check the count by using the notifications task
        notificationsTask = new NotificationsTask(
                BaseApplication.getCurrentAccount(), 1);
        // The request carries read set to 0, and the collection's total count, not the number of
        // items returned, becomes the badge value.
        notificationsTask.addParam("read", "0");
        notificationsTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                NotificationCollection collection = (NotificationCollection)result;
                // A null collection hides the badge, and nothing is done when badgeView is null.
                if (badgeView != null) {
                    if (collection != null) {
                        Integer count = collection.getTotalCount();
                        updateUnreadCount(count);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }
        });
        notificationsTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object param, Exception e) {
                // Error and cancel only drop the task reference, which leaves the badge at the
                // stored count.
                notificationsTask = null;
            }
        });
        notificationsTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                notificationsTask = null;
            }
        });
        // The supplied executor is used when present; otherwise execute runs the task the default
        // way.
        if (executor != null)
            notificationsTask.executeOnExecutor(executor);
        else
            notificationsTask.execute();
    }
}
