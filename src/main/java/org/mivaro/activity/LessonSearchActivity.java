/*
 * Runs a lesson and series search for the query carried by the launching intent and shows the
 * results as two paged lists in a ViewPager with two tabs. onCreate picks a layout and calls
 * handleIntent, which reads the extras, highlights a tab and, for a search action, resets the page
 * counters and calls startSearch for page 1 of both lists. startSearch runs a background task
 * whose completion callback merges new items into content and lessonSeries, building the pager
 * adapter on the first result. Fragments call onSearchSelected through SearchListener to fetch the
 * next page of one list. searchTask is shared between these paths and is non-null while a request
 * is in flight.
 */
package org.mivaro.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.LessonSearchPagerAdapter;
import org.mivaro.content.LessonSearchResults;
import org.mivaro.content.Person;
import org.mivaro.content.SearchItem;
import org.mivaro.fragment.SearchFragment;
import org.mivaro.listener.SearchListener;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.LessonAndSeriesSearchTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;

public class LessonSearchActivity extends BaseFragmentActivity implements SearchListener{
	
	/**
	 * Read from the "query" extra in handleIntent, sent as the first task parameter and added to
	 * every analytics event from selectTab.
	 */
	private String query;

    static final String TAG = LessonSearchActivity.class.getSimpleName();
	
	/**
	 * Second task parameter; stays empty unless the intent has a "lesson_subtype" extra.
	 */
	private String lessonSubtype = "";
	
	/**
	 * Null until the first successful result, so every fragment call below checks it first.
	 */
	LessonSearchPagerAdapter pagerAdapter;
	/**
	 * Points at the running request; onSearchSelected starts a new page only while this is null,
	 * which keeps page loads from overlapping.
	 */
	LessonAndSeriesSearchTask searchTask;

    /**
     * Page the pager jumps to when the adapter is first built; set to SERIES only when the intent
     * asks for tab 1.
     */
    SelectedTab selectedTab = SelectedTab.TEACHINGS;

    /**
     * Last page numbers the server reported; the next page request adds one to these.
     */
    int currentLessonPageCount = 0;
    int currentLessonSeriesPageCount = 0;

    /**
     * Zero until a result arrives, so onSearchSelected loads nothing before the first search
     * completes.
     */
    int totalLessonPageCount = 0;
    int totalLessonSeriesPageCount = 0;

