/*
 * Asks a yes-or-no question using the params' title and message. Both buttons report to the same
 * params listener, which checks which button was pressed. This is the only dialog mode the
 * controller leaves cancelable.
 */
package com.cyrano.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.cyrano.R;

public class SimpleConfirmDialog extends MainDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            builder.setPositiveButton(R.string.yes, getDialogParams().getOnClickListener());
            builder.setNegativeButton(R.string.no, getDialogParams().getOnClickListener());
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
