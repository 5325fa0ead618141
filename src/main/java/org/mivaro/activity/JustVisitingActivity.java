/*
 * Visitor feed screen built on a LocationStream. onCreate takes the current account, reuses its
 * stream or makes one, and binds a StreamAdapter whose rows read feedItems. loadFeed starts at
 * most one MainFeedTask at a time, with the stream as the task's listener and this activity as the
 * stream's operationCallback. onComplete, onError and onCancel hide the progress view, and
 * onComplete also refreshes feedItems from the stream. Reaching the last row asks for the next
 * page, and onDestroy detaches the activity from the stream.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.StreamAdapter;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LocationStream;
import org.mivaro.content.OperationCallback;
import org.mivaro.content.StreamItem;
import org.mivaro.dialog.ChangeViewDialog;
import org.mivaro.task.MainFeedTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.StreamListView;

/**
 * The feed of a church for visitors (not signed in, or with a pending, denied or frozen member),
 * with the visitor drawer (JustVisitingDrawerFragment). It shows the church's public stream page by
 * page; the menu changes the card view or leaves for sign-in.
 */
public class JustVisitingActivity extends BaseActivity implements StreamAdapter.OnFeedActionTakenListener,
        ChangeViewDialog.OnChangeViewListener, OperationCallback {
    private StreamListView streamListView;
    private StreamAdapter feedAdapter;
    private LocationStream stream;
    /**
     * The adapter reads rows from whatever list this field names, so it is reassigned from the
     * stream before each refresh.
     */
    private List<StreamItem> feedItems = new LinkedList<StreamItem>();
    private View progressView;

    /**
     * Asks for the next page, or, with reset, for the first page again. While a page is loading,
     * it only takes over that load's result.
     */
    private void loadFeed(boolean reset) {
        if (stream == null || stream.getLocation() == null) {
            return;
        }
        // Checked before reset, so a reset while a page loads does not invalidate the stream under
        // the running task.
        if (stream.feedTask != null) {
            stream.operationCallback = this;
            return;
        }
        if (reset) {
            stream.invalidate();
        }
        if (!stream.hasMoreItems()) {
            return;
        }
        // Pages count on from the stream's currentPage: with currentPage 2, page 3 is requested.
        MainFeedTask task = new MainFeedTask(stream.getLocation(), stream.currentPage + 1, stream.flags);
        task.setOnTaskCompletableListener(stream);
        task.setOnErrorListener(stream);
        task.setOnCancelListener(stream);
        // feedTask is set before execute, so scroll callbacks during this load return early
        // instead of starting a second task.
        stream.feedTask = task;
        stream.operationCallback = this;
        task.execute(stream.typeFilter);
    }

    @Override
    public void onComplete() {
        progressView.setVisibility(View.GONE);
        feedItems = stream.getItems();
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError() {
        progressView.setVisibility(View.GONE);
        Toast.makeText(BaseApplication.getAppContext(), R.string.error_communciating_with_server, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onFeedAction(Assignment assignment, int action) {
        // Actions 1 and 2 need a LessonAssignment, as the cast shows. For 7 only the rows are
        // redrawn, and any other action opens the assignment's detail unless the assignment is
        // null.
        if (action == 1 || action == 2) {
            // Watch (1) or listen (2) to a teaching.
            playLesson((LessonAssignment) assignment, action == 2);
        } else if (action == 7) {
            feedAdapter.notifyDataSetChanged();
        } else if (assignment != null) {
            openAssignmentDetail(assignment);
        }
    }

    @Override
    public void onChangeView(String... labels) {
        changeView(feedAdapter, labels);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_just_visiting);

        // -1 means no church id was passed. The temporary account is set only for a church other
        // than the current one.
        int churchId = getIntent().getIntExtra("extra_church_id", -1);
        Account account = BaseApplication.getCurrentAccount();
        // Example: churchId 12 with current account id 12, or churchId -1, keeps the current
        // account; churchId 12 with account id 7, or with no account, switches to a temporary one.
        if (churchId != -1 && (account == null || churchId != account.getId())) {
            BaseApplication.setTempAccount(churchId);
            account = BaseApplication.getCurrentAccount();
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        streamListView = (StreamListView) findViewById(R.id.stream_list);
        progressView = findViewById(R.id.progress_wrapper);

        // account is used without a null check from here on, so by now a current account must
        // exist, either the existing one or the one set from churchId.
        stream = account.getStream() != null ? account.getStream() : new LocationStream(account);
        stream.setPerson(account.getMember());
        // Items already held by a reused stream show at once, before any new page arrives.
        feedItems = stream.getItems();

        feedAdapter = new StreamAdapter(this, account.getMember()) {
            @Override
            public Assignment getAssignment(int position) {
                // Out-of-range positions give null; for example, with 3 items, position 3 or -1
                // does.
                return position >= 0 && position < feedItems.size() ? feedItems.get(position).getItem() : null;
            }

            @Override
            public int getCount() {
                return feedItems.size();
            }
        };
        feedAdapter.setListener(this);
        feedAdapter.bindTo(streamListView);

        streamListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    feedAdapter.loadBackgroundImages(streamListView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for as the last row comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // This fires repeatedly while the last row stays visible; loadFeed's feedTask
                    // check keeps it to one request.
                    loadFeed(false);
                }
            }
        });

        if (feedItems.isEmpty()) {
            progressView.setVisibility(View.VISIBLE);
        }
        // With reset true the stream is invalidated before paging starts, unless a load is already
        // running, which is then only taken over.
        loadFeed(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.just_visiting_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home opens and closes the visitor drawer.
                if (getDrawer() != null) {
                    if (getDrawer().isDrawerOpen(Gravity.START)) {
                        getDrawer().closeDrawers();
                    } else {
                        getDrawer().openDrawer(Gravity.START);
                    }
                }
                return true;
            case R.id.just_visiting_change_view:
                new ChangeViewDialog().showDialog(getFragmentManager(), ChangeViewDialog.TAG, this);
                return true;
            case R.id.just_visiting_sign_out:
                // Logs out and starts SignInActivity with CLEAR_TOP, so activities above an
                // existing one in the task are removed, then finishes this screen.
                BaseApplication.logout();
                startActivity(new Intent(this, SignInActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stream outlives this screen, so it must not call back into it.
        if (stream != null && stream.operationCallback == this) {
            // Compared first, so a callback that another screen has set since then is left in
            // place.
            stream.operationCallback = null;
        }
    }
}
