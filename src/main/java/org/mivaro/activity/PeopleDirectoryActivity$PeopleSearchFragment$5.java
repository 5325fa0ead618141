package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

/**
 * Runs when the request is cancelled, for example by onStop or by a newer loadPage.
 */
class PeopleDirectoryActivity$PeopleSearchFragment$5
    implements CallbackAsyncTask.OnCancelListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;
    final boolean showFullProgress;

    @Override
    public final void onCancel()
    {
        // The next load is not blocked; loaded stays false, so onResume reloads page 1.
        fragment.memberTask = null;
        fragment.showProgress(false, showFullProgress);
    }

    PeopleDirectoryActivity$PeopleSearchFragment$5(PeopleDirectoryActivity$PeopleSearchFragment peoplesearchfragment, boolean flag)
    {
        fragment = peoplesearchfragment;
        showFullProgress = flag;
    }
}
