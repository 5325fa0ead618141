/*
 * Shows people search results in a list; tapping a Person row opens that member's profile, while
 * any other row only shows its search title in a toast. The constructors fix searchType and
 * optionally a weakly held listener. The scroll listener set in onViewCreated passes searchType to
 * that listener whenever the list can no longer scroll down.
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
import org.mivaro.activity.ProfileActivity;
import org.mivaro.adapter.SearchAdapter;
import org.mivaro.content.Person;
import org.mivaro.content.SearchItem;
import org.mivaro.listener.SearchListener;
import org.mivaro.utils.BaseApplication;

public class SearchPeopleFragment extends ListFragment implements SearchFragment {
    private static final String TAG = SearchPeopleFragment.class.getSimpleName();
    /**
     * Final and null for the first two constructors, so only the listener constructor yields a
     * fragment that reports scrolling. get() can also return null once the listener is collected.
     */
    final WeakReference<SearchListener> listenerRef;
    final int searchType;


    /**
     * Used when Android recreates the fragment, which resets searchType to 0 and drops the
     * listener.
     */
    public SearchPeopleFragment() {
        listenerRef = null;
        searchType = 0;
    }

    @SuppressLint("ValidFragment")
    public SearchPeopleFragment(int type) {
        listenerRef = null;
        searchType = type;
    }

    @SuppressLint("ValidFragment")
    public SearchPeopleFragment(SearchListener searchListener, int type) {
        listenerRef = new WeakReference<SearchListener>(searchListener);
        searchType = type;
    }

    @Override
    public final void showNoResults() {
        // setEmptyText throws IllegalStateException before the list view is created; the exception
        // is swallowed, so early calls do nothing.
        try {
            setEmptyText(BaseApplication.getAppContext().getString(R.string.no_search_results_found));
        } catch (IllegalStateException ignore) {
        }
    }

    // Opens the profile of the selected search result
    @Override
    public final void onListItemClick(ListView l, View view, int position, long id) {
        SearchItem item = (SearchItem) getListAdapter().getItem(position);
        // The member id travels in a Bundle under "memberId", and the new screen slides in from
        // the right.
        if (item instanceof Person) {
            int memberId = ((Person) item).getId();
            Intent openPersonActivityIntent = new Intent(getActivity(), ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("memberId", memberId);
            openPersonActivityIntent.putExtras(bundle);
            startActivity(openPersonActivityIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            CharSequence text = item.getSearchTitle();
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
        try {
            setEmptyText(BaseApplication.getAppContext().getString(R.string.searching));
        } catch (IllegalStateException ignore) {
        }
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
                // When the list cannot move down any further, which also holds when all rows fit,
                // each onScroll callback reports searchType, so the listener can be called several
                // times.
                if (false == listView.canScrollVertically(1)) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onSearchSelected(searchType);
                    }
                }
            }
        });
    }


}
