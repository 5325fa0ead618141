/*
 * Receives the assignment loaded by the task that loadContent starts, swaps the spinner for the
 * content, then binds the assignment or reports failure.
 */
package org.mivaro.fragment;

import org.mivaro.content.Assignment;
import org.mivaro.task.CallbackAsyncTask;

    /**
     * Binds the loaded content, or reports the failure.
     */
    class BaseDetailFragment$1 implements CallbackAsyncTask.OnTaskCompleteListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$1(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onTaskComplete(Object caller) {
            Assignment assignment = (Assignment) caller;
            // Clears the field so onStop and a later loadContent do not cancel a finished task.
            BaseDetailFragment.clearAssignmentTask(fragment);

            fragment.setProgressVisible(false);
            fragment.setContentVisible(true);

            // showLoadFailure toasts and also finishes the activity.
            if (assignment == null || fragment.getView() == null) {
                fragment.showLoadFailure();
            } else {
                fragment.bindAssignment(fragment.getView(), assignment);
            }
        }
    }
