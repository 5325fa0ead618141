/*
 * Shows group search results in a list, opening a group screen when a group row is tapped and
 * showing a toast with the title for any other row. The empty-text methods swap between a
 * searching message and a no-results message. A scroll listener installed in onViewCreated tells a
 * weakly held listener when the list reaches its bottom, passing the searchType chosen by the
 * constructor.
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
import org.mivaro.activity.GroupActivity;
import org.mivaro.adapter.SearchAdapter;
import org.mivaro.content.Group;
import org.mivaro.content.SearchItem;
import org.mivaro.listener.SearchListener;
import org.mivaro.utils.BaseApplication;

public class SearchGroupFragment extends ListFragment implements SearchFragment {
    private static final String TAG = SearchGroupFragment.class.getSimpleName();
    /**
     * Held weakly so this fragment does not keep the listener alive. It is null unless the
     * listener constructor was used, and get() may return null after the listener is collected.
     */
    WeakReference<SearchListener> listenerRef = null;
    final int searchType;

    /**
     * Android recreates fragments through this public no-argument constructor, so a recreated
     * instance has searchType 0 and no listener.
     */
    public SearchGroupFragment() {
        searchType = 0;
    }

    /**
     * The byte argument is unused; picking this overload only sets searchType to 1, with no
     * listener.
     */
    @SuppressLint("ValidFragment")
    public SearchGroupFragment(byte __ignored) {
        searchType = 1;
    }

    @SuppressLint("ValidFragment")
    public SearchGroupFragment(SearchListener searchListener) {
        listenerRef = new WeakReference<SearchListener>(searchListener);
        searchType = 1;
    }

    @Override
    public final void showNoResults() {
        // setEmptyText throws IllegalStateException when the list view is not created yet, so a
        // call made too early is dropped instead of failing.
        try {
            setEmptyText(BaseApplication.getAppContext().getString(R.string.no_search_results_found));
        } catch (IllegalStateException ignore) {
        }
    }

    // Opens the selected search result
    @Override
    public final void onListItemClick(ListView l, View view, int position, long id) {
        // A Group opens GroupActivity with its id under "groupId"; any other SearchItem only shows
        // its search title as a long toast.
        SearchItem item = (SearchItem) getListAdapter().getItem(position);

        if (item instanceof Group) {
            Group group = (Group) item;

            Intent openGroupIntent = new Intent(getActivity(), GroupActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("groupId", group.getId());
            openGroupIntent.putExtras(extras);
            startActivity(openGroupIntent);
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
                // canScrollVertically(1) is false once the list cannot move further down, which
                // also holds when all rows fit on screen. onScroll can fire repeatedly in that
                // state, so the listener may be called more than once.
                if (false == listView.canScrollVertically(1)) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onSearchSelected(searchType);
                    }
                }
            }
        });
    }


}
