/*
 * Fragment behind the notifications screen: a ListView of notifications with a friend requests
 * header on top. onResume loads friend requests first ($6 or $7), and that callback then loads
 * page 1 of notifications ($9). Scrolling to the bottom ($1) loads further pages, and taps ($2)
 * mark items read and open their content. The numbered listener classes read and write these
 * fields directly; each task field is cleared by its callbacks and cancelled in onStop.
 */
package org.mivaro.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.NotificationsAdapter;
import org.mivaro.content.Notification;
import org.mivaro.content.Request;
import org.mivaro.task.NotificationsTask;
import org.mivaro.task.RequestsTask;
import org.mivaro.task.UpdateRequestTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.RequestLinearLayout;

public class NotificationsActivity$NotificationsFragment extends Fragment {

    public static final String TAG;
    /**
     * Cleared by $21, $22 and $23 and cancelled in onStop.
     */
    public UpdateRequestTask updateRequestTask;
    private NotificationsAdapter adapter;
    /**
     * currentPage, totalPageCount, itemsPerPage and totalCount mirror the last
     * NotificationCollection. $1 compares currentPage + 1 with totalPageCount to decide whether
     * another page exists.
     */
    int currentPage;
    int friendCurrentPage;
    int friendItemsPerPage;
    /**
     * Rebuilt by $3 and $6 and shortened by $24. updateEmptyState treats a non-empty list as
     * content even when there are no notifications.
     */
    ArrayList<Request> friendRequests;
    RequestLinearLayout friendRequestsList;
    /**
     * Set by $9 after a notification page loads. While it is false, each onResume restarts the
     * friend request and notification loading chain.
     */
    boolean friendRequestsLoaded;
    /**
     * Added as a ListView header in onCreateView, removed by $3, $6 or $7 when there are no
     * requests, and collapsed by $24$1$1.
     */
    View friendRequestsHeader;
    private View horizontalProgressView;
    int itemsPerPage;
    ListView notificationsList;
    /**
     * Non-null from task creation until one of $9, $10 or $11 runs; $1 starts no new page while it
     * is set.
     */
    NotificationsTask notificationsTask;
    /**
     * Backing list handed to NotificationsAdapter, grown and re-sorted in place by $9.
     */
    ArrayList<Notification> notifications;
    private View progressView;
    RequestsTask requestsTask;
    private View rootView;
    int totalCount;
    int totalPageCount;
    int friendTotalCount;
    int friendTotalPageCount;

    static {
        TAG = NotificationsActivity$NotificationsFragment.class.getSimpleName();
    }

    public NotificationsActivity$NotificationsFragment() {
        super();
        currentPage = 0;
        totalPageCount = 0;
        itemsPerPage = 0;
        totalCount = 0;
        friendCurrentPage = 0;
        friendTotalPageCount = 0;
        friendItemsPerPage = 0;
        friendTotalCount = 0;
        friendRequests = new ArrayList<Request>();
        notifications = new ArrayList<Notification>();
    }

