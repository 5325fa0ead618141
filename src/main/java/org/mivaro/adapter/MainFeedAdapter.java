/*
 * Supplies StreamAdapter with assignments unwrapped from stream items. The list starts as null and
 * is set later through setItems, which notifies the attached list view.
 */
package org.mivaro.adapter;

import android.content.Context;

import java.util.List;

import org.mivaro.content.Assignment;
import org.mivaro.content.Person;
import org.mivaro.content.StreamItem;

public class MainFeedAdapter extends StreamAdapter {
	List<StreamItem> items;

	public MainFeedAdapter(final Context context, Person user) {
		super(context, user);
	}

	@Override
	public final Assignment getAssignment(final int position) {
		// A null list or an out-of-range position gives null. Before setItems is called, any
		// position returns null and getCount is 0.
		if (items != null && position < items.size()) {
			return items.get(position).getItem();
		}
		return null;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAssignment(position);
	}

	public void setItems(List<StreamItem> items) {
		this.items = items;
		// Tells the attached list view that the data changed, so it calls getCount and getView
		// again with the new items.
		notifyDataSetChanged();
	}
}
