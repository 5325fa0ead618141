package org.mivaro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.table.pillarbiblefellowship.R;

/**
 * Asks why the content is being flagged and, on confirmation, flags it with that reason through
 * BaseDetailFragment.flagContent (FlagContentTask). Cancelling does nothing.
 */
public class BaseDetailFragment$FlagContentDialog extends DialogFragment implements DialogInterface.OnClickListener {
    final BaseDetailFragment fragment;

    private EditText reasonEdit;

    public BaseDetailFragment$FlagContentDialog(BaseDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Used by the framework when it recreates the activity. The detail fragment it flags for is
     * gone, so the restored dialog closes.
     */
    public BaseDetailFragment$FlagContentDialog() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fragment == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.flag_content);

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_flag_content, null);
        reasonEdit = (EditText) contentView.findViewById(R.id.flag_reason);
        reasonEdit.setHint(R.string.flag_content_reason);

        builder.setView(contentView);
        builder.setPositiveButton(R.string.confirm_flag, this);
        builder.setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            BaseDetailFragment.flagContent(fragment, reasonEdit.getText().toString().trim());
        }
    }
}
