package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

class NotificationsActivity$NotificationsFragment$10
        implements CallbackAsyncTask.OnErrorListener
{
    final NotificationsActivity$NotificationsFragment fragment;
    /**
     * Passed back to setLoadingState so the indicator hidden is the one the request showed.
     */
    final boolean showProgress;

    NotificationsActivity$NotificationsFragment$10(final NotificationsActivity$NotificationsFragment nf, final boolean p) {
        fragment = nf;
        showProgress = p;
    }

    @Override
    public final void onError(final Object result, final Exception ex) {
        fragment.notificationsTask = null;
        fragment.setLoadingState(false, showProgress);
        Toast.makeText(BaseApplication.getAppContext(), fragment.getString(R.string.error_loading_notification), Toast.LENGTH_LONG).show();
        Logger.getInstance().logException(NotificationsActivity$NotificationsFragment.TAG, "", ex);
    }
}
