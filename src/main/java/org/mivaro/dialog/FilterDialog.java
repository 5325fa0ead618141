/*
 * Lets the user switch any number of feed filters on or off. On apply, it logs an analytics event
 * and sends the chosen values to the listener. The selection lives in the shared FeedFilters
 * cache: building the view takes a snapshot, each row tap flips one filter and repaints it, and
 * cancel restores the snapshot. Since that cache stays, applied choices are still selected the
 * next time the dialog opens.
 */
package org.mivaro.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;
import org.mivaro.utils.TableAnalytics;

public class FilterDialog extends DialogFragment {
	
	public static final String TAG = DialogFragment.class.getSimpleName();
	
	public interface OnFilterListener {
		void onFilterChanged(List<String> values);
	}
	
	/**
	 * This listener must be set before apply is tapped. It is called after dismiss.
	 */
	public OnFilterListener listener;
	View rootView;
	
	/**
	 * Paints one filter from its flag. A selected filter gets its selected icon tinted with the
	 * highlight colour, and its text uses the same colour. Otherwise it gets the plain unselected
	 * bitmap and the unselected colour.
	 */
	final void updateView(FeedFilter filter) {
		ImageView image = (ImageView)rootView.findViewById(filter.getImageId());
		TextView text = (TextView)rootView.findViewById(filter.getTextId());
		if (filter.isSelected()) {
			int selectedColor = BaseApplication.resolveColor(rootView.getResources().getColor(R.color.dialog_selected));
			Drawable drawable = getResources().getDrawable(filter.getSelectedImage());
			ImageUtils.setDrawableColor(drawable, selectedColor);
			image.setImageDrawable(drawable);
			text.setTextColor(selectedColor);
		}
		else {
			image.setImageBitmap(BitmapFactory.decodeResource(rootView.getResources(), 
					filter.getUnSelectedImage()));
			text.setTextColor(rootView.getResources().getColor(R.color.dialog_unselected));
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or an outside tap acts like the cancel button and restores the copied selection.
		FeedFilters.revertSelection(getResources());
		super.onCancel(dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		rootView = inflater.inflate(R.layout.dialog_filter_feed, parent, false);
		if (getDialog() != null) {
			getDialog().setTitle(R.string.filter);
		}
		// Takes a snapshot of the current selection so that cancel can undo the changes made while
		// the dialog is open.
		FeedFilter[] filters = FeedFilters.getFilters(getResources(), true);
		for(final FeedFilter filter : filters) {
			LinearLayout layout = (LinearLayout) rootView.findViewById(filter.getLayoutId());
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips only this filter and repaints only its row, so several filters can be
					// on together.
					filter.selected = !filter.selected;
					updateView(filter);
				}
			});
			updateView(filter);
		}
		Button button = (Button) rootView.findViewById(R.id.cancel_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedFilters.revertSelection(v.getResources());
				FilterDialog.this.dismiss();
			}
		});
		button = (Button) rootView.findViewById(R.id.apply_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values are read from the cache, so they include every change made in this
				// session.
				List<String> values = FeedFilters.getSelectedValues(rootView.getResources());


				//tracking
				Map<String, Object> properties = new HashMap<String, Object>();
				// Logs the display names of the chosen values under the filter key.
				properties.put("filter",  TableAnalytics.toDisplayNames(values));
				TableAnalytics.trackEvent(null, "Interface", "Filter Feed Select", properties);

				// Apply does not revert, so the new state stays in the cache and is where the next
				// opening starts.
				FilterDialog.this.dismiss();
				listener.onFilterChanged(values);
			}
		});
		return rootView;
	}
}
