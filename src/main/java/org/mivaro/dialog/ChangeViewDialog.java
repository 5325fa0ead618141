/*
 * Lets the user pick a list view style and gives the chosen label to a listener on apply. The
 * options come from the shared ChangeViews cache, which takes a snapshot of the current selection
 * when the view is built. Tapping a row selects it and clears the others, and cancel restores the
 * snapshot. Apply, cancel and onCancel all clear the cache, so the next opening rebuilds it from
 * the stored preference.
 */
package org.mivaro.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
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

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;

public class ChangeViewDialog extends DialogFragment {
	
	public static final String TAG = DialogFragment.class.getSimpleName();
	
	public interface OnChangeViewListener {
		void onChangeView(String... labels);
	}
	
	OnChangeViewListener listener;
	View rootView;
	
	/**
	 * Paints one option from its flag. A selected option gets its selected icon tinted with the
	 * resolved highlight colour, and its text uses the same colour. Otherwise it gets the plain
	 * unselected bitmap and the unselected colour. This needs rootView, so it only works after
	 * onCreateView.
	 */
	final void updateView(ChangeView view) {
		ImageView image = (ImageView)rootView.findViewById(view.getImageId());
		TextView text = (TextView)rootView.findViewById(view.getTextId());
		if (view.isSelected()) {
			int selectedColor = BaseApplication.resolveColor(rootView.getResources().getColor(R.color.dialog_selected));
			Drawable drawable = getResources().getDrawable(view.getSelectedImage());
			ImageUtils.setDrawableColor(drawable, selectedColor);
			image.setImageDrawable(drawable);
			text.setTextColor(selectedColor);
		}
		else {
			image.setImageBitmap(BitmapFactory.decodeResource(rootView.getResources(), view.getUnSelectedImage()));
			text.setTextColor(rootView.getResources().getColor(R.color.dialog_unselected));
		}
	}
	
	/**
	 * The listener is read only in the apply click handler.
	 */
	public final void showDialog(FragmentManager fm, String tag, OnChangeViewListener listener) {
		show(fm, tag);
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		rootView = inflater.inflate(R.layout.dialog_change_view, parent, false);
		if (getDialog() != null) {
			getDialog().setTitle(R.string.change_view);
		}
		// Passing true takes a snapshot of each option's current selection so that cancel can
		// restore it.
		ChangeView[] views = ChangeViews.getViews(getResources(), true);
		for(final ChangeView view : views) {
			LinearLayout layout = (LinearLayout)rootView.findViewById(view.getLayoutId());
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// selectView returns every option, so every row is repainted and the
					// previously selected one loses its highlight.
					for(ChangeView changeView : ChangeViews.selectView(view, getResources())) {
						updateView(changeView);
					}
				}
			});
			updateView(view);
		}
		Button button = (Button)rootView.findViewById(R.id.cancel_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeViews.revertSelection(v.getResources());
				ChangeViewDialog.this.dismiss();
				// Dropping the cache makes the next opening rebuild the options from the stored
				// preference instead of this session's state.
				ChangeViews.clearCache();
			}
		});
		button = (Button)rootView.findViewById(R.id.apply_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is a single String, so the listener gets a one-element array whose
				// element is null when no option is selected.
				listener.onChangeView(ChangeViews.getSelectedLabel(rootView));
				ChangeViewDialog.this.dismiss();
				ChangeViews.clearCache();
			}
		});
		return rootView;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Closing with back or an outside tap discards the choice, as cancel does.
		ChangeViews.revertSelection(getResources());
		ChangeViews.clearCache();
	}
}
