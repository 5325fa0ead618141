/*
 * Asks the user a yes-or-no question about inserting an outline and reports the answer to the host
 * activity. The host must implement OnInsertOutlineListener: onAttach casts the activity to it,
 * and onDetach clears it. The positive button reports true and the negative button reports false;
 * closing the dialog any other way reports nothing.
 */
package org.mivaro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.table.pillarbiblefellowship.R;

public class InsertOutlineDialogFragment extends DialogFragment {

    public static final String TAG = InsertOutlineDialogFragment.class.getSimpleName();

    OnInsertOutlineListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach, with a message naming that
        // activity.
        try {
            this.listener = (OnInsertOutlineListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInsertOutlineListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes button clicks after detaching do nothing, through the null
        // checks below.
        this.listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no activity to build on, the dialog dismisses itself and returns null.
        if (getActivity() == null) {
            this.dismiss();
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.insert_outline_title));
        builder.setMessage(getResources().getString(R.string.insert_outline_message));
        builder.setPositiveButton(getResources().getString(R.string.insert_outline_positive_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onOutlineChoice(true);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.insert_outline_negative_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onOutlineChoice(false);
                }
            }
        });

        return builder.create();
    }

    public interface OnInsertOutlineListener {
        void onOutlineChoice(boolean insert);
    }
}
