/*
 * Completion callback for the availability update. It changes the screen only when the task
 * reports true and the fragment still has a view. The wasFinished flag is the item's finished
 * state read after the click handler flipped it, so false means the item was just made available
 * and true means it was just claimed. The button, title and subtitle are restyled to match.
 */
package org.mivaro.activity;

import android.graphics.Paint;
import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;

class SharedItemDetailActivity$SharedItemDetailFragment$2 implements CallbackAsyncTask.OnTaskCompleteListener {
	final SharedItemDetailActivity$SharedItemDetailFragment fragment;
	final boolean wasFinished;

	SharedItemDetailActivity$SharedItemDetailFragment$2(SharedItemDetailActivity$SharedItemDetailFragment fragment, boolean wasFinished) {
		super();
		this.fragment = fragment;
		this.wasFinished = wasFinished;
	}

	@Override
	public final void onTaskComplete(Object result) {
		Boolean value = (Boolean)result;
		// A false result, or a fragment whose view is gone, leaves every view as it was.
		if (fragment.getView() != null && value) {
			if (!wasFinished) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.shared_item_marked_available), Toast.LENGTH_SHORT).show();
				fragment.actionButton.setText(fragment.getString(R.string.mark_as_claimed));

				// Clears only the strike-through bit and keeps the title's other paint flags. For
				// example, flags 0x11 with the strike bit 0x10 become 0x01.
				fragment.titleView.setPaintFlags(fragment.titleView.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
				fragment.subtitleView.setText(fragment.getSubTitle());
				// Passing zeros removes the checkmark drawable that the claimed state sets.
				fragment.subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


			} else {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.shared_item_marked_claimed), Toast.LENGTH_SHORT).show();
				fragment.actionButton.setText(fragment.getString(R.string.mark_as_available));

				fragment.titleView.setPaintFlags(fragment.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				fragment.subtitleView.setText(fragment.getString(R.string.shared_item_claimed));
				fragment.subtitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkmark, 0, 0, 0);
			}
		}
	}
}
