/*
 * Runs one query against six separate searches (members plus five kinds of content) and shows the
 * merged results in a two-page ViewPager with a content tab and a people tab. handleIntent reads
 * the query and restores the chosen tab; for a search intent it also resets every page counter and
 * list, then starts all six searches at page 1. Each search method cancels its previous task,
 * starts a new one and registers complete, error and cancel callbacks, and completion merges the
 * page into shared lists under LOCK and creates or updates the SearchPagerAdapter. The content
 * sections share one list, allItems, whose boundaries the offset getters derive from the
 * per-section lists, so those lists must grow only after the inserts that rely on them. Six
 * loading flags together decide when the progress views are hidden.
 */
package org.mivaro.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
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
import org.mivaro.adapter.SearchPagerAdapter;
import org.mivaro.content.SearchItem;
import org.mivaro.content.SearchResults;
import org.mivaro.fragment.SearchFragment;
import org.mivaro.listener.SearchListener;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.LessonSearchTask;
import org.mivaro.task.MemberSearchTask;
import org.mivaro.task.PrayerSearchTask;
import org.mivaro.task.ServeSearchTask;
import org.mivaro.task.SharedItemSearchTask;
import org.mivaro.task.TopicSearchTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;

/**
 * Passed to SearchPagerAdapter as its SearchListener, which is how onSearchSelected is reached to
 * request further member pages.
 */
public class SearchActivity extends BaseFragmentActivity implements SearchListener {

	static final String TAG = SearchActivity.class.getSimpleName();
	/**
	 * Static, so one monitor is shared by every instance; it guards each completion callback's
	 * merge into the item lists and the adapter.
	 */
	static final Object LOCK = new Object();

	/**
	 * Read from the intent's "query" extra in handleIntent, sent to every task's execute and added
	 * to each analytics event from selectTab.
	 */
	private String query;
	/**
	 * Stays null until the first completion callback of any search creates it from allItems and
	 * contentItems.
	 */
	SearchPagerAdapter pagerAdapter;

	/**
	 * Holds member results for the people page: only searchMembers fills it, and it is the second
	 * list handed to the adapter. The contains check there drops repeats, so SearchItem equality
	 * decides what counts as a duplicate.
	 */
	List<SearchItem> contentItems = new ArrayList<SearchItem>();
	/**
	 * Backing list for the content page, with sections laid out as the comment above
	 * getLessonOffset describes; every insert and remove index comes from the offset getters.
	 */
	List<SearchItem> allItems = new ArrayList<SearchItem>();
	/**
	 * Each section list records how many entries that kind occupies in allItems, and the offset
	 * getters are computed from their sizes alone.
	 */
	List<SearchItem> lessonItems = new ArrayList<SearchItem>();
	List<SearchItem> prayerItems = new ArrayList<SearchItem>();
	List<SearchItem> serveItems = new ArrayList<SearchItem>();
	List<SearchItem> sharedItems = new ArrayList<SearchItem>();
	List<SearchItem> topicItems = new ArrayList<SearchItem>();

	/**
	 * Each current/total pair is copied from the latest result of its kind and stays 0/0 until the
	 * first result. onSearchSelected uses the member pair to decide whether another page exists.
	 */
	int currentMemberPage = 0;
	int totalMemberPages = 0;
	public int currentLessonPage = 0;
	public int totalLessonPages = 0;
	public int currentPrayerPage = 0;
	public int totalPrayerPages = 0;
	public int currentServePage = 0;
	public int totalServePages = 0;
	public int currentSharedPage = 0;
	public int totalSharedPages = 0;
	public int currentTopicPage = 0;
	public int totalTopicPages = 0;

	/**
	 * At most one task per kind is referenced. The field is non-null from creation until a
	 * callback clears it, and onSearchSelected treats a non-null member task as a request already
	 * in flight.
	 */
	MemberSearchTask memberSearchTask;
	public LessonSearchTask lessonSearchTask;
	public PrayerSearchTask prayerSearchTask;
	public ServeSearchTask serveSearchTask;
	public SharedItemSearchTask sharedItemSearchTask;
	public TopicSearchTask topicSearchTask;

