package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

/**
 * Handles a failed assignment load for a tapped notification. Duration 0 is Toast.LENGTH_SHORT.
 */
class NotificationsActivity$NotificationsFragment$13
        implements CallbackAsyncTask.OnErrorListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$13(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    @Override
    public final void onError(final Object result, final Exception ex) {
        fragment.setProgressVisible(false);
        Toast.makeText(BaseApplication.getAppContext(), fragment.getResources().getString(R.string.get_content_assignment_failure), Toast.LENGTH_SHORT).show();
    }
}
