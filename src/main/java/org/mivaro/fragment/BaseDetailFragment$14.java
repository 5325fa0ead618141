/*
 * Completion listener for the delete task that deleteContent starts. It removes the deleted item
 * from the current share location's stream, signals the change, toasts a confirmation chosen by
 * content type and finishes the hosting activity.
 */
package org.mivaro.fragment;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.AbstractContentStream;
import org.mivaro.content.StreamItem;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

    class BaseDetailFragment$14 implements CallbackAsyncTask.OnTaskCompleteListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$14(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onTaskComplete(Object result) {
            // findItem is asked for the entry matching the content's type and id.
            AbstractContentStream stream = BaseApplication.getCurrentShareLocation().getStream();

            StreamItem item = stream.findItem(
                    fragment.content.getType(),
                    fragment.content.getId()
            );

            /* Remove the item from the stream. */
            synchronized (stream.lock) {
                // The lookup and removal run while holding stream.lock, so other code synchronized
                // on that lock never sees them half done.
                int index = stream.items.indexOf(item);
                // indexOf gives -1 when the item is not in the list, so an absent item removes
                // nothing.
                if (index >= 0) {
                    stream.items.remove(index);
                }
            }

            /* Notify that the stream has changed. */
            BaseApplication.getCurrentShareLocation().getStream().onDataChanged();

            /* Toast that the post has been deleted. */
            switch (fragment.content.getType()) {
                case PRAYER:
                    Toast.makeText(BaseApplication.getAppContext(), R.string.prayer_deleted,
                            Toast.LENGTH_LONG).show();
                    break;
                case SERVE:
                    Toast.makeText(BaseApplication.getAppContext(), R.string.serve_deleted,
                            Toast.LENGTH_LONG).show();
                    break;
                case TOPIC:
                    Toast.makeText(BaseApplication.getAppContext(), R.string.topic_deleted,
                            Toast.LENGTH_LONG).show();
                    break;
                case SHARED_ITEM:
                    Toast.makeText(BaseApplication.getAppContext(), R.string.shared_item_deleted,
                            Toast.LENGTH_LONG).show();
                    break;
                // Other types get no toast, but the screen still closes.
                default:
                    break;
            }

            /* Close the screen. */
            if (fragment.getActivity() != null) {
                // getActivity is null once the fragment is detached; then nothing is finished.
                fragment.getActivity().finish();
            }
        }
    }
