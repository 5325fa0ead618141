/*
 * Completion callback for a friend request response made with the given action and request id. It
 * clears fragment.updateRequestTask, hides the progress view and updates that request's row. A
 * confirmed request shows the view-profile button, and an ignored one shows the denied label. An
 * ignored request is also handed to $24 one second later, which animates the row away and
 * refreshes the list.
 */
package org.mivaro.activity;

import android.os.Handler;
import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Request;
import org.mivaro.task.CallbackAsyncTask;

public class NotificationsActivity$NotificationsFragment$21
        implements CallbackAsyncTask.OnTaskCompleteListener
{
    final NotificationsActivity$NotificationsFragment fragment;
    /**
     * Compared with "confirm" and "ignore". Any other action only clears the task and the progress
     * view.
     */
    final String action;
    final String requestId;

    public NotificationsActivity$NotificationsFragment$21(NotificationsActivity$NotificationsFragment notificationsFragment, String requestAction, String id)
    {
        fragment = notificationsFragment;
        action = requestAction;
        requestId = id;
    }

    @Override
    public final void onTaskComplete(Object result)
    {
        fragment.updateRequestTask = null;
        fragment.setLoadingVisible(false);

        // On confirm, approve and not-now are hidden and view profile is shown.
        if (action.equals("confirm"))
        {
            // A request id with no entry in viewsById skips the button changes without error.
            View requestView = fragment.friendRequestsList.viewsById.get(requestId);
            if (requestView != null)
            {
                requestView.findViewById(R.id.button_approve).setVisibility(View.GONE);
                requestView.findViewById(R.id.button_not_now).setVisibility(View.GONE);
                requestView.findViewById(R.id.button_view_profile).setVisibility(View.VISIBLE);
            }
        }
        else if (action.equals("ignore"))
        {
            View requestView = fragment.friendRequestsList.viewsById.get(requestId);
            if (requestView != null)
            {
                requestView.findViewById(R.id.button_approve).setVisibility(View.GONE);
                requestView.findViewById(R.id.button_not_now).setVisibility(View.GONE);
                requestView.findViewById(R.id.request_denied).setVisibility(View.VISIBLE);
            }
            // remove the denied request from the list after a short delay
            Request request = fragment.findRequestById(requestId);
            if (request != null) {
                // The handler is passed into $24 so the follow-up step $24$1 is posted on the same
                // handler.
                Handler handler = new Handler();
                // The one-second delay keeps the denied label visible before the row collapses.
                handler.postDelayed(new NotificationsActivity$NotificationsFragment$24(fragment, request, requestId, handler), 1000L);
            }
        }
    }
}