    /**
     * Accumulate items across pages; these same list objects are handed to the pager adapter.
     */
    List<SearchItem> content = new ArrayList<SearchItem>();
    List<SearchItem> lessonSeries = new ArrayList<SearchItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Active members and visitors get different layouts; both must contain the pager, tabs and
        // progress views that handleIntent and startSearch look up.
        Person currentPerson = BaseApplication.getCurrentAccount().getMember();
        if (currentPerson != null && currentPerson.isActive())
            setContentView(R.layout.activity_lesson_search);
        else
		    setContentView(R.layout.activity_lesson_search_visiting);
		// Must come after setContentView because handleIntent finds views by id.
		handleIntent(getIntent());
	}

    /**
     * shouldInitialize true replaces both lists and shows full-screen progress; false appends a
     * page and shows the top progress bar. Any running request is cancelled before the new one
     * starts.
     */
    private void startSearch(int pageNumberLessons, int pageNumberLessonSeries, final boolean shouldInitialize) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new LessonAndSeriesSearchTask(pageNumberLessons, pageNumberLessonSeries);
        // Captured so the cancel listener can tell whether searchTask still refers to this request
        // or to a newer one.
        final LessonAndSeriesSearchTask task = searchTask;
        searchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object taskResult) {
                LessonSearchResults result = (LessonSearchResults) taskResult;
                // Cleared first so a fragment can ask for another page once this result is
                // handled.
                searchTask = null;
                findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
                findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);
                // Each fragment that exists gets showNoResults, undoing the showSearching call
                // made when the request began.
                if (pagerAdapter != null) {
                    if (pagerAdapter.getFragment(0) != null)
                        ((SearchFragment)pagerAdapter.getFragment(0)).showNoResults();
                    if (pagerAdapter.getFragment(1) != null)
                        ((SearchFragment)pagerAdapter.getFragment(1)).showNoResults();
                }
                // Only a fresh search drops earlier items; paging keeps them.
                if (shouldInitialize) {
                    content.clear();
                    lessonSeries.clear();
                }
                // Taken as reported: after lesson page 2 of 5 arrives, current is 2 and total is
                // 5, so the next lessons request asks for page 3.
                currentLessonPageCount = result.getCurrentLessonPageCount();
                currentLessonSeriesPageCount = result.getCurrentLessonSeriesPageCount();
                totalLessonPageCount = result.getTotalLessonPageCount();
                totalLessonSeriesPageCount = result.getTotalLessonSeriesPageCount();
                List<SearchItem> resultSeries = result.getContent();
                List<SearchItem> resultLessonSeries = result.getLessonSeries();
                // contains relies on SearchItem.equals, so an item already present from an earlier
                // page is skipped.
                for (SearchItem item : resultSeries) {
                    if (!content.contains(item))
                        content.add(item);
                }
                for (SearchItem item : resultLessonSeries) {
                    if (!lessonSeries.contains(item))
                        lessonSeries.add(item);
                }
                ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
                // The first result builds the adapter and opens selectedTab; later results push
                // the lists into the existing adapters.
                if (pagerAdapter == null) {
                    pagerAdapter = new LessonSearchPagerAdapter(LessonSearchActivity.this, getSupportFragmentManager(), content, lessonSeries, LessonSearchActivity.this);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(selectedTab.getIndex());
                } else {
                    pagerAdapter.contentItems = content;
                    pagerAdapter.seriesItems = lessonSeries;
                    pagerAdapter.contentAdapter.updateItems(content, shouldInitialize);
                    pagerAdapter.contentAdapter.notifyDataSetChanged();
                    pagerAdapter.seriesAdapter.updateItems(lessonSeries, shouldInitialize);
                    pagerAdapter.seriesAdapter.notifyDataSetChanged();
                }
                // A fresh search also refreshes the pager adapter itself, not just the list
                // adapters.
                if (shouldInitialize)
                    pagerAdapter.notifyDataSetChanged();
                findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);
            }
        });

        // Page counters are left as they were, so a later onSearchSelected asks again for the same
        // next page.
        searchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                searchTask = null;
                findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
                findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);
                if (pagerAdapter != null) {
                    if (pagerAdapter.getFragment(0) != null)
                        ((SearchFragment)pagerAdapter.getFragment(0)).showNoResults();
                    if (pagerAdapter.getFragment(1) != null)
                        ((SearchFragment)pagerAdapter.getFragment(1)).showNoResults();
                }
                Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_search_results), Toast.LENGTH_LONG).show();
                Logger.getInstance().logException(TAG, "", e);
            }
        });

        searchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                // A search that a newer one replaced leaves that one's state alone.
                if (searchTask != task) {
                    return;
                }
                searchTask = null;
                findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
                findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);
                if (pagerAdapter != null) {
                    if (pagerAdapter.getFragment(0) != null)
                        ((SearchFragment)pagerAdapter.getFragment(0)).showNoResults();
                    if (pagerAdapter.getFragment(1) != null)
                        ((SearchFragment)pagerAdapter.getFragment(1)).showNoResults();

                }
            }
        });
        // Progress views and the searching state are set right after execute, in the same
        // main-thread pass.
        searchTask.execute(query, lessonSubtype);
        // if we're force refreshing just show the progress wrapping the screen, otherwise show at the top
        if (shouldInitialize) {
            findViewById(R.id.progress_wrapper).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.VISIBLE);
        }
        // On the first search there is no adapter yet, so only the full-screen progress shows.
        if (pagerAdapter != null) {
            if (pagerAdapter.getFragment(0) != null)
                ((SearchFragment)pagerAdapter.getFragment(0)).showSearching();
            if (pagerAdapter.getFragment(1) != null)
                ((SearchFragment)pagerAdapter.getFragment(1)).showSearching();
        }
    }

	/**
	 * Reads the query from getIntent(), not from the parameter; onNewIntent calls setIntent first
	 * so both agree.
	 */
	private void handleIntent(Intent intent) {
		// Get the query
		query = getIntent().getStringExtra("query");
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final TextView sermonsTab = (TextView) findViewById(R.id.sermons_tab);
        final TextView seriesTab = (TextView) findViewById(R.id.series_tab);
        // Keeps the tab highlight in step with swipes; selectedTab is not changed here.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0:
                        selectTab(sermonsTab, seriesTab);
                        break;
                    case 1:
                        selectTab(seriesTab, sermonsTab);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
		if (intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			if ( extras.containsKey("lesson_subtype") ) {
				lessonSubtype = extras.getString("lesson_subtype", "");
			}
            if (extras.containsKey("extra_selected_tab")) {
                // An index other than 0 or 1 highlights neither tab but is still passed to
                // setCurrentItem.
                int selectedTabIndex = extras.getInt("extra_selected_tab", 0);
                switch (selectedTabIndex) {
                    case 0:
                        selectTab(sermonsTab, seriesTab);
                        break;
                    case 1:
                        selectTab(seriesTab, sermonsTab);
                        selectedTab = SelectedTab.SERIES;
                        break;
                }
                pager.setCurrentItem(selectedTabIndex);
            } else {
                selectTab(sermonsTab, seriesTab);
            }
		} else {
            selectTab(sermonsTab, seriesTab);
        }
		// Only a search action starts a request; the counters are zeroed so paging restarts from
		// page 1 of both lists.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            currentLessonPageCount = 0;
            currentLessonSeriesPageCount = 0;
            totalLessonPageCount = 0;
            totalLessonSeriesPageCount = 0;
            startSearch(1,1,true);
		} 
        // Tapping a tab highlights it and moves the pager, which fires onPageSelected and so
        // selectTab a second time.
        sermonsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(sermonsTab, seriesTab);
                pager.setCurrentItem(0);
            }
        });
        seriesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(seriesTab, sermonsTab);
                pager.setCurrentItem(1);
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);
	}

    /**
     * Sends an analytics event on every call, named "Teachings Search" when the sermons tab is
     * being selected and "Series Search" otherwise, then swaps the text colour and background
     * between the two tabs.
     */
    final void selectTab(TextView tabToSelect, TextView tabToDeselect) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("query", query);
        TableAnalytics.trackEvent(null, "View", (tabToSelect.equals(findViewById(R.id.sermons_tab)) ? "Teachings Search" : "Series Search"), paramMap);
        tabToSelect.setTextColor(Color.WHITE);
        tabToSelect.setBackgroundResource(R.drawable.tab_rounded_corners);
        tabToDeselect.setTextColor(getResources().getColor(R.color.search_tab_inactive_text));
        tabToDeselect.setBackgroundResource(0);
    }

    /**
     * Index 0 means lessons and 1 means series; other values do nothing. With
     * currentLessonPageCount 3 and totalLessonPageCount 3, 4 <= 3 is false and no request is made.
     */
    @Override
    public void onSearchSelected(int tabSelected) {
        switch (tabSelected) {
            case 0:
                // if there are still more than the current page, load more results
                if (currentLessonPageCount +1 <= totalLessonPageCount) {
                    // check that another request is not already in progress
                    if (searchTask == null) {
                        startSearch(currentLessonPageCount + 1, currentLessonSeriesPageCount, false);
                    }
                }
                break;
            case 1:
                // if there are still more than the current page, load more results
                if (currentLessonSeriesPageCount +1 <= totalLessonSeriesPageCount) {
                    // check that another request is not already in progress
                    if (searchTask == null) {
                        // The lessons page number is sent unchanged; items returned again for it
                        // are skipped by the contains checks when merging.
                        startSearch(currentLessonPageCount, currentLessonSeriesPageCount + 1, false);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide plays after finish so the exit mirrors the entry animation from
        // onCreate.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.search, menu);

	    // Get the SearchView and set the searchable configuration
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    // The action view of the search item is expected to be a SearchView; its searchable info
	    // comes from this activity's component.
	    final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    searchView.setIconifiedByDefault(false); 
	    Intent intent = getIntent();
		// A search keeps its query in the field. Otherwise the placeholder "default_search" is
		// submitted, which lists every teaching, and the field is left empty.
		if (Intent.ACTION_SEARCH.equals(intent.getAction()) && !"default_search".equals(intent.getStringExtra("query"))) {
			String query = intent.getStringExtra("query");
		    searchView.setQuery(query, false);
		} else {
            // Submitting with true sends the placeholder query; the next call then clears the
            // visible text without submitting.
            searchView.setQuery("default_search", true);
            searchView.setQuery("", false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's own handling after the
                // keyboard focus is dropped.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
	    return true;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Must come before handleIntent, which reads getIntent().
		setIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	public void startActivity(Intent intent) {
	    // A new search carries the page now shown, so handleIntent reopens the same tab through
	    // "extra_selected_tab".
	    if (Intent.ACTION_SEARCH.equals(intent.getAction()))
	    	intent.putExtra("extra_selected_tab", ((ViewPager) findViewById(R.id.pager)).getCurrentItem());
	    super.startActivity(intent);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for home; any other item is left to the base class.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The drawer is closed before the activity finishes.
                getDrawer().closeDrawers();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Maps each tab to its pager index, 0 for teachings and 1 for series.
     */
    public enum SelectedTab {

        TEACHINGS(0), SERIES(1);

        SelectedTab(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        private int index;
    }
}
