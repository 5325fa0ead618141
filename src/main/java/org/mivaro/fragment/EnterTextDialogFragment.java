/*
 * Shows a one-field text dialog with an optional title, hint and initial text, and hands the
 * entered text to a listener on OK. The OK handler is attached after the dialog is shown,
 * replacing the builder's default, so the dialog can stay open when a required field is left
 * empty. All setters must run before onCreateDialog, which reads their values.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.table.pillarbiblefellowship.R;

public class EnterTextDialogFragment extends DialogFragment {
	public static final String TAG = EnterTextDialogFragment.class.getName();

	private String title;
	private String hint;
	private String text;
	EnterTextDialogFragment.OnTextEnteredListener listener;

	String requiredErrorMessage;

	EditText inputView;

	public EnterTextDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dialog;
		
		inputView = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enter_text, null);
		
		if (!TextUtils.isEmpty(text)) {
			inputView.setText(text);
		}

		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}

		if (!TextUtils.isEmpty(hint)) {
			inputView.setHint(hint);
		}

		builder.setView(inputView);
		// A null listener gives buttons that simply dismiss the dialog; the positive one is
		// overridden in onShow below.
		builder.setPositiveButton(R.string.okay, null);
		builder.setNegativeButton(R.string.cancel, null);
		
		dialog = builder.create();

		// getButton only returns the buttons once the dialog is shown, hence the OnShowListener.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (positiveButton != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (listener != null) { 
								// The check applies only when requiredErrorMessage is set; then
								// empty input shows that message as a toast and returns early, so
								// the dialog stays open. With no listener the dialog just
								// dismisses.
								if (requiredErrorMessage == null || (
										inputView.getText() != null && !inputView.getText().toString().isEmpty())) {
									listener.onTextEntered(inputView.getText().toString());
								} else {
									Toast.makeText(dialog.getContext(), requiredErrorMessage, Toast.LENGTH_SHORT).show();
									return;
								}
							} 
							// Reached after a valid entry, or when no listener is set.
							dialog.dismiss();
						}
					});
				}
			}
			
		});

		return dialog;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setOnTextEnteredListener(OnTextEnteredListener listener) {
		this.listener = listener;
	}
	
	/**
	 * If set, a user must enter text before the form will be submitted.
	 */
	public void setRequiredErrorMessage(String requiredErrorMessage) {
		this.requiredErrorMessage = requiredErrorMessage;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public interface OnTextEnteredListener {
		
		void onTextEntered(String text);
	}
}
