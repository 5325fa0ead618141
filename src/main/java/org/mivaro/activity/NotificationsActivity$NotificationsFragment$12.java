package org.mivaro.activity;

import android.content.Intent;

import org.mivaro.content.Assignment;
import org.mivaro.content.ShareLocation;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

class NotificationsActivity$NotificationsFragment$12
        implements CallbackAsyncTask.OnTaskCompleteListener
{
    final NotificationsActivity$NotificationsFragment fragment;

    NotificationsActivity$NotificationsFragment$12(final NotificationsActivity$NotificationsFragment nf) {
        fragment = nf;
    }

    @Override
    public final void onTaskComplete(final Object result) {
        final Assignment assignment = (Assignment)result;
        fragment.setProgressVisible(false);
        Intent intent = null;
        // A fragment detached while the request ran has no activity, so the result is dropped
        // without navigating.
        if (fragment.getActivity() != null) {
            switch (assignment.getType()) {
                case PRAYER: {
                    intent = new Intent(fragment.getActivity(), PrayerDetailActivity.class);
                    break;
                }
                case TOPIC: {
                    intent = new Intent(fragment.getActivity(), TopicDetailActivity.class);
                    break;
                }
                case SERVE: {
                    intent = new Intent(fragment.getActivity(), ServeDetailActivity.class);
                    break;
                }
                case SHARED_ITEM: {
                    intent = new Intent(fragment.getActivity(), SharedItemDetailActivity.class);
                    break;
                }
            }
            // Types other than PRAYER, TOPIC, SERVE and SHARED_ITEM leave intent null, so nothing
            // is started.
            if (intent != null) {
                // The current share location is read again here rather than carried from the
                // request. When it is null, no location extras are added. A location without a
                // type adds only extra_location_id.
                final ShareLocation shareLocation = BaseApplication.getCurrentShareLocation();
                if (shareLocation != null) {
                    intent.putExtra("extra_location_id", shareLocation.getId());
                    if (shareLocation.getLocationType() != null) {
                        intent.putExtra("extra_model_name", shareLocation.getLocationType().getName());
                    }
                }
                if (assignment != null) {
                    BaseApplication.setSelectedItem(assignment);
                    intent.putExtra("extra_assignment_id", assignment.getId());
                    if (assignment.getType() != null) {
                        // The enum's toString() is what is sent as extra_content_type.
                        intent.putExtra("extra_content_type", assignment.getType().toString());
                    }
                }
                fragment.startActivity(intent);
            }
        }
    }
}
