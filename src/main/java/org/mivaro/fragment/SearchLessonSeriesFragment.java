/*
 * Lists lesson series search results and opens a lesson series screen for a row whose id is
 * positive, passing its id and title. Rows with a zero or negative id only show their title in a
 * toast. onViewCreated shows the searching message and installs a scroll listener. When the list
 * cannot scroll further down, that listener notifies the weakly held listener with the fixed value
 * 1.
 */
package org.mivaro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.LessonSeriesActivity;
import org.mivaro.adapter.SearchAdapter;
import org.mivaro.content.LessonSeriesAssignment;
import org.mivaro.listener.SearchListener;
import org.mivaro.utils.BaseApplication;

public class SearchLessonSeriesFragment extends ListFragment implements SearchFragment {

    /**
     * Stays null when the no-argument constructor built the fragment, including when Android
     * recreates it. The weak reference can also clear once the listener is collected.
     */
    WeakReference<SearchListener> listenerRef = null;


    public SearchLessonSeriesFragment() {
    }

    @SuppressLint("ValidFragment")
    public SearchLessonSeriesFragment(SearchListener searchListener) {
        listenerRef = new WeakReference<SearchListener>(searchListener);
    }

    @Override
    public final void showNoResults() {
        // Must run after the list view exists, since setEmptyText throws IllegalStateException
        // before then.
        setEmptyText(BaseApplication.getAppContext().getString(R.string.no_series_found));
    }

    // Opens the selected lesson series
    @Override
    public final void onListItemClick(ListView l, View view, int position, long id) {

        // The adapter's items must be LessonSeriesAssignment objects, otherwise this cast throws
        // ClassCastException.
        LessonSeriesAssignment item = (LessonSeriesAssignment) getListAdapter().getItem(position);

        // Ids above zero count as real series: id 12 opens the series screen, while id 0 falls
        // through to the toast.
        if(item.getId() > 0) {
            Intent openLessonSeriesPagerIntent = new Intent(getActivity(), LessonSeriesActivity.class);
            openLessonSeriesPagerIntent.putExtra("lesson_series_id", item.getId());
            openLessonSeriesPagerIntent.putExtra("lesson_series_title", item.getTitle());
            startActivity(openLessonSeriesPagerIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            CharSequence text = item.getTitle();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(getActivity(), text, duration);
            toast.show();
        }
    }

    @Override
    public final void setSearchAdapter(SearchAdapter searchAdapter) {
        searchAdapter.setShowDetails(false);
        setListAdapter(searchAdapter);
    }

    @Override
    public final void showSearching() {
        setEmptyText(BaseApplication.getAppContext().getString(R.string.searching));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(BaseApplication.getAppContext().getString(R.string.searching));
        final ListView listView = getListView();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // False from canScrollVertically(1) means the bottom is reached or everything
                // fits, and onScroll may fire repeatedly in that state.
                if (false == listView.canScrollVertically(1)) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onSearchSelected(1);
                    }
                }
            }
        });
    }
}
