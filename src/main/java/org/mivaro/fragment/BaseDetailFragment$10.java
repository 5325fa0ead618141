/*
 * Completion listener for the flag task that flagContent starts: it toasts a confirmation chosen
 * by the content's type and hides the spinner.
 */
package org.mivaro.fragment;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

    class BaseDetailFragment$10 implements CallbackAsyncTask.OnTaskCompleteListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$10(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onTaskComplete(Object result) {
            // Toast that the post has been flagged.
            switch (fragment.content.getType()) {
                // fragment.content is the assignment stored by bindAssignment; each of the four
                // types picks its own string.
                case PRAYER:
                    Toast.makeText(BaseApplication.getAppContext(), R.string.prayer_flagged,
                            Toast.LENGTH_LONG).show();
                    break;
                case SERVE:
                    Toast.makeText(BaseApplication.getAppContext(), R.string.serve_flagged,
                            Toast.LENGTH_LONG).show();
                    break;
                case TOPIC:
                    Toast.makeText(BaseApplication.getAppContext(), R.string.topic_flagged,
                            Toast.LENGTH_LONG).show();
                    break;
                case SHARED_ITEM:
                    Toast.makeText(BaseApplication.getAppContext(), R.string.shared_item_flagged,
                            Toast.LENGTH_LONG).show();
                    break;
                // Any other type shows no toast.
                default:
                    break;
            }

            // flagContent showed this spinner and hid the menu items; unlike the error and cancel
            // listeners, this one does not call refreshMenuItems, so those items stay hidden.
            fragment.setProgressVisible(false);
        }
    }
