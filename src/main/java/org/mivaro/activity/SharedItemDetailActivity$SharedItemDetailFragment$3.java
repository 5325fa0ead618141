package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;

/**
 * Error callback for the availability update.
 */
class SharedItemDetailActivity$SharedItemDetailFragment$3 implements CallbackAsyncTask.OnErrorListener {
	final SharedItemDetailActivity$SharedItemDetailFragment fragment;

	  SharedItemDetailActivity$SharedItemDetailFragment$3(SharedItemDetailActivity$SharedItemDetailFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onError(Object result, Exception e) {
		// Every failure while the screen is shown gets the same short message, and nothing else is changed.
		if (!fragment.isAdded()) {
			return;
		}
		Toast.makeText(fragment.getActivity(), fragment.getString(R.string.server_could_not_be_reached), Toast.LENGTH_SHORT).show();
	}
}
