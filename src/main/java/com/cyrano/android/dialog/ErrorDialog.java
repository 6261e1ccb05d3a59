/*
 * Shows the params' title and message as an error AlertDialog with the fail icon and a single OK
 * button whose clicks go to the params' listener. DialogFragmentController also makes it
 * non-cancelable, so OK is the only way out.
 */
package com.cyrano.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.cyrano.R;

public class ErrorDialog extends MainDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            builder.setIcon(R.drawable.fail);
            builder.setPositiveButton(R.string.ok, getDialogParams().getOnClickListener());
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
