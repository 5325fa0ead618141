/*
 * Collects a postal address in a dialog. newInstance stores the six values as arguments,
 * onCreateDialog inflates the layout, finds each EditText and fills it, and onClick reads the
 * fields back and reports them to the listener. The listener has to be set on the instance before
 * OK is pressed, because it is not part of the arguments.
 */
package org.mivaro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.table.pillarbiblefellowship.R;

/**
 * Dialog with the six address fields (two street lines, city, state, zip, country), prefilled
 * from newInstance. OK hands the fields, as typed, to the listener; Cancel just closes.
 */
public class AddressDialogFragment extends DialogFragment implements Dialog.OnClickListener {
	public static final String TAG = AddressDialogFragment.class.getName();

	/**
	 * KEYS, FIELD_IDS and fields are parallel arrays of length six; index i in each refers to the
	 * same address part, and newInstance, onCreateDialog and onClick all depend on that order.
	 */
	private static final String[] KEYS = {"address1", "address2", "city", "state", "zip", "country"};
	private static final int[] FIELD_IDS = {R.id.street_address, R.id.street_address_2, R.id.city,
			R.id.state, R.id.zip, R.id.country};

	private final EditText[] fields = new EditText[6];
	private OnAddressEnteredListener listener;

	public static AddressDialogFragment newInstance(String address1, String address2, String city,
			String state, String zip, String country) {
		// Values are placed in KEYS order, so argument i is stored under KEYS[i]; null values are
		// stored as null.
		String[] values = {address1, address2, city, state, zip, country};
		Bundle args = new Bundle();
		for (int i = 0; i < KEYS.length; i++) {
			args.putString(KEYS[i], values[i]);
		}

		AddressDialogFragment fragment = new AddressDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.enter_address);

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_address_dialog, null);
		Bundle args = getArguments();
		for (int i = 0; i < fields.length; i++) {
			fields[i] = (EditText) contentView.findViewById(FIELD_IDS[i]);
			// Without arguments every field starts empty.
			String value = args != null ? args.getString(KEYS[i]) : null;
			// Missing values arrive as null or as the text "null" from the server.
			if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
				fields[i].setText(value);
			}
		}

		builder.setView(contentView);
		builder.setPositiveButton(R.string.okay, this);
		builder.setNegativeButton(R.string.cancel, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Cancel, and OK with no listener set, only close the dialog without reporting anything.
		if (which == Dialog.BUTTON_POSITIVE && listener != null) {
			listener.onAddressEntered(text(0), text(1), text(2), text(3), text(4), text(5));
		}
	}

	private String text(int index) {
		// Reads a field found in onCreateDialog. Because of the trim, a field left blank or
		// holding only spaces is reported as empty text.
		return fields[index].getText().toString().trim();
	}

	public void setOnAddressEnteredListener(OnAddressEnteredListener listener) {
		this.listener = listener;
	}

	public interface OnAddressEnteredListener {
		void onAddressEntered(String address1, String address2, String city, String state, String zip,
				String country);
	}
}
