/*
 * Shows a yes/no dialog whose message, title and button labels come from the arguments set by
 * newInstance, and calls a listener's onConfirmed only when the positive button is pressed. The
 * fragment itself is the click handler for both buttons. The listener is set separately and is not
 * kept in the arguments.
 */
package org.mivaro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmationDialogFragment extends DialogFragment implements Dialog.OnClickListener {
	public static final String TAG = ConfirmationDialogFragment.class.getName();

	private final static String KEY_MESSAGE = "message";
	private final static String KEY_TITLE = "title";
	/**
	 * These keys must match between newInstance and onCreateDialog, because the values are stored
	 * and read back by them.
	 */
	private final static String KEY_POSITIVE_BUTTON = "postive_button";
	private final static String KEY_NEGATIVE_BUTTON = "negative_button";

	private String message;
	private String title;
	private String positiveButtonText;
	private String negativeButtonText;
	private ConfirmationDialogFragmentListener listener;

	public static ConfirmationDialogFragment newInstance(String message, String title, String positiveText, String negativeText) {
		Bundle args = new Bundle();
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_TITLE, title);
		args.putString(KEY_POSITIVE_BUTTON, positiveText);
		args.putString(KEY_NEGATIVE_BUTTON, negativeText);

		ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
		// The negative button and any other button fall into default and do nothing here; the
		// dialog closes on its own.
		switch (n) {
			case Dialog.BUTTON_POSITIVE: {
				if (listener != null) {
					listener.onConfirmed();
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// A fragment built without newInstance has no arguments, and that is treated as a
		// programming error.
		if (args == null) {
			throw new IllegalArgumentException("ConfirmationDialogFragment must have arguments set. Construct with newInstance()");
		}
		
		message = args.getString(KEY_MESSAGE);
		title = args.getString(KEY_TITLE);
		positiveButtonText = args.getString(KEY_POSITIVE_BUTTON);
		negativeButtonText = args.getString(KEY_NEGATIVE_BUTTON);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(positiveButtonText, ConfirmationDialogFragment.this);
		builder.setNegativeButton(negativeButtonText, ConfirmationDialogFragment.this);
		return builder.create();
	}
	
	/**
	 * The listener is kept only in this field, so it has to be set again if the fragment is
	 * recreated.
	 */
	public void setConfirmationDialogFragmentListener(ConfirmationDialogFragmentListener listener) {
		this.listener = listener;
	}

	public interface ConfirmationDialogFragmentListener {

		void onConfirmed();
	}
}
