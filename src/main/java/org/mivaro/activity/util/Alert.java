/*
 * Static dialog helpers. showNoNetworkDialog uses a static flag so that only one no-network dialog
 * is shown at a time. The OK button, the cancel button and a plain cancel each clear that flag; OK
 * also opens the system settings screen. showAlert shows a simple one-button message dialog.
 */
package org.mivaro.activity.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

public final class Alert {
    /**
     * True from the moment a no-network dialog is created until the user closes it in any way.
     */
    static boolean dialogShowing = false;

    private Alert() {
    }

    public static synchronized Dialog showNoNetworkDialog(final Context context) {
        Dialog dialog = null;
        // While a dialog is up, the method returns null without showing another, so callers must
        // handle a null result.
        if (!dialogShowing) {
            dialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The texts come from the application context; the given context is used only to build
            // the dialog and to start settings.
            builder.setTitle(BaseApplication.getAppContext().getString(R.string.no_network_connection_title));
            builder.setMessage(BaseApplication.getAppContext().getString(R.string.no_network_connection_message));
            builder.setPositiveButton(R.string.okay, new Dialog.OnClickListener() {
                @SuppressWarnings("synthetic-access")
                @Override
                public final void onClick(final DialogInterface arg0, final int arg1) {
                    // Cleared before settings opens, so a later call can show the dialog again.
                    dialogShowing = false;
                    context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
            });
            builder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
                @SuppressWarnings("synthetic-access")
                @Override
                public final void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogShowing = false;
                }
            });
            // Covers Back or a touch outside the dialog, which close it without a button and would
            // otherwise leave the flag set.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @SuppressWarnings("synthetic-access")
                @Override
                public final void onCancel(final DialogInterface arg0) {
                    dialogShowing = false;
                }

            });
            dialog = builder.create();
            dialog.show();
        }
        return dialog;
    }

    public static void showAlert(final Context context, final String title, final String message) {
        // The label comes from the caller's context, unlike the no-network texts.
        String buttonText = context.getString(R.string.okay);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new Dialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Only dismisses the dialog; the caller gets no callback.
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    public interface OnOkListener {
    }
}
