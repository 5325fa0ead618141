/*
 * A search result list for the search screen, fed by an adapter that the host supplies through
 * setSearchAdapter. Tapping a footer row asks the host SearchActivity to fetch the next page of
 * that footer's content type. Tapping a result stores it as the selected item and opens the detail
 * activity that matches its type. Scrolling to the end of the list reports this fragment's fixed
 * page value to a weakly held SearchListener. The empty text shows "searching" until showNoResults
 * replaces it.
 */
package org.mivaro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.LessonDetailActivity;
import org.mivaro.activity.PrayerDetailActivity;
import org.mivaro.activity.SearchActivity;
import org.mivaro.activity.ServeDetailActivity;
import org.mivaro.activity.SharedItemDetailActivity;
import org.mivaro.activity.TopicDetailActivity;
import org.mivaro.adapter.SearchAdapter;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.SearchItem;
import org.mivaro.content.SearchItem.RowType;
import org.mivaro.listener.SearchListener;
import org.mivaro.task.SearchTask.SearchItemFooter;
import org.mivaro.utils.BaseApplication;

public class SearchContentFragment extends ListFragment implements SearchFragment {
	/**
	 * Fixed at 0. It is the only value ever passed to onSearchSelected.
	 */
	final int page = 0;
	/**
	 * Held weakly so the fragment does not keep the listener alive. It stays null unless the
	 * listener constructor is used, and then scroll-end events are not reported.
	 */
	WeakReference<SearchListener> listenerRef = null;


	public SearchContentFragment() {
	}

	@SuppressLint("ValidFragment")
	public SearchContentFragment(byte primes) {
	}

	@SuppressLint("ValidFragment")
	public SearchContentFragment(SearchListener listener) {
		listenerRef = new WeakReference<SearchListener>(listener);
	}

	@Override
	public void showNoResults() {
		final String noResultsFound = BaseApplication.getAppContext().getString(R.string.no_search_results_found);
		setEmptyText(noResultsFound);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SearchItem itemDetail = (SearchItem) getListAdapter().getItem(position);

		// Footer rows carry a content type instead of an assignment. The host activity must be a
		// SearchActivity, because its paging fields are read directly.
		if (itemDetail.getViewType() == RowType.FOOTER_ITEM.ordinal()) {
			SearchActivity sa = ((SearchActivity) getActivity());
			ContentType type = ((SearchItemFooter) itemDetail).getContentType();
			boolean load = false;
			switch (type) {
				case LESSON:
					// A next page is requested only if one exists and no search of that type is
					// running. For example, with current page 1 of 3 and no task, page 2 is
					// requested.
					load = (sa.currentLessonPage + 1 <= sa.totalLessonPages) && (sa.lessonSearchTask == null);
					if (load) {
						sa.searchLessons(sa.currentLessonPage + 1, false);
					}
					break;
				case PRAYER:
					load = (sa.currentPrayerPage + 1 <= sa.totalPrayerPages) && (sa.prayerSearchTask == null);
					if (load) {
						sa.searchPrayers(sa.currentPrayerPage + 1, false);
					}
					break;
				case SERVE:
					load = (sa.currentServePage + 1 <= sa.totalServePages) && (sa.serveSearchTask == null);
					if (load) {
						sa.searchServes(sa.currentServePage + 1, false);
					}
					break;
				case SHARED_ITEM:
					load = (sa.currentSharedPage + 1 <= sa.totalSharedPages) && (sa.sharedItemSearchTask == null);
					if (load) {
						sa.searchSharedItems(sa.currentSharedPage + 1, false);
					}
					break;
				case TOPIC:
					load = (sa.currentTopicPage + 1 <= sa.totalTopicPages) && (sa.topicSearchTask == null);
					if (load) {
						sa.searchTopics(sa.currentTopicPage + 1, false);
					}
					break;
				default:
					break;
			}
			TextView footerItem = (TextView) v.findViewById(R.id.search_footer);
			// The footer is made not clickable after any tap, even when no page was requested.
			footerItem.setClickable(false);
		} else {
			// Every non-footer row is treated as an Assignment and stored as the selected item
			// before any activity starts.
			BaseApplication.setSelectedItem((Assignment) itemDetail);

			Intent selectAssignment = null;
			ContentType type = ((Assignment) itemDetail).getType();
			if (ContentType.PRAYER.equals(type)) {
				selectAssignment = new Intent(getActivity(), PrayerDetailActivity.class);
			} else if (ContentType.TOPIC.equals(type)) {
				selectAssignment = new Intent(getActivity(), TopicDetailActivity.class);
			} else if (ContentType.SERVE.equals(type)) {
				selectAssignment = new Intent(getActivity(), ServeDetailActivity.class);
			} else if (ContentType.SHARED_ITEM.equals(type)) {
                selectAssignment = new Intent(getActivity(), SharedItemDetailActivity.class);
            } else if (ContentType.LESSON.equals(type)) {
				selectAssignment = new Intent(getActivity(), LessonDetailActivity.class);
			}

			// Types with no matching detail activity just show the item's title in a toast.
			if (selectAssignment != null) {
				selectAssignment.putExtra("extra_assignment_id", ((Assignment) itemDetail).getId());
				selectAssignment.putExtra("extra_content_id", ((Assignment) itemDetail).getContentId());
				selectAssignment.putExtra("extra_location_id", ((Assignment) itemDetail).getModelId());
				selectAssignment.putExtra("extra_model_name", ((Assignment) itemDetail).getModel().getName());
				selectAssignment.putExtra("extra_content_type", ((Assignment) itemDetail).getContentTypeName());
				startActivity(selectAssignment);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				Toast.makeText(getActivity(), itemDetail.getSearchTitle(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void setSearchAdapter(SearchAdapter adapter) {
		// Rows in this list are always shown with details enabled.
		adapter.setShowDetails(true);
		setListAdapter(adapter);
	}

	@Override
	public void showSearching() {
		final String searching = BaseApplication.getAppContext().getString(R.string.searching);
		setEmptyText(searching);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final String searching = BaseApplication.getAppContext().getString(R.string.searching);
		setEmptyText(searching);

		final ListView listView = getListView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// canScrollVertically(1) is false at the bottom. Because onScroll fires on every
				// scroll callback, the listener can be notified many times while the list stays at
				// its end.
				if (!listView.canScrollVertically(1)) {
					if (listenerRef != null && listenerRef.get() != null) {
						listenerRef.get().onSearchSelected(page);
					}
				}
			}
		});
	}    
}
