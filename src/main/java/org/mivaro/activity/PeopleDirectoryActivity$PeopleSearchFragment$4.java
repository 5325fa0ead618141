/*
 * Handles a failed member request. It clears the running-task marker so that a later scroll or
 * search can start a new load, and hides the progress indicator chosen when the request started.
 * It also shows a long error toast through the application context and logs the exception under
 * the fragment's tag.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

class PeopleDirectoryActivity$PeopleSearchFragment$4
    implements CallbackAsyncTask.OnErrorListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;
    final boolean showFullProgress;

    @Override
    public final void onError(Object result, Exception exception)
    {
        fragment.memberTask = null;
        fragment.showProgress(false, showFullProgress);
        Toast.makeText(BaseApplication.getAppContext(), R.string.error_loading_search_results, Toast.LENGTH_LONG).show();
        Logger.getInstance().logException(PeopleDirectoryActivity$PeopleSearchFragment.TAG, "", exception);
    }

    PeopleDirectoryActivity$PeopleSearchFragment$4(PeopleDirectoryActivity$PeopleSearchFragment fragment, boolean showFullProgress)
    {
        this.fragment = fragment;
        this.showFullProgress = showFullProgress;
    }
}
