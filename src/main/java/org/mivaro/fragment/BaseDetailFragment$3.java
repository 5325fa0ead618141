/*
 * Cancel listener for the detail fragment's content task. It undoes only the loading state,
 * mirroring the error listener without its notice.
 */
package org.mivaro.fragment;

import org.mivaro.task.CallbackAsyncTask;

    /**
     * A cancelled content load only takes the spinner away; nothing is bound or reported.
     */
    class BaseDetailFragment$3 implements CallbackAsyncTask.OnCancelListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$3(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onCancel() {
            // Runs first, as in the error listener, before the progress and content views swap.
            BaseDetailFragment.clearAssignmentTask(fragment);
            fragment.setProgressVisible(false);
            fragment.setContentVisible(true);
        }
    }
