/*
 * Supplies two search pages to a view pager: position 0 searches content and position 1 searches
 * lesson series. The constructor creates one SearchAdapter per page and stores the initial item
 * lists. Callers can replace contentItems and seriesItems, and the next getItem or getItemPosition
 * call loads them into the matching adapter and hands that adapter to the fragment.
 * instantiateItem and destroyItem track live fragments so that getFragment can return the page at
 * a position.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import org.mivaro.content.SearchItem;
import org.mivaro.fragment.SearchContentFragment;
import org.mivaro.fragment.SearchFragment;
import org.mivaro.fragment.SearchLessonSeriesFragment;
import org.mivaro.listener.SearchListener;

public class LessonSearchPagerAdapter extends FragmentStatePagerAdapter {
	private final Context context;
	/**
	 * The weak reference lets the listener be garbage collected; once it is, new fragments are
	 * built through their constructors that take no listener.
	 */
	private final WeakReference<SearchListener> listenerRef;
	public final SearchAdapter contentAdapter;
	public final SearchAdapter seriesAdapter;

	/**
	 * Read only when a fragment is created or rebound, so assigning a new list takes effect at the
	 * next getItem or getItemPosition call. A null list leaves the adapter's current items as they
	 * are.
	 */
	public List<SearchItem> contentItems;
	public List<SearchItem> seriesItems;

	public LessonSearchPagerAdapter(Context context, FragmentManager fm,
			List<SearchItem> contentItems, List<SearchItem> seriesItems,
			SearchListener listener) {
		super(fm);
		this.context = context;
		this.contentItems = contentItems;
		this.seriesItems = seriesItems;
		this.listenerRef = new WeakReference<SearchListener>(listener);
		this.contentAdapter = new SearchAdapter(context);
		this.seriesAdapter = new SearchAdapter(context);
	}

	/**
	 * Fragments currently instantiated, keyed by position. Entries are added and removed by the
	 * instantiateItem and destroyItem overrides below.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	@Override
	public final Fragment getItem(int position) {
		switch (position) {
		case 0:
			if (contentItems != null) {
				contentAdapter.updateItems(contentItems, true);
			}
			// The listener is checked for null before use, since a weak reference can be cleared
			// at any time.
			if (listenerRef != null && listenerRef.get() != null) {
				SearchContentFragment f = new SearchContentFragment(
						listenerRef.get());
				f.setSearchAdapter(contentAdapter);
				return f;
			} else {
				SearchContentFragment f = new SearchContentFragment((byte) 0);
				f.setSearchAdapter(contentAdapter);
				return f;
			}
		case 1:
			if (seriesItems != null) {
				seriesAdapter.updateItems(seriesItems, true);
			}
			if (listenerRef != null && listenerRef.get() != null) {
				SearchLessonSeriesFragment f = new SearchLessonSeriesFragment(
						listenerRef.get());
				f.setSearchAdapter(seriesAdapter);
				return f;
			} else {
				SearchLessonSeriesFragment f = new SearchLessonSeriesFragment();
				f.setSearchAdapter(seriesAdapter);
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
	public final int getItemPosition(Object object) {
		// After notifyDataSetChanged the pager asks where each live fragment belongs. Content and
		// series fragments are reloaded with the current lists and rebound here, and the
		// superclass default keeps them in place, so pages are refreshed without being recreated.
		if (object instanceof SearchFragment) {
			if (object instanceof SearchContentFragment) {
				if (contentItems != null) {
					contentAdapter.updateItems(contentItems, true);
				}
				SearchFragment f = (SearchFragment) object;
				f.setSearchAdapter(contentAdapter);
			} else if (object instanceof SearchLessonSeriesFragment) {
				if (seriesItems != null) {
					seriesAdapter.updateItems(seriesItems, true);
				}
				SearchFragment f = (SearchFragment) object;
				f.setSearchAdapter(seriesAdapter);
			}
		}

		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return 2;
	}

	/**
	 * Returns null for a position that has no live fragment, for example before the pager
	 * instantiates it or after destroyItem has run.
	 */
	public final Fragment getFragment(int key) {
		return fragments.get(key);
	}

}
