/*
 * Error listener for the delete task: it hides the spinner, toasts a failure message chosen by the
 * content's type and restores the menu items, leaving the screen open.
 */
package org.mivaro.fragment;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

    class BaseDetailFragment$15 implements CallbackAsyncTask.OnErrorListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$15(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Neither the caller nor the exception is read; only the content type decides the message.
         */
        @Override
        public final void onError(Object caller, Exception e) {
            // Hides the spinner that deleteContent showed before starting the task.
            fragment.setProgressVisible(false);

            // Notify the user
            switch (fragment.content.getType()) {
                case PRAYER:
                    Toast.makeText(BaseApplication.getAppContext(),
                            R.string.unable_to_delete_prayer, Toast.LENGTH_LONG).show();
                    break;
                case SERVE:
                    Toast.makeText(BaseApplication.getAppContext(),
                            R.string.unable_to_delete_serve, Toast.LENGTH_LONG).show();
                    break;
                case TOPIC:
                    Toast.makeText(BaseApplication.getAppContext(),
                            R.string.unable_to_delete_topic, Toast.LENGTH_LONG).show();
                    break;
                case SHARED_ITEM:
                    Toast.makeText(BaseApplication.getAppContext(),
                            R.string.unable_to_delete_shared_item, Toast.LENGTH_LONG).show();
                    break;
                // Other types show no toast, yet refreshMenuItems below still re-shows the menu
                // items that suit the viewer.
                default:
                    break;
            }

            // Return the menu items
            BaseDetailFragment.refreshMenuItems(fragment);
        }
    }
