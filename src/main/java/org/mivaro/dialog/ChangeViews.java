/*
 * Keeps one static array of change-view options, built on first use from parallel resource arrays
 * and reused until clearCache drops it. The initial selection comes from the stored view-type
 * preference, with MEDIUM as the default. The dialog takes a snapshot with getViews(res, true),
 * changes the selection through selectView, and then reads it with getSelectedLabel or restores it
 * with revertSelection.
 */
package org.mivaro.dialog;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.StreamListView;

final class ChangeViews {
	private static ChangeView[] views;
	
	private ChangeViews() {}
	
	/**
	 * Returns the first selected option's label, or null when none is selected.
	 */
	public static String getSelectedLabel(View view) {
		for (ChangeView v : getViews(view.getResources(), false)) {
			if (v.isSelected()) {
				return v.getLabel();
			}
		}
		return null;
	}
	
	public static void clearCache() {
		views = null;
	}
	
	public static void revertSelection(Resources res) {
		for (ChangeView v : getViews(res, false)) {
			v.selected = v.savedSelected;
		}
	}
	
	/**
	 * The six resource arrays are indexed together, so each must list entries in the same order
	 * and have at least as many as the label array. A missing resource id is stored as -1.
	 */
	public static ChangeView[] getViews(Resources res, boolean saveSelection) {
		if (views == null) {
			String[] labels = res.getStringArray(R.array.change_view_label);
			TypedArray layouts = res.obtainTypedArray(R.array.change_view_layout);
			TypedArray images = res.obtainTypedArray(R.array.change_view_image);
			TypedArray selectedImages = res.obtainTypedArray(R.array.change_view_image_selected);
			TypedArray unSelectedImages = res.obtainTypedArray(R.array.change_view_image_unselected);
			TypedArray texts = res.obtainTypedArray(R.array.change_view_text);
			StreamListView.ViewType viewType = StreamListView.ViewType.fromString(PreferenceManager.getDefaultSharedPreferences(
					BaseApplication.getAppContext()).getString("view_type_pref", 
					StreamListView.ViewType.MEDIUM.toString()));
			
			ChangeView[] cvs = new ChangeView[labels.length];
			for (int i = 0; i < cvs.length; i++) {
				cvs[i] = new ChangeView(labels[i], layouts.getResourceId(i, -1), 
						images.getResourceId(i, -1), selectedImages.getResourceId(i, -1), 
						unSelectedImages.getResourceId(i, -1), texts.getResourceId(i, -1));
				// Labels match the stored type ignoring case, so a stored MEDIUM selects a row
				// labelled medium. If several labels match, all of them start selected.
				if (viewType != null) {
					if (cvs[i].getLabel().equalsIgnoreCase(viewType.toString())) {
						cvs[i].setSelected(true);
					}
				}
				else {
					if (cvs[i].getLayoutId() == R.id.medium_selection) {
						cvs[i].setSelected(true);
					}
				}
			}
			views = cvs;
		}
		// The snapshot is taken on every call with true, even when the array is cached, so each
		// opening records the state it starts from.
		if (saveSelection) {
			for (ChangeView v : views) {
				v.savedSelected = v.selected;
			}
		}
		return views;
	}
	
	public static ChangeView[] selectView(ChangeView view, Resources res) {
		ChangeView[] views = getViews(res, false);
		for (ChangeView v : views) {
			// ChangeView does not override equals, so this compares identity, and view must be an
			// element of the cached array.
			if (v.equals(view)) {
				v.setSelected(true);
			}
			else {
				v.setSelected(false);
			}
		}
		return views;
	}
	
}
