/*
 * Supplies two search pages to a view pager: position 0 is a people search and position 1 a group
 * search. Each page's fragment is given a SearchAdapter, and the current item list for that page,
 * when present, is loaded into the adapter before the fragment is created or reused. Fragments
 * receive the search listener only while the weakly held listener is still alive. instantiateItem
 * and destroyItem keep a map from position to the fragments currently in place.
 */
package org.mivaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import org.mivaro.content.SearchItem;
import org.mivaro.fragment.SearchFragment;
import org.mivaro.fragment.SearchGroupFragment;
import org.mivaro.fragment.SearchPeopleFragment;
import org.mivaro.listener.SearchListener;

public class DirectoryPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Held weakly so the adapter does not keep the listener alive; getItem checks both the
	 * reference and its target before using it.
	 */
	private WeakReference<SearchListener> listenerRef;

	private SearchAdapter groupAdapter;
	private SearchAdapter peopleAdapter;

	private List<SearchItem> groupItems;
	private List<SearchItem> peopleItems;

	protected DirectoryPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	@Override
	public final Fragment getItem(int position) {
		// Any position other than 0 or 1 yields null; getCount keeps the pager to these two pages.
		switch (position) {
		case 0:
			if (peopleItems != null) {
				peopleAdapter.updateItems(peopleItems, true);
			}
			// When the listener is gone, the fragment is built with the constructor that takes no
			// listener but still gets the same adapter.
			if (listenerRef != null && listenerRef.get() != null) {
				SearchPeopleFragment f = new SearchPeopleFragment(
						listenerRef.get(), 0);
				f.setSearchAdapter(peopleAdapter);
				return f;
			} else {
				SearchPeopleFragment f = new SearchPeopleFragment(0);
				f.setSearchAdapter(peopleAdapter);
				return f;
			}
		case 1:
			if (groupItems != null) {
				groupAdapter.updateItems(groupItems, true);
			}
			if (listenerRef != null && listenerRef.get() != null) {
				SearchGroupFragment f = new SearchGroupFragment(
						listenerRef.get());
				f.setSearchAdapter(groupAdapter);
				return f;
			} else {
				SearchGroupFragment f = new SearchGroupFragment((byte) 0);
				f.setSearchAdapter(groupAdapter);
				return f;
			}
		default:
			return null;
		}
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public final int getItemPosition(Object object) {
		// The pager calls this after a data change. Live search fragments are reloaded with the
		// current items and rebound to their adapter instead of being replaced, and the superclass
		// result then decides the page's position. Other objects pass straight to the superclass.
		if (object instanceof SearchFragment) {
			if (object instanceof SearchGroupFragment) {
				if (groupItems != null) {
					groupAdapter.updateItems(groupItems, true);
				}
				SearchFragment f = (SearchFragment) object;
				f.setSearchAdapter(groupAdapter);
			} else if (object instanceof SearchPeopleFragment) {
				if (peopleItems != null) {
					peopleAdapter.updateItems(peopleItems, true);
				}
				SearchFragment f = (SearchFragment) object;
				f.setSearchAdapter(peopleAdapter);
			}
		}

		return super.getItemPosition(object);
	}
}
