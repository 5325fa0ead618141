/*
 * Caches one static array of feed filters, built on first use from parallel resource arrays.
 * Nothing here clears the cache, so selections stay between dialog openings. Callers take a
 * snapshot with getFilters(res, true), collect the chosen values with getSelectedValues and
 * restore the snapshot with revertSelection.
 */
package org.mivaro.dialog;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;

final class FeedFilters {
	
	private static FeedFilter[] filters;
	
	private FeedFilters() {}
	
	/**
	 * Values come back in resource order. An empty list means that no filter is selected.
	 */
	public static List<String> getSelectedValues(Resources res) {
		List<String> filterValues = new ArrayList<String>();
		FeedFilter[] filters = getFilters(res, false);
		for (FeedFilter filter : filters) {
			if (filter.isSelected()) {
				filterValues.add(filter.getValue());
			}
		}
		return filterValues;
	}
	
	public static FeedFilter[] getFilters(Resources res, boolean saveSelection) {
		if (filters == null) {
			// The label array only sets the count. Each filter stores the value at the same index,
			// so the value array and every typed array need at least that many entries.
			String[] labels = res.getStringArray(R.array.filter_list_label);
			String[] values = res.getStringArray(R.array.filter_list_value);
			TypedArray layouts = res.obtainTypedArray(R.array.filter_list_layout);
			TypedArray images = res.obtainTypedArray(R.array.filter_list_image);
			TypedArray selectedImages = res.obtainTypedArray(R.array.filter_list_image_selected);
			TypedArray unSelectedImages = res.obtainTypedArray(R.array.filter_list_image_unselected);
			TypedArray texts = res.obtainTypedArray(R.array.filter_list_text);
			
			FeedFilter[] fs = new FeedFilter[labels.length];
			for (int i = 0; i < fs.length; i++) {
				fs[i] = new FeedFilter(values[i], layouts.getResourceId(i, -1), images.getResourceId(i, -1), 
						selectedImages.getResourceId(i, -1), unSelectedImages.getResourceId(i, -1), 
						texts.getResourceId(i, -1));
			}
			filters = fs;
		}
		if (saveSelection) {
			for (FeedFilter filter : filters) {
				filter.savedSelected = filter.selected;
			}
		}
		return filters;
	}
	
	/**
	 * Restores the flags from the last snapshot. If no snapshot has been taken yet, savedSelected
	 * is false, so every filter ends up cleared.
	 */
	public static void revertSelection(Resources res) {
		for (FeedFilter filter : getFilters(res, false)) {
			filter.selected = filter.savedSelected;
		}
	}
	
}
