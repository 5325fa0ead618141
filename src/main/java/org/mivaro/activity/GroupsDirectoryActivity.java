/*
 * Shows a paged, searchable list of church groups: the activity hosts one GroupSearchFragment in
 * R.id.container and holds the current search text, tag, category and campus filters. The fragment
 * runs a ChurchGroupsTask per page, with at most one in flight, replacing the list on page 1 and
 * appending later pages as the user scrolls to the bottom. The search view's submit and close
 * actions send the activity's filter state to the fragment through reloadGroups, and a new intent
 * resets the fragment's loaded flag so its onResume reloads. The activity also fetches and sorts
 * group categories and exposes them with the selected filters through getters.
 */
package org.mivaro.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.GroupDirectoryAdapter;
import org.mivaro.content.Group;
import org.mivaro.content.GroupCategory;
import org.mivaro.content.GroupCollection;
import org.mivaro.content.SearchItem;
import org.mivaro.dialog.GroupFilterDialog;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ChurchGroupsTask;
import org.mivaro.task.GetGroupCategoriesTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

public class GroupsDirectoryActivity extends BaseActivity {

    public static final String TAG = GroupsDirectoryActivity.class.getSimpleName();

    /**
     * Filter state passed to the fragment on every reload; this class itself assigns only
     * searchQuery and selectedTag, so selectedCategories and selectedCampuses hold whatever was
     * set through their public access and start as null.
     */
    public String selectedTag;
    public List<String> selectedCategories;
    public List<Integer> selectedCampuses;
    public String searchQuery;
    /**
     * Null until GetGroupCategoriesTask finishes; after a cancel or an error it becomes an empty
     * list rather than staying null.
     */
    List<GroupCategory> groupCategories;

    private Menu menu;

    /**
     * Fragment that loads and displays the pages of the group directory.
     */
    public static class GroupSearchFragment extends Fragment {

        public static final String TAG = GroupSearchFragment.class.getSimpleName();

        ListView listView;
        GroupDirectoryAdapter adapter;
        /**
         * The adapter is built on this same list instance, so changes made here show once
         * notifyDataSetChanged is called.
         */
        ArrayList<Group> groups = new ArrayList<>();
        private View progressWrapper;

        String searchQuery;
        String tag;
        List<String> selectedCategories;
        List<Integer> selectedCampuses;
        ChurchGroupsTask groupsTask;
        /**
         * Both counters come from the last completed result; the scroll listener requests
         * currentPage + 1 only while it does not exceed totalPages.
         */
        int currentPage;
        int totalPages;
        /**
         * Set after a successful load; onResume loads page 1 only while it is false, and
         * onNewIntent resets it to force a fresh load.
         */
        boolean loaded;
        private View horizontalProgressWrapper;

        public GroupSearchFragment() {
        }

        /**
         * Returns a new instance of the fragment.
         */
        public static GroupSearchFragment newInstance() {
            GroupSearchFragment fragment = new GroupSearchFragment();
            return fragment;
        }

