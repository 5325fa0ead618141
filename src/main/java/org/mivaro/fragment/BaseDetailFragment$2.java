/*
 * Error listener for the detail fragment's content task. It settles the screen the same way as the
 * cancel listener and then adds the failure notice.
 */
package org.mivaro.fragment;

import org.mivaro.task.CallbackAsyncTask;

    /**
     * A failed content load ends like a load that found nothing: the spinner goes and the screen
     * reports the failure.
     */
    class BaseDetailFragment$2 implements CallbackAsyncTask.OnErrorListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$2(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onError(Object caller, Exception e) {
            // Runs before any view change, so the fragment's task reference is handled first,
            // whatever the views then do.
            BaseDetailFragment.clearAssignmentTask(fragment);
            fragment.setProgressVisible(false);
            fragment.setContentVisible(true);
            fragment.showLoadFailure();
        }
    }
