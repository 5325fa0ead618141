/*
 * Cancel listener for the delete task: it hides the spinner and has refreshMenuItems restore the
 * menu items that deleteContent hid, matching them to the viewer.
 */
package org.mivaro.fragment;

import org.mivaro.task.CallbackAsyncTask;

    class BaseDetailFragment$16 implements CallbackAsyncTask.OnCancelListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$16(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onCancel() {
            fragment.setProgressVisible(false);

            // Return the menu items
            BaseDetailFragment.refreshMenuItems(fragment);
        }
    }
