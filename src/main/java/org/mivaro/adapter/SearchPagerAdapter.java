/*
 * Drives a two-page search pager: page 0 is a content results fragment and page 1 a people results
 * fragment. Each page is bound to one of two SearchAdapter instances that the pager creates once
 * and keeps. Fragments are created in getItem. On each data-set change, getItemPosition binds
 * existing fragments to those adapters again and reloads the people adapter from peopleItems. Live
 * fragments are tracked by position between instantiateItem and destroyItem, so callers can reach
 * them through getFragment.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import org.mivaro.content.SearchItem;
import org.mivaro.fragment.SearchContentFragment;
import org.mivaro.fragment.SearchFragment;
import org.mivaro.fragment.SearchPeopleFragment;
import org.mivaro.listener.SearchListener;
import org.mivaro.utils.Logger;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = SearchPagerAdapter.class.getSimpleName();
    /**
     * Holds only the fragments currently instantiated; for any other position getFragment returns
     * null.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public List<SearchItem> contentItems;
    public List<SearchItem> peopleItems;

    /**
     * Weak, so the pager does not keep the listener alive; once the listener has been collected,
     * new fragments are built without one.
     */
    private final WeakReference<SearchListener> listenerRef;

    public final SearchAdapter contentAdapter;
    public final SearchAdapter peopleAdapter;

    public SearchPagerAdapter(final Context context,
                              FragmentManager fragmentManager,
                              List<SearchItem> contentItems,
                              List<SearchItem> personItems,
                              SearchListener listener) {
        super(fragmentManager);
        this.contentItems = contentItems;
        this.peopleItems = personItems;
        this.listenerRef = new WeakReference<SearchListener>(listener);

        this.contentAdapter = new SearchAdapter(context);
        this.peopleAdapter = new SearchAdapter(context);
    }

    @Override
    public final int getItemPosition(final Object object) {
        // The pager calls this for each attached page after notifyDataSetChanged. The people
        // adapter is reset to peopleItems, and each fragment gets its adapter again; the content
        // adapter is reattached without reloading. The result comes from the base class, which by
        // default keeps each fragment in place.
        if (object instanceof SearchFragment) {
            if (object instanceof SearchContentFragment) {
                ((SearchFragment) object).setSearchAdapter(this.contentAdapter);
            } else if ((object instanceof SearchPeopleFragment)) {
                if (this.peopleItems != null) {
                    this.peopleAdapter.updateItems(this.peopleItems, true);
                }
                ((SearchFragment) object).setSearchAdapter(this.peopleAdapter);
            }
        }

        return super.getItemPosition(object);
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Fixed at two pages. getItem builds only positions 0 and 1 and returns null for any other.
        return 2;
    }

    @Override
    public final Fragment getItem(final int pos) {
        ListFragment fragment = null;

        switch (pos) {
            case 0:
                if (listenerRef != null && listenerRef.get() != null) {
                    fragment = new SearchContentFragment(listenerRef.get());
                } else {
                    fragment = new SearchContentFragment((byte) 0);
                }

                // A failure while attaching the adapter is logged, and the fragment is still
                // returned.
                try {
                    ((SearchContentFragment) fragment)
                            .setSearchAdapter(this.contentAdapter);
                } catch (Exception e) {
                    Logger.getInstance().logException(TAG,
                            "Exception caught during content SearchPagerAdapter.refresh()", e);
                }
                break;

            case 1:
                // The same reset as in getItemPosition, so the people adapter already holds
                // peopleItems when its fragment is created.
                if (this.peopleItems != null) {
                    this.peopleAdapter.updateItems(this.peopleItems, true);
                }

                if (listenerRef != null && listenerRef.get() != null) {
                    fragment = new SearchPeopleFragment(listenerRef.get(), 1);
                } else {
                    fragment = new SearchPeopleFragment(1);
                }

                try {
                    ((SearchPeopleFragment) fragment)
                            .setSearchAdapter(this.peopleAdapter);
                } catch (Exception e) {
                    Logger.getInstance().logException(TAG,
                            "Exception caught during person SearchPagerAdapter.refresh()", e);
                }
                break;
        }
        return fragment;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Recorded after the base class creates or restores the fragment, so getFragment returns
        // the same instance the pager shows.
        fragments.put(position, f);
        return f;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position,
                        final Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Remove an item from the list of content items
     *
     * @param position of the item to be removed
     */
    public final void removeItem(final int position) {
        // The same index is removed from contentItems and from the adapter's own list, so both
        // must hold the same entries in the same order; only the content page is refreshed.
        this.contentItems.remove(position);
        this.contentAdapter.items.remove(position);
        this.contentAdapter.notifyDataSetChanged();
    }

    /**
     * Get the fragment at a particular position
     *
     * @param position of the item
     * @return the fragment
     */
    public final Fragment getFragment(final int position) {
        return fragments.get(position);
    }

}
