/*
 * Runs a feed screen around one LocationStream at a time. setupViews picks the location from the
 * intent extras or the current one, showStream binds its stream, and loadFeed starts a
 * MainFeedTask whose listeners are the stream itself. Results come back through the stream's
 * operationCallback into onComplete, onError or onCancel, and each of these ends in onFeedLoaded,
 * which clears the progress views and enables the menu. The stream is usually the one held by its
 * ShareLocation, along with its running feedTask, so a screen opened mid-load joins that task and
 * onDestroy detaches from it. The adapter reads the feedItems field, so every change reassigns it
 * and calls notifyDataSetChanged.
 */
package org.mivaro.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.ShareLocationAdapter;
import org.mivaro.adapter.StreamAdapter;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.Church;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LocationStream;
import org.mivaro.content.LocationType;
import org.mivaro.content.OperationCallback;
import org.mivaro.content.Person;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.StreamItem;
import org.mivaro.dialog.AccountsDialog;
import org.mivaro.dialog.ChangeViewDialog;
import org.mivaro.dialog.FilterDialog;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ChurchesForUserTask;
import org.mivaro.task.MainFeedTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.StreamListView;

/**
 * The feed of a share location's stream: loads it page by page through MainFeedTask (the stream
 * keeps the items and saves them), pages on scroll, reloads on a pull down at the top, and offers
 * filter, change view, change account and sign out. Subclasses set the layout, which holds a
 * stream_list StreamListView and an add_content_button, then call setupViews.
 */
