/*
 * Builds an AlertDialog from the params' title and message, with OK and Cancel buttons. Without
 * params the dialog is empty, and MainDialog dismisses it on start.
 */
package com.cyrano.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.cyrano.R;

public class CustomAlertDialog extends MainDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            // Status true picks the success icon; false picks the fail icon.
            builder.setIcon(getDialogParams().getStatus() ? R.drawable.success : R.drawable.fail);
            // Both buttons share one listener, which receives the which argument to tell them
            // apart.
            builder.setPositiveButton(R.string.ok, getDialogParams().getOnClickListener());
            builder.setNegativeButton(R.string.cancel, getDialogParams().getOnClickListener());
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