        /**
         * Queries the server to load the list of content items.
         *
         * @param page         the page to load
         * @param clearCurrent if true the full-screen progress indicator is used instead of the horizontal one
         * @param queryValue   an optional query from a search
         */
        private void loadGroups(int page, boolean clearCurrent, String queryValue, String tag, List<String> selectedCategories, List<Integer> selectedCampuses) {
            // The query and filters are kept in fields so the scroll listener's next-page request
            // reuses them.
            searchQuery = queryValue;
            this.tag = tag;
            this.selectedCategories = selectedCategories;
            this.selectedCampuses = selectedCampuses;

            // Only one load runs at a time: an older task is cancelled before the new one replaces
            // it.
            if (groupsTask != null) {
                groupsTask.cancel(true);
            }

            groupsTask = new ChurchGroupsTask(BaseApplication.getCurrentAccount(), page);
            // Captured so the cancel listener can tell whether it still belongs to the current
            // load.
            final ChurchGroupsTask task = groupsTask;
            groupsTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<GroupCollection>() {
                @Override
                public void onTaskComplete(GroupCollection result) {
                    groupsTask = null;
                    setProgressVisible(false, clearCurrent);

                    // A page-1 load replaces the list and any later page appends to it.
                    if (page == 1)
                        groups.clear();

                    // For example, currentPage 2 and totalPages 3 let one more scroll load page 3;
                    // after that, 4 exceeds 3 and paging stops.
                    currentPage = result.getCurrentPage();
                    totalPages = result.getTotalPageCount();

                    // Groups already present, judged by equals, are skipped, so overlapping pages
                    // add no duplicate rows.
                    for (Group group : result.getItems()) {
                        if (!groups.contains(group))
                            groups.add(group);
                    }

                    // Called once after the loop, so the list redraws once per page rather than
                    // per item.
                    adapter.notifyDataSetChanged();

                    loaded = true;
                }
            });
            groupsTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener<Void>() {
                @Override
                public void onError(Void result, Exception e) {
                    // The list keeps its current rows; only the indicator is hidden and a toast is
                    // shown.
                    groupsTask = null;
                    setProgressVisible(false, clearCurrent);
                    Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_search_results), Toast.LENGTH_LONG).show();
                    Logger.getInstance().logException(TAG, "", e);
                }
            });
            groupsTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                @Override
                public void onCancel() {
                    // A load that a newer one replaced leaves that one's state alone.
                    if (groupsTask != task) {
                        return;
                    }
                    groupsTask = null;
                    setProgressVisible(false, clearCurrent);
                }
            });
            // Results are ordered by name; each non-empty filter becomes a request parameter, and
            // lists use indexed keys, e.g. categories ["a", "b"] become category[0]=a and
            // category[1]=b.
            groupsTask.setOrderBy("name");
            if (searchQuery != null && !searchQuery.isEmpty())
                groupsTask.addParam("all", searchQuery);
            if (tag != null && !tag.isEmpty())
                groupsTask.addParam("tag", tag);
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                for (int i = 0; i < selectedCategories.size(); i += 1) {
                    groupsTask.addParam(String.format("category[%s]", i), selectedCategories.get(i));
                }
            }
            if (selectedCampuses != null && !selectedCampuses.isEmpty()) {
                for (int i = 0; i < selectedCampuses.size(); i += 1) {
                    // Campus ids are sent as their decimal strings.
                    groupsTask.addParam(String.format("campus[%s]", i), selectedCampuses.get(i).toString());
                }
            }
            groupsTask.execute();
            // The indicator is shown after execute, and every listener hides the same indicator,
            // chosen by clearCurrent.
            setProgressVisible(true, clearCurrent);
        }

        /**
         * Sets the proper progress indicator based on the status of a task
         *
         */
        @SuppressWarnings("deprecation")
        final void setProgressVisible(boolean isVisible, boolean showFullLoader) {

            // clearCurrent picks the indicator: the full-screen one hides the list during a fresh
            // page-1 load, while the horizontal bar keeps existing rows visible as a further page
            // is appended.
            if (showFullLoader) {
                if (isVisible) {
                    listView.setVisibility(View.GONE);
                    progressWrapper.setVisibility(View.VISIBLE);
                    // Returning true consumes every touch on the overlay while it is shown; the
                    // hide branch swaps in a listener that returns false.
                    progressWrapper.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                } else {
                    listView.setVisibility(View.VISIBLE);
                    progressWrapper.setVisibility(View.GONE);
                    progressWrapper.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
            } else {
                if (isVisible) {
                    horizontalProgressWrapper.setVisibility(View.VISIBLE);
                } else {
                    horizontalProgressWrapper.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The initial query and tag come from the activity's intent; the category and campus
            // filters stay null until a reload passes them.
            Intent intent = getActivity().getIntent();
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("extra_tag")) {
                    tag = extras.getString("extra_tag");
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_groups_directory, container, false);

            if (rootView != null) {

                progressWrapper = rootView.findViewById(R.id.progress_wrapper);

                horizontalProgressWrapper = rootView.findViewById(R.id.progress_horizontal_wrapper);

                listView = (ListView) rootView.findViewById(R.id.group_directory_list_view);

                adapter = new GroupDirectoryAdapter(groups, BaseApplication.getAppContext());
                listView.setAdapter(adapter);

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // canScrollVertically(1) returning false means the list is at its bottom;
                        // the groupsTask null check stops repeated scroll events from starting
                        // duplicate loads of the next page.
                        if (!listView.canScrollVertically(1)) {
                            if (currentPage + 1 <= totalPages && groupsTask == null) {
                                reloadGroups(GroupSearchFragment.this, currentPage + 1, false, searchQuery, tag, selectedCategories, selectedCampuses);
                            }
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SearchItem item = (SearchItem) adapter.getItem(position);

                        int dbId = ((Group) item).getId();

                        if (item instanceof Group) {
                            // group
                            Intent intent = new Intent(BaseApplication.getAppContext(), GroupActivity.class);
                            intent.putExtra("groupId", dbId);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), item.getSearchTitle(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            return rootView;
        }

        /**
         * Static entry the activity uses to start a load on the fragment it finds in
         * R.id.container; the raw List arguments go straight to loadGroups.
         */
        public static void reloadGroups(GroupSearchFragment fragment, int page, boolean clearCurrent, String searchQuery, String tag, List selectedCategories, List selectedCampuses) {
            fragment.loadGroups(page, clearCurrent, searchQuery, tag, selectedCategories, selectedCampuses);
        }

        @Override
        public void onResume() {
            super.onResume();

            if (!loaded) {
                loadGroups(1, true, searchQuery, tag, selectedCategories, selectedCampuses);
            }
        }

        @Override
        public void onStop() {
            super.onStop();

            // A first load cancelled here before it completes leaves loaded false, so the next
            // onResume starts page 1 again.
            if (groupsTask != null) {
                groupsTask.cancel(true);
            }
        }
    }


    /**
     * The query is read from getIntent(), so onNewIntent calls setIntent first for the new query
     * to be seen; the tag comes from the passed intent and keeps its old value when the extra is
     * absent.
     */
    private void handleIntent(Intent intent) {
        searchQuery = getIntent().getStringExtra(SearchManager.QUERY);

        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("extra_tag")) {
                this.selectedTag = extras.getString("extra_tag");
            }
        }

        // Categories load in the background; the comparator puts values in natural order with null
        // values last, e.g. "b", null, "a" becomes "a", "b", null.
        GetGroupCategoriesTask task = new GetGroupCategoriesTask(BaseApplication.getCurrentAccount());
        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<List<GroupCategory>>() {
            @Override
            public void onTaskComplete(List<GroupCategory> result) {
                groupCategories = result;
                Collections.sort(groupCategories, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (((GroupCategory) lhs).getValue() == null && ((GroupCategory) rhs).getValue() == null)
                            return 0;
                        if (((GroupCategory) lhs).getValue() == null)
                            return 1;
                        if (((GroupCategory) rhs).getValue() == null)
                            return -1;
                        return ((GroupCategory) lhs).getValue().compareTo(((GroupCategory) rhs).getValue());
                    }
                });
            }
        });
        task.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                if (groupCategories == null) {
                    groupCategories = new ArrayList<>();
                }
            }
        });
        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener<List<GroupCategory>>() {
            @Override
            public void onError(List<GroupCategory> result, Exception e) {
                if (groupCategories == null) {
                    groupCategories = new ArrayList<>();
                }
            }
        });
        task.execute();
        // Shows the action bar's up control, which onOptionsItemSelected handles as
        // android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns null until the category task has finished, been cancelled or failed.
     */
    public List<GroupCategory> getGroupCategories() {
        return groupCategories;
    }

    public List<Integer> getSelectedCampuses() {
        return selectedCampuses;
    }

    public List<String> getSelectedCategories() {
        return selectedCategories;
    }

    /**
     * Pops the fragment back stack, or finishes the activity when it is empty.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_directory);

        // On recreation the framework restores the fragment already in the container, so it is
        // added only on a first start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, GroupSearchFragment.newInstance())
                    .commit();
        }
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.church_directory, menu);


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView actionView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();

        actionView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        actionView.setIconifiedByDefault(false);
        actionView.setSubmitButtonEnabled(false);
        actionView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        Intent intent = getIntent();
        // Prefills the search box when the activity was started by a search, without submitting it
        // again.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            actionView.setQuery(intent.getStringExtra(SearchManager.QUERY), false);
        }


        actionView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is lowercased before being sent, and page 1 loads with the full-screen
                // indicator and the current tag, category and campus filters. Returning true tells
                // the SearchView the submit is handled, so it starts no search intent itself.
                searchQuery = actionView.getQuery().toString().toLowerCase();
                GroupSearchFragment.reloadGroups((GroupSearchFragment) getFragmentManager().findFragmentById(R.id.container), 1, true, searchQuery, selectedTag, selectedCategories, selectedCampuses);

                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to the SearchView's default handling, so no
                // load runs while typing.
                return false;
            }
        });

        // set the callback for the close button of the search view to reload the data
        try {

            // getIdentifier returns 0 when the platform has no such id, so the close listener is
            // set only when the button exists; any exception in this lookup is ignored and the
            // menu is still shown.
            int searchCloseBtnId = actionView.getContext().getResources()
                    .getIdentifier("android:id/search_close_btn", null, null);

            if (searchCloseBtnId > 0) {
                ImageView closeBtn = (ImageView) actionView
                        .findViewById(searchCloseBtnId);
                closeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing drops only the search term; the page-1 reload keeps the tag,
                        // category and campus filters.
                        searchQuery = null;
                        GroupSearchFragment.reloadGroups((GroupSearchFragment) getFragmentManager().findFragmentById(R.id.container), 1, true, searchQuery, selectedTag, selectedCategories, selectedCampuses);
                        actionView.setQuery("", false);

                        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                });
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
        // The fragment is not reloaded here; with loaded reset, its onResume, which runs after
        // onNewIntent, loads page 1 with the new query.
        GroupSearchFragment fragment = (GroupSearchFragment) getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.searchQuery = searchQuery;
            fragment.loaded = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the filter and home items as handled; any other item goes to the
        // superclass.
        switch (id) {
            case R.id.filter:
                DialogFragment filterDialog = GroupFilterDialog.newInstance();
                filterDialog.show(getFragmentManager(), GroupFilterDialog.logTag);
                break;
            case android.R.id.home:
                // app icon in action bar clicked; leave the directory
                getDrawer().closeDrawers();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
