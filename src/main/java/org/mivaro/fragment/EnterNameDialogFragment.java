/*
 * Asks for a first and last name in a dialog built from the dialog_enter_name layout, and passes
 * both texts to a listener when OK is pressed. An optional title and prefilled names are used only
 * when they are non-empty. The edit fields are looked up each time the dialog is built.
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

public class EnterNameDialogFragment extends DialogFragment implements Dialog.OnClickListener {
	public static final String TAG = EnterNameDialogFragment.class.getName();

	/**
	 * Prefill values for the two fields; a null or empty value leaves the field as the layout
	 * defines it.
	 */
	String firstName;
	String lastName;

	private String title;
	private OnNameEnteredListener listener;

	private EditText firstNameEdit;
	private EditText lastNameEdit;

	/**
	 * Both texts are read at click time and passed as they are, possibly empty; cancel does
	 * nothing beyond closing the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int n) {
		switch (n) {
			case Dialog.BUTTON_POSITIVE:
				if (listener != null) {
					listener.onNameEntered(firstNameEdit.getText().toString(), lastNameEdit.getText().toString());
				}
			default:
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enter_name, null);

		firstNameEdit = (EditText) contentView.findViewById(R.id.first_name_edit);
		lastNameEdit = (EditText) contentView.findViewById(R.id.last_name_edit);

		if (!TextUtils.isEmpty(firstName)) {
			firstNameEdit.setText(firstName);
		}

		if (!TextUtils.isEmpty(lastName)) {
			lastNameEdit.setText(lastName);
		}

		builder.setView(contentView);
		builder.setPositiveButton(R.string.okay, EnterNameDialogFragment.this);
		builder.setNegativeButton(R.string.cancel, EnterNameDialogFragment.this);
		return builder.create();
	}

	public void setOnNameEnteredListener(OnNameEnteredListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called before the dialog is built, because the title is only read in onCreateDialog.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public interface OnNameEnteredListener {
		void onNameEntered(String firstName, String lastName);
	}
}
