/*
 * Handles cancellation of a member request by clearing the running-task marker and hiding its
 * progress indicator, but only while the cancelled request is still the fragment's current one.
 */
package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ChurchMemberTask;

class PeopleDirectoryActivity$PeopleSearchFragment$5
    implements CallbackAsyncTask.OnCancelListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;
    final boolean showFullProgress;
    final ChurchMemberTask task;

    @Override
    public final void onCancel()
    {
        // A request that a newer loadPage replaced leaves that one's state alone.
        if(fragment.memberTask != task)
            return;
        fragment.memberTask = null;
        fragment.showProgress(false, showFullProgress);
    }

    PeopleDirectoryActivity$PeopleSearchFragment$5(PeopleDirectoryActivity$PeopleSearchFragment fragment, boolean showFullProgress)
    {
        this.fragment = fragment;
        this.showFullProgress = showFullProgress;
        // This is read after loadPage has assigned the new task, so it captures the request this
        // listener was attached to.
        task = fragment.memberTask;
    }
}