	/**
	 * Each flag is true from its task's execute until one of its callbacks runs. Progress is
	 * hidden only when all six are false.
	 */
	boolean lessonLoading = false;
	boolean memberLoading = false;
	boolean prayerLoading = false;
	boolean serveLoading = false;
	boolean sharedLoading = false;
	boolean topicLoading = false;

	/**
	 * Reads the query from getIntent(), which matches the intent parameter in both callers because
	 * onNewIntent calls setIntent before this method. Views are looked up here, so it must run
	 * after setContentView.
	 */
	private void handleIntent(Intent intent) {
		query = getIntent().getStringExtra("query");

		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final TextView contentTab = (TextView) findViewById(R.id.content_tab);
		final TextView peopleTab = (TextView) findViewById(R.id.people_tab);

		// Keeps the tab highlight in step with swipes. Only pages 0 and 1 are handled, matching
		// the two tabs.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				switch (i) {
				case 0:
					selectTab(contentTab, peopleTab);
					break;
				case 1:
					selectTab(peopleTab, contentTab);
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}
		});

		// extra_selected_tab is written by startActivity below. A missing value defaults to 0, and
		// a value other than 0 or 1 highlights no tab but is still passed to setCurrentItem.
		if (intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey("extra_selected_tab")) {
				int tab = extras.getInt("extra_selected_tab", 0x0);

				switch (tab) {
				case 0:
					selectTab(contentTab, peopleTab);
					break;
				case 1:
					selectTab(peopleTab, contentTab);
					break;
				}

				pager.setCurrentItem(tab);
			} else {
				// The extras carry no tab choice, so the content tab is the default.
				selectTab(contentTab, peopleTab);
			}
		} else {
			selectTab(contentTab, peopleTab);
		}

		// Only a search intent starts a fresh search; any other intent just sets up the tabs. The
		// counters are reset so the totals from the previous query cannot let onSearchSelected ask
		// for pages past the new query's end. For example, a stale total of 5 would otherwise
		// allow a request for page 2 even if the new query has only one page.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			currentMemberPage = 0;
			totalMemberPages = 0;

			currentLessonPage = 0;
			totalLessonPages = 0;

			currentPrayerPage = 0;
			totalPrayerPages = 0;

			currentServePage = 0;
			totalServePages = 0;

			currentSharedPage = 0;
			totalSharedPages = 0;

			currentTopicPage = 0;
			totalTopicPages = 0;

			allItems.clear();

			// The adapter's lists and list adapters are emptied too, so neither page shows entries
			// from the previous query while the new searches run.
			if (pagerAdapter != null) {
				pagerAdapter.contentItems.clear();
				pagerAdapter.contentAdapter.clear();

				pagerAdapter.peopleItems.clear();
				pagerAdapter.peopleAdapter.clear();
			}

			// Emptying the section lists sets every offset back to 0, so each first page is
			// inserted at the start of its section.
			lessonItems.clear();
			prayerItems.clear();
			serveItems.clear();
			sharedItems.clear();
			topicItems.clear();

			// All six start at page 1 with full set to true, which shows the full-screen progress.
			// Each call also cancels any task of the same kind still running for the previous
			// query.
			searchMembers(1, true);
			searchLessons(1, true);
			searchPrayers(1, true);
			searchServes(1, true);
			searchSharedItems(1, true);
			searchTopics(1, true);
		}

		// Clicking a tab highlights it and moves the pager to the matching page.
		contentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(contentTab, peopleTab);
				pager.setCurrentItem(0);
			}
		});

		peopleTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(peopleTab, contentTab);
				pager.setCurrentItem(1);
			}
		});

		// The up arrow is handled under android.R.id.home in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Makes first the active tab and second the inactive one. Every call logs a "View" event with
	 * the query as a dimension, named "Content Search" or "People Search" by whether first is the
	 * content tab view.
	 */
	private void selectTab(TextView first, TextView second) {
		Map<String, Object> dimensions = new HashMap<String, Object>();
		dimensions.put("query", query);
		TableAnalytics.trackEvent(null, "View", first.equals(findViewById(R
				.id.content_tab)) ? "Content Search" : "People Search", dimensions);
		first.setTextColor(Color.WHITE);
		first.setBackgroundResource(R.drawable.tab_rounded_corners);
		second.setTextColor(getResources().getColor(R.color.search_tab_inactive_text));
		// Resource id 0 removes the background, leaving the inactive tab unstyled.
		second.setBackgroundResource(0x0);
	}

	/**
	 * full picks the full-screen wrapper, used for a new query, over the horizontal one, used for
	 * later member pages. Each page fragment that already exists switches to its searching state;
	 * getFragment can return null before a page has been created.
	 */
	private void showProgress(boolean full) {
		if (full) {
			findViewById(R.id.progress_wrapper).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.VISIBLE);
		}

		if (pagerAdapter != null) {
			if (pagerAdapter.getFragment(0) != null) {
				((SearchFragment) pagerAdapter.getFragment(0)).showSearching();
			}

			if (pagerAdapter.getFragment(1) != null) {
				((SearchFragment) pagerAdapter.getFragment(1)).showSearching();
			}
		}
	}

	// Sections in allItems follow each other: prayers, lessons, serves, topics, then shared items.
	final int getLessonOffset() {
		// The lesson section starts after the prayers, so the result is one past its last entry
		// and also where the next lesson page goes. For example, 4 prayers and 3 lessons give 7.
		return getPrayerOffset() + lessonItems.size();
	}

	/**
	 * Prayers begin at index 0, so the section's end is simply its size.
	 */
	final int getPrayerOffset() {
		return prayerItems.size();
	}

	final int getServeOffset() {
		// With 4 prayers, 3 lessons and 2 serves this returns 9, the end of the serve section.
		return getLessonOffset() + serveItems.size();
	}

	final int getSharedOffset() {
		// Adds the topic count to the serve end, so the result is both the end of the topic
		// section and the start of the shared section. For example, 4 prayers, 3 lessons, 2 serves
		// and 5 topics give 14, and shared items then sit from index 14 onward.
		return getServeOffset() + topicItems.size();
	}

	/**
	 * Requests one page of member results. full is true for a fresh query, so the page replaces
	 * the people list; false appends a further page.
	 */
	private void searchMembers(final int page, final boolean full) {
		// Cancelling first keeps only one member request live. The old task's cancel callback sees
		// a different task in the field and leaves the new one's state alone.
		if (memberSearchTask != null) {
			memberSearchTask.cancel(true);
		}

		memberSearchTask = new MemberSearchTask(SearchActivity.this, page);
		// Captured so the cancel callback can tell whether it belongs to the task currently in the
		// field.
		final MemberSearchTask task = memberSearchTask;
		memberSearchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<SearchResults>() {
			@Override
			public void onTaskComplete(SearchResults result) {
				// The flag is cleared before the all-idle test so this task already counts as
				// finished.
				memberLoading = false;
				memberSearchTask = null;

				// When no search is pending, both progress views are hidden and each existing
				// fragment is told to show its no-results state; while any search runs, progress
				// stays visible.
				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				// On a fresh query the people list is emptied, so page 1 replaces old members and
				// later pages append.
				if (full) {
					contentItems.clear();
				}

				// Stored before merging so onSearchSelected sees the new page position. For
				// example, current 2 of total 3 still allows one more request.
				currentMemberPage = result.getCurrentSearchPageCount();
				totalMemberPages = result.getTotalSearchPageCount();

				synchronized (LOCK) {
					for (SearchItem item : result.getContent()) {
						if (!contentItems.contains(item)) {
							contentItems.add(item);
						}
					}

					ViewPager pager = (ViewPager) findViewById(R.id.pager);

					// The first completion of any kind creates the adapter with both lists. Later
					// member pages give the adapter the people list and refresh its list adapter.
					if (pagerAdapter == null) {
						pagerAdapter = new SearchPagerAdapter(SearchActivity.this, getSupportFragmentManager(), allItems,
								contentItems, SearchActivity.this);
						pager.setAdapter(pagerAdapter);
					} else {
						List<SearchItem> items = contentItems;
						pagerAdapter.peopleItems = items;
						pagerAdapter.peopleAdapter.updateItems(items, false);
						pagerAdapter.peopleAdapter.notifyDataSetChanged();
					}

					// The tab strip appears once any results have been merged.
					findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);
				}
			}
		});

		// Failure releases the flag and task the same way as success and hides progress if all
		// searches are idle, then shows a long toast through the application context and logs the
		// exception.
		memberSearchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object id, Exception e) {
				memberLoading = false;
				memberSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_search_results),
						Toast.LENGTH_LONG).show();
				Logger.getInstance().logException(TAG, "", e);
			}
		});

		memberSearchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			@Override
			public void onCancel() {
				// A cancelled task whose field already points at a newer task returns early, so it
				// cannot clear the newer task's flag or reference.
				if (memberSearchTask != task) {
					return;
				}
				memberLoading = false;
				memberSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}
			}
		});

		// The loading flag and the progress view are set right after the task starts, and the
		// callbacks later clear the flag again.
		memberSearchTask.execute(query);

		memberLoading = true;
		showProgress(full);
	}

	/**
	 * Only search type 1, member paging, is handled, and it asks for the next page only if one
	 * exists and no member task is running. For example, current 2 and total 3 load page 3 with
	 * full false, so the people list is appended and the horizontal progress shows.
	 */
	@Override
	public final void onSearchSelected(int searchType) {
		switch (searchType) {
		case 1:
			if (currentMemberPage + 1 <= totalMemberPages && memberSearchTask == null) {
				searchMembers(currentMemberPage + 1, false);
			}
			break;
		}
	}

	/**
	 * Fetches one page of lessons, the second section of allItems, between prayers and serves.
	 */
	public final void searchLessons(final int page, final boolean full) {
		if (lessonSearchTask != null) {
			lessonSearchTask.cancel(true);
		}

		lessonSearchTask = new LessonSearchTask(SearchActivity.this, page);
		final LessonSearchTask task = lessonSearchTask;
		lessonSearchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<SearchResults>() {
			@Override
			public void onTaskComplete(SearchResults result) {
				lessonLoading = false;
				lessonSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				// Page counts and the splice into allItems and the adapter happen under one lock,
				// so the section sizes read by the offset getters stay consistent during the
				// merge.
				synchronized (LOCK) {
					currentLessonPage = result.getCurrentSearchPageCount();
					totalLessonPages = result.getTotalSearchPageCount();

					// For pages after the first, the lesson section's last entry is dropped before
					// the new page goes in. Both removals use the same index because lessonItems
					// shrinks only afterwards. For example, 4 prayers and 10 lessons give index
					// 13, then lessonItems drops to 9 and the new page is inserted at 13.
					if (currentLessonPage > 1) {
						allItems.remove(getLessonOffset() - 1);
						pagerAdapter.removeItem(getLessonOffset() - 1);
						lessonItems.remove(lessonItems.size() - 1);
					}

					// Inserted at the lesson section's end, before any serve, topic or shared
					// entries.
					allItems.addAll(getLessonOffset(), result.getContent());

					ViewPager pager = (ViewPager) findViewById(R.id.pager);

					if (pagerAdapter == null) {
						pagerAdapter = new SearchPagerAdapter(SearchActivity.this, getSupportFragmentManager(), allItems,
								contentItems, SearchActivity.this);
						pager.setAdapter(pagerAdapter);
					} else {
						List<SearchItem> content = result.getContent();
						// The adapter's list and its list adapter get the page at the same index,
						// which still matches allItems because lessonItems has not grown yet.
						pagerAdapter.contentItems.addAll(getLessonOffset(), content);
						pagerAdapter.contentAdapter.items.addAll(getLessonOffset(), content);
						pagerAdapter.contentAdapter.notifyDataSetChanged();
					}

					findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);

					// Growing lessonItems last moves the serve, topic and shared offsets forward
					// by the page size. Doing it earlier would shift every insert index above by
					// that amount.
					lessonItems.addAll(result.getContent());
				}
			}
		});

		lessonSearchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object id, Exception e) {
				lessonLoading = false;
				lessonSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_search_results),
						Toast.LENGTH_LONG).show();
				Logger.getInstance().logException(TAG, "", e);
			}
		});

		lessonSearchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			@Override
			public void onCancel() {
				if (lessonSearchTask != task) {
					return;
				}
				lessonLoading = false;
				lessonSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}
			}
		});

		lessonSearchTask.execute(query);

		lessonLoading = true;
		showProgress(full);
	}

	/**
	 * Fetches one page of prayers, the first section of allItems. Because every other offset
	 * includes prayerItems.size(), each prayer page shifts all later sections.
	 */
	public final void searchPrayers(final int page, final boolean full) {
		if (prayerSearchTask != null) {
			prayerSearchTask.cancel(true);
		}

		prayerSearchTask = new PrayerSearchTask(SearchActivity.this, page);
		final PrayerSearchTask task = prayerSearchTask;
		prayerSearchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<SearchResults>() {
			@Override
			public void onTaskComplete(SearchResults result) {
				prayerLoading = false;
				prayerSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				synchronized (LOCK) {
					currentPrayerPage = result.getCurrentSearchPageCount();
					totalPrayerPages = result.getTotalSearchPageCount();

					// With 6 prayers the last one, at index 5, is removed before the next page is
					// inserted at index 5.
					if (currentPrayerPage > 1) {
						allItems.remove(getPrayerOffset() - 1);
						pagerAdapter.removeItem(getPrayerOffset() - 1);
						prayerItems.remove(prayerItems.size() - 1);
					}

					// Prayers are inserted at the end of the prayer section, ahead of all lessons.
					allItems.addAll(getPrayerOffset(), result.getContent());

					ViewPager pager = (ViewPager) findViewById(R.id.pager);

					if (pagerAdapter == null) {
						pagerAdapter = new SearchPagerAdapter(SearchActivity.this, getSupportFragmentManager(), allItems,
								contentItems, SearchActivity.this);
						pager.setAdapter(pagerAdapter);
					} else {
						List<SearchItem> content = result.getContent();
						pagerAdapter.contentItems.addAll(getPrayerOffset(), content);
						pagerAdapter.contentAdapter.items.addAll(getPrayerOffset(), content);
						pagerAdapter.contentAdapter.notifyDataSetChanged();
					}

					findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);

					// prayerItems grows only after the inserts, so the offsets used above still
					// point at the old end of the section.
					prayerItems.addAll(result.getContent());
				}
			}
		});

		prayerSearchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object id, Exception e) {
				prayerLoading = false;
				prayerSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_search_results),
						Toast.LENGTH_LONG).show();
				Logger.getInstance().logException(TAG, "", e);
			}
		});

		prayerSearchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			@Override
			public void onCancel() {
				if (prayerSearchTask != task) {
					return;
				}
				prayerLoading = false;
				prayerSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}
			}
		});

		prayerSearchTask.execute(query);

		prayerLoading = true;
		showProgress(full);
	}

	/**
	 * Fetches one page of serves, the third section of allItems, which ends at getServeOffset.
	 */
	public final void searchServes(final int page, final boolean full) {
		if (serveSearchTask != null) {
			serveSearchTask.cancel(true);
		}

		serveSearchTask = new ServeSearchTask(SearchActivity.this, page);
		final ServeSearchTask task = serveSearchTask;
		serveSearchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<SearchResults>() {
			@Override
			public void onTaskComplete(SearchResults result) {
				serveLoading = false;
				serveSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				synchronized (LOCK) {
					currentServePage = result.getCurrentSearchPageCount();
					totalServePages = result.getTotalSearchPageCount();

					// For example, 4 prayers, 3 lessons and 2 serves give a serve end of 9, so
					// index 8 is removed and the next page goes in at 8.
					if (currentServePage > 1) {
						allItems.remove(getServeOffset() - 1);
						pagerAdapter.removeItem(getServeOffset() - 1);
						serveItems.remove(serveItems.size() - 1);
					}

					allItems.addAll(getServeOffset(), result.getContent());

					ViewPager pager = (ViewPager) findViewById(R.id.pager);

					if (pagerAdapter == null) {
						pagerAdapter = new SearchPagerAdapter(SearchActivity.this, getSupportFragmentManager(), allItems,
								contentItems, SearchActivity.this);
						pager.setAdapter(pagerAdapter);
					} else {
						List<SearchItem> content = result.getContent();
						pagerAdapter.contentItems.addAll(getServeOffset(), content);
						pagerAdapter.contentAdapter.items.addAll(getServeOffset(), content);
						pagerAdapter.contentAdapter.notifyDataSetChanged();
					}

					findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);

					// Growing serveItems last moves the topic and shared offsets forward by the
					// page size.
					serveItems.addAll(result.getContent());
				}
			}
		});

		serveSearchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object id, Exception e) {
				serveLoading = false;
				serveSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_search_results),
						Toast.LENGTH_LONG).show();
				Logger.getInstance().logException(TAG, "", e);
			}
		});

		serveSearchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			@Override
			public void onCancel() {
				if (serveSearchTask != task) {
					return;
				}
				serveLoading = false;
				serveSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}
			}
		});

		serveSearchTask.execute(query);

		serveLoading = true;
		showProgress(full);
	}

	/**
	 * Fetches one page of shared items, the last section of allItems. Its end is getSharedOffset
	 * plus sharedItems.size(), since no getter covers it.
	 */
	public final void searchSharedItems(final int page, final boolean full) {
		if (sharedItemSearchTask != null) {
			sharedItemSearchTask.cancel(true);
		}

		sharedItemSearchTask = new SharedItemSearchTask(SearchActivity.this, page);
		final SharedItemSearchTask task = sharedItemSearchTask;
		sharedItemSearchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<SearchResults>() {
			@Override
			public void onTaskComplete(SearchResults result) {
				sharedLoading = false;
				sharedItemSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				synchronized (LOCK) {
					// A fresh query empties the section count, so page 1 is inserted at the start
					// of the shared section. allItems itself is emptied in handleIntent.
					if (full) {
						sharedItems.clear();
					}

					currentSharedPage = result.getCurrentSearchPageCount();
					totalSharedPages = result.getTotalSearchPageCount();

					// For example, a shared start of 14 and 6 shared items give index 19 for the
					// removed last entry.
					if (currentSharedPage > 1) {
						allItems.remove(getSharedOffset() + sharedItems.size() - 1);
						pagerAdapter.removeItem(getSharedOffset() + sharedItems.size() - 1);
						sharedItems.remove(sharedItems.size() - 1);
					}

					allItems.addAll(getSharedOffset() + sharedItems.size(), result.getContent());

					ViewPager pager = (ViewPager) findViewById(R.id.pager);

					if (pagerAdapter == null) {
						pagerAdapter = new SearchPagerAdapter(SearchActivity.this, getSupportFragmentManager(), allItems,
								contentItems, SearchActivity.this);
						pager.setAdapter(pagerAdapter);
					} else {
						List<SearchItem> content = result.getContent();
						pagerAdapter.contentItems.addAll(getSharedOffset() + sharedItems.size(), content);
						pagerAdapter.contentAdapter.items.addAll(getSharedOffset() + sharedItems.size(), content);
						pagerAdapter.contentAdapter.notifyDataSetChanged();
					}

					findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);

					// sharedItems grows last, so the index computed above is the section's old
					// end.
					sharedItems.addAll(result.getContent());
				}
			}
		});

		sharedItemSearchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object id, Exception e) {
				sharedLoading = false;
				sharedItemSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_search_results),
						Toast.LENGTH_LONG).show();
				Logger.getInstance().logException(TAG, "", e);
			}
		});

		sharedItemSearchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			@Override
			public void onCancel() {
				if (sharedItemSearchTask != task) {
					return;
				}
				sharedLoading = false;
				sharedItemSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}
			}
		});

		sharedItemSearchTask.execute(query);

		sharedLoading = true;
		showProgress(full);
	}

	/**
	 * Fetches one page of topics, the fourth section. Topics end where shared items begin, so
	 * getSharedOffset serves as the topic insert point.
	 */
	public final void searchTopics(final int page, final boolean full) {
		if (topicSearchTask != null) {
			topicSearchTask.cancel(true);
		}

		topicSearchTask = new TopicSearchTask(SearchActivity.this, page);
		final TopicSearchTask task = topicSearchTask;
		topicSearchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<SearchResults>() {
			@Override
			public void onTaskComplete(SearchResults result) {
				topicLoading = false;
				topicSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				synchronized (LOCK) {
					currentTopicPage = result.getCurrentSearchPageCount();
					totalTopicPages = result.getTotalSearchPageCount();

					// For example, with a shared start of 14, index 13 (the last topic) is removed
					// and the next page goes in at 13.
					if (currentTopicPage > 1) {
						allItems.remove(getSharedOffset() - 1);
						pagerAdapter.removeItem(getSharedOffset() - 1);
						topicItems.remove(topicItems.size() - 1);
					}

					allItems.addAll(getSharedOffset(), result.getContent());

					ViewPager pager = (ViewPager) findViewById(R.id.pager);

					if (pagerAdapter == null) {
						pagerAdapter = new SearchPagerAdapter(SearchActivity.this, getSupportFragmentManager(), allItems,
								contentItems, SearchActivity.this);
						pager.setAdapter(pagerAdapter);
					} else {
						List<SearchItem> content = result.getContent();
						pagerAdapter.contentItems.addAll(getSharedOffset(), content);
						pagerAdapter.contentAdapter.items.addAll(getSharedOffset(), content);
						pagerAdapter.contentAdapter.notifyDataSetChanged();
					}

					findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);

					// Growing topicItems last moves the shared section's start forward by the page
					// size.
					topicItems.addAll(result.getContent());
				}
			}
		});

		topicSearchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object id, Exception e) {
				topicLoading = false;
				topicSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}

				Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_search_results),
						Toast.LENGTH_LONG).show();
				Logger.getInstance().logException(TAG, "", e);
			}
		});

		topicSearchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			@Override
			public void onCancel() {
				if (topicSearchTask != task) {
					return;
				}
				topicLoading = false;
				topicSearchTask = null;

				if (!lessonLoading && !memberLoading && !prayerLoading && !serveLoading && !sharedLoading && !topicLoading) {
					findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
					findViewById(R.id.progress_horizontal_wrapper).setVisibility(View.GONE);

					if (pagerAdapter != null) {
						if (pagerAdapter.getFragment(0) != null) {
							((SearchFragment) pagerAdapter.getFragment(0)).showNoResults();
						}

						if (pagerAdapter.getFragment(1) != null) {
							((SearchFragment) pagerAdapter.getFragment(1)).showNoResults();
						}
					}
				}
			}
		});

		topicSearchTask.execute(query);

		topicLoading = true;
		showProgress(full);
	}

	/**
	 * Closes the activity with a slide animation that reverses the one played in onCreate.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the entry animation; the matching exit is in onBackPressed and the home action.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		setContentView(R.layout.activity_search);

		// handleIntent looks up views, so it must follow setContentView.
		handleIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

		// Binds the search view to this component's searchable configuration and keeps it expanded
		// instead of collapsing to an icon.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Shows the current query in the field; false means the query is not submitted again.
			searchView.setQuery(intent.getStringExtra("query"), false);
		}

		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent comes first because handleIntent and onCreateOptionsMenu read getIntent(), not
		// the parameter.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closes the drawers held by the base activity before the same exit used by back.
			getDrawer().closeDrawers();
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// A search intent started from here carries the pager's current page as
		// extra_selected_tab, which handleIntent reads back so the new results open on the same
		// tab.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.putExtra("extra_selected_tab", ((ViewPager) findViewById(R.id.pager)).getCurrentItem());
		}

		super.startActivity(intent);
	}
}