public abstract class BaseFeedActivity extends BaseActivity implements StreamAdapter.OnFeedActionTakenListener,
        FilterDialog.OnFilterListener, ChangeViewDialog.OnChangeViewListener, OperationCallback {
    /**
     * Unread notifications of the current account. Reset when the account changes.
     */
    public static int notificationCount;

    /**
     * Set in setupViews; the touch and scroll listeners and onFeedLoaded expect it to be non-null.
     */
    protected StreamListView streamListView;
    /**
     * Null until setupViews builds it, and showStream uses that null to skip loading during the
     * first setup.
     */
    protected StreamAdapter feedAdapter;
    protected View addContentButton;
    /**
     * When true, the action bar offers a dropdown of the share locations whose feed is shown.
     */
    protected boolean navigationDropdown = true;

    /**
     * The stream on show, usually shared with its ShareLocation, so it outlives this screen and
     * carries feedTask, operationCallback, filters and the current page.
     */
    private LocationStream stream;
    /**
     * Starts as an empty list so the adapter counts zero before setupViews; afterwards it is
     * reassigned from stream.getItems() after each load, switch, resume or saved post.
     */
    private List<StreamItem> feedItems = new LinkedList<StreamItem>();
    private boolean filterByCurrentMember;
    /**
     * False until the first onFeedLoaded; nothing in this class sets it back to false.
     */
    private boolean actionBarEnabled;
    private View progressView;
    private View refreshIndicator;
    /**
     * Positions in this list match the dropdown positions passed to onNavigationItemSelected.
     */
    private List<ShareLocation> dropdownLocations;

    public abstract String getCallerTag();

    /**
     * Binds feedAdapter to streamListView.
     */
    public abstract void bindAdapterToList();

    /**
     * Whether the first load covers the feed with a progress view.
     */
    protected boolean shouldShowBlockingProgress() {
        return true;
    }

    /**
     * When false, setupViews shows home as up and onOptionsItemSelected finishes the screen on it.
     */
    protected boolean useNavigationDrawer() {
        return true;
    }

    /**
     * Menu items only act while the action bar is enabled, which it is once the first page has
     * loaded.
     */
    public boolean isActionBarEnabled() {
        return actionBarEnabled;
    }

    public int getStreamItemCount() {
        // Zero before the first showStream has set a stream.
        return stream == null ? 0 : stream.getItemCount();
    }

    /**
     * Shows only posts by the current member. It must be set before setupViews; such a feed gets
     * its own stream, so the location's stream is left alone.
     */
    public void setFilterByCurrentMember(boolean filterByCurrentMember) {
        this.filterByCurrentMember = filterByCurrentMember;
    }

    /**
     * Order matters: the views first, then the stream from showStream, then the adapter over
     * stream.getItems(). Because feedAdapter is still null at that showStream call, no load starts
     * there; the single first load is the one at the end.
     */
    protected void setupViews() {
        streamListView = (StreamListView) findViewById(R.id.stream_list);
        addContentButton = findViewById(R.id.add_content_button);
        progressView = findViewById(R.id.progress_wrapper);
        refreshIndicator = findViewById(R.id.refresh_indicator);

        Account account = BaseApplication.getCurrentAccount();
        // Member is null when nobody is signed in; the adapter and the stream both accept that.
        Person member = account != null ? account.getMember() : null;

        if (useNavigationDrawer()) {
            Fragment drawerFragment = getFragmentManager().findFragmentById(R.id.navigation_drawer);
            // The drawer is only set up when the fragment in that slot is a
            // NavigationDrawerFragment; any other fragment is left alone.
            if (drawerFragment instanceof NavigationDrawerFragment) {
                ((NavigationDrawerFragment) drawerFragment).setUp((DrawerLayout) findViewById(R.id.drawer_layout), true);
            }
        } else if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ShareLocation location = BaseApplication.getCurrentShareLocation();
        // A screen that names a location (a group's "View group") opens the feed on it.
        String modelName = getIntent().getStringExtra("extra_model_name");
        if (modelName != null && account != null) {
            // The id falls back to -1 when the extra is missing; a type or id that finds nothing
            // keeps the current location.
            ShareLocation named = account.findShareLocation(LocationType.fromName(modelName),
                    getIntent().getIntExtra("extra_location_id", -1));
            location = named != null ? named : location;
        }
        if (navigationDropdown && getActionBar() != null) {
            dropdownLocations = BaseApplication.getShareLocations();
            // With a single location there is nothing to choose, so the title and standard
            // navigation stay.
            if (dropdownLocations.size() > 1) {
                ActionBar actionBar = getActionBar();
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setListNavigationCallbacks(new ShareLocationAdapter(actionBar.getThemedContext(), dropdownLocations),
                        new ActionBar.OnNavigationListener() {
                            @Override
                            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                                ShareLocation selected = dropdownLocations.get(itemPosition);
                                // Selecting the location already on show does nothing. The check
                                // compares identity, so a different ShareLocation object for the
                                // same place still switches.
                                if (stream == null || stream.getLocation() != selected) {
                                    showStream(selected);
                                }
                                return true;
                            }
                        });
                // indexOf gives -1 for a location not in the list or for null, so Math.max falls
                // back to the first entry.
                actionBar.setSelectedNavigationItem(Math.max(0, dropdownLocations.indexOf(location)));
            }
        }
        showStream(location);

        // Both overrides read the feedItems field on every call, which is why code elsewhere
        // reassigns that field rather than handing the adapter a list.
        feedAdapter = new StreamAdapter(this, member) {
            @Override
            public Assignment getAssignment(int position) {
                // Positions outside the list give null rather than an exception.
                return position >= 0 && position < feedItems.size() ? feedItems.get(position).getItem() : null;
            }

            @Override
            public int getCount() {
                return feedItems.size();
            }
        };
        feedAdapter.setListener(this);
        // Points the adapter at the stream's items; before this it still saw the initial empty
        // list.
        feedItems = stream.getItems();
        bindAdapterToList();

        streamListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Background images load only once scrolling stops, not on every frame of a
                    // fling.
                    feedAdapter.loadBackgroundImages(streamListView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for as the last row comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // This fires on every scroll event at the bottom, but loadFeed returns at once
                    // while a task runs or no pages are left, so a fling starts at most one load.
                    loadFeed(false);
                }
            }
        });
        streamListView.setOnTouchListener(new View.OnTouchListener() {
            // -1 marks a gesture that did not begin with the list at its top.
            private float downY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = atTop() ? event.getY() : -1;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A pull of a quarter of the list's height from the top reloads the feed.
                        if (downY >= 0 && atTop() && event.getY() - downY > streamListView.getHeight() / 4) {
                            refresh();
                        }
                        downY = -1;
                        break;
                }
                // Returning false lets the list handle the touch too, so normal scrolling is
                // untouched.
                return false;
            }
        });

        if (addContentButton != null) {
            addContentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddContentChooser();
                }
            });
        }

        // The blocking progress view is shown only for an empty stream; a stream reused from its
        // location shows its cached items at once.
        if (shouldShowBlockingProgress() && progressView != null && stream.getItemCount() == 0) {
            progressView.setVisibility(View.VISIBLE);
        }
        // Asks for the first page even when items are cached; those stay on screen until the new
        // page arrives.
        loadFeed(true);
    }

    /**
     * True when the first row is showing with its top edge not scrolled above the list; an empty
     * list counts as at the top.
     */
    private boolean atTop() {
        return streamListView.getFirstVisiblePosition() == 0
                && (streamListView.getChildCount() == 0 || streamListView.getChildAt(0).getTop() >= 0);
    }

    /**
     * Switches the feed to the stream of the given location, with the member, filter and flags
     * of this screen.
     */
    private void showStream(ShareLocation location) {
        // The content type filter carries over to the new location's stream.
        List<String> typeFilter = stream != null && stream.typeFilter != null ? Arrays.asList(stream.typeFilter) : null;
        // The callback is detached before cancelling, so the old stream's cancel does not reach
        // this screen and end the new load's progress.
        if (stream != null && stream.feedTask != null) {
            stream.operationCallback = null;
            stream.feedTask.cancel(true);
        }
        // A fresh stream is made when filtering by member, so the location's stream stays
        // unfiltered, and also when there is no location or it has no stream yet.
        if (filterByCurrentMember || location == null || location.getStream() == null) {
            stream = new LocationStream(location);
        } else {
            stream = location.getStream();
        }
        Account account = BaseApplication.getCurrentAccount();
        stream.setPerson(account != null ? account.getMember() : null);
        // typeFilter is null on the first call or when the previous stream had no filter.
        stream.setFilter(typeFilter);

        // A deep link can ask for the official or featured posts only.
        String filterFlag = getIntent().getStringExtra("filter_flag");
        if (filterFlag != null && !filterFlag.isEmpty()) {
            Map<String, Integer> flags = new HashMap<String, Integer>();
            flags.put(filterFlag, 1);
            // Without the extra the stream keeps whatever flags it already had.
            stream.setFlags(flags);
        }

        // Only true after setupViews, so this path serves dropdown switches and loads at once.
        if (feedAdapter != null) {
            feedItems = stream.getItems();
            feedAdapter.notifyDataSetChanged();
            loadFeed(true);
        }
    }

    /**
     * Asks for the next page, or, with reset, for the first page again; the old items stay until
     * it arrives. While a page is loading, this screen only takes over that load's result.
     */
    private void loadFeed(boolean reset) {
        // With no location nothing is requested and no callback fires.
        if (stream == null || stream.getLocation() == null) {
            return;
        }
        if (stream.feedTask != null) {
            // A page already loading reports to this screen when it arrives.
            stream.operationCallback = this;
            return;
        }
        if (reset) {
            // The reset happens before the hasMoreItems check, so that check sees the reset state
            // of the stream.
            stream.invalidate();
        }
        if (!stream.hasMoreItems()) {
            return;
        }
        // The next page number follows the stream's own count, e.g. after page 2 has loaded this
        // asks for page 3.
        MainFeedTask task = new MainFeedTask(stream.getLocation(), stream.currentPage + 1, stream.flags);
        Account account = BaseApplication.getCurrentAccount();
        if (filterByCurrentMember && account != null && account.getMember() != null) {
            // The member id narrows the request to the current member's posts; without an account
            // or member the request is not narrowed.
            task.setMemberId(account.getMember().getId());
        }
        // The stream, not this screen, takes the task's results, so they are kept even if the
        // screen is gone; operationCallback then passes them on.
        task.setOnTaskCompletableListener(stream);
        task.setOnErrorListener(stream);
        task.setOnCancelListener(stream);
        // Recorded before execute, so any loadFeed call from here on sees the running task and
        // only attaches to it.
        stream.feedTask = task;
        stream.operationCallback = this;
        task.execute(stream.typeFilter);
    }

    /**
     * The indicator is hidden again by onFeedLoaded, whatever the outcome of the load.
     */
    protected void refresh() {
        if (refreshIndicator != null) {
            refreshIndicator.setVisibility(View.VISIBLE);
        }
        loadFeed(true);
    }

    /**
     * Ends every kind of load: success, error, cancel and a post saved by a form.
     */
    protected void onFeedLoaded() {
        actionBarEnabled = true;
        // Rebuilds the menu so its items can now be enabled.
        invalidateOptionsMenu();
        // A drawer locked while the feed loaded (MainFeedActivity.onFilterChanged) opens again.
        if (getDrawer() != null) {
            getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (refreshIndicator != null) {
            refreshIndicator.setVisibility(View.GONE);
        }
        View emptyView = findViewById(R.id.empty_feed_view);
        if (emptyView != null) {
            emptyView.setVisibility(getStreamItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        // With posts, the list and the add button show at once; an empty feed reveals them in the
        // subclass's animation.
        if (getStreamItemCount() > 0) {
            streamListView.setVisibility(View.VISIBLE);
            if (addContentButton != null) {
                addContentButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen opened from the feed may have changed the stream (a deleted post).
        if (stream != null && feedAdapter != null) {
            feedItems = stream.getItems();
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onComplete() {
        // Takes the stream's current list, which may be a new list after the page arrived.
        feedItems = stream.getItems();
        feedAdapter.notifyDataSetChanged();
        onFeedLoaded();
    }

    @Override
    public void onError() {
        Toast.makeText(BaseApplication.getAppContext(), R.string.error_communciating_with_server, Toast.LENGTH_SHORT).show();
        // An error still ends the loading state, so the progress views do not stay up.
        onFeedLoaded();
    }

    @Override
    public void onCancel() {
        onFeedLoaded();
    }

    @Override
    public void onFilterChanged(List<String> channelIds) {
        // The filter goes on the stream before the reload, so the new task is executed with it.
        stream.setFilter(channelIds);
        if (stream.feedTask != null) {
            // The old page is dropped without its cancel callback, which would end the new load.
            stream.feedTask.setOnCancelListener(null);
            stream.feedTask.cancel(true);
            // Clearing the field stops loadFeed from just attaching to the task being dropped.
            stream.feedTask = null;
        }
        if (progressView != null && shouldShowBlockingProgress()) {
            progressView.setVisibility(View.VISIBLE);
        }
        loadFeed(true);
    }

    @Override
    public void onChangeView(String... labels) {
        // The labels go straight to changeView together with this screen's adapter.
        changeView(feedAdapter, labels);
    }

    @Override
    public void onFeedAction(Assignment assignment, int action) {
        switch (action) {
            case 1:
            case 2:
                // Watch (1) or listen (2) to a teaching.
                playLesson((LessonAssignment) assignment, action == 2);
                break;
            case 4:
                // The teaching's series, when it has one; otherwise its details.
                LessonAssignment seriesLesson = (LessonAssignment) assignment;
                if (seriesLesson.getSeries() != null) {
                    Intent seriesIntent = new Intent(this, LessonSeriesActivity.class);
                    seriesIntent.putExtra("lesson_series_id", seriesLesson.getSeries().getId());
                    seriesIntent.putExtra("lesson_series_title", seriesLesson.getSeries().getTitle());
                    startActivity(seriesIntent);
                } else {
                    openAssignmentDetail(assignment);
                }
                break;
            case 6:
                // A serve sign-up or removal started (6) or ended (7).
                if (refreshIndicator != null) {
                    refreshIndicator.setVisibility(View.VISIBLE);
                }
                break;
            case 7:
                if (refreshIndicator != null) {
                    refreshIndicator.setVisibility(View.GONE);
                }
                // Rows are redrawn so the row shows the end of the sign-up or removal.
                feedAdapter.notifyDataSetChanged();
                break;
            // Any other action code opens the item's details, but only when an assignment came
            // with it.
            default:
                if (assignment != null) {
                    openAssignmentDetail(assignment);
                }
                break;
        }
    }

    /**
     * Lets the member pick what to post: a prayer, a topic, a need or a shared item.
     */
    private void showAddContentChooser() {
        // The forms and the names share their order, so the index tapped picks the form, e.g.
        // entry 1 opens AddEditTopicActivity.
        final Class<?>[] forms = {AddEditPrayerActivity.class, AddEditTopicActivity.class,
                AddEditServeActivity.class, AddEditSharedItemActivity.class};
        String[] names = {getString(R.string.prayer), getString(R.string.topic),
                getString(R.string.add_need), getString(R.string.shared_item)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_content)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 0 is the one onActivityResult checks for.
                        startActivityForResult(new Intent(BaseFeedActivity.this, forms[which]), 0);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved post has been put into the stream by its form.
        if (requestCode == 0 && resultCode == RESULT_OK && stream != null) {
            feedItems = stream.getItems();
            feedAdapter.notifyDataSetChanged();
            // Also hides the empty view and shows the list when the new post is the first.
            onFeedLoaded();
        }
    }

    /**
     * Enables or disables every item together, following isActionBarEnabled.
     */
    public boolean updateMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(isActionBarEnabled());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With a drawer, home falls through to the base handling.
                if (!useNavigationDrawer()) {
                    finish();
                    return true;
                }
                break;
            case R.id.action_filter: {
                FilterDialog dialog = new FilterDialog();
                // The dialog reports back through onFilterChanged.
                dialog.listener = this;
                dialog.show(getFragmentManager(), FilterDialog.TAG);
                return true;
            }
            case R.id.action_change_view:
                new ChangeViewDialog().showDialog(getFragmentManager(), ChangeViewDialog.TAG, this);
                return true;
            case R.id.action_change_account:
                showAccounts();
                return true;
            case R.id.action_sign_out:
                BaseApplication.logout();
                // CLEAR_TOP closes the screens above an existing sign-in screen instead of
                // stacking a new one on top.
                startActivity(new Intent(this, SignInActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the member's churches and offers them in AccountsDialog.
     */
    private void showAccounts() {
        ChurchesForUserTask task = new ChurchesForUserTask();
        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                // Nothing is shown once the screen is finishing, and a null result is dropped
                // without a message.
                if (!isFinishing() && result != null) {
                    AccountsDialog dialog = new AccountsDialog();
                    // The result is copied into a new ArrayList before the dialog keeps it.
                    dialog.accounts = new ArrayList<Church>((List<Church>) result);
                    dialog.show(getFragmentManager(), AccountsDialog.TAG);
                }
            }
        });
        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_communciating_with_server, Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stream outlives this screen, so it must not call back into it.
        if (stream != null && stream.operationCallback == this) {
            stream.operationCallback = null;
        }
    }
}