    /**
     * Linear search by id that returns null when nothing matches. $3 and $6 use it to skip
     * repeated ids while rebuilding, and $21 uses it to find the request to remove.
     */
    Request findRequestById(String requestId) {
        for (Request request : friendRequests) {
            if (request.getId().equals(requestId)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Notifies the adapter first so the check below sees current data. It shows the list when the
     * adapter is not empty or friend requests remain, and shows the empty view only when both are
     * empty.
     */
    final void updateEmptyState() {
        this.adapter.notifyDataSetChanged();
        if (!this.adapter.isEmpty() || this.friendRequests.size() != 0) {
            this.notificationsList.setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.empty_notifications_view).setVisibility(View.GONE);
            return;
        }
        this.notificationsList.setVisibility(View.GONE);
        this.rootView.findViewById(R.id.empty_notifications_view).setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the full-screen progress view without touching the list's visibility. The
     * visible state swaps in a listener that consumes touches on the progress view.
     */
    public final void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            this.progressView.setVisibility(View.VISIBLE);
            this.progressView.setOnTouchListener(new NotificationsActivity$NotificationsFragment$17(this));
            return;
        }
        this.progressView.setVisibility(View.GONE);
        this.progressView.setOnTouchListener(new NotificationsActivity$NotificationsFragment$18(this));
    }

    /**
     * showProgress says whether loading is starting, and blockUI picks the indicator. With
     * blockUI, the list is hidden behind the full-screen progress view and shown again when
     * loading ends. Without it, only the horizontal bar toggles and the list stays usable. For
     * example, $1 passes (true, false), and $9 later passes (false, false).
     */
    public final void setLoadingState(boolean showProgress, boolean blockUI) {
        if (blockUI) {
            if (showProgress) {
                this.notificationsList.setVisibility(View.GONE);
                this.progressView.setVisibility(View.VISIBLE);
                this.progressView.setOnTouchListener(new NotificationsActivity$NotificationsFragment$15(this));
                return;
            }
            this.notificationsList.setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.GONE);
            this.progressView.setOnTouchListener(new NotificationsActivity$NotificationsFragment$16(this));
        } else if (showProgress) {
            this.horizontalProgressView.setVisibility(View.VISIBLE);
        } else {
            this.horizontalProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Same visible and hidden handling as setProgressVisible. The friend request callbacks use
     * this one.
     */
    public final void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            this.progressView.setVisibility(View.VISIBLE);
            this.progressView.setOnTouchListener(new NotificationsActivity$NotificationsFragment$19(this));
            return;
        }
        this.progressView.setVisibility(View.GONE);
        this.progressView.setOnTouchListener(new NotificationsActivity$NotificationsFragment$20(this));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_notifications, container, false);
        this.progressView = this.rootView.findViewById(R.id.progress_wrapper);
        this.horizontalProgressView = this.rootView.findViewById(R.id.progress_horizontal_wrapper);
        this.friendRequestsHeader = layoutInflater.inflate(R.layout.friend_requests_header, (ViewGroup) null, false);
        this.friendRequestsList = (RequestLinearLayout) this.friendRequestsHeader.findViewById(R.id.friend_requests_list);
        this.notificationsList = (ListView) this.rootView.findViewById(R.id.notifications_list);
        // The header is added before setAdapter, which older Android versions require, so list
        // positions count the header first.
        this.notificationsList.addHeaderView(this.friendRequestsHeader);
        this.adapter = new NotificationsAdapter(this.notifications, getActivity().getApplicationContext());
        this.notificationsList.setAdapter(this.adapter);
        this.notificationsList.setOnScrollListener(new NotificationsActivity$NotificationsFragment$1(this));
        this.notificationsList.setOnItemClickListener(new NotificationsActivity$NotificationsFragment$2(this));
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TableAnalytics.trackEvent(null, "View", "Notifications", null);
        // Once a notification page has completed, returning to the screen keeps the loaded data
        // and starts nothing.
        if (!this.friendRequestsLoaded) {
            if (this.requestsTask != null) {
                this.requestsTask.cancel(true);
            }
            this.requestsTask = new RequestsTask(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentAccount().getMember().getId());
            this.requestsTask.addParam("include_details", String.valueOf(true));
            this.requestsTask.addParam("type", "friend");
            this.requestsTask.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$6(this));
            this.requestsTask.setOnErrorListener(new NotificationsActivity$NotificationsFragment$7(this));
            this.requestsTask.setOnCancelListener(new NotificationsActivity$NotificationsFragment$8(this));
            this.requestsTask.execute();
            // (true, true) hides the list behind the full-screen progress view until the chain
            // from $6 or $7 reaches a notification page result.
            setLoadingState(true, true);
        }
    }

    @Override
    public void onStop() {
        // Each running request is cancelled when the fragment stops. friendRequestsLoaded is left
        // as is, so a stop before any notification page has loaded makes the next onResume start
        // over.
        super.onStop();
        if (this.notificationsTask != null) {
            this.notificationsTask.cancel(true);
        }
        if (this.requestsTask != null) {
            this.requestsTask.cancel(true);
        }
        if (this.updateRequestTask != null) {
            this.updateRequestTask.cancel(true);
        }
    }
}
